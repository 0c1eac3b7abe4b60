import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Each instance wraps one Image, with its width, height and flag bits packed into a single int.
 * The static fields hold state shared by the whole program and are set up in the static block
 * below.
 *
 * Screen, input and audio settings, read once from application properties and kept in static
 * fields, together with a percentage-based image drawing routine. Most state is static, so the
 * last call to a setup method wins.
 *
 * Instances are built from loaded bytes and are measured and painted as item pictures and icons.
 * The static state drives the item carousel, the stats browser, the result info screen and the
 * dialogs.
 *
 * All menu state is held in static fields. runScreen switches between numbered screens, and this
 * class also stands in for an image where frames and the logo are built.
 *
 * Per-frame update and menu-action dispatch of the game menu screen,
 * together with the state fields that drive it.
 */
public final class GameMenu {
    private Image image;
    private Image[] images;
    private int[] imageScales;
    // low 24 bits: width and height (12 bits each), upper 8 bits: flags
    private int sizeAndFlags;
    private static boolean bonusUnlocked;
    private static boolean[] flags = new boolean[3];
    public static byte mode = 0;
    public static boolean connected = false;
    private static boolean comboEnabled = true;
    private static boolean lagGraphShown = false;
    private static boolean fullScreenToggle = false;
    public static boolean started = false;
    private static GameCanvas canvas;
    public static DJHERO game;
    private static int polyIndex = 0;
    private static int offset = 0;
    private static int currentLevel = 0;
    public static Thread[] threads = new Thread[11];
    public static int fireImg;
    public static Object[] workerArgs;
    private static boolean frameReady = true;
    private static boolean isReady = true;
    private static boolean isPaused = false;
    public static int screenHeight;
    public static int screenWidth;
    private static int centerY2;
    private static int halfWidth;
    private static boolean layoutDone;
    private static String resourcePath;
    private static int currentTilePos = 0;
    private static int currentBgPos = 0;
    private static String[] songs;
    private static String pendingMessage = null;
    public static long lastFrameTime;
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
    private static int scrollX;
    private static int scrollY;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean clipEnabled;
    private static boolean fadeIn;
    private static boolean fadeOut;
    private static boolean fadeDone;
    public static int defaultDifficulty;
    public static int minDifficulty;
    public static int midDifficulty;
    public static int maxDifficulty;
    private static int difficultyCount;
    private static MenuLayout node;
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
    public static MenuData animation;
    public static int animationFrame;
    private static boolean listChanged;
    private static boolean wrapAround;
    private static boolean scrolling;
    private static int scrollTarget;
    private static int scrollVelocity;
    private static int repeatDelay;
    private static int repeatInterval;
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
    static short[][] animDelays;
    private static int animCount;
    private static boolean[] animLoaded;
    static byte[][] layerFlags;
    static short[][][] layerFrames;
    static int[][][] layerPositions;
    private static short[] effectIds;
    static byte[][] effectFlags;
    static short[][][] effectFrames;
    static int[][][] effectPositions;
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
    private static int imageBankBase;
    private static int loadingProgress;
    private static MenuEntry[] elements;
    public static boolean keypadActive;
    private static Font2 keypadText;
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
    private static Font2 popupText;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupLineCount;
    private static int popupScroll;
    private static int listItemCount;
    private static int popupResult;
    private static IconSet popupOkButton;
    private static IconSet popupCancelButton;
    private static IconSet popupCloseButton;
    private static int popupSelection;
    private static int popupButtonCount;
    public static boolean confirmActive;
    private static String confirmTitle;
    private static String confirmMessage;
    private static String[] confirmLines;
    private static Font2 confirmText;
    private static int confirmX;
    private static int confirmY;
    private static int confirmWidth;
    private static int textAnimFrame;
    private static int textAnimTimer;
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
    private static MenuData helpAnimation;
    private static int helpWidth;
    private static int helpHeight;
    private static int helpLineHeight;
    private static int helpVisibleLines;
    private static int[] helpColors;
    public static boolean profileActive;
    private static String profileTitle;
    private static Font2 profileText;
    private static String profileName;
    private static String profileRank;
    private static String profileLevel;
    private static String profileScore;
    private static String profileCombo;
    private static String profileAccuracy;
    private static String profileStatus;
    private static IconSet profileOkButton;
    private static IconSet unfilledStar;
    private static int profileX;
    private static int profileY;
    public static boolean resultsActive;
    private static String[] resultsLines;
    private static String resultsTitle;
    private static Font2 resultsText;
    private static int resultsX;
    private static int resultsY;
    private static int resultsWidth;
    private static int resultsHeight;
    private static String resultsRank;
    private static int resultsScore;
    private static int resultsCombo;
    private static int titleCount;
    private static int resultsMisses;
    private static TouchArea dialog;
    private static Integer dialogResult;
    private static IconSet resultsRetryButton;
    private static IconSet resultsNextButton;
    private static IconSet resultsMenuButton;
    private static int resultsSelection;
    private static int resultsTimer;
    private static int resultsStep;
    private static char[][] scoreDigits;
    private static long countdownInterval;
    private static long countdownStart;
    public static boolean inputActive;
    private static String inputPrompt;
    private static Font2 inputText;
    private static int inputX;
    private static int inputY;
    private static int inputCursor;
    private static char[] DOT;
    public static boolean nameEntryActive;
    private static Font2 nameEntryText;
    private static char[] nameChars;
    private static int nameLength;
    private static int nameCursor;
    private static int nameMaxLength;
    public static boolean rankingActive;
    private static String[] rankingNames;
    private static String[] rankingScores;
    private static int[] rankingValues;
    private static Font2 rankingText;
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
    private static IconSet rankingPrevButton;
    private static IconSet rankingNextButton;
    private static IconSet rankingBackButton;
    private static int rankingFocus;
    private static IconSet optionsSoundButton;
    private static IconSet optionsVibrationButton;
    private static IconSet optionsBackButton;
    private static int optionsX;
    private static int optionsY;
    private static int optionsSelection;
    private static int optionsRowHeight;
    private static int songRowHeight;
    public static boolean optionsActive;
    private static int[][] optionRects;
    private static int[] optionValues;
    private static int[] optionMins;
    private static int[] optionMaxs;
    private static Font2 optionsText;
    private static String optionsTitle;
    private static String optionsHint;
    private static int sliderX;
    private static int sliderY;
    private static int sliderWidth;
    private static int sliderHeight;
    private static int visibleSongRows;
    private static int sliderMin;
    private static int sliderMax;
    private static int sliderStep;
    private static int sliderScale;
    public static boolean aboutActive;
    public static String aboutText;
    private static String aboutTitle;
    private static Font2 aboutTextBlock;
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
    private static boolean textDragging;
    private static MenuData[] tutorialAnimations;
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
    public static Font2 titleText;
    public static Font2 subtitleText;
    public static Font2 bodyText;
    public static Font2 footerText;
    private static boolean textsReady;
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
    private static int rectStackSize;
    private static int textBufferIndex;
    private static boolean songlistComplete;
    public static boolean sfxDisabled = false;
    private static int idleThreshold = 0;
    private static int minimumDelay = 0;
    private static int yieldDelay = 0;
    private static int halfHeight;
    private static boolean useDoubleBuffer;
    private static String forcedOrientation;
    private static int savedHeight = 0;
    private static int savedWidth = 0;
    private static String[] controlTable;
    private static String cachedText = null;
    private static String choice;
    private static String pendingName;
    private static String customLabel;
    public static boolean cheatsEnabled;
    public static boolean ignoreNotify = true;
    private static int orientationVariance;
    private static String appVersion;
    private static boolean startupChecked = false;
    public static int endSongTimeout = 0;
    private static int extraSoftkeyTouchArea = 0;
    private static int extraMenuTextOffsetY = 0;
    private static int menuDownArrowYOffset = 0;
    private static int menuUpArrowYOffset = 0;
    private static int menuOffsetY = 0;
    private static int itemOffsetY = 0;
    private static int starOffsetY = 0;
    private static boolean prefetchMidi = false;
    private static boolean prefetchHq = false;
    private static boolean realizeMidi = false;
    private static boolean realizeHq = false;
    private static boolean cpetMidi = false;
    private static boolean cpetHq = false;
    private static boolean stateLoaded = false;
    private static byte songListId = 2;
    private static volatile boolean idleFlag;
    private static HttpConnection connection = null;
    private static String urlShort;
    private static String urlText;
    private static int defaultFlagA;
    private static int defaultFlagB;
    private static Image imageBuffer;
    private static boolean allowInput;
    private static int volumeIncrease;
    private static int progress;
    public static int mediaTimeDivisor;
    private static boolean[] keyState;
    private static int keyLeft;
    private static int keyRight;
    private static int backKeyCode;
    private static boolean invertKeys;
    private static Command command;
    private static Command backCommand;
    private static int softKeyStripHeight;
    private static char[] menuLabelChars;
    private static char[] fireChars;
    private static GameMenu softKeyStrip;
    private static int leftKeyOffset;
    private static int rightKeyOffset;
    private static int okCommandPriority;
    private static int backCommandPriority;
    private static int[] keyRemap;
    private static boolean lockInput;
    public static int instrumentIndex;
    public static int artistIndex;
    private static int counterH;
    private static int counterI;
    private static int counterJ;
    private static boolean needsRedo;
    private static boolean testLocalisation;
    private static byte[] lastData;
    private static byte optionSongTimeout;
    public static boolean itemMenuActive;
    public static boolean statsActive;
    public static boolean infoActive;
    private static VolumeControl volumeControl;
    private static String[] optionTs;
    private static String[] menuOption2;
    public static int workerTask;
    private static boolean gameSuspended = true;
    private static boolean paused = false;
    private static String selectedName = null;
    private static long lastDelta;
    private static long endTime;
    private static int phase2 = 0;
    public static Thread sleeperThread;
    private static Thread workerThread;
    private static boolean dirty = true;
    private static String caption;
    private static boolean lastPortrait = false;
    private static byte difficulty;
    private static int loadStatus = 1;
    private static short bonus = 477;
    private static byte[] requestPayload = null;
    private static byte[] buffer = new byte[18];
    private static byte successState = 4;
    private static boolean dirtyPaint;
    private static Image backgroundImage;
    private static int frameKeys;
    public static int pendingKeys;
    private static int leftSoftKeyIcon;
    private static int rightSoftKeyIcon;
    private static int softKeyIconHeight;
    private static boolean leftPending;
    private static boolean rightPending;
    private static int contentRectId;
    public static int frameCount2;
    private static int rectLength;
    private static String[] loadingSongNames;
    private static int loadingSongCount;
    private static boolean transitioning;
    private static int backlogTicks;
    private static int targetTime;
    private static int maxTick;
    private static int completedMask;
    public static boolean loadingAssets;
    private static boolean forceSuspended;
    private static int cursorIndex;
    private static int scrollStart;
    private static MenuData[] entries2;
    private static int animFrames;
    private static boolean isRetry;
    private static int[] trackIds;
    public static int currentScreen;
    public static Font2 canvasBuffer;
    public static Font2 menuFont;
    private static int cursorX2;
    private static int cursorY2;
    private static int logoClock;
    private static int logoRestX;
    private static int logoRestY;
    private static GameMenu instance2;
    private static GameMenu activeFrame;
    private static GameMenu[] children;
    private static int childCount;
    private static int loadIndex;
    private static int loadMark;
    private static String lastSelectionText;
    private static boolean redrawNeeded;
    private static int cycleIndex;
    public static int pointerX;
    public static int pointerY;
    private static int pendingPointerX;
    private static int pendingPointerY;
    public static boolean pointerDown;
    public static boolean pointerUp;
    private static boolean pointerHeld;
    private static boolean pendingPress;
    private static boolean pendingRelease;
    private static boolean pendingHeld;
    private static Vector menuOrder;

	private int[] imageInfo;








	private static String serverUrl;


	private static boolean amrPreload = false;

	private static byte serverRejectCode = -0x04;
	private static byte clientVersion = 0x02;
	private static byte requestType;

	private static volatile boolean busy;



	public static byte chartData[][];

	private static int chunkProgress[];

	private static int chunkIndex;



	private static int downloadPercent = 0;

	private static boolean downloading = false;

	private static String demoUrl;

	private static String upgradePrompt;

	private static String unavailableText;
	private static String infoText;
	private static String playExpiredText;

	private static String timeExpiredText;

	private static int playLimit;

	private static int playsLeft;

	private static int timeLimit;

	private static int timeUsed;

	private static int gameLimit;

	private static String demoMessage;

	private static String timeSuffix;

	private static String gameSuffix;

	private static boolean playCounted;

	private static int nextScreen;

	private static boolean timeExpired;

	private static boolean resultShown;

	private static boolean upgradeAvailable;



	private static Hashtable players;

	private static int[] clipStack2;



	public static MenuData currentEntry;
	private static String defaultName;

	private static int sessionId;


	private static String[] menuItems3;



	private static int dialogType;


	private static String pendingUrl;

	private static int dialogSelection;

    // ── State flags ────────────────────────────────────────────────────────────
    private static boolean gameMenuReady;
    private static boolean recordStoreOkFlag = false;
    // ── References ─────────────────────────────────────────────────────────────

    public static Thread[] appMenuThreads = new Thread[11];



    private static boolean isRunning = true;
    private static boolean audioEnabled = true;
    private static boolean showScore = false;

    // ── Screen dimensions ──────────────────────────────────────────────────────

    private static boolean reloadAll;
    private static String[] controlDefs;

    // ── Timing ─────────────────────────────────────────────────────────────────
    private static long startTime2;

    // ── Threading ──────────────────────────────────────────────────────────────
    public static Thread sleepThread;

    private static String appName2;

    public static boolean recursing;

    private static String appKey;
    private static String appText;

    // ── Sound category flags ───────────────────────────────────────────────────

    private static String updateUrl;
    private static String nextGameName;


    private static boolean hasHeader;
    private static boolean dirty2;


    public static boolean soundEnabled;

    private static Player currentPlayer;



    private static boolean[] timerActive;
    private static int[] timerRemaining;
    private static int[] timerPeriod;

    private static int pressedKeys;
    private static int heldKeys;
    public static int newKeys;



    private static char[] leftSoftKeyLabel;
    private static char[] rightSoftKeyLabel;
    private static char[] downChars;

    private static int leftBase;
    private static int rightSoftkeyIndex;

    private static boolean remapEnabled;

    // Label used when a soft key has no command
    private static final char[] emptyLabel;



    private static int layoutVariant;

    private static MenuLayout layout;
    private static int navState;
    private static int counterB;
    private static int exitAnimation;

    private static Hashtable layoutCache;
    private static int[] preloadIds;

    private static int inputMode;
    private static int[] idRemap;
    private static int stateValue;
    private static boolean stopped;

    private static boolean firstStart = true;

    // --- Chart download transport ---
    private static boolean prefetched = false;

    private static String hintText;
    private static String backText;
    private static int pendingCount;
    private static String label;
    private static boolean ready;



    private static int scrollRange;
    public static int yIndex;
    public static int colMid;
    public static int colRight;

    private static int slideAnimation;
    private static String[] messages;
    private static boolean skipRequested;
    private static int enteredState;
    static int countdownMs;

    public static byte selectedDifficulty;
    public static int currentIndex;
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
    private static int maxBackStep;
    private static final int[] secretCode;
    private static int secretCodeIndex;
    private static int errorCode;
    private static int[] dimensions;
    private static int totalHits;
    private static int highestLevel;
    private static boolean hasAlpha;
    private static boolean hasReplay;
    private static int progressFlags;
    private static String bannerText;
    private static String panelSubtitle;
    private static int loadProgress;
    private static int iconX;
    private static int iconY;
    private static GameMenu normalIcon;
    private static int[] encoreCounts;
    private static int[] durations;
    private static boolean newGame;
    private static int messageId;
    private static int titleId;
    private static boolean isEncore;
    public static int currentState;
    private static int messageNextScreen;
    public static Font2 messageBox;
    private static int fromStep;
    private static int messageFallback;
    private static Hashtable properties;
    public static int state;
    private static boolean[] options;
    private static int posX;
    private static int posY;
    private static int posZ;
    private static int width;
    private static int height;
    private static int tick;
    private static String savedName;
    private static int savedId;
    private static int[] savedSlots;
    private static int savedLevel;
    private static int savedScore;
    private static int savedTime;
    private static boolean savedFlag;
    private static boolean savedOption;
    private static int availableLength;
    private static boolean showStringIds;
    public static boolean cacheDisabled;
    private static int currentPackId;
    private static int packPosition;
    private static int[] entryIds;
    private static int[] entryOffsets;
    private static DataInputStream dataStream;
    private static byte[] copyBuffer;
    private static String[] languageNames;
    private static String[] languageDescriptions;
    private static int[] languagePackIds;
    private static int[] resourceIds;
    private static int chosenLanguage;
    private static short[] frameTable;
    private static int packCount;
    private static short[] imageBankSizes;
    private static byte paletteCount;
    private static byte[][] palettes;
    private static short imageCount;
    private static short tintCount;
    private static short[] tintImageIds;
    private static byte[] tintPalettes;
    private static short spriteCount;
    private static short imageSpriteCount;
    private static short[] imageSpriteTints;
    private static byte[] imageSpriteFrames;
    private static byte[] imageSpriteFlags;
    private static short rectSpriteCount;
    private static int[] rectSpriteIds;
    private static short[] rectSpriteWidths;
    private static short[] rectSpriteHeights;
    private static byte[] rectSpriteTypes;
    private static byte spritemapCount;
    private static short[] spritemapSizes;
    static short[][] spritemapKeys;
    static short[][] spritemapValues;
    private static int archetypeCount;
    private static boolean[] archetypeLoaded;
    private static short[] layerCounts;
    static byte[][] layerSizes;
    static short[][][] layerIds;
    static int[][][] layerCoords;
    private static short[] partCounts;
    static byte[][] partSizes;
    static short[][][] partIds;
    static int[][][] partCoords;
    private static short[] extraCounts;
    private static short[][] extraSizes;
    static short[][][] extraIds;
    static int[][][] extraCoords;
    private static byte[] frameCounts;
    private static boolean[][] frameLoaded;
    private static byte[][][] frameData;
    static byte[][] frameTypes;
    private static int[][][] archetypeData;
    private static int spriteTableId;
    private static int archetypeStreamBase;
    private static int tempIndex;

	private Image[] frameImages;
	private int[] imageIds;
	public static boolean active = false;
	private static int tickCount = 0;
	private static boolean firstRun = true;
	private static long activateTime;
	public static Thread thread;
	private static String title;
	private static byte gameId = 2;
	private static byte[] dataBuffer = null;
	private static int[] palette;
	private static boolean showProgress = false;
	private static String messageText;
	private static String promptText;
	private static String scoreText;
	private static String levelText;
	private static String versionText;
	private static int[] keyCodes;
	private static int[] keyStates;
	public static int keyFlags;
	private static int screenState;
	private static int layoutId;
	public static int rectYIndex;
	public static int rectWidthIndex;
	public static int rectHeightIndex;
	private static int rectSize;
	private static int layoutState;
	private static int layoutOffset;
	public static MenuData currentItem;
	private static int userId;
	private static short[] anchorPoints;
	private static short[] bankSizes;
	private static short[] spriteSlots;
	private static byte[] spriteAnchors;
	private static short[] boxWidths;
	private static short[] boxHeights;
	private static byte[] boxAnchors;
	private static int groupCount;
	private static boolean[] groupLoaded;
	static short[][][] frameParts;
	static byte[][] animTypes;
	static int[][][] animTimes;
	private static short[][] groupRefs;
	static short[][][] moduleData;
	static int[][][] moduleOffsets;
	private static byte[] groupSizes;
	private static boolean[][] memberLoaded;
	private static byte[][][] memberMasks;
	static byte[][] groupModes;
	private static int[][][] memberImageIds;
	private static int bankBase;
	private static int entryCount;
	private static MenuEntry[] entries;
	public static boolean keypadShown;
	private static final String[][] keypadLabels;
	private static int cellWidth;
	private static int cellHeight;
	private static int rows;
	private static int cols;
	private static int panelWidth;
	private static int panelHeight;
	private static int panelX;
	private static int panelY;
	private static int selRow;
	private static int selCol;
	public static boolean listActive;
	private static String[] listItems;
	private static String listTitle;
	private static int visibleRows;
	private static IconSet selectionIcon;
	private static IconSet selectionFrame;
	private static IconSet selectionGlow;
	private static int rowIconHeight;
	private static int rowHeight;
	public static boolean textActive;
	private static String textBody;
	private static int scrollPos;
	private static int panelTextY;
	private static int scrollTime;
	private static int ownEntryIndex;
	private static IconSet emptyStar;
	private static IconSet fullStar;
	private static int starSpacing;
	public static Font2 smallFont;
	public static Font2 largeFont;
	public static boolean pointerReleased;
	private static boolean pointerDragged;

    private static String label8;
    public static boolean active3;
    private static String[] lines;
    private static Font2 panelFont;
    private static int loadPercent;
    private static int anchorOffset;
    private static int elapsed;
    private static String footer;
    private static int itemX;
    private static int itemY;
    private static GameMenu[] menuItems;
    private static String[] itemLabels;
    private static boolean[] itemEnabled;
    private static int itemMenuCount;
    private static String itemMenuTitle;
    private static int pendingMove;
    private static int layoutMode;
    private static int cursorX;
    private static int cursorY;
    private static boolean[] awardEarned;
    private static GameMenu lockedIcon;
    private static String[] statNames;
    private static int statIndex;
    private static int statCount;
    private static String statTitle;
    private static int statMove;
    private static MenuData currentRecord;
    private static int statTotalPoints;
    private static int statTotalBonus;
    private static int statTotalClears;
    private static int recordCount;
    private static int[] statTotals;
    private static String headerText;
    private static Font2 renderFont;
    private static String difficultyLabel;
    private static String difficultyName;
    private static String labelFirst;
    private static String labelSecond;
    private static String labelThird;
    private static String labelFourth;
    private static String labelFifth;
    private static IconSet filledStar;
    private static int starStartX;
    private static int starSize;
    private static IconSet barIcon;
    private static int barHeight;
    private static int barGap;
    private static char[][] textLayout;
    static final int[] bounds;





    private static boolean soundOn = true;

    private static boolean musicOn = true;


















    private static byte[] buffer2 = null;


    private static String gameUnit;
























    public static boolean menuActive;

    private static String[] songTitles;

    private static String menuTitle;

    private static Font2 songMenuFont;

    private static int menuX;

    private static int menuY;

    private static int menuWidth;

    private static int menuHeight;

    private static String subtitle;

    private static int visibleCount;

    private static int scrollOffset;


    private static int lastIndex;

    private static TouchArea currentMenu;

    private static Integer currentMenuKey;

    private static IconSet focusSprite;

    private static IconSet rightCursor;



    private static int cursorSize;



    private static long elapsedMs;

    private static long lastTickMs;


    public static boolean headerActive;

    private static String headerLabel;

    private static Font2 headerFont;

    private static int headerY;

    private static int animFrame;

    private static int animTimer;

    private static char[] animChars;


    private static Font2 nameFont;


    private static int nameX;

    private static int nameY;

    private static int charWidth;

    private static int charGap;

    private static int cursorPos;

    public static boolean boardActive;

    private static String[] rankLabels;

    private static String[] boardNames;

    private static int[] listNumbers;

    private static Font2 font;

    private static String boardTitle;

    private static int boardX;

    private static int boardY;

    private static int boardWidth;

    private static int listHeight2;

    private static int boardVisibleRows;

    private static int firstRow;

    private static int labelCount;

    private static int boardIndex;


    private static int boardDragStartY;

    private static boolean dragging;

    private static String leftText;

    private static String rightText;

    private static String countLabel;

    private static String extraText;

    private static String emptyMessage;

    public static String nameEntryTitle;

    private static String nameEntrySubtitle;

    private static Font2 nameEntryFont;




    public static Font2 panelTextFont;

    private static int menuStyle;






    private static Hashtable menuCache;
    private int[] offsets;
    private static boolean fullVersion;
    private static boolean[] settings = new boolean[3];
    public static byte playMode = 0;
    public static boolean showRecords = false;
    private static int counter = 0;
    private static boolean fixedLayout = true;
    private static boolean modified = false;
    private static long lastTime;
    private static boolean initial = true;
    private static boolean animate = true;
    private static boolean connecting = false;
    private static int retries = 0;
    private static short dataVersion = 477;
    private static boolean cancelled;
    private static boolean finished;
    private static int bottomMargin;
    private static int topMargin;
    private static int offsetX;
    public static int rectY;
    public static int widthIndex;
    public static int heightIndex;
    private static int foundIndex;
    private static String infoTitle;
    private static int[] scores;
    private static int[] counts;
    private static short[] shortData;
    private static MenuEntry[] tracks;
    private static String message;
    private static IconSet songSelectionIcon;
    private static IconSet songSelectionBack;
    private static int itemHeight;
    private static int padding;
    public static boolean infoVisible;
    private static String[] infoItems;
    private static int[] boardScores;
    private static Font2 infoFont;
    private static int infoHeight;
    private static int infoVisibleCount;
    private static int infoScroll;
    private static int boardHeight;
    private static int infoTrack;
    private static String infoCaption;
    private static String infoCountText;
    private static String infoLabel;
    private static String infoName;
    private static IconSet recordIcon;
    private static IconSet unlockedIcon;
    private static IconSet lockIcon;
    private static IconSet extraIcon;
    private static int iconWidth;
    private static int selectedIndex;
    private static int selectionTime;
    private static int itemSpacing;
    public static boolean listVisible;
    private static int[][] listData;
    private static int[] combinedStates;
    private static int[] storedStates;
    private static int[] resultStates;
    private static Font2 listFont;
    private static String lockedText;
    private static int listX;
    private static int listY;
    private static int listWidth;
    private static int listHeight;
    private static int firstVisible;
    private static int itemCount;
    private static int tappedIndex;
    private static int scrollStep;
    public static boolean textVisible;
    public static String textContent;
    private static String textTitle;
    private static Font2 textFont;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int textVisibleLines;
    private static int textScroll;
    private static int textLineCount;
    private static char[][] textLines;
    private static int textAlign;
    private static int dragY;
    public static boolean pointerPressed;
    public static byte startMode = 0;
    public static boolean featureEnabled = false;
    private static boolean loadingEnabled = true;
    private static int boxHeight;
    private static String serverStatus;
    private static String serverMessage;
    private static String savedText;
    public static boolean debug;
    private static boolean showHints = true;
    private static boolean waiting = false;
    /**
     * Compared with loadStatus on screen 61 to choose which result message is shown.
     */
    private static String pendingText;
    public static boolean progressKnown;
    private static int progressPercent;
    private static int textOffset;
    private static int animStep;
    public static int menuPosition;
    private static int listTop;
    private static int listBottom;
    public static byte gameState;
    public static int firstOption;
    public static int secondOption;
    private static int rangeStart;
    private static int rangeEnd;
    public static boolean pauseRequested;
    private static boolean showBack;
    public static boolean loadingImage;
    private static int[] valueTable;
    private static String[] startMenu;
    private static short[] indexTable;
    private static byte selectedLevel;
    private static int exitTimer;
    public static boolean restartPending;
    private static int choiceValue;
    private static int choiceMode;
    public static boolean restoreSelection;
    private static int transitionTime;
    private static int lastPos;
    private static int lastSel;
    /**
     * May hold null slots when the reduced list is in use, so loops over it check each element for
     * null.
     */
    private static boolean exitAllowed;
    private static String[] mainMenu;
    private static String[] extrasMenu;
    private static String[] optionsMenu;
    private static String[] confirmMenu;
    private static String[] levelMenu;
    private static int mainMenuSelection;
    private static int connectionState;
    private static boolean uploading;
    public static Font2 mainFont;
    public static Font2 titleFont;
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
    private static int logoSlideDistance;
    private static int logoBounceY;
    private static GameMenu logo;
    private static GameMenu[] frames;
    private static int loadedCount;
    private static int requestedScreen;

	private int[] values;
	public static Object[] resources;
	private static long timestamp;
	private static byte[] receiveBuffer = null;
	private static boolean pending;
	public static boolean altMode;
	private static int delay;
	private static int count;
	private static int total;
	private static boolean savedSelect;
	private static boolean savedOk;
	private static int topIndex;
	private static int bottomIndex;
	private static int inputState;
	private static int errorType;
	private static int sequenceIndex;
	private static String[] optionsList;
	private static String[] keyOptionsMenu;
	private static int helpTextId;
	private static int helpTitleId;
	private static int savedIndex;
	private static int phase;
	private static int returnScreen;
	private static boolean confirmed;
	private static int confirmTarget;
	private static String chosenName;
	private static int bufPos;
	private static boolean advancedMode;
	private static boolean soundState;
	private static boolean timedAdvance;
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
    /**
     * volatile makes a write from one thread visible to others reading this flag.
     */
    private static volatile boolean stopRequested;
    private static String reqUrl;
    private static String request;
    private static String errorStr;
    private static boolean altSoundEnabled;
    private static char[] extraGlyphs;
    private static char[] secondaryGlyphs;
    private static char[] primaryGlyphs;
    public static int originX;
    public static int originY;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int highlightedItem;
    private static int firstVisibleItem;
    private static int visibleItemCount;
    private static int itemHeight2;
    public static boolean menuVisible;
    public static boolean menuDirty;
    private static byte menuMode;
    static short[][][] animationTable;
    private static int selection;
    private static String[] mainMenuItems;
    private static String[] pauseMenuItems;
    private static String[] soundMenuItems;
    private static String[] confirmItems;
    private static String[] optionItems;
    private static String[] syncOptionsMenu;
    public static int screen;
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
    private static boolean showSoundExtra;
    private static boolean animating;
    private static int animTime;
    private static boolean pressPending;
    private static boolean releasePending;
    private static String[] logTags;
    private static int debugFlags;
    private static final int[][] clipStack;
    private static int clipDepth;
    private static final char[][] charArrayPool;
    private static int charArraysInUse;

    static {
        new StringBuffer();
        new Hashtable();
        System.currentTimeMillis();
        playCounted = false;
        nextScreen = 0;
        timeExpired = false;
        resultShown = false;
        upgradeAvailable = false;
        backgroundImage = null;
        bufferGraphics = null;
        soundEnabled = false;
        altSoundEnabled = true;
        volumeIncrease = 0;
        currentPlayer = null;
        players = null;
        frameRate = 30;
        mediaTimeDivisor = 1000;
        int[] wave = {0, 1, 2, 3, 3, 3, 2, 1, 0};
        // The generator is seeded from the clock, so its sequences differ between runs.
        random = new Random(System.currentTimeMillis());
        timerActive = new boolean[5];
        timerRemaining = new int[5];
        timerPeriod = new int[5];
        clipStack2 = new int[40];
        historyIndex = 0;
        leftKeyOffset = 0;
        rightKeyOffset = 0;
        clipEnabled = true;
        keyRemap = null;
        emptyLabel = new char[]{' '};
        softKeyIconHeight = 0;
        lockInput = false;
        fadeOut = false;
        fadeDone = false;
        int[] powersOfTwo = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144,
                524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456,
                536870912, 1073741824, Integer.MIN_VALUE};
        contentRectId = 0;
        defaultDifficulty = 2;
        yIndex = 1;
        widthIndex = 2;
        heightIndex = 3;
        rectLength = 4;
        layoutCache = null;
        preloadIds = new int[]{50331913, 50331910, 50331912, 50331915, 50331916, 50331908, 50331911, 50331914};
        enteredState = 0;
        countdownMs = 0;
        selectedDifficulty = -1;
        instrumentIndex = 0;
        artistIndex = 0;
        counterH = 0;
        counterI = 0;
        currentIndex = 0;
        counterJ = -1;
        unlockCount = 0;
        selectedSlot = 0;
        itemHeight2 = 60;
        hasData = false;
        canRemove = false;
        redirect = true;
        promptShown = false;
        lagAccumulated = 0;
        lastStep = 0;
        maxTick = 500;
        maxBackStep = 200;
        // The key masks of keys 3, 5, 7, 4, 6, 8 and 8, as handleKeypadPointer maps the digits.
        secretCode = new int[]{131072, 32768, 8192, 65536, 16384, 4096, 4096};
        secretCodeIndex = 0;
        sessionId = -1;
        highestLevel = 0;
        copyBuffer = new byte[128];
        cache = new Hashtable();
        packCount = 11;
        paletteCount = 2;
        imageCount = 255;
        tintCount = 269;
        spriteCount = 313;
        imageSpriteCount = 290;
        rectSpriteCount = 23;
        spritemapCount = 4;
        archetypeCount = 11;
        spriteTableId = 50332191;
        entryCount = 50332192;
        imageBankBase = 571015723;
        keypadLabels = new String[][]{{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"*", "0", "#"}};
        keypadText = null;
        cellWidth = 30;
        cellHeight = 30;
        keyRows = 4;
        cols = 3;
        panelWidth = 90;
        panelHeight = 120;
        panelX = 0;
        panelY = 0;
        selRow = -1;
        selCol = -1;
        rowIconHeight = 0;
        lastSel = 0;
        itemMenuCount = 0;
        currentRecord = null;
        statTotalPoints = 0;
        statTotalBonus = 0;
        statTotalClears = 0;
        recordCount = 0;
        statTotals = new int[3];
        barHeight = 0;
        cursorSize = 0;
        barGap = 0;
        elapsedMs = 1000L;
        lastTickMs = -1L;
        // The length comes from rectLength, which is set to 4 earlier in this block. If that
        // assignment moved below this line, the field would still be 0 here and the array would be
        // empty.
        bounds = new int[rectLength];
        animChars = new char[]{'.'};
        starSpacing = 0;
        itemSpacing = 20;
        songRowHeight = 0;
        scrollStep = 1;
        textAlign = -1;
        newGame = false;
        menuItems3 = new String[7];
        helpTextId = -1;
        helpTitleId = -1;
        mainMenuSelection = 0;
        connectionState = 255;
        isRetry = false;
        isEncore = false;
        phase = 0;
        currentScreen = 2;
        returnScreen = -1;
        messageNextScreen = -1;
        messageFallback = 1;
        screenStack = new int[10];
        stackSize = 0;
        advancedMode = true;
        hudFlash = false;
        animating = false;
        menuCache = new Hashtable();
        // Starts with capacity 0 and grows by one element each time it fills.
        menuOrder = new Vector(0, 1);
        int[] shuffleOrder = {0, 5, 3, 6, 2, 7, 1, 4};
        TRACE_CATEGORIES = new String[]{"TRM_ALL", "TRM_SYSTEM", "TRM_TEXTSPLITTER", "TRM_UIBOX", "TRM_GAME", "TRM_SOUND"};
        // Ten rows of four ints each, allocated once. clipDepth counts the rows in use and
        // starts at 0.
        clipStack = new int[10][4];
        clipDepth = 0;
        // Five character buffers of 512 chars each, allocated once. charArraysInUse starts at the
        // first one.
        charArrayPool = new char[5][512];
        charArraysInUse = 0;
    }

    public final int getWidth2() {
        // Only the low 12 bits are read, so the result is 0..4095 and flags never change it.
        return sizeAndFlags & 0xfff;
    }

    public final int getWidth() {
        return getWidth2();
    }

    public final int getHeight() {
        // The mask drops the flag byte, and the unsigned shift keeps the result in 0..4095 even
        // when flag bit 31 is set. Example: 852144 & 0xfff000 = 851968, and shifting that right by
        // 12 gives 208.
        return (sizeAndFlags & 0xfff000) >>> 12;
    }

    public final int getHeight2() {
        return getHeight();
    }

    private void setSize(int width, int height) {
        // Replaces the whole packed word, so any flag bits set earlier are cleared; call this
        // before setFlag, never after. Width and height must each stay below 4096, or a larger
        // width spills into the height field and a larger height spills into the flags. Example:
        // 176 by 208 packs to 176 | 208 << 12 = 852144.
        sizeAndFlags = width | height << 12;
    }

    // flag bits are stored above the packed size
    private void setFlagBit(int bit) {
        // The shift count is bit + 24 because + binds tighter than <<, so bit 0 lands on bit 24.
        // Only bits 0 to 7 fit. Bit 7 sets the sign bit. Bit 8 would shift by 32, which Java
        // reduces to a shift of 0, so it would set the lowest width bit.
        sizeAndFlags |= 1 << bit + 24;
    }

    private boolean hasExtraFlags() {
        // ~0xffffff is 0xff000000, which covers the eight flag bits. Any flag set through setFlag
        // makes this true; the size fields never can.
        if ((sizeAndFlags & ~0xffffff) != 0)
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
        loadFrame(data, 0);
    }

    /**
     * Copies the top-left width by height block of the source image into a new image, keeping
     * alpha. setSize runs first, so getWidth2 below returns width, which is used as the scan
     * length of the pixel array. The source image must be at least width by height, or getRGB
     * throws IllegalArgumentException.
     */
    private GameMenu(GameMenu source, int width, int height) {
        setSize(width, height);
        setFlagBit(0);
        int pixels[] = new int[width * height];
        source.image.getRGB(pixels, 0, getWidth2(), 0, 0, width, height);
        image = Image.createRGBImage(pixels, width, height, true);
    }

    private void loadFrame(byte[] data, int bit) {
        // The bytes are decoded only on the first call. Later calls keep the existing image and
        // size and only add another flag. Data that cannot be decoded makes Image.createImage
        // throw IllegalArgumentException before any size or flag is set.
        if (image == null) {
            image = Image.createImage(data, 0, data.length);
            setSize(image.getWidth(), image.getHeight());
        }
        // This must come after setSize, because setSize would wipe it.
        setFlagBit(bit);
    }

    public final void draw(int x, int y) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4), and transform 0 draws the image
        // unchanged.
        paint(x, y, 20, 0);
    }

    /**
     * The third argument is a transform, not an anchor; the anchor stays TOP | LEFT.
     */
    public final void drawTransformed(int x, int y, int transform) {
        paint(x, y, 20, transform);
    }

    /**
     * Anchor 17 is Graphics.TOP | Graphics.HCENTER (16 | 1), so x is the horizontal centre of the
     * image, not its left edge.
     */
    public final void drawTopCentered(int x, int y) {
        paint(x, y, 17, 0);
    }

    public final void paint(int x, int y, int anchor, int transform) {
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

    private void drawRegion(int clipX, int clipWidth, int clipHeight, int x, int y) {
        // Always drawn untransformed with anchor 20 (TOP | LEFT). clipX is passed in the position
        // where drawTransformed passes 0.
        drawRegion(image, clipX, clipWidth, clipHeight, 0, x, y, 20);
    }

    private int indexOf(int value) {
        // With no table there can be no match, so the result is the same as for an absent value.
        if (imageScales == null)
            return -1;
        // This is a linear scan; when a value appears more than once, the first index wins.
        for (int i = 0; i < imageScales.length; i++)
            if (imageScales[i] == value)
                return i;

        return -1;
    }

    public final void drawScaled(int frameX, int frameY, int rotation, int scale) {
        int scaledW = scale * getWidth2() / 100;
        int scaledH = scale * getHeight2() / 100;
        // The size is clamped to at least one pixel so the buffer and drawRGB never get a zero
        // dimension. Scale 1 on a 50-pixel side gives 0 and is raised to 1.
        if(scaledW == 0)
            scaledW = 1;
        if(scaledH == 0)
            scaledH = 1;

        int arrayIndex = indexOf(scale);
        if(arrayIndex != -1)
        {
            // Anchor 20 is TOP|LEFT, so frameX and frameY give the top-left corner.
            drawRegion(images[arrayIndex], 0, images[arrayIndex].getWidth(), images[arrayIndex].getHeight(), rotation, frameX, frameY, 20);
            return;
        }

        if(imageScales != null)
        {
            // This holds the smallest distance found so far. It starts at the largest int, so the
            // first entry always replaces it.
            int bestDiff = 0x7fffffff;
            int idx = arrayIndex;
            for(int pos = 0; pos < imageScales.length; pos++)
            {
                int diff = 0;
                if((diff = Math.abs(imageScales[pos] - scale)) < bestDiff)
                {
                    bestDiff = diff;
                    idx = pos;
                }
            }

            if(scale > imageScales[idx] && scale < imageScales[idx])
            {
                drawRegion(images[idx], 0, images[idx].getWidth(), images[idx].getHeight(), rotation, frameX, frameY, 20);
                return;
            }
        }

        int[] scaledPixels = new int[scaledW * scaledH];
        // With scale 0 no pixels are copied, so the 1x1 buffer stays 0, which drawRGB treats as a
        // fully transparent pixel.
        if(scale != 0) {
            // nearest-neighbour scaling of the source pixels
            int[] sourcePixels = new int[getWidth2() * getHeight2()];
            image.getRGB(sourcePixels, 0, getWidth2(), 0, 0, getWidth2(), getHeight2());
            int srcWidth = getWidth2();
            int srcHeight = getHeight2();
            int dstHeight = scaledH;
            int dstWidth = scaledW;
            int[] dst = scaledPixels;
            int[] src = sourcePixels;
            // Each output row moves exactly srcWidth source pixels (dstWidth*colStep + colRem), so
            // this only skips the extra whole rows of the vertical step. For 10x10 to 4x4, colStep
            // is 2 and colRem is 2, so a row moves 2+3+2+3 = 10. rowSkip is 10/4*10-10 = 10, so
            // each output row moves down two source rows, plus one more each time rowErr reaches
            // 4.
            int rowSkip = srcHeight / dstHeight * srcWidth - srcWidth;
            int rowRem = srcHeight % dstHeight;
            int colStep = srcWidth / dstWidth;
            int colRem = srcWidth % dstWidth;
            int outIdx = 0;
            int srcIdx = 0;
            int rowErr = 0;
            for (int rowsLeft = dstHeight; rowsLeft > 0; rowsLeft--) {
                int colErr = 0;
                for (int colsLeft = dstWidth; colsLeft > 0; colsLeft--) {
                    dst[outIdx++] = src[srcIdx];
                    srcIdx += colStep;
                    // The error term spreads the colRem extra pixels evenly across the row instead
                    // of bunching them at the end.
                    if ((colErr += colRem) >= dstWidth) {
                        colErr -= dstWidth;
                        srcIdx++;
                    }
                }
                srcIdx += rowSkip;
                if ((rowErr += rowRem) >= dstHeight) {
                    rowErr -= dstHeight;
                    srcIdx += srcWidth;
                }
            }
        }

        // apply the requested transform to the pixel buffer
        if(rotation != 0)
        {
            int tmp;
            // Transforms 4, 5, 6 and 7 swap width and height after moving the pixels; 1, 2 and 3
            // keep them. 5 is a quarter turn clockwise: new (x, y) comes from old (y, H-1-x).
            if(rotation == 5)
            {
                int rotated[] = new int[scaledPixels.length];
                for(int col = 0; col < scaledW; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[col * scaledH + row] = scaledPixels[scaledW * (scaledH - 1 - row) + col];

                }

                scaledPixels = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
            // 3 is a half turn. Reversing the whole array reverses both the row order and the
            // pixels within each row.
            if(rotation == 3)
            {
                int rotated[] = new int[scaledPixels.length];
                int pos = 0;
                tmp = scaledPixels.length - 1;
                for(; pos < scaledPixels.length; tmp--)
                {
                       rotated[pos] = scaledPixels[tmp];
                       pos++;
                }    

                scaledPixels = rotated;
            }
            // 6 is a quarter turn counter-clockwise: new (x, y) comes from old (W-1-y, x).
            if(rotation == 6)
            {
                int rotated[] = new int[scaledPixels.length];
                for(int row = 0; row < scaledH; row++)
                    for(int col = 0; col < scaledW; col++)
                        rotated[col * scaledH + row] = scaledPixels[row * scaledW + (scaledW - 1 - col)];

                scaledPixels = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
            // 2 mirrors the image left to right.
            if(rotation == 2)
            {
                int rotated[] = new int[scaledPixels.length];
                for(int col = 0; col < scaledW ; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[row * scaledW  + col] = scaledPixels[row * scaledW + (scaledW - 1 - col)];

                }
                scaledPixels = rotated;
            }
            // 7 mirrors across the anti-diagonal: new (x, y) comes from old (W-1-y, H-1-x).
            if(rotation == 7)
            {
                int rotated[] = new int[scaledPixels.length];
                for(int col = 0; col < scaledW; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[scaledH * (scaledW - 1 - col) + row] = scaledPixels[scaledW * (scaledH - 1 - row) + col];
                }

                scaledPixels = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
            // 1 flips the image top to bottom.
            if(rotation == 1)
            {
                int rotated[] = new int[scaledPixels.length];
                for(int col = 0; col < scaledW; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[row * scaledW + col] = scaledPixels[(scaledH - 1 - row) * scaledW + col];

                }

                scaledPixels = rotated;
            }
            // 4 swaps the axes: new (x, y) comes from old (y, x).
            if(rotation == 4)
            {
                int rotated[] = new int[scaledPixels.length];
                for(int row = 0; row < scaledH; row++)
                {
                    for(int col = 0; col < scaledW; col++)
                        rotated[scaledH * (scaledW - 1 - col) + row] = scaledPixels[scaledW * row + (scaledW - 1 - col)];

                }

                scaledPixels = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
        }

        // processAlpha is true, so the alpha read by getRGB is kept in the output.
        graphics.drawRGB(scaledPixels, 0, scaledW, frameX, frameY, scaledW, scaledH, true);
    }

    private static boolean isBitSet(byte[] data, int bit) {
        // The bits start after a 4-byte header, with bit 0 as the low bit of data[4]. Bit 10 tests
        // data[5] & 4.
        return (data[4 + bit / 8] & 1 << bit % 8) != 0;
    }

    private static int getBitCount(byte[] data) {
        // Bytes 2 and 3 are read as a big-endian unsigned 16-bit value. 0x01, 0x2C gives 300. The
        // masks undo byte sign extension.
        return 0xffff & (short)(0xff00 & data[2] << 8 | 0xff & data[3]);
    }

    public static GameCanvas createCanvas() {
        canvas = new GameCanvas();
        Integer.parseInt(readProperty("Glu-Main-Menu-Items", "0"));
        endSongTimeout = Integer.parseInt(readProperty("Glu-End-Song-Timeout", "0"));
        volumeIncrease = Integer.parseInt(readProperty("Glu-Volume-Increase", "0"));
        frameRate += volumeIncrease;
        forcedOrientation = readProperty("Glu-Force-Orientation", null);
        orientationVariance = Integer.parseInt(readProperty("Glu-Canvas-Variance", "0"));
        // This runs after the orientation and variance properties are read, because
        // updateScreenSize uses both.
        updateScreenSize(canvas.getWidth(), canvas.getHeight());
        lastPortrait = isPortrait();
        return canvas;
    }

    public static void loadConfig(boolean foo) {
        if (foo) {
            // flags[2] is set only here, so demo parameters load in the other branch only if this
            // branch ran first.
            flags[2] = parseBoolean(readProperty("Glu-Demo-Enabled", null));
            if (parseBoolean(readProperty("Glu-Complete-Songlist", "0"))) {
                fullVersion = true;
                return;
            }
        } else {
            appVersion = readProperty("MIDlet-Version", "1.0.0");
            selectLanguage(readProperty("Glu-Locale", null));
            keyLeft = Integer.parseInt(readProperty("Glu-Left-Key-Code", String.valueOf(-6)));
            keyRight = Integer.parseInt(readProperty("Glu-Right-Key-Code", String.valueOf(-7)));
            backKeyCode = Integer.parseInt(readProperty("Glu-Back-Key-Code", String.valueOf(-9999)));
            // A reversed softkey layout swaps the priorities given to the two commands below.
            if (invertKeys = parseBoolean(readProperty("Glu-Softkey-Reverse", null))) {
                okCommandPriority = 2;
                backCommandPriority = 1;
            } else {
                okCommandPriority = 1;
                backCommandPriority = 2;
            }
            softKeyStripHeight = (softKeyStrip = new GameMenu(loadBytes(33554857)))
                    .getHeight2();
            fireChars = "OK".toCharArray();
            command = new Command("+", 1, okCommandPriority);
            backCommand = new Command("-", 1, backCommandPriority);
            leftKeyOffset = Integer.parseInt(readProperty("Glu-Left-Key-Offset", "0"));
            rightKeyOffset = Integer.parseInt(readProperty("Glu-Right-Key-Offset", "0"));
            String keyTrans;
            if ((keyTrans = readProperty("Glu-Key-Trans", null)) != null && !keyTrans.equals("")) {
                try {
                    String tokens[];
                    // Translations come in pairs, so an odd token count is ignored. A non-numeric
                    // token throws, and keyRemap keeps its previous value.
                    if ((tokens = splitString(keyTrans, ' ')).length % 2 == 0) {
                        int[] buf = new int[tokens.length];
                        for (int i = 0; i < buf.length; i++) {
                            buf[i] = Integer.parseInt(tokens[i]);
                        }
                        keyRemap = buf;
                    }
                } catch (Exception e) {
                    System.out.println("JADKEY__KEY_TRANSLATE_TABLE EXCEPTION");
                }
            }

            String controlSpec;
            if ((controlSpec = readProperty("Glu-Control-Table", null)) != null && !(controlSpec.equals(""))) {
                try {
                    String[] parts;
                    String[] array = new String[(parts = splitString(controlSpec, '~')).length];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = parts[i];
                    }
                    controlTable = array;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            lockInput = parseBoolean(readProperty("Glu-Release-All-Keys", null));
            if (flags[2]) {
                loadDemoProperties();
            }
            ignoreNotify = parseBoolean(readProperty("Glu-Ignore-Notify", null));
            // "push" is stored as "2". Any other value is kept as written.
            if ((choice = readProperty("Glu-Wap-Type", "0"))
                    .equals("push")) {
                choice = "2";
            }
            flags[0] = parseBoolean(readProperty("Glu-Upsell-Enabled", null));
            if (flags[0]) {
                pendingName = readProperty("Glu-Upsell-URL", null);
                lazyMenuLabel = getProperty("Glu-Upsell-Menu", getString(570360240));
            }
            useDoubleBuffer = parseBoolean(readProperty("Glu-Use-Double-Buffer", null));
            cheatsEnabled = parseBoolean(readProperty("Glu-Cheats-Enable", null));
            testLocalisation = parseBoolean(readProperty("Glu-Test-Localisation", null));
            idleThreshold = Integer.parseInt(readProperty("Glu-Idle-Threshold", "0"));
            minimumDelay = Integer.parseInt(readProperty(
                    "Glu-Minimum-Delay",
                    (new StringBuffer()).append("").append(Math.max(20, 1)).toString()));

            yieldDelay = Integer.parseInt(readProperty("Glu-Yield-Delay", "100"));
            sfxDisabled = parseBoolean(readProperty("Glu-No-SFX", "false"));
            fullScreenToggle = parseBoolean(readProperty("Glu-Toggle-Fullscreen", "false"));
            // This writes the GameData field, not the field of the same name in this class.
            GameData.onlyTwoDifficulties = parseBoolean(readProperty("Glu-Only-Two-Difficulties", "true"));
            if (connected = !parseBoolean(readProperty("Glu-No-Network", "false"))) {
                serverUrl = getProperty("Glu-NetworkDownload-URL", "http://download.example/app/fe");
                String networkFormat = readProperty("Glu-NetworkDownload-Format", "mp3");
                // Formats other than mp3 and midi leave mode unchanged.
                if (networkFormat != null) {
                    if (networkFormat.equals("mp3")) {
                        mode = 0;
                    } else if (networkFormat.equals("midi")) {
                        mode = 4;
                    }
                }
                try {
                    // A value outside -128..127 or a non-number falls back to 2, and so does 0.
                    songListId = Byte.parseByte(readProperty("Glu-SongList-ID", "50"));
                } catch (Exception e) {
                    songListId = 2;
                }
                if (songListId == 0) {
                    songListId = 2;
                }
            } else {
                RecordStore2.enabled = false;
            }
            String audioControl;
            if ((audioControl = readProperty("Glu-Audio-Control", null)) != null) {
                if (!(audioControl.equals(""))) {
                    try {
                        // Tokens are lowercased and space-separated. Exact matches are tested
                        // before prefix tokens, which carry a number after the prefix, as in
                        // "mtd3". One bad number ends parsing: earlier tokens stay applied and
                        // later ones are skipped.
                        String[] array = splitString(audioControl.toLowerCase(), ' ');
                        for (int i = 0; i < array.length; i++) {
                            String s;
                            if ((s = array[i]).equals("pm")) {
                                prefetchMidi = true;
                            } else if (s.equals("ph")) {
                                prefetchHq = true;
                            } else if (s.equals("rm")) {
                                realizeMidi = true;
                            } else if (s.equals("rh")) {
                                realizeHq = true;
                            } else if (s.equals("cm")) {
                                cpetMidi = true;
                            } else if (s.equals("ch")) {
                                cpetHq = true;
                            } else if (s.equals("ss")) {
                                GameData.stateSync = true;
                            } else if (s.equals("ts")) {
                                GameData.timeSync = true;
                            } else if (s.equals("ppm")) {
                                GameData.prepareMidi = true;
                            } else if (s.equals("pph")) {
                                GameData.prepareHq = true;
                            } else if (s.equals("br")) {
                                GameData.bpmRounding = true;
                            } else if (s.equals("bh")) {
                                GameData.bpmRoundingHalf = true;
                            } else if (s.startsWith("mtd")) {
                                mediaTimeDivisor =
                                        Integer.parseInt(s.substring("mtd".length()));
                            } else if (s.startsWith("om")) {
                                GameData.midiOffset = Integer.parseInt(s.substring("om".length()));
                            } else if (s.startsWith("oh")) {
                                GameData.hqOffset = Integer.parseInt(s.substring("oh".length()));
                            } else if (s.startsWith("mq")) {
                                GameData.msqnError = Integer.parseInt(s.substring("mq".length()));
                            } else if (s.startsWith("td")) {
                                GameData.trackDelay = Integer.parseInt(s.substring("td".length()));
                            } else if (s.startsWith("tso")) {
                                GameData.timeSyncOffset = Integer.parseInt(s.substring("tso".length()));
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            extraSoftkeyTouchArea = Integer.parseInt(readProperty(
                    "Glu-Extra-Softkey-Touch-Area", "0"));
            extraMenuTextOffsetY = Integer.parseInt(readProperty("Glu-Extra-Menu-Text-Offset-Y", "0"));
            Integer.parseInt(readProperty("Glu-Increase-Arrow-Touch-Area", "0"));
            menuDownArrowYOffset = Integer.parseInt(readProperty("Glu-Menu-Down-Arrow-Y-Offset", "0"));
            menuUpArrowYOffset = Integer.parseInt(readProperty("Glu-Menu-Up-Arrow-Y-Offset", "0"));
            menuOffsetY = Integer.parseInt(readProperty("Glu-Menu-Offset-Y", "0"));
            itemOffsetY = Integer.parseInt(readProperty("Glu-Menu-Item-Offset-Y", "0"));
            starOffsetY = Integer.parseInt(readProperty("Glu-Star-Completion-Offset-Y", "0"));
            // This replaces any value set by a "cm" token above.
            cpetMidi = DJHERO.connected;
        }
    }

    private static void loadState() {
        stateLoaded = false;
        if (hasRecordStore(0)) {
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dataInputStream = null;
            try {
                byte[] bytes = readRecord(0);
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                // The read order must match saveState: boolean, four bytes, boolean.
                soundEnabled = (dataInputStream = new DataInputStream(byteArrayInputStream)).readBoolean();
                instrumentIndex = dataInputStream.readByte();
                artistIndex = dataInputStream.readByte();
                counterI = dataInputStream.readByte();
                counterH = dataInputStream.readByte();
                // A stored true only keeps hasData true if it was already true; it never turns
                // it on.
                hasData = dataInputStream.readBoolean() && hasData;
                stateLoaded = true;
            } catch (IOException ie) {
                // A short or unreadable record, such as one hitting end of stream, deletes store
                // 0. Fields read before the failure keep their new values.
                deleteRecordStore(0);
            } finally {
                try {
                    if (byteArrayInputStream != null) {
                        byteArrayInputStream.close();
                    }
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                } catch (IOException ie2) {
                }
            }
        }
        // After a failed or missing load, soundEnabled is false.
        if (!stateLoaded) {
            soundEnabled = false;
        }
        if (flags[2]) {
            if (hasRecordStore(4)) {
                // Only the first byte of record 4 is used.
                playsLeft = readRecord(4)[0];
            } else {
                playsLeft = playLimit;
            }
        }
    }

    public static void saveState() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(32);
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(soundEnabled);
            dataOutputStream.writeByte(instrumentIndex);
            dataOutputStream.writeByte(artistIndex);
            dataOutputStream.writeByte(counterI);
            dataOutputStream.writeByte(counterH);
            dataOutputStream.writeBoolean(hasData);
            // pad the record to 32 bytes
            for (int remaining = 32 - byteArrayOutputStream.size(); remaining-- > 0;) {
                byteArrayOutputStream.write(0);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // data.
            byteArrayOutputStream.close();
            writeRecord(0, 1, byteArrayOutputStream.toByteArray());
        } catch (IOException ie) {
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException ie2) {
            }
        }
    }

    public static void updateScreenSize(int width, int height) {
        // The configured variance is added to the reported height before any orientation check.
        int paddedHeight = height + orientationVariance;
        if (forcedOrientation != null) {
            // When the canvas already matches the forced orientation, its size is remembered. Later
            // mismatched calls restore it, and before any match they swap width and height. With
            // landscape forced, 320x240 is kept and saved. A later 240x320 then becomes 320 wide
            // and 240 high again.
            if (forcedOrientation.equals("landscape") && paddedHeight <= width || forcedOrientation
                    .equals("portrait") && paddedHeight >= width) {
                savedHeight = paddedHeight;
                savedWidth = width;
            } else if (savedHeight == 0) {
                int tmp = paddedHeight;
                paddedHeight = width;
                width = tmp;
            } else {
                paddedHeight = savedHeight;
                width = savedWidth;
            }
            if (useDoubleBuffer) {
                // With a forced orientation, the buffer uses the raw canvas size, not the swapped
                // one.
                createBuffer(canvas.getWidth(), canvas.getHeight());
            }
        } else if (useDoubleBuffer && (backgroundImage == null || paddedHeight > screenHeight || width > screenWidth)) {
            createBuffer(width, paddedHeight);
        }
        screenWidth = width;
        // An odd width rounds down: 241 gives 120.
        halfWidth = width >>> 1;
        screenHeight = paddedHeight;
        halfHeight = paddedHeight >>> 1;
        // This runs after all four size fields are set, so layoutScreen sees the new size.
        layoutScreen();
    }

    public static void runLoop() {
        long delta;
        long currentTime;
        Thread currentThread = Thread.currentThread();
        // A loop thread waits here while another one still owns the loop. It gives up if start()
        // has already replaced it as sleeperThread. It holds the canvas lock while it sleeps.
        synchronized (canvas) {
            while (workerThread != null) {
                if (sleeperThread != currentThread) {
                    return;
                }

                sleep(50);
            }
            workerThread = currentThread;
        }
        do {
            paused = false;

            // busy-wait until at least 10 ms have passed since the last frame
            while ((delta =
                    (currentTime = System.currentTimeMillis()) - lastFrameTime) < 10L) {
                ;
            }

            lastFrameTime = currentTime;

            // When idleThreshold is positive, a frame gap longer than it pauses the game. The
            // default of 0 turns this check off.
            if (idleThreshold > 0 && delta > idleThreshold) {
                pauseGame(false);
            }

            // A gap over one second, e.g. after a stall, reuses the previous frame's delta so
            // tick() never gets a large jump. start() seeds the previous delta with 1000, so the
            // first frame is capped at one second.
            if (delta > 1000L) {
                delta = lastDelta;
            }

            lastDelta = delta;

            if (forcedOrientation != null) {
                if ((forcedOrientation.equals("landscape") && canvas.getHeight() >= canvas.getWidth())
                        || (forcedOrientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
                    pauseGame(false);
                }
            }

            if (gameSuspended) {
                sleep(50);
            } else {
                synchronized (game) {
                    // The pointer flags are latched and cleared once per frame, so each press or
                    // release is handled in exactly one frame.
                    pointerDown = pendingPress;
                    pointerUp = pendingRelease;
                    pendingPress = false;
                    pendingRelease = false;

                    pointerX = pendingPointerX;
                    pointerY = pendingPointerY;
                    pointerHeld = pendingHeld;
                    boolean touched = false;

                    // Layers and the areas within them are walked from last to first, so the
                    // last-added area under the pointer is the only one marked as touched.
                    for (int i = menuOrder.size() - 1; i >= 0; --i) {
                        Object[] data = (Object[]) menuOrder.elementAt(i);

                        for (int n = data.length - 1; n >= 0; --n) {
                            TouchArea area = (TouchArea) data[n];
                            if (area.active) {
                                if (Math.abs(pointerX - area.lastX) <=
                                        5) {
                                    Math.abs(pointerY - area.lastY);
                                }
                            }

                            // A draggable area moves by the pointer's motion since the previous
                            // frame. That is why lastX and lastY are updated only after this
                            // offset.
                            if (area.draggable) {
                                area.x += pointerX - area.lastX;
                                area.y += pointerY - area.lastY;
                            }

                            // A type 9 area fires setFlag(0) once after being held for 500 ms,
                            // e.g. about 31 frames of 16 ms. A holdTime of -1 stops it from
                            // repeating.
                            if (area.type == 9 &&
                                    area.holdTime >= 0) {
                                area.holdTime += (int) delta;

                                if (area.holdTime >= 500) {
                                    setFlag(0);
                                    area.holdTime = -1;
                                }
                            }

                            area.lastX = pointerX;
                            area.lastY = pointerY;
                            // only the topmost area under the pointer counts as touched
                            boolean touchedThis = !touched &&
                                    pointerX >= area.x &&
                                    pointerX < area.x + area.width &&
                                    pointerY >= area.y &&
                                    pointerY < area.y + area.height;
                            if (touchedThis) {
                                touched = true;
                            }

                            // An area counts as pressed only while it is under the pointer and
                            // pointerHeld is set. Leaving it or releasing ends the press.
                            boolean hovered = touchedThis && pointerHeld;
                            boolean stateChanged = area.pressed !=
                                    hovered;
                            area.pressed = hovered;

                            switch (area.type) {
                                case 0:
                                    // A pressed type 0 area queues input 0 on every frame.
                                    // Releasing it clears active.
                                    if (area.pressed) {
                                        addInput(0);
                                    } else if (stateChanged &&
                                            !area.pressed) {
                                        area.active = false;
                                    }

                                    break;

                                default:
                                    break;
                            }

                            if (pointerDown && touchedThis) {
                                TouchArea.fireEvent(area, 0);
                            }

                            if (pointerUp) {
                                TouchArea.fireEvent(area,
                                        (touchedThis ? 1 : 2));
                            }
                        }
                    }

                    frameKeys = pendingKeys;
                    pendingKeys = 0;

                    // Softkey corners are handled on every screen except 100..101 while
                    // Context.state is set.
                    if (currentScreen < 100 || currentScreen > 101 || Context.state ==
                            null) {
                        if (pointerDown) {
                            // Each corner zone is a third of the icon strip's width plus
                            // extraSoftkeyTouchArea. For example, a 96 px strip on 240x320 gives x
                            // <= 32 and y >= 288 on the left.
                            int iconSize = softKeyStrip.getWidth2() / 3;
                            // A value of -1 in leftSoftKeyIcon or rightSoftKeyIcon means that side
                            // has no softkey. invertKeys swaps the sides.
                            boolean left = leftSoftKeyIcon != -1;
                            boolean right = rightSoftKeyIcon != -1;

                            if (invertKeys) {
                                boolean tmp = left;
                                left = right;
                                right = tmp;
                            }

                            if (left && pointerX <= iconSize + extraSoftkeyTouchArea &&
                                    pointerY >=
                                            screenHeight - iconSize - extraSoftkeyTouchArea) {
                                leftPending = true;
                                // A press in a softkey corner is consumed, so code after this
                                // point in the frame does not see it as a press.
                                pointerDown = false;
                            }

                            if (right && pointerX >=
                                    screenWidth - iconSize - extraSoftkeyTouchArea &&
                                    pointerY >=
                                            screenHeight - iconSize - extraSoftkeyTouchArea) {
                                rightPending = true;
                                pointerDown = false;
                            }
                        }

                        if (pointerUp) {
                            int key = 0;
                            int iconSize = softKeyStrip.getWidth2() / 3;

                            // A softkey fires only if the release lands in the same corner where
                            // the press started. The left side is checked first, and the release
                            // ends both presses, wherever it lands.
                            if (leftPending) {
                                if (pointerX <= iconSize + extraSoftkeyTouchArea &&
                                        pointerY >=
                                                screenHeight - iconSize - extraSoftkeyTouchArea) {
                                    key =
                                            invertKeys ? 10485760 :
                                                    20971520;
                                    leftPending = false;
                                }
                            } else if (rightPending && pointerX >=
                                    screenWidth - iconSize - extraSoftkeyTouchArea &&
                                    pointerY >=
                                            screenHeight - iconSize - extraSoftkeyTouchArea) {
                                key = invertKeys ? 20971520 : 10485760;
                                rightPending = false;
                            }

                            if (key != 0) {
                                setFlag(key);
                            }
                            leftPending = false;
                            rightPending = false;
                        }
                    }

                    tick((int) delta);
                }

                // Layout is redone only when portrait and landscape actually flip. lastPortrait is
                // updated afterwards.
                if (lastPortrait != isPortrait()) {
                    layoutScreen();
                }

                lastPortrait = isPortrait();

                // Screen 40 ends the loop after this pass. A pending link is opened in the way
                // each platform expects, and the app is destroyed when that fails and in every
                // branch except "dt", "ftws" and a "cr" request that returns false.
                if (currentScreen == 40) {
                    sleeperThread = null;

                    if (selectedName != null) {
                        DJHERO currentGame = game;
                        String link = selectedName;

                        try {
                            if (DJHERO.platform.equals("ftws")) {
                                DJHERO.dispatch(2,
                                        new Object[]{link});
                            } else if (DJHERO.platform.equals(
                                    "ws")) {
                                currentGame.platformRequest(link);
                                sleep(100);
                                currentGame.notifyDestroyed();

                            } else if (DJHERO.platform.equals(
                                    "dt")) {
                                DJHERO.dispatch(3, null);

                                currentGame.platformRequest(link);
                            } else if (DJHERO.platform.equals(
                                    "cr")) {
                                // On "cr" the app exits only when platformRequest reports that it
                                // must close before the link can be fetched.
                                if (currentGame.platformRequest(
                                        link)) {
                                    currentGame.notifyDestroyed();
                                }
                            } else {
                                currentGame.platformRequest(link);
                                if (!DJHERO.platform.equals(
                                        "dor")) {
                                    currentGame.notifyDestroyed();
                                }
                            }

                        } catch (Exception e) {
                            // the loop has stopped, so the app ends here
                            currentGame.notifyDestroyed();
                        }

                        selectedName = null;

                        // On "dor" the request above leaves the app running, so it is destroyed
                        // here.
                        if (DJHERO.platform.equals("dor")) {
                            game.notifyDestroyed();
                        }
                    } else {
                        game.notifyDestroyed();
                    }
                }
            }

            // Setting frameReady lets paint() draw one new frame. With an offscreen buffer the
            // frame is drawn there, and the canvas pass only draws backgroundImage.
            if (!gameSuspended) {
                frameReady = true;
                if (useDoubleBuffer) {
                    if (bufferGraphics != null) {
                        graphics = bufferGraphics;
                        paint();
                    }
                }

                canvas.repaint();
                canvas.serviceRepaints();
            }

            // The loop sleeps yieldDelay ms while background tasks run (phase2 > 0). Otherwise
            // it sleeps minimumDelay, because delta is always at least 10, so -delta is never
            // positive.
            long sleepTime = yieldDelay;
            if (phase2 == 0) {
                sleepTime = Math.max(0L - delta, minimumDelay);
            }

            endTime += delta;
            if (sleepTime > 0L) {
                sleep(sleepTime);
            }
        } while (sleeperThread == workerThread);

        workerThread = null;
    }

    public static void paint() {
        try {
            synchronized (game) {
                // When painting straight to the canvas while a buffer is loaded, only the finished
                // buffer image is drawn.
                if (useDoubleBuffer && graphics != bufferGraphics) {
                    drawImage(backgroundImage, 0, 0, 0);
                } else {

                    // If no new frame has been produced since the last paint, nothing is redrawn.
                    if (!frameReady) {
                        return;
                    }
                    if (forcedOrientation != null) {
                        // A wrong orientation replaces the screen with a centered message wrapped
                        // to 3/4 of the width. For example, 3 lines of 16 px on a 320 px tall
                        // screen start at y = 136.
                        if ((forcedOrientation.equals("landscape") && canvas.getHeight() >= canvas.getWidth()) || (forcedOrientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {

                            setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                            graphics.setColor(0);
                            fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            graphics.setColor(0xFFFFFF);

                            int wrapWidth = canvas.getWidth() * 3 / 4;
                            String message = getString(570360120);
                            char[] messageChars;
                            char[] lineStarts;
                            char[] lineLengths;
                            int lineCount;
                            int textCenterX;
                            int lineY;
                            int i;

                            if (mainFont == null || message == null) {
                                // If the font or the message is missing, a plain "..." is shown
                                // instead.
                                drawText("...", canvas.getWidth() >> 1, canvas.getHeight() >> 1);
                            } else {
                                char[][] wrapped = mainFont.wrapText(message, wrapWidth);
                                messageChars = wrapped[0];
                                lineStarts = wrapped[1];
                                lineLengths = wrapped[2];
                                lineCount = wrapped[1].length;
                                textCenterX = canvas.getWidth() / 2;
                                lineY = (canvas.getHeight() - lineCount * mainFont.getHeight()) / 2;
                                i = 0;
                                while (i < lineCount) {
                                    mainFont.drawChars(messageChars, lineStarts[i], lineLengths[i], textCenterX, lineY, 0, 0, canvas.getWidth(), canvas.getHeight(), 17);
                                    lineY += mainFont.getHeight();
                                    i++;
                                }
                            }
                            return;
                        }
                    }

                    // The full-screen clear runs once per dirty mark. Screens 9..13 set dirty
                    // again every frame.
                    if (dirty) {
                        resetClip();
                        clearScreen(0);
                        dirty = false;
                    }

                    if (currentScreen >= 100) {
                        switch (currentScreen) {
                            case 100:
                            case 107:
                                break;

                            default:
                                Context.refresh();
                                if (lagGraphShown) {
                                    graphics.setColor(0xff00);
                                    drawLine(0, 0, lagAccumulated, 0);
                                    graphics.setColor(0xffff);
                                    drawLine(0, 1, maxTick, 1);
                                    graphics.setColor(0xff0000);
                                    drawLine(0, 2, lastStep, 2);
                                }
                                break;
                        }
                    } else {
                        switch (currentScreen) {
                            case 2:
                            case 3:
                                resetClip();
                                clearScreen(0);
                                graphics.setColor(0xffffff);

                                if (animating) {
                                    StringBuffer msgBuffer = new StringBuffer("");
                                    int i = 0;
                                    // The number of dots follows cycleIndex.
                                    while (i < cycleIndex) {
                                        msgBuffer.append('.');
                                        i++;
                                    }

                                    drawText(msgBuffer.toString(), halfWidth, screenHeight / 2);

                                    if (cheatsEnabled) {
                                        drawText(LoadingInfo.statusText, halfWidth, (screenHeight / 2) + 15);
                                    }
                                }
                                break;

                            case 5:
                                resetClip();
                                clearScreen(0);
                                graphics.setColor(0xffffff);

                                if (animating) {
                                    StringBuffer msgBuffer = new StringBuffer(lastSelectionText);

                                    int i = 0;
                                    while (i < cycleIndex) {
                                        msgBuffer.append('.');
                                        i++;
                                    }

                                    drawText(msgBuffer.toString(), halfWidth, screenHeight / 2);
                                    if (cheatsEnabled) {
                                        drawText(LoadingInfo.statusText, halfWidth, (screenHeight / 2) + 15);
                                    }
                                }
                                break;

                            case 15:
                            case 14:
                                // The fill color alternates between white and black with the
                                // parity of loadIndex.
                                clearScreen((loadIndex & 1) != 0 ? 0xFFFFFF : 0x000000);
                                activeFrame.paint(screenWidth >> 1, screenHeight >> 1, 0x3, 0);
                                break;

                            case 13:
                                dirty = true;

                                graphics.setColor(0);
                                logo.draw(logoRestX, logoRestY);
                                int rows = 10;
                                // Each of the 10 bands draws scanLines lines. For example, a
                                // height of 120 with logoClock 500 gives 120*500*4/1000/10/3 + 1
                                // = 9 lines, and a logoClock of 0 still gives 1.
                                int scanLines = ((logo.getHeight() * logoClock) << 2) / 1000 / rows / 3 + 1;
                                int i = 0;
                                while (i < rows) {
                                    int startX = logoX;
                                    int endX = logo.getWidth2() + startX;
                                    int startY = logoY + (logo.getHeight() * i) / rows;
                                    int j = 0;
                                    while (j < scanLines) {
                                        drawLine(startX, startY + j, endX, startY + j);
                                        j++;
                                    }
                                    i++;
                                }

                                break;

                            case 12:
                                dirty = true;
                                logo.draw(logoRestX, logoRestY);
                                break;

                            case 11:
                            case 10:
                            case 9:
                                dirty = true;
                                if (activeFrame != null) {
                                    activeFrame.draw(logoX, logoY);
                                }
                                break;
                        }
                    }
                    Cursor.draw();
                    if ((currentScreen < 100 || currentScreen > 101 || Context.state == null) && softKeyIconHeight > 0) {
                        resetClip();

                        // The softkey icons are cut from thirds of softKeyStrip. leftSoftKeyIcon
                        // and rightSoftKeyIcon pick the frame, and leftKeyOffset and rightKeyOffset
                        // inset them from the edges.
                        int iconSize = softKeyStrip.getWidth2() / 3;

                        int leftFrame;
                        int rightFrame;

                        if (invertKeys) {
                            leftFrame = rightSoftKeyIcon;
                        } else {
                            leftFrame = leftSoftKeyIcon;
                        }

                        if (leftFrame != -1) {
                            softKeyStrip.drawRegion(leftFrame * iconSize, iconSize, softKeyIconHeight, leftKeyOffset, screenHeight - softKeyIconHeight);
                        }

                        if (invertKeys) {
                            rightFrame = leftSoftKeyIcon;
                        } else {
                            rightFrame = rightSoftKeyIcon;
                        }

                        if (rightFrame != -1) {
                            softKeyStrip.drawRegion(rightFrame * iconSize, iconSize, softKeyIconHeight, screenWidth - iconSize - rightKeyOffset, screenHeight - softKeyIconHeight);
                        }

                    }

                    if (cheatsEnabled && Context.showCursor) {
                        graphics.setColor(0xFFFFFF);
                        // The pointer marker is a 3x3 white square with a black center pixel.
                        fillRect(pendingPointerX - 1, pendingPointerY - 1, 3, 3);
                        graphics.setColor(0);
                        fillRect(pendingPointerX, pendingPointerY, 1, 1);
                    }

                    if (paused) {
                        resetClip();
                        clearScreen(0);

                    }

                }

                // The frame is marked as consumed so the next paint without a new tick is skipped.
                frameReady = false;
            }

            // This runs outside the game lock, after the frame has been drawn.
            if (flags[2]) {
                if (currentScreen == 14) {
                    if (loadMark == 2) {
                        menuFont.drawString(getString(570360309), halfWidth, screenHeight - (menuFont.getLineHeight() << 1), 17);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    protected static void pauseGame(boolean force) {
        // Screens below 4 never pause.
        if (currentScreen < 4) {
            return;
        }

        if (!gameSuspended) {
            // A forced pause stops the loop thread and marks the game as suspended. A plain pause
            // only clears input and sets skipRequested.
            if (force) {
                sleeperThread = null;
                gameSuspended = true;
                forceSuspended = true;
                onSuspend();
            }

            skipRequested = true;
            clearInput(-1);
            dirty = true;
        }
        // paused is set even when the game is already suspended. runLoop clears it at the start of
        // each frame.
        paused = true;
    }

    protected static void start() {
        updateScreenSize(canvas.getWidth(), canvas.getHeight());
        // A new loop thread is started only when the game is suspended. An old thread still inside
        // runLoop keeps ownership until it exits.
        if (gameSuspended) {
            gameSuspended = false;
            forceSuspended = false;
            lastFrameTime = System.currentTimeMillis();
            lastDelta = 1000L;
            sleeperThread = new Thread(canvas);
            sleeperThread.start();
            sleeperThread.setPriority(1);
        }
    }

    public static String getProperty(String attr, String defaultValue) {
        String value;

        if ((value = game.getAppProperty(attr)) == null) {
            return defaultValue;
        }

        // The attribute value is returned trimmed, and the default is returned only when the
        // attribute is absent.
        return value.trim();
    }

    public static String readProperty(String attr, String defaultValue) {
        return getProperty(attr, defaultValue);
    }

    private static void startThread(int execution) {
        // workerTask selects the task that runWorker runs. The workerArgs array is cleared: the
        // tasks started here take no arguments.
        workerTask = execution;
        workerArgs = null;
        threads[execution] = new Thread(game);
        threads[execution].start();
    }

    private static boolean isPortrait() {
        if (canvas.getWidth() < canvas.getHeight()) {
            return true;
        }
        return false;
    }

    private static boolean orientationMismatch() {
        if (forcedOrientation != null) {
            if ((forcedOrientation.equals("landscape") && canvas.getHeight() >= canvas.getWidth()) || (forcedOrientation.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
                return true;
            }
        }

        return false;
    }

    public static void runWorker() {
        // The task is read once: a task started meanwhile sets workerTask again.
        int task = workerTask;
        // phase2 counts tasks in progress. runLoop reads it to choose its sleep time.
        phase2++;
        try {
            switch (task) {
                default:
                    break;

                case 0:
                    sleep(20);
                    int[] bitmapIds = getIdList(622068020);
                    trackIds = getIdList(622068017);
                    childCount = 0;
                    loadAll(bitmapIds);
                    // loadingAssets stays true only while children is being filled.
                    loadingAssets = true;
                    children =
                            new GameMenu[trackIds.length];

                    for (int i = 0; i < trackIds.length; ++i) {
                        children[i] = new GameMenu(loadBytes(trackIds[i]));
                        ++childCount;

                    }
                    loadingAssets = false;

                    getString(570360343);
                    Vector songLabels =
                            new Vector();
                    int i = 0;

                    for (; i < SongList.tipTitleIds.length; ++i) {
                        if (SongList.tipTitleIds[i] != 0) {
                            // Songs after index 16 are listed only when connected. Each of the
                            // first six non-zero songs is added three times, so those six alone
                            // give 18 labels.
                            if (i > 16) {
                                if (!connected) {
                                    continue;
                                }
                            }

                            String item = getString(
                                    SongList.tipTitleIds[i]);
                            songLabels.addElement(item);

                            if (i < 6) {
                                songLabels.addElement(item);
                                songLabels.addElement(item);
                            }
                        }
                    }

                    loadingSongNames = new String[loadingSongCount = songLabels.size()];
                    i = 0;
                    while (i < loadingSongNames.length) {
                        loadingSongNames[i] = songLabels.elementAt(i).toString();
                        i++;
                    }
                    break;

                case 2:
                    game.platformRequest((String) workerArgs[0]);
                    sleep(100);
                    game.notifyDestroyed();
                    break;

                case 3:
                    game.notifyDestroyed();
                    break;

                case 5:
                    playSong();
                    break;

                case 6:
                    entries2 = null;

                    if (connected) {
                        if (isRetry) {
                            animFrames = 82;
                        }
                    }

                    loadTrackList();
                    break;

                case 7:
                    if (entries2 == null) {
                        // Loading the list reads the saved state again, the name too: keep the
                        // one just entered.
                        String name = defaultName;
                        loadTrackList();
                        defaultName = name;
                    }
                    if (requestSession()) {
                        saveProgress();
                    }
                    break;

                case 8:
                    if (entries2 == null) {
                        loadTrackList();
                    }

                    if (entries2 == null) {
                        break;
                    }
                    if (submitScores()) {
                        loadStatus = 4;
                    } else {
                        loadStatus = 0;
                    }
                    break;

                case 9:
                    boolean[] completed = new boolean[22];

                    i = 0;
                    while (i < completed.length) {
                        // Bit i of completedMask becomes completed[i] for the 22 entries.
                        completed[i] = (completedMask & (1 << i)) != 0;
                        i++;
                    }
                    loadStats(570360077, completed, 22);
                    break;

                case 10:
                    // Both stores are deleted before defaults are restored and saved again.
                    deleteRecordStore(1);
                    deleteRecordStore(0);
                    // the downloaded mixes go too, as the reset question says
                    RecordStore2.deleteAll();
                    resetSaveData();
                    saveProgress();
                    hasData = true;
                    selectedIndex = 0;
                    scrollTime = 0;
                    if (connected) {
                        sendEmptyMessage();
                    }
                    break;
            }
        } catch (Exception e) {
            // failures of background tasks are ignored
        } finally {
            // The finally block always releases the task slot and the phase2 count, even when a
            // task fails.
            phase2--;
            threads[task] = null;
        }
    }

    private static byte[] encodePayload(byte[] payload) {
        // payload must not be null. The 18-byte header lives in a static array that every call
        // overwrites and then copies into the result.
        requestPayload = payload;
        int payloadLength = payload.length;
        buffer[0] = 1;
        buffer[1] = 9;
        // The payload length is stored big-endian in bytes 2..3, e.g. a 300-byte key gives 1 and
        // 44. Lengths above 65535 lose their high bits.
        buffer[2] =
                (byte) (payloadLength >> 8);
        buffer[3] = (byte) payloadLength;
        buffer[4] = 0;
        buffer[5] = 0;
        buffer[6] = 0;
        buffer[7] = 0;
        int usageCount;
        int usageSum = (usageCount = bonus);
        buffer[8] = (byte) (usageCount >> 8);
        buffer[9] = (byte) usageCount;
        buffer[10] = 0;
        buffer[11] = 0;
        buffer[12] = 0;
        buffer[13] = 0;
        buffer[14] = 0;
        buffer[15] = 0;
        buffer[16] = requestType;
        // The successState value is sent with bit 0x20 always set.
        buffer[17] = (byte) (successState | 0x20);
        byte[] salt =
                "CHECKSUM_SALT".getBytes();
        String usageString = new StringBuffer().append(usageSum).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).toString();

        // The key comes only from the fixed salt and the usage string, e.g. "477_0_0_0_0_0" for
        // the default bonus. It therefore changes only with bonus.
        int seed = (hashMix(hashMix(0, null, salt, 4), null, usageString.getBytes(), 4));
        byte[] key = new byte[8];
        // Both halves of the 8-byte key are written from the same seed.
        writeLong(seed, 4, key, 0);
        writeLong(seed, 4, key, 4);
        seed = 0;

        // checksum over header and payload, stored in header bytes 14..15
        if (buffer != null) {
            seed = hashMix(0, key, buffer, 2);
        }

        if (requestPayload != null) {
            seed = hashMix(seed, key, requestPayload, 2);
        }

        // The checksum is computed while header bytes 14..15 still hold zero, so it covers the
        // header with its own slot empty. A receiver has to zero those two bytes again before
        // recomputing.
        writeLong(seed, 2, buffer, 14);
        byte[] result = new byte[buffer.length + requestPayload.length];
        System.arraycopy(buffer, 0, result, 0, buffer.length);
        System.arraycopy(requestPayload, 0, result, buffer.length, requestPayload.length);
        return result;
    }


	/**
	 * Posts the given payload to the server and returns the response body, or
	 * null if nothing could be read.
	 */
	private static byte[] sendRequest(byte[] request) {
		connection = null;
		responseData = null;
		try {
			// Mode 3 opens the connection for both reading and writing; the true flag asks for
			// timeout exceptions.
			connection = (HttpConnection) Connector.open(serverUrl, 3, true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("User-Agent",
					"Profile/MIDP-1.0 Configuration/CLDC-1.0");
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			connection.setRequestProperty("Content-Length",
					String.valueOf(request.length));
			connection.setRequestProperty("Connection", "close");
			OutputStream os = connection.openOutputStream();
			os.write(request);
			os.flush();
			closeOutput(os);
			// Asking for the response code sends the request and waits for the reply before the
			// body is read.
			connection.getResponseCode();
			DataInputStream dis = connection.openDataInputStream();
			// getLength is -1 when the server sends no length; then nothing is read and null is
			// returned.
			int length = (int) connection.getLength();
			if (length > 0) {
				int read = 0;
				int offset = 0;
				responseData = new byte[length];
				// Read until the whole body has arrived or the stream ends
				for (; offset != length && read != -1; read = dis.read(
						responseData, offset, length - offset), offset += read) {
				}
				// a body that ends before its length is no response
				if (read == -1) {
					responseData = null;
				}
			}
			closeInput(dis);
		} catch (Exception e) {
			loadStatus = 0;
			responseData = null;
		} finally {
			closeConnection();
			// Turning full-screen mode off and then on forces the canvas back into full screen,
			// even if it already reports that mode.
			if (fullScreenToggle) {
				canvas.setFullScreenMode(false);
				canvas.setFullScreenMode(true);
			}
		}
		return responseData;
	}

	private static void closeConnection() {
		closeOutput(null);
		Connection current;
		if ((current = connection) != null) {
			try {
				current.close();
			} catch (IOException e) {
			}
		}
		closeInput(null);
		connection = null;
	}

	/**
	 * Fetches the next block of the current file. It returns true only when file 1 is complete. A
	 * false return with loadStatus 4 means the block arrived and more remain; loadStatus 0 means
	 * failure. Call initDownload first.
	 */
	private static boolean downloadChunk() {
		downloading = true;
		busy = false;
		loadStatus = 2;
		requestType = 81;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try {
			// The request is 20 bytes: session, two zero bytes, entry id, a short of 10, mode,
			// file index, bytes already held, client version and a zero byte.
			dos.writeInt(sessionId);
			dos.writeByte(0x00);
			dos.writeByte(0x00);

			dos.writeInt(currentEntry.id);

			dos.writeShort(0x000A);
			dos.writeByte(mode);
			dos.writeByte(chunkIndex);
			dos.writeInt(chunkProgress[chunkIndex]);
			dos.writeByte(songListId);
			dos.writeByte(0);

			// Encode the data into a crypted output
			byte[] buffer = encodePayload(bos.toByteArray());
			closeOutput(dos);
			closeOutput(bos);

			buffer = sendRequest(buffer);
			if (buffer == null) {
				loadStatus = 0;
				return false;
			}
			bis = new ByteArrayInputStream(buffer);
			dis = new DataInputStream(bis);

			// Read the header
			byte header[] = new byte[6];
			try {
				dis.readFully(header);

				// The second header byte gives the header length in 16-bit words
				int bytesLeft = ((header[1] & 0xFF) << 1);

				if (bytesLeft > 6) {
					// Read them in and discard them
					dis.readFully(new byte[bytesLeft - 6]);
				}
			} catch (Exception e) {
				loadStatus = 0;
				return false;
			}

			// The fifth header byte echoes the request type; anything but 81 is treated as a
			// failed download.
			if (header[4] != 81) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}

			// Skip fields that are not needed
			dis.readInt();
			dis.readShort();
			dis.readByte();
			dis.readByte();

			// Get the total size of the file
			int totalSize = dis.readInt();
			int blockSize = dis.readInt();

			// The block must fit in what was received and in the space left in the file, so the
			// copy below stays in bounds.
			if (totalSize < 0 || blockSize < 0
					|| blockSize > dis.available()
					|| chunkProgress[chunkIndex] > totalSize
					|| blockSize > totalSize - chunkProgress[chunkIndex]) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}

			try {
				// A new array is allocated only for a file's first block; later blocks write into
				// the array already there.
				if (chunkProgress[chunkIndex] == 0
						|| chartData[chunkIndex] == null) {
					chartData[chunkIndex] = new byte[totalSize];
				}

			} catch (OutOfMemoryError e) {
				System.out.println("Failed to allocate memory");
				// The rethrown error is caught by the outer handler, so running out of memory ends
				// as a failed download.
				throw e;
			}

			// This catches a server that changes the total size partway through a file.
			if (chartData[chunkIndex].length != totalSize) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}

			byte[] songBytes = new byte[blockSize];

			// Copy the bytes into a local array and then into the main array
			dis.read(songBytes);
			System.arraycopy(songBytes, 0, chartData[chunkIndex],
					chunkProgress[chunkIndex], blockSize);
			chunkProgress[chunkIndex] += blockSize;

			downloadPercent = 0;

			// Generate some progress data
			if (chunkIndex == 1) {
				// Only file 1 reports progress. Example: 30000 of 120000 bytes gives 25.
				downloadPercent = (chunkProgress[chunkIndex] * 100)
						/ totalSize;
			}

			// If we have completed the download of this file then set
			// the status accordingly
			if (chunkProgress[chunkIndex] == totalSize) {
				// Finishing file 0 moves on to file 1 but still returns false, so the caller keeps
				// asking for blocks.
				if (chunkIndex == 0) {
					chunkIndex = 1;
				} else if (chunkIndex == 1) {
					loadStatus = 4;
					return true;
				}
			}

			loadStatus = 4;
			return false;
		} catch (Throwable e) {
			e.printStackTrace();
			loadStatus = 0;
			return false;
		} finally {
			downloading = false;

			// Close all streams
			closeOutput(dos);
			closeOutput(bos);
			closeInput(dis);
			closeInput(bis);
		}
	}

	/**
	 * Two files, both empty with no bytes held, so the first downloadChunk for each allocates its
	 * array.
	 */
	public static void initChunks() {
		chartData = new byte[2][];
		chunkProgress = new int[2];
		for (int i = 0; i < chunkProgress.length; i++) {
			chunkProgress[i] = 0;
		}
	}

	private static boolean requestSession() {
		busy = false;
		loadStatus = 2;
		requestType = 84;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try {
			// Calculate the message size
			int messageSize = (defaultName == null ? 0
					: defaultName.length() + 2) + 2;

			dos.writeShort(messageSize);
			// The same size is sent again as a single byte, keeping only its low 8 bits.
			dos.writeByte(messageSize);
			dos.writeByte(1);
			dos.writeUTF(defaultName);

			// Encode the data into a crypted output
			byte[] buffer = encodePayload(bos.toByteArray());
			closeOutput(dos);
			closeOutput(bos);

			buffer = sendRequest(buffer);
			if (buffer == null) {
				loadStatus = 0;
				return false;
			}
			bis = new ByteArrayInputStream(buffer);
			dis = new DataInputStream(bis);

			// Read the header
			byte headerBytes[] = new byte[6];
			try {
				dis.readFully(headerBytes);

				// The second header byte gives the header length in 16-bit words
				int bytesLeft = ((headerBytes[1] & 0xFF) << 1);
				if (bytesLeft > 6) {
					// Read them in and discard them
					dis.readFully(new byte[bytesLeft - 6]);
				}
			} catch (Exception e2) {
				loadStatus = 0;
				return false;
			}

			// A rejection from the server leaves loadStatus at -4, which callers can tell apart
			// from 0 for a network or format failure.
			if (headerBytes[4] == serverRejectCode) {
				loadStatus = serverRejectCode;
				return false;
			}
			if (headerBytes[4] != 84) {
				System.out.println("Unexpected response!");
				loadStatus = 0;
				return false;
			}
			sessionId = dis.readInt();
		} catch (Exception e) {
			loadStatus = 0;
			return false;
		} finally {
			closeOutput(dos);
			closeOutput(bos);
			closeInput(dis);
			closeInput(bis);
		}

		loadStatus = 4;
		return true;
	}

	private static boolean submitScores() {
		busy = false;
		loadStatus = 2;
		requestType = 83;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.writeInt(sessionId);
			dos.writeByte(0x00);
			dos.writeByte(0x00);
			dos.writeUTF(defaultName);
			// The count includes one extra record, the version record written after the loop. It
			// is a single byte, so more than 254 entries would wrap.
			dos.writeByte((byte) (entries2.length + 1));
			dos.writeByte(mode);

			int totalSize = 0;
			for (int i = 0; i < entries2.length; i++) {
				// With GameData.onlyTwoDifficulties set, every id is sent 20000 higher, and so is
				// the version record below.
				dos.writeInt(GameData.onlyTwoDifficulties ? entries2[i].id + 20000
						: entries2[i].id);
				int size = entries2[i].dataSize();
				dos.writeInt(size);
				totalSize += size;
			}
			// Example: client version 2 gives id 10002, or 30002 with GameData.onlyTwoDifficulties.
			// Its size is the sum of the entry sizes.
			dos.writeInt(10000 + songListId
					+ (GameData.onlyTwoDifficulties ? 20000 : 0));
			dos.writeInt(totalSize);

			// Encode the data into a crypted output
			byte[] buffer = encodePayload(bos.toByteArray());
			closeOutput(dos);
			closeOutput(bos);

			buffer = sendRequest(buffer);
			if (buffer == null) {
				loadStatus = 0;
				return false;
			}
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bis);

			// Read the header
			byte header[] = new byte[6];
			try {
				dis.readFully(header);

				// The second header byte gives the header length in 16-bit words
				int bytesLeft = ((header[1] & 0xFF) << 1);
				if (bytesLeft > 6) {
					// Read them in and discard them
					dis.readFully(new byte[bytesLeft - 6]);
				}
				if (header[4] != 83) {
					System.out.println(new StringBuffer()
							.append("Unexpected response: ").append(header[4])
							.toString());
					loadStatus = 0;
					return false;
				}
			} catch (Exception e) {
				loadStatus = 0;
				return false;
			}
			// the rest of the reply is the leaderboards
			readLeaderboard(dis);
			closeInput(dis);
		} catch (Exception e) {
			loadStatus = 0;
			return false;
		}

		loadStatus = 4;
		return true;
	}

	/**
	 * Runs one demo action and returns the screen or action it leads to, or 0 when nothing
	 * follows.
	 */
	private static int handleDemoAction(int action) {
		int result = 0;
		switch (action) {
		case 32: {
			resultShown = true;
			// "|" in the info text marks a line break. The two placeholders take "plays
			// left/limit" and the time limit in seconds.
			String text = replaceArgs(replace(infoText, "|", "\n"),
					new String[] {
							new StringBuffer().append(playsLeft).append("/")
									.append(playLimit).toString(),
							String.valueOf(timeLimit / 1000) });
			StringBuffer buffer = new StringBuffer();
			buffer.append(text);
			timeSuffix = getString(570360206);
			gameSuffix = getString(570360237);
			if (timeLimit > 0) {
				buffer.append("\n");
				// Both times are in milliseconds and each is truncated separately. Example: limit
				// 120000, used 45500 gives 120 - 45 = 75.
				buffer.append(timeLimit / 1000 - timeUsed / 1000);
				buffer.append(timeSuffix);
			}
			if (gameLimit > 0) {
				buffer.append("\n");
				buffer.append(gameLimit);
				buffer.append(gameSuffix);
			}
			if (playLimit > 0) {
				buffer.append("\n");
				buffer.append(getString(570360249));
				buffer.append(playsLeft);
			}
			initTextBox(buffer.toString(), null, mainFont, 0, 0, screenWidth,
					screenHeight);
			setSoftKeys(3);
			result = 32;
			break;
		}
		case 33:
			// This is an assignment, so upgradeAvailable is reset on every visit; the upgrade
			// dialog opens only when choice is "2".
			if (upgradeAvailable = "2".equals(choice)) {
				confirmTarget = 38;
				menuItems3[0] = new StringBuffer().append(getString(570360298))
						.append("|").append(upgradePrompt).toString();
				if (nextScreen == 18 && !timeExpired) {
					messageFallback = 18;
				} else {
					messageFallback = 40;
					dialogSelection = 0;
				}
				dialogSelection = 0;
				chosenName = demoUrl;
				result = 31;
			}
			break;
		case 34:
			clearKeys();
			initTextBox(demoMessage, null, mainFont, 0, 0, screenWidth,
					screenHeight);
			setSoftKeys(1);
			result = 34;
			nextScreen = 18;
			break;
		case 35:
			showMessage(unavailableText, null, mainFont, 17);
			break;
		case 101:
			// At most one play is charged each time playCounted is clear. The new count is saved
			// at once so it survives a restart.
			if (!playCounted && playsLeft > 0) {
				playsLeft--;
				writeRecord(4, 1, new byte[] { (byte) playsLeft });
				playCounted = true;
			}
			// falls through
		case 57:
			if (currentScreen == 18) {
				boolean playsExpired;
				// A play already charged this session does not count as expired, so the player who
				// used the last play still reaches the info screen.
				if (playLimit > 0 && playsLeft <= 0 && !playCounted) {
					demoMessage = playExpiredText;
					nextScreen = 18;
					playsExpired = true;
				} else {
					playsExpired = false;
				}
				if (playsExpired) {
					demoMessage = playExpiredText;
					result = handleDemoAction(34);
				} else if (!resultShown) {
					result = handleDemoAction(32);
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	private static void loadDemoProperties() {
		demoUrl = getProperty("Glu-Demo-URL", null);
		menuItems3[3] = getProperty("Glu-Demo-Menu", getString(570360225));
		playLimit = Integer.parseInt(getProperty("Glu-Demo-Play-Limit", "0"));
		timeLimit = Integer.parseInt(getProperty("Glu-Demo-Time-Limit", "0"));
		// Every limit must be a decimal integer, or parseInt throws. The game limit defaults to 2
		// and the others to 0, which turns them off.
		gameLimit = Integer.parseInt(getProperty("Glu-Demo-Game-Limit", "2"));
		infoText = getProperty("Glu-Demo-Info-Text", getString(570360239));
		playExpiredText = getProperty("Glu-Demo-Play-Exp", getString(570360333));
		backText = getProperty("Glu-Demo-Time-Exp-Prompt",
				getString(570360344));
		if ((upgradePrompt = getProperty("Glu-Demo-Upgrade-Prompt", null)) == null) {
			"2".equals(choice);
			upgradePrompt = getString(570360332);
		}
		unavailableText = getProperty("Glu-Demo-Unavailable-Text",
				getString(570360329));
	}

	/**
	 * Advances the demo timer and maps key presses on the demo screens to the
	 * next demo action, or 0 if there is none.
	 */
	private static int updateDemo(int elapsed) {
		int result = 0;
		// Each key is a bitmask. Either key of a pair counts as back or as confirm.
		boolean backPressed = isKeyPressed(8388608) || isKeyPressed(2097152);
		boolean confirmPressed = isKeyPressed(16) || isKeyPressed(4194304);
		int next;
		// Time runs only on screens above 100 with a time limit set, and expires only while phase2
		// is 0. The elapsed time is added to timeUsed in milliseconds.
		if (currentScreen > 100 && timeLimit > 0) {
			timeUsed += elapsed;
			boolean expired;
			if (phase2 == 0 && timeUsed > timeLimit) {
				demoMessage = backText;
				expired = true;
			} else {
				expired = false;
			}
			if (!expired) {
				return result;
			}
			demoMessage = backText;
			timeExpired = true;
			nextScreen = 40;
			next = 34;
		} else {
			switch (currentScreen) {
			case 32:
				if (confirmPressed) {
					next = 57;
					break;
				}
				if (backPressed) {
					next = 18;
					break;
				}
				return result;
			case 33:
				// When the next screen is 100 or above, confirm leaves this screen; otherwise back
				// does.
				if (nextScreen >= 100 ? confirmPressed : backPressed) {
					if (!upgradeAvailable && nextScreen >= 100) {
						next = 40;
						break;
					}
					next = 18;
					break;
				}
				return result;
			case 34:
				if (confirmPressed) {
					next = 33;
					break;
				}
				return result;
			default:
				return result;
			}
		}
		result = next;
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// GraphicsWrapper

	/**
	 * Set the Graphics Object used to draw with.
	 * 
	 * @param gfx
	 *            The Graphics Object to draw with.
	 */
	public static void setGraphics(Graphics gfx) {
		graphics = gfx;
	}

	/**
	 * The old buffer is dropped before the new one is made, so both never need to be referenced at
	 * once.
	 */
	private static void createBuffer(int w, int h) {
		backgroundImage = null;
		backgroundImage = Image.createImage(w, h);
		bufferGraphics = backgroundImage.getGraphics();
	}

	/**
	 * Translate the coordinate system.
	 * 
	 * @param x
	 *            Translate in the X direction.
	 * @param y
	 *            Translate in the Y direction.
	 */
	public static void translate(int x, int y) {
		graphics.translate(x, y);
	}

	/**
	 * Returns the current colour for the Graphics.
	 * 
	 * @return The current colour.
	 */
	public static int getColor() {
		return graphics.getColor();
	}

	/**
	 * Sets the current colour for the Graphics.
	 * 
	 * @param colour
	 *            The colour to render in the RGB format (0x00RRGGBB).
	 */
	public static void setColor(int colour) {
		graphics.setColor(colour);
	}

	/**
	 * Sets the current font for the Graphics.
	 * 
	 * @param font
	 *            The font to draw with.
	 */
	public static void setFont(Font font) {
		graphics.setFont(font);
	}

	/**
	 * Returns the X coordinate of the top left of the Clipping area of the
	 * Graphics.
	 * 
	 * @return The X coordinate of the top left.
	 */
	public static int getClipX() {
		return graphics.getClipX();
	}

	/**
	 * Returns the Y coordinate of the top left of the Clipping area of the
	 * Graphics.
	 * 
	 * @return The Y coordinate of the top left.
	 */
	public static int getClipY() {
		return graphics.getClipY();
	}

	/**
	 * Returns the width of the Clipping area for the Graphics.
	 * 
	 * @return The width of the clip area.
	 */
	public static int getClipWidth() {
		return graphics.getClipWidth();
	}

	/**
	 * Returns the height of the Clipping area for the Graphics.
	 * 
	 * @return The height of the clip area.
	 */
	public static int getClipHeight() {
		return graphics.getClipHeight();
	}

	/**
	 * Sets the Clip of the current Graphics to the area defined by the
	 * parameters.
	 * 
	 * @param x
	 *            Left X coordinate of the clip area.
	 * @param y
	 *            Top Y coordinate of the clip area.
	 * @param width
	 *            Width of the clip area.
	 * @param height
	 *            Height of the clip area.
	 */
	public static void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	/**
	 * Draw a line.
	 * 
	 * @param x1
	 *            Point 1 x
	 * @param y1
	 *            Point 1 y
	 * @param x2
	 *            Point 2 x
	 * @param y2
	 *            Point 2 y
	 */
	public static void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	/**
	 * Fill a rectangle.
	 * 
	 * @param x
	 *            Left X coordinate of rectangle.
	 * @param y
	 *            Top Y coordinate of rectangle.
	 * @param width
	 *            Width of rectangle to draw.
	 * @param height
	 *            Height of rectangle to draw.
	 */
	public static void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Draw a rectangle.
	 * 
	 * @param x
	 *            Left X coordinate of rectangle.
	 * @param y
	 *            Top Y coordinate of rectangle.
	 * @param width
	 *            Width of rectangle to draw.
	 * @param height
	 *            Height of rectangle to draw.
	 */
	public static void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	private static void drawText(String text, int x, int y) {
		// x is the horizontal centre of the text and y its top.
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Copy chars to the Graphics and draw them.
	 * 
	 * @param data
	 *            The char array to be copied into the graphics and drawn.
	 * @param offset
	 *            The offset from the start of the char array to start the copy
	 *            from.
	 * @param length
	 *            The number of chars to copy into the graphics.
	 * @param x
	 *            The X coordinate of the top left of the area the text is to be
	 *            rendered in.
	 * @param y
	 *            The Y coordinate of the top left of the area the text is to be
	 *            rendered in.
	 */
	public static void drawChars(char data[], int offset, int length, int x,
			int y) {
		graphics.drawChars(data, offset, length, x, y, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Draw an image at some position in this graphics element.
	 * 
	 * @param image
	 *            The image to render.
	 * @param x
	 *            The X coordinate to render the image at.
	 * @param y
	 *            The Y coordinate to render the image at.
	 * @param anchor
	 *            The anchor point to use for the position.
	 */
	private static void drawImage(Image image, int x, int y, int anchor) {
		graphics.drawImage(image, x, y, anchor);
	}

	/**
	 * Draw a region from the top row of an Image.
	 * 
	 * @param image
	 *            The source Image.
	 * @param x
	 *            The source X coordinate (left); the source Y is always 0.
	 * @param width
	 *            The width of the region to render.
	 * @param height
	 *            The height of the region to render.
	 * @param transform
	 *            The transform to use to render the region.
	 * @param xDest
	 *            The X coordinate of the point to render the region at.
	 * @param yDest
	 *            The Y coordinate of the point to render the region at.
	 * @param anchor
	 *            The anchor point to use for the destination point. See
	 *            Graphics for the formatting of this anchor point.
	 */
	private static void drawRegion(Image image, int x, int width, int height,
			int transform, int xDest, int yDest, int anchor) {
		graphics.drawRegion(image, x, 0, width, height, transform, xDest,
				yDest, anchor);
	}

	/**
	 * Loads the sound with the given resource id.
	 */
	public static void prepareSound(int soundId) {
		loadPlayer(soundId, null, 0);
	}

	/**
	 * Id 0 means no sound. A player is made only when none is cached for the id, or when a reload
	 * is forced. startSound runs even if no player could be made.
	 */
	public static void loadPlayer(int id, byte[] data, int type) {
		if (id == 0) {
			return;
		}
		if (players == null) {
			players = new Hashtable();
		}
		boolean playerPrefetch = false;
		boolean playerRealize = false;
		boolean playerCPET = false;

		// Is it MIDI or HQ ?
		int format = type;
		if (data == null) {
			// Without data, bits 24 to 28 of the id give the format.
			format = id & 0x1F000000;
		}
		boolean isMIDI = (format == 0x0B000000);
		boolean isHQ = (format == 0x0A000000);
		// Set MIDI flags
		if (isMIDI) {
			if (prefetchMidi) {
				playerPrefetch = true;
			}
			if (realizeMidi) {
				playerRealize = true;
			}
			if (cpetMidi) {
				playerCPET = true;
			}
		}
		// Set HQ flags
		else if (isHQ) {
			if (prefetchHq) {
				playerPrefetch = true;
			}
			if (realizeHq) {
				playerRealize = true;
			}
			if (cpetHq) {
				playerCPET = true;
			}
		}
		Integer key = new Integer(id);
		if ((players.get(key) == null) || (DJHERO.forceReload)) {
			if (playerCPET) {
				releaseSound(id);
			}

			Player newPlayer = createPlayer(id, data, type);
			if (newPlayer != null) {
				try {
					// Realize takes precedence over prefetch. A failure here is ignored and the
					// player is still cached.
					if (playerRealize) {
						newPlayer.realize();
					} else if (playerPrefetch) {
						newPlayer.prefetch();
					}
				} catch (Exception e) {
				}
				players.put(key, newPlayer);
			}
			startSound(id);
		}
	}

	/**
	 * Returns null if the stream cannot be opened or no player can be made. Any unknown type is
	 * played as WAV.
	 */
	private static Player createPlayer(int id, byte[] data, int type) {
		Player newPlayer = null;
		InputStream stream = null;

		// Is it MIDI or HQ ?
		if (data == null) {
			type = id & 0x1F000000;
		}
		String mime = null;
		boolean isMIDI = (type == 0x0B000000);
		boolean isMP3 = (type == 0x0A000000);
		boolean isAMR = (type == 0x12000000);
		boolean isADPCM = (type == 0x10000000);

		if (isMIDI) {
			mime = "audio/midi";
		} else if (isMP3) {
			mime = "audio/mpeg";
		} else if (isAMR) {
			mime = "audio/amr";
		} else if (isADPCM) {
			mime = "audio/adpcm";
		} else {
			mime = "audio/x-wav";
		}
		try {
			stream = null;
			if (data == null) {
				stream = openStream(id);
			} else {
				stream = new ByteArrayInputStream(data);
			}
			newPlayer = Manager.createPlayer(stream, mime);
		} catch (Exception e) {
			closeInput(stream);
			newPlayer = null;
		}
		return newPlayer;
	}

    public static void playSound(int soundId) {
        if (!soundEnabled || soundId == 0)
            return;
        if (soundEnabled && soundId != 0) {

            boolean prefetch = false;      // prefetch the player before starting it
            boolean reload = false;        // load a fresh player instead of the cached one

            int cat;
            // Bits 24–28 of the id give its category. Only the two categories below have prefetch
            // and reload options.
            if ((cat = soundId & 0x1f000000) == 184549376) {
                if (prefetchMidi) prefetch = true;
                if (cpetMidi) reload = true;
            } else if (cat == 167772160) {
                if (prefetchHq) prefetch = true;
                if (cpetHq) reload = true;
            }
            // With DJHERO.exclusiveSound, every other sound is stopped first; otherwise only an
            // earlier play of the same id is stopped.
            if (DJHERO.exclusiveSound)
                stopAllSounds();
            else
                stopSound(soundId);

            Player p;
            // A reload builds a fresh player through loadPlayer. If the table still has no entry, a
            // player is created directly.
            if (!reload && players != null) {
                Integer key = new Integer(soundId);
                p = (Player) players.get(key);
            } else {
                loadPlayer(soundId, null, 0);
                Integer key = new Integer(soundId);
                p = (Player) players.get(key);
            }
            if (p == null) {
                p = createPlayer(soundId, null, 0);
            }
            currentPlayer = p;
            try {
                // Errors while starting are swallowed, which leaves currentPlayer set to a player
                // that may not be playing.
                p.setLoopCount(1);
                if (prefetch) {
                    p.prefetch();
                }
                p.start();
            } catch (Exception e) {
            }
        }
    }

    private static void setVolume(int level) {
        try {
            VolumeControl vc = null;
            // With no current player, the NullPointerException ends in the catch and only a stack
            // trace is printed.
            if ((vc = (VolumeControl) currentPlayer.getControl("VolumeControl")) != null)
                vc.setLevel(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getPlayerPosition(int soundId) {
        Integer key = new Integer(soundId);
        Player p = null;
        long pos = 0L;
        if ((p = (Player) players.get(key)) != null)
            try {
                pos = p.getMediaTime();
            } catch (Exception e) {
            }
        return pos;
    }

    public static void stopAllSounds() {
        if (players == null)
            return;
        Enumeration enumeration = players.keys();
        while (enumeration.hasMoreElements())
            stopSound(((Integer) (enumeration.nextElement())).intValue());
    }

    public static void stopSound(int soundId) {
        if (players == null)
            return;
        Integer key = new Integer(soundId);
        Player p = (Player) players.get(key);

        // Players of these categories are closed after stopping instead of kept
        boolean release = false;
        if ((soundId & 0x1f000000) == 184549376) {
            if (cpetMidi)
                release = true;
        } else if ((soundId & 0x1f000000) == 167772160) {
            if (cpetHq)
                release = true;
        }
        // Players in any state other than STARTED or PREFETCHED are left as they are and are not
        // released, even in a releasing category.
        if (p != null && (p.getState() == Player.STARTED || p.getState() == Player.PREFETCHED)) {
            try {
                p.stop();
                // A kept player goes back to REALIZED. If either prefetch flag is on, it is
                // prefetched again so it is ready for the next start.
                if (!release) {
                    p.deallocate();
                    if (prefetchMidi || prefetchHq)
                        p.prefetch();
                }
            } catch (Exception e) {
            }
            if (currentPlayer == p)
                currentPlayer = null;
            // A released player is closed and dropped from players, so the next play has to build
            // a new one.
            if (release)
                releaseSound(soundId);
        }
    }

    public static void releaseSound(int soundId) {
        if (soundId == 0 || players == null)
            return;
        Integer key = new Integer(soundId);
        Player p = (Player) players.remove(key);
        if (p != null)
            p.close();
    }

    public static boolean isPlaying(int soundId) {
        Integer key = new Integer(soundId);
        Player p = null;
        if ((p = (Player) players.get(key)) != null && p.getState() == Player.STARTED)
            return true;
        return false;
    }

    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    private static short writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return value;
    }

    // Resources of type 0x06 with no sub-bank are built from a base resource and
    // an overlay copied over it at byte offset 41.
    public static byte[] getData(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                // dimensions holds the base id at index and the overlay id two entries later. The
                // base goes through getData, so it may itself be composed.
                int baseId = dimensions[index];
                int overlayId = dimensions[index + 2];
                byte[] base = getData(baseId);
                byte[] overlay = loadBytes(overlayId);
                // With no overlay, the base array is returned as is, not as a copy.
                if (overlay == null) {
                    return base;
                }
                // The overlay is written into a copy, so the base stays unchanged. base.length
                // must be at least 41 plus the overlay length, or arraycopy throws.
                byte[] merged = new byte[base.length];
                System.arraycopy(base, 0, merged, 0, base.length);
                System.arraycopy(overlay, 0, merged, 41, overlay.length);
                return merged;
            }
        }
        return loadBytes(id);
    }

    // One-at-a-time hash over both arrays, folded to 16 bits (bits == 2) or 8 bits (bits == 8).
    private static int hashMix(int hash, byte[] first, byte[] second, int bits) {
        // Any other bits value returns the starting hash untouched. Bytes are signed, so 0xFF adds
        // -1.
        if (bits == 2 || bits == 4 || bits == 8) {
            if (first != null) {
                for (int i = 0; i < first.length; i++) {
                    int sum = hash + first[i];
                    int mixed = sum + (sum << 10);
                    hash = mixed ^ mixed >> 6;
                }
            }
            if (second != null) {
                for (int i = 0; i < second.length; i++) {
                    int sum = hash + second[i];
                    int mixed = sum + (sum << 10);
                    hash = mixed ^ mixed >> 6;
                }
            }
            // With bits == 4, all 32 bits of this final mix are kept.
            int mixed = hash + (hash << 3);
            int shifted = mixed ^ mixed >> 11;
            hash = shifted + (shifted << 15);
            if (bits != 4) {
                // Folds by XOR of the halves: 0x12345678 becomes 0x1234 ^ 0x5678 = 0x444C, and for
                // 8 bits 0x44 ^ 0x4C = 0x08.
                hash = hash >> 16 & 0xffff ^ hash & 0xffff;
                if (bits != 2) {
                    hash = hash >> 8 & 0xff ^ hash & 0xff;
                }
            }
        }
        return hash;
    }

    // Returns a random number in [0, range).
    private static int randomInt(int range) {
        if (range == 0) {
            return 0;
        }
        // Scales instead of taking a remainder. For range 10 the divisor is 214748365, so the
        // largest value, 2147483647, gives 9.
        return 0 + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / range + 1);
    }

    /**
     * values must be ascending. A negative high searches the whole array, while a non-negative one
     * limits the search to indices 0..high. Returns -1 when key is absent; with duplicates, any
     * matching index may come back.
     */
    public static int binarySearch(int[] values, int key, int high) {
        if (high < 0) {
            high = values.length - 1;
        }
        int low = 0;
        while (low <= high) {
            // + binds tighter than >>, so this is (low + high) / 2.
            int mid = low + high >> 1;
            int value = values[mid];
            if (key < value) {
                high = mid - 1;
                continue;
            }
            if (key <= value) {
                return mid;
            }
            low = mid + 1;
        }
        return -1;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            // An interrupted sleep ends early and clears sleeperThread.
            sleeperThread = null;
        }
    }

    // ── RecordStore file access ────────────────────────────────────────────────

    private static String recordStoreName(int slot) {
        // Slot 3 gives "djhero_3".
        return new StringBuffer().append("djhero").append("_").append(String.valueOf(slot)).toString();
    }

    private static void deleteRecordStore(int slot) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(slot));
        } catch (Exception e) {
        }
    }

    private static boolean hasRecordStore(int slot) {
        RecordStore rs = null;
        int num = 0;
        try {
            rs = RecordStore.openRecordStore(recordStoreName(slot), false);
            num = rs.getNumRecords();
        } catch (Exception e) {
        }
        closeStore(rs);
        // True only if the store exists and holds at least one record. A missing store is caught
        // and counts as empty.
        if (num != 0) {
            return true;
        }
        return false;
    }

    private static byte[] readRecord(int slot) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName(slot), false);
            // The data always lives in record 1; any failure returns null.
            data = rs.getRecord(1);
        } catch (Exception e) {
        }
        closeStore(rs);
        return data;
    }

    private static boolean writeRecord(int slot, int recordId, byte[] data) {
        boolean success = false;
        RecordStore rs = null;
        String name = recordStoreName(slot);
        try {
            // An existing store is opened first, and a new one is created only if that fails.
            try {
                rs = RecordStore.openRecordStore(name, false);
            } catch (Exception e) {
                closeStore(null);
                rs = RecordStore.openRecordStore(name, true);
            }
            try {
                // If recordId does not exist yet, the data is added instead. addRecord assigns the
                // store's next id, which may differ from recordId.
                rs.setRecord(recordId, data, 0, data.length);
                success = true;
            } catch (InvalidRecordIDException ex) {
                rs.addRecord(data, 0, data.length);
                success = true;
            }
        } catch (Exception e) {
        }
        closeStore(rs);
        // Returns false on any other failure, including null data.
        return success;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // ── String utilities ───────────────────────────────────────────────────────

    // Replaces %0s, %1s, … with the supplied arguments, then replaces "%s" with "s"
    private static String replaceArgs(String text, String[] args) {
        // Numbered placeholders are replaced first, so "%0s scored %1s" with {"A", "9"} gives "A
        // scored 9" before the bare "%s" pass runs.
        for (int i = 0; i < args.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append("%");
            sb.append(i);
            sb.append("s");
            text = replace(text, sb.toString(), args[i]);
        }
        return replace(text, "%s", "s");
    }

    private static String replace(String text, String target, String replacement) {
        if (replacement == null) replacement = "";
        // Each pass searches again from the start, so the replacement must not contain the target
        // or the loop never ends. A null replacement removes the target.
        for (int index; (index = text.indexOf(target)) != -1; ) {
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, index));
            sb.append(replacement);
            sb.append(text.substring(index + target.length()));
            text = sb.toString();
        }
        return text;
    }

    public static String[] toArray(Vector vector) {
        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    // Returns true if the string is "true" (any case) or "1"
    public static boolean parseBoolean(String value) {
        if (value != null && (
                "true".equals(value.toLowerCase())
                        || "1".equals(value))) {
            return true;
        }
        return false;
    }

    private static String[] splitString(String text, int separator) {
        Vector parts = new Vector();
        int pos = 0;
        int idx;
        // Empty pieces are kept: "a,,b" split on ',' gives "a", "", "b", and an empty text gives
        // one empty string.
        while ((idx = text.indexOf(separator, pos)) != -1) {
            parts.addElement(text.substring(pos, idx));
            pos = idx + 1;
        }
        // Add the final part (after the last delimiter or the whole string)
        parts.addElement(text.substring(pos));
        return toArray(parts);
    }

    private static boolean isTimerActive(int timer) {
        return timerActive[timer];
    }

    private static void setTimer(int timer, int duration) {
        // A period of 0 makes a one-shot timer.
        timerPeriod[timer] = 0;
        timerRemaining[timer] = duration;
        timerActive[timer] = true;
    }

    // Starts timer 1 as a repeating 250 ms timer
    private static void initTimers() {
        setTimer(1, 250);
        timerPeriod[1] = 250;
    }

    // Decrements the timer by `elapsed`. Returns true if it just expired.
    private static boolean tickTimer(int timer, int elapsed) {
        boolean expired = false;
        if (timerActive[timer]) {
            timerRemaining[timer] -= elapsed;
            if (timerRemaining[timer] <= 0) {
                if (timerPeriod[timer] > 0) {
                    // Overshoot carries over: 250 remaining minus 300 elapsed leaves -50, which
                    // becomes 200. Only one expiry is reported per tick, even if elapsed spans
                    // several periods.
                    timerRemaining[timer] += timerPeriod[timer];
                } else {
                    timerActive[timer] = false;
                }
                expired = true;
            }
        }
        return expired;
    }

    public static void clearScreen(int color) {
        graphics.setColor(color);
        fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void pushClip2() {
        // Each level takes four ints: x, y, width and height. clipStack2 needs four slots per
        // nesting level, and every pop must match a push.
        clipStack2[historyIndex] = graphics.getClipX();
        clipStack2[historyIndex + 1] = graphics.getClipY();
        clipStack2[historyIndex + 2] = graphics.getClipWidth();
        clipStack2[historyIndex + 3] = graphics.getClipHeight();
        historyIndex += 4;
    }

    public static void popClip2() {
        historyIndex -= 4;
        setClip(clipStack2[historyIndex], clipStack2[historyIndex + 1],
                clipStack2[historyIndex + 2], clipStack2[historyIndex + 3]);
    }

    private static void resetClip() {
        setClip(0, 0, screenWidth, screenHeight);
    }

    // Writes the low `count` bytes of `value` into `data` at `offset`, MSB first.
    private static void writeLong(long value, int count, byte[] data, int offset) {
        for (int i = 0; i < count; i++) {
            // Big-endian: value 0x1234 with count 2 stores 0x12, then 0x34.
            data[offset + count - i - 1] = (byte) (value & 255L);
            value >>= 8;
        }
    }

    private static void closeInput(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private static void closeOutput(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean handleKey(int code, boolean wasKeyPressed) {
        // While navState is 2, every key is consumed and nothing is recorded.
        if (navState == 2)
            return true;
        // keyRemap holds (from, to) pairs. The loop goes on after a match, so a later pair can
        // remap the result of an earlier one.
        if (clipEnabled && keyRemap != null) {
            for (int i = 0; i < keyRemap.length; i += 2)
                if (keyRemap[i] == code)
                    code = keyRemap[i + 1];
        }
        int mapped = mapKeyCode(code);
        if (wasKeyPressed) {
            int leftAction = 1;              // 1 = left command, -1 = right command
            int rightAction = -1;            // command for the right soft key

            if (invertKeys) {
                leftAction = -1;
                rightAction = 1;
            }

            boolean handled = false;
            int action = 0;
            // Soft key codes match in either sign. invertKeys swaps which command each side fires.
            if (code == keyLeft || code == -keyLeft) {
                action = leftAction;
                handled = true;
            } else if (code == keyRight || code == -keyRight) {
                action = rightAction;
                handled = true;
            }

            if (handled) {
                Command c = GameMenu.command;
                char[] chars = leftSoftKeyLabel;
                if (action == -1) {
                    c = backCommand;
                    chars = rightSoftKeyLabel;
                }

                // Because labels are compared by identity, a soft key showing no label is
                // swallowed without firing its command.
                if (chars != emptyLabel) {
                    handleCommand(c);
                }
                return true;
            }
            // Back/exit key
            if (code == backKeyCode && rightSoftKeyLabel != emptyLabel) {
                setFlag(10485760);
                return true;
            }

            // A press is recorded both as held and as new; a release only clears the held bit.
            addInput(mapped);
            setFlag(mapped);
        } else {
            clearInput(mapped);
        }
        if (mapped == 1073741824)
            return false;
        return true;
    }

    private static int mapKeyCode(int code) {
        // Codes 48–57, 35 and 42 are the MIDP Canvas key codes for 0–9, # and *. Several results
        // carry two bits, so the digit also counts as a direction or fire: 262400 is 262144 | 256,
        // the same 256 that UP returns. Likewise 65600 is 65536 | 64 (LEFT), 16416 is 16384 | 32
        // (RIGHT), 4224 is 4096 | 128 (DOWN), and 16810000 is 16777232 | 32768, the FIRE value
        // plus one more bit.
        if (48 == code)
            return 1048576;
        if (49 == code)
            return 524288;
        if (50 == code)
            return 262400;
        if (51 == code)
            return 131072;
        if (52 == code)
            return 65600;
        if (53 == code)
            return 16810000;
        if (54 == code)
            return 16416;
        if (55 == code)
            return 8192;
        if (56 == code)
            return 4224;
        if (57 == code)
            return 2048;
        if (35 == code)
            return 1024;
        if (42 == code)
            return 512;
        int action = 0;
        try {
            action = canvas.getGameAction(code);
        } catch (Exception e) {
            System.out.println("Exception thrown");
            e.printStackTrace();
        }
        // Game actions follow MIDP: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE, 9–12 GAME_A to GAME_D.
        // With inputMode 101 on screens numbered 100 or more, directions and fire map to a
        // separate set of bits, so checks on one set never see the other.
        switch (action) {
            case 5:
                if (inputMode == 101 && currentScreen >= 100)
                    return 33554432;
                return 32;
            case 1:
                if (inputMode == 101 && currentScreen >= 100)
                    return 536870912;
                return 256;
            case 6:
                if (inputMode == 101 && currentScreen >= 100)
                    return 67108864;
                return 128;
            case 2:
                if (inputMode == 101 && currentScreen >= 100)
                    return 268435456;
                return 64;
            case 12:
                return 1;
            case 11:
                return 2;
            case 10:
                return 4;
            case 9:
                return 8;
            case 8:
                if (inputMode == 101 && currentScreen >= 100)
                    return 134217728;
                return 16777232;
            default:
                // Keys with no digit code and no game action get 1073741824, which makes handleKey
                // return false.
                return 1073741824;
        }
    }

    public static boolean hasFlag(int mask) {
        if ((frameKeys & mask) != 0)
            return true;
        return false;
    }

    public static boolean isKeyPressed(int mask) {
        return hasFlag(mask);
    }

    public static void setFlag(int mask) {
        pendingKeys |= mask;
    }

    public static void pressKey(int mask) {
        setFlag(mask);
    }

    private static void addInput(int mask) {
        // These two masks are never held; they only appear as new presses through setFlag.
        if (mask != 4194304 && mask != 2097152)
            heldKeys |= mask;
    }

    private static void clearInput(int mask) {
        // With lockInput set, releasing any key clears every held key.
        if (!lockInput)
            heldKeys &= ~mask;
        else
            heldKeys = 0;
    }

    public static void handleCommand(Command cmd) {
        int pri;
        if (cmd != null) {
            // Commands are told apart by priority, which has to equal one of the soft key indices.
            if ((pri = cmd.getPriority()) == okCommandPriority)
                setFlag(20971520);
            else if (pri == backCommandPriority)
                setFlag(10485760);
        }
    }

    private static void setSoftKeys(int mask) {
        // Bits 1 and 4 pick the left label, and bits 2 and 8 pick the right. Setting both bits of
        // a pair leaves that side empty, because 5 and 10 fall to the default.
        switch (mask & 5) {
            case 1:
                leftSoftKeyLabel = fireChars;
                leftSoftKeyIcon = 0;
                break;
            case 4:
                leftSoftKeyLabel = menuLabelChars;
                leftSoftKeyIcon = 0;
                break;
            default:
                leftSoftKeyLabel = emptyLabel;
                leftSoftKeyIcon = -1;
                break;
        }
        switch (mask & 10) {
            case 2:
                rightSoftKeyLabel = downChars;
                rightSoftKeyIcon = 1;
                break;
            case 8:
                rightSoftKeyLabel = downChars;
                rightSoftKeyIcon = 2;
                break;
            default:
                rightSoftKeyLabel = emptyLabel;
                rightSoftKeyIcon = -1;

        }
        softKeyIconHeight = softKeyStrip.getHeight2();
    }

    private static void setCommands(int mask) {
        setSoftKeys(mask);
    }

    /**
     * 16.16 fixed point. The shift rounds toward minus infinity, so -0.5 gives -1.
     */
    public static int fixedToInt(int val) {
        return val >> 16;
    }

    public static int intToFixed(int val) {
        return val << 16;
    }

    /**
     * Result is in 16.16. Widening to long keeps a << 16 from overflowing; a b of 0 throws
     * ArithmeticException.
     */
    public static final int fixedDivide(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /**
     * These helpers use 10 fractional bits, with 1024 meaning 1.0, so 500 ms gives 512.
     */
    public static final int millisToFixed(int ms) {
        return (int) (((long) ms << 10) / 1000);
    }

    /**
     * t runs from 0 to 1024: lerpFixed(0, 100, 512) is 50.
     */
    public static final int lerpFixed(int start, int end, int t) {
        return start + (int) ((long) (end - start) * (long) t >> 10);
    }

    public static final int fixedFloor(int val) {
        return val >> 10;
    }

    public static final int fixedRatio(int num, int den) {
        return (int) (((long) num << 10) / den);
    }

    // ── Gradient fill ─────────────────────────────────────────────────────────
    // Draws a vertical gradient from (red1, green1, blue1) to (red2, green2, blue2).
    public static void fillGradient(int x, int y,
                                    int width, int height,
                                    int red1, int green1, int blue1,
                                    int red2, int green2, int blue2) {
        // Components are expected in 0..255, with no clamping. For example, height 3 from red 0 to
        // 255 gives rows of 0, 127 and 255.
        int dr = red2 - red1;
        int dg = green2 - green1;
        int db = blue2 - blue1;
        // One row or equal colours need only a single fill, and height - 1 is never zero inside
        // the loop.
        if (height > 1 && (dr != 0 || dg != 0 || db != 0)) {
            int div = height - 1;
            for (int row = 0; row < height; row++) {
                int r = row * dr / div + red1;
                int g = row * dg / div + green1;
                int b = row * db / div + blue1;
                int rgb = (r << 16) | (g << 8) | b;
                graphics.setColor(rgb);
                fillRect(x, y + row, width, 1);
            }
        } else {
            int rgb = (red1 << 16) | (green1 << 8) | blue1;
            graphics.setColor(rgb);
            fillRect(x, y, width, height);
        }
    }

    private static byte maxStars(byte[] values) {
        // values must not be empty. The comparison is signed, so -1 ranks below 0.
        byte max = values[0];
        for (int i = 1; i < values.length; i++) {
            byte cur;
            if ((cur = values[i]) > max)
                max = cur;
        }
        return max;
    }

    private static void loadScreen(int id) {
        // The first call builds the cache from preloadIds, centred on the screen. Ids whose layout
        // fails to build are skipped.
        if (layoutCache == null) {
            layoutCache = new Hashtable();
            for (int i = 0; i < preloadIds.length; i++) {
                try {
                    MenuLayout preloaded = new MenuLayout(preloadIds[i]);
                    preloaded.x = screenWidth >> 1;
                    preloaded.y = screenHeight >> 1;
                    layoutCache.put(new Integer(preloadIds[i]), preloaded);
                } catch (Exception e) {
                }
            }
        }
        // Cached layouts are reused, so start(0) restarts the same object.
        if ((layout = (MenuLayout) layoutCache.get(new Integer(id))) == null) {
            try {
                layout = new MenuLayout(id);
                layout.x = halfWidth;
                layout.y = halfHeight;
                layoutCache.put(new Integer(id), layout);
            } catch (Exception e) {
            }
        }
        // These defaults apply to every screen. layoutVariant and layoutMode are only set for the
        // ids below and otherwise keep their earlier values.
        counterB = 1;
        exitAnimation = 2;
        navState = 0;
        layout.setAnimation(0);
        if (id == 50331913) {
            contentRectId = 15;
        } else if (id == 50331914) {
            contentRectId = 12;
            defaultDifficulty = 13;
        } else if (id == 50331915) {
            contentRectId = 13;
        } else if (id == 50331908) {
            contentRectId = 14;
        } else if (id == 50331910) {
            exitAnimation = 6;
        } else if (id == 50331916) {
            defaultDifficulty = 13;
        } else if (id == 50331912) {
            contentRectId = 16;
            exitAnimation = 0;
            counterB = 0;
        } else if (id == 50331911) {
            exitAnimation = 6;
        }
        updateLayout();
    }

    private static void updateScreen(int elapsed) {
        if (layout == null)
            return;
        // navState 0 moves to 1 when update reports done, 1 keeps updating, and 2 becomes 4. Any
        // other state freezes the layout.
        if (navState == 0) {
            if (layout.update(elapsed))
                switchState(1);
        } else if (navState == 1) {
            layout.update(elapsed);
        } else if (navState == 2) {
            if (layout.update(elapsed)) {
                navState = 4;
            }
        }
    }

    private static void updateSprite() {
        if (layout == null)
            return;
        // Only -1 hides the layout; a frozen layout is still drawn.
        if (navState != -1)
            layout.draw();
    }


    private static void checkResume() {
        if (navState == 1) {
            switchState(2);
        }
    }

    private static MathUtil getLayoutItem(int index) {
        return layout.items[index];
    }

    public static boolean readLayoutRect(int id, int[] out) {
        // Returns false and leaves out unchanged when out is null, shorter than rectLength, or the
        // rect is missing or hidden.
        if (out != null && out.length >= rectLength) {

            LayoutRect rect;
            if ((rect = layout.getRect(id)) != null && rect.visible) {
                out[0] = rect.getX();
                out[yIndex] = rect.getY();
                out[widthIndex] = rect.getWidth();
                out[heightIndex] = rect.getHeight();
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
                layout.setAnimation(exitAnimation);
                break;
            case 5:
                layout.setAnimation(slideAnimation);
                break;
            default:
                break;
        }

        navState = state;
    }

    private static void updateLayout() {
        // Halving by shift, so a 240-pixel width centres at 120.
        layout.x = screenWidth >> 1;
        layout.y = screenHeight >> 1;
        layout.update();
    }

    // Swaps the bytes of second with those of first starting at offset 41.
    private static void applyPalette(byte[] first, byte[] second) {
        for (int i = 0; i < second.length; i++) {
            byte tmp = first[i + 41];
            first[i + 41] = second[i];
            second[i] = tmp;
        }
    }

    private static void playSong() {
        enteredState = 100;
        sleep(500L);
        if (connected) {
            currentIndex = -1;
            if (currentEntry.id != lastSongId) {
                chartData = null;
            }
            // A chart is reused only for the same song and only when its second part is present.
            // The check above already dropped any chart from a different song.
            boolean reuse = currentEntry.id == lastSongId && chartData != null && chartData[1] != null;
            int count = 0;
            if (!reuse) {
                if (canRemove) {
                    if ((chartData = RecordStore2.loadChart(currentEntry.id)) == null) {
                        RecordStore2.dirty = true;
                        chartData = null;
                        if (RecordStore2.enabled) {
                            if (canRemove) {
                                RecordStore2.deleteChart(currentEntry.id);
                                RecordStore2.commit();
                            }
                        }
                        lastSongId = -1;
                        runScreen(61);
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
                            runScreen(61);
                            messageNextScreen = 18;
                            downloading = false;
                            return;
                        }
                    }
                    // The chart is stored only after every chunk finished with status 4.
                    RecordStore2.storeChart(currentEntry.id, chartData[0], chartData[1]);
                    downloading = false;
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
        enteredState = state;
        switch (state) {
            case 100:
                {
                    clearKeys();
                    setCommands(0);
                    downloadPercent = 0;
                    downloading = false;
                    Cursor.reset();
                    String prefix = "";
                    if (loadingSongCount > 0) {
                        // loadingSongCount is 1-based. The notice is shown only when it is
                        // positive.
                        String text = new StringBuffer().append(prefix).append(loadingSongNames[randomInt(loadingSongCount - 1)]).toString();
                        openPanel(getString(570360306), text, true);
                    }
                    startThread(5);
                    break;
                }
            case 101:
                lagAccumulated = 0;
                Cursor.reset();
                setCommands(8);
                break;
            case 102:
                clearInput();
                openInfo("", mainFont);
                setCommands(1);
                break;
            case 103:
                openInfo(getString(570360155), mainFont);
                setCommands(1);
                break;
            case 104:
                setCommands(0);
                footer = " ";
                // The first-play instructions (26) close here; the loading panel stays open.
                textVisible = false;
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
                    loadStats(slot + 570360077, new boolean[]{true}, 1);
                    initStats(getString(570360194));
                    setCommands(1);
                }
                break;
            case 107:
                {
                    clearInput();
                    totalHits++;
                    // selectedDifficulty indexes a 3-element array and must be 0, 1 or 2.
                    dimensions[selectedDifficulty]++;
                    if (highestLevel < GameData.stats.maxStreak) {
                        highestLevel = GameData.stats.maxStreak;
                    }
                    currentEntry.recordResult(selectedDifficulty, GameData.score, GameData.stars);
                    // instrumentIndex 0 sets bit 1 and any other value sets bit 2. Unlock slot 20
                    // needs both bits.
                    currentEntry.modeMask |= instrumentIndex == 0 ? 1 : 2;
                    // Banks 0..2 map to bits 1, 2 and 4. Slot 4 needs all three (mask 7). Any
                    // other artistIndex sets no bit.
                    if (artistIndex == 0) {
                        currentEntry.difficultyMask |= 1;
                    } else if (artistIndex == 1) {
                        currentEntry.difficultyMask |= 2;
                    } else if (artistIndex == 2) {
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
                    // nextUnlockId results of 0 or less mean no song is unlocked by this entry.
                    if ((selectedSlot = nextUnlockId(currentEntry.id)) > 0) {
                        getSongEntry(selectedSlot).unlocked = true;
                    }
                    if (currentEntry.special && currentEntry.specialType == 1) {
                        int i;
                        for (i = 0; i <= 0 && (progressFlags & 1) != 0; i++) {}
                        if (i <= 0) {
                            // Sets bits 0 and 8, the same value resetSaveData leaves in
                            // progressFlags.
                            progressFlags = (progressFlags |= 1) | 0x100;
                        }
                    }
                    saveProgress();
                    break;
                }
            case 108:
                countdownMs = 2999;
                Cursor.reset();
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
        int state = currentScreen;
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
                if (loadPercent >= 100) {
                    // The loader is finished only once threads[5] is null. Until then the menu
                    // keeps waiting even at 100%.
                    if (null == threads[5]) {
                        footer = getString(570360135);
                        loadPercent = 100;
                        setCommands(1);
                        if (hasFlag(16) || hasFlag(4194304) || pointerUp) {
                            // Integer.parseInt throws NumberFormatException if either property is
                            // present but not a decimal integer.
                            maxTick = Integer.parseInt(getProperty("Antilag-max-tick", "500"));
                            maxBackStep = Integer.parseInt(getProperty("Antilag-max-back-step", "200"));
                            countdownMs = 2500;
                            if (redirect) {
                                redirect = false;
                                pushCommand(104);
                                next = 26;
                                helpTitleId = 570360220;
                                helpTextId = 570360317;
                                promptShown = true;
                                openDialog();
                            } else {
                                next = 104;
                            }
                        }
                    } else {
                        resetCounters();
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
                    runScreen(61);
                    messageNextScreen = 48;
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
                    if (playLimit > 0 && playsLeft <= 0) {
                        demoMessage = backText;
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
                        if (combinedStates[counterJ] > 0) {
                            hasData = true;
                        } else {
                            hasData = false;
                        }
                        if (RecordStore2.enabled) {
                            if (storedStates[counterJ] > 0) {
                                canRemove = true;
                            } else {
                                canRemove = false;
                            }
                        }
                        // The "Remove encore|" prefix is followed by the two title lines joined by
                        // a newline.
                        if (mode == 0 && hasData && !canRemove && combinedStates[counterJ] == 1) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(currentEntry.titles[0]);
                            buffer.append("\n");
                            buffer.append(currentEntry.titles[1]);
                            menuItems3[0] = new StringBuffer().append("Remove encore|").append((Object) buffer).toString();
                            confirmTarget = 100;
                            messageFallback = 48;
                            next = 65;
                            pushCommand(48);
                            break;
                        }
                        if (!hasData && !canRemove) {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(currentEntry.titles[0]);
                            buffer.append("\n");
                            buffer.append(currentEntry.titles[1]);
                            menuItems3[0] = new StringBuffer().append("Remove encore|").append((Object) buffer).toString();
                            confirmTarget = 100;
                            messageFallback = 48;
                            next = 31;
                            pushCommand(48);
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
                    confirmTarget = 100;
                    messageFallback = 48;
                    next = 31;
                    break;
                }
                if (flags[2]) {
                    if (playLimit > 0 && playsLeft <= 0) {
                        demoMessage = backText;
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
                    // countdownMs is a countdown reduced by each frame's delta. When it expires,
                    // 104 moves to 105, and 107 moves to 106 if unlocks are pending or to 103
                    // otherwise.
                    if ((countdownMs -= delta) < 0) {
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
                    countdownMs += delta;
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
                // The icon is drawn centred on (cursorX, cursorY). With width 40 at cursorX 120, the hit
                // box starts at x 100. Tapping it counts as pressing the accept key 16.
                if (pointerDown && Cursor.contains(pointerX, pointerY, cursorX - normalIcon.getWidth2() / 2, cursorY - normalIcon.getHeight() / 2, normalIcon.getWidth2(), normalIcon.getHeight())) {
                    pressKey(16);
                }
                break;
            case 108:
                if (!pauseKey && !skipRequested) {
                    // When the countdown expires, skipRequested is set before entering 101.
                    // enterState resets it to false at its end.
                    if ((countdownMs -= delta) < 0) {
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
        // With frameKeys 0 the pattern is not tracked at all.
        if (frameKeys == 0) {
            return;
        }
        // Matches successive inputs against secretCode. A full match sets lagGraphShown and wraps
        // to the start. On a mismatch the match restarts, and the current input counts as the first
        // element if it equals secretCode[0].
        if (hasFlag(secretCode[secretCodeIndex])) {
            if (++secretCodeIndex >= secretCode.length) {
                secretCodeIndex = 0;
                lagGraphShown = true;
            }
        } else {
            secretCodeIndex = hasFlag(secretCode[0]) ? 1 : 0;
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
                int totalPoints = 0;
                int totalBonus = 0;
                int totalClears = 0;
                int cleared = 0;
                int[] counts = new int[3];
                int entryCount = entries2.length;
                for (int k = 0; k < entries2.length; k++) {
                    MenuData song = entries2[k];
                    totalBonus += song.bonusTotal;
                    totalPoints += song.pointsTotal;
                    totalClears += song.clearCount;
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
                        if (totalPoints > 5000) {
                            result = true;
                        }
                        break;
                    case 6:
                        if (totalClears >= 50) {
                            result = true;
                        }
                        break;
                    case 7:
                        if (totalBonus >= 200) {
                            result = true;
                        }
                        break;
                    case 8:
                        if (levelStats.misses == 0 && selectedDifficulty == 2) {
                            result = true;
                        }
                        break;
                    case 9:
                        if (levelStats.fadeMisses == 0 && selectedDifficulty == 2) {
                            result = true;
                        }
                        break;
                    case 10:
                        if (levelStats.scratchMisses == 0 && selectedDifficulty == 2) {
                            result = true;
                        }
                        break;
                    case 11:
                        if (levelStats.percent >= 100 && selectedDifficulty == 2) {
                            result = true;
                        }
                        break;
                    case 12:
                        if (levelStats.bonusFails == 0 && selectedDifficulty == 2 && levelStats.bonusUses != 0) {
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
                            if (fullVersion) {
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
                        if (GameData.onlyTwoDifficulties) {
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
                        if (GameData.onlyTwoDifficulties) {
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
                        if (levelStats.bonusFails == 0 && selectedDifficulty == 2 && levelStats.bonusUses == 0) {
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
                        if (entry.scores[0] > 0 && (GameData.onlyTwoDifficulties || entry.scores[1] > 0) && entry.scores[2] > 0) {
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
        sessionId = -1;
        dimensions = new int[3];
        for (int i = 0; i < 3; i++)
            dimensions[i] = 0;
        totalHits = 0;
        highestLevel = 0;
        completedMask = 0;
        hasAlpha = false;
        hasReplay = false;
        progressFlags = 1;
        // Ends at 0x101, with bits 0 and 8 set.
        progressFlags = 0x101;
        entries2 = null;
        newGame = false;
        instrumentIndex = 0;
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
            out.writeInt(sessionId);
            for (int i = 0; i < 3; i++) {
                out.writeInt(dimensions[i]);
            }
            out.writeInt(totalHits);
            out.writeInt(highestLevel);
            out.writeInt(completedMask);
            out.writeBoolean(hasAlpha);
            out.writeBoolean(hasReplay);
            out.writeInt(progressFlags);
            writeEntries(out);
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

    private static void loadSavedState() {
        boolean loaded = false;
        // Record 1 holds the name, id, three slots, level, score, time, two flags, a length and
        // then the settings, in this order.
        if (hasRecordStore(1)) {
            ByteArrayInputStream stream = null;
            DataInputStream in = null;
            try {
                byte[] data = readRecord(1);
                stream = new ByteArrayInputStream(data);
                in = new DataInputStream(stream);
                defaultName = in.readUTF();
                sessionId = in.readInt();
                dimensions = new int[3];
                for (int i = 0; i < 3; i++) {
                    dimensions[i] = in.readInt();
                }
                totalHits = in.readInt();
                highestLevel = in.readInt();
                completedMask = in.readInt();
                hasAlpha = in.readBoolean();
                hasReplay = in.readBoolean();
                progressFlags = in.readInt();
                // Settings count as loaded only if readEntries says so. Any failure resets both
                // settings and progress.
                loaded = readEntries(in);
            } catch (IOException e) {
                deleteRecordStore(1);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        if (!loaded) {
            resetSettings();
            resetSaveData();
            // The reset values are written back only when connected.
            if (connected) {
                saveProgress();
            }
        }
    }

    private static void loadResourceTables() {
        try {
            DataInputStream in = openRawStream(538181943);
            // Layout: an int count with that many alias ids, then an unsigned byte count of menu
            // entries, each with a name, a description and a pack id. A read error leaves the
            // tables as far as they were filled.
            resourceIds = new int[in.readInt()];
            for (int i = 0; i < resourceIds.length; i++) {
                resourceIds[i] = in.readInt();
            }
            int count = in.readUnsignedByte();
            languageNames = new String[count];
            languageDescriptions = new String[count];
            languagePackIds = new int[count];
            for (int i = 0; i < count; i++) {
                languageNames[i] = in.readUTF();
                languageDescriptions[i] = in.readUTF();
                languagePackIds[i] = in.readInt();
            }
            in.close();
            return;
        } catch (IOException e) {
            return;
        }
    }

    private static void selectLanguage(String name) {
        if ("multi".equals(name)) {
            chosenLanguage = -1;
        } else {
            // falls back to the first entry when the name is not found
            chosenLanguage = languageNames.length;
            // With no entries the loop ends at -1, the same value used for "multi".
            while (--chosenLanguage > 0 && !languageNames[chosenLanguage].equals(name)) {
            }
        }
        // Cache keys keep only the low 15 bits, so entries from the previous menu's pack would
        // answer for the same numbers in the new one. Clearing prevents that.
        cache.clear();
    }

    public static byte[] loadBytes(int id) {
        // ids of this kind are indices into the alias table
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIds[id & 0x7fff];
        }
        Object cached = getCached(id);
        if (cached instanceof byte[]) {
            return (byte[]) cached;
        }
        byte[] data = null;
        DataInputStream in = openRawStream(id);
        if (in != null) {
            try {
                // A pack entry arrives already read into lastData and is returned as is. Other
                // streams are copied in chunks of copyBuffer.
                if (lastData != null) {
                    data = lastData;
                    in.close();
                } else if (availableLength >= 0) {
                    data = readBytes(in, availableLength);
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while ((read = in.read(copyBuffer)) != -1) {
                        out.write(copyBuffer, 0, read);
                    }
                    data = out.toByteArray();
                    out.close();
                    in.close();
                }
                // The cached array is the one returned, so changes a caller makes to it show up in
                // later loads of the same id.
                putCached(id, data);
            } catch (IOException e) {
            }
        }
        return data;
    }

    public static DataInputStream openStream(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIds[id & 0x7fff];
        }
        Object cached = getCached(id);
        if (cached instanceof byte[]) {
            // lastData and availableLength give callers the full length of the cached bytes. The
            // stream reads the cached array.
            lastData = (byte[]) cached;
            availableLength = lastData.length;
            return new DataInputStream(new ByteArrayInputStream(lastData));
        }
        return openRawStream(id);
    }

    private static DataInputStream openRawStream(int id) {
        while (true) {
            // Both are reset on every attempt. loadBytes takes a non-null lastData as the whole
            // entry, so a value left from an earlier call would hand back the wrong data.
            availableLength = -1;
            lastData = null;
            try {
                if ((id & 0x20000000) != 0) {
                    // entry stored inside a pack file
                    int packId = id >>> 16 & 0xff;
                    int entryId = id & 0x7fff;
                    // Pack number 255 means the pack of the selected menu entry. chosenLanguage
                    // must point into languagePackIds whenever such an id is opened.
                    if (packId == 255) {
                        packId = languagePackIds[chosenLanguage] & 0x7fff;
                    }
                    if (packId != currentPackId) {
                        openPack(packId);
                    }
                    int index = entryIds.length;
                    while (--index >= 0 && (entryIds[index] & 0x7fff) != entryId) {
                    }
                    int offset = entryOffsets[index];
                    int size = entryOffsets[index + 1] - offset;
                    if (offset < packPosition) {
                        // the pack stream only reads forward, reopen it to rewind
                        openPack(packId);
                    }
                    // skip may move fewer bytes than asked, so it is repeated until the gap is
                    // used up.
                    for (int skip = offset - packPosition; skip > 0; skip -= (int) dataStream.skip(skip)) {
                    }
                    if (size == 0) {
                        // An empty entry becomes a single zero byte, which getString reads as the
                        // empty string.
                        lastData = new byte[1];
                    } else {
                        lastData = readBytes(dataStream, size);
                    }
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(lastData));
                    // packPosition tracks how far the forward-only stream has read. After this
                    // entry it sits at the entry's end, so the next entry in file order needs no
                    // skip.
                    packPosition = entryOffsets[index + 1];
                    return in;
                }
                // Outside packs, the low 15 bits name a classpath resource in lowercase hex, so
                // 0x1a3 opens "/1a3".
                String path = "/" + Integer.toHexString(id & 0x7fff);
                InputStream resource = path.getClass().getResourceAsStream(path);
                if (resource == null) {
                    return null;
                }
                return new DataInputStream(resource);
            } catch (IOException e) {
                return null;
            } catch (OutOfMemoryError e) {
                // free the cache and try once more
                if (cache.size() > 0) {
                    cache.clear();
                    continue;
                }
                // With the cache already empty nothing more can be freed, so the error is passed
                // on. This limits the retry to one.
                throw e;
            }
        }
    }

    private static void openPack(int packId) {
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            currentPackId = packId & 0x7fff;
            // The pack id has no pack bit, so the pack file itself comes from the cache or a
            // classpath resource.
            dataStream = openStream(currentPackId);
            int header = dataStream.readUnsignedShort();
            boolean sequentialIds = (header & 0x8000) != 0;
            boolean wideOffsets = (header & 0x4000) != 0;
            int count = dataStream.readUnsignedShort();
            entryIds = new int[count];
            entryOffsets = new int[count + 1];
            // The position starts at the size of the header just read, so entry offsets count from
            // the start of the pack file. With three entries, explicit ids and short offsets: 2 +
            // 2 + 3*2 offsets + 4 end offset + 3*2 ids = 20.
            packPosition = 4 + (count << 1) + 4;
            if (wideOffsets) {
                packPosition += count << 1;
            }
            int firstId = 0;
            if (sequentialIds) {
                firstId = dataStream.readUnsignedShort();
                packPosition += 2;
            }
            for (int i = 0; i < count; i++) {
                if (sequentialIds) {
                    entryIds[i] = firstId + i;
                } else {
                    entryIds[i] = dataStream.readUnsignedShort();
                    packPosition += 2;
                }
                // Each id gets the pack bit and pack number so ids from getIdList can be passed
                // straight to loadBytes. The lookup in openRawStream compares only the low 15
                // bits.
                entryIds[i] |= currentPackId << 16 | 0x20000000;
                entryOffsets[i] = wideOffsets ? dataStream.readInt() : dataStream.readUnsignedShort();
            }
            // The closing offset is always an int, even with short offsets, and marks the end of
            // the last entry, so every entry's size is offsets[i + 1] - offsets[i].
            entryOffsets[count] = dataStream.readInt();
            return;
        } catch (IOException e) {
            return;
        }
    }

    public static String getString(int id) {
        // With showStringIds set, strings from the selected menu's pack show their numeric id
        // instead of their text.
        if (showStringIds && (id & 0x20000000) != 0 && (id >>> 16 & 0xff) == 255) {
            return String.valueOf(id);
        }
        // Ids 0 and 32767 never name a string and give null. Any failure while loading or decoding
        // also gives null.
        if (id != 0 && id != 32767) {
            try {
                Object cached = getCached(id);
                // Strings share the cache key of their bytes, so the decoded text replaces the
                // byte array in the cache.
                if (cached instanceof String) {
                    return (String) cached;
                }
                byte[] data;
                if (cached instanceof byte[]) {
                    data = (byte[]) cached;
                } else {
                    data = loadBytes(id);
                }
                String text;
                // a single zero byte stands for the empty string
                if (data.length == 1 && data[0] == 0) {
                    text = "";
                } else {
                    text = new String(data, "UTF-8");
                }
                putCached(id, text);
                return text;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static int[] getIdList(int id) {
        // This kind of id names a list: a signed short count followed by that many int ids. A
        // failed read falls through and returns the id itself.
        if ((id & 0x1f000000) == 83886080) {
            try {
                DataInputStream in = openStream(id);
                short count = in.readShort();
                int[] ids = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = in.readInt();
                }
                in.close();
                return ids;
            } catch (Exception e) {
            }
        }
        // This kind returns every entry id of the pack, copied so the caller cannot alter
        // entryIds.
        if ((id & 0x1f000000) == 134217728) {
            openPack(id);
            int[] ids = new int[entryIds.length];
            System.arraycopy(entryIds, 0, ids, 0, entryIds.length);
            return ids;
        }
        // Any other id is a list of itself.
        return new int[]{id};
    }

    public static byte[][] loadAll(int[] ids) {
        byte[][] result = new byte[ids.length][];
        packIndex = 0;
        while (packIndex < ids.length) {
            // Loading waits while forceSuspended is set, checking every 100 ms. packIndex stays
            // readable as progress.
            while (forceSuspended) {
                sleep(100L);
            }
            result[packIndex] = loadBytes(ids[packIndex]);
            // Yields on items 0, 5, 10 and so on. A failed load leaves null in its slot.
            if (packIndex % 5 == 0) {
                Thread.yield();
            }
            packIndex++;
        }
        return result;
    }

    public static void uncache(int id) {
        cache.remove(new Integer(id & 0x7fff));
    }

    private static Object getCached(int id) {
        // Only the low 15 bits form the key, so ids that differ just in pack or kind bits share
        // one slot.
        Integer key = new Integer(id & 0x7fff);
        Object value = cache.get(key);
        // With caching off, a stored value is handed out once and then dropped.
        if (value != null && cacheDisabled) {
            cache.remove(key);
        }
        return value;
    }

    private static void putCached(int id, Object value) {
        // Hashtable rejects null values, so failed loads are never stored.
        if (!cacheDisabled && value != null) {
            cache.put(new Integer(id & 0x7fff), value);
        }
    }

    static short getFramePairFirst(int index) {
        // Entries are stored as pairs: pair n sits at 2n and 2n + 1. The table made in initTables
        // holds 256 pairs.
        return frameTable[index << 1];
    }

    static short getFramePairSecond(int index) {
        return frameTable[(index << 1) + 1];
    }

    private static void initTables() {
        // archetypeLoaded is assigned only after every count before it has been read. A failure
        // earlier leaves it null, and the next call reads the table again.
        if (archetypeLoaded != null) {
            return;
        }
        try {
            int[] ids = getIdList(622068022);
            uncache(622068022);
            // The list holds the table stream, the base id for per-archetype streams
            // (archetypeStreamBase + archetype) and a third id.
            spriteTableId = ids[0];
            archetypeStreamBase = ids[1];
            imageBankBase = ids[2];
            DataInputStream in = openStream(spriteTableId);
            uncache(spriteTableId);
            // Palette, pack, spritemap and archetype counts are signed bytes, so each must stay
            // within 127.
            paletteCount = in.readByte();
            new StringBuffer().append("init() paletteCount == ").append(paletteCount).toString();
            palettes = new byte[paletteCount][];
            for (int i = 0; i < paletteCount; i++) {
                palettes[i] = new byte[in.readShort()];
                in.read(palettes[i]);
            }
            packCount = in.readByte();
            new StringBuffer().append("init() packCount == ").append(packCount).toString();
            imageBankSizes = new short[packCount];
            for (int i = 0; i < packCount; i++) {
                imageBankSizes[i] = in.readShort();
            }
            imageCount = in.readShort();
            new StringBuffer().append("init() imageCount == ").append(imageCount).toString();
            tintCount = in.readShort();
            new StringBuffer().append("init() tintCount == ").append(tintCount).toString();
            tintImageIds = new short[tintCount];
            tintPalettes = new byte[tintCount];
            sprites = new GameMenu[tintCount];
            for (int i = 0; i < tintCount; i++) {
                tintImageIds[i] = in.readShort();
                tintPalettes[i] = in.readByte();
            }
            imageSpriteCount = in.readShort();
            new StringBuffer().append("init() imagespriteCount == ").append(imageSpriteCount).toString();
            imageSpriteTints = new short[imageSpriteCount];
            imageSpriteFrames = new byte[imageSpriteCount];
            imageSpriteFlags = new byte[imageSpriteCount];
            for (int i = 0; i < imageSpriteCount; i++) {
                imageSpriteTints[i] = in.readShort();
                imageSpriteFrames[i] = in.readByte();
                imageSpriteFlags[i] = in.readByte();
            }
            // The frame pair table exists only when there are rect sprites.
            if ((rectSpriteCount = in.readShort()) > 0) {
                frameTable = new short[512];
            }
            new StringBuffer().append("init() rectspriteCount == ").append(rectSpriteCount).toString();
            rectSpriteIds = new int[rectSpriteCount];
            boxWidths = new short[rectSpriteCount];
            boxHeights = new short[rectSpriteCount];
            rectSpriteTypes = new byte[rectSpriteCount];
            for (int i = 0; i < rectSpriteCount; i++) {
                rectSpriteIds[i] = in.readInt();
                boxWidths[i] = in.readShort();
                boxHeights[i] = in.readShort();
                rectSpriteTypes[i] = in.readByte();
            }
            spriteCount = (short) (imageSpriteCount + rectSpriteCount);
            new StringBuffer().append("init() spriteCount == ").append(spriteCount).toString();
            spritemapCount = in.readByte();
            new StringBuffer().append("init() spritemapCount == ").append(spritemapCount).toString();
            spritemapSizes = new short[spritemapCount];
            spritemapKeys = new short[spritemapCount][];
            spritemapValues = new short[spritemapCount][];
            for (short map = 0; map < spritemapCount; map++) {
                short size = in.readShort();
                spritemapSizes[map] = size;
                spritemapKeys[map] = new short[size];
                spritemapValues[map] = new short[size];
                for (int i = 0; i < size; i++) {
                    spritemapKeys[map][i] = in.readShort();
                    spritemapValues[map][i] = in.readShort();
                }
            }
            archetypeCount = in.readByte();
            new StringBuffer().append("init() archetypeCount == ").append(archetypeCount).toString();
            archetypeLoaded = new boolean[archetypeCount];
            memberImageIds = new int[archetypeCount][][];
            layerCounts = new short[archetypeCount];
            layerSizes = new byte[archetypeCount][];
            layerIds = new short[archetypeCount][][];
            layerCoords = new int[archetypeCount][][];
            partCounts = new short[archetypeCount];
            partSizes = new byte[archetypeCount][];
            partIds = new short[archetypeCount][][];
            partCoords = new int[archetypeCount][][];
            extraCounts = new short[archetypeCount];
            extraSizes = new short[archetypeCount][];
            extraIds = new short[archetypeCount][][];
            extraCoords = new int[archetypeCount][][];
            frameCounts = new byte[archetypeCount];
            memberLoaded = new boolean[archetypeCount][];
            frameData = new byte[archetypeCount][][];
            frameTypes = new byte[archetypeCount][];
            in.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void loadArchetypeFrame(int archetype, int frame) {
        try {
            if (!archetypeLoaded[archetype]) {
                // The flag is set before reading, so a failed read is not retried for this
                // archetype.
                archetypeLoaded[archetype] = true;
                DataInputStream in = openStream(archetypeStreamBase + archetype);
                uncache(archetypeStreamBase + archetype);
                short layerCount = in.readShort();
                layerCounts[archetype] = layerCount;
                layerSizes[archetype] = new byte[layerCount];
                layerIds[archetype] = new short[layerCount][];
                layerCoords[archetype] = new int[layerCount][];
                for (int i = 0; i < layerCount; i++) {
                    // Group sizes are signed bytes, so a group holds at most 127 items.
                    byte size = in.readByte();
                    layerSizes[archetype][i] = size;
                    layerIds[archetype][i] = new short[size];
                    layerCoords[archetype][i] = new int[size];
                    for (int j = 0; j < size; j++) {
                        layerIds[archetype][i][j] = in.readShort();
                        // Two signed shorts are packed into one int, the first in the high half.
                        // The mask keeps the second one's sign out of the high half, so -2 then 5
                        // gives 0xFFFE0005.
                        layerCoords[archetype][i][j] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }
                short partCount = in.readShort();
                partCounts[archetype] = partCount;
                partSizes[archetype] = new byte[partCount];
                partIds[archetype] = new short[partCount][];
                partCoords[archetype] = new int[partCount][];
                for (int i = 0; i < partCount; i++) {
                    byte size = in.readByte();
                    partSizes[archetype][i] = size;
                    partIds[archetype][i] = new short[size];
                    partCoords[archetype][i] = new int[size];
                    for (int j = 0; j < size; j++) {
                        partIds[archetype][i][j] = in.readShort();
                        partCoords[archetype][i][j] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }
                short extraCount = in.readShort();
                extraCounts[archetype] = extraCount;
                extraSizes[archetype] = new short[extraCount];
                extraIds[archetype] = new short[extraCount][];
                extraCoords[archetype] = new int[extraCount][];
                for (int i = 0; i < extraCount; i++) {
                    byte size = in.readByte();
                    extraSizes[archetype][i] = (short) size;
                    extraIds[archetype][i] = new short[size];
                    extraCoords[archetype][i] = new int[size];
                    for (int j = 0; j < size; j++) {
                        extraIds[archetype][i][j] = in.readShort();
                        // Extra coordinates are scaled by 10, so 12 in the stream becomes 120.
                        extraCoords[archetype][i][j] = 10 * in.readShort();
                    }
                }
                byte count = in.readByte();
                memberImageIds[archetype] = new int[count][];
                frameCounts[archetype] = count;
                memberLoaded[archetype] = new boolean[count];
                frameData[archetype] = new byte[count][];
                frameTypes[archetype] = new byte[count];
                for (int i = 0; i < count; i++) {
                    byte[][] frames = frameData[archetype];
                    int bitCount = in.readUnsignedShort();
                    // bit set layout: size at 0, number of set bits at 2, bits from 4
                    byte[] bits = new byte[4 + (bitCount + 7) / 8];
                    writeShort(bits, 0, (short) bitCount);
                    // The stream supplies the set-bit count and the bit bytes, 2 + ceil(bitCount /
                    // 8) bytes in all. 20 bits read 5 bytes into a 7-byte array.
                    in.readFully(bits, 2, 2 + (bitCount + 7) / 8);
                    frames[i] = bits;
                    frameTypes[archetype][i] = in.readByte();
                }
                in.close();
            }
        } catch (Exception e) {
        }
        // Each frame of an archetype is prepared once.
        if (!memberLoaded[archetype][frame]) {
            memberLoaded[archetype][frame] = true;
            short count = imageCount;
            // needed uses the same bit set layout, one bit per image.
            byte[] needed = new byte[4 + (count + 7) / 8];
            writeShort(needed, 0, count);
            int[] ids = null;
            // first pass collects the images to load, second pass hands them to the sprites
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < imageSpriteCount; i++) {
                    if (isBitSet(frameData[archetype][frame], i)) {
                        short imageId = tintImageIds[imageSpriteTints[i]];
                        GameMenu sprite = getSprite(i, true);
                        byte spriteFrame = imageSpriteFrames[i];
                        // Frames 0 to 7 map to bits 24 to 31 of sizeAndFlags. A set bit for this
                        // frame skips the sprite.
                        if ((sprite.sizeAndFlags & 1 << spriteFrame + 24) == 0) {
                            if (pass == 0) {
                                if (sprite.image == null) {
                                    int added = 0;
                                    // Image n is bit n % 8 of byte 4 + n / 8, so image 13 is bit 5
                                    // of byte 5.
                                    int pos = 4 + imageId / 8;
                                    byte bits = needed[pos];
                                    if (!isBitSet(needed, imageId)) {
                                        needed[pos] = (byte) (bits | 1 << imageId % 8);
                                        added = 1;
                                    }
                                    writeShort(needed, 2, (short) (getBitCount(needed) + added));
                                } else {
                                    // A sprite that already has its image gets the frame without
                                    // new data.
                                    sprite.loadFrame(null, spriteFrame);
                                }
                            } else {
                                byte[] data = loadBytes(getImageResourceId(imageId));
                                // loadBytes returns the cached array itself, so the palette works
                                // on shared bytes. The second call after loadFrame runs on that
                                // same array.
                                if (tintPalettes[imageSpriteTints[i]] != -1) {
                                    applyPalette(data, palettes[tintPalettes[imageSpriteTints[i]]]);
                                }
                                sprite.loadFrame(data, spriteFrame);
                                if (tintPalettes[imageSpriteTints[i]] != -1) {
                                    applyPalette(data, palettes[tintPalettes[imageSpriteTints[i]]]);
                                }
                            }
                        }
                    }
                }
                if (pass == 0) {
                    ids = new int[getBitCount(needed)];
                    int next = 0;
                    for (int i = 0; i < imageCount; i++) {
                        if (isBitSet(needed, i)) {
                            ids[next++] = getImageResourceId(i);
                        }
                    }
                    // Preloading every needed image in pass 0 fills the cache, so the loadBytes
                    // calls in pass 1 read from it. Pass 1 also relies on ids built here.
                    loadAll(ids);
                } else {
                    for (int i = 0; i < ids.length; i++) {
                        // Images whose id carries bit 0x40000000 stay cached. The rest are dropped
                        // once handed to the sprites.
                        if ((ids[i] & 0x40000000) == 0) {
                            uncache(ids[i]);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Unloads one member of a resource group and releases every sprite image
	 * that no other loaded member still needs. The group itself is released
	 * once none of its members is loaded.
	 */
	private static void unloadArchetypeFrame(int group, int member) {
		if (archetypeLoaded[group]) {
			boolean unloaded;
			if (memberLoaded[group][member]) {
				// The member is marked unloaded before the scan below, so its own mask no longer
				// counts as a user and only other loaded members can keep a sprite alive.
				memberLoaded[group][member] = false;
				for (int id = 0; id < imageSpriteCount; id++) {
					GameMenu sprite;
					if ((sprite = getSprite(id, false)) != null) {
						boolean stillUsed = false;
						for (int otherGroup = 0; otherGroup < archetypeCount && !stillUsed; otherGroup++) {
							if (archetypeLoaded[otherGroup]) {
								for (int otherMember = 0; otherMember < frameCounts[otherGroup]; otherMember++) {
									if (memberLoaded[otherGroup][otherMember]
											&& isBitSet(frameData[otherGroup][otherMember], id)) {
										stillUsed = true;
										break;
									}
								}
							}
						}
						if (!stillUsed) {
							byte flags = imageSpriteFrames[id];
							// The shift binds after the addition, so this clears bit (flags + 24)
							// of sizeAndFlags; flags 2 clears bit 26.
							sprite.sizeAndFlags &= ~(1 << flags + 24);
							if (!sprite.hasExtraFlags()) {
								sprite.image = null;
							}
							if (memberImageIds[group][member] != null && sprite.imageIds != null) {
								int[] ids = memberImageIds[group][member];
								if (sprite.imageIds != null) {
									int removed = 0;
									for (int k = 0; k < ids.length; k++) {
										int pos;
										if ((pos = sprite.indexOf(ids[k])) != -1) {
											removed++;
											// Removal shifts the later ids and images one place
											// left inside the same arrays. Their length is only
											// cut down after all ids are processed.
											for (; pos < sprite.imageIds.length - 1; pos++) {
												sprite.imageIds[pos] = sprite.imageIds[pos + 1];
												sprite.frameImages[pos] = sprite.frameImages[pos + 1];
											}
										}
									}
									// When every id was removed, both arrays become null, not
									// zero-length.
									if (sprite.imageIds.length == removed) {
										sprite.imageIds = null;
										sprite.frameImages = null;
									} else {
										// The first (length - removed) slots hold the survivors in
										// their old order, so a prefix copy is enough.
										int[] keptIds = new int[sprite.imageIds.length - removed];
										Image[] keptImages = new Image[sprite.frameImages.length - removed];
										System.arraycopy(sprite.imageIds, 0, keptIds, 0, keptIds.length);
										System.arraycopy(sprite.frameImages, 0, keptImages, 0, keptImages.length);
										sprite.imageIds = keptIds;
										sprite.frameImages = keptImages;
									}
								}
							}
							if (!sprite.hasExtraFlags()) {
								// A sprite that still carries extra flags keeps its slot even
								// after its images are dropped.
								setSprite(id, null);
							}
						}
					}
				}
				memberImageIds[group][member] = null;
				unloaded = true;
			} else {
				unloaded = false;
			}
			if (unloaded) {
				boolean anyLoaded = false;
				for (int k = 0; k < frameCounts[group]; k++) {
					if (memberLoaded[group][k]) {
						anyLoaded = true;
						break;
					}
				}
				// Per-group data is released only after the last member is gone. Unloading a
				// member that is not loaded changes nothing.
				if (!anyLoaded && archetypeLoaded[group]) {
					archetypeLoaded[group] = false;
					memberImageIds[group] = null;
					layerSizes[group] = null;
					layerIds[group] = null;
					layerCoords[group] = null;
					partSizes[group] = null;
					partIds[group] = null;
					partCoords[group] = null;
					extraSizes[group] = null;
					extraIds[group] = null;
					extraCoords[group] = null;
					memberLoaded[group] = null;
					frameData[group] = null;
					frameTypes[group] = null;
				}
				return;
			}
		}
	}

	/** Returns the size of a sprite or box as width in the high and height in the low 16 bits. */
	static int getPackedSize(int id) {
		int width;
		int height;
		if (isSprite(id)) {
			GameMenu sprite = getSprite(id, false);
			// With flag bit 4 set, width and height are swapped.
			if ((imageSpriteFrames[id] & 4) == 0) {
				width = sprite.getWidth2();
				height = sprite.getHeight2();
			} else {
				width = sprite.getHeight2();
				height = sprite.getWidth2();
			}
		} else {
			int box = id - imageSpriteCount;
			width = boxWidths[box];
			height = boxHeights[box];
		}
		// The height must fit in 16 unsigned bits or it spills into the width. Width 40 and height
		// 30 give 0x0028001E.
		return width << 16 | height;
	}

	/**
	 * Ids below imageSpriteCount are sprites. Ids from imageSpriteCount up are boxes, indexed from id -
	 * imageSpriteCount.
	 */
	static boolean isSprite(int id) {
		if (id < imageSpriteCount) {
			return true;
		}
		return false;
	}

	static boolean isBox(int id) {
		if (id >= imageSpriteCount) {
			return true;
		}
		return false;
	}

	private static void setSprite(int id, GameMenu sprite) {
		// Ids go through imageSpriteTints, so several ids can share one sprite slot.
		sprites[imageSpriteTints[id]] = sprite;
	}

	static GameMenu getSprite(int id, boolean create) {
		GameMenu sprite = sprites[imageSpriteTints[id]];
		if (create && sprite == null) {
			sprite = new GameMenu();
			setSprite(id, sprite);
		}
		return sprite;
	}

	static byte getSpriteFlags(int id) {
		return imageSpriteFrames[id];
	}

	/** Finds the bank that holds the given index and combines it with the base address. */
	private static int getImageResourceId(int index) {
		int bank = 0;
		// The loop subtracts bank sizes until the rest fits the current bank. The full index, not
		// the rest, is added. With bank sizes {100, 50}, index 120 gives bankBase + 65536 + 120.
		// The index must be below the total of all bank sizes, or the loop runs past the array.
		for (int rest = index; rest >= imageBankSizes[bank]; rest -= imageBankSizes[bank], bank++) {}
		return imageBankBase + (bank << 16) + index;
	}

	public static boolean setAnchor(int spriteIndex, int id, int x, int y) {
		if (spriteIndex == -1) {
			int box = id - imageSpriteCount;
			short width = boxWidths[box];
			short height = boxHeights[box];
			int target;
			byte anchor = isSprite(target = box + imageSpriteCount) ? imageSpriteFlags[target] : rectSpriteTypes[target - imageSpriteCount];
			frameTable[anchor << 1] = (short) (x + width / 2);
			frameTable[(anchor << 1) + 1] = (short) (y + height / 2);
		}
		// This always returns false.
		return false;
	}

	private static boolean readLeaderboard(DataInputStream stream) {
		if (stream == null) {
			return false;
		}
		try {
			// A zero or negative count returns true and leaves the previous entries in place.
			if ((entryCount = stream.readShort()) <= 0) {
				return true;
			}
			Vector validEntries = new Vector<>();
			for (int i = 0; i < entryCount; i++) {
				MenuEntry entry;
				(entry = new MenuEntry()).id = stream.readInt();
				if (GameData.onlyTwoDifficulties) {
					// In variant mode, ids above 20000 lose that offset, so 20007 becomes 7. All
					// other ids become 0.
					if (entry.id > 20000) {
						entry.id -= 20000;
					} else {
						entry.id = 0;
					}
				}
				// This game's own entry uses id 10000 + gameId. It is kept even when no menu item
				// matches.
				if (entry.id == 10000 + songListId) {
					entry.title = getString(570360248);
				} else {
					MenuData item;
					if ((item = getSongEntry(entry.id)) != null) {
						entry.title = item.titles[0];
					} else {
						entry.title = null;
					}
				}
				short count = stream.readShort();
				Vector scores = new Vector<>();
				Vector names = new Vector<>();
				for (int k = 0; k < count; k++) {
					int playerId = stream.readInt();
					int rank = stream.readInt();
					String name = stream.readUTF();
					int score = stream.readInt();
					// The user's rank and score are taken from any row, even beyond the top ten or
					// with a zero score.
					if (playerId == sessionId) {
						entry.rank = rank;
						entry.score = score;
					}
					// only the first ten non-zero scores are kept
					if (k < 10 && score != 0) {
						names.addElement(name);
						scores.addElement(new Integer(score));
					}
				}
				// At most ten scores are kept, and fewer when zero scores were skipped.
				entry.scores = new int[Math.min(Math.min(count, scores.size()), 10)];
				entry.names = new String[entry.scores.length];
				for (int k = 0; k < names.size(); k++) {
					entry.names[k] = names.elementAt(k).toString();
					entry.scores[k] = Integer.parseInt(scores.elementAt(k).toString());
				}
				if (entry.id == 10000 + songListId) {
					validEntries.addElement(entry);
				} else if (entry.title != null) {
					validEntries.addElement(entry);
				}
			}
			// If no entry survives, entries becomes null and the result is false.
			if ((entryCount = validEntries.size()) != 0) {
				entries = new MenuEntry[entryCount];
				for (int i = 0; i < entryCount; i++) {
					entries[i] = (MenuEntry) validEntries.elementAt(i);
					if (entries[i].id == 10000 + songListId) {
						// boardIndex is only written when this game's entry is present, so it
						// otherwise keeps its earlier value.
						boardIndex = i;
					}
				}
				return true;
			}
			entries = null;
			return false;
		} catch (Exception e) {
			entries = null;
			e.printStackTrace();
			System.out.print(e.toString());
			return false;
		}
	}

	public static void paintKeypad() {
		if (!keypadShown) {
			return;
		}
		graphics.setColor(0);
		fillRect(0, 0, screenWidth, screenHeight);
		for (int row = 0; row < keyRows; row++) {
			// This is (cellHeight - font height) / 2, which centres the label in its cell.
			int padY = cellHeight - keypadText.getHeight() >> 1;
			int y = row * cellHeight + panelY + padY;
			for (int col = 0; col < cols; col++) {
				String label = keypadLabels[row][col];
				int padX = cellWidth - keypadText.stringWidth(label) >> 1;
				int x = col * cellWidth + panelX + padX;
				if (selRow == row && selCol == col) {
					// The selected cell is drawn 2 pixels down and right.
					keypadText.drawString(label, x + 2, y + 2, 20);
				} else {
					keypadText.drawString(label, x, y, 20);
				}
			}
		}
	}

	/** Maps pointer input on the on-screen keypad to key presses. */
	public static void handleKeypadPointer() {
		if (!keypadShown) {
			return;
		}
		if (pointerUp) {
			int x = pointerX;
			int y = pointerY;
			if (Cursor.contains(x, y, panelX, panelY, panelWidth, panelHeight)) {
				// This reduces to (x - panelX) / cellWidth. With panelX 20, cellWidth 40 and x
				// 105 it gives column 2.
				int col = (panelWidth - (panelX + panelWidth - x)) / cellWidth;
				int row = (panelHeight - (panelY + panelHeight - y)) / cellHeight;
				// The highlight is cleared on release, so the pressed offset disappears.
				selCol = -1;
				selRow = -1;
				// The panel may be larger than the label grid, and rows may differ in length.
				if (keypadLabels.length > row && keypadLabels[row].length > col) {
					// Only the first character of a label picks the key. Digits 9 down to 0 map to
					// bits 11 up to 20, '*' to bit 9 and '#' to bit 10.
					switch (keypadLabels[row][col].charAt(0)) {
					case '#':
						pressKey(1024);
						break;
					case '*':
						pressKey(512);
						break;
					case '0':
						pressKey(1048576);
						break;
					case '1':
						pressKey(524288);
						break;
					case '2':
						pressKey(262144);
						break;
					case '3':
						pressKey(131072);
						break;
					case '4':
						pressKey(65536);
						break;
					case '5':
						pressKey(32768);
						break;
					case '6':
						pressKey(16384);
						break;
					case '7':
						pressKey(8192);
						break;
					case '8':
						pressKey(4096);
						break;
					case '9':
						pressKey(2048);
						break;
					default:
						break;
					}
				}
			}
		}
		if (pointerDown) {
			int x = pointerX;
			int y = pointerY;
			if (Cursor.contains(x, y, panelX, panelY, panelWidth, panelHeight)) {
				// While the pointer is held, the cell under it is highlighted. paintKeypad only
				// compares against these values.
				selCol = (panelWidth - (panelX + panelWidth - x)) / cellWidth;
				selRow = (panelHeight - (panelY + panelHeight - y)) / cellHeight;
			}
		}
	}

	private static void showKeypad(Font2 font) {
		if (font == null) {
			return;
		}
		// This centres the panel, so panelWidth and panelHeight must already be set.
		panelX = screenWidth - panelWidth >> 1;
		panelY = screenHeight - panelHeight >> 1;
		keypadText = font;
		keypadShown = true;
	}

	public static void relayoutKeypad() {
		if (!keypadShown) {
			return;
		}
		showKeypad(keypadText);
	}

	private static void showList(String[] items, String titleText) {
		int[] area;
		(area = bounds)[0] = 0;
		area[yIndex] = 0;
		area[widthIndex] = screenWidth;
		area[heightIndex] = screenHeight - area[yIndex];
		loadScreen(50331913);
		// The layout offset applies only while the track info is read, then goes back to 0.
		layout.setOffset(counterB);
		readLayoutRect(contentRectId, area);
		layout.setOffset(0);
		// The list area is written into the shared rect array.
		initList(items, titleText, area[0], area[yIndex], area[widthIndex], area[heightIndex]);
	}

	private static void initList(String[] items, String titleText, int x, int y, int width, int height) {
		Cursor.reset();
		listActive = true;
		listItems = items;
		listTitle = titleText;
		popupText = largeFont;
		popupX = x;
		popupY = y;
		popupWidth = width;
		popupHeight = height;
		listItemCount = listItems.length;
		int areaHeight = popupHeight;
		rowHeight = 3 * popupText.getHeight();
		// Each row takes rowHeight plus 10 pixels of spacing, and there are never more rows than
		// items. A height of 300 with a 12-pixel font gives rowHeight 36 and 300 / 46 = 6 rows.
		visibleRows = Math.min(visibleRows = areaHeight / (rowHeight + 10), listItemCount);
		popupScroll = 0;
		popupResult = 0;
		// The icons are built once and reused by later lists. rowIconHeight is only read the first
		// time.
		if (selectionIcon == null) {
			(selectionIcon = new IconSet(10)).setAnimation(11);
			selectionIcon.setPosition(0, 0);
			selectionIcon.reset();
		}
		if (selectionFrame == null) {
			(selectionFrame = new IconSet(10)).setAnimation(20);
			selectionFrame.setPosition(0, 0);
			selectionFrame.reset();
			rowIconHeight = IconSet.sizes[5];
			(selectionGlow = new IconSet(10)).setAnimation(19);
			selectionGlow.setPosition(0, 0);
		}
		// The arrows are switched on for more than one item but are not switched off here.
		if (listItems.length > 1) {
			Cursor.upVisible = true;
			Cursor.downVisible = true;
		}
	}

	public static void updateList(int elapsed) {
		if (!listActive) {
			return;
		}
		// Input is ignored until the layout reaches state 1.
		if (navState != 1) {
			updateScreen(elapsed);
		}
		if (navState != 1) {
			return;
		}
		// Key 256 moves up and 128 moves down. Returning here means only one move happens per
		// frame.
		if (isKeyPressed(256)) {
			selectListItem(popupResult - 1);
			return;
		}
		if (isKeyPressed(128)) {
			selectListItem(popupResult + 1);
		}
	}

	public static void paintList() {
		if (!listActive) {
			return;
		}
		int totalHeight;
		// When all rows fit, the list is centred vertically in its area.
		int y = (totalHeight = visibleRows * (rowHeight + 10) + 10) < popupHeight ? popupY + (popupHeight - totalHeight >> 1) : popupY;
		int middleX = popupX + (popupWidth >> 1);
		int iconHeight = rowIconHeight;
		clearScreen(1516846);
		updateSprite();
		String heading;
		if ((heading = listTitle) != null) {
			int headerHeight = getLayoutItem(10).getHeight();
			int headingWidth = largeFont.stringWidth(heading);
			Math.max(halfWidth, headingWidth);
			int headingY = 0 + (headerHeight >> 1) - (largeFont.getHeight() >> 1);
			largeFont.drawString(heading, halfWidth, headingY, 17);
		}
		Cursor.upArrow.setPosition(middleX, y - (iconHeight >> 1));
		if (pointerHeld || pointerUp) {
			int rowY = y;
			for (int row = popupScroll; row < popupScroll + visibleRows; row++) {
				if (Cursor.contains(pointerX, pointerY, popupX, rowY, popupWidth, rowHeight)) {
					int index;
					// The row number wraps through the item count.
					boolean changed = (index = (row + listItems.length) % listItems.length) != popupResult;
					popupResult = index;
					if (pointerUp) {
						// A release on a row ORs bits 4 and 22 into pendingKeys.
						pendingKeys |= 0x400010;
					}
					break;
				}
				// the rows are hit where they are drawn: three lines of iconHeight each
				rowY = rowY + 3 * iconHeight;
				if (row != popupScroll + visibleRows - 1) {
					rowY += 10;
				}
			}
		}
		// The clip is only needed when the list scrolls.
		if (visibleRows != listItemCount) {
			setClip(popupX, y, popupWidth, totalHeight);
		}
		int row = popupScroll;
		int end = popupScroll + visibleRows;
		int first = popupScroll;
		// The highlight width comes from the first visible item and is at least halfWidth.
		int highlightWidth = Math.max(popupText.stringWidth(listItems[first]), halfWidth);
		int highlightX = halfWidth - highlightWidth / 2;
		for (; row < end; row++) {
			int index;
			if ((index = (row + listItems.length) % listItems.length) == popupResult) {
				int iconY = y + rowIconHeight / 2;
				graphics.setColor(13639367);
				fillRect(highlightX, y, highlightWidth, rowIconHeight);
				selectionFrame.drawAt(highlightX, iconY);
				selectionIcon.drawAt(highlightX, iconY);
			}
			popupText.drawString(listItems[index], middleX, y, 17);
			int scoreY = y + iconHeight;
			int dataIndex = row;
			// In variant mode the second row shows data slot 2. The data is indexed by row, not by
			// the wrapped item index.
			if (GameData.onlyTwoDifficulties && row == 1) {
				dataIndex = 2;
			}
			int score = currentEntry.scores[dataIndex];
			byte stars = currentEntry.stars[dataIndex];
			popupText.drawString(new StringBuffer().append(getString(570360336)).append(score).toString(), middleX, scoreY, 17);
			int starsTop = scoreY + iconHeight;
			// Drawing starts at the rightmost star, two spacings right of the middle. With spacing
			// 16 this is 40 - 8 = 32.
			int starX = popupX + (popupWidth >> 1) + (5 * starSpacing >> 1) - (starSpacing >> 1);
			int starY = starsTop + (popupText.getHeight() >> 1);
			// stars are drawn right to left, the filled ones on the right
			for (int star = 0; star < 5; star++) {
				// A star value of 5 or more fills all five stars, and 0 or less fills none.
				if (star >= 5 - stars) {
					fullStar.setPosition(starX, starY);
					fullStar.draw();
				} else {
					emptyStar.setPosition(starX, starY);
					emptyStar.draw();
				}
				starX -= starSpacing;
			}
			y = starsTop + iconHeight;
			if (row != end - 1) {
				y += 10;
			}
		}
		// The full-screen clip is restored after drawing.
		setClip(0, 0, screenWidth, screenHeight);
		Cursor.downArrow.setPosition(middleX, y);
	}

	private static String getSelectedItem() {
		if (listItems != null) {
			return listItems[popupResult];
		}
		return "";
	}

	/** Selects an item, wrapping around the list and scrolling it into view if needed. */
	private static void selectListItem(int target) {
		boolean scroll = false;
		// A jump of more than one, as when wrapping from 0 to -1, always scrolls.
		if (Math.abs(popupResult - target) > 1) {
			scroll = true;
		} else if (visibleRows != listItemCount) {
			int wrapped = (target + listItems.length) % listItems.length;
			scroll = true;
			for (int row = popupScroll; row < popupScroll + visibleRows; row++) {
				if ((row + listItems.length) % listItems.length == wrapped) {
					scroll = false;
					break;
				}
			}
		}
		int delta;
		if ((delta = popupResult - target) != 0) {
			Math.abs(delta);
		}
		// A target of -1 wraps to the last item, and itemCount wraps to 0.
		int index = (target + listItems.length) % listItems.length;
		if (scroll) {
			// Moving forward puts the target on the bottom row, and moving back puts it on the top
			// row.
			if (index >= visibleRows) {
				if (index > popupResult) {
					popupScroll = index - visibleRows + 1;
				} else {
					popupScroll = index;
				}
			} else if (index == 0) {
				popupScroll = 0;
			} else {
				popupScroll = Math.max(--popupScroll, 0);
			}
		}
		popupResult = index;
	}

	public static void relayoutList() {
		if (!listActive) {
			return;
		}
		int[] area;
		(area = new int[rectLength])[0] = 0;
		area[yIndex] = 0;
		area[widthIndex] = screenWidth;
		area[heightIndex] = screenHeight - area[yIndex];
		updateLayout();
		layout.setOffset(counterB);
		readLayoutRect(contentRectId, area);
		// initList resets the selection to 0, so the selection is saved first and applied again
		// afterwards.
		int selected = popupResult;
		initList(listItems, listTitle, area[0], area[yIndex], area[widthIndex], area[heightIndex]);
		selectListItem(selected);
	}

	private static void openPanel(String titleText, String bodyText, boolean reset) {
		Cursor.reset();
		textActive = true;
		bannerText = titleText;
		panelSubtitle = bodyText;
		panelFont = panelTextFont;
		largeFont.stringWidth(bannerText);
		// Without reset, the animation and scroll state carry over.
		if (reset) {
			loadScreen(50331912);
			textAnimTimer = 0;
			textAnimFrame = 0;
			loadPercent = 0;
			scrollTime = 0;
		}
		setContent(titleText, bodyText, null);
	}

	public static void updateText(int elapsed) {
		if (!textActive) {
			return;
		}
		updateScreen(elapsed);
		if ((textAnimTimer += elapsed) >= 200) {
			textAnimTimer = 0;
			// The frame cycles 0 to 3 and advances every 200 ms.
			textAnimFrame = (textAnimFrame + 1) % 4;
		}
		// 102400 is 100 in 10-bit fixed point. The time is clamped to 0..2000 ms, and the time
		// from before this frame is used.
		loadPercent = lerpFixed(0, 102400, fixedRatio(MathUtil.clamp(scrollTime, 0, 2000), 2000)) >> 10;
		scrollTime += elapsed;
	}

	public static void paintText() {
		if (!textActive) {
			return;
		}
		updateSprite();
		String heading;
		if ((heading = bannerText) != null) {
			int headerHeight = getLayoutItem(11).getHeight();
			int headingWidth = largeFont.stringWidth(heading);
			Math.max(halfWidth, headingWidth);
			int headingY = 0 + (headerHeight >> 1) - (largeFont.getHeight() >> 1);
			largeFont.drawString(heading, halfWidth, headingY, 17);
		}
		if (navState == 1) {
			LayoutRect region;
			panelTextY = (region = layout.getRect(16)).getY() + (region.height >> 1) - anchorOffset;
		} else {
			// This keeps the text off-screen until the layout is ready.
			panelTextY = -1000;
		}
		if (lines != null) {
			for (int line = 0; line < lines.length; line++) {
				panelFont.drawString(lines[line], halfWidth, panelTextY + panelFont.getHeight() * line, 17);
			}
		}
		if (footer != null) {
			// The footer sits three text lines above the bottom, and the progress line four lines
			// above it.
			panelFont.drawString(footer, halfWidth, screenHeight - panelFont.getHeight() * 3, 17);
		}
		if (downloading) {
			panelFont.drawString(new StringBuffer().append("").append(downloadPercent).append("%").toString(), halfWidth, screenHeight - (panelFont.getHeight() << 2), 17);
		}
	}

    private static void setContent(final String bannerText, final String panelSubtitle, final String footer) {
        // A null banner keeps the banner already stored.
        if (bannerText != null) {
            GameMenu.bannerText = bannerText;
            GameMenu.menuFont.stringWidth(GameMenu.bannerText);
        }
        String subtitleString = panelSubtitle;
        // The subtitle is replaced by an empty string when null, so the wrap below always runs.
        // The lines are rebuilt even for an empty subtitle.
        if (subtitleString == null) {
            subtitleString = "";
        }
        if (subtitleString != null) {
            final char[][] layoutTextBuffers = GameMenu.mainFont.wrapText(subtitleString, GameMenu.screenWidth);
            final String[] lines = new String[layoutTextBuffers[1].length];
            final char[] charBuffer = layoutTextBuffers[0];
            final char[] offsetBuffer = layoutTextBuffers[1];
            final char[] lengthBuffer = layoutTextBuffers[2];
            for (int i = 0; i < layoutTextBuffers[1].length; ++i) {
                lines[i] = String.valueOf(charBuffer, offsetBuffer[i], lengthBuffer[i]);
            }
            GameMenu.lines = lines;
            // The anchor is one line height per two wrapped lines, never less than one line. For
            // example, 5 lines at height 12 give 24, and 0 or 1 line gives 12.
            GameMenu.anchorOffset = GameMenu.panelFont.getHeight() * Math.max(1, GameMenu.lines.length >> 1);
        }
        GameMenu.footer = footer;
    }

    private static void resetCounters() {
        GameMenu.loadPercent = 0;
        GameMenu.elapsed = 0;
    }

    public static void reload() {
        // This does nothing unless a panel is active.
        if (!GameMenu.textActive) {
            return;
        }
        updateLayout();
        if (GameMenu.footer == null) {
            openPanel(GameMenu.bannerText, GameMenu.panelSubtitle, false);
            return;
        }
        // The footer is read into a local first, so the value in effect before openPanel is the
        // one handed back to setContent afterwards.
        final String footer = GameMenu.footer;
        openPanel(GameMenu.bannerText, GameMenu.panelSubtitle, false);
        setContent(GameMenu.bannerText, GameMenu.panelSubtitle, footer);
    }

    private static void loadItems(final String itemMenuTitle, final int[] imageIds, final int[] labelIds) {
        GameMenu.itemMenuTitle = itemMenuTitle;
        GameMenu.menuItems = new GameMenu[imageIds.length];
        // itemEnabled is sized by imageIds. A labelIds longer than imageIds overruns it, and items
        // past labelIds.length stay disabled. With labelIds null, every item is disabled.
        GameMenu.itemEnabled = new boolean[imageIds.length];
        // loadingAssets stays true only while pictures and strings load, and is cleared once they
        // are in place.
        GameMenu.loadingAssets = true;
        // imageIds must not be empty. nextIndex takes a modulo by this length, and paintMenu reads
        // item 0.
        for (int i = 0; i < GameMenu.menuItems.length; ++i) {
            GameMenu.menuItems[i] = new GameMenu(loadBytes(imageIds[i]));
        }
        if (labelIds != null) {
            GameMenu.itemLabels = new String[labelIds.length];
            for (int j = 0; j < labelIds.length; ++j) {
                GameMenu.itemLabels[j] = getString(labelIds[j]);
                GameMenu.itemEnabled[j] = true;
            }
        }
        else {
            GameMenu.itemLabels = null;
        }
        GameMenu.loadingAssets = false;
        GameMenu.itemMenuActive = true;
        loadScreen(50331911);
        if (GameMenu.menuItems.length > 1) {
            Cursor.showArrows();
        }
        GameMenu.lastSel = 0;
        GameMenu.itemMenuCount = GameMenu.menuItems.length;
        GameMenu.pendingMove = 0;
        GameMenu.layoutMode = 2;
    }

    public static void onKeyPressed(final int keyCode) {
        if (!GameMenu.itemMenuActive) {
            return;
        }
        // State 5 is a slide in progress. Only when updateTransition reports it done is
        // pendingMove applied to selectedIndex and cleared. Until then the index still names the
        // item being left.
        if (GameMenu.navState == 5) {
            if (GameMenu.layout.update(keyCode)) {
                switchState(1);
                if (GameMenu.pendingMove == 2) {
                    GameMenu.lastSel = nextIndex(GameMenu.lastSel);
                }
                else if (GameMenu.pendingMove == 1) {
                    GameMenu.lastSel = prevIndex(GameMenu.lastSel);
                }
                GameMenu.pendingMove = 0;
            }
        }
        else {
            updateScreen(keyCode);
        }
        if (GameMenu.itemMenuCount > 1) {
            // A new move starts only when none is pending, so presses during a slide are dropped
            // rather than queued. Flag 32 moves to the next item and flag 64 to the previous one.
            if (hasFlag(32) && GameMenu.pendingMove == 0) {
                GameMenu.slideAnimation = 4;
                switchState(5);
                GameMenu.pendingMove = 2;
            }
            else if (hasFlag(64) && GameMenu.pendingMove == 0) {
                GameMenu.slideAnimation = 2;
                switchState(5);
                GameMenu.pendingMove = 1;
            }
            // Items with no label stay disabled, and soft keys 2 are shown for them instead of 3.
            if (!GameMenu.itemEnabled[GameMenu.lastSel]) {
                setSoftKeys(2);
                return;
            }
            setSoftKeys(3);
        }
    }

    public static void paintMenu() {
        if (!GameMenu.itemMenuActive) {
            return;
        }
        updateSprite();
        drawTitle(GameMenu.itemMenuTitle);
        final LayoutRect rect;
        GameMenu.itemX = (rect = GameMenu.layout.getRect(7)).getX() + rect.getWidth() / 2;
        GameMenu.itemY = rect.getY();
        int selectedIndex = GameMenu.lastSel;
        if (rect.visible) {
            GameMenu.itemX -= GameMenu.menuItems[selectedIndex].getWidth() / 2;
            // Mode 32 bottom-aligns the picture in its rect and lifts it by one font height when
            // labels are drawn under it. Other modes centre it vertically. The shift applies to
            // the whole difference, because subtraction binds tighter than >>.
            if (GameMenu.layoutMode == 32) {
                GameMenu.itemY = GameMenu.itemY + rect.getHeight() - GameMenu.menuItems[selectedIndex].getHeight();
                if (GameMenu.itemLabels != null) {
                    GameMenu.itemY -= GameMenu.menuFont.getHeight();
                }
            }
            else {
                GameMenu.itemY += (rect.getHeight() - GameMenu.menuItems[selectedIndex].getHeight() >> 1);
            }
            GameMenu.menuItems[selectedIndex].draw(GameMenu.itemX, GameMenu.itemY);
            if (GameMenu.itemLabels != null && selectedIndex < GameMenu.itemLabels.length) {
                GameMenu.menuFont.drawString(GameMenu.itemLabels[selectedIndex], GameMenu.halfWidth, rect.getY() + rect.getHeight(), 33);
            }
        }
        final LayoutRect nextRect;
        // Rect 2 shows the incoming item during a slide. It is the neighbour in the direction of
        // pendingMove. With no move pending, it is the selected item itself.
        if ((nextRect = GameMenu.layout.getRect(2)).visible) {
            if (GameMenu.pendingMove == 1) {
                selectedIndex = prevIndex(selectedIndex);
            }
            if (GameMenu.pendingMove == 2) {
                selectedIndex = nextIndex(selectedIndex);
            }
            GameMenu.itemX = (GameMenu.itemX = nextRect.getX() + nextRect.getWidth() / 2);
            GameMenu.itemX -= GameMenu.menuItems[selectedIndex].getWidth() / 2;
            GameMenu.itemY = nextRect.getY();
            if (GameMenu.layoutMode == 32) {
                GameMenu.itemY = GameMenu.itemY + nextRect.getHeight() - GameMenu.menuItems[selectedIndex].getHeight();
                if (GameMenu.itemLabels != null) {
                    GameMenu.itemY -= GameMenu.menuFont.getHeight();
                }
            }
            else {
                GameMenu.itemY += (nextRect.getHeight() - GameMenu.menuItems[selectedIndex].getHeight() >> 1);
            }
            GameMenu.menuItems[selectedIndex].draw(GameMenu.itemX, GameMenu.itemY);
        }
        if (GameMenu.menuItems.length > 1) {
            LayoutRect arrowRect;
            if ((arrowRect = GameMenu.layout.getRect(8)).visible) {
                // The arrows are pulled one eighth of the screen width inward from their rects'
                // centres, the left one rightward and the right one leftward.
                Cursor.leftArrow.drawAt(arrowRect.getX() + (GameMenu.screenWidth >> 3) + arrowRect.getWidth() / 2, arrowRect.getY() + arrowRect.getHeight());
            }
            if ((arrowRect = GameMenu.layout.getRect(9)).visible) {
                Cursor.rightArrow.drawAt(arrowRect.getX() - (GameMenu.screenWidth >> 3) + arrowRect.getWidth() / 2, arrowRect.getY() + arrowRect.getHeight());
            }
        }
    }

    private static int nextIndex(final int index) {
        // Wraps the last item to 0. With no items, this divides by zero.
        return (index + 1) % GameMenu.menuItems.length;
    }

    /**
     * Wraps 0 to the last item.
     */
    private static int prevIndex(final int index) {
        final int previous;
        if ((previous = index - 1) < 0) {
            return GameMenu.menuItems.length - 1;
        }
        return previous;
    }

    private static void releaseItems() {
        GameMenu.menuItems = null;
        GameMenu.itemLabels = null;
    }

    public static void showMenu() {
        if (!GameMenu.itemMenuActive) {
            return;
        }
        final int[] area = new int[GameMenu.rectLength];
        area[0] = 0;
        area[GameMenu.yIndex] = 0;
        area[GameMenu.widthIndex] = GameMenu.screenWidth;
        area[GameMenu.heightIndex] = GameMenu.screenHeight - area[GameMenu.yIndex];
        updateLayout();
        final int offset = GameMenu.counterB;
        GameMenu.layout.setOffset(offset);
        readLayoutRect(GameMenu.contentRectId, area);
        // A slide cut short by a reshow is completed here, so the screen reopens on the item it
        // was moving to.
        if (GameMenu.pendingMove == 2) {
            GameMenu.lastSel = nextIndex(GameMenu.lastSel);
        }
        else if (GameMenu.pendingMove == 1) {
            GameMenu.lastSel = prevIndex(GameMenu.lastSel);
        }
        // The chosen index is kept across loadScreen and written back, so whatever loadScreen does
        // leaves the selection unchanged.
        final int selectedIndex = GameMenu.lastSel;
        loadScreen(50331911);
        if (GameMenu.menuItems.length > 1) {
            Cursor.showArrows();
        }
        GameMenu.pendingMove = 0;
        GameMenu.lastSel = selectedIndex;
    }

    private static void initStats(final String statTitle) {
        Cursor.hideArrows();
        GameMenu.statIndex = 0;
        GameMenu.statTitle = statTitle;
        GameMenu.currentRecord = null;
        GameMenu.statTotalPoints = 0;
        GameMenu.statTotalBonus = 0;
        GameMenu.statTotalClears = 0;
        GameMenu.recordCount = 0;
        GameMenu.statTotals = new int[3];
        if (GameMenu.entries2 != null) {
            GameMenu.recordCount = GameMenu.entries2.length;
        }
        for (int i = 0; i < GameMenu.recordCount; ++i) {
            GameMenu.currentRecord = GameMenu.entries2[i];
            // hits feed total B, points feed total A and clears feed total C. The progress
            // suffixes pair A with 5000, C with 50 and B with 200.
            GameMenu.statTotalBonus += GameMenu.currentRecord.bonusTotal;
            GameMenu.statTotalPoints += GameMenu.currentRecord.pointsTotal;
            GameMenu.statTotalClears += GameMenu.currentRecord.clearCount;
            // Each slot whose grade is 5 adds one to statTotals[slot]. statTotals has three cells,
            // so slots may hold at most three entries, and grades must be at least as long as
            // slots.
            for (int j = 0; j < GameMenu.currentRecord.scores.length; ++j) {
                if (GameMenu.currentRecord.stars[j] == 5) {
                    ++GameMenu.statTotals[j];
                }
            }
        }
        GameMenu.textLayout = GameMenu.mainFont.wrapText(GameMenu.statNames[GameMenu.statIndex], GameMenu.screenWidth);
        GameMenu.statsActive = true;
        GameMenu.statMove = 0;
        Cursor.showArrows();
        loadScreen(50331910);
    }

    public static void handleStatsKey(final int keyCode) {
        if (!GameMenu.statsActive) {
            return;
        }
        if (GameMenu.navState == 5) {
            if (GameMenu.layout.update(keyCode)) {
                switchState(1);
                if (GameMenu.statMove == 2) {
                    GameMenu.statIndex = nextStat(GameMenu.statIndex);
                }
                else if (GameMenu.statMove == 1) {
                    GameMenu.statIndex = prevStat(GameMenu.statIndex);
                }
                String statText = GameMenu.statNames[GameMenu.statIndex];
                if (GameMenu.entries2 != null) {
                    switch (GameMenu.statIndex) {
                        case 5: {
                            // Progress for stats 5, 6 and 7 is appended only while that stat's bit
                            // in completedMask is clear. For example, 1200 points reads "
                            // (1200/5000)". With entries2 null, no suffix is shown.
                            if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                                statText = statText + " (" + GameMenu.statTotalPoints + "/" + 5000 + ")";
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                                statText = statText + " (" + GameMenu.statTotalClears + "/" + 50 + ")";
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                                statText = statText + " (" + GameMenu.statTotalBonus + "/" + 200 + ")";
                                break;
                            }
                            break;
                        }
                    }
                }
                GameMenu.textLayout = GameMenu.mainFont.wrapText(statText, GameMenu.screenWidth);
                GameMenu.statMove = 0;
            }
        }
        else {
            updateScreen(keyCode);
        }
        if (GameMenu.statCount > 1) {
            // The return after starting a forward slide keeps the same press from also being
            // tested for a backward one.
            if (hasFlag(32) && GameMenu.statMove == 0) {
                GameMenu.slideAnimation = 4;
                switchState(5);
                GameMenu.statMove = 2;
                return;
            }
            if (hasFlag(64) && GameMenu.statMove == 0) {
                GameMenu.slideAnimation = 2;
                switchState(5);
                GameMenu.statMove = 1;
            }
        }
    }

    public static void paintStats() {
        if (!GameMenu.statsActive) {
            return;
        }
        resetClip();
        GameMenu.graphics.setColor(0);
        clearScreen(0);
        updateSprite();
        if (statTitle != null) {
            final int entryHeight = getLayoutItem(18).getHeight();
            final int titleWidth = GameMenu.menuFont.stringWidth(statTitle);
            Math.max(GameMenu.halfWidth, titleWidth);
            // This centres the title in the height of track entry 18. For example, height 30 and
            // font 12 give y = 15 - 6 = 9.
            final int titleY = 0 + (entryHeight >> 1) - (GameMenu.menuFont.getHeight() >> 1);
            GameMenu.menuFont.drawString(statTitle, GameMenu.halfWidth, titleY, 17);
        }
        // Five slots show the stats around the current one. Rects 8 and 6 hold two back and one
        // back, rects 7 and 9 hold one ahead and two ahead. Each draws the locked or normal icon
        // from awardEarned, which must cover every name index.
        if (GameMenu.statCount > 1) {
            LayoutRect rect;
            rect = GameMenu.layout.getRect(8);
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                final int farPrev = prevStat(prevStat(statIndex));
                if (GameMenu.awardEarned[farPrev]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            rect = GameMenu.layout.getRect(6);
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                final int prev = prevStat(statIndex);
                if (GameMenu.awardEarned[prev]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            final int farNext = nextStat(nextStat(statIndex));
            rect = GameMenu.layout.getRect(9);
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                if (GameMenu.awardEarned[farNext]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            final int next = nextStat(statIndex);
            rect = GameMenu.layout.getRect(7);
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                if (GameMenu.awardEarned[next]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            // The centre icon is hidden while a slide is in progress.
            if (GameMenu.statMove == 0) {
                rect = GameMenu.layout.getRect(4);
                if (rect.visible) {
                    GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                    GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                    if (GameMenu.awardEarned[statIndex]) {
                        GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                    }
                    else {
                        GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                    }
                }
            }
            rect = GameMenu.layout.getRect(13);
            if (rect.visible) {
                Cursor.leftArrow.drawAt(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
            }
            rect = GameMenu.layout.getRect(14);
            if (rect.visible) {
                Cursor.rightArrow.drawAt(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
            }
        }
        else if (GameMenu.currentScreen == 106) {
            LayoutRect rect;
            rect = GameMenu.layout.getRect(4);
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
            }
        }
        LayoutRect rect;
        rect = GameMenu.layout.getRect(10);
        if (rect.visible && GameMenu.currentScreen != 106) {
            if (!GameMenu.fullVersion) {
                // While the bonus is locked, one entry is hidden, so the total shown is length -
                // 1. Entries past 15 show their raw index, so there is no gap. For example, with
                // 17 names, index 16 reads "16/16".
                if (GameMenu.statIndex + 1 > 15) {
                    GameMenu.menuFont.drawString(GameMenu.statIndex + "/" + (GameMenu.statNames.length - 1), GameMenu.halfWidth, rect.getY(), 17);
                }
                else {
                    GameMenu.menuFont.drawString(GameMenu.statIndex + 1 + "/" + (GameMenu.statNames.length - 1), GameMenu.halfWidth, rect.getY(), 17);
                }
            }
            else {
                GameMenu.menuFont.drawString(GameMenu.statIndex + 1 + "/" + GameMenu.statNames.length, GameMenu.halfWidth, rect.getY(), 17);
            }
        }
        rect = GameMenu.layout.getRect(3);
        if (rect.visible) {
            int lineY = rect.getY();
            final char[] chars = GameMenu.textLayout[0];
            final char[] offsets = GameMenu.textLayout[1];
            final char[] lengths = GameMenu.textLayout[2];
            // textLayout holds three parallel arrays: chars, line offsets and line lengths. One
            // line is drawn per offset, each one font height lower.
            for (int i = 0; i < GameMenu.textLayout[1].length; ++i) {
                GameMenu.mainFont.drawChars(chars, offsets[i], lengths[i], GameMenu.halfWidth, lineY, rect.getX(), rect.getY(), GameMenu.screenWidth, GameMenu.screenHeight, 1);
                lineY += GameMenu.mainFont.getHeight();
            }
        }
    }

    // Without the bonus unlocked, entry 15 is skipped.
    private static int nextStat(final int index) {
        // Past the hidden entry the step from 14 lands on 16, and modulo the name count wraps to
        // 0. For example, with 16 names, 14 goes to 0 rather than to 15.
        return ((GameMenu.fullVersion || index != 14) ? (index + 1) : 16) % GameMenu.statNames.length;
    }

    private static int prevStat(final int index) {
        // This mirrors nextStat. Stepping back from 16 while the bonus is locked acts as if
        // standing on 15, so it lands on 14. Index 0 wraps to the last name.
        final int current = (GameMenu.fullVersion || index != 16) ? index : 15;
        final int previous;
        if ((previous = current - 1) < 0) {
            return GameMenu.statNames.length - 1;
        }
        return previous;
    }

    private static void loadStats(final int firstStringId, final boolean[] awardEarned, final int statCount) {
        GameMenu.statCount = statCount;
        GameMenu.statNames = new String[statCount];
        // The array is stored by reference, so later changes the caller makes to it show in the
        // icons.
        GameMenu.awardEarned = awardEarned;
        GameMenu.loadingAssets = true;
        GameMenu.normalIcon = new GameMenu(loadBytes(33554893));
        GameMenu.lockedIcon = new GameMenu(loadBytes(33554890));
        for (int i = 0; i < statCount; ++i) {
            // An id of -1 leaves every name null. Otherwise the names use consecutive string ids
            // starting at firstStringId.
            if (firstStringId == -1) {
                GameMenu.statNames[i] = null;
            }
            else {
                GameMenu.statNames[i] = getString(firstStringId + i);
            }
        }
        GameMenu.loadingAssets = false;
    }

    private static void releaseStats() {
        GameMenu.normalIcon = null;
        GameMenu.lockedIcon = null;
        GameMenu.textLayout = null;
    }

    public static void showStats() {
        if (!GameMenu.statsActive) {
            return;
        }
        final int[] area = new int[GameMenu.rectLength];
        area[0] = 0;
        area[GameMenu.yIndex] = 0;
        area[GameMenu.widthIndex] = GameMenu.screenWidth;
        area[GameMenu.heightIndex] = GameMenu.screenHeight - area[GameMenu.yIndex];
        updateLayout();
        final int offset = GameMenu.counterB;
        GameMenu.layout.setOffset(offset);
        readLayoutRect(GameMenu.contentRectId, area);
        // This rebuilds the same text as handleStatsKey, so a reshown screen matches what the key
        // handler last produced. Keep both switches in step.
        String statText = GameMenu.statNames[GameMenu.statIndex];
        if (GameMenu.entries2 != null) {
            switch (GameMenu.statIndex) {
                case 5: {
                    if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                        statText = statText + " (" + GameMenu.statTotalPoints + "/" + 5000 + ")";
                        break;
                    }
                    break;
                }
                case 6: {
                    if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                        statText = statText + " (" + GameMenu.statTotalClears + "/" + 50 + ")";
                        break;
                    }
                    break;
                }
                case 7: {
                    if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                        statText = statText + " (" + GameMenu.statTotalBonus + "/" + 200 + ")";
                        break;
                    }
                    break;
                }
            }
        }
        GameMenu.textLayout = GameMenu.mainFont.wrapText(statText, GameMenu.screenWidth);
    }

    private static void openInfo(final String headerText, final Font2 renderFont) {
        Cursor.hideArrows();
        GameMenu.infoActive = true;
        GameMenu.headerText = headerText;
        GameMenu.renderFont = renderFont;
        GameMenu.difficultyLabel = getString(570360064) + ":";
        // String ids follow 570360065 in order of selectedDifficulty, so selectedDifficulty must
        // stay within that run.
        GameMenu.difficultyName = getString(570360065 + GameMenu.selectedDifficulty);
        // The three row labels are set only in detail mode 1. Otherwise paintInfo draws whatever
        // values they last held.
        if (GameData.detailMode == 1) {
            GameMenu.labelThird = getString(570360336);
            GameMenu.labelFourth = getString(570360305);
            GameMenu.labelFifth = getString(570360221);
        }
        GameMenu.labelFirst = GameMenu.currentEntry.titles[0];
        GameMenu.labelSecond = GameMenu.currentEntry.titles[1];
        // The star icons are built once and reused by later opens. Only the filled star's
        // animation restarts each time.
        if (GameMenu.unfilledStar == null) {
            (GameMenu.unfilledStar = new IconSet(10)).setAnimation(32);
            (GameMenu.filledStar = new IconSet(10)).setFrame(33);
        }
        GameMenu.filledStar.reset();
        GameMenu.starSize = IconSet.sizes[4];
        // All of the left side is shifted by one, because subtraction binds tighter than >>. For
        // example, width 240 and star size 16 give (240 - 80 - 8 + 8) >> 1 = 80.
        GameMenu.starStartX = GameMenu.screenWidth - 5 * GameMenu.starSize - 8 + (GameMenu.starSize >> 1) >> 1;
        loadScreen(50331915);
    }

    public static void handleInfoKey(final int keyCode) {
        if (!GameMenu.infoActive) {
            return;
        }
        updateScreen(keyCode);
    }

    public static void paintInfo() {
        if (!GameMenu.infoActive) {
            return;
        }
        clearScreen(1516846);
        updateSprite();
        if (headerText != null) {
            final int entryHeight = getLayoutItem(8).getHeight();
            final int headerWidth = GameMenu.menuFont.stringWidth(headerText);
            Math.max(GameMenu.halfWidth, headerWidth);
            // This centres the header in the height of track entry 8. For example, height 30 and
            // font 12 give y = 9.
            final int headerY = 0 + (entryHeight >> 1) - (GameMenu.menuFont.getHeight() >> 1);
            GameMenu.menuFont.drawString(headerText, GameMenu.halfWidth, headerY, 17);
        }
        if (readLayoutRect(19, bounds)) {
            // Half the space left after one menu-font line and one body line centres that pair
            // vertically. For example, 60 - (12 + 14) >> 1 gives 17.
            final int textOffset = bounds[GameMenu.heightIndex] - (GameMenu.mainFont.getHeight() + GameMenu.menuFont.getHeight()) >> 1;
            Cursor.titleText.draw(GameMenu.labelFirst, 20, bounds[GameMenu.yIndex] + textOffset, GameMenu.screenWidth - 40, GameMenu.menuFont, 1);
            Cursor.bodyText.draw(GameMenu.labelSecond, 20, bounds[GameMenu.yIndex] + GameMenu.menuFont.getHeight() + textOffset, GameMenu.screenWidth - 40, GameMenu.mainFont, 1);
        }
        if (!readLayoutRect(GameMenu.contentRectId, bounds)) {
            return;
        }
        final int labelX = bounds[0];
        // The label column takes two thirds of the width less the gap, and the value column takes
        // the rest. For example, width 240 and gap 4 give a 156-wide label, a value at x + 162 and
        // a 78-wide value. 156 + 2 + 4 + 78 = 240.
        final int labelWidth = (bounds[GameMenu.widthIndex] << 1) / 3 - GameMenu.barGap;
        final int valueX = labelX + labelWidth + 2 + GameMenu.barGap;
        final int valueWidth = bounds[GameMenu.widthIndex] - labelWidth - GameMenu.barGap - 2;
        final int halfBar = GameMenu.barHeight >> 1;
        int rowY = bounds[GameMenu.yIndex];
        // Four fixed rows, each barHeight + 2 apart: action, score, total and percent. Any i above
        // 2 falls to the percent row.
        for (int i = 0; i < 4; ++i) {
            GameMenu.barIcon.drawAt(labelX, rowY + GameMenu.barHeight / 2);
            GameMenu.graphics.setColor(5323370);
            fillRect(labelX, rowY, labelWidth, GameMenu.barHeight);
            GameMenu.barIcon.drawAt(valueX, rowY + GameMenu.barHeight / 2);
            GameMenu.graphics.setColor(5323370);
            fillRect(valueX, rowY, valueWidth, GameMenu.barHeight);
            switch (i) {
                case 0: {
                    GameMenu.renderFont.drawString(GameMenu.difficultyLabel, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(GameMenu.difficultyName, valueX, rowY + halfBar, 2);
                    break;
                }
                case 1: {
                    GameMenu.renderFont.drawString(GameMenu.labelThird, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(Integer.toString(GameData.score), valueX, rowY + halfBar, 2);
                    break;
                }
                case 2: {
                    GameMenu.renderFont.drawString(GameMenu.labelFourth, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(Integer.toString(GameData.stats.total), valueX, rowY + halfBar, 2);
                    break;
                }
                default: {
                    GameMenu.renderFont.drawString(GameMenu.labelFifth, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(GameData.stats.percent + "%", valueX, rowY + halfBar, 2);
                    break;
                }
            }
            rowY += GameMenu.barHeight + 2;
        }
        final int starY = rowY + GameMenu.barHeight / 2 + GameMenu.starOffsetY;
        int starX = GameMenu.starStartX;
        // Five stars are always drawn, and the first GameData.stars of them are filled. A count of
        // 5 or more fills all of them, and 0 or less fills none.
        for (int j = 0; j < 5; ++j) {
            if (j < GameData.stars) {
                GameMenu.filledStar.drawAt(starX, starY);
            }
            else {
                GameMenu.unfilledStar.drawAt(starX, starY);
            }
            starX += GameMenu.starSize + 2;
        }
    }

    public static void showInfo() {
        if (!GameMenu.infoActive) {
            return;
        }
        openInfo(getString(570360155), GameMenu.mainFont);
    }

    private static void showDialog(final String[] entries, final String title, final Font2 font) {
        showDialogWithFooter(entries, title, null, font, 50331913);
    }

    private static void showDialogWithFooter(final String[] entries, final String title, final String subtitle, final Font2 font, final int screenId) {
        // This writes into the shared static bounds, which paintInfo also reads, so each call
        // overwrites what the other last stored.
        GameMenu.bounds[0] = 0;
        GameMenu.bounds[GameMenu.yIndex] = 0;
        GameMenu.bounds[GameMenu.widthIndex] = GameMenu.screenWidth;
        GameMenu.bounds[GameMenu.heightIndex] = GameMenu.screenHeight - GameMenu.bounds[GameMenu.yIndex];
        loadScreen(screenId);
        // The layout offset is applied only while this rect is read, then reset to 0 so later rect
        // reads are unshifted.
        final int offset = GameMenu.counterB;
        GameMenu.layout.setOffset(offset);
        readLayoutRect(GameMenu.contentRectId, GameMenu.bounds);
        GameMenu.layout.setOffset(0);
        initSongMenu(entries, title, subtitle, font, GameMenu.bounds[0], GameMenu.bounds[GameMenu.yIndex], GameMenu.bounds[GameMenu.widthIndex], GameMenu.bounds[GameMenu.heightIndex]);
    }

    private static void initSongMenu(String[] songList, String heading,
            String subText, Font2 labelFont, int left, int top, int width,
            int height) {
        Cursor.reset();
        menuActive = true;
        currentMenuKey = new Integer(1);
        currentMenu = new TouchArea();
        currentMenu.x = left;
        currentMenu.y = top;
        currentMenu.width = width;
        currentMenu.height = height;
        currentMenu.type = 6;
        TouchArea[] _timg = {currentMenu};
        {
            // replace any cached frame stored under this key
            Object _tim;
            // The old frame must leave menuOrder before its cache entry is removed, because
            // afterwards it can no longer be looked up.
            if ((_tim = menuCache.get(currentMenuKey)) != null) {
                menuOrder.removeElement(_tim);
            }
            menuCache.remove(currentMenuKey);
            // The key was just removed, so the new one-element array is stored and then appended
            // to menuOrder once.
            if (!menuCache.containsKey(currentMenuKey)) {
                menuCache.put(currentMenuKey, _timg);
            }
            if ((_tim = menuCache.get(currentMenuKey)) != null) {
                if (!menuOrder.contains(_tim)) {
                    menuOrder.addElement(_tim);
                }
            }
        }
        songTitles = songList;
        menuTitle = heading;
        songMenuFont = labelFont;
        menuX = left;
        menuY = top;
        menuWidth = width;
        menuHeight = height;
        subtitle = subText;
        if (subText != null) {
            textLayout = songMenuFont.wrapText(subText, menuWidth);
        } else {
            textLayout = null;
        }
        // songList must hold at least one title, since painting and scrolling take indices modulo
        // its length.
        titleCount = songTitles.length;
        int availableHeight = menuHeight;
        if (confirmTarget == 18) {
            if (menuTitle != null) {
                availableHeight -= songMenuFont.lineHeight();
            }
            availableHeight -= songMenuFont.lineHeight() * 2
                    + (screenHeight <= 160 ? songMenuFont.lineHeight() : 0);
        }
        // Each row takes one line plus 10 px. Example: menuStyle 18, lineHeight 12, a title,
        // height 200 on a 160 px screen: 200 - 12 - 24 - 12 = 152, and 152 / 22 gives 6 rows,
        // capped by the number of titles.
        visibleCount = availableHeight / (songMenuFont.lineHeight() + 10);
        visibleCount = Math.min(visibleCount, titleCount);
        scrollOffset = 0;
        lastIndex = 0;
        // The icons are built on the first call and reused; cursorSize, barHeight and barGap are
        // set only then.
        if (focusSprite == null) {
            focusSprite = new IconSet(10);
            focusSprite.setFrame(11);
            focusSprite.setPosition(0, 0);
            focusSprite.reset();
            cursorSize = IconSet.sizes[4];
            // the song list marks its selected row with the same marker and bar end
            songSelectionIcon = new IconSet(10);
            songSelectionIcon.setAnimation(11);
            songSelectionBack = new IconSet(10);
            songSelectionBack.setAnimation(20);
        }
        if (rightCursor == null) {
            rightCursor = new IconSet(10);
            rightCursor.setFrame(20);
            rightCursor.setPosition(0, 0);
            rightCursor.reset();
            barHeight = IconSet.sizes[5];
            barGap = IconSet.sizes[4];
            barIcon = new IconSet(10);
            barIcon.setFrame(19);
            barIcon.setPosition(0, 0);
        }
        if (songTitles.length > 1) {
            Cursor.upVisible = true;
            Cursor.downVisible = true;
        }
    }

    public static void handleMenuInput(int key) {
        if (!menuActive) {
            return;
        }
        if (isBusy()) {
            return;
        }
        if (navState != 1) {
            updateScreen(key);
        }
        // navState is read again after updateScreen; the selection moves only in state 1.
        if (navState != 1) {
            return;
        }
        // Flag 256 moves the selection up one and 128 moves it down one; scrollToIndex wraps past
        // either end.
        if (hasFlag(256)) {
            scrollToIndex(lastIndex - 1);
        } else if (hasFlag(128)) {
            scrollToIndex(lastIndex + 1);
        }
    }

    public static void paintSongMenu() {
        if (!menuActive) {
            return;
        }
        int cx = menuX + (menuWidth >> 1);
        int barH = barHeight;
        GameMenu.clearScreen(0);
        updateSprite();
        drawTitle(menuTitle);
        if (!readLayoutRect(contentRectId, bounds)) {
            return;
        }
        int y;
        // center the list vertically when everything fits on screen
        if (visibleCount == titleCount && screenHeight
                - (bounds[yIndex] << 1) > visibleCount * (barH + 10)
                + (textLayout != null ? barH * textLayout[1].length : 0)) {
            // The shift binds looser than the subtraction, so the whole leftover height is halved.
            // Example: screenHeight 320, top margin 40, five rows with barH 20 and no text: 320 -
            // 80 - 150 = 90, so the list starts 45 px below the margin, plus menuOffsetY.
            y = bounds[yIndex] + menuOffsetY
                    + (screenHeight - (bounds[yIndex] << 1)
                    - (visibleCount * (barH + 10)
                    + (textLayout != null ? barH * textLayout[1].length
                    : 0)) >> 1);
        } else {
            y = bounds[yIndex] + menuOffsetY;
        }
        if (textLayout != null) {
            char[] textChars = textLayout[0];
            char[] lineStarts = textLayout[1];
            char[] lineLengths = textLayout[2];
            for (int line = 0; line < textLayout[1].length; line++) {
                mainFont.drawChars(textChars, lineStarts[line],
                        lineLengths[line], cx, y, menuX, menuY, screenWidth,
                        screenHeight, 17);
                y += barH;
            }
            y += barH;
        }
        Cursor.upArrow.setPosition(cx, y - (barH >> 1) + menuUpArrowYOffset);
        if (pointerUp) {
            int rowY = y;
            for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
                if (Cursor.contains(pointerX, pointerY, menuX, rowY, menuWidth,
                        barH + 10)) {
                    // Only the first row under the pointer counts. pendingKeys bits are OR-ed in,
                    // so bits already set stay set.
                    lastIndex = (i + songTitles.length) % songTitles.length;
                    pendingKeys |= 0x400010;
                    break;
                }
                rowY += barH;
                if (i != scrollOffset + visibleCount - 1) {
                    rowY += 10;
                }
            }
        }
        // Rows are separated by 10 px gaps, with none after the last: five rows of 20 px give 5 *
        // 30 - 10 = 140.
        int clipH = visibleCount * (barHeight + 10) - 10;
        int clipX = menuX, clipY = y;
        setClip(menuX, y, menuWidth, clipH);
        int bottomY = y + clipH + 10 + menuDownArrowYOffset;
        int extraRow = visibleCount == titleCount ? 0 : 1;
        // when scrolling, one extra row is drawn above and below the visible ones
        int start = scrollOffset - (extraRow == 0 ? 0 : 1);
        // When scrolling, start can be -1 and end is one past the last visible row. The modulo
        // below wraps -1 to the last title: with 8 titles and scrollOffset 0, the extra top row
        // shows title 7.
        int end = scrollOffset + visibleCount + (extraRow == 0 ? 0 : 1);
        int firstIndex = scrollOffset;
        // Moving y up one row pitch keeps the first visible row at the top of the clip, so the two
        // extra rows fall outside it and are cut off.
        y = y - (extraRow == 0 ? 0 : barH + 10);
        // The highlight width follows the title at scrollOffset, not the selected one, and is
        // never narrower than halfWidth plus screenWidth/16. It is centered on halfWidth. Example:
        // halfWidth 120, screenWidth 240, title width 90: width 135, x 53.
        int selW = Math.max(songMenuFont.stringWidth(songTitles[firstIndex]), halfWidth)
                + screenWidth / 16;
        int selX = halfWidth - selW / 2;
        y += 5;
        for (int i = start; i < end; i++) {
            int idx = (i + songTitles.length) % songTitles.length;
            // The clip is full-screen while the highlight and its icons are drawn, so the list
            // edges do not cut them. The list clip is restored for the text.
            setClip(0, 0, screenWidth, screenHeight);
            if (idx == lastIndex) {
                int selCenter = y + barHeight / 2;
                graphics.setColor(13639367);
                GameMenu.fillRect(selX, y, selW, barHeight);
                rightCursor.drawAt(selX, selCenter);
                focusSprite.drawAt(selX, selCenter);
            }
            setClip(clipX, clipY, menuWidth, clipH);
            int ty = y + itemOffsetY;
            if (currentScreen == 18) {
                if (songTitles[idx].equals(getString(570360240))) {
                    // this entry blinks: shown for one second, hidden for the next
                    if (lastTickMs != -1) {
                        // elapsedMs adds up wall-clock time across paints, so the blink follows
                        // real time rather than the frame rate. A lastTickMs of -1 means there is
                        // no earlier paint to measure from.
                        elapsedMs += System.currentTimeMillis() - lastTickMs;
                    }
                    lastTickMs = System.currentTimeMillis();
                    // The title is hidden while elapsedMs is up to 1000, drawn from 1000 to 2000,
                    // and then the count restarts at 0.
                    if (elapsedMs > 1000L) {
                        songMenuFont.drawString(songTitles[idx], cx, ty, 17);
                        if (elapsedMs > 2000L) {
                            elapsedMs = 0L;
                        }
                    }
                } else {
                    songMenuFont.drawString(songTitles[idx], cx,
                            ty + extraMenuTextOffsetY, 17);
                }
            } else {
                songMenuFont.drawString(songTitles[idx], cx,
                        ty + extraMenuTextOffsetY, 17);
            }
            // Subtracting itemOffsetY again means that offset shifts only the text, not the row
            // pitch.
            y = ty + barH - itemOffsetY;
            if (i != end - 1) {
                y += 10;
            }
        }
        setClip(0, 0, screenWidth, screenHeight);
        Cursor.downArrow.setPosition(cx, bottomY);
    }

    private static int getSelectedIndex() {
        return lastIndex;
    }

    private static String getSelectedTitle() {
        if (songTitles != null) {
            return songTitles[lastIndex];
        } else {
            return "";
        }
    }

    private static void setSelectedIndex(int index) {
        scrollToIndex(index);
    }

    /**
     * The window moves only when the step is larger than one or the target row is off screen. With
     * every title visible, single steps never scroll.
     */
    private static void scrollToIndex(int index) {
        int moved = 0;
        if (Math.abs(lastIndex - index) > 1) {
            moved = 1;
        } else if (visibleCount != titleCount) {
            int wrappedIndex = (index + songTitles.length) % songTitles.length;
            moved = 1;
            for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
                int rowIndex = (i + songTitles.length) % songTitles.length;
                if (rowIndex == wrappedIndex) {
                    moved = 0;
                    break;
                }
            }
        }
        int distance;
        if ((distance = lastIndex - index) != 0) {
            Math.abs(distance);
        }
        // Adding the length first maps -1 to the last title; index must not be below -length.
        int newIndex = (index + songTitles.length) % songTitles.length;
        if (moved != 0) {
            // Going down, the target becomes the bottom visible row; going up, it becomes the top
            // one. Example: 10 titles, 4 visible, selection 0, index -1: newIndex 9, so
            // scrollOffset becomes 6 and rows 6 to 9 show.
            if (newIndex >= visibleCount) {
                if (newIndex > lastIndex) {
                    scrollOffset = newIndex - visibleCount + 1;
                } else {
                    scrollOffset = newIndex;
                }
            } else if (newIndex == 0) {
                scrollOffset = 0;
            } else {
                // An off-screen target below visibleCount is one row above the window, so the
                // window steps up one row and never past 0.
                scrollOffset--;
                scrollOffset = Math.max(scrollOffset, 0);
            }
        }
        lastIndex = newIndex;
    }

    private static void drawTitle(String text) {
        if (text == null) {
            return;
        }
        int topAreaHeight = getLayoutItem(10).getHeight();
        int textW = menuFont.stringWidth(text);
        Math.max(halfWidth, textW);
        // The title is centered vertically in the top area: an area of 40 with line height 14
        // gives y 13.
        int textY = 0 + (topAreaHeight >> 1) - (menuFont.lineHeight() >> 1);
        menuFont.drawString(text, halfWidth, textY, 17);
    }

    /**
     * initSongMenu resets the selection and scroll to 0, so the selection is saved first and
     * restored through scrollToIndex. The rectangle starts as the full screen before readLayoutRect
     * receives it.
     */
    public static void showSongMenu() {
        if (!menuActive) {
            return;
        }
        int[] area = new int[rectLength];
        area[0] = 0;
        area[yIndex] = 0;
        area[widthIndex] = screenWidth;
        area[heightIndex] = screenHeight - area[yIndex];
        updateLayout();
        layout.setPage(counterB);
        readLayoutRect(contentRectId, area);
        int savedSelection = lastIndex;
        initSongMenu(songTitles, menuTitle, subtitle, songMenuFont,
                area[0], area[yIndex], area[widthIndex], area[heightIndex]);
        scrollToIndex(savedSelection);
    }

    private static void initHeader(String label, Font2 headerFnt, int y) {
        Cursor.reset();
        headerActive = true;
        headerLabel = label;
        headerFont = headerFnt;
        headerY = y;
        animTimer = 0;
        animFrame = 0;
    }

    public static void updateHeaderAnimation(int deltaTime) {
        if (!headerActive) {
            return;
        }
        animTimer += deltaTime;
        // The timer is reset to 0 rather than reduced by 200, so a long delta advances only one
        // frame: 450 ms moves animFrame by one and the rest is dropped. animFrame cycles 0 to 3.
        if (animTimer >= 200) {
            animTimer = 0;
            animFrame = (animFrame + 1) % 4;
        }
    }

    public static void paintHeader() {
        if (!headerActive) {
            return;
        }
        int animW;
        int textW = headerFont.stringWidth(headerLabel);
        animW = headerFont.stringWidth(animChars);
        int x = (screenWidth - headerFont.stringWidth(headerLabel)) >> 1;
        headerFont.drawString(headerLabel, x, headerY, 20);
        x += textW + 1;
        // animFrame copies of animChars, 0 to 3 of them, follow the label with 2 px between
        // copies.
        for (int i = 0; i < animFrame; i++) {
            headerFont.drawChars(animChars, x, headerY);
            x += animW + 2;
        }
    }

    private static void initNameEntry(String title, String subText, int left,
                                      int top, int width, int height, int nameYPos, Font2 nameFnt) {
        Cursor.reset();
        initTextBox(title, subText, nameFnt, left, top, width, height);
        nameEntryActive = true;
        nameFont = nameFnt;
        // The name is fixed at six characters. defaultName must be no longer, or getChars throws;
        // a shorter one is padded with spaces.
        nameChars = new char[6];
        if (defaultName == null) {
            defaultName = "DJHERO";
        }
        defaultName.getChars(0, defaultName.length(), nameChars, 0);
        for (int i = defaultName.length(); i < nameChars.length; i++) {
            nameChars[i] = ' ';
        }
        charWidth = nameFont.charWidth('W');
        charGap = 2;
        cursorPos = 0;
        // Every slot is as wide as 'W'. Example: charWidth 12 and gap 2 on a 240 px screen: 6 * 12
        // + 5 * 2 = 82, so nameX is 79.
        nameX = (screenWidth - (charWidth * nameChars.length
                + charGap * (nameChars.length - 1))) / 2;
        nameY = nameYPos;
        Cursor.downVisible = true;
        Cursor.upVisible = true;
        Cursor.leftVisible = true;
        Cursor.rightVisible = true;
        Cursor.centerVisible = true;
    }

    public static void handleNameEntryInput(int key) {
        if (!nameEntryActive) {
            return;
        }
        updateScreen(key);
        // Flag 32 moves the cursor right and 64 moves it left, both wrapping around the six slots.
        if (hasFlag(32)) {
            cursorPos++;
            if (cursorPos >= nameChars.length) {
                cursorPos = 0;
            }
        } else if (hasFlag(64)) {
            cursorPos--;
            if (cursorPos < 0) {
                cursorPos = nameChars.length - 1;
            }
        } else if (hasFlag(128)) {
            // the first character cannot be blank
            if (nameChars[cursorPos] == ' ') {
                // Up cycles blank, A to Z, then blank; in the first slot Z goes straight back to
                // A.
                nameChars[cursorPos] = 'A';
            } else if (nameChars[cursorPos] == 'Z') {
                if (cursorPos != 0) {
                    nameChars[cursorPos] = ' ';
                } else {
                    nameChars[cursorPos] = 'A';
                }
            } else {
                nameChars[cursorPos]++;
            }
        } else if (hasFlag(256)) {
            // Down runs the same cycle backwards.
            if (nameChars[cursorPos] == ' ') {
                nameChars[cursorPos] = 'Z';
            } else if (nameChars[cursorPos] == 'A') {
                if (cursorPos != 0) {
                    nameChars[cursorPos] = ' ';
                } else {
                    nameChars[cursorPos] = 'Z';
                }
            } else {
                nameChars[cursorPos]--;
            }
        }
    }

    public static void paintNameEntry() {
        if (!nameEntryActive) {
            return;
        }
        resetClip();
        updateSprite();
        drawTitle(getString(570360280));
        int x = nameX;
        int cursorX = nameX;
        for (int i = 0; i < nameChars.length; i++) {
            if (i == cursorPos) {
                cursorX = x;
            }
            nameFont.drawString("_", x, nameY + 3, 33);
            nameFont.drawString(String.valueOf(nameChars[i]), x, nameY, 33);
            x += charWidth + charGap;
        }
        Cursor.upArrow.setPosition(cursorX, nameY - nameFont.getHeight() - 6 - 5);
        Cursor.downArrow.setPosition(cursorX, nameY + 6 + 5);
        Cursor.upVisible = true;
        Cursor.downVisible = true;
        Cursor.leftArrow.setPosition(nameX - charWidth - 5,
                nameY - nameFont.lineHeight() / 2);
        Cursor.rightArrow.setPosition(x + 5, nameY - nameFont.getHeight() / 2);
    }

    private static String getEnteredName() {
        return String.valueOf(nameChars);
    }

    public static boolean showNameEntry() {
        if (!nameEntryActive) {
            return false;
        }
        int[] area = new int[rectLength];
        area[0] = 0;
        area[yIndex] = 0;
        area[widthIndex] = screenWidth;
        area[heightIndex] = screenHeight - area[yIndex];
        updateLayout();
        layout.setPage(counterB);
        readLayoutRect(contentRectId, area);
        // initNameEntry refills nameChars from defaultName, so the typed name is saved and put
        // back. cursorPos is not kept and returns to the first slot.
        char[] savedName = nameChars;
        initNameEntry(nameEntryTitle, nameEntrySubtitle, area[0],
                area[yIndex], area[widthIndex], area[heightIndex],
                halfHeight, textFont);
        nameChars = savedName;
        return true;
    }

    private static void showLeaderboard(String title, Font2 listFont) {
        loadScreen(50331916);
        layout.setPage(counterB);
        LayoutRect rect = layout.getRect(12);
        initList(title, listFont, rect.getX(), rect.getY(), rect.getWidth(),
                rect.getHeight());
        // The rect is read on page counterB, then the layout goes back to page 0.
        layout.setPage(0);
    }

    private static void initList(String label, Font2 listFont, int left,
                                 int top, int width, int height) {
        Cursor.reset();
        boardActive = true;
        font = listFont;
        boardTitle = label;
        // The list is inset 10 px on each side.
        boardX = left + 10;
        boardY = top;
        boardWidth = width - 20;
        boardHeight = height;
        showLeaderboardEntry(entries[boardIndex].names, entries[boardIndex].scores);
        if (rankLabels == null) {
            rankLabels = new String[10];
            for (int i = 0; i < rankLabels.length; i++) {
                // Labels are zero-padded to two digits, "#01 " to "#10 ". paintList picks them by
                // row number, so there is no label past the tenth row.
                rankLabels[i] = (i + 1 < 10 ? "#0" : "#") + (i + 1);
                rankLabels[i] = rankLabels[i] + " ";
            }
        }
        updatePanel();
        Cursor.leftVisible = true;
        Cursor.rightVisible = true;
        emptyMessage = getString(570360246);
    }

    public static void handleLeaderboardInput(int key) {
        if (!boardActive) {
            return;
        }
        if (isBusy()) {
            return;
        }
        updateScreen(key);
        if (hasFlag(256)) {
            firstRow--;
            firstRow = Math.max(0, firstRow);
        } else if (hasFlag(128)) {
            firstRow++;
            firstRow = Math.min(firstRow, labelCount - boardVisibleRows);
        }
        if (hasFlag(64)) {
            boardIndex--;
            // Left and right step through entries with wrap-around and reopen the list for the new
            // entry.
            if (boardIndex < 0) {
                boardIndex = entryCount - 1;
            }
            showLeaderboardEntry(entries[boardIndex].names, entries[boardIndex].scores);
        } else if (hasFlag(32)) {
            boardIndex++;
            if (boardIndex >= entryCount) {
                boardIndex = 0;
            }
            showLeaderboardEntry(entries[boardIndex].names, entries[boardIndex].scores);
        }
        // A press inside the list only records the start point. Scrolling is worked out on later
        // calls where pointerDown is false, if pointerHeld.
        if (pointerDown) {
            if (Cursor.contains(pointerX, pointerY, boardX, boardY,
                    boardWidth, boardHeight)) {
                boardDragStartY = pointerY;
                dragging = true;
            } else {
                dragging = false;
            }
        } else if (pointerHeld) {
            // dragging scrolls one row per line height moved
            if (dragging && labelCount != boardVisibleRows) {
                int dragDelta = pointerY - boardDragStartY;
                if (Math.abs(dragDelta) > font.lineHeight()) {
                    // Moving the pointer down shows earlier rows.
                    if (dragDelta > 0) {
                        firstRow--;
                        firstRow = Math.max(0, firstRow);
                    } else {
                        firstRow++;
                        firstRow = Math.min(firstRow, labelCount - boardVisibleRows);
                    }
                    // The start point moves one line height toward the pointer per row scrolled,
                    // so the remaining distance carries over. Example: lineHeight 12,
                    // dragDelta -30: one row now, with 18 px left for the next call.
                    boardDragStartY += dragDelta / Math.abs(dragDelta) * font.lineHeight();
                }
            }
        }
    }

    public static void paintLeaderboard() {
        if (!boardActive) {
            return;
        }
        int x = 0, y = 0;
        resetClip();
        clearScreen(0);
        updateSprite();
        String title;
        if ((title = boardTitle) != null) {
            int topAreaHeight = getLayoutItem(7).getHeight();
            int textW = menuFont.stringWidth(title);
            Math.max(halfWidth, textW);
            int textY = 0 + (topAreaHeight >> 1)
                    - (menuFont.lineHeight() >> 1);
            menuFont.drawString(title, halfWidth, textY, 17);
        }
        x = 0;
        y = 0;
        LayoutRect nameRect;
        if ((nameRect = layout.getRect(21)).visible) {
            y = nameRect.getY() + menuFont.getHeight() / 2;
            Cursor.titleText.draw(infoName, nameRect.getX(), y, nameRect.getWidth(),
                    menuFont, 3);
            Cursor.leftArrow.setPosition(nameRect.getX() - 6, y);
            Cursor.rightArrow.setPosition(nameRect.getX() + nameRect.getWidth() + 6, y);
        }
        LayoutRect barRect;
        // The name column is six 'W's wide, matching the six-character name entry.
        int nameWidth = font.stringWidth("WWWWWW");
        if ((barRect = layout.getRect(19)).visible) {
            int barY = barRect.getY();
            int barTextY = barY + (barHeight >> 1);
            x = barRect.getX() + barGap;
            // In the bar, the count column gets a quarter of totalWidth less the gap, the name
            // column gets nameWidth, and the third column takes what is left up to the rect's right
            // edge.
            int rankWidth = barRect.totalWidth / 4 - barGap;
            graphics.setColor(5323370);
            GameMenu.fillRect(x, barY, rankWidth, barHeight);
            barIcon.drawAt(x, barY + barHeight / 2);
            font.drawString("#" + infoLabel, x, barTextY, 2);
            x += rankWidth + barGap;
            GameMenu.fillRect(x, barY, nameWidth, barHeight);
            barIcon.drawAt(x, barY + barHeight / 2);
            font.drawString(infoCaption, x, barTextY, 2);
            x += nameWidth + barGap;
            GameMenu.fillRect(x, barY, barRect.getX() + barRect.getWidth() - x, barHeight);
            barIcon.drawAt(x, barY + barHeight / 2);
            font.drawString(infoCountText, x, barTextY, 2);
        }
        LayoutRect r;
        if (!(r = layout.getRect(12)).visible) {
            return;
        }
        boardX = r.getX() + barGap;
        int top = r.getY();
        y = top + (barHeight >> 1);
        boardWidth = r.getWidth();
        int rowLabelWidth = panelTextFont.stringWidth(rankLabels[0]);
        // boardNames and listNumbers must hold at least firstRow + boardVisibleRows entries. When
        // boardNames is null or empty, only emptyMessage is drawn.
        if (boardNames == null || boardNames.length == 0) {
            font.drawString(emptyMessage, halfWidth, top, 17);
        } else {
            for (int i = firstRow; i < firstRow + boardVisibleRows; i++) {
                x = boardX;
                GameMenu.fillRect(x, top, rowLabelWidth, barHeight);
                barIcon.drawAt(x, top + barHeight / 2);
                panelTextFont.drawString(rankLabels[i], boardX, y, 2);
                x += rowLabelWidth + barGap;
                GameMenu.fillRect(x, top, nameWidth, barHeight);
                barIcon.drawAt(x, top + barHeight / 2);
                font.drawString(boardNames[i], x, y, 2);
                x += nameWidth + barGap;
                GameMenu.fillRect(x, top,
                        r.getX() + r.getWidth() - x, barHeight);
                barIcon.drawAt(x, top + barHeight / 2);
                panelTextFont.drawString(boardScores[i] + "", x, y, 2);
                // Rows are barHeight tall with 2 px between them and none after the last.
                top += barHeight;
                if (i != firstRow + boardVisibleRows - 1) {
                    top += 2;
                }
                y = top + (barHeight >> 1);
            }
        }
        if (labelCount > boardVisibleRows) {
            // This is the scroll position as a percentage: 15 labels, 5 visible and firstRow 5
            // give 50. The guard avoids dividing by zero when everything fits.
            Cursor.setScroll(firstRow * 100 / (labelCount - boardVisibleRows));
        }
    }


    private static void showLeaderboardEntry(String[] items, int[] values) {
        boardNames = items;
        boardScores = values;
        labelCount = boardNames.length;
        // Each row takes barHeight + 2 pixels of the list height, and the count never exceeds the
        // number of items.
        boardVisibleRows = Math.min(boardHeight / (barHeight + 2), labelCount);
        firstRow = 0;
        infoCaption = defaultName;
        // A score of 0 shows the placeholder string in place of both rank and score. The bar has
        // the columns of the rows below it: "#" rank, name, score.
        if (entries[boardIndex].score == 0) {
            infoCountText = getString(570360183);
            infoLabel = getString(570360183) + " ";
        } else {
            infoLabel = entries[boardIndex].rank + " ";
            infoCountText = entries[boardIndex].score + "";
        }
        infoName = null;
        int trackId = entries[boardIndex].id;
        // A locked matching song hides the track name. A track whose song id matches no song keeps
        // its own name.
        for (int i = 0; i < entries2.length; ++i) {
            if (trackId != entries2[i].id) {
                continue;
            }
            if (!entries2[i].unlocked) {
                infoName = getString(570360152);
            }
            break;
        }
        if (infoName == null) {
            infoName = entries[boardIndex].title;
        }
        Cursor.resetMarquee();
    }

    public static void relayoutLeaderboard() {
        if (!boardActive) {
            return;
        }
        updateLayout();
        int id = counterB;
        layout.setLayout(id);
        LayoutRect area = layout.getRect(12);
        initList(boardTitle, font, area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    private static void loadListIcons() {
        // Icons are created once and reused. fullStar is created together with emptyStar.
        if (emptyStar == null) {
            emptyStar = new IconSet(10);
            emptyStar.setAnimation(34);
            emptyStar.setPosition(0, 0);
            emptyStar.reset();
            // Read straight after updateFrame, so it comes from this icon's current frame. The
            // stars are spaced 2 pixels apart.
            starSpacing = IconSet.sizes[4] + 2;
            fullStar = new IconSet(10);
            fullStar.setAnimation(35);
            fullStar.setPosition(0, 0);
        }
        if (recordIcon == null) {
            recordIcon = new IconSet(10);
            recordIcon.setAnimation(15);
        }
        if (unlockedIcon == null) {
            unlockedIcon = new IconSet(10);
            unlockedIcon.setAnimation(13);
            unlockedIcon.reset();
            iconWidth = IconSet.sizes[4];
        }
        if (lockIcon == null) {
            lockIcon = new IconSet(10);
            lockIcon.setAnimation(12);
        }
        if (extraIcon == null) {
            extraIcon = new IconSet(10);
            extraIcon.setAnimation(14);
        }
    }

    private static void openSongList(String title, Font2 itemFont) {
        // rect is a shared buffer indexed by yIndex, widthIndex and heightIndex. These defaults are
        // replaced by the layout area once it is read.
        bounds[0] = 0;
        bounds[yIndex] = screenHeight / 5;
        bounds[widthIndex] = screenWidth - 10;
        bounds[heightIndex] = (screenHeight << 2) / 5 - bottomMargin;
        loadScreen(50331914);
        int id = counterB;
        layout.setLayout(id);
        int areaId = contentRectId;
        LayoutRect area = layout.getRect(areaId);
        bounds[0] = area.getX();
        bounds[yIndex] = area.getY();
        bounds[widthIndex] = area.getWidth();
        bounds[heightIndex] = area.getHeight();
        // Resets the active layout to 0 after the area has been read.
        layout.setLayout(0);
        initSongList(null, title, itemFont, bounds[0], bounds[yIndex], bounds[widthIndex], bounds[heightIndex]);
    }

    private static void initSongList(int[][] data, String title, Font2 itemFont, int x, int y, int width, int height) {
        Cursor.reset();
        listVisible = true;
        if (connected) {
            combinedStates = new int[entries2.length];
            resultStates = new int[entries2.length];
            storedStates = new int[entries2.length];
            if (RecordStore2.enabled) {
                for (int i = 0; i < storedStates.length; ++i) {
                    if (RecordStore2.indexOf(entries2[i].id) != -1) {
                        // Play modes 0 and 2 mark a stored record as state 2, all other modes as
                        // state 1. No record gives 0, and arrays stay all zero when the record
                        // store is unavailable.
                        if (mode != 0 && mode != 2) {
                            combinedStates[i] = 1;
                            storedStates[i] = 1;
                        } else {
                            combinedStates[i] = 2;
                            storedStates[i] = 2;
                        }
                    } else {
                        combinedStates[i] = 0;
                        storedStates[i] = 0;
                    }
                }
            }
            for (int i = 0; i < SongList.audioIds.length; ++i) {
                if (SongList.audioIds[i] == 0) continue;
                for (int j = 0; j < resultStates.length; ++j) {
                    if (entries2[j].id != SongList.songIds[i]) continue;
                    // The stored state wins when it is set. A result only fills in songs whose
                    // combinedStates is still 0, while resultStates always takes the result's own
                    // value.
                    if ((SongList.audioIds[i] & 0x1F000000) == 167772160) {
                        if (combinedStates[j] == 0) {
                            combinedStates[j] = 2;
                        }
                        resultStates[j] = 2;
                        continue;
                    }
                    if (combinedStates[j] == 0) {
                        combinedStates[j] = 1;
                    }
                    resultStates[j] = 1;
                }
            }
        }
        listData = data;
        optionsTitle = title;
        listFont = itemFont;
        listX = x;
        listY = y;
        listWidth = width;
        listHeight = height;
        if (songSelectionIcon != null) {
            listX += cursorSize;
            listWidth -= cursorSize;
        }
        loadListIcons();
        if (!fullVersion) {
            itemCount = 5;
        } else {
            itemCount = entries2.length;
        }
        // A selection beyond the current item count, such as a full-version index shown in the
        // 5-item trial list, restarts at the top.
        if (selectedIndex >= itemCount) {
            firstVisible = 0;
            selectedIndex = 0;
        }
        visibleSongRows = Math.min(visibleSongRows = visibleRowCount(), itemCount);
        // Slides the window one row at a time until the selected row falls inside it, recomputing
        // the row count at each step.
        while (selectedIndex > firstVisible + visibleSongRows - 1 || selectedIndex < firstVisible) {
            if (selectedIndex > firstVisible + visibleSongRows - 1) {
                ++firstVisible;
            } else {
                --firstVisible;
            }
            visibleSongRows = Math.min(visibleSongRows = visibleRowCount(), itemCount);
        }
        // A taller area can show more rows than remain below firstVisible: the window ends at the
        // last item.
        if (firstVisible + visibleSongRows > itemCount) {
            firstVisible = itemCount - visibleSongRows;
        }
        tappedIndex = -1;
        lockedText = getString(570360152);
        int stars = totalStars();
        // the number of unlocked songs grows with the stars earned
        int unlockedCount = !fullVersion ? 2 + stars / 2 : 5 + stars / 5;
        for (int i = 0; i < unlockedCount && i < entries2.length; ++i) {
            entries2[i].unlocked = true;
        }
        for (int i = unlockedCount; i < entries2.length; ++i) {
            entries2[i].unlocked = false;
        }
    }

    public static void updateSongList(int ticks) {
        if (!listVisible) {
            return;
        }
        updateScreen(ticks);
        if (navState != 1) {
            return;
        }
        if (hasFlag(256) && selectedIndex > 0) {
            if (--selectedIndex < firstVisible) {
                --firstVisible;
            }
            visibleSongRows = visibleRowCount();
            selectionTime = 0;
            Cursor.resetMarquee();
        } else if (hasFlag(128) && selectedIndex < itemCount - 1) {
            // Moving past the bottom scrolls one row, then shifts by any change in the row count
            // so the selection stays the last visible row.
            if (++selectedIndex >= firstVisible + visibleSongRows) {
                ++firstVisible;
                int rows = visibleRowCount();
                firstVisible += visibleSongRows - rows;
                visibleSongRows = rows;
            }
            selectionTime = 0;
            Cursor.resetMarquee();
        }
        // Guards the index for an empty song list. Locked songs get a different command mode than
        // unlocked ones.
        if (entries2.length > 0 && entries2[selectedIndex].unlocked) {
            setSoftKeys(3);
        } else {
            setSoftKeys(2);
        }
        Cursor.upVisible = true;
        Cursor.downVisible = true;
        // The arrows are hidden at the ends of the list.
        if (selectedIndex == 0) {
            Cursor.upVisible = false;
        }
        if (selectedIndex == itemCount - 1) {
            Cursor.downVisible = false;
        }
        // Stops growing once at least 200, so it can exceed 200 by at most one tick.
        if (selectionTime < 200) {
            selectionTime += ticks;
        }
        // Applies a tap recorded by the previous drawSongList, after keyboard movement, so the tap
        // wins.
        if (tappedIndex >= 0) {
            selectedIndex = tappedIndex;
            tappedIndex = -1;
            Cursor.resetMarquee();
        }
    }

    public static void drawSongList() {
        if (!listVisible) {
            return;
        }
        resetClip();
        setColor(1516846);
        fillScreen();
        String title;
        if ((title = optionsTitle) != null) {
            int panelHeight = getLayoutItem(7).getHeight();
            int titleWidth = mainFont.stringWidth(title);
            Math.max(halfWidth, titleWidth);
            int titleY = 0 + (panelHeight >> 1) - (mainFont.getHeight() >> 1);
            mainFont.drawString(title, halfWidth, titleY, 17);
        }
        if (!readLayoutRect(contentRectId, bounds)) {
            return;
        }
        int rowY = listY + 5;
        // Each unselected row uses one title line plus spacing, and the selected row adds two
        // detail lines. Any height left over is split to centre the rows vertically.
        int totalHeight = visibleSongRows * (mainFont.getHeight() + 2 + itemSpacing) + listFont.getHeight() + 2 + listFont.getHeight();
        if (listHeight - totalHeight > 0) {
            rowY += listHeight - totalHeight >> 1;
        }
        for (int index = firstVisible; index < visibleSongRows + firstVisible; ++index) {
            MenuData song = entries2[index];
            boolean selected = selectedIndex == index;
            if (selected) {
                int left = listX;
                int width = listWidth;
                int top = rowY;
                int iconY = top + barHeight / 2;
                int boxX = left - barGap;
                graphics.setColor(13639367);
                fillRect(boxX, top - 1, width, mainFont.getHeight() + 2 + 1);
                fillRect(boxX, top + mainFont.getHeight() + 2, width, listFont.getHeight() + 2);
                graphics.setColor(2824008);
                fillRect(boxX, top + (mainFont.getHeight() + listFont.getHeight() + 2), width, listFont.getHeight() + 2);
                songSelectionBack.drawAt(boxX, iconY);
                songSelectionIcon.drawAt(boxX, iconY);
            }
            if (song.unlocked) {
                if (selected) {
                    Cursor.titleText.draw(song.titles[0], listX, rowY, listWidth - iconWidth - barGap, mainFont, 20);
                    unlockedIcon.drawAt(listX + listWidth - barGap, rowY - 1);
                    // storedStates is only allocated when showRecords is set, so this order of
                    // tests avoids touching a null array.
                    if (connected && 2 != storedStates[selectedIndex]) {
                        recordIcon.drawAt(listX + listWidth - barGap, rowY - 1);
                    }
                } else {
                    pushClip();
                    setClip(listX, rowY, listWidth - iconWidth, mainFont.getHeight());
                    mainFont.drawString(song.titles[0], listX, rowY, 20);
                    popClip();
                }
            } else {
                mainFont.drawString(lockedText, listX, rowY, 20);
                lockIcon.drawAt(listX + listWidth - barGap, rowY - 1);
            }
            // Hit testing runs while drawing. The tapped row is only applied to the selection in
            // the next updateSongList. The hit height doubles for the selected row to cover its
            // detail line.
            if ((pointerHeld || pointerUp) && Cursor.contains(pointerX, pointerY, listX, rowY, listWidth, listFont.getHeight() + (selected ? listFont.getHeight() : 0))) {
                tappedIndex = index;
                if (pointerUp) {
                    pendingKeys |= 0x400010;
                }
            }
            int lineY = rowY + (mainFont.getHeight() + 2);
            if (selected) {
                if (song.unlocked) {
                    Cursor.bodyText.draw(song.titles[1], listX, lineY, listWidth - iconWidth - barGap, listFont, 20);
                }
                int infoY = lineY + (listFont.getHeight() + 2);
                int[] entryScores = entries2[index].scores;
                // Assumes every song has at least one score entry.
                int best = entryScores[0];
                for (int i = 1; i < entryScores.length; ++i) {
                    int score;
                    if ((score = entryScores[i]) > best) {
                        best = score;
                    }
                }
                int bestScore = best;
                byte stars = maxStars(entries2[index].stars);
                if (song.unlocked) {
                    String line = "";
                    if (screenWidth > 150) {
                        line = line + getString(570360265);
                    }
                    String text = line + replace(getString(570360245), "%d", "" + bestScore);
                    listFont.drawString(text, listX, infoY, 20);
                    int starX = listX + listWidth - barGap - (starSpacing >> 1);
                    int starY = infoY + (listFont.getHeight() >> 1);
                    // Stars are placed right to left. The last `stars` iterations are filled, so
                    // filled stars sit on the left: with 2 stars, slots 3 and 4 are filled and are
                    // the two leftmost.
                    for (int i = 0; i < 5; ++i) {
                        if (i >= 5 - stars) {
                            fullStar.setPosition(starX, starY);
                            fullStar.draw();
                        } else {
                            emptyStar.setPosition(starX, starY);
                            emptyStar.draw();
                        }
                        starX -= starSpacing;
                    }
                } else {
                    String suffix = getString(570360303);
                    int position = index;
                    // Mirrors unlockedCount in initSongList: in the full version the song at index
                    // 6 needs (6 + 1 - 5) * 5 = 10 stars, and 5 + 10 / 5 = 7 songs are then
                    // unlocked.
                    int required = index < 5 ? 0 : (position + 1 - 5) * 5;
                    if (!fullVersion) {
                        // Shift binds looser than the additions, so this is (position - 1) * 2: in
                        // the trial version the song at position 3 needs 4 stars, matching
                        // unlockedCount 2 + 4 / 2 = 4 in initSongList.
                        required = position < 2 ? 0 : position + 1 - 2 << 1;
                    }
                    int missing = required - totalStars();
                    int x = listX;
                    String count = "" + missing;
                    listFont.drawString(count, x, infoY, 20);
                    int countEnd = x + listFont.stringWidth(count);
                    int iconY = infoY + (listFont.getHeight() >> 1);
                    fullStar.setPosition(countEnd + starSpacing / 2, iconY);
                    fullStar.draw();
                    int suffixX = countEnd + 2 * starSpacing;
                    listFont.drawString(suffix, suffixX, infoY, 20);
                }
                lineY = infoY + listFont.getHeight();
            }
            rowY = lineY + itemSpacing;
        }
        Cursor.upArrow.setPosition(halfWidth, listY - itemSpacing + 10 + 1);
        Cursor.downArrow.setPosition(halfWidth, listY + listHeight + 5 + 1);
    }

    private static int visibleRowCount() {
        songRowHeight = mainFont.getHeight() + itemSpacing;
        // Two detail-font lines are held back for the selected row. Example: listHeight 200,
        // detail font 12, font 14, spacing 4 gives (200 - 24) / 18 = 9 rows. Also updates
        // rowHeight as a side effect.
        return Math.min((listHeight - 2 * listFont.getHeight()) / songRowHeight, itemCount);
    }

    public static void relayoutSongList() {
        if (!listVisible) {
            return;
        }
        bounds[0] = 0;
        bounds[yIndex] = screenHeight / 5;
        bounds[widthIndex] = screenWidth - 10;
        bounds[heightIndex] = (screenHeight << 2) / 5 - bottomMargin;
        updateLayout();
        int id = counterB;
        layout.setLayout(id);
        int areaId = contentRectId;
        LayoutRect area = layout.getRect(areaId);
        bounds[0] = area.getX();
        bounds[yIndex] = area.getY();
        bounds[widthIndex] = area.getWidth();
        bounds[heightIndex] = area.getHeight();
        initSongList(listData, optionsTitle, listFont, bounds[0], bounds[yIndex], bounds[widthIndex], bounds[heightIndex]);
    }

    private static void showMessage(String content, String title, Font2 boxFont, int align) {
        bounds[0] = screenWidth / 8;
        bounds[yIndex] = halfHeight >> 1;
        bounds[widthIndex] = (screenWidth << 2) / 5;
        bounds[heightIndex] = screenHeight * 5 / 8;
        loadScreen(50331913);
        int id = counterB;
        layout.setLayout(id);
        readLayoutRect(contentRectId, bounds);
        layout.setLayout(0);
        // Clamps width to 4/5 of the screen and centres the excess. Example: screen 240 wide, area
        // 220 wide: width becomes 192 and x moves right by 14.
        if (bounds[widthIndex] > (screenWidth << 2) / 5) {
            bounds[0] += bounds[widthIndex] - (screenWidth << 2) / 5 >> 1;
            bounds[widthIndex] = (screenWidth << 2) / 5;
        }
        // Same clamping for height, at 3/4 of the screen.
        if (bounds[heightIndex] > screenHeight * 3 / 4) {
            bounds[yIndex] = bounds[yIndex] + (bounds[heightIndex] - screenHeight * 3 / 4 >> 1);
            bounds[heightIndex] = screenHeight * 3 / 4;
        }
        textAlign = align;
        initTextBox(content, title, boxFont, bounds[0], bounds[yIndex], bounds[widthIndex], bounds[heightIndex]);
        if (textLineCount - textVisibleLines > 35) {
            // Long texts scroll several lines per press, so about 35 presses reach the end.
            // Example: 100 lines with 10 visible gives min(10, 90 / 35 + 1) = 3.
            scrollStep = Math.min(textVisibleLines, (textLineCount - textVisibleLines) / 35 + 1);
            return;
        }
        scrollStep = 1;
    }

    private static void initTextBox(String content, String title, Font2 boxFont, int x, int y, int width, int height) {
        Cursor.reset();
        textVisible = true;
        textContent = content;
        textTitle = title;
        textFont = boxFont;
        textX = x;
        textY = y;
        textWidth = width;
        textHeight = height;
        // wrapText returns three arrays: the characters, then each line's start and length, so the
        // line count is the length of the starts array. Starts are chars, so offsets must stay
        // within 65535.
        textLineCount = (textLines = textFont.wrapText(content, textWidth))[1].length;
        textVisibleLines = Math.min(textVisibleLines = textHeight / textFont.getHeight(), textLineCount);
        textScroll = 0;
        Cursor.upVisible = true;
        Cursor.downVisible = true;
    }

    public static void updateTextBox(int ticks) {
        if (!textVisible) {
            return;
        }
        if (isBusy()) {
            return;
        }
        updateScreen(ticks);
        if (hasFlag(256)) {
            textScroll -= scrollStep;
            textScroll = Math.max(0, textScroll);
        } else if (hasFlag(128)) {
            // Scroll position stays within 0 to textLineCount - textVisibleLines.
            textScroll = Math.min(textScroll += scrollStep, textLineCount - textVisibleLines);
        }
        // A press inside the box arms dragging and one outside disarms it. Returning here keeps
        // the press from also counting as a drag step this frame.
        if (pointerDown) {
            if (Cursor.contains(pointerX, pointerY, textX, textY, textWidth, textHeight)) {
                dragY = pointerY;
                textDragging = true;
                return;
            }
            textDragging = false;
            return;
        }
        int delta;
        // Each drag of more than one line height scrolls one line, dragging down scrolls up, and
        // dragY moves by one line so the remainder carries over. Nothing scrolls when the whole
        // text already fits.
        if (pointerHeld && textDragging && textVisibleLines != textLineCount && Math.abs(delta = pointerY - dragY) > textFont.getHeight()) {
            if (delta > 0) {
                --textScroll;
                textScroll = Math.max(0, textScroll);
            } else {
                textScroll = Math.min(++textScroll, textLineCount - textVisibleLines);
            }
            dragY += delta / Math.abs(delta) * textFont.getHeight();
        }
    }

    public static void drawTextBox() {
        if (!textVisible) {
            return;
        }
        int lineHeight = textFont.getHeight();
        setColor(1516846);
        fillScreen();
        drawTitle(textTitle);
        if (!readLayoutRect(contentRectId, bounds)) {
            return;
        }
        // Lines start at the layout area's top, not at textY. When no area is found, nothing below
        // the title is drawn.
        int lineY = bounds[yIndex];
        char[] chars = textLines[0];
        char[] starts = textLines[1];
        char[] lengths = textLines[2];
        Cursor.upVisible = false;
        Cursor.downVisible = false;
        int middleX = textX + (textWidth >> 1);
        if (textScroll != 0) {
            Cursor.upVisible = true;
            Cursor.upArrow.setPosition(middleX, lineY - (lineHeight >> 1));
        }
        for (int line = textScroll; line < textScroll + textVisibleLines; ++line) {
            // Bit 1 of the alignment centres each line on the box's middle instead of its left
            // edge.
            textFont.drawChars(chars, starts[line], lengths[line], (textAlign & 1) == 1 ? middleX : textX, lineY, textX, textY, textWidth, textHeight, textAlign);
            lineY += lineHeight;
        }
        // The down arrow appears only while lines remain below the last visible one.
        if (textVisibleLines < textLineCount && textScroll + textVisibleLines != textLineCount) {
            Cursor.downVisible = true;
            Cursor.downArrow.setPosition(middleX, lineY + (lineHeight >> 1));
        }
    }

    public static void relayoutTextBox() {
        if (!textVisible) {
            return;
        }
        // Uses a fresh array rather than the shared rect. With fixedLayout set, these default
        // bounds are used unchanged.
        int[] bounds = new int[rectLength];
        bounds[0] = screenWidth / 8 - 5;
        bounds[yIndex] = (halfHeight >> 1) - 15;
        bounds[widthIndex] = (screenWidth << 2) / 5;
        bounds[heightIndex] = screenHeight * 5 / 8 + 10;
        if (!gameSuspended) {
            updateLayout();
            readLayoutRect(contentRectId, bounds);
            if (bounds[widthIndex] > (screenWidth << 2) / 5) {
                bounds[0] += bounds[widthIndex] - (screenWidth << 2) / 5 >> 1;
                bounds[widthIndex] = (screenWidth << 2) / 5;
            }
            if (bounds[heightIndex] > screenHeight * 3 / 4) {
                bounds[yIndex] = bounds[yIndex] + (bounds[heightIndex] - screenHeight * 3 / 4 >> 1);
                bounds[heightIndex] = screenHeight * 3 / 4;
            }
        }
        initTextBox(textContent, textTitle, textFont, bounds[0], bounds[yIndex], bounds[widthIndex], bounds[heightIndex]);
    }

    private static int totalStars() {
        int total = 0;
        for (int i = 0; i < entries2.length; ++i) {
            total += maxStars(entries2[i].stars);
        }
        return total;
    }

    private static MenuData[] loadList(DataInputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        // An empty list gives an empty array and skips both sort loops. A negative count makes the
        // array allocation throw.
        short count = stream.readShort();
        MenuData[] result = new MenuData[count];
        for (int i = 0; i < count; ++i) {
            MenuData song = new MenuData();
            // One unreadable entry discards the whole list, not just that entry.
            if (!song.read(stream)) {
                return null;
            }
            song.init();
            if (flags[2]) {
                song.unlocked = false;
            }
            result[i] = song;
        }
        // one pass moves the smallest id to the front, so the insertion sort below needs no bound check
        for (int i = result.length - 1; i > 0; --i) {
            if (result[i].id >= result[i - 1].id) continue;
            MenuData song = result[i - 1];
            result[i - 1] = result[i];
            result[i] = song;
        }
        // Starting at 2 is enough because after the pass the first two entries are already in
        // order. The strict comparison keeps songs with equal ids in their read order.
        for (int i = 2; i < result.length; ++i) {
            int j = i;
            MenuData song = result[i];
            while (song.id < result[j - 1].id) {
                result[j] = result[j - 1];
                --j;
            }
            result[j] = song;
        }
        return result;
    }

    private static MenuData getSongEntry(int id) {
        if (entries2 != null) {
            for (int i = 0; i < entries2.length; ++i) {
                if (entries2[i].id != id) continue;
                // Side effect: remembers the matching position. Returns null when songs is not
                // loaded or no id matches.
                selectedSlot = i;
                return entries2[i];
            }
        }
        return null;
    }

    private static void writeDefaultRecord() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(false);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written byte. DataOutputStream does not buffer, so no flush is needed.
            byteArrayOutputStream.close();
            byteArrayOutputStream.close();
            writeRecord(1, 2, byteArrayOutputStream.toByteArray());
        }
        catch (IOException e) {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                return;
            }
            catch (IOException ignored) {
                return;
            }
        }
        catch (Throwable throwable) {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            }
            catch (IOException ignored) {
            }
            throw throwable;
        }
        try {
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (IOException ignored) {
        }
    }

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
            // The count is that of the records written: one for each non-null slot.
            int count = 0;
            for (int index = 0; index < entries2.length; index++) {
                if (entries2[index] != null) {
                    count++;
                }
            }
            stream.writeInt(count);
            for (int index = 0; index < entries2.length; index++) {
                if (entries2[index] != null) {
                    stream.writeInt(entries2[index].id);
                    stream.writeBoolean(entries2[index].unlocked);
                    stream.writeInt(entries2[index].playCount);
                    for (int level = 0; level < 3; level++) {
                        stream.writeInt(entries2[index].scores[level]);
                        stream.writeByte(entries2[index].stars[level]);
                    }
                    stream.writeByte(entries2[index].modeMask);
                    stream.writeByte(entries2[index].difficultyMask);
                    stream.writeInt(entries2[index].bonusTotal);
                    stream.writeInt(entries2[index].pointsTotal);
                    stream.writeInt(entries2[index].clearCount);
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
            int storedCount;
            if ((storedCount = stream.readInt()) == 0) {
                return true;
            }
            for (int index = 0; index < storedCount; index++) {
                MenuData entry;
                // Each record must be read field for field in the order writeEntries wrote it. The
                // skip branch below reads the same fields so that the next record starts at the
                // right byte.
                if ((entry = getSongEntry(stream.readInt())) != null) {
                    entry.unlocked = stream.readBoolean();
                    entry.playCount = stream.readInt();
                    for (int level = 0; level < 3; level++) {
                        entry.scores[level] = stream.readInt();
                        entry.stars[level] = stream.readByte();
                    }
                    entry.modeMask = stream.readByte();
                    entry.difficultyMask = stream.readByte();
                    entry.bonusTotal = stream.readInt();
                    entry.pointsTotal = stream.readInt();
                    entry.clearCount = stream.readInt();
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
        // (or an empty slot) blocks the unlock, and reaching a checkpoint or index 0 first allows
        // it. A target at index 0 never unlocks here.
        for (int index = position - 1; index >= 0; index--) {
            MenuData entry;
            if ((entry = entries2[index]) == null || entry.scores == null || entry.totalStars() == 0) {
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
    private static void loadTrackList() {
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
            loadSavedState();
            // A reset of the saved state (a first start) drops the list: keep the one just built.
            entries2 = loaded;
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
     * Reports the volume while sound is on, and 0 while it is off.
     */
    private static int getProgress() {
        if (soundEnabled) {
            return frameRate;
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
                menuItems3[0] = null;
                confirmTarget = 0;
                messageFallback = 1;
                break;
            case 50:
                if (comboEnabled && screenId == 1) {
                    releaseStats();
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
                    requestedScreen = screenId = (stackEntry = screenStack[--stackSize]) & 0xffff;
                    selection = stackEntry >>> 16;
                    transitionTime = 0;
                    break;
                }
            case 6:
                confirmTarget = 7;
                messageFallback = 8;
                menuItems3[0] = getString(570360131);
                screenId = 31;
                break;
            case 14:
                // Loads one image per call and counts it in loadMark. Once all ids are loaded,
                // the frames are dropped and screen 17 follows.
                if (loadIndex < trackIds.length) {
                    loadingImage = true;
                    activeFrame = new GameMenu(loadBytes(trackIds[loadIndex]));
                    loadingImage = false;
                    // Runs a collection and yields after each image so that memory freed by the
                    // previous frame can be reclaimed before the next load.
                    System.gc();
                    Thread.yield();
                    loadMark = ++loadIndex;
                    break;
                }
                children = null;
                loadIndex = 0;
                activeFrame = null;
                screenId = 17;
                break;
            case 23:
                screenId = 1;
                break;
            case 36:
                // With the push WAP type ("2") the upsell URL is kept as the link screen 38 opens.
                // Any other type moves on to screen 37, which builds its text from chosenName.
                if ("2".equals(choice)) {
                    chosenName = pendingName;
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
        if (flags[2] && (mapped = handleDemoAction(screenId)) != 0) {
            screenId = mapped;
            redirected = mapped == 31 ? 0 : 1;
        }
        if (redirected == 0) {
            // Ids of 100 and above clear the back stack and are handled elsewhere, so neither soft
            // keys nor the redraw flag are set here.
            if (screenId >= 100) {
                stackSize = 0;
                enterState(screenId);
            } else {
                switch (screenId) {
                    case 4:
                        mainFont = new Font2(144117382854476177L);
                        menuFont = new Font2(144116940472844758L);
                        panelTextFont = new Font2(144116785854022092L);
                        largeFont = new Font2(144117172401078646L);
                        loadArchetypeFrame(10, 0);
                        GameLoop.init();
                        showDialogWithFooter(languageNames, null, null, mainFont, 50331913);
                        softKeys = 1;
                        break;
                    case 9:
                        {
                            GameLoop.clear();
                            int logoHeight = logo.getHeight();
                            (children = new GameMenu[3])[0] = new GameMenu(logo, 70, logoHeight);
                            children[1] = new GameMenu(logo, 94, logoHeight);
                            children[2] = logo;
                            logoClock = 0;
                            // Horizontal values are derived from the screen and logo widths. With a
                            // screen 240 wide and a logo 100 wide, logoSlideDistance = 340 >> 1 =
                            // 170 and logoRestX = 70. The logo is vertically centred.
                            logoSlideDistance = screenWidth + logo.getWidth() >> 1;
                            logoBounceY = (screenHeight - logoHeight) / 2;
                            logoRestX = (screenWidth - logo.getWidth()) / 2;
                            logoRestY = logoBounceY;
                            prepareSound(184549761);
                            break;
                        }
                    case 10:
                        logoClock = 0;
                        logoX = logoRestX;
                        logoY = logoRestY;
                        initTimers();
                        break;
                    case 11:
                        activeFrame = logo;
                        setTimer(1, 800);
                        break;
                    case 12:
                        // Places the panel one line height plus 10 pixels below the bottom of the
                        // logo.
                        initHeader(getString(570360306), mainFont, logoRestY + logo.getHeight() + mainFont.getHeight() + 10);
                        DJHERO.startTask(0, null);
                        break;
                    case 13:
                        logoClock = 0;
                        GameLoop.clear();
                        setTimer(1, 1000);
                        stopAllSounds();
                        playSound(184549761);
                        if (!sfxDisabled) {
                            prepareSound(184549796);
                        }
                        setTimer(2, 8000);
                        break;
                    case 18:
                        updateUnlocks();
                        buildMainMenu();
                        showDialogWithFooter(mainMenu, null, null, mainFont, 50331908);
                        setSelectedIndex(mainMenuSelection);
                        chosenName = null;
                        softKeys = 3;
                        // The main menu is the root, so going back from here has nowhere to go.
                        stackSize = 0;
                        break;
                    case 19:
                        if (connected) {
                            setSoftKeys(0);
                            loadPercent = 0;
                            GameLoop.clear();
                            openPanel("", getString(570360126), true);
                            connectionState = 83;
                            isRetry = true;
                            stopAllSounds();
                            DJHERO.startTask(8, null);
                        }
                        break;
                    case 20:
                        if (entries != null) {
                            // Keeps the previous list position so it can be reused once the list
                            // is rebuilt.
                            lastSel = entryCount;
                            lastPos = boardIndex;
                        }
                        showLeaderboard(getString(570360184), mainFont);
                        break;
                    case 21:
                        showMessage("", null, mainFont, 17);
                        break;
                    case 22:
                        buildOptionsMenu();
                        showDialog(optionsList, getString(570360172), mainFont);
                        softKeys = 4;
                        break;
                    case 24:
                        DJHERO.startTask(10, null);
                        openPanel(getString(570360124), getString(570360166), true);
                        break;
                    case 25:
                        {
                            Vector vector;
                            (vector = new Vector<>()).addElement(getString(570360220));
                            vector.addElement(getString(570360149));
                            vector.addElement(getString(570360326));
                            vector.addElement(getString(570360338));
                            showDialog(toArray(vector), getString(570360202), mainFont);
                            softKeys = 1;
                            break;
                        }
                    case 26:
                        {
                            String message = getString(helpTextId);
                            // This message takes a number that differs between the full and the
                            // reduced version.
                            if (helpTextId == 570360122) {
                                if (fullVersion) {
                                    message = replace(message, "%s", "5");
                                } else {
                                    message = replace(message, "%s", "2");
                                }
                            }
                            if (helpTextId == 570360317) {
                                message = replaceArgs(message,
                                        new String[]{getString(570360163), getString(570360234), getString(570360168), getString(570360140)});
                            }
                            showMessage(message, getString(helpTitleId), mainFont, 20);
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
                            buffer.append(appVersion);
                            buffer.append('\n').append(getString(570360321)).append('\n');
                            buffer.append(getString(570360261));
                            buffer.append(getString(570360156));
                            if (connected) {
                                buffer.append('\n').append(getString(570360170));
                            }
                            if (cheatsEnabled) {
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
                        showDialog(extrasMenu, getString(570360339), mainFont);
                        softKeys = 3;
                        break;
                    case 31:
                    case 65:
                        {
                            // text is "title|body"
                            String text;
                            String head = text = menuItems3[0];
                            String body = null;
                            int barIndex;
                            // Text is split at its first '|'. Without one, the whole text is the
                            // title and the body is null.
                            if (text != null && (barIndex = text.indexOf(124)) != -1) {
                                head = text.substring(0, barIndex);
                                body = text.substring(barIndex + 1);
                            }
                            menuItems3[1] = head;
                            menuItems3[2] = body;
                            // Options 7 and 8 are set only by screen 6, which selects the two-item
                            // dialog. Any other pair uses confirmItems.
                            if (confirmTarget == 7 && messageFallback == 8) {
                                showDialogWithFooter(new String[]{getString(570360191), getString(570360215)}, menuItems3[1], menuItems3[2], mainFont, 50331913);
                            } else {
                                showDialogWithFooter(confirmItems, menuItems3[1], menuItems3[2], mainFont, 50331913);
                            }
                            // Preselects the second item whenever selections are restored.
                            selection = 1;
                            softKeys = 1;
                            break;
                        }
                    case 37:
                        showMessage(replace(replace(getString(570360349), "|", "\n"), "%0s", chosenName), getString(570360240), mainFont, 17);
                        break;
                    case 38:
                    case 40:
                        GameLoop.clear();
                        stackSize = 0;
                        break;
                    case 47:
                        {
                            String[] items;
                            if (GameData.onlyTwoDifficulties) {
                                items = new String[]{getString(570360065), getString(570360067)};
                            } else {
                                items = new String[]{getString(570360065), getString(570360066), getString(570360067)};
                            }
                            showList(items, getString(570360064));
                            softKeys = 3;
                            // Puts screen 48 on the back stack so that it follows this choice.
                            pushCommand(48);
                            break;
                        }
                    case 48:
                        playSound(Settings.previewSoundId);
                        loadScreen(50331914);
                        openSongList(getString(570360134), mainFont);
                        // Resets the stack and then puts only the main menu on it, so going back
                        // from here reaches screen 18.
                        stackSize = 0;
                        pushCommand(18);
                        softKeys = 3;
                        if (cheatsEnabled && Settings.unlockAll) {
                            for (int index = 0; index < entries2.length; index++) {
                                entries2[index].unlocked = true;
                            }
                        }
                        break;
                    case 49:
                        initNameEntry(getString(570360273), getString(570360280), 0, screenHeight >> 3, screenWidth, halfHeight >> 1, halfHeight, mainFont);
                        softKeys = 1;
                        loadScreen(50331913);
                        break;
                    case 50:
                        if (comboEnabled) {
                            initStats(getString(570360328));
                        }
                        break;
                    case 51:
                        DJHERO.startTask(9, null);
                        openPanel(getString(570360306), null, true);
                        break;
                    case 52:
                        {
                            Vector vector;
                            (vector = new Vector<>(4)).addElement(getString(570360174));
                            vector.addElement(getString(570360238));
                            showDialog(toArray(vector), getString(570360326), mainFont);
                            softKeys = 1;
                            break;
                        }
                    case 53:
                        {
                            GameLoop.clear();
                            int[] itemIds = {33554733, 33554734};
                            int[] labelIds = {570360107, 570360108};
                            loadItems(getString(570360106), itemIds, labelIds);
                            layoutMode = 2;
                            softKeys = 3;
                            lastSel = instrumentIndex;
                            break;
                        }
                    case 54:
                        {
                            GameLoop.clear();
                            int[] itemIds = {33554727, 33554728, 33554729};
                            int[] labelIds = {570360100, 570360101, 570360102};
                            loadItems(getString(570360099), itemIds, labelIds);
                            layoutMode = 2;
                            softKeys = 3;
                            lastSel = artistIndex;
                            break;
                        }
                    case 55:
                        {
                            String[] names;
                            showDialog(names = buildLevelNames(), getString(570360300), mainFont);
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
                            selectedDifficulty = 0;
                            GameLoop.clear();
                            openPanel(getString(570360306), null, true);
                            DJHERO.startTask(6, null);
                            break;
                        }
                        GameLoop.clear();
                        openPanel(getString(570360306), null, true);
                        // When exit is allowed, the exit is delayed through exitTimer rather than
                        // entered at once.
                        if (!newGame) {
                            startThread(6);
                            break;
                        }
                        exitTimer = 100;
                        break;
                    case 58:
                        buildKeyStatusMenu();
                        showDialog(keyOptionsMenu, getString(570360301), mainFont);
                        softKeys = 4;
                        break;
                    case 59:
                        buildSyncStatusMenu();
                        showDialog(syncOptionsMenu, getString(570360177), mainFont);
                        softKeys = 4;
                        break;
                    case 60:
                    case 62:
                        setSoftKeys(0);
                        loadPercent = 0;
                        GameLoop.clear();
                        openPanel(getString(570360185), "", true);
                        connectionState = 84;
                        stopAllSounds();
                        DJHERO.startTask(7, null);
                        break;
                    case 61:
                        {
                            endSession();
                            String message;
                            String caption;
                            // The message depends on how the session ended. Afterwards the
                            // connection state and load status are reset for the next attempt.
                            if (connectionState == 84 && loadStatus == serverRejectCode) {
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
                        showDialog(new String[]{getString(570360202), getString(570360232), getString(570360154)}, getString(570360314), mainFont);
                        softKeys = 1;
                        break;
                    case 66:
                        prepareFrame();
                        showKeypad(mainFont);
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
        // applied once a menu has been shown.
        if (menuActive && selection != -1) {
            setSelectedIndex(selection);
        }
    }

	/**
	 * Update loop
	 * 
	 * @param anp elapsed time
	 */
	private static void tick(int anp) {
                // Elapsed time is clamped to 100 on every screen below 100, so a stall counts as
                // one short step. For example, a 350 ms gap is handled as 100. Screens 100 and
                // above get the raw value.
                if(anp>100 && currentScreen<100) anp = 100;
		int next = 0;
		if (animating) {
			advanceTick(anp);
		}

		if (hasFlag(0x100000)) {
			hudFlash = !hudFlash;
                }
		Cursor.update(anp);

                // Bit 0x10 sets both up and left. pointerUp makes up true on every tick, with no
                // key pressed.
                boolean up = (hasFlag(0x10) || pointerUp);
		boolean ok = (hasFlag(0x800000) || hasFlag(0x200000));
		boolean left = (hasFlag(0x10) || hasFlag(0x400000));
		
		// On screens 57, 51 and 62, ok jumps straight to state 18 and ends the tick. Timer 2, the
		// scroll save and every handler below are skipped for that tick.
		if (ok && (currentScreen == 57 || currentScreen == 51 || currentScreen == 62)) {
			runScreen(18);
			return;
		}

		if (isTimerActive(2)) {
			// When timer 2 runs out, all sounds stop, whatever screen is showing.
			if (tickTimer(2, anp)) {
				// end of timer
				stopAllSounds();
			}
		}
		
		switch (navState) {
		case 0:
		case 1: {
			// a command pressed while the list scrolls is saved until the scroll is over
			next = 0;
			if (leftSoftKeyIcon != -1 && left) {
				next = 1;
			}
			if (rightSoftKeyIcon != -1 && ok) {
				next = 1;
			}
			// On screen 48 a locked entry cancels the save, so the command falls through unsaved.
			// This needs entries2 non-null and selectedIndex in range whenever screen 48 is current.
			if (currentScreen == 48 && !entries2[selectedIndex].unlocked) {
				next = 0;
			}
			// The live flags are cleared so nothing below acts on them this tick. They come back
			// only through case 4.
			if (next != 0) {
				savedSelect = left;
				savedOk = ok;
				up = false;
				ok = false;
				left = false;
				checkResume();
			}
			break;
		}
		case 4:
			// restore the saved command after the scroll is over
			up = false;
			// up is never restored, so a replayed command never counts as up. Setting navState to
			// -1 makes the replay happen once.
			left = savedSelect;
			ok = savedOk;
			savedSelect = (false);
			savedOk = (false);
			navState = -1;
			Cursor.stop();
			break;
		}
		
		if (currentScreen == 0x1B && cheatsEnabled) {
			advanceBeatPattern();
		}
		
		// The logo goes back to its base every tick. Only screen 9 moves it away for that frame.
		logoX = logoRestX;
		logoY = logoRestY;

		next = 0;
		if (flags[2]) {
			next = updateDemo(anp);
		}

		// A nonzero result from updateDemo, which is asked only when flags[2] is set, overrides
		// all the per-screen handling below.
		if (next != 0) {
			// user asks to change screen
		} else if (currentScreen >= 100) {
			// Screens 100 and above are run by updateState and skip the menu logic.
			next = updateState(anp);
		} else {
			if (ok) {
				// Pending buffered input makes ok go to screen 1 before any screen-specific
				// handling.
				if (stackSize>0) {
					next = 1;
				} else {
					if (currentScreen == 18) {
						menuItems3[0] = getString(570360247);
                                                confirmTarget = 40;
						next = 31;
						pushCommand(currentScreen);
					} else if (flags[2] && ok && (currentScreen == 33 || currentScreen == 34)) {
						next = 18;
					} else if (currentScreen == 30) {
						// back from the pause menu: the countdown, then the song goes on
						next = 108;
					}
				}
			}

			// Selection is handled only when left comes without ok. When both are set, ok wins.
			if (left && !ok) {
				// item in a menu is selected, branch out to appropriate screen

				int sel = getSelectedIndex();
				String itemLabel = getSelectedTitle();

				switch (currentScreen) {
				// The first matching label wins, so the order of these tests is part of the
				// behaviour.
				case 0x12:
					mainMenuSelection = lastIndex;
					if (itemLabel.equals(getString(570360242))) {
						next = 0x38;
					} else if (itemLabel.equals(getString(570360153))) {
						next = 0x39;
					} else if (itemLabel.equals(getString(570360326))) {
						next = 0x34;
					} else if (itemLabel.equals(getString(570360328))) {
						next = 0x33;
					} else if (itemLabel.equals(getString(570360184))) {
                                                if ( flags[2]) {
							next = 0x23;
						} else if (connected) {
							if (sessionId == -1) {
								next = 0x31;
								returnScreen = 0x13;
							} else {
								isRetry = false;
								menuItems3[0] = new StringBuffer()
										.append(getString(570360208)).append("|")
										.append(getString(570360297)).toString();
                                                                confirmTarget = 19;
								messageFallback = 18;
								next = 31;
							}
						}
					} else if (itemLabel.equals(getString(570360172))) {
						next = 0x16;
						advancedMode = true;
					} else if (itemLabel.equals(lazyMenuLabel == null ? getString(570360240) : lazyMenuLabel)) {
						next = 0x24;
					} else if (flags[2] && itemLabel.equals(getString(570360225))) {
						nextScreen = 18;
						next = 0x21;
					} else if (itemLabel.equals(getString(570360314))) {
						next = 63;
					} else if (itemLabel.equals(getString(570360301))) {
						next = 58;
					} else if (itemLabel.equals(getString(570360177))) {
						next = 0x3b;
					} else if (itemLabel.equals("Test")) {
						// Test
						next = 0x3c;
					} else {
						menuItems3[0] = getString(570360247);
						confirmTarget = 40;
						next = 31;
					}
					break;
				case 0x16:
					if (itemLabel.equals(getString(570360195))) {
						menuItems3[0] = new StringBuffer().append(getString(570360283))
								.append(" | ")
								.append(getString(570360313)).toString();
                                                confirmTarget = 64;
						next = 31;
					}

					if (itemLabel.equals(getString(570360260))) {
						if (RecordStore2.enabled && connected) {
							menuItems3[0] = new StringBuffer()
									.append(getString(570360124))
									.append(" | ").append(getString(570360345)).toString();
						} else {
							menuItems3[0] = getString(570360124);
						}
                                                confirmTarget = 24;
						next = 31;
						// The break skips the rebuild below, so this branch leaves the options
						// list as it is.
						break;
					}

					// Labels are matched by prefix, so the displayed item may carry extra text
					// after it.
					if (itemLabel.startsWith(getString(570360300))) {
						next = 0x37;
					} else if ((itemLabel.startsWith(getString(570360259)) || itemLabel.startsWith(getString(570360123)))) {
						toggleSound();
					}

					// The list is rebuilt and shown again after every other choice. The selection
					// is then put back to sel so the cursor stays on the item just used.
					buildOptionsMenu();
					showDialog(optionsList, getString(570360172), mainFont);
					setSelectedIndex(sel);
					break;
				case 0x19:
					if (itemLabel.equals(getString(570360220))) {
						helpTitleId = 570360220;
						helpTextId = 570360317;
					} else if (itemLabel.equals(getString(570360149))) {
						helpTitleId = 570360149;
						helpTextId = 570360322;
					} else if (itemLabel.equals(getString(570360326))) {
						helpTitleId = 570360111;
						helpTextId = 570360112;
					} else if (itemLabel.equals(getString(570360338))) {
						helpTitleId = 570360338;
						helpTextId = 570360122;
					} else if (itemLabel.equals(getString(0))) {
						helpTitleId = 0;
						helpTextId = 0;
					}
					next = 0x1a;
					break;
				case 0x1e:
					if (itemLabel.equals(getString(570360217))) {

						setDifficulty(GameData.profile);
						if (connected) {
							isEncore = false;
							hasData = false;
							canRemove = false;
							currentIndex = -1;

							int index = -1;
							// The loop keeps the last match. With no match, index stays -1 and
							// hasData stays false.
							for (int i = 0; i < SongList.songIds.length; i++) {
								if (SongList.songIds[i] == currentEntry.id) {
									index = i;
								}
							}

							if (index >= 0 && SongList.audioIds[index] != 0) {
								hasData = true;
							}

							if (RecordStore2.enabled) {
								canRemove = RecordStore2.indexOf(currentEntry.id) >= 0;
							}

							GameData.reload();
						}
						next = 100;
					} else if (itemLabel.equals(getString(570360300))) {
						next = 0x37;
					} else if (itemLabel.startsWith(getString(570360172))) {
						next = 22;
						advancedMode = false;
					} else if (itemLabel.startsWith(getString(570360123))
							|| itemLabel.startsWith(getString(570360259))) {
						toggleSound();
						next = 30;
					} else if (itemLabel.equals(getString(570360134))) {
						if (flags[2] && playLimit > 0
								&& (playsLeft) <= 0) {
							demoMessage = (backText);
							next = 34;
						} else {
							menuItems3[0] = getString(570360190);
							collectGarbage();
							confirmTarget = 48;
							next = 31;
						}
					} else if (itemLabel.equals(getString(570360202))) {
						next = 25;
					} else if (itemLabel.equals(getString(570360301))) {
						next = 58;
					} else if (itemLabel.equals(getString(570360177))) {
						next = 59;
					}
					clearInput(-1);
					break;
				case 0x2f:
					if (getSelectedItem().equals(getString(570360065))) {
						selectedDifficulty = 0;
					} else if (getSelectedItem().equals(getString(570360066))){
						selectedDifficulty = 1;
					} else if (getSelectedItem().equals(getString(570360067))){
						selectedDifficulty = 2;
					}
					next = 100;
					break;
				case 0x30:
					if (flags[2] && selectedIndex >= gameLimit) {
						next = 0x23;
					}
					break;
				case 0x34:
					if (itemLabel.equals(getString(570360174))) {
						next = 0x35;
					} else if (itemLabel.equals(getString(570360238))) {
						next = 0x36;
					}
					break;
				case 0x35:
					releaseItems();
					// The old assets are unloaded only when the choice really changes.
					// selectedIndex must be a valid row of instrumentAssets.
					if (instrumentIndex != lastSel) {
						unloadArchetypeFrame(GameData.instrumentAssets[instrumentIndex][0],
								GameData.instrumentAssets[instrumentIndex][1]);
					}
					instrumentIndex = lastSel;
					saveState();
					runScreen(1);
					break;
				case 0x36:
					releaseItems();
					if (artistIndex != lastSel) {
						// Same rule as above, using the artist tables indexed by artistIndex.
						unloadArchetypeFrame(GameData.artistImages[artistIndex],
								GameData.artistSprites[artistIndex]);
					}
					artistIndex = lastSel;
					saveState();
					runScreen(1);
					break;
				case 0x3a:
					// toggle the selected key option and rebuild the list
					boolean changed = false;
					if (itemLabel.startsWith(getString(570360176))) {
						changed = true;
						GameData.keyOptionA = !GameData.keyOptionA;
					} else if (itemLabel.startsWith(getString(570360139))) {
						changed = true;
						GameData.keyOptionC = !GameData.keyOptionC;
					} else if (itemLabel.startsWith(getString(570360272))) {
						changed = true;
						GameData.keyOptionD = !GameData.keyOptionD;
					} else if (itemLabel.startsWith(getString(570360148))) {
						changed = true;
						GameData.keyOptionB = !GameData.keyOptionB;
					} else if (itemLabel.startsWith(getString(570360235))) {
						changed = true;
						GameData.keyOptionE = !GameData.keyOptionE;
					} else if (itemLabel.startsWith("Single key press: ")) {
						changed = true;
						GameData.singleKeyPress = !GameData.singleKeyPress;
					} else if (itemLabel.startsWith(getString(570360277))) {
						changed = true;
						GameData.keyOptionG = !GameData.keyOptionG;
					} else if (itemLabel.startsWith(getString(570360197))) {
						changed = true;
						GameData.keyOptionI = !GameData.keyOptionI;
					} else if (itemLabel.startsWith(getString(570360294))) {
						changed = true;
						GameData.keyOptionH = !GameData.keyOptionH;
					}
					if (changed) {
						buildKeyStatusMenu();
						showDialog(keyOptionsMenu, getString(570360301), mainFont);
						setSelectedIndex(sel);
					}
					break;
				case 0x3b:
					// sync status
					boolean syncChanged = false;
					if (itemLabel.startsWith("State Sync")) {
						syncChanged = true;
						GameData.stateSync = !GameData.stateSync;
					} else if (itemLabel.startsWith("Time Sync:")) {
						syncChanged = true;
						GameData.timeSync = !GameData.timeSync;
					} else if (itemLabel.startsWith("Time Sync Offset:")) {
						syncChanged = true;
						// The offset cycles in steps of 100 from -1000 to 1000 and then wraps. For
						// example, 1000 becomes 1100, which is reset to -1000.
						GameData.timeSyncOffset += 100;
						if (GameData.timeSyncOffset > 1000) {
							GameData.timeSyncOffset = -1000;
						}
					} else if (itemLabel.startsWith("Realize MIDI")) {
						syncChanged = true;
						realizeMidi = !realizeMidi;
					} else if (itemLabel.startsWith("Realize HQ")) {
						syncChanged = true;
						realizeHq = !realizeHq;
					} else if (itemLabel.startsWith("Prefetch MIDI")) {
						syncChanged = true;
						prefetchMidi = !prefetchMidi;
					} else if (itemLabel.startsWith("Prefetch HQ")) {
						syncChanged = true;
						prefetchHq = !prefetchHq;
					} else if (itemLabel.startsWith("CPET MIDI")) {
						syncChanged = true;
						cpetMidi = !cpetMidi;
					} else if (itemLabel.startsWith("CPET HQ")) {
						syncChanged = true;
						cpetHq = !cpetHq;
					} else if (itemLabel.startsWith("Prepare MIDI")) {
						syncChanged = true;
						GameData.prepareMidi = !GameData.prepareMidi;
					} else if (itemLabel.startsWith("Prepare HQ")) {
						syncChanged = true;
						GameData.prepareHq = !GameData.prepareHq;
					} else if (itemLabel.startsWith("BPM Rounding:")) {
						syncChanged = true;
						GameData.bpmRounding = !GameData.bpmRounding;
					} else if (itemLabel.startsWith("BPM Rounding (half):")) {
						syncChanged = true;
						GameData.bpmRoundingHalf = !GameData.bpmRoundingHalf;
					} else if (itemLabel.startsWith("Media Time Divisor:")) {
						syncChanged = true;
						// The divisor cycles 1, 1000, 1000000, then back to 1, because 1000000000
						// is over the limit. It only cycles if it starts at a nonzero value.
						mediaTimeDivisor *= 1000;
						if (mediaTimeDivisor > 1000000) {
							mediaTimeDivisor = 1;
						}
					} else if (itemLabel.startsWith("MIDI Offset")) {
						syncChanged = true;
						GameData.midiOffset += 100;
						if (GameData.midiOffset > 1000) {
							GameData.midiOffset = -1000;
						}
					} else if (itemLabel.startsWith("HQ Offset:")) {
						syncChanged = true;
						GameData.hqOffset += 100;
						if (GameData.hqOffset > 1000) {
							GameData.hqOffset = -1000;
						}
					} else if (itemLabel.startsWith("MSQN Error:")) {
						syncChanged = true;
						// msqnError cycles from 0 to 10000 in steps of 1000. trackDelay below
						// cycles from -15 to 15 one step at a time.
						GameData.msqnError += 1000;
						if (GameData.msqnError > 10000) {
							GameData.msqnError = 0;
						}
					} else if (itemLabel.startsWith("Track Delay:")) {
						syncChanged = true;
						GameData.trackDelay++;
						if (GameData.trackDelay > 15) {
							GameData.trackDelay = -15;
						}
					}
					if (syncChanged) {
						buildSyncStatusMenu();
						showDialog(syncOptionsMenu, getString(570360177),
								mainFont);
						setSelectedIndex(sel);
					}
					break;
				case 0x3f:
					if (itemLabel.equals(getString(570360202))) {
						next = 0x19;
					} else if (itemLabel.equals(getString(570360232))) {
						next = 28;
					} else if (itemLabel.equals(getString(570360154))) {
						next = 0x1b;
					}
					break;
				}
				
				// Any screen change from the first switch pushes the current screen so it can be
				// returned to. The one exception is screen 30, which is not stacked.
				if (next != 0 && next != 30) {
					pushCommand(currentScreen);
				}
				
				switch (currentScreen) {
				case 0x4:
					selectLanguage(languageNames[sel]);
					lastSelectionText = getString(570360306).toString();
					next = 5;
					break;
				case 0x1f:
					// confirmation windows
					next = itemLabel.equals(getString(570360191)) ? confirmTarget : messageFallback;
					confirmed = itemLabel
							.equals(getString(570360191));
					if (!(confirmed && confirmTarget == 18) && (confirmTarget == 0x39 || confirmTarget == 0x13)) {
						isRetry = confirmed;
					}
					break;
				case 0x24:
					if ("2".equals(choice)) {
						next = 0x26;
					}
					break;
				case 0x30:
					// An entry can be opened only if it is unlocked. When flags[2] is set, its
					// index must also be below gameLimit.
					if (entries2[selectedIndex].unlocked
							&& (!flags[2] || flags[2]
									&& selectedIndex < gameLimit)) {
						currentEntry = (entries2[selectedIndex]);
						if (connected) {
                                                        int index = selectedIndex;
                                                        
							isEncore = false;
							isRetry = false;
							loadStatus = 2;
                                                        hasData = false;
                                                        canRemove = false;
                                                        currentIndex = -1;
                                                        if (combinedStates[index]>0) hasData = true;
                                                        else hasData = false;
                                                        
							if (RecordStore2.enabled) {
                                                                if (storedStates[index]>0) {
                                                                    canRemove = true;
                                                                }
                                                                else {
                                                                    canRemove = false;
                                                                }
                                                        }

							// sameSong is true when this song's chart is already held in
							// chartData[1].
							boolean sameSong = currentEntry.id == lastSongId &&
									  chartData != null &&
									  chartData[1] != null;

							// This case asks through screen 65, whose answer sets isEncore in case
							// 0x41. Screen 48 is pushed so that going back returns to the list.
							if (mode == 0 &&
									hasData && !canRemove &&
									combinedStates[index] == 1 &&
									!sameSong)
							{
								menuItems3[0] = new StringBuffer().append(getString(570360208)).append("|").append(getString(570360296)).toString();
								confirmTarget = 47;
								messageFallback = 47;
								next = 65;
								pushCommand(48);
							} else
							if (!hasData && !canRemove) {
								menuItems3[0] = new StringBuffer().append(getString(570360208)).append("|").append(getString(570360297)).toString();
        							confirmTarget = 47;
								messageFallback = 48;
								next = 31;
								pushCommand(48);
							} else {
								next = 47;
							}
						} else {
                                                        // Without a connection, the entry opens directly and
                                                        // is treated as having data.
                                                        hasData = true;
                                                        canRemove = false;
							next = 47;
						}
					}
					break;
				case 0x31:
					defaultName = getEnteredName();
					if (connected) {

						confirmTarget = 62;
						if (returnScreen == 47) {
							messageFallback = 47;
						} else {
							messageFallback = 18;
						}

						menuItems3[0] = new StringBuffer().append(getString(570360208)).append("|").append(getString(570360297)).toString();
						next = 31;
					} else {
						next = 47;
					}
					break;
				case 0x37:
					altMode = true;
					if (itemLabel.equals(getString(570360175))) {
						stopAllSounds();
						altMode = false;
					} else {
						setVolume(inputState);
						if (!altMode) {
							toggleSound();
						} else {
							stopAllSounds();
							playSound(184549705);
						}
					}
					next = 1;
					break;
				case 0x3d:
					if (messageNextScreen != -1) {
						next = messageNextScreen;
					} else {
						next = 18;
					}
					break;
				case 0x41:
					isEncore = itemLabel.equals(getString(570360191));
					next = itemLabel.equals(getString(570360191)) ? confirmTarget : messageFallback;
					break;
				}
			}
			
			// This switch runs on every tick, whether or not an item was selected above.
			switch (currentScreen) {
			case 0x2:
				// Screen 2 moves to 3 by direct assignment rather than through runScreen, and
				// it resets phase for the step loop.
				currentScreen = 3;
				mainFont = new Font2(-65536L);
				phase = 0;
				initTables();
				initDebugFlags();
				break;
			case 0x3:
				// initialize, one step per update
				switch (phase) {
				case 0:
					loadResourceTables();
					lastSelectionText = getString(570360306).toString();
					resetTimer();
					break;
				case 2:
					loadConfig(false);
					break;
				case 3:
					updateScreenSize(canvas.getWidth(), canvas.getHeight());
					break;
				case 4:
					loadState();
					break;
				case 5:
					RecordStore2.init();
					break;
				case 6:
					loadSavedState();
					break;
				case 7:
					RecordStore2.finishInit();
					altMode = false;
					phase = 0;
					if (chosenLanguage == -1) {
						next = 4;
					} else {
						next = 5;
					}
					break;
				}
				phase++;
				break;
			case 0x5:
				// Screen 5 keeps feeding rising step numbers to advanceRuntime until it returns true.
				if (advanceRuntime(phase++)) {
					phase = 0;
					stopTimer();
					next = 6;
				}
				break;
			case 0x7:
			case 0x8:
				altMode = confirmed;
				soundEnabled = altMode;
				next = 9;
				break;
			case 0x9:
				// Each tick adds at most 200, and past 1500 the screen moves to 10. k runs from
				// -250 to 249, so k*k/62500 runs from 1 down to 0. This makes logoY bounce between
				// logoBounceY and 0 three times. For example, at 0 it is logoBounceY and at 250 it
				// is 0. logoX slides from screenWidth to screenWidth - logoSlideDistance.
				logoClock += Math.min(anp, 200);
				if (up) {
					next = 12;
				} else if (logoClock > 1500) {
					next = 10;
				} else {
					int k = ((logoClock % 500) - 250);
					logoY = ((logoBounceY * (k * k)) / 62500);
					logoX = ((screenWidth - logoSlideDistance) + (logoSlideDistance * (1500 - logoClock)) / 1500);
					activeFrame = children[0];
				}
				break;
			case 0xA:
				if (up) {
					next = 12;
				} else {
					// Here logoClock is used as a frame index into children. It advances once per
					// expiry of timer 1.
					if (tickTimer(1, anp)) {
						logoClock++;
					}

					if (logoClock < children.length) {
						activeFrame = children[logoClock];
					} else {
						next = 11;
					}
				}
				break;
			case 0xB:
				if (up || tickTimer(1, anp)) {
					next = 12;
				}
				break;
			case 0xC:
				// Screen 12 waits until thread slot 0 is cleared.
				if (threads[0] == null) {
					next = 13;
				}
				break;
			case 0xD:
				if (up || tickTimer(1, anp)) {
					logo = null;
					next = 14;
				} else {
					logoClock += anp;
				}
				break;
			case 0xE:
			case 0xF:
				// The first tick starts a 3000 ms timer. On expiry, or on up, the same screen is
				// entered again through runScreen.
				if (!isTimerActive(0)) {
					setTimer(0, 3000);
				} else if (tickTimer(0, anp) || up) {
					next = currentScreen;
				}
				break;
			case 0x11:
				next = 18;
				break;
			case 0x13:
				// The loading screens wait for loadPercent to reach 100 and then for their worker
				// slot to clear. The slots are 8 here, 10 for 0x18, 9 for 0x33, 6 for 0x39 and 7
				// for 0x3e. Until the slot clears, resetCounters runs every tick.
				if (connected && loadPercent >= 100) {
					if (threads[8] == null) {
						// On a failed or empty load, the screen moves to 61 with messageNextScreen
						// set to 18. Screen 0x3d later follows messageNextScreen to get there.
						if (loadStatus == 4 && entries != null && entries.length > 0) {
							next = 0x14;
						} else {
							next = 61;
							messageNextScreen = 18;
						}
					} else {
						resetCounters();
					}
				}
				break;
			case 0x18:
				if (loadPercent >= 100) {
					if (null == threads[10]) {
						if (RecordStore2.enabled && connected) {
							next = 0x40;
						} else {
							next = 1;
						}
					} else {
						resetCounters();
					}
				}
				break;
			case 0x1D:
				stopAllSounds();
				next = 100;
				break;
			case 0x26:
				selectedName = chosenName;
				next = 40;
				break;
			case 0x33:
				if (loadPercent >= 100) {
					if (null == threads[9]) {
						next = 0x32;
					} else {
						resetCounters();
					}
				}
				break;
			case 0x39:
				if (loadPercent >= 100) {
					if (threads[6] == null) {
						if (entries2 != null) {
							next = 0x30;
                                                        if(!connected) newGame = true;
						} else {
							// Without a connection and with no entries, the screen stays where it
							// is.
							if (connected) {
								next = 61;
							}
						}
					} else {
						resetCounters();
					}
				}
				break;
			case 0x3c:
				if (threads[6] == null) {
					next = 18;
				}
				break;
			case 0x3e:
				if (connected) {
					if (loadPercent >= 100) {
						if (threads[7] == null) {
							if (loadStatus == 4) {
								next = returnScreen;
								returnScreen = -1;
							} else {
								next = 61;
								if (returnScreen == 47) {
									messageNextScreen = returnScreen;
								} else {
									messageNextScreen = 18;
								}
								returnScreen = -1;
							}
						} else {
							resetCounters();
						}
					} else {
						// loadStatus 0 leaves early, before loadPercent reaches 100.
						if (loadStatus == 0) {
							next = 61;
							if (returnScreen == 47) {
								messageNextScreen = returnScreen;
							} else {
								messageNextScreen = 18;
							}
							returnScreen = -1;
						}
					}
				}
				break;
			}
			
		}
		
		// At most one screen change happens per tick, and it is applied here at the end.
		if (next != 0) {
			runScreen(next);
		}
	}


    private static void resetTimer() {
        cycleIndex = 0;
        animTime = 0;
        animating = true;
    }

    private static void stopTimer() {
        animating = false;
    }

    /** Moves to the next frame every 200 accumulated time units, cycling through 4 frames. */
    private static void advanceTick(int dt) {
        // Any time past 200 is dropped, not carried over, so one call with dt 350 still advances
        // only one frame. After frame 3 comes frame 0.
        if ((animTime += dt) >= 200) {
            animTime = 0;
            cycleIndex = (cycleIndex + 1) % 4;
        }
    }

    /** Pushes the current screen and the selected item (high 16 bits) onto the screen stack. */
    private static void pushScreen() {
        // << binds tighter than |, so the selection sits in the high 16 bits. screen must stay in
        // 0..65535 or it spills into the selection bits. Nothing checks the stack length before
        // writing.
        screenStack[stackSize++] = currentScreen | lastIndex << 16;
    }

    private static void pushCommand(int screenId) {
        screenStack[stackSize++] = screenId | lastIndex << 16;
    }

    /** Turns sound on or off: off stops what is playing, on plays the cue. */
    private static void toggleSound() {
        boolean wasOn = soundEnabled;
        boolean altWasOn = altSoundEnabled;
        // Because false & wasOn is always false, this is just !wasOn. The alternate sound switch
        // always ends up off.
        soundEnabled = !wasOn || false & wasOn;
        altSoundEnabled = false & altWasOn;
        if (wasOn) {
            stopAllSounds();
            return;
        }
        playSound(184549705);
    }

    /** Loads the resources one step per call and returns true when the last step is done. */
    private static boolean advanceRuntime(int step) {
        boolean done = false;
        // Steps 5 and 6, and anything not listed, do nothing and return false. Only step 10
        // reports completion.
        switch (step) {
            case 0:
                {
                    loadAll(getIdList(622068019));
                    break;
                }
            case 1:
                logo = new GameMenu(loadBytes(33554917));
                // The cached resource is released once the logo object has been built from it.
                uncache(33554917);
                break;
            case 2:
                loadPlayer(184549761, null, 0);
                loadPlayer(184549796, null, 0);
                loadPlayer(184549705, null, 0);
                break;
            case 3:
                loadPlayer(0, null, 0);
                loadPlayer(0, null, 0);
                loadPlayer(0, null, 0);
                break;
            case 4:
                menuLabelChars = getString(570360121).toCharArray();
                rightSoftKeyLabel = getString(570360146).toCharArray();
                leftSoftKeyLabel = getString(570360252).toCharArray();
                break;
            case 7:
                confirmItems = new String[]{getString(570360191), getString(570360215)};
                break;
            case 8:
                mainFont = new Font2(144117382854476177L);
                menuFont = new Font2(144116940472844758L);
                panelTextFont = new Font2(144116785854022092L);
                largeFont = new Font2(144117172401078646L);
                break;
            case 9:
                loadArchetypeFrame(10, 0);
                break;
            case 10:
                GameLoop.init();
                // The extra feature starts only after GameLoop.init has run.
                if (flags[2]) {
                    startExtraFeature();
                }
                done = true;
                break;
            default:
                break;
        }
        return done;
    }

    private static void buildOptionsMenu() {
        Vector vector;
        (vector = new Vector<>(4)).addElement(soundEnabled ? getString(570360259) : getString(570360123));
        if (!altSoundHidden) {
            vector.addElement(altSoundEnabled ? getString(570360256) : getString(570360304));
        }
        // Reset progress and the HQ entry only when the options were opened from the main menu.
        if (advancedMode) {
            vector.addElement(getString(570360260));
            // The HQ entry needs that, platform support and a connection all at once.
            if (Platform.supportsHqSwitch && connected) {
                vector.addElement(getString(570360195));
            }
        }
        optionsList = toArray(vector);
    }

    private static void buildMainMenu() {
        // Depending on the flags the list holds 5 to 11 entries, and later entries shift position.
        Vector vector = new Vector<>(20);
        if (flags[2]) {
            vector.addElement(getString(570360225));
            vector.addElement(getString(570360153));
        } else {
            vector.addElement(getString(570360242));
        }
        if (flags[0]) {
            // The label is looked up once and reused on every rebuild.
            if (lazyMenuLabel == null) {
                lazyMenuLabel = getString(570360240);
            }
            vector.addElement(lazyMenuLabel);
        }
        vector.addElement(getString(570360326));
        if (comboEnabled) {
            vector.addElement(getString(570360328));
        }
        if (connected) {
            vector.addElement(getString(570360184));
        }
        vector.addElement(getString(570360172));
        vector.addElement(getString(570360314));
        if (cheatsEnabled) {
            vector.addElement(getString(570360301));
            vector.addElement(getString(570360177));
        }
        vector.addElement(getString(570360291));
        mainMenu = toArray(vector);
    }

    private static void buildExtrasMenu() {
        Vector vector;
        (vector = new Vector<>(8)).addElement(getString(570360217));
        // These two entries, when shown, push the last three entries down by two places.
        if (cheatsEnabled) {
            vector.addElement(getString(570360301));
            vector.addElement(getString(570360177));
        }
        vector.addElement(getString(570360172));
        vector.addElement(getString(570360202));
        vector.addElement(getString(570360134));
        extrasMenu = toArray(vector);
    }

    private static void buildKeyStatusMenu() {
        Vector vector;
        (vector = new Vector<>(10))
                .addElement(new StringBuffer().append(getString(570360176)).append(GameData.keyOptionA ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360148)).append(GameData.keyOptionB ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360139)).append(GameData.keyOptionC ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360272)).append(GameData.keyOptionD ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360235)).append(GameData.keyOptionE ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Single key press: ").append(GameData.singleKeyPress ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360277)).append(GameData.keyOptionG ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360294)).append(GameData.keyOptionH ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append(getString(570360197)).append(GameData.keyOptionI ? "On" : "Off").toString());
        keyOptionsMenu = toArray(vector);
    }

    private static void buildSyncStatusMenu() {
        Vector vector;
        (vector = new Vector<>(20)).addElement(new StringBuffer().append("MIDI Offset: ").append(GameData.midiOffset).toString());
        // The HQ-only rows shift the index of every row that follows them.
        if (connected) {
            vector.addElement(new StringBuffer().append("HQ Offset: ").append(GameData.hqOffset).toString());
        }
        vector.addElement(new StringBuffer().append("State Sync: ").append(GameData.stateSync ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Time Sync: ").append(GameData.timeSync ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Time Sync Offset: ").append(GameData.timeSyncOffset).toString());
        vector.addElement(new StringBuffer().append("Realize MIDI: ").append(realizeMidi ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Realize HQ: ").append(realizeHq ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Prefetch MIDI: ").append(prefetchMidi ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("Prefetch HQ: ").append(prefetchHq ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("CPET MIDI: ").append(cpetMidi ? "On" : "Off").toString());
        if (connected) {
            vector.addElement(new StringBuffer().append("CPET HQ: ").append(cpetHq ? "On" : "Off").toString());
        }
        vector.addElement(new StringBuffer().append("Prepare MIDI: ").append(GameData.prepareMidi ? "On" : "Off").toString());
        if (connected) {
            vector.addElement(new StringBuffer().append("Prepare HQ: ").append(GameData.prepareHq ? "On" : "Off").toString());
        }
        vector.addElement(new StringBuffer().append("BPM Rounding: ").append(GameData.bpmRounding ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("BPM Rounding (half): ").append(GameData.bpmRoundingHalf ? "On" : "Off").toString());
        vector.addElement(new StringBuffer().append("MSQN Error: ").append(GameData.msqnError).toString());
        vector.addElement(new StringBuffer().append("Track Delay: ").append(GameData.trackDelay).toString());
        vector.addElement(new StringBuffer().append("Media Time Divisor: ").append(mediaTimeDivisor).toString());
        syncOptionsMenu = toArray(vector);
    }

    /** Places the logo; on screen 9 it bounces in from the right. */
    private static void updateLogoLayout() {
        GameLoop.update();
        if (currentScreen > 100) {
            GameData.tick();
        }
        // Only screens 9 to 13 move the logo; other screens leave logoX and logoY as they were.
        if (currentScreen <= 13 && currentScreen >= 9) {
            // The + binds tighter than >>, so this is (screenWidth + width) / 2. With screenWidth 240 and
            // width 100 it gives 170.
            logoSlideDistance = screenWidth + logo.getWidth2() >> 1;
            logoBounceY = (screenHeight - logo.getHeight()) / 2;
            logoRestX = (screenWidth - logo.getWidth2()) / 2;
            logoRestY = logoBounceY;
            if (currentScreen == 9) {
                int phase = logoClock % 500 - 250;
                // Squaring the phase gives a bounce with a 500-unit period. At logoClock % 500 == 0
                // the phase is -250, so logoY is logoBounceY; at 250 the phase is 0, so logoY is
                // 0. Multiplying before dividing by 62500 keeps the integer result from truncating
                // to 0.
                logoY = logoBounceY * (phase * phase) / 62500;
                // At logoClock 0 this is screenWidth, just off the right edge. At 1500 it is
                // screenWidth - logoSlideDistance; for 240 and 100 that is 70, the centred X.
                logoX = screenWidth - logoSlideDistance + logoSlideDistance * (1500 - logoClock) / 1500;
                return;
            }
            logoX = logoRestX;
            logoY = logoRestY;
        }
    }

    /**
     * Press and release are latched in separate flags, so both are kept even when they arrive
     * within one frame.
     */
    public static final void pointerPressed(int x, int y) {
        pendingPointerX = x;
        pendingPointerY = y;
        pendingHeld = true;
        pendingPress = true;
    }

    public static final void pointerReleased(int x, int y) {
        pendingPointerX = x;
        pendingPointerY = y;
        pendingHeld = false;
        pendingRelease = true;
    }

    public static final void pointerDragged(int x, int y) {
        pendingPointerX = x;
        pendingPointerY = y;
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
            String text = new StringBuffer().append("[").append(TRACE_CATEGORIES[4]).append("]").append(message).toString();
            System.out.println(text);
        }
    }

    private static void initDebugFlags() {
        // 50 is 0x32, which includes bit 0x10, so debugLog prints.
        debugFlags = 50;
    }

    public static void roundRect(int width, int height, int arc, boolean filled) {
        pushClip();
        // The clip is 20 pixels wider and taller than the shape. drawRoundRect covers width + 1 by
        // height + 1 pixels, so this keeps the right and bottom edges visible.
        setClip(0, 0, width + 20, height + 20);
        if (filled) {
            graphics.fillRoundRect(0, 0, width, height, arc, arc);
        } else {
            graphics.drawRoundRect(0, 0, width, height, arc, arc);
        }
        popClip();
    }

    /** Saves the current clip area, at most 10 levels deep. */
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

    /** Writes the number as decimal characters and returns how many were written. */
    public static int intToChars(int value, char[] out) {
        int remaining = value;
        if (value == 0) {
            out[0] = '0';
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
            out[0] = '-';
        }
        // Digits are taken from least to most significant and written backward from the end. -407
        // gives '-', '4', '0', '7' and returns 4. out must hold that many chars; no terminator is
        // written.
        for (int digit = 0; digit < digits; digit++) {
            int pos = length - 1 - digit;
            int divisor = 1;
            for (int k = 0; k < digit; k++) {
                divisor *= 10;
            }
            int shifted = remaining / divisor;
            // This is the lowest digit of shifted, plus 48, the code of '0'.
            out[pos] = (char) (shifted - shifted / 10 * 10 + 48);
        }
        return length;
    }

    /** Skips white space; at a line break (CRLF and LFCR included) it steps past it and stops. */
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

    /** Returns the position where the line can break within the given width. */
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

    /** Lends a char array from the pool, at most 5 at a time. */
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
        return randomInt(2);
    }

    /** Converts a 16.16 fixed-point number to an int. */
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
        return fixedDivide(a, b);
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

    /**
     * Lays every open screen out again after the screen size or orientation changed. Each
     * relayout hook returns at once when its widget is not open.
     */
    private static void layoutScreen() {
        updateLogoLayout();
        dirty = true;
    }

    /**
     * Forgets the pending, the current-frame and the held key bits, so that no key reaches the
     * next screen.
     */
    private static void clearKeys() {
        pendingKeys = 0;
        frameKeys = 0;
        heldKeys = 0;
    }

    /**
     * Widget input waits while the canvas is the wrong way round for the forced orientation.
     */
    private static boolean isBusy() {
        return orientationMismatch();
    }

    private static void updatePanel() {
        Cursor.resetMarquee();
    }

    /**
     * Screen 26 then offers the back soft key.
     */
    private static void openDialog() {
        showBack = true;
    }

    /**
     * Restarting a song plays it again at the difficulty it was started with.
     */
    private static void setDifficulty(int profile) {
        selectedDifficulty = (byte) profile;
    }

    private static void applyOptions() {
        saveState();
    }

    /**
     * Called once a player is cached. Playback itself only starts through playSound.
     */
    private static void startSound(int id) {
    }

    private static void onSuspend() {
        stopAllSounds();
    }

    private static void sendEmptyMessage() {
        sendRequest(encodePayload(new byte[0]));
    }

    private static void updateUnlocks() {
        clearSelection();
    }

    private static void prepareFrame() {
        GameLoop.clear();
    }

    private static void endSession() {
        closeConnection();
    }

    private static void startExtraFeature() {
    }

    private static void resetSettings() {
        writeDefaultRecord();
    }

    private static void fillScreen() {
        fillRect(0, 0, screenWidth, screenHeight);
    }

    static Graphics getGraphics() {
        return graphics;
    }

    static int getHeldKeys() {
        return heldKeys;
    }

    /** Touch area layers (Object[] of TouchArea), hit-tested by runLoop last to first. */
    static Vector getMenuOrder() {
        return menuOrder;
    }

    /** Touch area layers by key, the same arrays as in getMenuOrder(). */
    static Hashtable getMenuCache() {
        return menuCache;
    }
}
