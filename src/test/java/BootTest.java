import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The program boots in its host through the sound question and the intro to the main menu. */
public class BootTest {
    private Emulator emulator;

    @After
    public void stop() throws Exception {
        if (emulator != null) {
            emulator.stop();
        }
    }

    @Test
    public void bootsToTheMainMenuWhereKeysMoveTheSelection() throws Exception {
        emulator = Emulator.start(null);
        // Fire answers the first screen. The second wait covers the intro before screen 18 takes
        // keys.
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(18, 30000);
        // The selection starts on entry 0, and DOWN then UP must return to it.
        assertEquals(0, emulator.get("lastIndex"));
        emulator.key(Emulator.DOWN);
        assertEquals(1, emulator.get("lastIndex"));
        emulator.key(Emulator.UP);
        assertEquals(0, emulator.get("lastIndex"));
    }
}
