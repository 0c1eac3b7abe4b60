import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    private static boolean[] featureFlags = new boolean[3];
    public static boolean hqAudio = false;
    private static boolean showMainExtraItem = true;
    public static int tFrame;
    public static int screenH;
    public static int screenW;
    public static long startGuard;
    private static String lazyMenuLabel;
    public static boolean showExtraEntries;
    private static boolean altSoundHidden = true;
    private static String pendingMessage;
    private static String statusMessage;
    private static boolean prefetchMidi = false;
    private static boolean prefetchHq = false;
    private static boolean realizeMidi = false;
    private static boolean realizeHq = false;
    private static boolean cpetMidi = false;
    private static boolean cpetHq = false;
    /**
     * volatile makes a write from one thread visible to others reading this flag.
     */
    private static volatile boolean stopRequested;
    private static HttpConnection connection = null;
    private static String reqUrl;
    private static String request;
    private static String errorStr;
    private static Graphics graphics;
    public static boolean soundEnabled;
    private static boolean altSoundEnabled;
    public static int mediaTimeDivisor;
    private static char[] extraGlyphs;
    private static char[] secondaryGlyphs;
    private static char[] primaryGlyphs;
    private static final char[] fixedGlyphs;
    public static int originX;
    public static int originY;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int[] palette;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int itemCount;
    private static int highlightedItem;
    private static int firstVisibleItem;
    private static int visibleItemCount;
    private static int itemSpacing;
    public static boolean menuVisible;
    public static boolean menuDirty;
    private static byte menuMode;
    private static byte[] dataBuffer;
    static short[][] frameTable;
    static short[][][] animationTable;
    private static int selection;
    private static String[] mainMenuItems;
    private static String[] pauseMenuItems;
    private static String[] soundMenuItems;
    private static String[] confirmItems;
    private static String[] optionItems;
    private static String[] debugItems;
    public static int screen;
    public static Font2 font;
    public static Font2 fontSecond;
    public static Font2 fontBig;
    public static Font2 fontUi;
    private static int[] screenStack;
    private static int screenStackSize;
    private static int logoX;
    private static int logoY;
    private static int logoStartX;
    private static int logoCenterY;
    private static int logoTime;
    private static int logoCenteredX;
    private static int logoCenteredY;
    private static GameMenu logo;
    private static boolean showSoundExtra;
    private static boolean animating;
    private static int animFrame;
    private static int animTime;
    private static int pointerX;
    private static int pointerY;
    private static boolean pressPending;
    private static boolean releasePending;
    private static boolean pointerDown;
    private static String[] logTags;
    private static int debugFlags;
    private static final int[][] clipStack;
    private static int clipDepth;
    private static final char[][] charArrayPool;
    private static int charArraysInUse;

    private static void resetTimer() {
        animFrame = 0;
        animTime = 0;
        animating = true;
    }

    private static void stopTimer() {
        animating = false;
    }

    /** 每累计 200 个时间单位切换到下一帧，共 4 帧循环。 */
    private static void advanceTick(int dt) {
        // Any time past 200 is dropped, not carried over, so one call with dt 350 still advances
        // only one frame. After frame 3 comes frame 0.
        if ((animTime += dt) >= 200) {
            animTime = 0;
            animFrame = (animFrame + 1) % 4;
        }
    }

    /** 当前画面与选中项压入画面栈（选中项放在高 16 位）。 */
    private static void pushScreen() {
        // << binds tighter than |, so the selection sits in the high 16 bits. screen must stay in
        // 0..65535 or it spills into the selection bits. Nothing checks the stack length before
        // writing.
        screenStack[screenStackSize++] = screen | selection << 16;
    }

    private static void pushScreen(int screenId) {
        screenStack[screenStackSize++] = screenId | selection << 16;
    }

    /** 切换声音开关：关闭时停止播放，打开时播放提示音。 */
    private static void toggleSound() {
        boolean wasOn = soundEnabled;
        boolean altWasOn = altSoundEnabled;
        // Because false & wasOn is always false, this is just !wasOn. The alternate sound switch
        // always ends up off.
        soundEnabled = !wasOn || false & wasOn;
        altSoundEnabled = false & altWasOn;
        if (wasOn) {
            stopSound();
            return;
        }
        playSound(184549705);
    }

    /** 分步加载资源，最后一步完成时返回 true。 */
    private static boolean advanceRuntime(int step) {
        boolean done = false;
        // Steps 5 and 6, and anything not listed, do nothing and return false. Only step 10
        // reports completion.
        switch (step) {
            case 0:
                {
                    loadTable(loadIntArray(622068019));
                    break;
                }
            case 1:
                logo = new GameMenu(loadResource(33554917));
                // The cached resource is released once the logo object has been built from it.
                releaseCached(33554917);
                break;
            case 2:
                loadPlayer(184549761, (byte[]) null, 0);
                loadPlayer(184549796, (byte[]) null, 0);
                loadPlayer(184549705, (byte[]) null, 0);
                break;
            case 3:
                loadPlayer(0, (byte[]) null, 0);
                loadPlayer(0, (byte[]) null, 0);
                loadPlayer(0, (byte[]) null, 0);
                break;
            case 4:
                primaryGlyphs = getString(570360121).toCharArray();
                secondaryGlyphs = getString(570360146).toCharArray();
                extraGlyphs = getString(570360252).toCharArray();
                break;
            case 7:
                confirmItems = new String[]{getString(570360191), getString(570360215)};
                break;
            case 8:
                font = new Font2(144117382854476177L);
                fontSecond = new Font2(144116940472844758L);
                fontBig = new Font2(144116785854022092L);
                fontUi = new Font2(144117172401078646L);
                break;
            case 9:
                loadSpriteFrame(10, 0);
                break;
            case 10:
                GameLoop.init();
                // The extra feature starts only after GameLoop.init has run.
                if (featureFlags[2]) {
                    startExtraFeature();
                }
                done = true;
                break;
            default:
                break;
        }
        return done;
    }

    private static void buildSoundMenu() {
        Vector vector;
        (vector = new Vector<>(4)).addElement(soundEnabled ? getString(570360259) : getString(570360123));
        if (!altSoundHidden) {
            vector.addElement(altSoundEnabled ? getString(570360256) : getString(570360304));
        }
        if (showSoundExtra) {
            vector.addElement(getString(570360260));
            // The HQ entry needs showSoundExtra, platform support and hqAudio all at once.
            if (Platform.supportsHqSwitch && hqAudio) {
                vector.addElement(getString(570360195));
            }
        }
        soundMenuItems = toArray(vector);
    }

    private static void buildMainMenu() {
        // Depending on the flags the list holds 5 to 11 entries, and later entries shift position.
        Vector vector = new Vector<>(20);
        if (featureFlags[2]) {
            vector.addElement(getString(570360225));
            vector.addElement(getString(570360153));
        } else {
            vector.addElement(getString(570360242));
        }
        if (featureFlags[0]) {
            // The label is looked up once and reused on every rebuild.
            if (lazyMenuLabel == null) {
                lazyMenuLabel = getString(570360240);
            }
            vector.addElement(lazyMenuLabel);
        }
        vector.addElement(getString(570360326));
        if (showMainExtraItem) {
            vector.addElement(getString(570360328));
        }
        if (hqAudio) {
            vector.addElement(getString(570360184));
        }
        vector.addElement(getString(570360172));
        vector.addElement(getString(570360314));
        if (showExtraEntries) {
            vector.addElement(getString(570360301));
            vector.addElement(getString(570360177));
        }
        vector.addElement(getString(570360291));
        mainMenuItems = toArray(vector);
    }

    private static void buildPauseMenu() {
        Vector vector;
        (vector = new Vector<>(8)).addElement(getString(570360217));
        // These two entries, when shown, push the last three entries down by two places.
        if (showExtraEntries) {
            vector.addElement(getString(570360301));
            vector.addElement(getString(570360177));
        }
        vector.addElement(getString(570360172));
        vector.addElement(getString(570360202));
        vector.addElement(getString(570360134));
        pauseMenuItems = toArray(vector);
    }

    private static void buildOptionsMenu() {
        Vector vector;
        (vector = new Vector<>(10))
                .addElement(new StringBuffer().append(getString(570360176)).append(AudioConfig.firstOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360148)).append(AudioConfig.secondOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360139)).append(AudioConfig.thirdOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360272)).append(AudioConfig.fourthOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360235)).append(AudioConfig.fifthOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Single key press: ").append(AudioConfig.singleKeyPress ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360277)).append(AudioConfig.seventhOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360294)).append(AudioConfig.eighthOption ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360197)).append(AudioConfig.ninthOption ? "On" : "Off").toString());
        optionItems = toArray(vector);
    }

    private static void buildDebugMenu() {
        Vector vector;
        (vector = new Vector<>(20)).addElement(new StringBuffer().append("MIDI Offset: ").append(AudioConfig.midiOffset).toString());
        // The HQ-only rows shift the index of every row that follows them.
        if (hqAudio) {
            vector.addElement(new StringBuffer().append("HQ Offset: ").append(AudioConfig.hqOffset).toString());
        }
        vector.addElement(new StringBuffer().append("State Sync: ").append(AudioConfig.stateSync ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Time Sync: ").append(AudioConfig.timeSync ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Time Sync Offset: ").append(AudioConfig.timeSyncOffset).toString());
        vector.addElement(new StringBuffer().append("Realize MIDI: ").append(realizeMidi ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Realize HQ: ").append(realizeHq ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Prefetch MIDI: ").append(prefetchMidi ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Prefetch HQ: ").append(prefetchHq ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("CPET MIDI: ").append(cpetMidi ? "On" : "Off").toString());
        if (hqAudio) {
            vector.addElement(new StringBuffer().append("CPET HQ: ").append(cpetHq ? "On" : "Off").toString());
        }
        vector.addElement(new StringBuffer().append("Prepare MIDI: ").append(AudioConfig.prepareMidi ? "On" : "Off").toString());
        if (hqAudio) {
            vector.addElement(new StringBuffer().append("Prepare HQ: ").append(AudioConfig.prepareHq ? "On" : "Off").toString());
        }
        vector.addElement(new StringBuffer().append("BPM Rounding: ").append(AudioConfig.bpmRounding ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("BPM Rounding (half): ").append(AudioConfig.bpmRoundingHalf ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("MSQN Error: ").append(AudioConfig.msqnError).toString());
        vector.addElement(new StringBuffer().append("Track Delay: ").append(AudioConfig.trackDelay).toString());
        vector.addElement(new StringBuffer().append("Media Time Divisor: ").append(mediaTimeDivisor).toString());
        debugItems = toArray(vector);
    }

    /** 计算标志图位置；画面 9 为从右侧弹跳进入的动画。 */
    private static void updateLogoLayout() {
        GameLoop.update();
        if (screen > 100) {
            AudioConfig.tick();
        }
        // Only screens 9 to 13 move the logo; other screens leave logoX and logoY as they were.
        if (screen <= 13 && screen >= 9) {
            // The + binds tighter than >>, so this is (screenW + width) / 2. With screenW 240 and
            // width 100 it gives 170.
            logoStartX = screenW + logo.getWidth() >> 1;
            logoCenterY = (screenH - logo.getHeight()) / 2;
            logoCenteredX = (screenW - logo.getWidth()) / 2;
            logoCenteredY = logoCenterY;
            if (screen == 9) {
                int phase = logoTime % 500 - 250;
                // Squaring the phase gives a bounce with a 500-unit period. At logoTime % 500 == 0
                // the phase is -250, so logoY is logoCenterY; at 250 the phase is 0, so logoY is
                // 0. Multiplying before dividing by 62500 keeps the integer result from truncating
                // to 0.
                logoY = logoCenterY * (phase * phase) / 62500;
                // At logoTime 0 this is screenW, just off the right edge. At 1500 it is screenW -
                // logoStartX; for 240 and 100 that is 70, the centred X.
                logoX = screenW - logoStartX + logoStartX * (1500 - logoTime) / 1500;
                return;
            }
            logoX = logoCenteredX;
            logoY = logoCenteredY;
        }
    }

    /**
     * Press and release are latched in separate flags, so both are kept even when they arrive
     * within one frame.
     */
    public static final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
        pressPending = true;
    }

    public static final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerDown = false;
        releasePending = true;
    }

    public static final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public static void assertFail() {
        assertTrue(false, "An undefined ASSERT exception!");
    }

    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            // The message goes to both output streams before the exception is thrown.
            String text = new StringBuffer().append("[ASSERT!]").append(message).toString();
            System.out.println(text);
            System.err.println(text);
            throw new IllegalArgumentException(text);
        }
    }

    public static void debugLog(String message) {
        // Only bit 0x10 turns this log on.
        if ((0x10 & debugFlags) != 0) {
            String text = new StringBuffer().append("[").append(logTags[4]).append("]").append(message).toString();
            System.out.println(text);
        }
    }

    private static void initDebugFlags() {
        // 50 is 0x32, which includes bit 0x10, so debugLog prints.
        debugFlags = 50;
    }

    public static void roundRect(int width, int height, int arc, boolean filled) {
        saveState();
        // The clip is 20 pixels wider and taller than the shape. drawRoundRect covers width + 1 by
        // height + 1 pixels, so this keeps the right and bottom edges visible.
        setClip(0, 0, width + 20, height + 20);
        if (filled) {
            graphics.fillRoundRect(0, 0, width, height, arc, arc);
        } else {
            graphics.drawRoundRect(0, 0, width, height, arc, arc);
        }
        restoreState();
    }

    /** 保存当前裁剪区域，最多 10 层。 */
    public static void pushClip() {
        // Pushes beyond depth 10 are dropped silently, and popping at depth 0 does nothing. Pops
        // should therefore be matched to pushes that actually stored a clip.
        if (clipDepth < 10) {
            clipStack[clipDepth][0] = graphics.getClipX();
            clipStack[clipDepth][1] = graphics.getClipY();
            clipStack[clipDepth][2] = graphics.getClipWidth();
            clipStack[clipDepth][3] = graphics.getClipHeight();
            clipDepth++;
        }
    }

    public static void popClip() {
        if (clipDepth > 0) {
            clipDepth--;
            setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
        }
    }

    public static void setClipSize(int width, int height) {
        setClip(0, 0, width, height);
    }

    /** 将整数写成十进制字符，返回写入的字符数。 */
    public static int intToChars(int value, char[] out) {
        char[] buffer = out;
        int remaining = value;
        if (value == 0) {
            buffer[0] = '0';
            return 1;
        }
        int negative;
        if ((negative = remaining < 0 ? 1 : 0) != 0) {
            remaining = -remaining;
        }
        int digits = 1;
        // This counts decimal digits. For 407 the limit reaches 1000 and digits ends at 3.
        for (int limit = 10; limit <= remaining; limit *= 10) {
            digits++;
        }
        int length = negative != 0 ? digits + 1 : digits;
        if (negative != 0) {
            buffer[0] = '-';
        }
        // Digits are taken from least to most significant and written backward from the end. -407
        // gives '-', '4', '0', '7' and returns 4. out must hold that many chars; no terminator is
        // written.
        for (int digit = 0; digit < digits; digit++) {
            int pos = length - 1 - digit;
            int power = digit;
            int number = remaining;
            int divisor = 1;
            for (int k = 0; k < power; k++) {
                divisor *= 10;
            }
            int shifted = number / divisor;
            // This is the lowest digit of shifted, plus 48, the code of '0'.
            buffer[pos] = (char) (shifted - shifted / 10 * 10 + 48);
        }
        return length;
    }

    /** 跳过空白字符；遇到换行（含 CRLF / LFCR）时越过它并停止。 */
    public static final int skipWhitespace(char[] text, int end, int pos) {
        for (; pos < end; pos++) {
            char ch;
            if ((ch = text[pos]) == '\r' || ch == '\n') {
                pos++;
                char next;
                // A CR LF or LF CR pair counts as one line break. Two equal characters, such as LF
                // LF, are two breaks, so only the first is consumed.
                if (pos <= end - 1 && (((next = text[pos]) == '\r' || next == '\n') && next != ch)) {
                    pos++;
                }
                break;
            }
            // Any code unit above 32 stops the scan. If only blanks remain, end is returned.
            if ((ch & 0xffff) > 32) {
                break;
            }
        }
        return pos;
    }

    /** 返回在给定宽度内可以换行的位置。 */
    public static final int findWrapPosition(char[] text, int end, int pos, Font2 lineFont, int maxWidth) {
        int inSpace = 0;
        int seenWord = 0;
        int wrapAfterWord = 0;
        int wordStart = pos;
        int breakPos = pos;
        int spare = 0;
        int afterAt = 0;
        int width = 0;
        while (pos != end) {
            char ch;
            if ((ch = text[pos]) != '\r' && ch != '\n') {
                width += lineFont.charWidth(ch);
                int isSpace;
                // Spaces, tabs and the character right after an '@' are break opportunities. Only
                // non-space characters are tested against maxWidth, so trailing blanks never force
                // a wrap.
                if ((isSpace = ch != ' ' && ch != '\t' ? 0 : 1) != 0 || afterAt != 0) {
                    if (seenWord != 0) {
                        wrapAfterWord = 1;
                    }
                    if (inSpace == 0 || wrapAfterWord == 0) {
                        breakPos = pos;
                    }
                    inSpace = 1;
                }
                if (isSpace == 0) {
                    if (inSpace != 0) {
                        wordStart = pos;
                    }
                    // Until a word has been followed by a break opportunity, breakPos follows
                    // every character. A single word wider than maxWidth is therefore split at the
                    // character that overflows.
                    if (wrapAfterWord == 0) {
                        breakPos = pos;
                    }
                    if (width > maxWidth) {
                        if (wrapAfterWord != 0) {
                            pos = wordStart;
                        }
                        break;
                    }
                    inSpace = 0;
                    seenWord = 1;
                }
                afterAt = ch == '@' ? 1 : 0;
                pos++;
                continue;
            }
            // A CR or LF ends the line there, unless the line ended in blanks; then the break is
            // at the start of those blanks.
            if (inSpace == 0) {
                breakPos = pos;
            }
            return breakPos;
        }
        // When all the text fits, the break is at end, or before any trailing blanks.
        if (pos == end && inSpace == 0) {
            breakPos = pos;
        }
        return breakPos;
    }

    public static final int copyToChars(String source, char[] out) {
        // out must have room for source.length() chars.
        for (int index = 0; index < source.length(); index++) {
            out[index] = source.charAt(index);
        }
        return source.length();
    }

    /** 从池中借出一个字符数组，最多 5 个。 */
    public static final char[] acquireCharArray() {
        if (charArraysInUse < 5) {
            // Release only decrements the count and does not take the array back. So arrays must
            // be released in reverse order of acquisition, and a released array must no longer be
            // used.
            return charArrayPool[charArraysInUse++];
        }
        // A sixth request without a release throws from assertTrue.
        assertTrue(false, "Failed to give a char array");
        return null;
    }

    public static void releaseCharArray() {
        if (charArraysInUse > 0) {
            charArraysInUse--;
            return;
        }
        assertTrue(false, "Trying to release an unrequested array!");
    }

    public static int coinFlip() {
        return nextRandom(2);
    }

    /** 16.16 定点数转整数。 */
    public static int toInt(int fixed) {
        // The arithmetic shift rounds toward negative infinity, so -1.5 (-98304) becomes -2.
        return fixed >> 16;
    }

    public static int toFixed(int value) {
        return value << 16;
    }

    public static int mul(int a, int b) {
        // The product is formed in 64 bits before the shift. 1.5 (98304) times 2.0 (131072) gives
        // 3.0 (196608) without overflowing int.
        return (int) ((long) a * b >> 16);
    }

    public static int div(int a, int b) {
        return divideFixed(a, b);
    }

    public static int max(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    public static int min(int a, int b) {
        if (a > b) {
            return b;
        }
        return a;
    }

    public static void fillRectColored(int x, int y, int width, int height, int color) {
        // The colour stays set on graphics after the fill.
        graphics.setColor(color);
        fillRect(x, y, width, height);
    }

    public static int abs(int value) {
        // Negating Integer.MIN_VALUE gives Integer.MIN_VALUE again in Java.
        if (value < 0) {
            return -value;
        }
        return value;
    }
}
