import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The trial the JAD switches on (Glu-Demo-*) and the upsell item (Glu-Upsell-*), each run with
 * its own JAD properties. Links are seen where the host reports a platformRequest.
 */
public class TrialTest {
    private static final String TRIAL = "Glu-Demo-Enabled: true";
    private static final String PUSH = "Glu-Wap-Type: push";
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
    /** Texts the host reported through its message window (where a platformRequest shows). */
    private static final Vector<String> messages = new Vector<String>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Emulator emulator;

    @BeforeClass
    public static void listenToHost() {
        // Every host message is kept, and waitForRequest picks the one that starts with REQUEST.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
    }

    @After
    public void stop() throws Exception {
        if (emulator != null) {
            emulator.stop();
        }
    }

    @Test
    public void trialMenuOffersUpgradeAndTrialPlayWhoseInfoShowsPlaysAndTimeLeft() throws Exception {
        // A play limit of 3 and a time limit of 90000 ms show in the info as 3/3 and 90 s.
        boot(null, TRIAL, "Glu-Demo-Play-Limit: 3", "Glu-Demo-Time-Limit: 90000");
        String[] menu = (String[]) emulator.get("mainMenu");
        assertEquals("Buy full game", menu[0]);
        assertEquals("Play trial", menu[1]);

        choose(1);
        emulator.waitForScreen(32, 5000);
        assertEquals("Trial version\nPlays: 3/3\nTime limit: 90 s\n90 seconds left\n2 mixes in the trial\n"
                + "Plays left: 3", text());
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        // The trial list holds the five trial mixes; the first two are open, and rows at or past
        // the game limit (2 by default) lead to the unavailable screen.
        Object[] songs = (Object[]) emulator.get("entries2");
        // Five trial mixes. Index 2 is the first locked row and leads to the unavailable screen
        // (35).
        assertEquals(5, songs.length);
        assertEquals("TEARS FOR FEARS / ERIC PRYDZ", ((String[]) SongBot.field(songs[0], "titles"))[0]);
        assertEquals("FOREIGNER / DJ Z-TRIP FT. MURS", ((String[]) SongBot.field(songs[4], "titles"))[0]);
        assertEquals(Boolean.TRUE, SongBot.field(songs[1], "unlocked"));
        assertEquals(Boolean.FALSE, SongBot.field(songs[2], "unlocked"));
        // Two DOWNs select row 2.
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.FIRE);
        emulator.waitForScreen(35, 5000);
        assertEquals("Not available in the trial.", text());
    }

    @Test
    public void playLimitCountsDownToTheExpiredScreenAndTheCountSurvivesARestart() throws Exception {
        // Its own folder, so the used play is read again at the second boot.
        File rms = folder.newFolder();
        boot(rms, TRIAL, "Glu-Demo-Play-Limit: 1");
        choose(1);
        emulator.waitForScreen(32, 5000);
        assertTrue(text(), text().startsWith("Trial version\nPlays: 1/1\n"));
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        startSong();
        // Starting the song used the single play.
        assertEquals(0, emulator.get("playsLeft"));
        // With the last play used, leaving the song for the list ends the trial.
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(30, 5000);
        choose(indexOf((String[]) emulator.get("extrasMenu"), "Mix list"));
        emulator.waitForScreen(34, 5000);
        assertEquals("Your trial is over.", text());
        // Stopped here, so the next boot can start a new emulator on the same folder.
        emulator.stop();

        boot(rms, TRIAL, "Glu-Demo-Play-Limit: 1");
        assertEquals(0, emulator.get("playsLeft"));
        choose(1);
        emulator.waitForScreen(34, 5000);
        assertEquals("You have used all your trial plays.", text());
    }

    @Test
    public void timeLimitStopsPlayOnTheTimeExpiredScreen() throws Exception {
        boot(null, TRIAL, "Glu-Demo-Time-Limit: 4000", "Glu-Demo-Time-Exp-Prompt: Time is up.");
        choose(1);
        emulator.waitForScreen(32, 5000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        startSong();
        // A 4000 ms limit. The 8 s wait allows for loading plus the 4 s of play.
        emulator.waitForScreen(34, 8000);
        assertEquals("Time is up.", text());
        assertTrue(((Integer) emulator.get("timeUsed")).intValue() > 4000);
        assertEquals(Boolean.TRUE, emulator.get("timeExpired"));
        Thread.sleep(300);
        // 300 ms after the expired screen, the song has stopped playing.
        assertEquals(Boolean.FALSE, new SongBot(emulator).game("playing"));
    }

    @Test
    public void upgradeItemOpensTheDemoUrlInATrialWithoutLimits() throws Exception {
        boot(null, TRIAL, PUSH, "Glu-Demo-URL: http://shop.example/full");
        // Limits left out (0) are no limits: the info names none, no play is charged and the time
        // does not run.
        choose(1);
        emulator.waitForScreen(32, 5000);
        // With both limits at 0 there is no "seconds left" or "Plays left" line; compare the 90 s
        // case.
        assertEquals("Trial version\nPlays: 0/0\nTime limit: 0 s\n2 mixes in the trial", text());
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        startSong();
        Thread.sleep(2000);
        assertEquals(101, emulator.screen());
        // playsLeft and timeUsed stay 0: with no limits, nothing is charged or counted.
        assertEquals(0, emulator.get("playsLeft"));
        assertEquals(0, emulator.get("timeUsed"));
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(30, 5000);
        choose(indexOf((String[]) emulator.get("extrasMenu"), "Mix list"));
        // With no limit set, leaving the song leads to menu 31, not the over screen (34). Its
        // first row goes on to the list.
        emulator.waitForMenu(31, 5000);
        choose(0);
        emulator.waitForMenu(48, 10000);
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(18, 10000);

        // Cleared so that only a request made from here on is found.
        messages.clear();
        choose(0);
        emulator.waitForMenu(31, 5000);
        String[] dialog = (String[]) emulator.get("menuItems3");
        assertEquals("Upgrade", dialog[1]);
        assertEquals("Buy the full game to play every mix.", dialog[2]);
        choose(0);
        // The host's message carries the URL given in the JAD.
        assertEquals(REQUEST + "http://shop.example/full", waitForRequest());
        assertEnded();
    }

    @Test
    public void upsellItemOpensItsUrl() throws Exception {
        boot(null, PUSH, "Glu-Upsell-Enabled: true", "Glu-Upsell-URL: http://shop.example/mixes",
                "Glu-Upsell-Menu: Get mixes");
        String[] menu = (String[]) emulator.get("mainMenu");
        assertEquals("Get mixes", menu[1]);
        messages.clear();
        choose(1);
        emulator.waitForMenu(36, 5000);
        assertEquals("More mixes are online. Select to open the shop.", text());
        emulator.key(Emulator.FIRE);
        assertEquals(REQUEST + "http://shop.example/mixes", waitForRequest());
        assertEnded();
    }

    /** Starts the MIDlet with the JAD lines and answers the sound question up to the main menu. */
    private void boot(File rms, String... jad) throws Exception {
        emulator = Emulator.start(rms, jad);
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(18, 30000);
    }

    /** Moves the selection of the current menu to index and selects it. */
    private void choose(int index) throws Exception {
        // At most 20 moves. The assert then fails if the index was not reached.
        for (int i = 0; i < 20 && ((Integer) emulator.get("lastIndex")).intValue() != index; i++) {
            emulator.key(((Integer) emulator.get("lastIndex")).intValue() < index ? Emulator.DOWN : Emulator.UP);
        }
        assertEquals(index, emulator.get("lastIndex"));
        emulator.key(Emulator.FIRE);
    }

    /** From the song list: the first mix at the first difficulty, through loading to play. */
    private void startSong() throws Exception {
        emulator.key(Emulator.FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (emulator.screen() != 47 && System.currentTimeMillis() < end) {
            if (emulator.screen() == 65) {
                // the offer to download the bonus version: no (preselected)
                emulator.key(Emulator.FIRE);
            }
            Thread.sleep(50);
        }
        emulator.waitForMenu(47, 5000);
        emulator.key(Emulator.FIRE);
        new SongBot(emulator).acceptLoadedSong();
    }

    /** After the link screen (40) the program ends itself, as the default platform value asks. */
    private void assertEnded() throws Exception {
        assertEquals(40, emulator.screen());
        long end = System.currentTimeMillis() + 5000;
        // The MIDlet has ended once the host holds no context for it. Waits up to 5 s.
        while (MIDletBridge.getMIDletContext(emulator.midlet) != null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the program did not end after opening the link");
            }
            Thread.sleep(20);
        }
        // Set to null so that stop after the test does not stop the ended MIDlet again.
        emulator = null;
    }

    private String text() throws Exception {
        return (String) emulator.get("textContent");
    }

    /** Waits for the host's report of a platformRequest and returns it. */
    private static String waitForRequest() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < messages.size(); i++) {
                // Each 20 ms poll scans every message and returns the first request it finds.
                if (messages.elementAt(i).startsWith(REQUEST)) {
                    return messages.elementAt(i);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no platformRequest; host messages: " + messages);
    }

    private static int indexOf(String[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        throw new AssertionError(item + " not in the menu");
    }
}
