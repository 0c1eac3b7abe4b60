import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instances are built from loaded bytes and are measured and painted as item pictures and icons.
 * The static state drives the item carousel, the stats browser, the result info screen and the
 * dialogs.
 */
public final class GameMenu {

    private int[] bounds2;
    private static boolean bonusUnlocked;
    private static int frameCounter = 0;
    private static int minimumDelay = 0;
    private static int scrollStart2 = 0;
    private static boolean running = true;
    private static boolean enabled = true;
    private static boolean paused = false;
    public static int screenHeight;
    public static int screenWidth;
    private static int halfHeight;
    private static int centerX2;
    private static boolean loaded;
    private static long startTime;
    private static String caption;
    private static int menuOffset = 0;
    private static byte[] bufferData = null;
    private static HttpConnection connection = null;
    private static String hintText;
    private static String label8;
    private static boolean dirtyPaint;
    private static boolean hasHeader;
    private static boolean dirty2;
    private static Graphics graphics;
    private static Image backgroundImage;
    public static int fadeLevel;
    private static int downIndex;
    private static int columnCount;
    private static int cursorId;
    public static int accuracyIndex;
    public static int colMid;
    public static int colRight;
    private static int layoutSize;
    private static MenuLayout layout;
    private static int navState;
    private static int counterB;
    private static int counterD;
    public static byte lastAction;
    public static int gameType;
    public static int bankIndex;
    public static MenuData currentEntry;
    public static int currentIndex;
    private static int completedMask;
    public static boolean dirty3;
    public static boolean active3;
    private static String bannerText;
    private static String panelSubtitle;
    private static String[] lines;
    private static Font2 panelFont;
    private static int lineIndex;
    private static int anchorOffset;
    private static int elapsed;
    private static String footer;
    public static boolean onlyTwoDifficulties;
    private static int itemX;
    private static int itemY;
    private static GameMenu[] menuItems;
    private static String[] itemLabels;
    private static boolean[] itemEnabled;
    private static int selectedIndex;
    private static int itemCount3;
    private static String menuTitle2;
    private static int pendingMove;
    private static int layoutMode;
    public static boolean extrasReady;
    private static int cursorX;
    private static int cursorY;
    private static boolean[] itemLocked;
    private static GameMenu normalIcon;
    private static GameMenu lockedIcon;
    private static String[] statNames;
    private static int statIndex;
    private static int statCount;
    private static String statTitle;
    private static int statMove;
    private static MenuData currentRecord;
    private static int statTotalA;
    private static int statTotalB;
    private static int statTotalC;
    private static int recordCount;
    private static int[] statTotals;
    public static boolean hasMenu;
    private static String headerText;
    private static Font2 renderFont;
    private static String headerLabel2;
    private static String headerValue;
    private static String labelFirst;
    private static String labelSecond;
    private static String labelThird;
    private static String labelFourth;
    private static String labelFifth;
    private static IconSet filledStar;
    private static IconSet emptyStar;
    private static int starStartX;
    private static int starSize;
    private static IconSet barIcon;
    private static int barHeight;
    private static int barGap;
    private static char[][] textLayout;
    static final int[] bounds;

    private static MenuData[] entries2;

    public static Font2 canvasBuffer;
    public static int currentScreen;
    public static Font2 menuFont;

    private static void setContent(final String bannerText, final String panelSubtitle, final String footer) {
        Object layoutType = null;
        // A null banner keeps the banner already stored.
        if (bannerText != null) {
            GameMenu.bannerText = bannerText;
            GameMenu.menuFont.stringWidth(GameMenu.bannerText);
        }
        String panelSubtitle2 = panelSubtitle;
        // The subtitle is replaced by an empty string when null, so the wrap below always runs.
        // The lines are rebuilt even for an empty subtitle.
        if (panelSubtitle2 == null) {
            panelSubtitle2 = "";
        }
        if (panelSubtitle2 != null) {
            final char[][] layoutTextBuffers = GameMenu.canvasBuffer.wrapText(panelSubtitle2, GameMenu.screenWidth);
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
        GameMenu.lineIndex = 0;
        GameMenu.elapsed = 0;
    }

    public static void reload() {
        // This does nothing unless a panel is active.
        if (!GameMenu.active3) {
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

    private static void loadItems(final String menuTitle2, final int[] imageIds, final int[] labelIds) {
        GameMenu.menuTitle2 = menuTitle2;
        GameMenu.menuItems = new GameMenu[imageIds.length];
        // itemEnabled is sized by imageIds. A labelIds longer than imageIds overruns it, and items
        // past labelIds.length stay disabled. With labelIds null, every item is disabled.
        GameMenu.itemEnabled = new boolean[imageIds.length];
        // dirty3 stays true only while pictures and strings load, and is cleared once they are in
        // place.
        GameMenu.dirty3 = true;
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
        GameMenu.dirty3 = false;
        GameMenu.onlyTwoDifficulties = true;
        loadScreen(50331911);
        if (GameMenu.menuItems.length > 1) {
            Cursor.showArrows();
        }
        GameMenu.selectedIndex = 0;
        GameMenu.itemCount3 = GameMenu.menuItems.length;
        GameMenu.pendingMove = 0;
        GameMenu.layoutMode = 2;
    }

    public static void onKeyPressed(final int keyCode) {
        if (!GameMenu.onlyTwoDifficulties) {
            return;
        }
        // State 5 is a slide in progress. Only when updateTransition reports it done is
        // pendingMove applied to selectedIndex and cleared. Until then the index still names the
        // item being left.
        if (GameMenu.navState == 5) {
            if (GameMenu.layout.updateTransition(keyCode)) {
                switchState(1);
                if (GameMenu.pendingMove == 2) {
                    GameMenu.selectedIndex = nextIndex(GameMenu.selectedIndex);
                }
                else if (GameMenu.pendingMove == 1) {
                    GameMenu.selectedIndex = prevIndex(GameMenu.selectedIndex);
                }
                GameMenu.pendingMove = 0;
            }
        }
        else {
            updateScreen(keyCode);
        }
        if (GameMenu.itemCount3 > 1) {
            // A new move starts only when none is pending, so presses during a slide are dropped
            // rather than queued. Flag 32 moves to the next item and flag 64 to the previous one.
            if (hasFlag(32) && GameMenu.pendingMove == 0) {
                GameMenu.counterD = 4;
                switchState(5);
                GameMenu.pendingMove = 2;
            }
            else if (hasFlag(64) && GameMenu.pendingMove == 0) {
                GameMenu.counterD = 2;
                switchState(5);
                GameMenu.pendingMove = 1;
            }
            // Items with no label stay disabled, and soft keys 2 are shown for them instead of 3.
            if (!GameMenu.itemEnabled[GameMenu.selectedIndex]) {
                setSoftKeys(2);
                return;
            }
            setSoftKeys(3);
        }
    }

    public static void paintMenu() {
        if (!GameMenu.onlyTwoDifficulties) {
            return;
        }
        updateSprite();
        drawTitle(GameMenu.menuTitle2);
        final LayoutRect rect;
        GameMenu.itemX = (rect = GameMenu.layout.getRect(7)).getX() + rect.getWidth() / 2;
        GameMenu.itemY = rect.getY();
        int selectedIndex = GameMenu.selectedIndex;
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
            GameMenu.menuItems[selectedIndex].paint(GameMenu.itemX, GameMenu.itemY);
            if (GameMenu.itemLabels != null && selectedIndex < GameMenu.itemLabels.length) {
                GameMenu.menuFont.drawString(GameMenu.itemLabels[selectedIndex], GameMenu.centerX2, rect.getY() + rect.getHeight(), 33);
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
            GameMenu.menuItems[selectedIndex].paint(GameMenu.itemX, GameMenu.itemY);
        }
        if (GameMenu.menuItems.length > 1) {
            LayoutRect arrowRect;
            if ((arrowRect = GameMenu.layout.getRect(8)).visible) {
                // The arrows are pulled one eighth of the screen width inward from their rects'
                // centres, the left one rightward and the right one leftward.
                Cursor.leftArrow.paint(arrowRect.getX() + (GameMenu.screenWidth >> 3) + arrowRect.getWidth() / 2, arrowRect.getY() + arrowRect.getHeight());
            }
            if ((arrowRect = GameMenu.layout.getRect(9)).visible) {
                Cursor.rightArrow.paint(arrowRect.getX() - (GameMenu.screenWidth >> 3) + arrowRect.getWidth() / 2, arrowRect.getY() + arrowRect.getHeight());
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
        if (!GameMenu.onlyTwoDifficulties) {
            return;
        }
        final int[] area = new int[GameMenu.layoutSize];
        area[0] = 0;
        area[GameMenu.accuracyIndex] = 0;
        area[GameMenu.colMid] = GameMenu.screenWidth;
        area[GameMenu.colRight] = GameMenu.screenHeight - area[GameMenu.accuracyIndex];
        updateLayout();
        final int offset = GameMenu.counterB;
        GameMenu.layout.setOffset(offset);
        readTrackInfo(GameMenu.cursorId, area);
        // A slide cut short by a reshow is completed here, so the screen reopens on the item it
        // was moving to.
        if (GameMenu.pendingMove == 2) {
            GameMenu.selectedIndex = nextIndex(GameMenu.selectedIndex);
        }
        else if (GameMenu.pendingMove == 1) {
            GameMenu.selectedIndex = prevIndex(GameMenu.selectedIndex);
        }
        // The chosen index is kept across loadScreen and written back, so whatever loadScreen does
        // leaves the selection unchanged.
        final int selectedIndex = GameMenu.selectedIndex;
        loadScreen(50331911);
        if (GameMenu.menuItems.length > 1) {
            Cursor.showArrows();
        }
        GameMenu.pendingMove = 0;
        GameMenu.selectedIndex = selectedIndex;
    }

    private static void initStats(final String statTitle) {
        Cursor.hideArrows();
        GameMenu.statIndex = 0;
        GameMenu.statTitle = statTitle;
        GameMenu.currentRecord = null;
        GameMenu.statTotalA = 0;
        GameMenu.statTotalB = 0;
        GameMenu.statTotalC = 0;
        GameMenu.recordCount = 0;
        GameMenu.statTotals = new int[3];
        if (GameMenu.entries2 != null) {
            GameMenu.recordCount = GameMenu.entries2.length;
        }
        for (int i = 0; i < GameMenu.recordCount; ++i) {
            GameMenu.currentRecord = GameMenu.entries2[i];
            // hits feed total B, points feed total A and clears feed total C. The progress
            // suffixes pair A with 5000, C with 50 and B with 200.
            GameMenu.statTotalB += GameMenu.currentRecord.hits;
            GameMenu.statTotalA += GameMenu.currentRecord.points;
            GameMenu.statTotalC += GameMenu.currentRecord.clears;
            // Each slot whose grade is 5 adds one to statTotals[slot]. statTotals has three cells,
            // so slots may hold at most three entries, and grades must be at least as long as
            // slots.
            for (int j = 0; j < GameMenu.currentRecord.slots.length; ++j) {
                if (GameMenu.currentRecord.grades[j] == 5) {
                    final int[] statTotals = GameMenu.statTotals;
                    final int slot = j;
                    ++statTotals[slot];
                }
            }
        }
        GameMenu.textLayout = GameMenu.canvasBuffer.wrapText(GameMenu.statNames[GameMenu.statIndex], GameMenu.screenWidth);
        GameMenu.extrasReady = true;
        GameMenu.statMove = 0;
        Cursor.showArrows();
        loadScreen(50331910);
    }

    public static void handleStatsKey(final int keyCode) {
        if (!GameMenu.extrasReady) {
            return;
        }
        if (GameMenu.navState == 5) {
            if (GameMenu.layout.updateTransition(keyCode)) {
                switchState(1);
                if (GameMenu.statMove == 2) {
                    GameMenu.statIndex = nextStat(GameMenu.statIndex);
                }
                else if (GameMenu.statMove == 1) {
                    GameMenu.statIndex = prevStat(GameMenu.statIndex);
                }
                String string = GameMenu.statNames[GameMenu.statIndex];
                if (GameMenu.entries2 != null) {
                    switch (GameMenu.statIndex) {
                        case 5: {
                            // Progress for stats 5, 6 and 7 is appended only while that stat's bit
                            // in completedMask is clear. For example, 1200 points reads "
                            // (1200/5000)". With entries2 null, no suffix is shown.
                            if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                                string = string + " (" + GameMenu.statTotalA + "/" + 5000 + ")";
                                break;
                            }
                            break;
                        }
                        case 6: {
                            if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                                string = string + " (" + GameMenu.statTotalC + "/" + 50 + ")";
                                break;
                            }
                            break;
                        }
                        case 7: {
                            if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                                string = string + " (" + GameMenu.statTotalB + "/" + 200 + ")";
                                break;
                            }
                            break;
                        }
                    }
                }
                GameMenu.textLayout = GameMenu.canvasBuffer.wrapText(string, GameMenu.screenWidth);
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
                GameMenu.counterD = 4;
                switchState(5);
                GameMenu.statMove = 2;
                return;
            }
            if (hasFlag(64) && GameMenu.statMove == 0) {
                GameMenu.counterD = 2;
                switchState(5);
                GameMenu.statMove = 1;
            }
        }
    }

    public static void paintStats() {
        if (!GameMenu.extrasReady) {
            return;
        }
        resetClip();
        GameMenu.graphics.setColor(0);
        setColor2(0);
        updateSprite();
        final String statTitle = GameMenu.statTitle;
        if (statTitle != null) {
            final int entryHeight = getTrackEntry(18).getHeight();
            final int titleWidth = GameMenu.menuFont.stringWidth(statTitle);
            Math.max(GameMenu.centerX2, titleWidth);
            // This centres the title in the height of track entry 18. For example, height 30 and
            // font 12 give y = 15 - 6 = 9.
            final int titleY = 0 + (entryHeight >> 1) - (GameMenu.menuFont.getHeight() >> 1);
            GameMenu.menuFont.drawString(statTitle, GameMenu.centerX2, titleY, 17);
        }
        final int statIndex = GameMenu.statIndex;
        // Five slots show the stats around the current one. Rects 8 and 6 hold two back and one
        // back, rects 7 and 9 hold one ahead and two ahead. Each draws the locked or normal icon
        // from itemLocked, which must cover every name index.
        if (GameMenu.statCount > 1) {
            LayoutRect rect;
            final LayoutRect layoutRect = rect = GameMenu.layout.getRect(8);
            final Object o = null;
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                final int farPrev = prevStat(prevStat(statIndex));
                if (GameMenu.itemLocked[farPrev]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            final LayoutRect layoutRect2 = rect = GameMenu.layout.getRect(6);
            final Object o2 = null;
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                final int prev = prevStat(statIndex);
                if (GameMenu.itemLocked[prev]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            final int farNext = nextStat(nextStat(statIndex));
            final LayoutRect layoutRect3 = rect = GameMenu.layout.getRect(9);
            final Object o3 = null;
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                if (GameMenu.itemLocked[farNext]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            final int next = nextStat(statIndex);
            final LayoutRect layoutRect4 = rect = GameMenu.layout.getRect(7);
            final Object o4 = null;
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                if (GameMenu.itemLocked[next]) {
                    GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
                else {
                    GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                }
            }
            // The centre icon is hidden while a slide is in progress.
            if (GameMenu.statMove == 0) {
                final LayoutRect layoutRect5 = rect = GameMenu.layout.getRect(4);
                final Object o5 = null;
                if (rect.visible) {
                    GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                    GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                    if (GameMenu.itemLocked[statIndex]) {
                        GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                    }
                    else {
                        GameMenu.normalIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
                    }
                }
            }
            final LayoutRect layoutRect6 = rect = GameMenu.layout.getRect(13);
            final Object o6 = null;
            if (rect.visible) {
                Cursor.leftArrow.paint(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
            }
            final LayoutRect layoutRect7 = rect = GameMenu.layout.getRect(14);
            final Object o7 = null;
            if (rect.visible) {
                Cursor.rightArrow.paint(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
            }
        }
        else if (GameMenu.currentScreen == 106) {
            LayoutRect rect;
            final LayoutRect layoutRect8 = rect = GameMenu.layout.getRect(4);
            final Object o8 = null;
            if (rect.visible) {
                GameMenu.cursorX = rect.getX() + rect.getWidth() / 2;
                GameMenu.cursorY = rect.getY() + rect.getHeight() / 2;
                GameMenu.lockedIcon.paint(GameMenu.cursorX, GameMenu.cursorY, 3, 0);
            }
        }
        LayoutRect rect;
        final LayoutRect layoutRect9 = rect = GameMenu.layout.getRect(10);
        final Object o9 = null;
        if (rect.visible && GameMenu.currentScreen != 106) {
            if (!GameMenu.bonusUnlocked) {
                // While the bonus is locked, one entry is hidden, so the total shown is length -
                // 1. Entries past 15 show their raw index, so there is no gap. For example, with
                // 17 names, index 16 reads "16/16".
                if (GameMenu.statIndex + 1 > 15) {
                    GameMenu.menuFont.drawString(GameMenu.statIndex + "/" + (GameMenu.statNames.length - 1), GameMenu.centerX2, rect.getY(), 17);
                }
                else {
                    GameMenu.menuFont.drawString(GameMenu.statIndex + 1 + "/" + (GameMenu.statNames.length - 1), GameMenu.centerX2, rect.getY(), 17);
                }
            }
            else {
                GameMenu.menuFont.drawString(GameMenu.statIndex + 1 + "/" + GameMenu.statNames.length, GameMenu.centerX2, rect.getY(), 17);
            }
        }
        final LayoutRect layoutRect10 = rect = GameMenu.layout.getRect(3);
        final Object o10 = null;
        if (rect.visible) {
            int lineY = rect.getY();
            final char[] chars = GameMenu.textLayout[0];
            final char[] offsets = GameMenu.textLayout[1];
            final char[] lengths = GameMenu.textLayout[2];
            // textLayout holds three parallel arrays: chars, line offsets and line lengths. One
            // line is drawn per offset, each one font height lower.
            for (int i = 0; i < GameMenu.textLayout[1].length; ++i) {
                GameMenu.canvasBuffer.drawChars(chars, offsets[i], lengths[i], GameMenu.centerX2, lineY, rect.getX(), rect.getY(), GameMenu.screenWidth, GameMenu.screenHeight, 1);
                lineY += GameMenu.canvasBuffer.getHeight();
            }
        }
    }

    // Without the bonus unlocked, entry 15 is skipped.
    private static int nextStat(final int index) {
        // Past the hidden entry the step from 14 lands on 16, and modulo the name count wraps to
        // 0. For example, with 16 names, 14 goes to 0 rather than to 15.
        return ((GameMenu.bonusUnlocked || index != 14) ? (index + 1) : 16) % GameMenu.statNames.length;
    }

    private static int prevStat(final int index) {
        // This mirrors nextStat. Stepping back from 16 while the bonus is locked acts as if
        // standing on 15, so it lands on 14. Index 0 wraps to the last name.
        final int current = (GameMenu.bonusUnlocked || index != 16) ? index : 15;
        final int previous;
        if ((previous = current - 1) < 0) {
            return GameMenu.statNames.length - 1;
        }
        return previous;
    }

    private static void loadStats(final int firstStringId, final boolean[] itemLocked, final int statCount) {
        GameMenu.statCount = statCount;
        GameMenu.statNames = new String[statCount];
        // The array is stored by reference, so later changes the caller makes to it show in the
        // icons.
        GameMenu.itemLocked = itemLocked;
        GameMenu.dirty3 = true;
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
        GameMenu.dirty3 = false;
    }

    private static void releaseStats() {
        GameMenu.normalIcon = null;
        GameMenu.lockedIcon = null;
        GameMenu.textLayout = null;
    }

    public static void showStats() {
        if (!GameMenu.extrasReady) {
            return;
        }
        final int[] area = new int[GameMenu.layoutSize];
        area[0] = 0;
        area[GameMenu.accuracyIndex] = 0;
        area[GameMenu.colMid] = GameMenu.screenWidth;
        area[GameMenu.colRight] = GameMenu.screenHeight - area[GameMenu.accuracyIndex];
        updateLayout();
        final int offset = GameMenu.counterB;
        GameMenu.layout.setOffset(offset);
        readTrackInfo(GameMenu.cursorId, area);
        // This rebuilds the same text as handleStatsKey, so a reshown screen matches what the key
        // handler last produced. Keep both switches in step.
        String statNames = GameMenu.statNames[GameMenu.statIndex];
        if (GameMenu.entries2 != null) {
            switch (GameMenu.statIndex) {
                case 5: {
                    if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                        statNames = statNames + " (" + GameMenu.statTotalA + "/" + 5000 + ")";
                        break;
                    }
                    break;
                }
                case 6: {
                    if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                        statNames = statNames + " (" + GameMenu.statTotalC + "/" + 50 + ")";
                        break;
                    }
                    break;
                }
                case 7: {
                    if ((GameMenu.completedMask & 1 << GameMenu.statIndex) == 0x0) {
                        statNames = statNames + " (" + GameMenu.statTotalB + "/" + 200 + ")";
                        break;
                    }
                    break;
                }
            }
        }
        GameMenu.textLayout = GameMenu.canvasBuffer.wrapText(statNames, GameMenu.screenWidth);
    }

    private static void openInfo(final String headerText, final Font2 renderFont) {
        Cursor.hideArrows();
        GameMenu.hasMenu = true;
        GameMenu.headerText = headerText;
        GameMenu.renderFont = renderFont;
        GameMenu.headerLabel2 = getString(570360064) + ":";
        // String ids follow 570360065 in order of lastAction, so lastAction must stay within that
        // run.
        GameMenu.headerValue = getString(570360065 + GameMenu.lastAction);
        // The three row labels are set only in detail mode 1. Otherwise paintInfo draws whatever
        // values they last held.
        if (GameData.detailMode == 1) {
            GameMenu.labelThird = getString(570360336);
            GameMenu.labelFourth = getString(570360305);
            GameMenu.labelFifth = getString(570360221);
        }
        GameMenu.labelFirst = GameMenu.currentEntry.texts[0];
        GameMenu.labelSecond = GameMenu.currentEntry.texts[1];
        // The star icons are built once and reused by later opens. Only the filled star's
        // animation restarts each time.
        if (GameMenu.emptyStar == null) {
            (GameMenu.emptyStar = new IconSet(10)).setFrame(32);
            (GameMenu.filledStar = new IconSet(10)).setFrame(33);
        }
        GameMenu.filledStar.restart();
        GameMenu.starSize = IconSet.frameSizes[4];
        // All of the left side is shifted by one, because subtraction binds tighter than >>. For
        // example, width 240 and star size 16 give (240 - 80 - 8 + 8) >> 1 = 80.
        GameMenu.starStartX = GameMenu.screenWidth - 5 * GameMenu.starSize - 8 + (GameMenu.starSize >> 1) >> 1;
        loadScreen(50331915);
    }

    public static void handleInfoKey(final int keyCode) {
        if (!GameMenu.hasMenu) {
            return;
        }
        updateScreen(keyCode);
    }

    public static void paintInfo() {
        if (!GameMenu.hasMenu) {
            return;
        }
        final int[] bounds = GameMenu.bounds;
        setColor2(1516846);
        updateSprite();
        final String headerText = GameMenu.headerText;
        if (headerText != null) {
            final int entryHeight = getTrackEntry(8).getHeight();
            final int headerWidth = GameMenu.menuFont.stringWidth(headerText);
            Math.max(GameMenu.centerX2, headerWidth);
            // This centres the header in the height of track entry 8. For example, height 30 and
            // font 12 give y = 9.
            final int headerY = 0 + (entryHeight >> 1) - (GameMenu.menuFont.getHeight() >> 1);
            GameMenu.menuFont.drawString(headerText, GameMenu.centerX2, headerY, 17);
        }
        if (readTrackInfo(19, bounds)) {
            // Half the space left after one menu-font line and one body line centres that pair
            // vertically. For example, 60 - (12 + 14) >> 1 gives 17.
            final int textOffset = bounds[GameMenu.colRight] - (GameMenu.canvasBuffer.getHeight() + GameMenu.menuFont.getHeight()) >> 1;
            Cursor.titleText.drawWrapped(GameMenu.labelFirst, 20, bounds[GameMenu.accuracyIndex] + textOffset, GameMenu.screenWidth - 40, GameMenu.menuFont, 1);
            Cursor.bodyText.drawWrapped(GameMenu.labelSecond, 20, bounds[GameMenu.accuracyIndex] + GameMenu.menuFont.getHeight() + textOffset, GameMenu.screenWidth - 40, GameMenu.canvasBuffer, 1);
        }
        if (!readTrackInfo(GameMenu.cursorId, bounds)) {
            return;
        }
        final int labelX = bounds[0];
        // The label column takes two thirds of the width less the gap, and the value column takes
        // the rest. For example, width 240 and gap 4 give a 156-wide label, a value at x + 162 and
        // a 78-wide value. 156 + 2 + 4 + 78 = 240.
        final int labelWidth = (bounds[GameMenu.colMid] << 1) / 3 - GameMenu.barGap;
        final int valueX = labelX + labelWidth + 2 + GameMenu.barGap;
        final int valueWidth = bounds[GameMenu.colMid] - labelWidth - GameMenu.barGap - 2;
        final int halfBar = GameMenu.barHeight >> 1;
        int rowY = bounds[GameMenu.accuracyIndex];
        // Four fixed rows, each barHeight + 2 apart: action, score, total and percent. Any i above
        // 2 falls to the percent row.
        for (int i = 0; i < 4; ++i) {
            GameMenu.barIcon.paint(labelX, rowY + GameMenu.barHeight / 2);
            GameMenu.graphics.setColor(5323370);
            fillRect(labelX, rowY, labelWidth, GameMenu.barHeight);
            GameMenu.barIcon.paint(valueX, rowY + GameMenu.barHeight / 2);
            GameMenu.graphics.setColor(5323370);
            fillRect(valueX, rowY, valueWidth, GameMenu.barHeight);
            switch (i) {
                case 0: {
                    GameMenu.renderFont.drawString(GameMenu.headerLabel2, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(GameMenu.headerValue, valueX, rowY + halfBar, 2);
                    break;
                }
                case 1: {
                    GameMenu.renderFont.drawString(GameMenu.labelThird, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(Integer.toString(GameData.score), valueX, rowY + halfBar, 2);
                    break;
                }
                case 2: {
                    GameMenu.renderFont.drawString(GameMenu.labelFourth, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(Integer.toString(GameData.results.total), valueX, rowY + halfBar, 2);
                    break;
                }
                default: {
                    GameMenu.renderFont.drawString(GameMenu.labelFifth, labelX, rowY + halfBar, 2);
                    GameMenu.renderFont.drawString(GameData.results.percent + "%", valueX, rowY + halfBar, 2);
                    break;
                }
            }
            rowY += GameMenu.barHeight + 2;
        }
        final int starY = rowY + GameMenu.barHeight / 2 + GameMenu.menuOffset;
        int starX = GameMenu.starStartX;
        // Five stars are always drawn, and the first GameData.stars of them are filled. A count of
        // 5 or more fills all of them, and 0 or less fills none.
        for (int j = 0; j < 5; ++j) {
            if (j < GameData.stars) {
                GameMenu.filledStar.paint(starX, starY);
            }
            else {
                GameMenu.emptyStar.paint(starX, starY);
            }
            starX += GameMenu.starSize + 2;
        }
    }

    public static void showInfo() {
        if (!GameMenu.hasMenu) {
            return;
        }
        openInfo(getString(570360155), GameMenu.canvasBuffer);
    }

    private static void showDialog(final String[] entries, final String title, final Font2 font) {
        showDialogWithFooter(entries, title, null, font, 50331913);
    }

    private static void showDialogWithFooter(final String[] entries, final String title, final String subtitle, final Font2 font, final int screenId) {
        // This writes into the shared static bounds, which paintInfo also reads, so each call
        // overwrites what the other last stored.
        GameMenu.bounds[0] = 0;
        GameMenu.bounds[GameMenu.accuracyIndex] = 0;
        GameMenu.bounds[GameMenu.colMid] = GameMenu.screenWidth;
        GameMenu.bounds[GameMenu.colRight] = GameMenu.screenHeight - GameMenu.bounds[GameMenu.accuracyIndex];
        loadScreen(screenId);
        // The layout offset is applied only while this rect is read, then reset to 0 so later rect
        // reads are unshifted.
        final int offset = GameMenu.counterB;
        GameMenu.layout.setOffset(offset);
        readTrackInfo(GameMenu.cursorId, GameMenu.bounds);
        GameMenu.layout.setOffset(0);
        initSongMenu(entries, title, subtitle, font, GameMenu.bounds[0], GameMenu.bounds[GameMenu.accuracyIndex], GameMenu.bounds[GameMenu.colMid], GameMenu.bounds[GameMenu.colRight]);
    }
}
