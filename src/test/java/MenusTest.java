import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.media.Player;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

/**
 * The options, help, about, credits, awards and exit screens, each reached as a user reaches it
 * from the main menu or the pause menu.
 */
public class MenusTest {
    /** The sound played when sound is switched on in the options. */
    private static final int TEST_SOUND = 0x0B000149;

    /**
     * Each test gets its own folder for record stores, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Emulator emulator;

    @After
    public void stop() throws Exception {
        // The emulator is null when boot failed before it started, or when the exit test ended the
        // MIDlet and cleared the field itself.
        if (emulator != null) {
            emulator.stop();
        }
    }

    /**
     * Starts the MIDlet, answers the sound question with yes or no (no is preselected) and skips
     * the intro as a user does, with fire as each of its pictures comes up; ends at the main menu.
     */
    private void boot(File rms, boolean sound, String... jad) throws Exception {
        emulator = Emulator.start(rms, jad);
        emulator.waitForMenu(31, 20000);
        assertEquals(1, getInt("lastIndex"));
        // The question opens with no at index 1, so one UP moves the selection to yes at index 0.
        if (sound) {
            emulator.key(Emulator.UP);
        }
        emulator.key(Emulator.FIRE);
        long end = System.currentTimeMillis() + 30000;
        // Every picture key holds a "/", so the first picture never matches this start value and
        // always counts as new.
        String shown = "";
        while (emulator.screen() != 18 && System.currentTimeMillis() < end) {
            int screen = emulator.screen();
            String picture = screen + "/" + emulator.get("loadIndex");
            // Fire is pressed once per new picture, keyed on screen and loadIndex, so a picture
            // that stays up across many polls gets one key, not one per poll.
            if (!picture.equals(shown)) {
                shown = picture;
                if (screen == 9 || screen == 13 || screen == 14) {
                    emulator.key(Emulator.FIRE);
                }
            }
            Thread.sleep(10);
        }
        // The loop can end on its deadline, so this wait is what fails the boot if the main menu
        // never comes.
        emulator.waitForMenu(18, 30000);
        assertEquals("the intro's keys do not reach the main menu", 0, getInt("lastIndex"));
        assertEquals("the answer sets the sound", Boolean.valueOf(sound), emulator.get("soundEnabled"));
    }

    private int getInt(String field) throws Exception {
        return ((Integer) emulator.get(field)).intValue();
    }

    /** The items of the list on screen. */
    private String[] items() throws Exception {
        // songTitles holds the labels of whichever list is shown, options and help topics
        // included.
        return (String[]) emulator.get("songTitles");
    }

    /** Moves the selection to the item with this label, picks it, and waits for the screen. */
    private void choose(String label, int screen) throws Exception {
        pick(label);
        emulator.waitForMenu(screen, 10000);
    }

    /** Moves the selection to the item with this label and picks it. */
    private void pick(String label) throws Exception {
        String[] items = items();
        int target = -1;
        // If a label appears twice, the last match is picked.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(label)) {
                target = i;
            }
        }
        assertTrue(label + " is not in the list", target >= 0);
        // Each key is taken to move the selection one place toward the target, and the index is
        // read again after every key.
        while (getInt("lastIndex") != target) {
            emulator.key(getInt("lastIndex") < target ? Emulator.DOWN : Emulator.UP);
        }
        emulator.key(Emulator.FIRE);
    }

    private void back(int screen) throws Exception {
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(screen, 10000);
    }

    /** How many of the loaded sounds are playing now. */
    private int playing() throws Exception {
        Hashtable players = (Hashtable) emulator.get("players");
        int count = 0;
        for (Enumeration e = players.elements(); e.hasMoreElements();) {
            if (((Player) e.nextElement()).getState() == Player.STARTED) {
                count++;
            }
        }
        return count;
    }

    private Object gameData(String field) throws Exception {
        // GameData is loaded through the MIDlet's own class loader, so the statics read are those
        // of the running game.
        Field f = emulator.midlet.getClass().getClassLoader().loadClass("GameData").getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void soundOffKeepsEverySoundFromPlayingAndIsFoundOffAtTheNextStart() throws Exception {
        File rms = folder.newFolder();
        // Sound starts on, so switching it off in the options has something to stop.
        boot(rms, true);
        choose("Options", 22);
        assertEquals("Sound: On", items()[0]);

        choose("Sound: On", 22);
        assertEquals(Boolean.FALSE, emulator.get("soundEnabled"));
        assertEquals("Sound: Off", items()[0]);
        assertEquals(0, playing());
        // switched on again, it plays the test sound; switched off, that stops
        choose("Sound: Off", 22);
        assertEquals("Sound: On", items()[0]);
        // Players are keyed by the sound id as an Integer.
        Player test = (Player) ((Hashtable) emulator.get("players")).get(new Integer(TEST_SOUND));
        assertSame(test, emulator.get("currentPlayer"));
        assertEquals(Player.STARTED, test.getState());
        choose("Sound: On", 22);
        assertEquals("Sound: Off", items()[0]);
        assertEquals("muting stops what plays", 0, playing());
        // playSound sets currentPlayer to what it starts, so while it stays the same nothing played
        Object silent = emulator.get("currentPlayer");
        back(18);

        // the mix list's preview and the song play nothing; the pause menu's options show it off
        new SongBot(emulator).startFirstSong();
        // This gives the preview and the song time to start a sound if they were going to.
        Thread.sleep(1500);
        assertEquals(0, playing());
        assertSame(silent, emulator.get("currentPlayer"));
        // The right soft key during the song opens the pause menu.
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(30, 5000);
        choose("Options", 22);
        assertEquals("Sound: Off", items()[0]);
        back(30);
        choose("Help", 25);
        back(30);
        assertEquals(0, playing());
        assertSame(silent, emulator.get("currentPlayer"));
        emulator.stop();

        // the next start reads the saved setting before it asks again
        emulator = Emulator.start(rms);
        emulator.waitForMenu(31, 20000);
        assertEquals(Boolean.TRUE, emulator.get("stateLoaded"));
        assertEquals(Boolean.FALSE, emulator.get("soundEnabled"));
    }

    @Test
    public void helpTopicsAboutAndCreditsShowTheirTextsWhichKeysScroll() throws Exception {
        // cheats add the character set to the about text, long enough to scroll
        // (a later JAD line replaces the harness's version)
        boot(null, false, "Glu-Cheats-Enable: true", "MIDlet-Version: 2.3.4");
        choose("Help & info", 63);
        choose("Help", 25);
        choose("How to play", 26);
        assertEquals("How to play", emulator.get("textTitle"));
        assertEquals("Press 4, 5 or 6 when a note reaches the line of the left, middle or right lane."
                + " Use 2 or 8 to scratch. Use 1 or 7 (left) and 3 or 9 (right) to crossfade."
                + " Play a bonus phrase without a miss to earn a charge, then press # or * to spend it.",
                emulator.get("textContent"));
        back(25);
        choose("Controls", 26);
        assertEquals("Controls", emulator.get("textTitle"));
        assertTrue(((String) emulator.get("textContent")).startsWith("2 and 8 move through menus"));
        back(25);
        choose("Unlocking mixes", 26);
        assertEquals("Earn stars on the mixes before a locked mix to unlock it.", emulator.get("textContent"));
        back(25);
        back(63);

        choose("About", 27);
        String about = (String) emulator.get("textContent");
        assertTrue(about, about.startsWith("Version 2.3.4\n"));
        // There must be more lines than fit, or the scroll keys below would have nothing to move.
        assertTrue(getInt("textLineCount") > getInt("textVisibleLines"));
        // Each DOWN scrolls one line and UP one back: two down gives 2, then one up gives 1.
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.DOWN);
        assertEquals(2, getInt("textScroll"));
        emulator.key(Emulator.UP);
        assertEquals(1, getInt("textScroll"));
        back(63);

        choose("Credits", 28);
        assertEquals("Credits", emulator.get("textTitle"));
        assertEquals("Made by the game team.", emulator.get("textContent"));
    }

    @Test
    public void keyAndSyncOptionsToggleAndKeepTheirValues() throws Exception {
        boot(null, false, "Glu-Cheats-Enable: true");
        choose("Key options", 58);
        // Picking a toggle flips it and stays on the same screen.
        choose("Single key press: Off", 58);
        assertEquals(Boolean.TRUE, gameData("singleKeyPress"));
        choose("Key option A: Off", 58);
        assertEquals(Boolean.TRUE, gameData("keyOptionA"));
        back(18);
        choose("Key options", 58);
        assertEquals("Key option A: On", items()[0]);
        choose("Key option A: On", 58);
        assertEquals(Boolean.FALSE, gameData("keyOptionA"));
        // After Key option A is flipped back, Single key press still reads On at index 5, so the
        // change persists once the menu is left.
        assertEquals("Single key press: On", items()[5]);
        back(18);

        choose("Sync options", 59);
        // One pick moves the offset from 0 to 100.
        choose("MIDI Offset: 0", 59);
        assertEquals(100, ((Integer) gameData("midiOffset")).intValue());
        choose("State Sync: Off", 59);
        assertEquals(Boolean.TRUE, gameData("stateSync"));
        back(18);
        choose("Sync options", 59);
        assertEquals("MIDI Offset: 100", items()[0]);
    }

    /** The award text on screen, with its progress suffix. */
    private String awardText() throws Exception {
        return new String(((char[][]) emulator.get("textLayout"))[0]);
    }

    /** Presses a key in the awards browser and waits for the slide to end. */
    private void slide(int key) throws Exception {
        emulator.key(key);
        long end = System.currentTimeMillis() + 3000;
        // A slide has ended only when statMove is back to 0 and navState is 1 again; it must end
        // within 3 seconds.
        while (getInt("statMove") != 0 || getInt("navState") != 1) {
            assertTrue("the slide does not end", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void theAwardsBrowserListsThe22AwardsWithMarksAndProgressAndMovesLeftAndRight() throws Exception {
        boot(null, false);
        // the mix list loads the mixes, whose totals the progress suffixes show
        choose("Play", 48);
        back(18);
        // awards 0 and 6 earned
        emulator.set("completedMask", new Integer(1 | 1 << 6));
        choose("Awards", 50);
        assertEquals(22, getInt("statCount"));
        String[] names = (String[]) emulator.get("statNames");
        boolean[] earned = (boolean[]) emulator.get("awardEarned");
        assertEquals(22, names.length);
        assertEquals("First mix", names[0]);
        for (int i = 0; i < 22; i++) {
            assertTrue(names[i] != null && names[i].length() > 0);
            assertEquals("mark of award " + i, i == 0 || i == 6, earned[i]);
        }
        assertEquals(0, getInt("statIndex"));
        assertEquals("First mix", awardText());

        slide(Emulator.RIGHT);
        assertEquals(1, getInt("statIndex"));
        slide(Emulator.LEFT);
        slide(Emulator.LEFT);
        // Right from 0 gives 1, left gives 0, and a second left wraps to 21.
        assertEquals("left from the first wraps to the last", 21, getInt("statIndex"));
        // Six steps right from 21 go 0, 1, 2, 3, 4, 5.
        for (int i = 0; i < 6; i++) {
            slide(Emulator.RIGHT);
        }
        assertEquals(5, getInt("statIndex"));
        assertEquals(names[5] + " (0/5000)", awardText());
        slide(Emulator.RIGHT);
        assertEquals("an earned award shows no progress", names[6], awardText());
        slide(Emulator.RIGHT);
        assertEquals(names[7] + " (0/200)", awardText());
        // without the full version award 15 is left out both ways
        emulator.set("statIndex", new Integer(14));
        slide(Emulator.RIGHT);
        // From 14, one step right lands on 16, skipping 15.
        assertEquals(16, getInt("statIndex"));
        slide(Emulator.LEFT);
        assertEquals(14, getInt("statIndex"));
        back(18);
    }

    @Test
    public void exitAsksFirstAndYesEndsTheMidlet() throws Exception {
        boot(null, false);
        choose("Exit", 31);
        assertEquals("Exit the game?", ((String[]) emulator.get("menuItems3"))[1]);
        choose("No", 18);
        assertSame(emulator.midlet, MIDletBridge.getCurrentMIDlet());
        choose("Exit", 31);
        // pick, not choose, because after yes the MIDlet ends and no menu follows to wait for.
        pick("Yes");
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == emulator.midlet && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(40, emulator.screen());
        assertNotSame("the MIDlet has ended", emulator.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(emulator.get("sleeperThread"));
        // Cleared so the @After method does not stop an emulator whose MIDlet has already ended.
        emulator = null;
    }
}
