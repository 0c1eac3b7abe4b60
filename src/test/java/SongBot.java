import java.lang.reflect.Field;

/** Plays the game's songs in a running emulator as a player would, reading GameData's notes. */
final class SongBot {
    /**
     * Lanes 0, 1 and 2 are LEFT, FIRE and RIGHT, so noteLane values must stay within 0..2.
     */
    private static final int[] LANE_KEYS = {Emulator.LEFT, Emulator.FIRE, Emulator.RIGHT};
    private final Emulator emulator;
    private final Class<?> gameData;

    SongBot(Emulator emulator) throws Exception {
        this.emulator = emulator;
        // Loaded through the MIDlet class's own loader, so the static fields read are those of
        // that loader's GameData.
        this.gameData = emulator.midlet.getClass().getClassLoader().loadClass("GameData");
    }

    /**
     * Reads a static field of GameData by name, so the receiver is null.
     */
    Object game(String field) throws Exception {
        Field f = gameData.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    int gameInt(String field) throws Exception {
        return ((Integer) game(field)).intValue();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** From the main menu through the song list and the difficulty choice to the song itself. */
    void startFirstSong() throws Exception {
        emulator.waitForMenu(18, 30000);
        // Moves up until the main menu is on its top row, Play.
        while (((Integer) emulator.get("lastIndex")).intValue() > 0) {
            emulator.key(Emulator.UP);
        }
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        emulator.key(Emulator.FIRE);
        Thread.sleep(1500);
        // The game waits 1.5 s, then answers screen 65 only if it came up.
        if (emulator.screen() == 65) {
            // the offer to download the bonus version: no (preselected), play the built-in mix
            emulator.key(Emulator.FIRE);
        }
        emulator.waitForMenu(47, 10000);
        emulator.key(Emulator.FIRE);
        acceptLoadedSong();
    }

    void acceptLoadedSong() throws Exception {
        emulator.waitForScreen(100, 10000);
        // Gives the loading screen (100) 20 s to reach the song screen (101). It presses fire once
        // loading reaches 100% and the right soft key on the first-play instructions (26).
        long end = System.currentTimeMillis() + 20000;
        while (emulator.screen() != 101 && System.currentTimeMillis() < end) {
            int screen = emulator.screen();
            if (screen == 100 && ((Integer) emulator.get("loadPercent")).intValue() >= 100) {
                emulator.key(Emulator.FIRE);
            } else if (screen == 26) {
                emulator.key(Emulator.SOFT_RIGHT);
            } else if (screen == 104 && Boolean.TRUE.equals(emulator.get("textVisible"))) {
                throw new AssertionError("the first-play instructions stay over the countdown");
            }
            Thread.sleep(100);
        }
        // The loop may have ended on its deadline, so screen 101 must show within one more second.
        emulator.waitForScreen(101, 1000);
    }

    /** Index of the next tap note that has not passed the hit line yet. */
    int nextTap(int from) throws Exception {
        int count = gameInt("noteCount");
        int[] time = (int[]) game("noteTime");
        byte[] type = (byte[]) game("noteType");
        int clock = gameInt("clock");
        for (int i = from; i < count; i++) {
            // Type 0 is a tap note. A note within 60 ms of the clock counts as passed, e.g. at
            // clock 1000 a note at 1050 is skipped and one at 1061 is taken.
            if (type[i] == 0 && time[i] > clock + 60) {
                return i;
            }
        }
        return -1;
    }

    /** Presses the note's lane key when the note reaches the hit line. */
    void hit(int note) throws Exception {
        int time = ((int[]) game("noteTime"))[note];
        int lane = ((byte[]) game("noteLane"))[note];
        // Polls every 2 ms and presses 20 ms early, e.g. a note at 5000 is pressed once the clock
        // reaches 4980.
        while (gameInt("clock") < time - 20) {
            Thread.sleep(2);
        }
        emulator.display().keyPressed(LANE_KEYS[lane]);
        Thread.sleep(40);
        emulator.display().keyReleased(LANE_KEYS[lane]);
    }

    void letPass(int note) throws Exception {
        int time = ((int[]) game("noteTime"))[note];
        // Waits until 400 ms past the note's time, late enough for the caller to see it as missed.
        while (gameInt("clock") < time + 400) {
            Thread.sleep(10);
        }
    }

    /** Hits every tap note until the song ends. */
    void playToTheEnd() throws Exception {
        // Ends when no tap note is left or the song screen (101) is gone. Searching from note + 1
        // never takes the same note twice.
        for (int note = nextTap(0); note >= 0 && emulator.screen() == 101; note = nextTap(note + 1)) {
            hit(note);
        }
        // Then allows up to 90 s for the song to run out with no more presses.
        long end = System.currentTimeMillis() + 90000;
        while (emulator.screen() == 101 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }
}
