/*
 * Drives a running emulator by key presses, then restarts it on the same record-store folder to
 * check what is read back. One test customises the deck, plays the first song to its end through
 * SongBot, restarts and compares settings, awards and the song's score, stars and play count.
 * Another cuts both record stores to two-byte records and expects the defaults. The last reaches
 * the mix list with the network switched off. Each restart replaces the emulator field, and stop()
 * ends whichever instance is current after every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Files;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Progress and settings are kept in record stores and found again at the next start. */
public class PersistenceTest {
    private Emulator emulator;

    @After
    public void stop() throws Exception {
        if (emulator != null) {
            emulator.stop();
        }
    }

    /**
     * Stops the current instance and starts a new one on the same folder, then presses fire on
     * screen 31 and waits for screen 18, as a first start does; the field is reassigned, so later
     * calls reach the new instance.
     */
    private Emulator restart(File folder) throws Exception {
        emulator.stop();
        Thread.sleep(500);
        emulator = Emulator.start(folder);
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(18, 30000);
        return emulator;
    }

    @Test
    public void aResultAndTheSettingsSurviveARestart() throws Exception {
        // A fresh folder means no stored records at the first start, and the same folder is handed
        // to restart so the new instance finds what this one wrote.
        File folder = Files.createTempDirectory("rms").toFile();
        emulator = Emulator.start(folder);
        SongBot bot = new SongBot(emulator);
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);

        // Customise, deck: the second one
        emulator.waitForMenu(18, 30000);
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(52, 5000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(53, 5000);
        // RIGHT moves the picker on screen 53 to index 1, which is why instrumentIndex and lastSel
        // are expected to be 1 after the restart.
        emulator.key(Emulator.RIGHT);
        Thread.sleep(800);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(52, 5000);
        emulator.key(Emulator.SOFT_RIGHT);

        bot.startFirstSong();
        bot.playToTheEnd();
        int score = bot.gameInt("score");
        int stars = bot.gameInt("stars");
        emulator.waitForScreen(106, 15000);
        // Read once screen 106 shows, so the mask already includes the awards of this song.
        int awards = ((Integer) emulator.get("completedMask")).intValue();

        restart(folder);
        assertEquals(1, emulator.get("instrumentIndex"));
        assertEquals(awards, emulator.get("completedMask"));
        assertEquals(1, emulator.get("totalHits"));
        // the deck picker opens on the saved deck; back from the character picker lands on its row
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(52, 5000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(53, 5000);
        assertEquals(1, emulator.get("lastSel"));
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(52, 5000);
        emulator.key(Emulator.DOWN);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(54, 5000);
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(52, 5000);
        // Row 1 is the one chosen by the DOWN before opening screen 54, so returning from it must
        // land there.
        assertEquals(1, emulator.get("lastIndex"));
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(18, 5000);
        emulator.key(Emulator.UP);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        Object[] songs = (Object[]) emulator.get("entries2");
        assertEquals(score, Array.getInt(SongBot.field(songs[0], "scores"), 0));
        assertEquals(stars, Array.getByte(SongBot.field(songs[0], "stars"), 0));
        assertEquals(1, SongBot.field(songs[0], "playCount"));
        assertEquals("the mix that the stars unlocked", Boolean.TRUE, SongBot.field(songs[2], "unlocked"));
    }

    @Test
    public void shortOrMissingRecordsGiveTheDefaults() throws Exception {
        File folder = Files.createTempDirectory("rms").toFile();
        emulator = Emulator.start(folder);
        emulator.waitForMenu(31, 20000);
        // nothing stored yet: default settings and an empty progress record
        assertEquals(0, emulator.get("instrumentIndex"));
        assertEquals(0, emulator.get("totalHits"));

        // both records cut short
        for (String name : new String[] {"djhero_0", "djhero_1"}) {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(new byte[] {1, 1}, 0, 2);
            } else {
                store.setRecord(1, new byte[] {1, 1}, 0, 2);
            }
            store.closeRecordStore();
        }
        // Set in memory just before the restart, so reading 0 afterwards shows the value comes
        // from the cut record and falls back to the default.
        emulator.set("instrumentIndex", Integer.valueOf(1));
        restart(folder);
        assertEquals(0, emulator.get("instrumentIndex"));
        assertEquals("DJHERO", emulator.get("defaultName"));
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        Object[] songs = (Object[]) emulator.get("entries2");
        assertNotNull("the mix list is loaded", songs);
        assertTrue(songs.length > 0);
        String[] stores = RecordStore.listRecordStores();
        assertNotNull("the record stores are listed", stores);
        // Fails only when djhero_0 is listed and its first record is still under six bytes; the &&
        // keeps every other store from being opened.
        for (int i = 0; i < stores.length; i++) {
            assertFalse("the short settings record is dropped", stores[i].equals("djhero_0")
                    && RecordStore.openRecordStore("djhero_0", false).getRecordSize(1) < 6);
        }
    }

    @Test
    public void playReachesTheMixListOnAFirstStartWithoutNetwork() throws Exception {
        emulator = Emulator.start(Files.createTempDirectory("rms").toFile(), "Glu-No-Network: true");
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(18, 30000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(48, 10000);
        assertTrue(((Object[]) emulator.get("entries2")).length > 0);
    }
}
