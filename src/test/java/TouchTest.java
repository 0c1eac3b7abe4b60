import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.After;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The touch screen, the screen's size and turn, and the host's life cycle: taps on menu rows and
 * in the soft-key corners, a size change, the forced orientation, a hide or pause during a song,
 * and the hidden key sequence of the About screen.
 */
public class TouchTest {
    /** The colour of a menu's selection bar. */
    private static final int SELECTION = 0xD01EC7;
    /** The colour of the debug marker's middle line, as long as the longest tick. */
    private static final int MARKER = 0x00FFFF;

    private Emulator emulator;
    /** The host's screen before the test resized it, given back after the test. */
    private Rectangle unresized;

    /**
     * The host display is shared by later tests, so it gets its size back before the emulator
     * stops.
     */
    @After
    public void stop() throws Exception {
        if (unresized != null) {
            resize(unresized.width, unresized.height);
        }
        if (emulator != null) {
            emulator.stop();
        }
    }

    @Test
    public void tapsPickMenuSongAndDifficultyRowsAndTheCornersActAsTheSoftKeys() throws Exception {
        emulator = Emulator.start(null);
        emulator.waitForMenu(31, 20000);
        // the sound question, on "No": a press alone selects nothing, lifting the pointer on "Yes"
        // picks it
        int[] yes = menuRow(0);
        // While pressed, the selection stays on row 1 ("No").
        emulator.display().pointerPressed(yes[0], yes[1]);
        Thread.sleep(150);
        assertEquals(1, getInt("lastIndex"));
        assertEquals(1, getInt("navState"));
        emulator.display().pointerReleased(yes[0], yes[1]);
        Thread.sleep(150);
        // Released on the same row, the selection moves to row 0 ("Yes") and picks it.
        assertEquals(0, getInt("lastIndex"));
        emulator.waitForMenu(18, 30000);
        assertEquals(Boolean.TRUE, emulator.get("soundEnabled"));

        int w = getInt("screenWidth");
        int h = getInt("screenHeight");
        // a press in the left corner that is lifted outside it fires no soft key
        emulator.display().pointerPressed(1, h - 1);
        Thread.sleep(150);
        emulator.display().pointerReleased(w / 2, h - 1);
        Thread.sleep(500);
        assertEquals(18, emulator.screen());
        assertEquals(1, getInt("navState"));
        // a tap in the left corner is the left soft key: it picks the selected row, Play
        emulator.tap(1, h - 1);
        emulator.waitForMenu(48, 10000);

        // on the song list the selection follows a held finger down the rows and back
        int x = getInt("listX") + getInt("listWidth") / 2;
        int top = getInt("listY");
        int y = top;
        emulator.display().pointerPressed(x, top);
        // Drags down 2 px every 60 ms until the selection leaves row 0, never below the screen. y
        // then marks where the second row begins.
        while (getInt("selectedIndex") == 0 && y < h) {
            y += 2;
            emulator.display().pointerDragged(x, y);
            Thread.sleep(60);
        }
        assertEquals(1, getInt("selectedIndex"));
        int back = y;
        // Drags back up until the selection returns to row 0, never above the list top.
        while (getInt("selectedIndex") == 1 && back > top) {
            back -= 2;
            emulator.display().pointerDragged(x, back);
            Thread.sleep(60);
        }
        assertEquals(0, getInt("selectedIndex"));
        // lifted above the rows it opens nothing; a tap where the second mix starts selects it
        emulator.display().pointerReleased(x, top);
        Thread.sleep(300);
        assertEquals(48, emulator.screen());
        assertEquals(0, getInt("selectedIndex"));
        emulator.tap(x, y);
        assertEquals(1, getInt("selectedIndex"));
        // a press in the left corner lifted outside it leaves the right corner working: a tap
        // there is the right soft key, back to the main menu
        emulator.display().pointerPressed(1, h - 1);
        Thread.sleep(150);
        emulator.display().pointerReleased(w / 2, h - 1);
        Thread.sleep(300);
        assertEquals(48, emulator.screen());
        emulator.tap(w - 1, h - 1);
        emulator.waitForMenu(18, 10000);

        // the difficulty list: a tap on the label of its second row picks that difficulty
        emulator.tap(1, h - 1);
        emulator.waitForMenu(48, 10000);
        // Goes past the download offer, if shown, to the difficulty list (47).
        goOnTo(47);
        emulator.waitForMenu(47, 5000);
        int[] hard = listRow(1);
        emulator.tap(hard[0], hard[1]);
        // popupResult 1: the tap alone picked the second row, with no further fire.
        assertEquals(1, getInt("popupResult"));
        emulator.waitForScreen(100, 5000);
    }

    @Test
    public void aSizeChangeLaysTheMenuOutAgainAndTheForcedOrientationHoldsTheGameWhileWrong() throws Exception {
        boot("Glu-Force-Orientation: portrait");
        emulator.key(Emulator.DOWN);
        // Row 1 is selected before the resize, so the selection can be seen to stay.
        int oldY = getInt("menuY");
        resize(240, 320);
        assertEquals(240, getInt("screenWidth"));
        assertEquals(320, getInt("screenHeight"));
        // e.g. a menuWidth of 200 gives a menuX of (240 - 200) / 2 = 20.
        assertEquals("the menu is centred on the new width", (240 - getInt("menuWidth")) / 2, getInt("menuX"));
        assertNotEquals(oldY, getInt("menuY"));
        assertEquals("the selection stays", 1, getInt("lastIndex"));

        // turned the wrong way: the turn message alone, the game keeps its size and takes no key
        resize(320, 240);
        // Landscape against the forced portrait: the game keeps its 240 px width.
        assertEquals(240, getInt("screenWidth"));
        int[] message = emulator.frame();
        // Pixel (5, 5) is at index 2 + 5 * width + 5, with the width at [0]. It must be black.
        assertEquals(0, message[2 + 5 * message[0] + 5] & 0xFFFFFF);
        assertTrue("no message", has(message, 0xFFFFFF));
        assertFalse("the menu shows", has(message, SELECTION));
        // The key is ignored while turned, so lastIndex stays 1.
        emulator.key(Emulator.DOWN);
        assertEquals(1, getInt("lastIndex"));

        // turned back: the menu again, taking keys and taps
        resize(240, 320);
        assertTrue("the menu does not show", has(emulator.frame(), SELECTION));
        emulator.key(Emulator.DOWN);
        assertEquals(2, getInt("lastIndex"));
        // Row 4 is found by position, so the tap uses the layout for 240 x 320.
        int[] row = menuRow(4);
        emulator.tap(row[0], row[1]);
        assertEquals(4, getInt("lastIndex"));
    }

    @Test
    public void theHiddenKeySequenceOnTheAboutScreenTurnsOnTheDebugMarker() throws Exception {
        boot("Glu-Cheats-Enable: true");
        choose("Help & info", 63);
        choose("About", 27);
        // the text is longer than its box: dragging it up shows the later lines, down the earlier
        assertTrue("the About text fits", getInt("textLineCount") > getInt("textVisibleLines"));
        int x = getInt("textX") + getInt("textWidth") / 2;
        // Starts 10 px above the box's bottom and drags up 60 px in six steps of 10 px.
        int y = getInt("textY") + getInt("textHeight") - 10;
        emulator.display().pointerPressed(x, y);
        for (int step = 1; step <= 6; step++) {
            Thread.sleep(60);
            emulator.display().pointerDragged(x, y - step * 10);
        }
        Thread.sleep(400);
        int scrolled = getInt("textScroll");
        assertTrue("dragged up, it does not scroll", scrolled > 0);
        for (int step = 5; step >= 0; step--) {
            emulator.display().pointerDragged(x, y - step * 10);
            Thread.sleep(60);
        }
        Thread.sleep(400);
        emulator.display().pointerReleased(x, y);
        Thread.sleep(100);
        assertTrue("dragged down, it does not scroll back", getInt("textScroll") < scrolled);

        // a wrong key starts the match again, and counts as its first key when it is a 3
        keys("357");
        assertEquals(3, getInt("secretCodeIndex"));
        keys("9");
        assertEquals(0, getInt("secretCodeIndex"));
        keys("33");
        assertEquals(1, getInt("secretCodeIndex"));
        assertEquals(Boolean.FALSE, emulator.get("lagGraphShown"));
        keys("574688");
        assertEquals(Boolean.TRUE, emulator.get("lagGraphShown"));
        assertEquals("the 5 is fire too, yet the About screen stays", 27, emulator.screen());

        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(63, 10000);
        emulator.key(Emulator.SOFT_RIGHT);
        emulator.waitForMenu(18, 10000);
        choose("Play", 48);
        playASong();
        int[] frame = emulator.frame();
        // Pixel (10, 1) is at index 2 + 1 * width + 10.
        assertEquals(MARKER, frame[2 + frame[0] + 10] & 0xFFFFFF);
    }

    @Test
    public void aHideDuringASongOpensThePauseMenuWhenTheGameIsShownAgain() throws Exception {
        boot();
        choose("Play", 48);
        playASong();
        int[] frame = emulator.frame();
        assertNotEquals("no debug marker without the key sequence", MARKER, frame[2 + frame[0] + 10] & 0xFFFFFF);

        // another screen comes up over the game, as a call does, and goes again
        Display display = Display.getDisplay(emulator.midlet);
        Displayable canvas = display.getCurrent();
        // Making a Form current hides the game's canvas, as a call would.
        display.setCurrent(new Form("call"));
        Thread.sleep(300);
        assertEquals(Boolean.TRUE, emulator.get("gameSuspended"));
        int clock = gameInt("clock");
        Thread.sleep(500);
        assertEquals("the song stands still while hidden", clock, gameInt("clock"));
        assertEquals(101, emulator.screen());
        display.setCurrent(canvas);
        // Shown again, the game opens the pause menu (30) rather than going on with the song.
        emulator.waitForMenu(30, 5000);
        emulator.key(Emulator.DOWN);
        assertEquals(1, getInt("lastIndex"));

        // the pause area, the top right corner of the song screen, is a touch area of its own
        emulator.key(Emulator.UP);
        emulator.key(Emulator.FIRE);
        playASong();
        // the song's areas are registered by its first tick
        Thread.sleep(300);
        // 2 px in from the top-right corner, inside the pause area.
        emulator.tap(getInt("screenWidth") - 2, 2);
        emulator.waitForMenu(30, 5000);
    }

    @Test
    public void withIgnoreNotifyAHideLeavesTheGameRunningButAPauseOfTheMidletStopsIt() throws Exception {
        boot("Glu-Ignore-Notify: true");
        Display display = Display.getDisplay(emulator.midlet);
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form("call"));
        Thread.sleep(300);
        // With the ignore line in the JAD, hiding the canvas does not suspend the game.
        assertEquals(Boolean.FALSE, emulator.get("gameSuspended"));
        display.setCurrent(canvas);
        Thread.sleep(300);
        // Calls pauseApp and startApp directly, as the host's life cycle would.
        emulator.access().pauseApp();
        assertEquals(Boolean.TRUE, emulator.get("gameSuspended"));
        emulator.access().startApp();
        assertEquals(Boolean.FALSE, emulator.get("gameSuspended"));
        emulator.waitForMenu(18, 5000);
        emulator.key(Emulator.DOWN);
        assertEquals(1, getInt("lastIndex"));
    }

    /** Starts the MIDlet and answers the sound question with its preselected no; ends at the main menu. */
    private void boot(String... jad) throws Exception {
        emulator = Emulator.start(null, jad);
        emulator.waitForMenu(31, 20000);
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(18, 30000);
    }

    private int getInt(String field) throws Exception {
        return ((Integer) emulator.get(field)).intValue();
    }

    private int gameInt(String field) throws Exception {
        Field f = emulator.midlet.getClass().getClassLoader().loadClass("GameData").getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(null);
    }

    /**
     * Where row i of the open menu is drawn: rows of the bar height plus 10 px, the whole list
     * centred on the screen when it fits, as on every menu here.
     */
    private int[] menuRow(int i) throws Exception {
        int top = getInt("menuY");
        int pitch = getInt("barHeight") + 10;
        // Worked example: menuY 20, barHeight 30 (pitch 40), screenHeight 320, 5 visible rows and
        // offset 0 give y = 20 + (320 - 40 - 200) / 2 = 60. Row 1's centre is then 60 + 40 + 20 =
        // 120.
        int y = top + getInt("menuOffsetY") + ((getInt("screenHeight") - 2 * top - getInt("visibleCount") * pitch) >> 1);
        return new int[] {getInt("menuX") + getInt("menuWidth") / 2, y + i * pitch + pitch / 2};
    }

    /**
     * Where the label of row i of the open list is drawn: rows of three icon-high lines and
     * 10 px, the whole list centred in its area when it fits.
     */
    private int[] listRow(int i) throws Exception {
        int line = getInt("rowIconHeight");
        // Worked example: 3 visible rows of rowHeight 50 give total = 3 * 60 + 10 = 190. In a
        // popup 250 high, y moves down (250 - 190) / 2 = 30.
        int total = getInt("visibleRows") * (getInt("rowHeight") + 10) + 10;
        int y = getInt("popupY");
        if (total < getInt("popupHeight")) {
            y += (getInt("popupHeight") - total) >> 1;
        }
        return new int[] {getInt("popupX") + getInt("popupWidth") / 2, y + i * (3 * line + 10) + line / 2};
    }

    /** Moves the menu's selection to the row with this label, picks it and waits for the screen. */
    private void choose(String label, int screen) throws Exception {
        String[] items = (String[]) emulator.get("songTitles");
        // The label must be in the list. The selection then moves one row at a time toward it.
        int index = java.util.Arrays.asList(items).indexOf(label);
        assertTrue(label, index >= 0);
        while (getInt("lastIndex") != index) {
            emulator.key(getInt("lastIndex") < index ? Emulator.DOWN : Emulator.UP);
        }
        emulator.key(Emulator.FIRE);
        emulator.waitForMenu(screen, 10000);
    }

    private void keys(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // Each digit is passed as its char. MIDP key codes for 0 to 9 are the same values ('0'
            // is 48).
            emulator.key(digits.charAt(i));
        }
    }

    /** From the song list (or the pause menu's restart) to the song, with the selected mix. */
    private void playASong() throws Exception {
        goOnTo(101);
    }

    /** Goes on with fire, or with the answer that plays the built-in mix, until the screen. */
    private void goOnTo(int target) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (emulator.screen() != target) {
            // Allows 40 s in all, then fails naming the screen it is stuck on.
            assertTrue("screen " + target + " not reached, on " + emulator.screen(), System.currentTimeMillis() < end);
            int screen = emulator.screen();
            if (screen == 100) {
                if (getInt("loadPercent") >= 100) {
                    emulator.key(Emulator.FIRE);
                }
            } else if (screen < 100 && getInt("navState") == 1) {
                // the offer to download the bonus version (screen 65) preselects no
                // the first-play instructions go on with the right soft key
                emulator.key(screen == 26 ? Emulator.SOFT_RIGHT : Emulator.FIRE);
            }
            Thread.sleep(50);
        }
    }

    /** The host's display after the screen is resized to w x h, as the window's resize does. */
    private void resize(int w, int h) throws Exception {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Keeps only the first size, the one from before any resize in this test.
        if (unresized == null) {
            unresized = device.getDisplayRectangle();
        }
        device.setDisplayRectangle(new Rectangle(0, 0, w, h));
        // the display component makes a new picture of the new size
        Field image = emulator.displayComponent().getClass().getDeclaredField("displayImage");
        image.setAccessible(true);
        image.set(emulator.displayComponent(), null);
        emulator.display().sizeChanged();
        Thread.sleep(300);
    }

    private static boolean has(int[] picture, int rgb) {
        // Starts at index 2 because 0 and 1 are not pixels. Alpha is masked off before comparing.
        for (int i = 2; i < picture.length; i++) {
            if ((picture[i] & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }
}
