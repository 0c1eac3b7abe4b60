public class GameData {
    public static boolean stateSync, timeSync, prepareMidi, prepareHq, bpmRounding, bpmRoundingHalf;
    public static int midiOffset, hqOffset, msqnError, trackDelay, timeSyncOffset;
    public static boolean keyToggle176, keyToggle148, keyToggle139, keyToggle272, keyToggle235, singleKeyPress, keyToggle277, keyToggle294, keyToggle197;
    public static boolean onlyTwoDifficulties = true;
    public static boolean pauseRequested, paused, cleared;
    public static LevelStats stats = new LevelStats();
    public static int score, stars, detailMode;
    public static int[][] instrumentAssets = new int[2][2];
    public static int[] artistImages = new int[3], artistSprites = new int[3];
    public static int profile;

    public static void reset() {
    }

    public static void begin() {
    }

    public static int tick(int stepMs) {
        return 0;
    }

    public static void tick() {
    }

    public static void reload() {
    }
}
