import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    private Image[] images;
    private int[] offsets;
    private static boolean fullVersion;
    private static boolean[] settings = new boolean[3];
    public static byte playMode = 0;
    public static boolean showRecords = false;
    public static boolean active = false;
    private static int counter = 0;
    private static boolean firstRun = true;
    private static boolean fixedLayout = true;
    private static boolean modified = false;
    public static int screenHeight;
    public static int screenWidth;
    private static int halfHeight;
    private static int centerX;
    private static boolean loaded;
    private static String statusText;
    private static long lastTime;
    private static boolean initial = true;
    public static boolean visible = true;
    private static boolean animate = true;
    private static String caption;
    private static boolean connecting = false;
    private static int retries = 0;
    private static short dataVersion = 477;
    private static byte[] responseData = null;
    private static HttpConnection connection = null;
    private static String requestUrl;
    private static String requestBody;
    private static boolean busy;
    private static boolean cancelled;
    private static boolean finished;
    private static Graphics graphics;
    public static int fadeLevel;
    private static int bottomMargin;
    private static int topMargin;
    private static int offsetX;
    private static int cursorId;
    public static int rectY;
    public static int rectWidth;
    public static int rectHeight;
    private static int rectSize;
    private static MenuLayout3 layout;
    private static int inputState;
    private static int layoutId;
    private static int foundIndex;
    private static String infoTitle;
    private static int[] scores;
    private static int[] counts;
    private static DataInputStream input;
    private static short[] shortData;
    private static TrackInfo[] tracks;
    private static String message;
    private static IconSet selectionIcon;
    private static IconSet selectionBack;
    private static int itemHeight;
    private static int cursorSize;
    private static int padding;
    static final int[] rect;
    public static boolean infoVisible;
    private static String[] infoItems;
    private static int[] infoValues;
    private static Font2 infoFont;
    private static String infoText;
    private static int infoHeight;
    private static int infoVisibleCount;
    private static int infoScroll;
    private static int infoCount;
    private static int infoTrack;
    private static String infoCaption;
    private static String infoCountText;
    private static String infoLabel;
    private static String infoName;
    private static IconSet recordIcon;
    private static IconSet emptyStar;
    private static IconSet fullStar;
    private static int starSpacing;
    private static IconSet unlockedIcon;
    private static IconSet lockIcon;
    private static IconSet extraIcon;
    private static int iconWidth;
    private static int selectedIndex;
    private static int selectionTime;
    private static int itemSpacing;
    private static int rowHeight;
    public static boolean listVisible;
    private static int[][] listData;
    private static int[] combinedStates;
    private static int[] storedStates;
    private static int[] resultStates;
    private static Font2 listFont;
    private static String listTitle;
    private static String lockedText;
    private static int listX;
    private static int listY;
    private static int listWidth;
    private static int listHeight;
    private static int visibleCount;
    private static int firstVisible;
    private static int itemCount;
    private static int tappedIndex;
    private static int scrollStep;
    public static boolean textVisible;
    public static String textContent;
    private static String textTitle;
    private static Font2 textFont;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int textVisibleLines;
    private static int textScroll;
    private static int textLineCount;
    private static char[][] textLines;
    private static int textAlign;
    private static int dragY;
    private static boolean dragging;
    private static MenuData[] songs;
    public static Font2 font;
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    private static boolean pointerDragged;

    private static void setInfoItems(String[] items, int[] values) {
        infoItems = items;
        infoValues = values;
        infoCount = infoItems.length;
        // Each info row takes itemHeight + 2 pixels, and the count never exceeds the number of
        // items.
        infoVisibleCount = Math.min(infoVisibleCount = infoHeight / (itemHeight + 2), infoCount);
        infoScroll = 0;
        infoCaption = infoTitle;
        // A track count of 0 shows the placeholder string in place of both count and label.
        if (tracks[infoTrack].count == 0) {
            infoCountText = getString(570360183);
            infoLabel = getString(570360183) + " ";
        } else {
            infoLabel = tracks[infoTrack].label + " ";
            infoCountText = tracks[infoTrack].count + "";
        }
        infoName = null;
        int trackId = tracks[infoTrack].songId;
        // A locked matching song hides the track name. A track whose song id matches no song keeps
        // its own name.
        for (int i = 0; i < songs.length; ++i) {
            if (trackId != songs[i].id) {
                continue;
            }
            if (!songs[i].unlocked) {
                infoName = getString(570360152);
            }
            break;
        }
        if (infoName == null) {
            infoName = tracks[infoTrack].name;
        }
        Cursor.resetMarquee();
    }

    public static void relayoutInfoList() {
        if (!infoVisible) {
            return;
        }
        updateLayout();
        int id = layoutId;
        layout.setLayout(id);
        LayoutRect area = layout.getRect(12);
        initInfoList(infoText, infoFont, area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    private static void loadListIcons() {
        // Icons are created once and reused. fullStar is created together with emptyStar.
        if (emptyStar == null) {
            emptyStar = new IconSet(10);
            emptyStar.setAnimation(34);
            emptyStar.setPosition(0, 0);
            emptyStar.updateFrame();
            // Read straight after updateFrame, so it comes from this icon's current frame. The
            // stars are spaced 2 pixels apart.
            starSpacing = IconSet.frameData[4] + 2;
            fullStar = new IconSet(10);
            fullStar.setAnimation(35);
            fullStar.setPosition(0, 0);
        }
        if (recordIcon == null) {
            recordIcon = new IconSet(10);
            recordIcon.setAnimation(15);
        }
        if (unlockedIcon == null) {
            unlockedIcon = new IconSet(10);
            unlockedIcon.setAnimation(13);
            unlockedIcon.updateFrame();
            iconWidth = IconSet.frameData[4];
        }
        if (lockIcon == null) {
            lockIcon = new IconSet(10);
            lockIcon.setAnimation(12);
        }
        if (extraIcon == null) {
            extraIcon = new IconSet(10);
            extraIcon.setAnimation(14);
        }
    }

    private static void openSongList(String title, Font2 itemFont) {
        // rect is a shared buffer indexed by rectY, rectWidth and rectHeight. These defaults are
        // replaced by the layout area once it is read.
        int[] bounds = rect;
        bounds[0] = 0;
        bounds[rectY] = screenHeight / 5;
        bounds[rectWidth] = screenWidth - 10;
        bounds[rectHeight] = (screenHeight << 2) / 5 - bottomMargin;
        setLayoutId(50331914);
        int id = layoutId;
        layout.setLayout(id);
        int areaId = cursorId;
        LayoutRect area = layout.getRect(areaId);
        bounds[0] = area.getX();
        bounds[rectY] = area.getY();
        bounds[rectWidth] = area.getWidth();
        bounds[rectHeight] = area.getHeight();
        // Resets the active layout to 0 after the area has been read.
        layout.setLayout(0);
        initSongList(null, title, itemFont, bounds[0], bounds[rectY], bounds[rectWidth], bounds[rectHeight]);
    }

    private static void initSongList(int[][] data, String title, Font2 itemFont, int x, int y, int width, int height) {
        Cursor.reset();
        listVisible = true;
        if (showRecords) {
            combinedStates = new int[songs.length];
            resultStates = new int[songs.length];
            storedStates = new int[songs.length];
            if (RecordStore2.available) {
                for (int i = 0; i < storedStates.length; ++i) {
                    if (RecordStore2.findRecord(songs[i].id) != -1) {
                        // Play modes 0 and 2 mark a stored record as state 2, all other modes as
                        // state 1. No record gives 0, and arrays stay all zero when the record
                        // store is unavailable.
                        if (playMode != 0 && playMode != 2) {
                            combinedStates[i] = 1;
                            storedStates[i] = 1;
                        } else {
                            combinedStates[i] = 2;
                            storedStates[i] = 2;
                        }
                    } else {
                        combinedStates[i] = 0;
                        storedStates[i] = 0;
                    }
                }
            }
            for (int i = 0; i < SongList.results.length; ++i) {
                if (SongList.results[i] == 0) continue;
                for (int j = 0; j < resultStates.length; ++j) {
                    if (songs[j].id != SongList.songIds[i]) continue;
                    // The stored state wins when it is set. A result only fills in songs whose
                    // combinedStates is still 0, while resultStates always takes the result's own
                    // value.
                    if ((SongList.results[i] & 0x1F000000) == 167772160) {
                        if (combinedStates[j] == 0) {
                            combinedStates[j] = 2;
                        }
                        resultStates[j] = 2;
                        continue;
                    }
                    if (combinedStates[j] == 0) {
                        combinedStates[j] = 1;
                    }
                    resultStates[j] = 1;
                }
            }
        }
        listData = data;
        listTitle = title;
        listFont = itemFont;
        listX = x;
        listY = y;
        listWidth = width;
        listHeight = height;
        if (selectionIcon != null) {
            listX += cursorSize;
            listWidth -= cursorSize;
        }
        loadListIcons();
        if (!fullVersion) {
            itemCount = 5;
        } else {
            itemCount = songs.length;
        }
        // A selection beyond the current item count, such as a full-version index shown in the
        // 5-item trial list, restarts at the top.
        if (selectedIndex >= itemCount) {
            firstVisible = 0;
            selectedIndex = 0;
        }
        visibleCount = Math.min(visibleCount = visibleRowCount(), itemCount);
        // Slides the window one row at a time until the selected row falls inside it, recomputing
        // the row count at each step.
        while (selectedIndex > firstVisible + visibleCount - 1 || selectedIndex < firstVisible) {
            if (selectedIndex > firstVisible + visibleCount - 1) {
                ++firstVisible;
            } else {
                --firstVisible;
            }
            visibleCount = Math.min(visibleCount = visibleRowCount(), itemCount);
        }
        tappedIndex = -1;
        lockedText = getString(570360152);
        int stars = totalStars();
        // the number of unlocked songs grows with the stars earned
        int unlockedCount = !fullVersion ? 2 + stars / 2 : 5 + stars / 5;
        for (int i = 0; i < unlockedCount && i < songs.length; ++i) {
            songs[i].unlocked = true;
        }
        for (int i = unlockedCount; i < songs.length; ++i) {
            songs[i].unlocked = false;
        }
    }

    public static void updateSongList(int ticks) {
        if (!listVisible) {
            return;
        }
        updateInput(ticks);
        if (inputState != 1) {
            return;
        }
        if (hasFlag(256) && selectedIndex > 0) {
            if (--selectedIndex < firstVisible) {
                --firstVisible;
            }
            visibleCount = visibleRowCount();
            selectionTime = 0;
            Cursor.resetMarquee();
        } else if (hasFlag(128) && selectedIndex < itemCount - 1) {
            // Moving past the bottom scrolls one row, then shifts by any change in the row count
            // so the selection stays the last visible row.
            if (++selectedIndex >= firstVisible + visibleCount) {
                ++firstVisible;
                int rows = visibleRowCount();
                firstVisible += visibleCount - rows;
                visibleCount = rows;
            }
            selectionTime = 0;
            Cursor.resetMarquee();
        }
        // Guards the index for an empty song list. Locked songs get a different command mode than
        // unlocked ones.
        if (songs.length > 0 && songs[selectedIndex].unlocked) {
            setCommandMode(3);
        } else {
            setCommandMode(2);
        }
        Cursor.showUpArrow = true;
        Cursor.showDownArrow = true;
        // The arrows are hidden at the ends of the list.
        if (selectedIndex == 0) {
            Cursor.showUpArrow = false;
        }
        if (selectedIndex == itemCount - 1) {
            Cursor.showDownArrow = false;
        }
        // Stops growing once at least 200, so it can exceed 200 by at most one tick.
        if (selectionTime < 200) {
            selectionTime += ticks;
        }
        // Applies a tap recorded by the previous drawSongList, after keyboard movement, so the tap
        // wins.
        if (tappedIndex >= 0) {
            selectedIndex = tappedIndex;
            tappedIndex = -1;
            Cursor.resetMarquee();
        }
    }

    public static void drawSongList() {
        if (!listVisible) {
            return;
        }
        int[] bounds = rect;
        prepareScreen();
        setColor(1516846);
        fillScreen();
        String title;
        if ((title = listTitle) != null) {
            int panelHeight = getPanel(7).getHeight();
            int titleWidth = font.stringWidth(title);
            Math.max(centerX, titleWidth);
            int titleY = 0 + (panelHeight >> 1) - (font.getHeight() >> 1);
            font.drawString(title, centerX, titleY, 17);
        }
        if (!readTrackInfo(cursorId, bounds)) {
            return;
        }
        int rowY = listY + 5;
        // Each unselected row uses one title line plus spacing, and the selected row adds two
        // detail lines. Any height left over is split to centre the rows vertically.
        int totalHeight = visibleCount * (font.getHeight() + 2 + itemSpacing) + listFont.getHeight() + 2 + listFont.getHeight();
        if (listHeight - totalHeight > 0) {
            rowY += listHeight - totalHeight >> 1;
        }
        for (int index = firstVisible; index < visibleCount + firstVisible; ++index) {
            MenuData song = songs[index];
            boolean selected = selectedIndex == index;
            if (selected) {
                int left = listX;
                int width = listWidth;
                int top = rowY;
                int iconY = top + itemHeight / 2;
                int boxX = left - padding;
                graphics.setColor(13639367);
                fillRect(boxX, top - 1, width, font.getHeight() + 2 + 1);
                fillRect(boxX, top + font.getHeight() + 2, width, listFont.getHeight() + 2);
                graphics.setColor(2824008);
                fillRect(boxX, top + (font.getHeight() + listFont.getHeight() + 2), width, listFont.getHeight() + 2);
                selectionBack.drawAt(boxX, iconY);
                selectionIcon.drawAt(boxX, iconY);
            }
            if (song.unlocked) {
                if (selected) {
                    Cursor.titleMarquee.draw(song.texts[0], listX, rowY, listWidth - iconWidth - padding, font, 20);
                    unlockedIcon.drawAt(listX + listWidth - padding, rowY - 1);
                    // storedStates is only allocated when showRecords is set, so this order of
                    // tests avoids touching a null array.
                    if (showRecords && 2 != storedStates[selectedIndex]) {
                        recordIcon.drawAt(listX + listWidth - padding, rowY - 1);
                    }
                } else {
                    pushClip();
                    setClip(listX, rowY, listWidth - iconWidth, font.getHeight());
                    font.drawString(song.texts[0], listX, rowY, 20);
                    popClip();
                }
            } else {
                font.drawString(lockedText, listX, rowY, 20);
                lockIcon.drawAt(listX + listWidth - padding, rowY - 1);
            }
            // Hit testing runs while drawing. The tapped row is only applied to the selection in
            // the next updateSongList. The hit height doubles for the selected row to cover its
            // detail line.
            if ((pointerDragged || pointerReleased) && Cursor.contains(pointerX, pointerY, listX, rowY, listWidth, listFont.getHeight() + (selected ? listFont.getHeight() : 0))) {
                tappedIndex = index;
                if (pointerReleased) {
                    fadeLevel |= 0x400010;
                }
            }
            int lineY = rowY + (font.getHeight() + 2);
            if (selected) {
                if (song.unlocked) {
                    Cursor.detailMarquee.draw(song.texts[1], listX, lineY, listWidth - iconWidth - padding, listFont, 20);
                }
                int infoY = lineY + (listFont.getHeight() + 2);
                int[] entryScores = songs[index].scores;
                // Assumes every song has at least one score entry.
                int best = entryScores[0];
                for (int i = 1; i < entryScores.length; ++i) {
                    int score;
                    if ((score = entryScores[i]) > best) {
                        best = score;
                    }
                }
                int bestScore = best;
                byte stars = countStars(songs[index].ratings);
                if (song.unlocked) {
                    String line = "";
                    if (screenWidth > 150) {
                        line = line + getString(570360265);
                    }
                    String text = line + replaceAll(getString(570360245), "%d", "" + bestScore);
                    listFont.drawString(text, listX, infoY, 20);
                    int starX = listX + listWidth - padding - (starSpacing >> 1);
                    int starY = infoY + (listFont.getHeight() >> 1);
                    // Stars are placed right to left. The last `stars` iterations are filled, so
                    // filled stars sit on the left: with 2 stars, slots 3 and 4 are filled and are
                    // the two leftmost.
                    for (int i = 0; i < 5; ++i) {
                        if (i >= 5 - stars) {
                            fullStar.setPosition(starX, starY);
                            fullStar.draw();
                        } else {
                            emptyStar.setPosition(starX, starY);
                            emptyStar.draw();
                        }
                        starX -= starSpacing;
                    }
                } else {
                    String suffix = getString(570360303);
                    int position = index;
                    // Mirrors unlockedCount in initSongList: in the full version the song at index
                    // 6 needs (6 + 1 - 5) * 5 = 10 stars, and 5 + 10 / 5 = 7 songs are then
                    // unlocked.
                    int required = index < 5 ? 0 : (position + 1 - 5) * 5;
                    if (!fullVersion) {
                        // Shift binds looser than the additions, so this is (position - 1) * 2: in
                        // the trial version the song at position 3 needs 4 stars, matching
                        // unlockedCount 2 + 4 / 2 = 4 in initSongList.
                        required = position < 2 ? 0 : position + 1 - 2 << 1;
                    }
                    int missing = required - totalStars();
                    int x = listX;
                    String count = "" + missing;
                    listFont.drawString(count, x, infoY, 20);
                    int countEnd = x + listFont.stringWidth(count);
                    int iconY = infoY + (listFont.getHeight() >> 1);
                    fullStar.setPosition(countEnd + starSpacing / 2, iconY);
                    fullStar.draw();
                    int suffixX = countEnd + 2 * starSpacing;
                    listFont.drawString(suffix, suffixX, infoY, 20);
                }
                lineY = infoY + listFont.getHeight();
            }
            rowY = lineY + itemSpacing;
        }
        Cursor.upArrow.setPosition(centerX, listY - itemSpacing + 10 + 1);
        Cursor.downArrow.setPosition(centerX, listY + listHeight + 5 + 1);
    }

    private static int visibleRowCount() {
        rowHeight = font.getHeight() + itemSpacing;
        // Two detail-font lines are held back for the selected row. Example: listHeight 200,
        // detail font 12, font 14, spacing 4 gives (200 - 24) / 18 = 9 rows. Also updates
        // rowHeight as a side effect.
        return Math.min((listHeight - 2 * listFont.getHeight()) / rowHeight, itemCount);
    }

    public static void relayoutSongList() {
        if (!listVisible) {
            return;
        }
        int[] bounds = rect;
        bounds[0] = 0;
        bounds[rectY] = screenHeight / 5;
        bounds[rectWidth] = screenWidth - 10;
        bounds[rectHeight] = (screenHeight << 2) / 5 - bottomMargin;
        updateLayout();
        int id = layoutId;
        layout.setLayout(id);
        int areaId = cursorId;
        LayoutRect area = layout.getRect(areaId);
        bounds[0] = area.getX();
        bounds[rectY] = area.getY();
        bounds[rectWidth] = area.getWidth();
        bounds[rectHeight] = area.getHeight();
        initSongList(listData, listTitle, listFont, bounds[0], bounds[rectY], bounds[rectWidth], bounds[rectHeight]);
    }

    private static void openTextBox(String content, String title, Font2 boxFont, int align) {
        int[] bounds = rect;
        bounds[0] = screenWidth / 8;
        bounds[rectY] = halfHeight >> 1;
        bounds[rectWidth] = (screenWidth << 2) / 5;
        bounds[rectHeight] = screenHeight * 5 / 8;
        setLayoutId(50331913);
        int id = layoutId;
        layout.setLayout(id);
        readTrackInfo(cursorId, bounds);
        layout.setLayout(0);
        // Clamps width to 4/5 of the screen and centres the excess. Example: screen 240 wide, area
        // 220 wide: width becomes 192 and x moves right by 14.
        if (bounds[rectWidth] > (screenWidth << 2) / 5) {
            bounds[0] += bounds[rectWidth] - (screenWidth << 2) / 5 >> 1;
            bounds[rectWidth] = (screenWidth << 2) / 5;
        }
        // Same clamping for height, at 3/4 of the screen.
        if (bounds[rectHeight] > screenHeight * 3 / 4) {
            bounds[rectY] = bounds[rectY] + (bounds[rectHeight] - screenHeight * 3 / 4 >> 1);
            bounds[rectHeight] = screenHeight * 3 / 4;
        }
        textAlign = align;
        initTextBox(content, title, boxFont, bounds[0], bounds[rectY], bounds[rectWidth], bounds[rectHeight]);
        if (textLineCount - textVisibleLines > 35) {
            // Long texts scroll several lines per press, so about 35 presses reach the end.
            // Example: 100 lines with 10 visible gives min(10, 90 / 35 + 1) = 3.
            scrollStep = Math.min(textVisibleLines, (textLineCount - textVisibleLines) / 35 + 1);
            return;
        }
        scrollStep = 1;
    }

    private static void initTextBox(String content, String title, Font2 boxFont, int x, int y, int width, int height) {
        Cursor.reset();
        textVisible = true;
        textContent = content;
        textTitle = title;
        textFont = boxFont;
        textX = x;
        textY = y;
        textWidth = width;
        textHeight = height;
        // wrapText returns three arrays: the characters, then each line's start and length, so the
        // line count is the length of the starts array. Starts are chars, so offsets must stay
        // within 65535.
        textLineCount = (textLines = textFont.wrapText(content, textWidth))[1].length;
        textVisibleLines = Math.min(textVisibleLines = textHeight / textFont.getHeight(), textLineCount);
        textScroll = 0;
        Cursor.showUpArrow = true;
        Cursor.showDownArrow = true;
    }

    public static void updateTextBox(int ticks) {
        if (!textVisible) {
            return;
        }
        if (isInputBlocked()) {
            return;
        }
        updateInput(ticks);
        if (hasFlag(256)) {
            textScroll -= scrollStep;
            textScroll = Math.max(0, textScroll);
        } else if (hasFlag(128)) {
            // Scroll position stays within 0 to textLineCount - textVisibleLines.
            textScroll = Math.min(textScroll += scrollStep, textLineCount - textVisibleLines);
        }
        // A press inside the box arms dragging and one outside disarms it. Returning here keeps
        // the press from also counting as a drag step this frame.
        if (pointerPressed) {
            if (Cursor.contains(pointerX, pointerY, textX, textY, textWidth, textHeight)) {
                dragY = pointerY;
                dragging = true;
                return;
            }
            dragging = false;
            return;
        }
        int delta;
        // Each drag of more than one line height scrolls one line, dragging down scrolls up, and
        // dragY moves by one line so the remainder carries over. Nothing scrolls when the whole
        // text already fits.
        if (pointerDragged && dragging && textVisibleLines != textLineCount && Math.abs(delta = pointerY - dragY) > textFont.getHeight()) {
            if (delta > 0) {
                --textScroll;
                textScroll = Math.max(0, textScroll);
            } else {
                textScroll = Math.min(++textScroll, textLineCount - textVisibleLines);
            }
            dragY += delta / Math.abs(delta) * textFont.getHeight();
        }
    }

    public static void drawTextBox() {
        if (!textVisible) {
            return;
        }
        int lineHeight = textFont.getHeight();
        setColor(1516846);
        fillScreen();
        drawTitle(textTitle);
        int[] bounds = rect;
        if (!readTrackInfo(cursorId, bounds)) {
            return;
        }
        // Lines start at the layout area's top, not at textY. When no area is found, nothing below
        // the title is drawn.
        int lineY = bounds[rectY];
        char[] chars = textLines[0];
        char[] starts = textLines[1];
        char[] lengths = textLines[2];
        Cursor.showUpArrow = false;
        Cursor.showDownArrow = false;
        int middleX = textX + (textWidth >> 1);
        if (textScroll != 0) {
            Cursor.showUpArrow = true;
            Cursor.upArrow.setPosition(middleX, lineY - (lineHeight >> 1));
        }
        for (int line = textScroll; line < textScroll + textVisibleLines; ++line) {
            // Bit 1 of the alignment centres each line on the box's middle instead of its left
            // edge.
            textFont.drawLine(chars, starts[line], lengths[line], (textAlign & 1) == 1 ? middleX : textX, lineY, textX, textY, textWidth, textHeight, textAlign);
            lineY += lineHeight;
        }
        // The down arrow appears only while lines remain below the last visible one.
        if (textVisibleLines < textLineCount && textScroll + textVisibleLines != textLineCount) {
            Cursor.showDownArrow = true;
            Cursor.downArrow.setPosition(middleX, lineY + (lineHeight >> 1));
        }
    }

    public static void relayoutTextBox() {
        if (!textVisible) {
            return;
        }
        // Uses a fresh array rather than the shared rect. With fixedLayout set, these default
        // bounds are used unchanged.
        int[] bounds = new int[rectSize];
        bounds[0] = screenWidth / 8 - 5;
        bounds[rectY] = (halfHeight >> 1) - 15;
        bounds[rectWidth] = (screenWidth << 2) / 5;
        bounds[rectHeight] = screenHeight * 5 / 8 + 10;
        if (!fixedLayout) {
            updateLayout();
            readTrackInfo(cursorId, bounds);
            if (bounds[rectWidth] > (screenWidth << 2) / 5) {
                bounds[0] += bounds[rectWidth] - (screenWidth << 2) / 5 >> 1;
                bounds[rectWidth] = (screenWidth << 2) / 5;
            }
            if (bounds[rectHeight] > screenHeight * 3 / 4) {
                bounds[rectY] = bounds[rectY] + (bounds[rectHeight] - screenHeight * 3 / 4 >> 1);
                bounds[rectHeight] = screenHeight * 3 / 4;
            }
        }
        initTextBox(textContent, textTitle, textFont, bounds[0], bounds[rectY], bounds[rectWidth], bounds[rectHeight]);
    }

    private static int totalStars() {
        int total = 0;
        for (int i = 0; i < songs.length; ++i) {
            total += countStars(songs[i].ratings);
        }
        return total;
    }

    private static MenuData[] readSongs(DataInputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        // An empty list gives an empty array and skips both sort loops. A negative count makes the
        // array allocation throw.
        short count = stream.readShort();
        MenuData[] result = new MenuData[count];
        for (int i = 0; i < count; ++i) {
            MenuData song = new MenuData();
            // One unreadable entry discards the whole list, not just that entry.
            if (!song.read(stream)) {
                return null;
            }
            song.init();
            if (settings[2]) {
                song.unlocked = false;
            }
            result[i] = song;
        }
        // one pass moves the smallest id to the front, so the insertion sort below needs no bound check
        for (int i = result.length - 1; i > 0; --i) {
            if (result[i].id >= result[i - 1].id) continue;
            MenuData song = result[i - 1];
            result[i - 1] = result[i];
            result[i] = song;
        }
        // Starting at 2 is enough because after the pass the first two entries are already in
        // order. The strict comparison keeps songs with equal ids in their read order.
        for (int i = 2; i < result.length; ++i) {
            int j = i;
            MenuData song = result[i];
            while (song.id < result[j - 1].id) {
                result[j] = result[j - 1];
                --j;
            }
            result[j] = song;
        }
        return result;
    }

    private static MenuData findSong(int id) {
        if (songs != null) {
            for (int i = 0; i < songs.length; ++i) {
                if (songs[i].id != id) continue;
                // Side effect: remembers the matching position. Returns null when songs is not
                // loaded or no id matches.
                foundIndex = i;
                return songs[i];
            }
        }
        return null;
    }

    private static void writeDefaultRecord() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(false);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written byte. DataOutputStream does not buffer, so no flush is needed.
            byteArrayOutputStream.close();
            byteArrayOutputStream.close();
            writeRecord(1, 2, byteArrayOutputStream.toByteArray());
        }
        catch (IOException iOException) {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                return;
            }
            catch (IOException iOException2) {
                return;
            }
        }
        catch (Throwable throwable) {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            }
            catch (IOException iOException3) {
            }
            throw throwable;
        }
        try {
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (IOException iOException4) {
        }
    }
}
