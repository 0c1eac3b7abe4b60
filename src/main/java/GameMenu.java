import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Each instance wraps one Image, with its width, height and flag bits packed into a single int.
 * The static fields hold state shared by the whole program and are set up in the static block
 * below.
 */
public final class GameMenu {
    private Image image;
    private Image[] images;
    private int[] bounds2;
    // low 24 bits: width and height (12 bits each), upper 8 bits: flags
    private int flags2;
    private static boolean bonusUnlocked;
    private static boolean[] flags = new boolean[3];
    public static byte mode = 0;
    public static boolean connected = false;
    private static boolean comboEnabled = true;
    private static boolean dirty4 = false;
    private static boolean fullScreenToggle = false;
    public static boolean started = false;
    private static GameCanvas canvas;
    public static DJHERO game;
    private static int polyIndex = 0;
    private static int offset = 0;
    private static int currentLevel = 0;
    public static Thread[] threads = new Thread[11];
    public static int fireImg;
    public static Object[] objects;
    private static boolean running = true;
    private static boolean isReady = true;
    private static boolean isPaused = false;
    public static int screenHeight;
    public static int screenWidth;
    private static int centerY2;
    private static int centerX2;
    private static boolean layoutDone;
    private static String resourcePath;
    private static int currentTilePos = 0;
    private static int currentBgPos = 0;
    private static String[] songs;
    private static String pendingMessage = null;
    public static long elapsedTime;
    private static long timer;
    private static long previousTime;
    private static int sleepTimer = 0;
    public static Thread mainThread;
    private static Thread musicThread;
    private static String platform;
    private static String userName;
    private static String password;
    public static boolean didInitLang;
    private static boolean keyDown = true;
    public static boolean songLocked = true;
    private static int score;
    private static String countryCode;
    private static boolean soundEnabled = true;
    private static String profileId;
    private static boolean vibrationEnabled = false;
    public static int buttonDelay = 0;
    private static int bombCooldown = 0;
    private static int musicStartDelay = 0;
    private static int pauseDelay = 0;
    private static int pauseIdleDelay = 0;
    private static int pauseSpamDelay = 0;
    private static int pauseRepeatDelay = 0;
    private static int resumeDelay = 0;
    private static boolean keyUpPressed = false;
    private static boolean keyDownPressed = false;
    private static boolean keyLeftPressed = false;
    private static boolean keyRightPressed = false;
    private static boolean keyFirePressed = false;
    private static boolean softLeftPressed = false;
    private static boolean softRightPressed = false;
    private static byte scrollStep = -4;
    private static byte scrollSpeed = 2;
    private static byte scrollDirection;
    private static volatile boolean loading;
    private static int loadStep = 1;
    private static short resourceId = 477;
    private static byte[] resourceData = null;
    private static byte[] headerBuffer = new byte[18];
    private static byte headerVersion = 4;
    public static byte[][] resourceBlocks;
    private static int[] blockOffsets;
    private static int blockCount;
    private static HttpConnection httpConnection = null;
    private static byte[] responseData = null;
    private static int responseLength = 0;
    private static boolean requestPending = false;
    private static String requestUrl;
    private static String requestMethod;
    private static String requestBody;
    private static String responseText;
    private static String statusText;
    private static String errorText;
    private static int requestStatus;
    private static int retryCount;
    private static int requestTimeout;
    private static int bytesRead;
    private static int bytesTotal;
    private static String versionString;
    private static String deviceName;
    private static String localeName;
    private static boolean backlightOn;
    private static int backlightTimer;
    private static boolean suspended;
    private static boolean hideNotified;
    private static boolean showNotified;
    private static Graphics graphics;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    public static boolean doubleBuffered;
    private static boolean repaintNeeded;
    private static int repaintCount;
    private static Player player;
    private static Hashtable soundTable;
    private static int frameRate;
    public static int tickLength;
    private static Random random;
    private static boolean[] channelActive;
    private static int[] channelValues;
    private static int[] channelTimers;
    private static int[] history;
    private static int historyIndex;
    private static int historyCount;
    private static int historyMax;
    public static int frameCounter;
    private static int touchX;
    private static int touchY;
    private static int touchState;
    private static boolean touchActive;
    private static Command leftCommand;
    private static Command rightCommand;
    private static char[] textChars;
    private static char[] lineChars;
    private static int textLength;
    private static char[] digitChars;
    private static char[] numberChars;
    private static char[] timeChars;
    private static GameMenu cursorSprite;
    private static int cursorX;
    private static int cursorY;
    private static int scrollX;
    private static int scrollY;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean clipEnabled;
    private static int[] clipStack;
    private static final char[] SPACE;
    private static int clipDepth;
    private static boolean fadeIn;
    private static boolean fadeOut;
    private static boolean fadeDone;
    private static int fadeLevel;
    public static int defaultDifficulty;
    public static int minDifficulty;
    public static int midDifficulty;
    public static int maxDifficulty;
    private static int difficultyCount;
    private static Node node;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static boolean menuOpen;
    private static boolean menuChanged;
    private static Hashtable propertyTable;
    private static int[] textIds;
    private static String[] texts;
    private static int textCount;
    private static boolean textsLoaded;
    private static int languageIndex;
    private static int languageCount;
    public static byte selectedLanguage;
    public static int gameScore;
    public static int bestScore;
    private static int comboCount;
    private static int maxCombo;
    public static Animation animation;
    public static int animationFrame;
    private static int selectedIndex;
    private static int itemCount;
    private static int firstVisible;
    private static int visibleCount;
    private static int scrollOffset;
    private static int itemHeight;
    public static boolean listActive;
    private static boolean listChanged;
    private static boolean wrapAround;
    private static boolean scrolling;
    private static int scrollTarget;
    private static int scrollVelocity;
    private static int repeatDelay;
    private static int repeatInterval;
    private static final int[] bufferSizes;
    private static int bufferIndex;
    private static String currentFile;
    private static int currentFileId;
    private static int[] fileOffsets;
    private static int fileCount;
    private static int filePosition;
    private static int fileLength;
    private static boolean fileOpen;
    private static boolean fileError;
    private static int readCount;
    private static int readTotal;
    private static boolean eof;
    public static boolean dataReady;
    private static int packIndex;
    private static boolean packLoaded;
    private static int packOffset;
    private static int packSize;
    private static int[] packOffsets;
    private static int[] packSizes;
    private static DataInputStream input;
    private static byte[] readBuffer;
    private static byte[] smallBuffer;
    private static Hashtable cache;
    private static String[] cacheKeys;
    private static String[] cacheNames;
    private static int[] cacheIds;
    private static int[] cacheSizes;
    private static int cacheCount;
    private static short[] paletteIds;
    private static int paletteCount;
    private static short[] paletteColors;
    private static byte paletteMode;
    private static byte[][] paletteData;
    private static short spriteBase;
    private static short spriteEnd;
    private static short[] spriteIds;
    private static GameMenu[] sprites;
    private static byte[] spriteFlags;
    private static short frameBase;
    private static short frameEnd;
    private static short[] frameIds;
    private static byte[] frameWidths;
    private static byte[] frameHeights;
    private static short frameTotal;
    private static int[] frameOffsets;
    private static short[] moduleX;
    private static short[] moduleY;
    private static byte[] moduleFlags;
    private static byte moduleShift;
    private static short[] animIds;
    static short[][] animFrames;
    static short[][] animDelays;
    private static int animCount;
    private static boolean[] animLoaded;
    private static short[] layerIds;
    static byte[][] layerFlags;
    static short[][][] layerFrames;
    static int[][][] layerPositions;
    private static short[] effectIds;
    static byte[][] effectFlags;
    static short[][][] effectFrames;
    static int[][][] effectPositions;
    private static short[] trackIds;
    private static short[][] trackNotes;
    static short[][][] trackFrames;
    static int[][][] trackPositions;
    private static byte[] trackTypes;
    private static boolean[][] noteHit;
    private static byte[][][] noteData;
    static byte[][] laneData;
    private static int[][][] laneTimes;
    private static int loadingTextId;
    private static int pleaseWaitTextId;
    private static int footerTextId;
    private static int loadingProgress;
    private static Element[] elements;
    public static boolean keypadActive;
    private static final String[][] KEYPAD_LABELS;
    private static TextBlock keypadText;
    private static int keyWidth;
    private static int keyHeight;
    private static int keyRows;
    private static int keyColumns;
    private static int keypadWidth;
    private static int keypadHeight;
    private static int keypadX;
    private static int keypadY;
    private static int pressedRow;
    private static int pressedColumn;
    public static boolean popupActive;
    private static String[] popupLines;
    private static String popupTitle;
    private static TextBlock popupText;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupLineCount;
    private static int popupScroll;
    private static int popupTimer;
    private static int popupResult;
    private static Widget popupOkButton;
    private static Widget popupCancelButton;
    private static Widget popupCloseButton;
    private static int popupSelection;
    private static int popupButtonCount;
    public static boolean confirmActive;
    private static String confirmTitle;
    private static String confirmMessage;
    private static String[] confirmLines;
    private static TextBlock confirmText;
    private static int confirmX;
    private static int confirmY;
    private static int confirmWidth;
    private static int confirmHeight;
    private static int confirmSelection;
    private static int confirmResult;
    private static String confirmAction;
    public static boolean listScreenActive;
    private static int listScreenX;
    private static int listScreenY;
    private static GameMenu[] listIcons;
    private static String[] listLabels;
    private static boolean[] listEnabled;
    private static int listSelection;
    private static int listScroll;
    private static String listTitle;
    private static int listWidth;
    private static int listHeight;
    public static boolean helpActive;
    private static int helpPage;
    private static int helpPageCount;
    private static boolean[] helpSeen;
    private static GameMenu helpArrowUp;
    private static GameMenu helpArrowDown;
    private static String[] helpLines;
    private static int helpX;
    private static int helpY;
    private static String helpTitle;
    private static int helpScroll;
    private static Animation helpAnimation;
    private static int helpWidth;
    private static int helpHeight;
    private static int helpLineHeight;
    private static int helpVisibleLines;
    private static int[] helpColors;
    public static boolean profileActive;
    private static String profileTitle;
    private static TextBlock profileText;
    private static String profileName;
    private static String profileRank;
    private static String profileLevel;
    private static String profileScore;
    private static String profileCombo;
    private static String profileAccuracy;
    private static String profileStatus;
    private static Widget profileOkButton;
    private static Widget profileBackButton;
    private static int profileX;
    private static int profileY;
    public static boolean resultsActive;
    private static String[] resultsLines;
    private static String resultsTitle;
    private static TextBlock resultsText;
    private static int resultsX;
    private static int resultsY;
    private static int resultsWidth;
    private static int resultsHeight;
    private static String resultsRank;
    private static int resultsScore;
    private static int resultsCombo;
    private static int resultsHits;
    private static int resultsMisses;
    private static Dialog dialog;
    private static Integer dialogResult;
    private static Widget resultsRetryButton;
    private static Widget resultsNextButton;
    private static Widget resultsMenuButton;
    private static int resultsSelection;
    private static int resultsTimer;
    private static int resultsStep;
    private static char[][] scoreDigits;
    private static long countdownInterval;
    private static long countdownStart;
    static final int[] difficultyScores;
    public static boolean inputActive;
    private static String inputPrompt;
    private static TextBlock inputText;
    private static int inputX;
    private static int inputY;
    private static int inputCursor;
    private static char[] DOT;
    public static boolean nameEntryActive;
    private static TextBlock nameEntryText;
    private static char[] nameChars;
    private static int nameLength;
    private static int nameCursor;
    private static int nameX;
    private static int nameY;
    private static int nameMaxLength;
    public static boolean rankingActive;
    private static String[] rankingNames;
    private static String[] rankingScores;
    private static int[] rankingValues;
    private static TextBlock rankingText;
    private static String rankingTitle;
    private static int rankingX;
    private static int rankingY;
    private static int rankingWidth;
    private static int rankingHeight;
    private static int rankingRowHeight;
    private static int rankingSelection;
    private static int rankingScroll;
    private static int rankingCount;
    private static int rankingPage;
    private static int rankingPageCount;
    private static int rankingTimer;
    private static boolean rankingLoaded;
    private static String rankingHeader;
    private static String rankingFooter;
    private static String rankingEmpty;
    private static String rankingError;
    private static String rankingLoading;
    private static Widget rankingPrevButton;
    private static Widget rankingNextButton;
    private static Widget rankingBackButton;
    private static int rankingFocus;
    private static Widget optionsSoundButton;
    private static Widget optionsVibrationButton;
    private static Widget optionsBackButton;
    private static int optionsX;
    private static int optionsY;
    private static int optionsSelection;
    private static int optionsRowHeight;
    private static int optionsScroll;
    public static boolean optionsActive;
    private static int[][] optionRects;
    private static int[] optionValues;
    private static int[] optionMins;
    private static int[] optionMaxs;
    private static TextBlock optionsText;
    private static String optionsTitle;
    private static String optionsHint;
    private static int sliderX;
    private static int sliderY;
    private static int sliderWidth;
    private static int sliderHeight;
    private static int sliderValue;
    private static int sliderMin;
    private static int sliderMax;
    private static int sliderStep;
    private static int sliderScale;
    public static boolean aboutActive;
    public static String aboutText;
    private static String aboutTitle;
    private static TextBlock aboutTextBlock;
    private static int aboutX;
    private static int aboutY;
    private static int aboutWidth;
    private static int aboutHeight;
    private static int aboutScroll;
    private static int aboutLineHeight;
    private static int aboutLineCount;
    private static char[][] aboutLines;
    private static int tutorialStep;
    private static int tutorialTimer;
    private static boolean tutorialActive;
    private static Animation[] tutorialAnimations;
    private static boolean tutorialDone;
    private static String[] tutorialTexts;
    private static String[] trackNames;
    private static String[] artistNames;
    private static String[] mixNames;
    private static String[] genreNames;
    private static String[] venueNames;
    private static String[] difficultyNames;
    private static int selectedTrack;
    private static int selectedMix;
    private static int selectionAlpha;
    private static int selectionFade;
    private static boolean trackLocked;
    private static boolean mixLocked;
    private static int unlockedCount;
    private static int[] trackScores;
    public static int trackStars;
    private static int highlightedTrack;
    private static int highlightedMix;
    public static TextBlock titleText;
    public static TextBlock subtitleText;
    public static TextBlock bodyText;
    public static TextBlock footerText;
    private static boolean textsReady;
    private static int textScroll;
    private static int textPage;
    private static String statusMessage;
    private static int[] timings;
    private static int timingIndex;
    private static int hitWindow;
    private static int perfectWindow;
    private static int goodWindow;
    private static int missWindow;
    private static int noteSpeed;
    private static int noteSpacing;
    private static int noteOffset;
    private static GameMenu turntableSprite;
    private static GameMenu crossfaderSprite;
    private static GameMenu[] noteSprites;
    private static int turntableAngle;
    private static int crossfaderPosition;
    private static int crossfaderTarget;
    private static boolean showHud;
    private static int hudTimer;
    private static boolean hudFlash;
    private static String hudMessage;
    private static boolean hudMessageVisible;
    private static int hudMessageTimer;
    private static int hudMessageY;
    public static int energy;
    public static int maxEnergy;
    private static int energyBarWidth;
    private static int energyBarHeight;
    public static boolean euphoriaActive;
    public static boolean euphoriaReady;
    private static boolean rewindActive;
    private static boolean rewindReady;
    private static boolean scratchActive;
    private static boolean sampleActive;
    private static Hashtable stringCache;
    private static Vector messageQueue;
    private static String[] TRACE_CATEGORIES;
    private static int traceMask;
    private static final int[][] rectStack;
    private static int rectStackSize;
    private static final char[][] textBuffers;
    private static int textBufferIndex;

    static {
        new StringBuffer();
        new Hashtable();
        System.currentTimeMillis();
        backlightOn = false;
        backlightTimer = 0;
        suspended = false;
        hideNotified = false;
        showNotified = false;
        bufferImage = null;
        bufferGraphics = null;
        doubleBuffered = false;
        repaintNeeded = true;
        repaintCount = 0;
        player = null;
        soundTable = null;
        frameRate = 30;
        tickLength = 1000;
        int[] wave = {0, 1, 2, 3, 3, 3, 2, 1, 0};
        // The generator is seeded from the clock, so its sequences differ between runs.
        random = new Random(System.currentTimeMillis());
        channelActive = new boolean[5];
        channelValues = new int[5];
        channelTimers = new int[5];
        history = new int[40];
        historyIndex = 0;
        scrollX = 0;
        scrollY = 0;
        clipEnabled = true;
        clipStack = null;
        SPACE = new char[]{' '};
        clipDepth = 0;
        fadeIn = false;
        fadeOut = false;
        fadeDone = false;
        int[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144,
                524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456,
                536870912, 1073741824, Integer.MIN_VALUE};
        fadeLevel = 0;
        defaultDifficulty = 2;
        minDifficulty = 1;
        midDifficulty = 2;
        maxDifficulty = 3;
        difficultyCount = 4;
        propertyTable = null;
        textIds = new int[]{50331913, 50331910, 50331912, 50331915, 50331916, 50331908, 50331911, 50331914};
        languageIndex = 0;
        languageCount = 0;
        selectedLanguage = -1;
        gameScore = 0;
        bestScore = 0;
        comboCount = 0;
        maxCombo = 0;
        animationFrame = 0;
        selectedIndex = -1;
        firstVisible = 0;
        scrollOffset = 0;
        itemHeight = 60;
        listActive = false;
        listChanged = false;
        wrapAround = true;
        scrolling = false;
        scrollTarget = 0;
        scrollVelocity = 0;
        repeatDelay = 500;
        repeatInterval = 200;
        // For reference, 131072 bytes is 128 KiB and 4096 bytes is 4 KiB. The last two entries are
        // equal.
        bufferSizes = new int[]{131072, 32768, 8192, 65536, 16384, 4096, 4096};
        bufferIndex = 0;
        currentFileId = -1;
        filePosition = 0;
        smallBuffer = new byte[128];
        cache = new Hashtable();
        paletteCount = 11;
        paletteMode = 2;
        spriteBase = 255;
        spriteEnd = 269;
        frameBase = 313;
        frameEnd = 290;
        frameTotal = 23;
        moduleShift = 4;
        animCount = 11;
        loadingTextId = 50332191;
        pleaseWaitTextId = 50332192;
        footerTextId = 571015723;
        KEYPAD_LABELS = new String[][]{{"1", "2", "3"}, {"4", "2", "6"}, {"7", "8", "9"}, {"*", "0", "#"}};
        keypadText = null;
        keyWidth = 30;
        keyHeight = 30;
        keyRows = 4;
        keyColumns = 3;
        keypadWidth = 90;
        keypadHeight = 120;
        keypadX = 0;
        keypadY = 0;
        pressedRow = -1;
        pressedColumn = -1;
        popupSelection = 0;
        listSelection = 0;
        listScroll = 0;
        helpAnimation = null;
        helpWidth = 0;
        helpHeight = 0;
        helpLineHeight = 0;
        helpVisibleLines = 0;
        helpColors = new int[3];
        resultsSelection = 0;
        resultsTimer = 0;
        resultsStep = 0;
        countdownInterval = 1000L;
        countdownStart = -1L;
        // The length comes from difficultyCount, which is set to 4 earlier in this block. If that
        // assignment moved below this line, the field would still be 0 here and the array would be
        // empty.
        difficultyScores = new int[difficultyCount];
        DOT = new char[]{'.'};
        rankingFocus = 0;
        optionsRowHeight = 20;
        optionsScroll = 0;
        sliderScale = 1;
        tutorialStep = -1;
        tutorialDone = false;
        tutorialTexts = new String[7];
        selectedTrack = -1;
        selectedMix = -1;
        selectionAlpha = 0;
        selectionFade = 255;
        trackLocked = false;
        mixLocked = false;
        unlockedCount = 0;
        trackStars = 2;
        highlightedTrack = -1;
        highlightedMix = -1;
        textPage = 1;
        timings = new int[10];
        timingIndex = 0;
        showHud = true;
        hudFlash = false;
        hudMessageVisible = false;
        stringCache = new Hashtable();
        // Starts with capacity 0 and grows by one element each time it fills.
        messageQueue = new Vector(0, 1);
        int[] shuffleOrder = {0, 5, 3, 6, 2, 7, 1, 4};
        TRACE_CATEGORIES = new String[]{"TRM_ALL", "TRM_SYSTEM", "TRM_TEXTSPLITTER", "TRM_UIBOX", "TRM_GAME", "TRM_SOUND"};
        // Ten rows of four ints each, allocated once. rectStackSize counts the rows in use and
        // starts at 0.
        rectStack = new int[10][4];
        rectStackSize = 0;
        // Five character buffers of 512 chars each, allocated once. textBufferIndex starts at the
        // first one.
        textBuffers = new char[5][512];
        textBufferIndex = 0;
    }

    public final int getWidth2() {
        // Only the low 12 bits are read, so the result is 0..4095 and flags never change it.
        return flags2 & 0xfff;
    }

    public final int getHeight() {
        // The mask drops the flag byte, and the unsigned shift keeps the result in 0..4095 even
        // when flag bit 31 is set. Example: 852144 & 0xfff000 = 851968, and shifting that right by
        // 12 gives 208.
        return (flags2 & 0xfff000) >>> 12;
    }

    private void setSize(int width, int height) {
        // Replaces the whole packed word, so any flag bits set earlier are cleared; call this
        // before setFlag, never after. Width and height must each stay below 4096, or a larger
        // width spills into the height field and a larger height spills into the flags. Example:
        // 176 by 208 packs to 176 | 208 << 12 = 852144.
        flags2 = width | height << 12;
    }

    // flag bits are stored above the packed size
    private void setFlag(int bit) {
        // The shift count is bit + 24 because + binds tighter than <<, so bit 0 lands on bit 24.
        // Only bits 0 to 7 fit. Bit 7 sets the sign bit. Bit 8 would shift by 32, which Java
        // reduces to a shift of 0, so it would set the lowest width bit.
        flags2 |= 1 << bit + 24;
    }

    private boolean hasExtraFlags() {
        // ~0xffffff is 0xff000000, which covers the eight flag bits. Any flag set through setFlag
        // makes this true; the size fields never can.
        if ((flags2 & ~0xffffff) != 0)
            return true;
        return false;
    }

    /**
     * Leaves image null and the packed field at 0, so width, height and flags all read as 0 until
     * something sets them.
     */
    protected GameMenu() {
    }

    protected GameMenu(byte[] data) {
        // Decodes the image from data and marks it with flag 0.
        isBitSet(data, 0);
    }

    /**
     * Copies the top-left width by height block of the source image into a new image, keeping
     * alpha. setSize runs first, so getWidth2 below returns width, which is used as the scan
     * length of the pixel array. The source image must be at least width by height, or getRGB
     * throws IllegalArgumentException.
     */
    private GameMenu(GameMenu source, int width, int height) {
        setSize(width, height);
        setFlag(0);
        int pixels[] = new int[width * height];
        source.image.getRGB(pixels, 0, getWidth2(), 0, 0, width, height);
        image = Image.createRGBImage(pixels, width, height, true);
    }

    private void isBitSet(byte[] data, int bit) {
        // The bytes are decoded only on the first call. Later calls keep the existing image and
        // size and only add another flag. Data that cannot be decoded makes Image.createImage
        // throw IllegalArgumentException before any size or flag is set.
        if (image == null) {
            image = Image.createImage(data, 0, data.length);
            setSize(image.getWidth(), image.getHeight());
        }
        // This must come after setSize, because setSize would wipe it.
        setFlag(bit);
    }

    public final void draw(int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4), and transform 0 draws the image
        // unchanged.
        drawTransformed(x, y, 20, 0);
    }

    /**
     * The third argument is a transform, not an anchor; the anchor stays TOP | LEFT.
     */
    public final void drawWithAnchor(int x, int y, int transform) {
        drawTransformed(x, y, 20, transform);
    }

    /**
     * Anchor 17 is Graphics.TOP | Graphics.HCENTER (16 | 1), so x is the horizontal centre of the
     * image, not its left edge.
     */
    public final void drawTopLeft(int x, int y) {
        drawTransformed(x, y, 17, 0);
    }

    public final void drawTransformed(int x, int y, int anchor, int transform) {
        // A transform of 0 takes the plain drawImage path over the whole image. Any other value
        // goes through drawRegion, using the full size read from the packed field.
        if (transform != 0) {
            drawRegion(image, 0, getWidth2(), getHeight(), transform, x, y, anchor);
            return;
        } else {
            drawImage(this.image, x, y, anchor);
            return;
        }
    }

    private void drawClip(int clipX, int clipWidth, int clipHeight, int x, int y) {
        // Always drawn untransformed with anchor 20 (TOP | LEFT). clipX is passed in the position
        // where drawTransformed passes 0.
        drawRegion(image, clipX, clipWidth, clipHeight, 0, x, y, 20);
    }

    private int indexOf(int value) {
        // With no table there can be no match, so the result is the same as for an absent value.
        if (bounds2 == null)
            return -1;
        // This is a linear scan; when a value appears more than once, the first index wins.
        for (int i = 0; i < bounds2.length; i++)
            if (bounds2[i] == value)
                return i;

        return -1;
    }
}
