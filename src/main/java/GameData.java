import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Audio/sync configuration and the in-song engine. reset() loads the chart and prepares the
 * audio, begin() starts the lead-in, tick(ms) plays the song on its own clock and returns 107
 * with the results filled in when the chart ends. Context draws what this class holds.
 *
 * Keys (GameMenu key bits): lane 0 = LEFT or '4' (0x40), lane 1 = FIRE or '5' (0x10), lane 2 =
 * RIGHT or '6' (0x20); scratch = UP/DOWN or '2'/'8' (0x180); fade left = '1'/'7' (0x82000); fade
 * right = '3'/'9' (0x20800); bonus = '*', '#' or GAME_A..D (0x60F). Touch: tapping a lane column
 * plays that lane (and a scratch in it, or a fade on the left/right lane), the top bar switches
 * the bonus on, its right corner pauses.
 */
public class GameData {
    public static boolean stateSync, timeSync, prepareMidi, prepareHq, bpmRounding, bpmRoundingHalf;
    public static int midiOffset, hqOffset, msqnError, trackDelay, timeSyncOffset;
    public static boolean keyOptionA, keyOptionB, keyOptionC, keyOptionD, keyOptionE, singleKeyPress, keyOptionG, keyOptionH, keyOptionI;
    public static boolean onlyTwoDifficulties = true;
    public static boolean pauseRequested, paused, cleared;
    public static LevelStats stats = new LevelStats();
    public static int score, stars, detailMode;
    public static int[][] instrumentAssets = new int[2][2];
    public static int[] artistImages = new int[3], artistSprites = new int[3];
    public static int profile;

    static final int KEY_LANE0 = 0x40, KEY_LANE1 = 0x10, KEY_LANE2 = 0x20;
    static final int KEY_SCRATCH = 0x180;
    static final int KEY_FADE_LEFT = 0x82000, KEY_FADE_RIGHT = 0x20800;
    static final int KEY_BONUS = 0x60F;
    static final int KEY_PAUSE = 0x200000;
    static final int[] LANE_KEYS = {KEY_LANE0, KEY_LANE1, KEY_LANE2};
    /** Bits of the lane touch areas; no key produces them (they are the unused inputMode 101 set). */
    static final int[] TOUCH_KEYS = {0x2000000, 0x4000000, 0x8000000};

    static final int TAP = 0, HOLD = 1, SCRATCH = 2, FADE_LEFT = 3, FADE_RIGHT = 4, BONUS_START = 5, BONUS_END = 6;
    static final byte PENDING = 0, HOLDING = 1, DONE = 2, MISSED = 3;

    /** Bonus length once switched on, ms, and the most charges that can be stored. */
    static final int BONUS_MS = 8000, MAX_CHARGES = 3;
    /** Key of the downloaded audio player (the kind bits are added). */
    private static final int DOWNLOAD_AUDIO = 0x7FFF;
    private static final Integer AREA_KEY = new Integer(0x7F000101);
    private static final int[] TRAVEL_MS = {2000, 1600, 1300};
    private static final int[] WINDOW_MS = {150, 130, 110};

    // The chart at the played difficulty, notes sorted by time (ms on the song clock).
    static boolean loaded;
    static int noteCount;
    static int[] noteTime, noteLength;
    static byte[] noteLane, noteType, noteState;
    /** Bonus phrase of each note, -1 = none. */
    static short[] notePhrase;
    static int[] phraseStart, phraseEnd;
    /** 0 open, 1 failed (a note missed), 2 completed. */
    static byte[] phraseState;
    static int startClock, endTime;

    // The running song.
    static int clock, travelMs, windowMs;
    static int streak, multiplier = 1, hits, bonusCharges, bonusLeft;
    /** First note that is still pending or held. */
    static int firstOpen;
    /** Per lane: ms left of the hit flash, and whether the lane is held. */
    static int[] laneFlash = new int[3];
    static boolean[] laneHeld = new boolean[3];
    /** Time of begin(), for the countdown of state 104. */
    static long beginTime;
    static boolean playing;

    private static int audioId;
    private static boolean audioPrepared, audioStarted, audioRunning, syncWaiting;
    private static int syncWait, sustainAcc;
    private static TouchArea[] areas;

    /**
     * End of playSong (worker thread): loads the chart of GameMenu.currentIndex (built-in) or
     * chartData[0] (downloaded) at difficulty GameMenu.selectedDifficulty and prepares the audio.
     */
    public static void reset() {
        stopAudio();
        GameMenu.stopAllSounds();
        playing = false;
        profile = GameMenu.selectedDifficulty;
        // profile keeps the raw selection, while the tables below are indexed by the value clamped
        // to 0..2.
        int difficulty = profile < 0 ? 0 : profile > 2 ? 2 : profile;
        byte[] data = null;
        byte[] audioData = null;
        int audio = 0;
        boolean midi = true;
        int index = GameMenu.currentIndex;
        try {
            if (index >= 0 && index < SongList.chartIds.length) {
                data = GameMenu.loadBytes(SongList.chartIds[index]);
                GameMenu.uncache(SongList.chartIds[index]);
                audio = index < SongList.audioIds.length ? SongList.audioIds[index] : 0;
                // An audio id whose bits 24..28 equal 0x0A000000 is played as non-MIDI; every
                // other id counts as MIDI for the tempo model.
                midi = (audio & 0x1F000000) != 0x0A000000;
            } else if (GameMenu.chartData != null) {
                data = GameMenu.chartData[0];
                audioData = GameMenu.chartData[1];
                // For a downloaded song, mode 0 selects the non-MIDI player kind.
                midi = GameMenu.mode != 0;
                if (audioData != null) {
                    audio = (midi ? 0x0B000000 : 0x0A000000) | DOWNLOAD_AUDIO;
                }
            }
        } catch (Exception e) {
            data = null;
        }

        // The chart fields are replaced under the MIDlet's monitor, or under the class when there
        // is no MIDlet. Code synchronised on the same object never sees a half-built chart.
        Object lock = GameMenu.game != null ? GameMenu.game : GameData.class;
        boolean ok = false;
        synchronized (lock) {
            // travelMs must be set before parse(), which uses it for startClock.
            travelMs = TRAVEL_MS[difficulty];
            windowMs = WINDOW_MS[difficulty];
            if (data != null) {
                try {
                    ok = parse(data, difficulty, midi);
                } catch (Exception e) {
                    ok = false;
                }
            }
            loaded = ok;
            if (!ok) {
                noteCount = 0;
            }
            audioId = ok ? audio : 0;
            clock = startClock;
            // Without a chart the song cannot start: back leaves the loading screen.
            pauseRequested = !ok;
            // A non-null Context.state marks a loaded chart; it holds the note times themselves.
            Context.state = ok ? noteTime : null;
        }

        // Both download players are released first, so the previous download's player cannot be
        // reused for this song.
        GameMenu.releaseSound(0x0A000000 | DOWNLOAD_AUDIO);
        GameMenu.releaseSound(0x0B000000 | DOWNLOAD_AUDIO);
        audioPrepared = false;
        if (ok && audio != 0) {
            if (audioData != null) {
                // the downloaded audio can only be handed over here
                GameMenu.loadPlayer(audio, audioData, midi ? 0x0B000000 : 0x0A000000);
                audioPrepared = true;
            } else if (midi ? prepareMidi : prepareHq) {
                // Prepare MIDI/HQ: build the player while the loading screen shows
                GameMenu.loadPlayer(audio, null, 0);
                audioPrepared = true;
            }
        }
        Context.loadImages();
    }

    /**
     * Chart: u8 version (1); s32 usPerQuarter; s16 leadInMs; s32 lengthMs; s32 n;
     * n x {s32 timeMs; u8 lane; u8 type; u8 difficultyMask; s32 lengthMs}.
     */
    private static boolean parse(byte[] data, int difficulty, boolean midi) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readUnsignedByte() != 1) {
            return false;
        }
        int usPerQuarter = in.readInt();
        int leadIn = in.readShort();
        int length = in.readInt();
        int n = in.readInt();
        // The header is 15 bytes (1+4+2+4+4) and each record is 11 bytes (4+1+1+1+4), so a larger
        // count cannot fit in the data and is rejected before any arrays are made.
        if (n < 0 || n > (data.length - 15) / 11) {
            return false;
        }

        // Times are scaled by effective/original tempo: BPM rounding and the MSQN error model
        // how a MIDI player may play the tempo. Offsets shift every note.
        long original = usPerQuarter > 0 ? usPerQuarter : 1;
        long effective = original;
        if (midi && usPerQuarter > 0) {
            if (bpmRounding || bpmRoundingHalf) {
                long step = bpmRoundingHalf ? 500 : 1000;
                // Example: 470000 us per quarter is 127659 milli-BPM. Rounding to whole BPM gives
                // 128000 (effective 468750); rounding to half BPM gives 127500 (effective 470588).
                long milliBpm = 60000000000L / original;
                milliBpm = (milliBpm + step / 2) / step * step;
                if (milliBpm > 0) {
                    effective = 60000000000L / milliBpm;
                }
            }
            // The MSQN error is added in microseconds per quarter, after any rounding.
            effective += msqnError;
        }
        // trackDelay counts tens of ms: 5 shifts every note by 50 ms.
        int offset = (midi ? midiOffset : hqOffset) + trackDelay * 10;

        int[] time = new int[n];
        int[] len = new int[n];
        byte[] lane = new byte[n];
        byte[] type = new byte[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            int t = in.readInt();
            int l = in.readUnsignedByte();
            int ty = in.readUnsignedByte();
            int mask = in.readUnsignedByte();
            int d = in.readInt();
            // Bit d of the mask enables a record at difficulty d. Records for other difficulties
            // and types above BONUS_END are dropped.
            if ((mask & 1 << difficulty) == 0 || ty > BONUS_END) {
                continue;
            }
            // insertion keeps the entries sorted by time, stable for equal times
            int at = count;
            // effective is a long, so the product cannot overflow int. Example: t 10000 with
            // effective 468750 and original 470000 gives 9973, before the offset is added.
            int scaled = (int) (t * effective / original) + offset;
            while (at > 0 && time[at - 1] > scaled) {
                time[at] = time[at - 1];
                len[at] = len[at - 1];
                lane[at] = lane[at - 1];
                type[at] = type[at - 1];
                at--;
            }
            time[at] = scaled;
            // Lengths are scaled by the tempo but not shifted by the offset.
            len[at] = d > 0 ? (int) (d * effective / original) : 0;
            // Lanes above 2 are folded into lane 2.
            lane[at] = (byte) (l > 2 ? 2 : l);
            type[at] = (byte) ty;
            count++;
        }

        int notes = 0;
        int phrases = 0;
        for (int i = 0; i < count; i++) {
            if (type[i] < BONUS_START) {
                notes++;
            } else if (type[i] == BONUS_END) {
                phrases++;
            }
        }
        int[] pStart = new int[phrases];
        int[] pEnd = new int[phrases];
        phrases = 0;
        // A BONUS_START with no following END is dropped, a second START replaces the open one,
        // and an END with no open START is ignored. The arrays sized by the count of ENDs are
        // therefore always large enough.
        int open = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            if (type[i] == BONUS_START) {
                open = time[i];
            } else if (type[i] == BONUS_END && open != Integer.MIN_VALUE) {
                pStart[phrases] = open;
                pEnd[phrases++] = time[i];
                open = Integer.MIN_VALUE;
            }
        }

        noteTime = new int[notes];
        noteLength = new int[notes];
        noteLane = new byte[notes];
        noteType = new byte[notes];
        noteState = new byte[notes];
        notePhrase = new short[notes];
        int last = 0;
        int k = 0;
        for (int i = 0; i < count; i++) {
            if (type[i] >= BONUS_START) {
                continue;
            }
            noteTime[k] = time[i];
            // Only holds and scratches keep a length; taps and fades are single presses.
            noteLength[k] = type[i] == HOLD || type[i] == SCRATCH ? len[i] : 0;
            noteLane[k] = lane[i];
            noteType[k] = type[i];
            notePhrase[k] = -1;
            for (int p = 0; p < phrases; p++) {
                // A note belongs to the first phrase that covers its time, both ends included.
                if (time[i] >= pStart[p] && time[i] <= pEnd[p]) {
                    notePhrase[k] = (short) p;
                    break;
                }
            }
            last = Math.max(last, noteTime[k] + noteLength[k]);
            k++;
        }
        noteCount = notes;
        phraseStart = new int[phrases];
        phraseEnd = new int[phrases];
        System.arraycopy(pStart, 0, phraseStart, 0, phrases);
        System.arraycopy(pEnd, 0, phraseEnd, 0, phrases);
        phraseState = new byte[phrases];

        endTime = length > 0 ? (int) (length * effective / original) + offset : 0;
        // The song ends at least 500 ms after the last note's end when the chart gives a length,
        // and 2000 ms after it when it does not.
        endTime = Math.max(endTime, last + (length > 0 ? 500 : 2000));
        // The clock starts far enough back for the first notes to travel the full distance.
        // Example: lead-in 1000 at difficulty 0 gives -2000.
        startClock = -Math.max(Math.max(leadIn, 0), travelMs);
        return true;
    }

    /** Entering 104: the countdown starts; the song clock waits at the start of the lead-in. */
    public static void begin() {
        paused = false;
        cleared = false;
        score = 0;
        stars = 0;
        stats.clear();
        clock = startClock;
        streak = 0;
        multiplier = 1;
        hits = 0;
        bonusCharges = 0;
        bonusLeft = 0;
        firstOpen = 0;
        sustainAcc = 0;
        audioStarted = false;
        audioRunning = false;
        syncWaiting = false;
        for (int i = 0; i < 3; i++) {
            laneFlash[i] = 0;
            laneHeld[i] = false;
        }
        if (noteState != null) {
            for (int i = 0; i < noteState.length; i++) {
                noteState[i] = PENDING;
            }
        }
        if (phraseState != null) {
            for (int i = 0; i < phraseState.length; i++) {
                phraseState[i] = 0;
            }
        }
        if (loaded && audioId != 0 && !audioPrepared) {
            // The player is cached so that stopSound and the sync options reach it.
            GameMenu.loadPlayer(audioId, null, 0);
            audioPrepared = true;
        }
        beginTime = System.currentTimeMillis();
        playing = loaded;
        // The loading panel stays open through the countdown, so that its closing animation,
        // which an accept key on 100 starts, ends before 101 takes the keys.
        Context.layout();
    }

    /**
     * State 101, every frame: advances the song by stepMs and plays the notes. Returns 107 when
     * the chart has ended (results filled in), 102 when there is no chart, else 0.
     */
    public static int tick(int stepMs) {
        if (!loaded) {
            playing = false;
            removeAreas();
            return 102;
        }
        // A negative step counts as zero, so the clock never runs backwards from frame steps.
        if (stepMs < 0) {
            stepMs = 0;
        }
        playing = true;
        addAreas();
        advanceClock(stepMs);
        for (int i = 0; i < 3; i++) {
            laneFlash[i] = Math.max(0, laneFlash[i] - stepMs);
        }
        if (bonusLeft > 0) {
            bonusLeft = Math.max(0, bonusLeft - stepMs);
        }

        // One charge starts the bonus, and only when no bonus is running; holding the key keeps no
        // charge in reserve.
        if (GameMenu.hasFlag(KEY_BONUS) && bonusCharges > 0 && bonusLeft == 0) {
            bonusCharges--;
            bonusLeft = BONUS_MS;
            stats.bonusUses++;
        }
        for (int lane = 0; lane < 3; lane++) {
            boolean key = GameMenu.hasFlag(LANE_KEYS[lane]);
            boolean touch = GameMenu.hasFlag(TOUCH_KEYS[lane]);
            if (key || touch) {
                // A key press plays a tap, or else a hold. A touch can also play a scratch in its
                // lane, or a fade from the outer lanes.
                boolean hit = hit(TAP, lane) || hit(HOLD, lane);
                if (!hit && touch) {
                    hit = hit(SCRATCH, lane) || lane == 0 && hit(FADE_LEFT, -1) || lane == 2 && hit(FADE_RIGHT, -1);
                }
                if (!hit) {
                    // a press with nothing to play breaks the streak
                    streak = 0;
                    multiplier = 1;
                }
            }
        }
        if (GameMenu.hasFlag(KEY_SCRATCH)) {
            hit(SCRATCH, -1);
        }
        if (GameMenu.hasFlag(KEY_FADE_LEFT)) {
            hit(FADE_LEFT, -1);
        }
        if (GameMenu.hasFlag(KEY_FADE_RIGHT)) {
            hit(FADE_RIGHT, -1);
        }

        int held = GameMenu.getHeldKeys();
        for (int lane = 0; lane < 3; lane++) {
            // A lane counts as held while its key is down or its touch area is pressed.
            laneHeld[lane] = (held & LANE_KEYS[lane]) != 0 || areas != null && areas[lane].pressed;
        }
        boolean scratchHeld = (held & KEY_SCRATCH) != 0;
        boolean anyOpen = false;
        for (int i = firstOpen; i < noteCount; i++) {
            int t = noteTime[i];
            // Notes are sorted by time, so the first note past the window ends the scan. The notes
            // after it are still open.
            if (t > clock + windowMs) {
                anyOpen = true;
                break;
            }
            if (noteState[i] == HOLDING) {
                int end = t + noteLength[i];
                int lane = noteLane[i];
                boolean down = noteType[i] == SCRATCH
                        ? scratchHeld || areas != null && areas[lane].pressed
                        : laneHeld[lane];
                if (down) {
                    // Only the part of this step that lies before the note's end is credited.
                    // Example: end 5000, clock 5030 and step 50 credit 20 ms.
                    sustain(Math.min(stepMs, Math.max(0, end - (clock - stepMs))));
                    laneFlash[lane] = Math.max(laneFlash[lane], 60);
                }
                // Letting go early ends the hold as DONE, not as a miss.
                if (!down || clock >= end) {
                    noteState[i] = DONE;
                }
            } else if (noteState[i] == PENDING && t < clock - windowMs) {
                miss(i);
            }
            // firstOpen only moves over a run of finished notes at its front, so a held note keeps
            // later finished notes in the scan.
            if (noteState[i] <= HOLDING) {
                anyOpen = true;
            } else if (i == firstOpen) {
                firstOpen++;
            }
        }

        for (int p = 0; p < phraseState.length; p++) {
            // A phrase that has passed its end plus the window with no miss completes and adds one
            // charge, up to MAX_CHARGES.
            if (phraseState[p] == 0 && clock > phraseEnd[p] + windowMs) {
                phraseState[p] = 2;
                bonusCharges = Math.min(MAX_CHARGES, bonusCharges + 1);
            }
        }

        // The song ends only when every note is finished and the clock has reached endTime.
        if (!anyOpen && clock >= endTime) {
            return finish();
        }
        return 0;
    }

    /** Song clock: runs by the frame steps; the options tie it to the audio. */
    private static void advanceClock(int stepMs) {
        if (syncWaiting) {
            // State Sync: hold the clock at the audio start until the player runs
            syncWait += stepMs;
            // If the player never reports playing, the clock is released after 1500 ms.
            if (isAudioPlaying() || syncWait >= 1500) {
                syncWaiting = false;
            }
            return;
        }
        int next = clock + stepMs;
        // The audio starts when the clock first reaches 0, the end of the lead-in.
        if (!audioStarted && next >= 0) {
            audioStarted = true;
            startAudio();
            if (stateSync && audioRunning) {
                clock = 0;
                syncWait = 0;
                syncWaiting = true;
                return;
            }
        }
        clock = next;
        if (timeSync && audioRunning && isAudioPlaying()) {
            // A divisor of 1000 is the default, turning the player position from microseconds into
            // ms.
            int divisor = GameMenu.mediaTimeDivisor > 0 ? GameMenu.mediaTimeDivisor : 1000;
            try {
                int position = (int) (GameMenu.getPlayerPosition(audioId) / divisor) + timeSyncOffset;
                int drift = position - clock;
                // Drift within 40 ms is left alone. Larger drift is halved each frame, e.g. 100 ms
                // of drift moves the clock by 50.
                if (position > 0 && (drift > 40 || drift < -40)) {
                    // ease towards the player position instead of jumping
                    clock += drift / 2;
                }
            } catch (RuntimeException e) {
            }
        }
    }

    private static void startAudio() {
        audioRunning = false;
        if (audioId != 0 && GameMenu.soundEnabled) {
            GameMenu.playSound(audioId);
            audioRunning = true;
        }
    }

    private static boolean isAudioPlaying() {
        try {
            return audioRunning && GameMenu.isPlaying(audioId);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void stopAudio() {
        if (audioId != 0 && audioRunning) {
            GameMenu.stopSound(audioId);
        }
        audioRunning = false;
    }

    /**
     * Plays the pending note of this type (and lane, unless -1) closest to the clock within the
     * hit window. False when there is none.
     */
    private static boolean hit(int type, int lane) {
        int best = -1;
        // Starting one above the window lets any note inside the window win. With strict < an
        // equal distance keeps the earlier note.
        int bestDelta = windowMs + 1;
        for (int i = firstOpen; i < noteCount; i++) {
            int delta = noteTime[i] - clock;
            if (delta > windowMs) {
                break;
            }
            if (noteState[i] != PENDING || noteType[i] != type || lane >= 0 && noteLane[i] != lane) {
                continue;
            }
            if (delta < 0) {
                delta = -delta;
            }
            if (delta < bestDelta) {
                best = i;
                bestDelta = delta;
            }
        }
        if (best < 0) {
            return false;
        }
        hits++;
        streak++;
        if (streak > stats.maxStreak) {
            stats.maxStreak = streak;
        }
        // A streak of 0..9 gives x1, 10..19 gives x2, 20..29 gives x3, and 30 or more gives x4.
        multiplier = Math.min(4, 1 + streak / 10);
        // A hit within a third of the window scores 100, otherwise 50. Example: with a 150 ms
        // window, hits within 50 ms score 100.
        int points = bestDelta <= windowMs / 3 ? 100 : 50;
        score += points * multiplier * (bonusLeft > 0 ? 2 : 1);
        if (notePhrase[best] >= 0) {
            stats.bonusCount++;
        }
        laneFlash[noteLane[best]] = 150;
        if (noteLength[best] > 0 && !singleKeyPress) {
            noteState[best] = HOLDING;
        } else {
            // Single key press: a hold or long scratch is complete with its first press.
            sustain(noteLength[best]);
            noteState[best] = DONE;
        }
        return true;
    }

    /** Hold score: 10 points per 100 ms held, times the multiplier and the bonus. */
    private static void sustain(int ms) {
        // Sub-point remainders carry over between calls. Example: 17 ms at x1 scores 1 point and
        // carries 7.
        sustainAcc += ms * multiplier * (bonusLeft > 0 ? 2 : 1);
        score += sustainAcc / 10;
        sustainAcc %= 10;
    }

    private static void miss(int i) {
        noteState[i] = MISSED;
        streak = 0;
        multiplier = 1;
        int type = noteType[i];
        if (type == SCRATCH) {
            stats.scratchMisses++;
        } else if (type == FADE_LEFT || type == FADE_RIGHT) {
            stats.fadeMisses++;
        } else {
            stats.misses++;
        }
        int p = notePhrase[i];
        // A phrase fails only once, so bonusFails counts phrases, not missed notes.
        if (p >= 0 && phraseState[p] == 0) {
            phraseState[p] = 1;
            stats.bonusFails++;
        }
    }

    /** The chart has ended: results into stats, score, stars and cleared. */
    private static int finish() {
        playing = false;
        stopAudio();
        removeAreas();
        Context.state = null;
        int total = noteCount;
        int percent = total > 0 ? hits * 100 / total : 0;
        stats.total = total;
        stats.points = hits;
        stats.percent = percent;
        // The rating runs 0..8, rounded. Example: 50% gives (400 + 50) / 100 = 4.
        stats.rating = (percent * 8 + 50) / 100;
        stars = percent >= 95 ? 5 : percent >= 85 ? 4 : percent >= 70 ? 3 : percent >= 50 ? 2 : percent >= 25 ? 1 : 0;
        cleared = percent >= 50;
        detailMode = 1;
        return 107;
    }

    /**
     * Called every tick by Cursor.update: Context.state follows the screen (set on 100/101 while
     * a chart is loaded), and leaving the song screens stops the song.
     */
    static void checkScreen() {
        int s = GameMenu.currentScreen;
        Context.state = (s == 100 || s == 101) && loaded ? noteTime : null;
        // Screens 100..108 are the song screens; leaving that range while playing stops the song
        // once.
        if (s < 100 || s > 108) {
            if (playing) {
                playing = false;
                stopAudio();
                removeAreas();
            }
        }
    }

    /** Registers the lane, bonus and pause touch areas (again after Cursor.reset dropped them). */
    private static void addAreas() {
        Vector order = GameMenu.getMenuOrder();
        Hashtable cache = GameMenu.getMenuCache();
        if (order == null || cache == null) {
            return;
        }
        if (areas == null) {
            // The areas are created once and kept: lanes 0..2, then 0x200 (one of the bonus bits),
            // then pause. Context places them now and again on every relayout.
            areas = new TouchArea[] {TouchArea.create(1, TOUCH_KEYS[0]), TouchArea.create(1, TOUCH_KEYS[1]),
                    TouchArea.create(1, TOUCH_KEYS[2]), TouchArea.create(1, 0x200), TouchArea.create(1, KEY_PAUSE)};
            Context.placeAreas(areas);
        }
        // Cursor.reset clears the order and the cache, so the areas are checked and put back on
        // every tick.
        if (cache.get(AREA_KEY) != areas) {
            cache.put(AREA_KEY, areas);
        }
        if (!order.contains(areas)) {
            order.addElement(areas);
        }
    }

    private static void removeAreas() {
        if (areas == null) {
            return;
        }
        Vector order = GameMenu.getMenuOrder();
        if (order != null) {
            order.removeElement(areas);
        }
        Hashtable cache = GameMenu.getMenuCache();
        if (cache != null) {
            cache.remove(AREA_KEY);
        }
        // Releasing the pressed state keeps a touch held while leaving from counting as a held
        // lane later.
        for (int i = 0; i < areas.length; i++) {
            areas[i].pressed = false;
        }
    }

    /** Relayout hook for the song screens: new field geometry and touch areas. */
    public static void tick() {
        Context.layout();
        if (areas != null) {
            Context.placeAreas(areas);
        }
    }

    /** Pause menu restart (online): stop the song and drop it, reset() loads it again. */
    public static void reload() {
        playing = false;
        stopAudio();
        removeAreas();
        loaded = false;
        Context.state = null;
    }
}
