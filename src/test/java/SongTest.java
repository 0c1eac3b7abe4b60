import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

/**
 * A song played with keys from the song list to the result screen: hits, misses, the pause menu's
 * way back into the song and its restart, the recorded result, the first award and the unlock rule.
 */
public class SongTest {
    private Emulator emulator;

    @After
    public void stop() throws Exception {
        if (emulator != null) {
            emulator.stop();
        }
    }

    @Test
    public void aSongIsPlayedByKeysToItsResultWhichIsRecordedAndUnlocksTheNextMix() throws Exception {
        emulator = Emulator.start(null);
        SongBot bot = new SongBot(emulator);
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);
        bot.startFirstSong();

        int first = bot.nextTap(0);
        // One hit: hits and streak become 1 and the score rises above 0.
        bot.hit(first);
        Thread.sleep(100);
        assertEquals(1, bot.gameInt("hits"));
        assertEquals(1, bot.gameInt("streak"));
        assertTrue(bot.gameInt("score") > 0);
        // The next tap note is left alone so it passes as a miss.
        int missed = bot.nextTap(first + 1);
        bot.letPass(missed);
        assertEquals("a miss breaks the streak", 0, bot.gameInt("streak"));

        // pause, then back: after the countdown the song goes on from where it stopped
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(30, 5000);
        // Clock and score at the pause. Neither may change through the countdowns that follow.
        int pausedAt = bot.gameInt("clock");
        int score = bot.gameInt("score");
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForScreen(108, 2000);
        // The countdown's first picture, compared after the second return.
        int[] three = countdownRows();
        // the pause key during the countdown opens the pause menu again; after a while there,
        // back shows the countdown from its start
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(30, 5000);
        // The game stays 3 s in the pause menu, so a countdown that had gone on meanwhile would no
        // longer show its first picture.
        Thread.sleep(3000);
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForScreen(108, 2000);
        assertArrayEquals(three, countdownRows());
        // One second into the countdown the song clock must still stand at the pause point.
        Thread.sleep(1000);
        assertEquals("the countdown holds the song", pausedAt, bot.gameInt("clock"));
        emulator.waitForScreen(101, 5000);
        Thread.sleep(300);
        int clock = bot.gameInt("clock");
        // 300 ms after the song screen returns, the clock must be past the pause point and less
        // than 1.5 s beyond it. So the song went on and did not start over or jump.
        assertTrue(clock + " after " + pausedAt, clock > pausedAt && clock < pausedAt + 1500);
        assertEquals(1, bot.gameInt("hits"));
        assertEquals(score, bot.gameInt("score"));

        // pause, then restart: the song begins again with nothing counted
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(30, 5000);
        pausedAt = bot.gameInt("clock");
        emulator.key(Emulator.FIRE);
        bot.acceptLoadedSong();
        // A clock earlier than at the pause and hits back at 0 show the song started over.
        assertTrue(bot.gameInt("clock") < pausedAt);
        assertEquals(0, bot.gameInt("hits"));
        bot.playToTheEnd();
        score = bot.gameInt("score");
        int stars = bot.gameInt("stars");
        assertTrue(stars >= 2);
        // the awards won show one by one, then the result screen; a tap on the icon goes on
        emulator.waitForScreen(106, 15000);
        assertTrue("the first award is won", (((Integer) emulator.get("completedMask")).intValue() & 1) != 0);
        Thread.sleep(800);
        int left = ((Integer) emulator.get("unlockCount")).intValue();
        // A tap at the cursor either reaches the result screen (103) or leaves one fewer unlock to
        // show.
        emulator.tap(((Integer) emulator.get("cursorX")).intValue(), ((Integer) emulator.get("cursorY")).intValue());
        Thread.sleep(500);
        assertTrue(emulator.screen() == 103 || ((Integer) emulator.get("unlockCount")).intValue() < left);
        // Fires past any awards still showing, 800 ms apart.
        while (emulator.screen() == 106) {
            Thread.sleep(800);
            emulator.key(Emulator.FIRE);
        }
        emulator.waitForScreen(103, 5000);

        Object entry = emulator.get("currentEntry");
        assertEquals(score, Array.getInt(SongBot.field(entry, "scores"), 0));
        assertEquals(stars, Array.getByte(SongBot.field(entry, "stars"), 0));

        // back on the song list, each two stars unlock one more mix of the reduced list
        while (emulator.screen() != 48) {
            emulator.key(Emulator.FIRE);
            Thread.sleep(500);
        }
        emulator.waitForMenu(48, 10000);
        Object[] songs = (Object[]) emulator.get("entries2");
        // e.g. 3 stars: 2 + 3 / 2 = 3 open mixes, indexes 0 to 2. Every later mix must be locked.
        int unlocked = 2 + stars / 2;
        for (int i = 0; i < songs.length; i++) {
            assertEquals("mix " + i, i < unlocked, SongBot.field(songs[i], "unlocked"));
        }
    }

    /** The rows of the next picture around the middle of the field, where a countdown is drawn. */
    private int[] countdownRows() throws Exception {
        Class<?> context = emulator.midlet.getClass().getClassLoader().loadClass("Context");
        Field top = context.getDeclaredField("fieldTop");
        Field hit = context.getDeclaredField("hitY");
        top.setAccessible(true);
        hit.setAccessible(true);
        // Halfway between the field top and the hit line. The 40 rows around it are compared.
        int middle = (top.getInt(null) + hit.getInt(null)) / 2;
        int[] picture = emulator.frame();
        int width = picture[0];
        // The frame is read with its width at [0] and pixels row by row from [2]. The copy takes
        // rows middle - 20 up to, not including, middle + 20.
        return Arrays.copyOfRange(picture, 2 + (middle - 20) * width, 2 + (middle + 20) * width);
    }
}
