import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.HttpConnection;

public final class GameMenu {
    private int[] bounds2;
    private static boolean bonusUnlocked;
    private static boolean[] flags = new boolean[3];
    public static byte mode = 0;
    public static boolean connected = false;
    private static boolean comboEnabled = true;
    private static boolean running = false;
    private static int frameCounter = 0;
    public static Thread[] threads = new Thread[11];
    private static boolean enabled = true;
    public static int screenHeight;
    public static int screenWidth;
    private static int stateValue;
    private static boolean stopped;
    private static long startTime;

    private static String customLabel;
    private static boolean firstStart = true;
    private static String fileName;
    private static String caption;

    // --- Chart download transport ---
    private static boolean realizeMidi = false;
    private static boolean prefetched = false;
    private static byte difficulty;
    private static int loadStatus = 1;
    private static byte[] bufferData = null;
    public static byte[][] chartData;
    private static int chunkIndex;
    private static javax.microedition.io.HttpConnection connection = null;
    private static int downloadPercent = 0;
    private static boolean busy2 = false;

    private static String hintText;
    private static String errorText;
    private static String backText;
    private static int pendingCount;
    private static String label;
    private static boolean ready;
    private static boolean dirty2;
    private static boolean allowInput;


    private static int beatCount;
    private static int keyLeft;
    private static int keyRight;
    private static int backKeyCode;

    private static int cursor;
    private static int headerE;
    private static int downIndex;
    private static int scrollOffset;
    private static int scrollRange;
    public static int frameCount2;
    public static int accuracyIndex;
    public static int colMid;
    public static int colRight;
    private static int layoutSize;
    private static Layout layout;
    private static int navState;

    private static int counterB;
    private static int counterC;
    private static int counterD;
    private static String[] messages;
    private static int counterE;
    private static boolean skipRequested;
    private static int counterF;
    private static int counterG;

    public static byte lastAction;
    public static int gameType;
    public static int bankIndex;
    private static int counterH;
    private static int counterI;
    public static MenuData currentEntry;
    public static int currentIndex;
    private static int counterJ;
    private static int lastSongId;
    private static int unlockCount;
    private static int unlockMask;
    private static int selectedSlot;

    public static boolean hasData;
    private static boolean canRemove;
    private static boolean redirect;
    private static boolean promptShown;
    private static int lagAccumulated;
    private static int lastStep;
    private static int maxTick;
    private static int maxBackStep;
    private static final int[] beatPattern;
    private static int patternIndex;
    private static String defaultName;
    private static int errorCode;
    private static int[] dimensions;
    private static int totalHits;
    private static int highestLevel;
    private static int completedMask;
    private static boolean hasAlpha;
    private static boolean hasReplay;
    private static int stringCount;
    private static short[] trackIds;
    private static String bannerText;
    private static String panelSubtitle;
    private static int loadProgress;
    private static String statusText;
    private static int iconX;
    private static int iconY;
    private static GameMenu normalIcon;
    private static int[] encoreCounts;
    private static int[] durations;
    private static MenuData[] entries2;
    private static boolean newGame;
    private static String[] menuItems3;
    private static int messageId;
    private static int titleId;
    private static int animFrames;
    private static boolean isRetry;
    private static boolean isEncore;
    public static int currentState;
    private static int nextScreen2;
    public static MessageBox messageBox;
    private static int fromStep;
    private static int messageFallback;
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerDown;
    public static boolean autoPlay;

    private static void checkResume() {
        if (navState == 1) {
            switchState(2);
        }
    }

    private static MathUtil getTrackEntry(int index) {
        return layout.items[index];
    }

    public static boolean readTrackInfo(int id, int[] out) {
        // Returns false and leaves out unchanged when out is null, shorter than layoutSize, or the
        // rect is missing or hidden.
        if (out != null && out.length >= layoutSize) {

            LayoutRect rect;
            if ((rect = layout.findRect(id)) != null && rect.visible) {
                out[0] = rect.getX();
                out[accuracyIndex] = rect.getY();
                out[colMid] = rect.getWidth();
                out[colRight] = rect.getHeight();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only states 1, 2 and 5 start a layout animation. Other states just update navState.
     */
    private static void switchState(int state) {
        switch (state) {
            case 1:
                layout.setAnimation(counterB);
                break;
            case 2:
                layout.setAnimation(counterC);
                break;
            case 5:
                layout.setAnimation(counterD);
                break;
            default:
                break;
        }

        navState = state;
    }

    private static void updateLayout() {
        // Halving by shift, so a 240-pixel width centres at 120.
        layout.centerX = screenWidth >> 1;
        layout.centerY = screenHeight >> 1;
        layout.update();
    }

    // Swaps the bytes of second with those of first starting at offset 41.
    private static void swapSegment(byte[] first, byte[] second) {
        for (int i = 0; i < second.length; i++) {
            byte tmp = first[i + 41];
            first[i + 41] = second[i];
            second[i] = tmp;
        }
    }

    private static void playSong() {
        counterF = 100;
        sleep(500L);
        if (connected) {
            currentIndex = -1;
            if (currentEntry.id != lastSongId) {
                chartData = null;
            }
            // A chart is reused only for the same song and only when its second part is present.
            // Line 205 already dropped any chart from a different song.
            boolean reuse = currentEntry.id == lastSongId && chartData != null && chartData[1] != null;
            int count = 0;
            if (!reuse) {
                if (canRemove) {
                    if (!RecordStore2.hasChart(currentEntry.id)) {
                        RecordStore2.dirty = true;
                        chartData = null;
                        if (RecordStore2.enabled) {
                            if (canRemove) {
                                RecordStore2.deleteChart(currentEntry.id);
                                RecordStore2.commit();
                            }
                        }
                        lastSongId = -1;
                        advanceState(61);
                    }
                } else if (hasData && !isEncore) {
                    currentIndex = -1;
                    // If the id appears more than once, the last match wins. currentIndex stays -1
                    // when there is no match.
                    for (int i = 0; i < SongList.songIds.length; i++) {
                        if (SongList.songIds[i] == currentEntry.id) {
                            currentIndex = i;
                        }

                    }
                } else {
                    String header = "";
                    String subtitle;

                    if (isEncore) {
                        subtitle = getString(570360160);
                        header = getString(570360198);
                    } else {
                        subtitle = getString(570360198);
                    }
                    setContent(header, panelSubtitle, subtitle);
                    initChunks();
                    boolean done = false;
                    chunkIndex = 0;
                    animFrames = 81;
                    // Any loadStatus other than 4 after a chunk aborts the download. It discards
                    // the partial chart and the stored copy, and resets lastSongId so the next
                    // attempt starts fresh.
                    while (!done) {
                        done = downloadChunk();
                        if (loadStatus != 4) {
                            chartData = null;
                            if (RecordStore2.enabled) {
                                if (canRemove) {
                                    RecordStore2.deleteChart(currentEntry.id);
                                    RecordStore2.commit();
                                }
                            }
                            lastSongId = -1;
                            advanceState(61);
                            nextScreen2 = 18;
                            busy2 = false;
                            return;
                        }
                    }
                    // The chart is stored only after every chunk finished with status 4.
                    RecordStore2.storeChart(currentEntry.id, chartData[0], chartData[1]);
                    busy2 = false;
                }
            }
        } else {
            currentIndex = -1;
            for (int i = 0; i < SongList.songIds.length; i++) {
                if (SongList.songIds[i] == currentEntry.id) {
                    currentIndex = i;
                }
            }
            initChunks();
        }
        GameData.reset();
        // lastSongId is recorded on every path that reaches here, including the offline one, so
        // the next play of the same song can reuse chartData.
        lastSongId = currentEntry.id;
    }

    private static void collectGarbage() {
        System.gc();
    }

    private static void enterState(int state) {
        counterF = state;
        switch (state) {
            case 100:
                {
                    clearKeys();
                    setCommands(0);
                    downloadPercent = 0;
                    busy2 = false;
                    Input.reset();
                    String prefix = "";
                    if (counterE > 0) {
                        // counterE is 1-based. The notice is shown only when it is positive.
                        String text = new StringBuffer().append(prefix).append(messages[messageIndex(counterE - 1)]).toString();
                        showNotice(getString(570360306), text, true);
                    }
                    setPhase(5);
                    break;
                }
            case 101:
                lagAccumulated = 0;
                Input.reset();
                setCommands(8);
                break;
            case 102:
                clearInput();
                setMessage("", messageBox);
                setCommands(1);
                break;
            case 103:
                setMessage(getString(570360155), messageBox);
                setCommands(1);
                break;
            case 104:
                setCommands(0);
                statusText = " ";
                GameData.begin();
                break;
            case 106:
                if (comboEnabled) {
                    // show the lowest pending unlock and clear it from the mask
                    byte slot;
                    // Finds the lowest set bit of unlockMask. If the mask is empty the loop stops
                    // at 22, so this state is entered only while unlockCount > 0.
                    for (slot = 0; slot < 22 && (unlockMask & 1 << slot) == 0; slot++) {}
                    unlockMask &= ~(1 << slot);
                    unlockCount--;
                    // Popup ids are the base id plus the slot number, so the 22 slots map to
                    // consecutive ids.
                    showPopup(slot + 570360077, new boolean[]{true}, 1);
                    showStatus(getString(570360194));
                    setCommands(1);
                }
                break;
            case 107:
                {
                    clearInput();
                    totalHits++;
                    // lastAction indexes a 3-element array and must be 0, 1 or 2.
                    dimensions[lastAction]++;
                    if (highestLevel < GameData.stats.maxStreak) {
                        highestLevel = GameData.stats.maxStreak;
                    }
                    currentEntry.recordResult(lastAction, GameData.scoreData, GameData.resultData);
                    // gameType 0 sets bit 1 and any other value sets bit 2. Unlock slot 20 needs
                    // both bits.
                    currentEntry.modeMask |= gameType == 0 ? 1 : 2;
                    // Banks 0..2 map to bits 1, 2 and 4. Slot 4 needs all three (mask 7). Any
                    // other bankIndex sets no bit.
                    if (bankIndex == 0) {
                        currentEntry.difficultyMask |= 1;
                    } else if (bankIndex == 1) {
                        currentEntry.difficultyMask |= 2;
                    } else if (bankIndex == 2) {
                        currentEntry.difficultyMask |= 4;
                    }
                    LevelStats stats = GameData.stats;
                    currentEntry.bonusTotal += stats.bonusCount;
                    currentEntry.pointsTotal += stats.points;
                    currentEntry.clearCount += GameData.cleared ? 1 : 0;
                    unlockCount = 0;
                    // Each newly met slot is also added to completedMask, so checkUnlockCondition
                    // rejects it afterwards and each slot is awarded at most once.
                    if (comboEnabled) {
                        for (byte slot = 0; slot < 22; slot++) {
                            if (checkUnlockCondition(slot)) {
                                unlockMask |= 1 << slot;
                                unlockCount++;
                                completedMask |= 1 << slot;
                            }
                        }
                    }
                    // findSlot results of 0 or less mean no song is unlocked by this entry.
                    if ((selectedSlot = findSlot(currentEntry.id)) > 0) {
                        getSongEntry(selectedSlot).unlocked = true;
                    }
                    if (currentEntry.special && currentEntry.specialType == 1) {
                        int i;
                        for (i = 0; i <= 0 && (stringCount & 1) != 0; i++) {}
                        if (i <= 0) {
                            // Sets bits 0 and 8, the same value resetSaveData leaves in
                            // stringCount.
                            stringCount = (stringCount |= 1) | 0x100;
                        }
                    }
                    saveProgress();
                    break;
                }
            case 108:
                counterG = 2999;
                Input.reset();
                setCommands(8);
                break;
            default:
                break;
        }
        skipRequested = false;
    }

    private static void clearInput() {
        clearKeys();
    }

    /**
     * Returns the state to switch to, or 0 when no transition is chosen. 16 and 4194304 are
     * treated alike as accept input, and 2097152 as pause.
     */
    private static int updateState(int delta) {
        int next = 0;
        int state = currentState;
        boolean pauseKey = hasFlag(2097152);
        switch (state) {
            case 100:
                // A pause during loading is honoured only when GameData also requested it. The
                // request is consumed here.
                if (pauseKey && GameData.pauseRequested) {
                    GameData.pauseRequested = false;
                    GameData.paused = true;
                    return 18;
                }
                if (loadProgress >= 100) {
                    // The loader is finished only once threads[5] is null. Until then the menu
                    // keeps waiting even at 100%.
                    if (null == threads[5]) {
                        statusText = getString(570360135);
                        loadProgress = 100;
                        setCommands(1);
                        if (hasFlag(16) || hasFlag(4194304) || autoPlay) {
                            // Integer.parseInt throws NumberFormatException if either property is
                            // present but not a decimal integer.
                            maxTick = Integer.parseInt(getProperty("Antilag-max-tick", "500"));
                            maxBackStep = Integer.parseInt(getProperty("Antilag-max-back-step", "200"));
                            if (redirect) {
                                redirect = false;
                                queueState(104);
                                next = 26;
                                titleId = 570360220;
                                messageId = 570360317;
                                promptShown = true;
                                openDialog();
                            } else {
                                counterG = 2500;
                                next = 104;
                            }
                        }
                    } else {
                        waitForLoader();
                    }
                }
                // A load status of 0 is treated as a failed load and gets the same cleanup as a
                // failed download.
                if (loadStatus == 0) {
                    chartData = null;
                    if (RecordStore2.enabled && canRemove) {
                        RecordStore2.deleteChart(currentEntry.id);
                        RecordStore2.commit();
                    }
                    lastSongId = -1;
                    advanceState(61);
                    nextScreen2 = 48;
                }
                break;
            case 101:
                if (!pauseKey && !skipRequested) {
                    // long frames are capped at maxTick; the excess is caught up later in steps of at most maxBackStep
                    int elapsed = delta;
                    int over;
                    int step;
                    if ((over = delta - maxTick) > 0) {
                        step = maxTick;
                        lagAccumulated += over;
                    } else {
                        // -over is the headroom below maxTick, so elapsed + min never exceeds
                        // maxTick.
                        int min = Math.min(-over, Math.min(lagAccumulated, maxBackStep));
                        step = elapsed + min;
                        lagAccumulated -= min;
                    }
                    lastStep = step;
                    next = GameData.tick(step);
                    break;
                }
                clearKeys();
                next = 30;
                break;
            case 102:
                if (!hasFlag(16) && !hasFlag(4194304)) {
                    break;
                }
                if (flags[2]) {
                    if (pendingCount > 0 && pendingCount <= 0) {
                        label = backText;
                        next = 34;
                        break;
                    }
                    next = 48;
                    break;
                }
                next = 48;
                break;
            case 103:
                if (!hasFlag(16) && !hasFlag(4194304)) {
                    break;
                }
                if (selectedSlot > 0) {
                    if (connected) {
                        currentEntry = getSongEntry(selectedSlot);
                        isEncore = false;
                        isRetry = false;
                        hasData = false;
                        canRemove = false;
                        currentIndex = -1;
                        // hasData and canRemove come from the per-slot tables at counterJ.
                        // canRemove is only considered when the record store is enabled.
                        if (durations[counterJ] > 0) {
                            hasData = true;
                        } else {
                            hasData = false;
                        }
                        if (RecordStore2.enabled) {
                            if (encoreCounts[counterJ] > 0) {
                                canRemove = true;
                            } else {
                                canRemove = false;
                            }
                        }
                        // The "Remove encore|" prefix is followed by the two title lines joined by
                        // a newline.
                        if (mode == 0 && hasData && !canRemove && durations[counterJ] == 1) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(currentEntry.titles[0]);
                            buffer.append("\n");
                            buffer.append(currentEntry.titles[1]);
                            menuItems3[0] = new StringBuffer().append("Remove encore|").append((Object) buffer).toString();
                            fromStep = 100;
                            messageFallback = 48;
                            next = 65;
                            queueState(48);
                            break;
                        }
                        if (!hasData && !canRemove) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(currentEntry.titles[0]);
                            buffer.append("\n");
                            buffer.append(currentEntry.titles[1]);
                            menuItems3[0] = new StringBuffer().append("Remove encore|").append((Object) buffer).toString();
                            fromStep = 100;
                            messageFallback = 48;
                            next = 31;
                            queueState(48);
                        }
                        break;
                    }
                    currentEntry = getSongEntry(selectedSlot);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(getString(570360334));
                    buffer.append("\n");
                    buffer.append(currentEntry.titles[0]);
                    buffer.append("\n");
                    buffer.append(currentEntry.titles[1]);
                    menuItems3[0] = new StringBuffer().append("Encore remove|").append(buffer.toString()).toString();
                    fromStep = 100;
                    messageFallback = 48;
                    next = 31;
                    break;
                }
                if (flags[2]) {
                    if (pendingCount > 0 && pendingCount <= 0) {
                        label = backText;
                        next = 34;
                        break;
                    }
                    next = 48;
                    break;
                }
                next = 48;
                break;
            case 104:
            case 107:
                if (!pauseKey && !skipRequested) {
                    // counterG is a countdown reduced by each frame's delta. When it expires, 104
                    // moves to 105, and 107 moves to 106 if unlocks are pending or to 103
                    // otherwise.
                    if ((counterG -= delta) < 0) {
                        if (state == 104) {
                            next = 105;
                            break;
                        }
                        if (state == 107) {
                            if (unlockCount > 0) {
                                next = 106;
                                break;
                            }
                            next = 103;
                        }
                    }
                    break;
                }
                // The pause key or a skip request always diverts these timed states to 30.
                next = 30;
                break;
            case 105:
                if (!pauseKey && !skipRequested) {
                    counterG += delta;
                    next = 101;
                    break;
                }
                next = 30;
                break;
            case 106:
                if (hasFlag(16) || hasFlag(4194304)) {
                    // Accept stays in 106 while unlocks remain, and enterState shows the next one.
                    if (unlockCount > 0) {
                        next = 106;
                    } else {
                        next = 103;
                    }
                }
                // The icon is drawn centred on (iconX, iconY). With width 40 at iconX 120, the hit
                // box starts at x 100. Tapping it counts as pressing the accept key 16.
                if (pointerDown && Input.hitTest(pointerX, pointerY, iconX - normalIcon.getWidth() / 2, iconY - normalIcon.getHeight() / 2, normalIcon.getWidth(), normalIcon.getHeight())) {
                    pressKey(16);
                }
                break;
            case 108:
                if (!pauseKey && !skipRequested) {
                    // When the countdown expires, skipRequested is set before entering 101.
                    // enterState resets it to false at its end.
                    if ((counterG -= delta) < 0) {
                        skipRequested = true;
                        next = 101;
                    }
                    break;
                }
                next = 30;
                break;
            default:
                break;
        }
        return next;
    }

    private static void advanceBeatPattern() {
        // With beatCount 0 the pattern is not tracked at all.
        if (beatCount == 0) {
            return;
        }
        // Matches successive inputs against beatPattern. A full match sets running and wraps to
        // the start. On a mismatch the match restarts, and the current input counts as the first
        // element if it equals beatPattern[0].
        if (hasFlag(beatPattern[patternIndex])) {
            if (++patternIndex >= beatPattern.length) {
                patternIndex = 0;
                running = true;
            }
        } else {
            patternIndex = hasFlag(beatPattern[0]) ? 1 : 0;
        }
    }

    /**
     * Returns false when combos are disabled or the slot is already in completedMask. Totals are
     * recomputed over all of entries2 on every call, so entries2 must be set.
     */
    private static boolean checkUnlockCondition(byte slot) {
        if (comboEnabled)
            if ((completedMask & 1 << slot) == 0) {
                LevelStats levelStats = GameData.stats;
                boolean result = false;
                Object unused = null;
                int totalC = 0;
                int totalD = 0;
                int totalB = 0;
                int cleared = 0;
                int[] counts = new int[3];
                int entryCount = entries2.length;
                for (int k = 0; k < entries2.length; k++) {
                    MenuData song = entries2[k];
                    totalD += song.bonusTotal;
                    totalC += song.pointsTotal;
                    totalB += song.clearCount;
                    // A song counts as cleared when any of its three scores is positive.
                    cleared += song.scores[0] <= 0 && song.scores[1] <= 0 && song.scores[2] <= 0 ? 0 : 1;
                    // stars is indexed by the length of scores and counts has three slots, so
                    // stars must be at least as long as scores, and scores at most 3 long.
                    for (int j = 0; j < song.scores.length; j++) {
                        if (song.stars[j] == 5) {
                            counts[j]++;
                        }
                    }
                }
                MenuData entry = currentEntry;
                switch (slot) {
                    case 0:
                        result = true;
                        break;
                    case 1:
                        if (levelStats.getRank() == 1) {
                            result = true;
                        }
                        break;
                    case 2:
                        if (levelStats.rating == 8) {
                            result = true;
                        }
                        break;
                    case 3:
                        if (cleared == entryCount) {
                            result = true;
                        }
                        break;
                    case 4:
                        if ((entry.difficultyMask & 7) == 7) {
                            result = true;
                        }
                        break;
                    case 5:
                        if (totalC > 5000) {
                            result = true;
                        }
                        break;
                    case 6:
                        if (totalB >= 50) {
                            result = true;
                        }
                        break;
                    case 7:
                        if (totalD >= 200) {
                            result = true;
                        }
                        break;
                    case 8:
                        if (levelStats.misses == 0 && lastAction == 2) {
                            result = true;
                        }
                        break;
                    case 9:
                        if (levelStats.fadeMisses == 0 && lastAction == 2) {
                            result = true;
                        }
                        break;
                    case 10:
                        if (levelStats.scratchMisses == 0 && lastAction == 2) {
                            result = true;
                        }
                        break;
                    case 11:
                        if (levelStats.percent >= 100 && lastAction == 2) {
                            result = true;
                        }
                        break;
                    case 12:
                        if (levelStats.bonusFails == 0 && lastAction == 2 && levelStats.bonusUses != 0) {
                            result = true;
                        }
                        break;
                    case 13:
                        if (levelStats.maxStreak >= 50) {
                            result = true;
                        }
                        break;
                    case 14:
                        if (levelStats.maxStreak >= 200) {
                            result = true;
                        }
                        break;
                    case 15:
                        if (levelStats.maxStreak >= 300) {
                            // A streak of 300 or more unlocks this slot only when bonusUnlocked is
                            // set.
                            if (bonusUnlocked) {
                                result = true;
                            } else {
                                result = false;
                            }
                        }
                        break;
                    case 17:
                        if (counts[2] >= entryCount) {
                            result = true;
                        }
                        break;
                    case 18: {
                        // Slot 18 needs every considered column fully at 5 stars. Simple mode
                        // ignores column 1.
                        if (GameData.simpleMode) {
                            if (counts[0] >= entryCount && counts[2] >= entryCount) {
                                result = true;
                            }
                        } else if (counts[0] >= entryCount && counts[1] >= entryCount && counts[2] >= entryCount) {
                            result = true;
                        }
                    }
                    break;
                    // Slot 16 needs at least one difficulty column where every song has 5 stars.
                    // Simple mode ignores column 1.
                    case 16: {
                        if (GameData.simpleMode) {
                            if (counts[0] < entryCount && counts[2] < entryCount) {
                                break;
                            }
                        } else if (counts[0] < entryCount && counts[1] < entryCount && counts[2] < entryCount) {
                            break;
                        }
                        result = true;
                    }
                    break;
                    case 19:
                        // This is the counterpart of slot 12: no bonus fails and no bonus used at
                        // all.
                        if (levelStats.bonusFails == 0 && lastAction == 2 && levelStats.bonusUses == 0) {
                            result = true;
                        }
                        break;
                    case 20:
                        if ((entry.modeMask & 3) == 3) {
                            result = true;
                        }
                        break;
                    case 21:
                        // Needs a positive score in every column. Column 1 is skipped in simple
                        // mode.
                        if (entry.scores[0] > 0 && (GameData.simpleMode || entry.scores[1] > 0) && entry.scores[2] > 0) {
                            result = true;
                        }
                        break;
                    default:
                        break;
                }
                return result;
            }
        return false;
    }

    public static void clearSelection() {
        unlockCount = 0;
        unlockMask = 0;
        selectedSlot = 0;
    }

    private static void resetSaveData() {
        defaultName = "DJHERO";
        errorCode = -1;
        dimensions = new int[3];
        for (int i = 0; i < 3; i++)
            dimensions[i] = 0;
        totalHits = 0;
        highestLevel = 0;
        completedMask = 0;
        hasAlpha = false;
        hasReplay = false;
        stringCount = 1;
        // Ends at 0x101, with bits 0 and 8 set.
        stringCount = 0x101;
        entries2 = null;
        newGame = false;
        gameType = 0;
        counterI = 0;
        counterH = 0;
    }

    private static void saveProgress() {
        java.io.ByteArrayOutputStream buffer = null;
        DataOutputStream out = null;
        try {
            // The initial capacity matches the 768-byte padded record size.
            buffer = new java.io.ByteArrayOutputStream(768);
            out = new java.io.DataOutputStream(buffer);
            // writeUTF writes a 2-byte length followed by modified UTF-8. The fields below form
            // the stored layout, so changing their order or types changes what ends up in record
            // 1.
            out.writeUTF(defaultName);
            out.writeInt(errorCode);
            dimensions = new int[3];
            for (int i = 0; i < 3; i++) {
                out.writeInt(dimensions[i]);
            }
            out.writeInt(totalHits);
            out.writeInt(highestLevel);
            out.writeInt(completedMask);
            out.writeBoolean(hasAlpha);
            out.writeBoolean(hasReplay);
            out.writeInt(stringCount);
            saveTracks(out);
            // pad the record to a fixed 768 bytes
            int pad = 768 - buffer.size();
            while (pad-- > 0) {
                buffer.write(0);
            }
            buffer.close();
            writeRecord(1, 1, buffer.toByteArray());
        } catch (java.io.IOException e) {
        } finally {
            try {
                // Both streams are closed on every path. Close errors are ignored.
                if (buffer != null) buffer.close();
                if (out != null) out.close();
            } catch (java.io.IOException e2) {
            }
        }
    }
}
