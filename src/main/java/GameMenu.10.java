import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class GameMenu {

    private static boolean started;

    private static int frameCounter = 0;

    private static boolean soundOn = true;

    private static boolean musicOn = true;

    private static boolean paused = false;

    public static int screenHeight;

    public static int screenWidth;

    private static int halfHeight;

    private static int centerX2;

    private static long startTime;

    public static boolean ignoreNotify = true;

    private static String statusText;

    private static int extraMenuTextOffsetY = 0;

    private static int bottomPad = 0;

    private static int menuUpArrowYOffset = 0;

    private static int menuOffsetY = 0;

    private static int itemOffsetY = 0;

    private static int menuOffset = 0;

    private static boolean prefetchHq = false;

    private static byte[] buffer = null;

    private static HttpConnection connection = null;

    private static byte[] buffer2 = null;

    private static String hintText;

    private static String gameUnit;

    private static boolean dirtyPaint;

    private static boolean hasHeader;

    private static boolean dirty2;

    private static Graphics graphics;

    public static int fadeLevel;

    private static Command backCommand;

    private static int bufferHeight;

    private static int cursorId;

    public static int accuracyIndex;

    public static int colMid;

    public static int colRight;

    private static int layoutSize;

    private static MenuLayout layout;

    private static int navState;

    private static int counterB;

    public static MenuData currentEntry;

    private int[] bounds2;

    private static final int[] beatPattern;

    private static String defaultName;

    private static int[] idRemap;

    private static int[] rectSpriteIds;

    private static MenuEntry[] entries;

    private static int[] statTotals;

    public static boolean menuActive;

    private static String[] songTitles;

    private static String menuTitle;

    private static Font2 menuFont3;

    private static int menuX;

    private static int menuY;

    private static int menuWidth;

    private static int menuHeight;

    private static String subtitle;

    private static int visibleCount;

    private static int scrollOffset;

    private static int itemCount;

    private static int lastIndex;

    private static MenuFrame currentMenu;

    private static Integer currentMenuKey;

    private static IconSet focusSprite;

    private static IconSet rightCursor;

    private static IconSet barIcon;

    private static int barHeight;

    private static int cursorSize;

    private static int barGap;

    private static char[][] textLayout;

    private static long elapsedMs;

    private static long lastTickMs;

    static final int[] bounds;

    public static boolean headerActive;

    private static String headerLabel;

    private static Font2 headerFont;

    private static int headerY;

    private static int animFrame;

    private static int animTimer;

    private static char[] animChars;

    public static boolean nameEntryActive;

    private static Font2 nameFont;

    private static char[] nameChars;

    private static int nameX;

    private static int nameY;

    private static int charWidth;

    private static int charGap;

    private static int cursorPos;

    public static boolean hasPage;

    private static String[] listRowLabels;

    private static String[] labels2;

    private static int[] listNumbers;

    private static Font2 font;

    private static String currentLabel;

    private static int listX2;

    private static int listY2;

    private static int listWidth2;

    private static int listHeight2;

    private static int visibleRows2;

    private static int firstRow;

    private static int labelCount;

    private static int entryIndex;

    private static int entryCount;

    private static int dragStartY2;

    private static boolean dragging;

    private static String leftText;

    private static String rightText;

    private static String countLabel;

    private static String extraText;

    private static String emptyMessage;

    public static String nameEntryTitle;

    private static String nameEntrySubtitle;

    private static Font2 nameEntryFont;

    public static int currentScreen;

    public static Font2 canvasBuffer;

    public static Font2 menuFont;

    public static Font2 bankTable;

    private static int menuStyle;

    public static int pointerX;

    public static int pointerY;

    public static boolean pointerDown;

    public static boolean autoPlay;

    private static boolean dragEnabled;

    private static Hashtable menuCache;
    private static Vector menuOrder;

    private static void initSongMenu(String[] songList, String heading,
            String subText, Font2 labelFont, int left, int top, int width,
            int height) {
        Cursor.reset();
        menuActive = true;
        currentMenuKey = new Integer(1);
        currentMenu = new MenuFrame();
        currentMenu.left = left;
        currentMenu.top = top;
        currentMenu.width = width;
        currentMenu.height = height;
        currentMenu.kind = 6;
        MenuFrame[] _timg = {currentMenu};
        {
            // replace any cached frame stored under this key
            Object _tim;
            // The old frame must leave menuOrder before its cache entry is removed, because
            // afterwards it can no longer be looked up.
            if ((_tim = menuCache.get(currentMenuKey)) != null) {
                menuOrder.removeElement(_tim);
            }
            menuCache.remove(currentMenuKey);
            // The key was just removed, so the new one-element array is stored and then appended
            // to menuOrder once.
            if (!menuCache.containsKey(currentMenuKey)) {
                menuCache.put(currentMenuKey, _timg);
            }
            if ((_tim = menuCache.get(currentMenuKey)) != null) {
                if (!menuOrder.contains(_tim)) {
                    menuOrder.addElement(_tim);
                }
            }
        }
        songTitles = songList;
        menuTitle = heading;
        menuFont3 = labelFont;
        menuX = left;
        menuY = top;
        menuWidth = width;
        menuHeight = height;
        subtitle = subText;
        if (subText != null) {
            textLayout = menuFont3.wrapText(subText, menuWidth);
        } else {
            textLayout = null;
        }
        // songList must hold at least one title, since painting and scrolling take indices modulo
        // its length.
        itemCount = songTitles.length;
        int availableHeight = menuHeight;
        if (menuStyle == 18) {
            if (menuTitle != null) {
                availableHeight -= menuFont3.lineHeight();
            }
            availableHeight -= menuFont3.lineHeight() * 2
                    + (screenHeight <= 160 ? menuFont3.lineHeight() : 0);
        }
        // Each row takes one line plus 10 px. Example: menuStyle 18, lineHeight 12, a title,
        // height 200 on a 160 px screen: 200 - 12 - 24 - 12 = 152, and 152 / 22 gives 6 rows,
        // capped by the number of titles.
        visibleCount = availableHeight / (menuFont3.lineHeight() + 10);
        visibleCount = Math.min(visibleCount, itemCount);
        scrollOffset = 0;
        lastIndex = 0;
        // The icons are built on the first call and reused; cursorSize, barHeight and barGap are
        // set only then.
        if (focusSprite == null) {
            focusSprite = new IconSet(10);
            focusSprite.setFrame(11);
            focusSprite.setOffset(0, 0);
            focusSprite.build();
            cursorSize = IconSet.sizes[4];
        }
        if (rightCursor == null) {
            rightCursor = new IconSet(10);
            rightCursor.setFrame(20);
            rightCursor.setOffset(0, 0);
            rightCursor.build();
            barHeight = IconSet.sizes[5];
            barGap = IconSet.sizes[4];
            barIcon = new IconSet(10);
            barIcon.setFrame(19);
            barIcon.setOffset(0, 0);
        }
        if (songTitles.length > 1) {
            Cursor.upVisible = true;
            Cursor.downVisible = true;
        }
    }

    public static void handleMenuInput(int key) {
        if (!menuActive) {
            return;
        }
        if (isBusy()) {
            return;
        }
        if (navState != 1) {
            updateScreen(key);
        }
        // navState is read again after updateScreen; the selection moves only in state 1.
        if (navState != 1) {
            return;
        }
        // Flag 256 moves the selection up one and 128 moves it down one; scrollToIndex wraps past
        // either end.
        if (hasFlag(256)) {
            scrollToIndex(lastIndex - 1);
        } else if (hasFlag(128)) {
            scrollToIndex(lastIndex + 1);
        }
    }

    public static void paintSongMenu() {
        if (!menuActive) {
            return;
        }
        int cx = menuX + (menuWidth >> 1);
        int barH = barHeight;
        GameMenu.setColor2(0);
        updateSprite();
        drawTitle(menuTitle);
        if (!readTrackInfo(cursorId, bounds)) {
            return;
        }
        int y;
        // center the list vertically when everything fits on screen
        if (visibleCount == itemCount && screenHeight
                - (bounds[accuracyIndex] << 1) > visibleCount * (barH + 10)
                + (textLayout != null ? barH * textLayout[1].length : 0)) {
            // The shift binds looser than the subtraction, so the whole leftover height is halved.
            // Example: screenHeight 320, top margin 40, five rows with barH 20 and no text: 320 -
            // 80 - 150 = 90, so the list starts 45 px below the margin, plus menuOffsetY.
            y = bounds[accuracyIndex] + menuOffsetY
                    + (screenHeight - (bounds[accuracyIndex] << 1)
                    - (visibleCount * (barH + 10)
                    + (textLayout != null ? barH * textLayout[1].length
                    : 0)) >> 1);
        } else {
            y = bounds[accuracyIndex] + menuOffsetY;
        }
        if (textLayout != null) {
            char[] textChars = textLayout[0];
            char[] textLengths = textLayout[1];
            char[] textOffsets = textLayout[2];
            for (int wi = 0; wi < textLayout[1].length; wi++) {
                canvasBuffer.drawGlyph(textChars, textLengths[wi],
                        textOffsets[wi], cx, y, menuX, menuY, screenWidth,
                        screenHeight, 17);
                y += barH;
            }
            y += barH;
        }
        Cursor.upArrow.setOffset(cx, y - (barH >> 1) + menuUpArrowYOffset);
        if (autoPlay) {
            int y3 = y;
            for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
                if (Cursor.contains(pointerX, pointerY, menuX, y3, menuWidth,
                        barH + 10)) {
                    // Only the first row under the pointer counts. fadeLevel bits are OR-ed in, so
                    // bits already set stay set.
                    lastIndex = (i + songTitles.length) % songTitles.length;
                    fadeLevel |= 0x400010;
                    break;
                }
                y3 += barH;
                if (i != scrollOffset + visibleCount - 1) {
                    y3 += 10;
                }
            }
        }
        // Rows are separated by 10 px gaps, with none after the last: five rows of 20 px give 5 *
        // 30 - 10 = 140.
        int clipH = visibleCount * (barHeight + 10) - 10;
        int clipX = menuX, clipY = y;
        setClip(menuX, y, menuWidth, clipH);
        int bottomY = y + clipH + 10 + bottomPad;
        int b = visibleCount == itemCount ? 0 : 1;
        // when scrolling, one extra row is drawn above and below the visible ones
        int start = scrollOffset - (b == 0 ? 0 : 1);
        // When scrolling, start can be -1 and end is one past the last visible row. The modulo
        // below wraps -1 to the last title: with 8 titles and scrollOffset 0, the extra top row
        // shows title 7.
        int end = scrollOffset + visibleCount + (b == 0 ? 0 : 1);
        int yCur = scrollOffset;
        // Moving y up one row pitch keeps the first visible row at the top of the clip, so the two
        // extra rows fall outside it and are cut off.
        y = y - (b == 0 ? 0 : barH + 10);
        // The highlight width follows the title at scrollOffset, not the selected one, and is
        // never narrower than centerX2 plus screenWidth/16. It is centered on centerX2. Example:
        // centerX2 120, screenWidth 240, title width 90: width 135, x 53.
        int selW = Math.max(menuFont3.stringWidth(songTitles[yCur]), centerX2)
                + screenWidth / 16;
        int selX = centerX2 - selW / 2;
        y += 5;
        for (int i = start; i < end; i++) {
            int idx = (i + songTitles.length) % songTitles.length;
            // The clip is full-screen while the highlight and its icons are drawn, so the list
            // edges do not cut them. The list clip is restored for the text.
            setClip(0, 0, screenWidth, screenHeight);
            if (idx == lastIndex) {
                int x2 = selW, y2Sel = y, xCurOrig = selX;
                int selCenter = y2Sel + barHeight / 2;
                graphics.setColor(13639367);
                GameMenu.fillRect(xCurOrig, y2Sel, x2, barHeight);
                rightCursor.drawAt(xCurOrig, selCenter);
                focusSprite.drawAt(xCurOrig, selCenter);
            }
            setClip(clipX, clipY, menuWidth, clipH);
            int ty = y + itemOffsetY;
            if (currentScreen == 18) {
                if (songTitles[idx].equals(getString(570360240))) {
                    // this entry blinks: shown for one second, hidden for the next
                    if (lastTickMs != -1) {
                        // elapsedMs adds up wall-clock time across paints, so the blink follows
                        // real time rather than the frame rate. A lastTickMs of -1 means there is
                        // no earlier paint to measure from.
                        elapsedMs += System.currentTimeMillis() - lastTickMs;
                    }
                    lastTickMs = System.currentTimeMillis();
                    // The title is hidden while elapsedMs is up to 1000, drawn from 1000 to 2000,
                    // and then the count restarts at 0.
                    if (elapsedMs > 1000L) {
                        menuFont3.drawString(songTitles[idx], cx, ty, 17);
                        if (elapsedMs > 2000L) {
                            elapsedMs = 0L;
                        }
                    }
                } else {
                    menuFont3.drawString(songTitles[idx], cx,
                            ty + extraMenuTextOffsetY, 17);
                }
            } else {
                menuFont3.drawString(songTitles[idx], cx,
                        ty + extraMenuTextOffsetY, 17);
            }
            // Subtracting itemOffsetY again means that offset shifts only the text, not the row
            // pitch.
            y = ty + barH - itemOffsetY;
            if (i != end - 1) {
                y += 10;
            }
        }
        setClip(0, 0, screenWidth, screenHeight);
        Cursor.downArrow.setOffset(cx, bottomY);
    }

    private static int getSelectedIndex() {
        return lastIndex;
    }

    private static String getSelectedTitle() {
        if (songTitles != null) {
            return songTitles[lastIndex];
        } else {
            return "";
        }
    }

    private static void setSelectedIndex(int index) {
        scrollToIndex(index);
    }

    /**
     * The window moves only when the step is larger than one or the target row is off screen. With
     * every title visible, single steps never scroll.
     */
    private static void scrollToIndex(int index) {
        int moved = 0;
        if (Math.abs(lastIndex - index) > 1) {
            moved = 1;
        } else if (visibleCount != itemCount) {
            int wrappedIndex = (index + songTitles.length) % songTitles.length;
            moved = 1;
            for (int i = scrollOffset; i < scrollOffset + visibleCount; i++) {
                int wrapped2 = (i + songTitles.length) % songTitles.length;
                if (wrapped2 == wrappedIndex) {
                    moved = 0;
                    break;
                }
            }
        }
        int score;
        if ((score = lastIndex - index) != 0) {
            Math.abs(score);
        }
        // Adding the length first maps -1 to the last title; index must not be below -length.
        int newIndex = (index + songTitles.length) % songTitles.length;
        if (moved != 0) {
            // Going down, the target becomes the bottom visible row; going up, it becomes the top
            // one. Example: 10 titles, 4 visible, selection 0, index -1: newIndex 9, so
            // scrollOffset becomes 6 and rows 6 to 9 show.
            if (newIndex >= visibleCount) {
                if (newIndex > lastIndex) {
                    scrollOffset = newIndex - visibleCount + 1;
                } else {
                    scrollOffset = newIndex;
                }
            } else if (newIndex == 0) {
                scrollOffset = 0;
            } else {
                // An off-screen target below visibleCount is one row above the window, so the
                // window steps up one row and never past 0.
                scrollOffset--;
                scrollOffset = Math.max(scrollOffset, 0);
            }
        }
        lastIndex = newIndex;
    }

    private static void drawTitle(String text) {
        if (text == null) {
            return;
        }
        int topAreaHeight = getTrackEntry(10).getValue();
        int textW = menuFont.stringWidth(text);
        Math.max(centerX2, textW);
        // The title is centered vertically in the top area: an area of 40 with line height 14
        // gives y 13.
        int textY = 0 + (topAreaHeight >> 1) - (menuFont.lineHeight() >> 1);
        menuFont.drawString(text, centerX2, textY, 17);
    }

    /**
     * initSongMenu resets the selection and scroll to 0, so the selection is saved first and
     * restored through scrollToIndex. The rectangle starts as the full screen before readTrackInfo
     * receives it.
     */
    public static void showSongMenu() {
        if (!menuActive) {
            return;
        }
        int[] yCur = new int[layoutSize];
        yCur[0] = 0;
        yCur[accuracyIndex] = 0;
        yCur[colMid] = screenWidth;
        yCur[colRight] = screenHeight - yCur[accuracyIndex];
        updateLayout();
        int pg;
        layout.setPage(pg = counterB);
        readTrackInfo(cursorId, (yCur));
        int savedSelection = lastIndex;
        initSongMenu(songTitles, menuTitle, subtitle, menuFont3,
                yCur[0], yCur[accuracyIndex], yCur[colMid], yCur[colRight]);
        scrollToIndex(savedSelection);
    }

    private static void initHeader(String label, Font2 headerFnt, int y) {
        Cursor.reset();
        headerActive = true;
        headerLabel = label;
        headerFont = headerFnt;
        headerY = y;
        animTimer = 0;
        animFrame = 0;
    }

    public static void updateHeaderAnimation(int deltaTime) {
        if (!headerActive) {
            return;
        }
        animTimer += deltaTime;
        // The timer is reset to 0 rather than reduced by 200, so a long delta advances only one
        // frame: 450 ms moves animFrame by one and the rest is dropped. animFrame cycles 0 to 3.
        if (animTimer >= 200) {
            animTimer = 0;
            animFrame = (animFrame + 1) % 4;
        }
    }

    public static void paintHeader() {
        if (!headerActive) {
            return;
        }
        int animW;
        int textW = headerFont.stringWidth(headerLabel);
        animW = headerFont.stringWidth(animChars);
        int x = (screenWidth - headerFont.stringWidth(headerLabel)) >> 1;
        headerFont.drawString(headerLabel, x, headerY, 20);
        x += textW + 1;
        // animFrame copies of animChars, 0 to 3 of them, follow the label with 2 px between
        // copies.
        for (int i = 0; i < animFrame; i++) {
            headerFont.drawChars(animChars, x, headerY);
            x += animW + 2;
        }
    }

    private static void initNameEntry(String title, String subText, int left,
                                      int top, int width, int height, int nameYPos, Font2 nameFnt) {
        Cursor.reset();
        initDialog(title, subText, nameFnt, left, top, width, height);
        nameEntryActive = true;
        nameFont = nameFnt;
        // The name is fixed at six characters. defaultName must be no longer, or getChars throws;
        // a shorter one is padded with spaces.
        nameChars = new char[6];
        if (defaultName == null) {
            defaultName = "DJHERO";
        }
        defaultName.getChars(0, defaultName.length(), nameChars, 0);
        for (int i = defaultName.length(); i < nameChars.length; i++) {
            nameChars[i] = ' ';
        }
        charWidth = nameFont.charWidth('W');
        charGap = 2;
        cursorPos = 0;
        // Every slot is as wide as 'W'. Example: charWidth 12 and gap 2 on a 240 px screen: 6 * 12
        // + 5 * 2 = 82, so nameX is 79.
        nameX = (screenWidth - (charWidth * nameChars.length
                + charGap * (nameChars.length - 1))) / 2;
        nameY = nameYPos;
        Cursor.downVisible = true;
        Cursor.upVisible = true;
        Cursor.leftVisible = true;
        Cursor.rightVisible = true;
        Cursor.centerVisible = true;
    }

    public static void handleNameEntryInput(int key) {
        if (!nameEntryActive) {
            return;
        }
        updateScreen(key);
        // Flag 32 moves the cursor right and 64 moves it left, both wrapping around the six slots.
        if (hasFlag(32)) {
            cursorPos++;
            if (cursorPos >= nameChars.length) {
                cursorPos = 0;
            }
        } else if (hasFlag(64)) {
            cursorPos--;
            if (cursorPos < 0) {
                cursorPos = nameChars.length - 1;
            }
        } else if (hasFlag(128)) {
            // the first character cannot be blank
            if (nameChars[cursorPos] == ' ') {
                // Up cycles blank, A to Z, then blank; in the first slot Z goes straight back to
                // A.
                nameChars[cursorPos] = 'A';
            } else if (nameChars[cursorPos] == 'Z') {
                if (cursorPos != 0) {
                    nameChars[cursorPos] = ' ';
                } else {
                    nameChars[cursorPos] = 'A';
                }
            } else {
                nameChars[cursorPos]++;
            }
        } else if (hasFlag(256)) {
            // Down runs the same cycle backwards.
            if (nameChars[cursorPos] == ' ') {
                nameChars[cursorPos] = 'Z';
            } else if (nameChars[cursorPos] == 'A') {
                if (cursorPos != 0) {
                    nameChars[cursorPos] = ' ';
                } else {
                    nameChars[cursorPos] = 'Z';
                }
            } else {
                nameChars[cursorPos]--;
            }
        }
    }

    public static void paintNameEntry() {
        if (!nameEntryActive) {
            return;
        }
        resetClip();
        updateSprite();
        drawTitle(getString(570360280));
        int x = nameX;
        int cursorX = nameX;
        for (int i = 0; i < nameChars.length; i++) {
            if (i == cursorPos) {
                cursorX = x;
            }
            nameFont.drawString("_", x, nameY + 3, 33);
            nameFont.drawString(String.valueOf(nameChars[i]), x, nameY, 33);
            x += charWidth + charGap;
        }
        Cursor.upArrow.setOffset(cursorX, nameY - nameFont.lineHeight() - 6 - 5);
        Cursor.downArrow.setOffset(cursorX, nameY + 6 + 5);
        Cursor.upVisible = true;
        Cursor.downVisible = true;
        Cursor.leftArrow.setOffset(nameX - charWidth - 5,
                nameY - nameFont.lineHeight() / 2);
        Cursor.rightArrow.setOffset(x + 5, nameY - nameFont.lineHeight() / 2);
    }

    private static String getEnteredName() {
        return String.valueOf(nameChars);
    }

    public static boolean showNameEntry() {
        if (!nameEntryActive) {
            return false;
        }
        int[] yCur = new int[layoutSize];
        yCur[0] = 0;
        yCur[accuracyIndex] = 0;
        yCur[colMid] = screenWidth;
        yCur[colRight] = screenHeight - yCur[accuracyIndex];
        updateLayout();
        layout.setPage(counterB);
        readTrackInfo(cursorId, (yCur));
        // initNameEntry refills nameChars from defaultName, so the typed name is saved and put
        // back. cursorPos is not kept and returns to the first slot.
        char[] savedName = nameChars;
        initNameEntry(nameEntryTitle, nameEntrySubtitle, yCur[0],
                yCur[accuracyIndex], yCur[colMid], yCur[colRight],
                halfHeight, nameEntryFont);
        nameChars = savedName;
        return true;
    }

    private static void showListScreen(String title, Font2 listFont) {
        loadScreen(50331916);
        int pg;
        layout.setPage(pg = counterB);
        LayoutRect rect = layout.getRect(12);
        initList(title, listFont, rect.x(), rect.y(), rect.width(),
                rect.height());
        // The rect is read on page counterB, then the layout goes back to page 0.
        layout.setPage(0);
    }

    private static void initList(String label, Font2 listFont, int left,
                                 int top, int width, int height) {
        Cursor.reset();
        hasPage = true;
        font = listFont;
        currentLabel = label;
        // The list is inset 10 px on each side.
        listX2 = left + 10;
        listY2 = top;
        listWidth2 = width - 20;
        listHeight2 = height;
        openListMenu(entries[entryIndex].items, entries[entryIndex].caption);
        if (listRowLabels == null) {
            listRowLabels = new String[10];
            for (int i = 0; i < listRowLabels.length; i++) {
                // Labels are zero-padded to two digits, "#01 " to "#10 ". paintList picks them by
                // row number, so there is no label past the tenth row.
                listRowLabels[i] = (i + 1 < 10 ? "#0" : "#") + (i + 1);
                listRowLabels[i] = listRowLabels[i] + " ";
            }
        }
        updatePanel();
        Cursor.leftVisible = true;
        Cursor.rightVisible = true;
        emptyMessage = getString(570360246);
    }

    public static void handleListInput2(int key) {
        if (!hasPage) {
            return;
        }
        if (isBusy()) {
            return;
        }
        updateScreen(key);
        if (hasFlag(256)) {
            firstRow--;
            firstRow = Math.max(0, firstRow);
        } else if (hasFlag(128)) {
            firstRow++;
            firstRow = Math.min(firstRow, labelCount - visibleRows2);
        }
        if (hasFlag(64)) {
            entryIndex--;
            // Left and right step through entries with wrap-around and reopen the list for the new
            // entry.
            if (entryIndex < 0) {
                entryIndex = entryCount - 1;
            }
            openListMenu(entries[entryIndex].items, entries[entryIndex].caption);
        } else if (hasFlag(32)) {
            entryIndex++;
            if (entryIndex >= entryCount) {
                entryIndex = 0;
            }
            openListMenu(entries[entryIndex].items, entries[entryIndex].caption);
        }
        // A press inside the list only records the start point. Scrolling is worked out on later
        // calls where pointerDown is false, if dragEnabled.
        if (pointerDown) {
            if (Cursor.contains(pointerX, pointerY, listX2, listY2,
                    listWidth2, listHeight2)) {
                dragStartY2 = pointerY;
                dragging = true;
            } else {
                dragging = false;
            }
        } else if (dragEnabled) {
            // dragging scrolls one row per line height moved
            if (dragging && labelCount != visibleRows2) {
                int dragY = pointerY - dragStartY2;
                if (Math.abs(dragY) > font.lineHeight()) {
                    // Moving the pointer down shows earlier rows.
                    if (dragY > 0) {
                        firstRow--;
                        firstRow = Math.max(0, firstRow);
                    } else {
                        firstRow++;
                        firstRow = Math.min(firstRow, labelCount - visibleRows2);
                    }
                    // The start point moves one line height toward the pointer per row scrolled,
                    // so the remaining distance carries over. Example: lineHeight 12, dragY -30:
                    // one row now, with 18 px left for the next call.
                    dragStartY2 += dragY / Math.abs(dragY) * font.lineHeight();
                }
            }
        }
    }

    public static void paintList() {
        if (!hasPage) {
            return;
        }
        int x = 0, y = 0;
        resetClip();
        setColor2(0);
        updateSprite();
        String title;
        if ((title = currentLabel) != null) {
            int topAreaHeight = getTrackEntry(7).getValue();
            int textW = menuFont.stringWidth(title);
            Math.max(centerX2, textW);
            int textY = 0 + (topAreaHeight >> 1)
                    - (menuFont.lineHeight() >> 1);
            menuFont.drawString(title, centerX2, textY, 17);
        }
        x = 0;
        y = 0;
        LayoutRect r2;
        if ((r2 = layout.getRect(21)).visible) {
            y = r2.y() + menuFont.lineHeight() / 2;
            Cursor.labelRenderer.drawLabel(extraText, r2.x(), y, r2.width(),
                    menuFont, 3);
            Cursor.leftArrow.setOffset(r2.x() - 6, y);
            Cursor.rightArrow.setOffset(r2.x() + r2.width() + 6, y);
        }
        LayoutRect r1;
        // The name column is six 'W's wide, matching the six-character name entry.
        int wLeft = font.stringWidth("WWWWWW");
        if ((r1 = layout.getRect(19)).visible) {
            int yEntry = r1.y();
            int yCur = yEntry + (barHeight >> 1);
            x = r1.x() + barGap;
            // In the bar, the count column gets a quarter of totalWidth less the gap, the name
            // column gets wLeft, and the third column takes what is left up to the rect's right
            // edge.
            int wiLeft = r1.totalWidth / 4 - barGap;
            graphics.setColor(5323370);
            GameMenu.fillRect(x, yEntry, wiLeft, barHeight);
            barIcon.drawAt(x, yEntry + barHeight / 2);
            font.drawString("#" + countLabel, x, yCur, 2);
            x += wiLeft + barGap;
            GameMenu.fillRect(x, yEntry, wLeft, barHeight);
            barIcon.drawAt(x, yEntry + barHeight / 2);
            font.drawString(leftText, x, yCur, 2);
            x += wLeft + barGap;
            GameMenu.fillRect(x, yEntry, r1.x() + r1.width() - x, barHeight);
            barIcon.drawAt(x, yEntry + barHeight / 2);
            font.drawString(rightText, x, yCur, 2);
        }
        LayoutRect r;
        if (!(r = layout.getRect(12)).visible) {
            return;
        }
        listX2 = r.x() + barGap;
        int top = r.y();
        y = top + (barHeight >> 1);
        listWidth2 = r.width();
        int wRow0 = bankTable.stringWidth(listRowLabels[0]);
        // labels2 and listNumbers must hold at least firstRow + visibleRows2 entries. When labels2
        // is null or empty, only emptyMessage is drawn.
        if (labels2 == null || labels2.length == 0) {
            font.drawString(emptyMessage, centerX2, top, 17);
        } else {
            for (int i = firstRow; i < firstRow + visibleRows2; i++) {
                x = listX2;
                GameMenu.fillRect(x, top, wRow0, barHeight);
                barIcon.drawAt(x, top + barHeight / 2);
                bankTable.drawString(listRowLabels[i], listX2, y, 2);
                x += wRow0 + barGap;
                GameMenu.fillRect(x, top, wLeft, barHeight);
                barIcon.drawAt(x, top + barHeight / 2);
                font.drawString(labels2[i], x, y, 2);
                x += wLeft + barGap;
                GameMenu.fillRect(x, top,
                        r.x() + r.width() - x, barHeight);
                barIcon.drawAt(x, top + barHeight / 2);
                bankTable.drawString(listNumbers[i] + "", x, y, 2);
                // Rows are barHeight tall with 2 px between them and none after the last.
                top += barHeight;
                if (i != firstRow + visibleRows2 - 1) {
                    top += 2;
                }
                y = top + (barHeight >> 1);
            }
        }
        if (labelCount > visibleRows2) {
            // This is the scroll position as a percentage: 15 labels, 5 visible and firstRow 5
            // give 50. The guard avoids dividing by zero when everything fits.
            Cursor.setScroll(firstRow * 100 / (labelCount - visibleRows2));
        }
    }

}
