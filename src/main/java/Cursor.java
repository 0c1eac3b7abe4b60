import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The UI overlay shared by all widgets: the up/down/left/right arrows and a centre marker, the
 * horizontal marquees of too-wide texts and a scroll indicator. It is also the per-frame
 * dispatcher of the GameMenu widgets: update(ms) runs their per-frame logic, draw() paints them,
 * and each entry point returns at once when its widget is not open.
 *
 * Arrow art is archetype 10: animation 21 up, 22 down, 23 left, 24 right; the centre marker
 * uses the selection marker, animation 11.
 */
public class Cursor {
    public static boolean upVisible, downVisible, leftVisible, rightVisible, centerVisible;
    public static IconSet upArrow, downArrow, leftArrow, rightArrow;
    public static Cursor titleText = new Cursor(), bodyText = new Cursor();

    static final int ANIM_UP = 21, ANIM_DOWN = 22, ANIM_LEFT = 23, ANIM_RIGHT = 24, ANIM_CENTER = 11;

    /** Centre marker, drawn between the up and down arrows while centerVisible. */
    static Arrow centerMark;

    /**
     * True while a widget that paints the left/right arrows itself is open (showArrows), so
     * draw() leaves them alone.
     */
    private static boolean sideArrowsOwned;

    /** Scroll position 0..100 set during this paint, -1 = no indicator. */
    private static int scrollPercent = -1;

    /** Time since the marquees were restarted, ms. */
    private static int marqueeTime;

    /** A marquee stays still this long at each end, ms. */
    private static final int MARQUEE_HOLD = 1000;
    /** Marquee speed, pixels per second. */
    private static final int MARQUEE_SPEED = 30;

    /** An arrow icon that remembers where it was placed. */
    static class Arrow extends IconSet {
        int px, py;

        Arrow(int animation) {
            super(10);
            setAnimation(animation);
        }

        public void setPosition(int x, int y) {
            super.setPosition(x, y);
            px = x;
            py = y;
        }
    }

    /** Every tick, before the menu logic: advances the marquees and runs the open widgets. */
    public static void update(int ms) {
        // The arrows do not exist until GameLoop.init() has run. draw() makes the same check, so
        // whichever of the two runs first starts it.
        if (upArrow == null) {
            GameLoop.init();
        }
        // Only positive steps move the marquees, so a zero or negative frame time never makes
        // marqueeTime go backwards.
        if (ms > 0) {
            marqueeTime += ms;
        }
        if (GameMenu.pointerDown) {
            Context.showCursor = true;
        }
        GameData.checkScreen();

        // All entry points take the elapsed time in ms.
        GameMenu.handleKeypadPointer();
        GameMenu.updateList(ms);
        GameMenu.updateText(ms);
        GameMenu.onKeyPressed(ms);
        GameMenu.handleStatsKey(ms);
        GameMenu.handleInfoKey(ms);
        GameMenu.handleMenuInput(ms);
        GameMenu.updateHeaderAnimation(ms);
        GameMenu.handleNameEntryInput(ms);
        GameMenu.handleLeaderboardInput(ms);
        GameMenu.updateSongList(ms);
        // The name entry opens a text box under it and already advances the shared layout, and
        // the box's up/down scrolling would fight the letter keys.
        if (!GameMenu.nameEntryActive) {
            GameMenu.updateTextBox(ms);
        }
    }

    /** Every paint, after the screen content: paints the open widgets, then the overlay. */
    public static void draw() {
        // Without a Graphics there is no paint in progress, so nothing is drawn and init is not
        // started from here.
        if (GameMenu.getGraphics() == null) {
            return;
        }
        if (upArrow == null) {
            GameLoop.init();
        }
        GameMenu.paintKeypad();
        GameMenu.paintList();
        GameMenu.paintText();
        GameMenu.paintMenu();
        GameMenu.paintStats();
        GameMenu.paintInfo();
        GameMenu.paintSongMenu();
        GameMenu.paintLeaderboard();
        GameMenu.drawSongList();
        // The text box fills the screen, so the name entry on top of it comes after.
        GameMenu.drawTextBox();
        GameMenu.paintNameEntry();
        GameMenu.paintHeader();

        // The widgets above may leave a narrower clip set, so the clip is reset to the whole
        // screen before the overlay is drawn.
        GameMenu.setClip(0, 0, GameMenu.screenWidth, GameMenu.screenHeight);
        if (upVisible) {
            upArrow.draw();
        }
        if (downVisible) {
            downArrow.draw();
        }
        if (!sideArrowsOwned) {
            if (leftVisible) {
                leftArrow.draw();
            }
            if (rightVisible) {
                rightArrow.draw();
            }
        }
        if (centerVisible) {
            // The centre marker needs the stored positions, so both arrows must be Arrow
            // instances. Example: up at py 20 and down at py 300 put the marker at y 160, in the
            // up arrow's column.
            Arrow up = (Arrow) upArrow;
            Arrow down = (Arrow) downArrow;
            centerMark.drawAt(up.px, (up.py + down.py) >> 1);
        }
        // The indicator lasts for one paint only. setScroll has to be called again on every paint
        // where it should show.
        if (scrollPercent >= 0) {
            drawScrollBar(scrollPercent);
            // paintList2 sets it again on the next paint while the list scrolls
            scrollPercent = -1;
        }
    }

    private static void drawScrollBar(int percent) {
        int h = GameMenu.screenHeight;
        int x = GameMenu.screenWidth - 4;
        // The bar covers the middle half of the right edge. Example: height 320 gives top 80,
        // length 160 and a thumb of max(6, 20) = 20. At 50% the thumb top is 80 + 140 * 50 / 100 =
        // 150.
        int top = h >> 2;
        int length = h >> 1;
        int thumb = Math.max(6, length / 8);
        GameMenu.setColor(0x404040);
        GameMenu.fillRect(x, top, 3, length);
        GameMenu.setColor(0xFFFFFF);
        GameMenu.fillRect(x, top + (length - thumb) * percent / 100, 3, thumb);
    }

    /**
     * On every widget open and on entering the song states: hides the arrows, restarts the
     * marquees, closes the open widgets and drops their touch areas.
     */
    public static void reset() {
        upVisible = downVisible = leftVisible = rightVisible = centerVisible = false;
        sideArrowsOwned = false;
        scrollPercent = -1;
        marqueeTime = 0;
        closeWidgets();
        // Dropping the touch areas here is why GameData.addAreas registers its areas again on
        // every tick.
        Vector order = GameMenu.getMenuOrder();
        if (order != null) {
            order.removeAllElements();
        }
        Hashtable cache = GameMenu.getMenuCache();
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * A command saved during a screen's outro is replayed: the marquees go back to their start.
     * The arrows stay, since the command may leave the same widget open.
     */
    public static void stop() {
        marqueeTime = 0;
    }

    /** A widget that draws the left/right arrows itself opened: restart their animation. */
    public static void showArrows() {
        sideArrowsOwned = true;
        if (leftArrow != null) {
            leftArrow.setAnimation(ANIM_LEFT);
            rightArrow.setAnimation(ANIM_RIGHT);
        }
    }

    /**
     * Left/right arrows off. Called only where a widget opens without reset() (awards browser,
     * result info), so it also closes the widget open before it.
     */
    public static void hideArrows() {
        leftVisible = rightVisible = false;
        sideArrowsOwned = false;
        closeWidgets();
    }

    /**
     * The box is half-open: a point at x + width or y + height lies outside.
     */
    public static boolean contains(int px, int py, int x, int y, int width, int height) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** Scroll indicator at the right edge for this paint, 0 = top, 100 = bottom. */
    public static void setScroll(int percent) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0, so -1 cannot be
        // passed in to hide the bar.
        scrollPercent = percent < 0 ? 0 : percent > 100 ? 100 : percent;
    }

    /** The selection changed: marquees start again from their left end. */
    public static void resetMarquee() {
        marqueeTime = 0;
    }

    /** Widget flags, in the order GameLoop relays them out. */
    static boolean[] widgetFlags() {
        // The index of each flag must match setWidgetFlags, 0 through 11.
        return new boolean[] {GameMenu.keypadShown, GameMenu.listActive, GameMenu.textActive,
                GameMenu.itemMenuActive, GameMenu.statsActive, GameMenu.infoActive,
                GameMenu.menuActive, GameMenu.nameEntryActive, GameMenu.boardActive,
                GameMenu.listVisible, GameMenu.textVisible, GameMenu.headerActive};
    }

    static void setWidgetFlags(boolean[] on) {
        GameMenu.keypadShown = on[0];
        GameMenu.listActive = on[1];
        GameMenu.textActive = on[2];
        GameMenu.itemMenuActive = on[3];
        GameMenu.statsActive = on[4];
        GameMenu.infoActive = on[5];
        GameMenu.menuActive = on[6];
        GameMenu.nameEntryActive = on[7];
        GameMenu.boardActive = on[8];
        GameMenu.listVisible = on[9];
        GameMenu.textVisible = on[10];
        GameMenu.headerActive = on[11];
    }

    static void closeWidgets() {
        // Twelve false flags close every widget; the length must equal the length of
        // widgetFlags().
        setWidgetFlags(new boolean[12]);
    }

    /**
     * Draws s in the box [x, x + width): aligned by anchor when it fits, otherwise clipped to the
     * box and scrolled to its end and back. Anchor bits as in Graphics; y is the top, the centre
     * (VCENTER) or the bottom (BOTTOM) of the line.
     */
    public void draw(String s, int x, int y, int width, Font2 font, int anchor) {
        if (s == null || font == null || width <= 0) {
            return;
        }
        int textWidth = font.stringWidth(s);
        if (textWidth <= width) {
            // A text that fits is anchored within the box: HCENTER draws at the box middle, RIGHT
            // at the box's right edge.
            int ax = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                ax = x + (width >> 1);
            } else if ((anchor & Graphics.RIGHT) != 0) {
                ax = x + width;
            }
            font.drawString(s, ax, y, anchor);
            return;
        }
        int h = font.getHeight();
        // The clip below needs the line's top edge, so the vertical anchor is turned into a top
        // coordinate first.
        int top = y;
        if ((anchor & Graphics.VCENTER) != 0) {
            top = y - (h >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            top = y - h;
        }
        Graphics g = GameMenu.getGraphics();
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the current clip, with one pixel of slack above and below. The
        // previous clip is restored afterwards.
        g.clipRect(x, top - 1, width, h + 2);
        // The horizontal anchor bits are replaced by LEFT so that the offset runs from the box's
        // left edge; the vertical bits are kept.
        font.drawString(s, x - scrollOffset(textWidth - width), y, (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /** Marquee offset for a text `excess` pixels wider than its box: hold, scroll, hold, repeat. */
    private static int scrollOffset(int excess) {
        // Example: 60 pixels of excess scroll in 2000 ms, so the cycle is 4000 ms. From 0 to 999
        // ms the offset is 0, from 1000 to 2999 it grows to 60, and from 3000 to 3999 it stays at
        // 60 before jumping back to 0.
        int scrollMs = excess * 1000 / MARQUEE_SPEED;
        int t = marqueeTime % (MARQUEE_HOLD + scrollMs + MARQUEE_HOLD);
        if (t < MARQUEE_HOLD) {
            return 0;
        }
        t -= MARQUEE_HOLD;
        if (t < scrollMs) {
            return t * MARQUEE_SPEED / 1000;
        }
        return excess;
    }
}
