import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.io.HttpConnection;

/**
 * All menu state is held in static fields. runScreen switches between numbered screens, and this
 * class also stands in for an image where frames and the logo are built.
 */
public final class GameMenu {
    private int[] bounds2;
    private static boolean fullVersion;
    private static boolean[] flags = new boolean[3];
    public static byte startMode = 0;
    public static boolean featureEnabled = false;
    private static boolean loadingEnabled = true;
    public static boolean active2 = false;
    public static int frameCounter;
    private static boolean enabled = true;
    private static boolean active = true;
    public static int screenHeight;
    public static int screenWidth;
    private static int boxHeight;
    private static String serverStatus;
    private static String serverMessage;
    private static String savedText;
    public static boolean debug;
    private static boolean showHints = true;
    private static String versionText;
    private static boolean dirty = true;
    private static String infoText;
    private static int loadStep = 0;
    private static boolean suspended = false;
    private static boolean waiting = false;
    private static boolean connected = false;
    /**
     * Compared with loadStatus on screen 61 to choose which result message is shown.
     */
    private static byte errorCode2 = -4;
    private static int loadStatus = 1;
    public static byte[][] chartData;
    private static HttpConnection connection = null;
    private static boolean requestPending = false;
    private static String pendingText;
    private static String statusText;
    public static boolean progressKnown;
    private static int progressPercent;
    private static int textOffset;
    private static char[] charBuffer;
    private static int tickCount;
    private static int animTimer;
    private static int animStep;
    public static int menuPosition;
    private static int itemCount;
    private static int itemHeight;
    private static int listTop;
    private static int listBottom;
    private static int scrollPos;
    public static byte gameState;
    public static int firstOption;
    public static int secondOption;
    private static int rangeStart;
    private static int rangeEnd;
    public static boolean pauseRequested;
    private static boolean showBack;
    public static boolean loadingImage;
    private static int[] valueTable;
    private static DataInputStream dataStream;
    private static String[] startMenu;
    private static short[] indexTable;
    private static GameMenu[] images;
    private static byte selectedLevel;
    private static int entryCount;
    private static ListEntry[] entries;
    private static String title;
    private static int exitTimer;
    public static boolean restartPending;
    private static int choiceValue;
    private static int choiceMode;
    public static boolean restoreSelection;
    private static int transitionTime;
    private static int lastPos;
    private static int lastSel;
    private static int entryIndex;
    /**
     * May hold null slots when the reduced list is in use, so loops over it check each element for
     * null.
     */
    private static MenuData[] entries2;
    private static boolean exitAllowed;
    private static String[] confirmText;
    private static String[] mainMenu;
    private static String[] extrasMenu;
    private static String[] optionsMenu;
    private static String[] confirmMenu;
    private static String[] levelMenu;
    private static String[] artistMenu;
    private static int messageId;
    private static int titleId;
    private static int mainMenuSelection;
    private static int connectionState;
    private static boolean uploading;
    private static int[] imageIds;
    public static int currentScreen;
    public static Font2 mainFont;
    public static Font2 titleFont;
    public static Font2 smallFont;
    public static Font2 highlightFont;
    private static int leftOption;
    private static int rightOption;
    private static String errorMessage;
    /**
     * Each entry packs a screen id in the low 16 bits and that screen's selected index in the bits
     * above, as unpacked when going back.
     */
    private static int[] commandStack;
    private static int stackSize;
    private static int frameX;
    private static int frameY;
    private static int centerX;
    private static int centerY;
    private static int phaseAngle;
    private static int baseX;
    private static int baseY;
    private static GameMenu logo;
    private static GameMenu activeFrame;
    private static GameMenu[] frames;
    private static int loadIndex;
    private static int loadedCount;
    private static int requestedScreen;

    /**
     * Writes a count followed by one record per entry: id, unlocked, playCount, three score/stars
     * pairs, difficulty, rating, bestStreak, notesHit and notesTotal. That is
     * 4+1+4+3*(4+1)+1+1+4+4+4 = 38 bytes per record.
     */
    private static void writeEntries(DataOutputStream stream) {
        try {
            if (entries2 == null || entries2.length == 0) {
                stream.writeInt(0);
                return;
            }
            // The count is the array length, null slots included, while records are written only
            // for non-null slots.
            stream.writeInt(entries2.length);
            for (int index = 0; index < entries2.length; index++) {
                if (entries2[index] != null) {
                    stream.writeInt(entries2[index].id);
                    stream.writeBoolean(entries2[index].unlocked);
                    stream.writeInt(entries2[index].playCount);
                    for (int level = 0; level < 3; level++) {
                        stream.writeInt(entries2[index].scores[level]);
                        stream.writeByte(entries2[index].stars[level]);
                    }
                    stream.writeByte(entries2[index].difficulty);
                    stream.writeByte(entries2[index].rating);
                    stream.writeInt(entries2[index].bestStreak);
                    stream.writeInt(entries2[index].notesHit);
                    stream.writeInt(entries2[index].notesTotal);
                }
            }
            return;
        } catch (IOException ex) {
            System.out.println("K3");
            return;
        }
    }

    /**
     * Applies saved records by id rather than by position, so a save still loads after entries are
     * added or reordered. Returns false only when reading throws; records applied before the
     * failure stay applied.
     */
    private static boolean readEntries(DataInputStream stream) {
        // With no list loaded, nothing is consumed from the stream and the call reports success.
        if (entries2 == null) {
            return true;
        }
        try {
            int readInt;
            if ((readInt = stream.readInt()) == 0) {
                return true;
            }
            for (int index = 0; index < readInt; index++) {
                MenuData entry;
                // Each record must be read field for field in the order writeEntries wrote it. The
                // skip branch below reads the same fields so that the next record starts at the
                // right byte.
                if ((entry = findEntry(stream.readInt())) != null) {
                    entry.unlocked = stream.readBoolean();
                    entry.playCount = stream.readInt();
                    for (int level = 0; level < 3; level++) {
                        entry.scores[level] = stream.readInt();
                        entry.stars[level] = stream.readByte();
                    }
                    entry.difficulty = stream.readByte();
                    entry.rating = stream.readByte();
                    entry.bestStreak = stream.readInt();
                    entry.notesHit = stream.readInt();
                    entry.notesTotal = stream.readInt();
                } else {
                    // unknown entry: skip its record
                    stream.readBoolean();
                    stream.readInt();
                    for (int level = 0; level < 3; level++) {
                        stream.readInt();
                        stream.readByte();
                    }
                    stream.readByte();
                    stream.readByte();
                    stream.readInt();
                    stream.readInt();
                    stream.readInt();
                }
            }
            return true;
        } catch (Exception ex) {
            System.out.println("K4");
            ex.printStackTrace();
            System.out.print(ex.toString());
            return false;
        }
    }

    /**
     * Returns the id of the first unlockable entry at or after the entry with the given id. It
     * returns 0 when the id is absent, when no such entry exists, when that entry is already
     * unlocked, or when an earlier entry has no stars before a checkpoint or the start of the list
     * is reached.
     */
    private static int nextUnlockId(int id) {
        int position = -1;
        if (entries2 == null) {
            return 0;
        }
        MenuData target = null;
        Object unused = null;
        for (int index = 0; index < entries2.length; index++) {
            MenuData entry;
            if ((entry = entries2[index]) != null && entry.id == id) {
                position = index;
            }
            // The entry matching the id is checked in the same pass, so an unlockable entry can
            // select itself.
            if (entry != null && entry.unlockable && position >= 0) {
                target = entry;
                position = index;
                break;
            }
        }
        if (target == null) {
            return 0;
        }
        if (target.unlocked) {
            return 0;
        }
        // Walks backwards from just before the target. The first entry with no scores or no stars
        // blocks the unlock, and reaching a checkpoint or index 0 first allows it. A target at
        // index 0 never unlocks here.
        for (int index = position - 1; index >= 0; index--) {
            MenuData entry;
            if ((entry = entries2[index]).scores == null || entry.totalStars() == 0) {
                return 0;
            }
            if (entry.checkpoint || index == 0) {
                return target.id;
            }
        }
        return 0;
    }

    /**
     * On the first branch a failed load leaves entries2 as it was and saved progress is not
     * re-applied. On the second branch a failed load sets entries2 to null, and saved progress is
     * restored only after a successful load.
     */
    private static void loadEntries() {
        Object unused = null;
        if (flags[2]) {
            try {
                entries2 = loadList(openStream(50332067));
                if (!fullVersion) {
                    entries2 = selectLiteEntries(entries2);
                }
                return;
            } catch (Exception ex) {
                System.out.println("Exception thrown");
                ex.printStackTrace();
                return;
            }
        }
        MenuData[] loaded;
        try {
            loaded = loadList(openStream(50332067));
            if (!fullVersion) {
                loaded = selectLiteEntries(loaded);
            }
        } catch (Exception ex) {
            loaded = null;
        }
        entries2 = loaded;
        if (loaded != null) {
            restoreEntries();
        }
    }

    // keeps only the five mixes of the reduced version, in a fixed order
    private static MenuData[] selectLiteEntries(MenuData[] all) {
        // The result always has five slots in this order. A slot stays null when no entry's first
        // title matches it, and a later duplicate title replaces an earlier one.
        MenuData[] selected = new MenuData[5];
        for (int index = 0; index < all.length; index++) {
            if (all[index].titles[0].equals("TEARS FOR FEARS / ERIC PRYDZ")) {
                selected[0] = all[index];
            } else if (all[index].titles[0].equals("THE JACKSON 5 / THIRD EYE BLIND")) {
                selected[1] = all[index];
            } else if (all[index].titles[0].equals("FEDDE LE GRAND / SANDY RIVERA")) {
                selected[2] = all[index];
            } else if (all[index].titles[0].equals("MARVIN GAYE / DAVID BOWIE")) {
                selected[3] = all[index];
            } else if (all[index].titles[0].equals("FOREIGNER / DJ Z-TRIP FT. MURS")) {
                selected[4] = all[index];
            }
        }
        return selected;
    }

    /**
     * Bit 2 of value is kept. When mode is 4 to 7 (mode >> 2 is 1), bits 0 and 1 are swapped; for
     * mode 0 to 3 they stay. The result is then XORed with mode. Example: value 1, mode 4 gives 2,
     * and 2 ^ 4 = 6. Value 1, mode 1 gives 1 ^ 1 = 0.
     */
    public static int transformFlags(int value, int mode) {
        return mode ^ (value & 4 | value << (mode >> 2) & 2 | value >> (mode >> 2) & 1);
    }

    private static String[] buildLevelNames() {
        return new String[]{getString(570360279), getString(570360315), getString(570360275), getString(570360167), getString(570360132),
                getString(570360175)};
    }

    /**
     * Reports 0 until a progress value is known.
     */
    private static int getProgress() {
        if (progressKnown) {
            return progressPercent;
        }
        return 0;
    }

    private static void runScreen(int screenId) {
        requestedScreen = screenId;
        int selection = -1;
        // This first switch runs for the screen being left, before the new one is set up. Leaving
        // a confirm screen clears its text and restores the default options 0 and 1.
        switch (currentScreen) {
            case 22:
                if (screenId == 1) {
                    applyOptions();
                }
                break;
            case 31:
            case 65:
                confirmText[0] = null;
                leftOption = 0;
                rightOption = 1;
                break;
            case 50:
                if (loadingEnabled && screenId == 1) {
                    cancelLoading();
                }
                break;
            default:
                break;
        }
        int softKeys = 0;
        switch (screenId) {
            case 1:
                {
                    // go back: low 16 bits hold the screen, high bits the selection
                    int stackEntry;
                    // At least one entry must have been pushed; with an empty stack this index
                    // becomes -1.
                    requestedScreen = screenId = (stackEntry = commandStack[--stackSize]) & 0xffff;
                    selection = stackEntry >>> 16;
                    transitionTime = 0;
                    break;
                }
            case 6:
                leftOption = 7;
                rightOption = 8;
                confirmText[0] = getString(570360131);
                screenId = 31;
                break;
            case 14:
                // Loads one image per call and counts it in loadedCount. Once all ids are loaded,
                // the frames are dropped and screen 17 follows.
                if (loadIndex < imageIds.length) {
                    loadingImage = true;
                    activeFrame = new GameMenu(loadResource(imageIds[loadIndex]));
                    loadingImage = false;
                    // Runs a collection and yields after each image so that memory freed by the
                    // previous frame can be reclaimed before the next load.
                    System.gc();
                    Thread.yield();
                    loadedCount = ++loadIndex;
                    break;
                }
                frames = null;
                loadIndex = 0;
                activeFrame = null;
                screenId = 17;
                break;
            case 23:
                screenId = 1;
                break;
            case 36:
                // Status "2" shows the server's own message here. Any other status moves on to
                // screen 37, which builds its text from errorMessage.
                if ("2".equals(serverStatus)) {
                    errorMessage = serverMessage;
                    showMessage(getString(570360330), getString(570360240), mainFont, 17);
                    softKeys = 1;
                    break;
                }
                screenId = 37;
                break;
            case 64:
                TextInput.reset();
                TextInput.text = "";
                TextInput.show();
                screenId = 1;
                break;
            default:
                break;
        }
        int redirected = 0;
        int reserved = 0;
        int mapped;
        // When a remap applies, setup for every target except 31 is skipped, yet currentScreen
        // still becomes the remapped id. Target 31 goes on to build its confirm dialog below.
        if (flags[2] && (mapped = remapState(screenId)) != 0) {
            screenId = mapped;
            redirected = mapped == 31 ? 0 : 1;
        }
        if (redirected == 0) {
            // Ids of 100 and above clear the back stack and are handled elsewhere, so neither soft
            // keys nor the redraw flag are set here.
            if (screenId >= 100) {
                stackSize = 0;
                runSelectedInstance(screenId);
            } else {
                switch (screenId) {
                    case 4:
                        mainFont = new Font2(144117382854476177L);
                        titleFont = new Font2(144116940472844758L);
                        smallFont = new Font2(144116785854022092L);
                        highlightFont = new Font2(144117172401078646L);
                        initLayout(10, 0);
                        MyCanvas.reset();
                        showDialogWithFooter(startMenu, null, null, mainFont, 50331913);
                        softKeys = 1;
                        break;
                    case 9:
                        {
                            MyCanvas.clear();
                            int logoHeight = logo.getHeight();
                            (frames = new GameMenu[3])[0] = new GameMenu(logo, 70, logoHeight);
                            frames[1] = new GameMenu(logo, 94, logoHeight);
                            frames[2] = logo;
                            phaseAngle = 0;
                            // Horizontal values are derived from the screen and logo widths. With
                            // a screen 240 wide and a logo 100 wide, centerX = 340 >> 1 = 170 and
                            // baseX = 70. The logo is vertically centred.
                            centerX = screenWidth + logo.getWidth() >> 1;
                            centerY = (screenHeight - logoHeight) / 2;
                            baseX = (screenWidth - logo.getWidth()) / 2;
                            baseY = centerY;
                            prepareSound(184549761);
                            break;
                        }
                    case 10:
                        phaseAngle = 0;
                        frameX = baseX;
                        frameY = baseY;
                        startIntroAnimation();
                        break;
                    case 11:
                        activeFrame = logo;
                        setTimer(1, 800);
                        break;
                    case 12:
                        // Places the panel one line height plus 10 pixels below the bottom of the
                        // logo.
                        openPanel2(getString(570360306), mainFont, baseY + logo.getHeight() + mainFont.getLineHeight() + 10);
                        DJHERO.showPanel(0, null);
                        break;
                    case 13:
                        phaseAngle = 0;
                        MyCanvas.clear();
                        setTimer(1, 1000);
                        stopAllSounds();
                        playSound(184549761);
                        if (!active2) {
                            prepareSound(184549796);
                        }
                        setTimer(2, 8000);
                        break;
                    case 18:
                        updateUnlocks();
                        buildMainMenu();
                        showDialogWithFooter(mainMenu, null, null, mainFont, 50331908);
                        setSelectedIndex(mainMenuSelection);
                        errorMessage = null;
                        softKeys = 3;
                        // The main menu is the root, so going back from here has nowhere to go.
                        stackSize = 0;
                        break;
                    case 19:
                        if (featureEnabled) {
                            setSoftKeys(0);
                            scrollPos = 0;
                            MyCanvas.clear();
                            openPanel("", getString(570360126), true);
                            connectionState = 83;
                            uploading = true;
                            stopAllSounds();
                            DJHERO.showPanel(8, null);
                        }
                        break;
                    case 20:
                        if (entries != null) {
                            // Keeps the previous list position so it can be reused once the list
                            // is rebuilt.
                            lastSel = entryCount;
                            lastPos = entryIndex;
                        }
                        showListScreen(getString(570360184), mainFont);
                        break;
                    case 21:
                        showMessage("", null, mainFont, 17);
                        break;
                    case 22:
                        buildOptionsMenu();
                        showMenu(optionsMenu, getString(570360172), mainFont);
                        softKeys = 4;
                        break;
                    case 24:
                        DJHERO.showPanel(10, null);
                        openPanel(getString(570360124), getString(570360166), true);
                        break;
                    case 25:
                        {
                            Vector vector;
                            (vector = new Vector<>()).addElement(getString(570360220));
                            vector.addElement(getString(570360149));
                            vector.addElement(getString(570360326));
                            vector.addElement(getString(570360338));
                            showMenu(toArray(vector), getString(570360202), mainFont);
                            softKeys = 1;
                            break;
                        }
                    case 26:
                        {
                            String message = getString(messageId);
                            // This message takes a number that differs between the full and the
                            // reduced version.
                            if (messageId == 570360122) {
                                if (fullVersion) {
                                    message = replace(message, "%s", "5");
                                } else {
                                    message = replace(message, "%s", "2");
                                }
                            }
                            if (messageId == 570360317) {
                                message = replaceArgs(message,
                                        new String[]{getString(570360163), getString(570360234), getString(570360168), getString(570360140)});
                            }
                            showMessage(message, getString(titleId), mainFont, 20);
                            if (showBack) {
                                softKeys = 2;
                                showBack = false;
                            }
                            break;
                        }
                    case 27:
                        {
                            StringBuffer buffer;
                            (buffer = new StringBuffer()).append(getString(570360311));
                            buffer.append(versionText);
                            buffer.append('\n').append(getString(570360321)).append('\n');
                            buffer.append(getString(570360261));
                            buffer.append(getString(570360156));
                            if (featureEnabled) {
                                buffer.append('\n').append(getString(570360170));
                            }
                            if (debug) {
                                buffer.append('\n').append("$Name: DJHERO_20100830-0928_J $");
                                buffer.append('\n').append('\n')
                                        .append("!\"$%&'()*,-./012345689:;<>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ\\ _|abcdefghijklmnopqrstuvwxyz{}\u00a1\u00a9\u00ae\u00bf\u00c0\u00c1\u00c2\u00c3\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00cf\u00d1\u00d3\u00d5\u00d6\u00dc\u00d9\u00da\u00db\u00dc\u00df\u00e0\u00e1\u00e2\u00e3\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ef\u00f1\u00f2\u00f3\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u0153 ");
                            }
                            showMessage(buffer.toString(), getString(570360154), mainFont, 20);
                            break;
                        }
                    case 28:
                        if (!fullVersion) {
                            showMessage(getString(570360284), getString(570360232), mainFont, 20);
                            break;
                        }
                        showMessage(new StringBuffer().append(getString(570360284)).append(getString(570360286)).toString(),
                                getString(570360232), mainFont, 20);
                        break;
                    case 29:
                        stackSize = 0;
                        textOffset = 0;
                        break;
                    case 30:
                        buildExtrasMenu();
                        showMenu(extrasMenu, getString(570360339), mainFont);
                        softKeys = 1;
                        break;
                    case 31:
                    case 65:
                        {
                            // text is "title|body"
                            String text;
                            String head = text = confirmText[0];
                            String body = null;
                            int indexOf;
                            // Text is split at its first '|'. Without one, the whole text is the
                            // title and the body is null.
                            if (text != null && (indexOf = text.indexOf(124)) != -1) {
                                head = text.substring(0, indexOf);
                                body = text.substring(indexOf + 1);
                            }
                            confirmText[1] = head;
                            confirmText[2] = body;
                            // Options 7 and 8 are set only by screen 6, which selects the two-item
                            // dialog. Any other pair uses confirmMenu.
                            if (leftOption == 7 && rightOption == 8) {
                                showDialogWithFooter(new String[]{getString(570360191), getString(570360215)}, confirmText[1], confirmText[2], mainFont, 50331913);
                            } else {
                                showDialogWithFooter(confirmMenu, confirmText[1], confirmText[2], mainFont, 50331913);
                            }
                            // Preselects the second item whenever selections are restored.
                            selection = 1;
                            softKeys = 1;
                            break;
                        }
                    case 37:
                        showMessage(replace(replace(getString(570360349), "|", "\n"), "%0s", errorMessage), getString(570360240), mainFont, 17);
                        break;
                    case 38:
                    case 40:
                        MyCanvas.clear();
                        stackSize = 0;
                        break;
                    case 47:
                        {
                            String[] items;
                            if (Settings.reducedMenu) {
                                items = new String[]{getString(570360065), getString(570360067)};
                            } else {
                                items = new String[]{getString(570360065), getString(570360066), getString(570360067)};
                            }
                            showChoiceMenu(items, getString(570360064));
                            softKeys = 3;
                            // Puts screen 48 on the back stack so that it follows this choice.
                            pushCommand(48);
                            break;
                        }
                    case 48:
                        playSound(Settings.previewSoundId);
                        setMenuStyle(50331914);
                        showInfoScreen(getString(570360134), mainFont);
                        // Resets the stack and then puts only the main menu on it, so going back
                        // from here reaches screen 18.
                        stackSize = 0;
                        pushCommand(18);
                        softKeys = 3;
                        if (debug && Settings.unlockAll) {
                            for (int index = 0; index < entries2.length; index++) {
                                entries2[index].unlocked = true;
                            }
                        }
                        break;
                    case 49:
                        showTextBox(getString(570360273), getString(570360280), 0, screenHeight >> 3, screenWidth, boxHeight >> 1, boxHeight, mainFont);
                        softKeys = 1;
                        setMenuStyle(50331913);
                        break;
                    case 50:
                        if (loadingEnabled) {
                            showLoading(getString(570360328));
                        }
                        break;
                    case 51:
                        DJHERO.showPanel(9, null);
                        openPanel(getString(570360306), null, true);
                        break;
                    case 52:
                        {
                            Vector vector;
                            (vector = new Vector<>(4)).addElement(getString(570360174));
                            vector.addElement(getString(570360238));
                            showMenu(toArray(vector), getString(570360326), mainFont);
                            softKeys = 1;
                            break;
                        }
                    case 53:
                        {
                            MyCanvas.clear();
                            int[] itemIds = {33554733, 33554734};
                            int[] labelIds = {570360107, 570360108};
                            loadItems(getString(570360106), itemIds, labelIds);
                            choiceMode = 2;
                            softKeys = 3;
                            choiceValue = firstOption;
                            break;
                        }
                    case 54:
                        {
                            MyCanvas.clear();
                            int[] itemIds = {33554727, 33554728, 33554729};
                            int[] labelIds = {570360100, 570360101, 570360102};
                            loadItems(getString(570360099), itemIds, labelIds);
                            choiceMode = 2;
                            softKeys = 3;
                            choiceValue = secondOption;
                            break;
                        }
                    case 55:
                        {
                            String[] names;
                            showMenu(names = buildLevelNames(), getString(570360300), mainFont);
                            // Higher progress selects an earlier name. With six names, progress 0
                            // gives index 5, progress 50 gives 5*50/100 = 2, and progress 100
                            // gives 0.
                            setSelectedIndex((names.length - 1) * (100 - getProgress()) / 100);
                            softKeys = 3;
                            break;
                        }
                    case 56:
                        screenId = 57;
                        // Screen 57 is set up by a nested call, after which this call continues
                        // and sets the soft keys again.
                        runScreen(57);
                        break;
                    case 57:
                        if (flags[2]) {
                            gameState = 0;
                            MyCanvas.clear();
                            openPanel(getString(570360306), null, true);
                            DJHERO.showPanel(6, null);
                            break;
                        }
                        MyCanvas.clear();
                        openPanel(getString(570360306), null, true);
                        // When exit is allowed, the exit is delayed through exitTimer rather than
                        // entered at once.
                        if (!exitAllowed) {
                            enterMode(6);
                            break;
                        }
                        exitTimer = 100;
                        break;
                    case 58:
                        buildLevelMenu();
                        showMenu(levelMenu, getString(570360301), mainFont);
                        softKeys = 4;
                        break;
                    case 59:
                        buildArtistMenu();
                        showMenu(artistMenu, getString(570360177), mainFont);
                        softKeys = 4;
                        break;
                    case 60:
                    case 62:
                        setSoftKeys(0);
                        scrollPos = 0;
                        MyCanvas.clear();
                        openPanel(getString(570360185), "", true);
                        connectionState = 84;
                        stopAllSounds();
                        DJHERO.showPanel(7, null);
                        break;
                    case 61:
                        {
                            endSession();
                            String message;
                            String caption;
                            // The message depends on how the session ended. Afterwards the
                            // connection state and load status are reset for the next attempt.
                            if (connectionState == 84 && loadStatus == errorCode2) {
                                message = getString(570360204);
                                caption = getString(570360324);
                            } else if (TextInput.accepted) {
                                message = getString(570360127);
                                caption = getString(570360292);
                            } else {
                                message = getString(570360282);
                                caption = getString(570360324);
                            }
                            connectionState = 255;
                            loadStatus = 1;
                            showMessage(message, caption, mainFont, 17);
                            stackSize = 0;
                            softKeys = 1;
                            break;
                        }
                    case 63:
                        showMenu(new String[]{getString(570360202), getString(570360232), getString(570360154)}, getString(570360314), mainFont);
                        softKeys = 1;
                        break;
                    case 66:
                        prepareFrame();
                        openFrame(mainFont);
                        setSoftKeys(2);
                        break;
                    default:
                        break;
                }
                // Any non-empty back stack adds the back soft key, except on screens 19 and 24.
                if (stackSize > 0 && screenId != 24 && screenId != 19) {
                    softKeys |= 2;
                }
                setSoftKeys(softKeys);
                dirty = true;
            }
        }
        // A screen id of 1 here means going back again, which pops the next stack entry through a
        // recursive call.
        if (screenId == 1) {
            runScreen(screenId);
        } else {
            currentScreen = screenId;
        }
        // The selection comes either from the popped stack entry or from a confirm dialog, and is
        // applied only when restoring is enabled.
        if (restoreSelection && selection != -1) {
            setSelectedIndex(selection);
        }
    }
}
