/**
 * The in-song screen (states 101-106 and 108): the three lanes with the notes coming down to
 * the hit line, score, streak, bonus, song progress, the chosen deck and character, and the
 * countdowns.
 */
public class Context {
    /** Non-null while the game owns the screen (a chart is loaded for states 100/101). */
    public static Object state;
    /** Shows the pointer marker (with cheats on) once the pointer is used. */
    public static boolean showCursor;

    // Field geometry, from layout().
    static int width, height, hudHeight, laneWidth, laneX, fieldTop, hitY, noteHeight;

    /**
     * Bright colour of each lane, indexed by lane 0 to 2, used for the hit markers, normal notes
     * and their hold tails; scratch notes use SCRATCH_COLOR instead.
     */
    private static final int[] LANE_COLORS = {0x20C040, 0xE02828, 0x2868F0};
    /**
     * Dark background fill of each lane column, in the same lane order as LANE_COLORS.
     */
    private static final int[] LANE_DARK = {0x0C2412, 0x2A0C0C, 0x0C1430};
    private static final int SCRATCH_COLOR = 0xF0C820, FADE_COLOR = 0xC050F0, BONUS_COLOR = 0xFFD040;

    /** Deck (0x0200012D + gameType) and character (0x02000127 + bankIndex) pictures. */
    private static GameMenu deckImage, characterImage;
    /**
     * Resource ids of the pictures now held in deckImage and characterImage; loadImages compares
     * against them so an unchanged choice is not loaded again.
     */
    private static int deckId, characterId;

    /** Computes the field geometry for the current screen size. */
    static void layout() {
        // Sizes follow the screen. With a 240 by 320 screen, laneWidth is min((240-16)/3, 64) = 64
        // and laneX is (240-192)/2 = 24. hitY is 320 - max(64, 40) = 256 and noteHeight is 64/5 =
        // 12.
        width = GameMenu.screenWidth;
        height = GameMenu.screenHeight;
        // Without a main font a 12 pixel line height is assumed, so hudHeight still gets its 24
        // pixel minimum.
        int fontHeight = GameMenu.mainFont != null ? GameMenu.mainFont.getHeight() : 12;
        hudHeight = Math.max(fontHeight + 6, 24);
        laneWidth = Math.max(12, Math.min((width - 16) / 3, 64));
        laneX = (width - 3 * laneWidth) >> 1;
        fieldTop = hudHeight + 3;
        // The hit line sits a fifth of the height, and at least 40 pixels, above the bottom;
        // drawBand fills the strip left below it.
        hitY = height - Math.max(height / 5, 40);
        noteHeight = Math.max(6, laneWidth / 5);
    }

    /** Places the touch areas: three lane columns, the top bar (bonus) and its right corner (pause). */
    static void placeAreas(TouchArea[] areas) {
        // The areas must match what refresh draws, so the geometry is recomputed first if the
        // screen size changed since the last layout.
        if (width != GameMenu.screenWidth || height != GameMenu.screenHeight) {
            layout();
        }
        // areas needs at least five entries: 0 to 2 are the lane columns, which reach past the hit
        // line to the bottom of the screen.
        for (int lane = 0; lane < 3; lane++) {
            set(areas[lane], laneX + lane * laneWidth, fieldTop, laneWidth, height - fieldTop);
        }
        // The pause square is at least 32 pixels wide, and area 3, the bonus bar, takes the rest
        // of the top bar to its left.
        int pause = Math.max(hudHeight, 32);
        set(areas[3], 0, 0, width - pause, hudHeight);
        set(areas[4], width - pause, 0, pause, pause);
    }

    private static void set(TouchArea area, int x, int y, int w, int h) {
        area.x = x;
        area.y = y;
        area.width = w;
        area.height = h;
    }

    /** Loads the pictures of the chosen deck and character (worker thread, from GameData.reset). */
    static void loadImages() {
        // instrumentIndex 1 picks the second deck picture and any other value the first; an
        // artistIndex outside 0 to 2 falls back to character 0.
        int deck = 0x0200012D + (GameMenu.instrumentIndex == 1 ? 1 : 0);
        int character = 0x02000127 + (GameMenu.artistIndex < 0 || GameMenu.artistIndex > 2 ? 0 : GameMenu.artistIndex);
        if (deck != deckId) {
            deckImage = loadImage(deck);
            deckId = deck;
        }
        if (character != characterId) {
            characterImage = loadImage(character);
            characterId = character;
        }
    }

    /**
     * Returns null when the bytes are missing or loading throws; the draw code then skips that
     * picture.
     */
    private static GameMenu loadImage(int id) {
        try {
            byte[] data = GameMenu.loadBytes(id);
            return data != null ? new GameMenu(data) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Paints the song screen (screens >= 100 except 100 and 107). */
    public static void refresh() {
        // Nothing is painted while no graphics context is available.
        if (GameMenu.getGraphics() == null) {
            return;
        }
        if (width != GameMenu.screenWidth || height != GameMenu.screenHeight) {
            layout();
        }
        int screen = GameMenu.currentScreen;

        // Paint order matters: background, band, lanes, notes, top bar, then the centred messages
        // over everything.
        GameMenu.setClip(0, 0, width, height);
        GameMenu.setColor(0x08080E);
        GameMenu.fillRect(0, 0, width, height);
        drawBand();
        drawLanes();
        if (GameData.loaded) {
            drawNotes();
        }
        drawHud();

        Font2 big = GameMenu.menuFont != null ? GameMenu.menuFont : GameMenu.mainFont;
        int middle = fieldTop + (hitY - fieldTop) / 2;
        if (screen == 104 || screen == 105) {
            // Screens 104 and 105 count 2500 ms from beginTime. (left + 999) / 1000 rounds up, so
            // 1500 ms left shows 2, 1 ms shows 1, and zero or less shows "Go!".
            long left = 2500 - (System.currentTimeMillis() - GameData.beginTime);
            drawTitle(middle);
            centre(big, left > 0 ? String.valueOf((left + 999) / 1000) : "Go!", middle);
        } else if (screen == 108) {
            // the timer that state 108 runs, from 2999 down
            long left = GameMenu.countdownMs + 1;
            // With countdownMs at 2999 the display is (3000 + 999) / 1000 = 3. With countdownMs at
            // 0 it still shows 1, and "Go!" appears only once countdownMs reaches -1.
            centre(big, left > 0 ? String.valueOf((left + 999) / 1000) : "Go!", middle);
        } else if (screen == 101 && GameData.loaded) {
            // The clock is negative before the first beat. "Ready" shows until 600 ms before the
            // start and "Go!" until 400 ms after it. "Bonus!" shows during the first 1200 ms of a
            // running bonus.
            if (GameData.clock < -600) {
                centre(big, "Ready", middle);
            } else if (GameData.clock < 400) {
                centre(big, "Go!", middle);
            } else if (GameData.bonusLeft > GameData.BONUS_MS - 1200) {
                centre(big, "Bonus!", middle);
            }
        }
    }

    /**
     * Draws nothing when the font is missing; anchor 3 is the same code used for the multiplier
     * and streak labels.
     */
    private static void centre(Font2 font, String s, int y) {
        if (font != null) {
            GameMenu.setColor(0xFFFFFF);
            font.drawString(s, width >> 1, y, 3);
        }
    }

    /** Song title and difficulty over the countdown. */
    private static void drawTitle(int middle) {
        Font2 font = GameMenu.mainFont;
        MenuData song = GameMenu.currentEntry;
        if (font == null) {
            return;
        }
        GameMenu.setColor(0xFFFFFF);
        // Starts three lines above the field middle, so the title and difficulty sit above the
        // countdown digits.
        int y = middle - font.getHeight() * 3;
        if (song != null && song.titles != null && song.titles[0] != null) {
            Cursor.titleText.draw(song.titles[0], 4, y, width - 8, font, 1);
            y += font.getHeight();
        }
        // The difficulty label is the string whose id is the fixed base plus selectedDifficulty.
        String level = GameMenu.getString(570360065 + GameMenu.selectedDifficulty);
        if (level != null) {
            font.drawString(level, width >> 1, y, 17);
        }
    }

    /** Below the hit line: deck on the left, character on the right, clipped to the band. */
    private static void drawBand() {
        // The band starts under the hit marker, which is noteHeight tall; on screens too short to
        // leave a band nothing is drawn.
        int top = hitY + noteHeight;
        int band = height - top;
        if (band <= 0) {
            return;
        }
        GameMenu.setColor(0x000000);
        GameMenu.fillRect(0, top, width, band);
        // Each picture is clipped to its outer third, keeping the centre free for the multiplier
        // and streak. A 40 pixel image in a 52 pixel band is drawn 6 pixels below its top.
        int third = width / 3;
        if (deckImage != null) {
            GameMenu.setClip(0, top, third, band);
            deckImage.draw(4, top + ((band - deckImage.getHeight()) >> 1));
        }
        if (characterImage != null) {
            GameMenu.setClip(width - third, top, third, band);
            characterImage.draw(width - 4 - characterImage.getWidth2(), top + ((band - characterImage.getHeight()) >> 1));
        }
        // The full clip is restored before the centre text.
        GameMenu.setClip(0, 0, width, height);
        Font2 font = GameMenu.mainFont;
        if (font != null && GameData.loaded) {
            GameMenu.setColor(0xFFFFFF);
            int y = top + (band >> 1);
            // The multiplier is drawn half a line above the band middle and the streak half a line
            // below it.
            font.drawString("x" + GameData.multiplier, width >> 1, y - (font.getHeight() >> 1), 3);
            font.drawString(String.valueOf(GameData.streak), width >> 1, y + (font.getHeight() >> 1), 3);
        }
    }

    private static void drawLanes() {
        // Lane backgrounds run from fieldTop to the bottom edge of the hit marker.
        int fieldHeight = hitY + noteHeight - fieldTop;
        for (int lane = 0; lane < 3; lane++) {
            int x = laneX + lane * laneWidth;
            GameMenu.setColor(LANE_DARK[lane]);
            GameMenu.fillRect(x, fieldTop, laneWidth, fieldHeight);
            GameMenu.setColor(0x303040);
            GameMenu.drawLine(x, fieldTop, x, hitY + noteHeight);
        }
        int right = laneX + 3 * laneWidth;
        GameMenu.drawLine(right, fieldTop, right, hitY + noteHeight);
        // While a bonus runs, 3 pixel gold strips sit just outside the left and right lane lines.
        if (GameData.bonusLeft > 0) {
            // the bonus frames the field
            GameMenu.setColor(BONUS_COLOR);
            GameMenu.fillRect(laneX - 3, fieldTop, 3, fieldHeight);
            GameMenu.fillRect(right + 1, fieldTop, 3, fieldHeight);
        }
        GameMenu.setColor(0xFFFFFF);
        GameMenu.drawLine(laneX, hitY, right - 1, hitY);
        int half = noteHeight >> 1;
        for (int lane = 0; lane < 3; lane++) {
            int x = laneX + lane * laneWidth + 3;
            GameMenu.setColor(LANE_COLORS[lane]);
            // A lane's marker is filled while the lane is held or its flash counter is positive,
            // and drawn as an outline otherwise.
            if (GameData.laneHeld[lane] || GameData.laneFlash[lane] > 0) {
                GameMenu.fillRect(x, hitY - half, laneWidth - 6, noteHeight);
            } else {
                GameMenu.drawRect(x, hitY - half, laneWidth - 7, noteHeight - 1);
            }
        }
    }

    /** Notes from the hit line up to one travel time ahead. */
    private static void drawNotes() {
        // A note t ms ahead is drawn (t - clock) * span / travel above the hit line. With span 229
        // and travel 2000, a note 1000 ms ahead is 114 pixels up.
        int span = hitY - fieldTop;
        int clock = GameData.clock;
        // A travel time of 0 or less becomes 1, so the divisions below cannot divide by zero.
        int travel = GameData.travelMs > 0 ? GameData.travelMs : 1;
        int half = noteHeight >> 1;
        // Clipped to the field so notes and tails above fieldTop are cut off.
        GameMenu.setClip(0, fieldTop, width, hitY + noteHeight - fieldTop);
        // The loop starts at firstOpen and stops at the first note too far ahead, so the note
        // arrays must be in ascending time order.
        for (int i = GameData.firstOpen; i < GameData.noteCount; i++) {
            int t = GameData.noteTime[i];
            // The extra tenth lets notes enter from just above the field. With travel 2000, notes
            // up to 2200 ms ahead are drawn.
            if (t - clock > travel + travel / 10) {
                break;
            }
            byte noteState = GameData.noteState[i];
            // Only pending and holding notes are drawn; other notes are skipped without ending the
            // loop.
            if (noteState != GameData.PENDING && noteState != GameData.HOLDING) {
                continue;
            }
            int type = GameData.noteType[i];
            int lane = GameData.noteLane[i];
            int y = hitY - (t - clock) * span / travel;
            // A held note's head stays on the hit line while its tail end keeps falling toward it.
            if (noteState == GameData.HOLDING) {
                y = hitY;
            }
            int x = laneX + lane * laneWidth;
            int length = GameData.noteLength[i];
            if (length > 0) {
                // The tail ends where t + length maps on screen and is 5 pixels wide while held, 3
                // otherwise.
                int endY = hitY - (t + length - clock) * span / travel;
                GameMenu.setColor(type == GameData.SCRATCH ? SCRATCH_COLOR : LANE_COLORS[lane]);
                int tail = noteState == GameData.HOLDING ? 5 : 3;
                GameMenu.fillRect(x + (laneWidth - tail) / 2, endY, tail, y - endY);
            }
            // Fades are drawn across the field instead of in their lane and skip the phrase
            // outline.
            if (type == GameData.FADE_LEFT || type == GameData.FADE_RIGHT) {
                drawFade(type == GameData.FADE_LEFT, y);
                continue;
            }
            int color = type == GameData.SCRATCH ? SCRATCH_COLOR : LANE_COLORS[lane];
            GameMenu.setColor(color);
            GameMenu.fillRect(x + 4, y - half, laneWidth - 8, noteHeight);
            if (type == GameData.SCRATCH) {
                // zigzag marks a scratch
                GameMenu.setColor(0x000000);
                // The zigzag step is at least 3 pixels, and only whole steps that fit inside the
                // note are drawn.
                int step = Math.max(3, (laneWidth - 8) / 4);
                for (int sx = x + 4; sx + step <= x + laneWidth - 4; sx += step) {
                    GameMenu.drawLine(sx, y + half - 1, sx + step / 2, y - half);
                    GameMenu.drawLine(sx + step / 2, y - half, sx + step, y + half - 1);
                }
            }
            // A non-negative notePhrase gets an outline, gold while a bonus runs and white
            // otherwise.
            if (GameData.notePhrase[i] >= 0) {
                GameMenu.setColor(GameData.bonusLeft > 0 ? BONUS_COLOR : 0xFFFFFF);
                GameMenu.drawRect(x + 3, y - half - 1, laneWidth - 7, noteHeight + 1);
            }
        }
        GameMenu.setClip(0, 0, width, height);
    }

    /** A fade: a bar from the middle of the field to its left or right edge, with an arrow head. */
    private static void drawFade(boolean left, int y) {
        // The bar runs from the middle of the three lanes to 2 pixels inside the left or right
        // edge. The arrow head sits at that outer end and opens back toward the middle.
        int middle = laneX + (3 * laneWidth >> 1);
        int from = left ? laneX + 2 : middle;
        int to = left ? middle : laneX + 3 * laneWidth - 2;
        int half = noteHeight >> 1;
        GameMenu.setColor(FADE_COLOR);
        // The bar is a quarter of noteHeight thick, and at least 2 pixels.
        GameMenu.fillRect(from, y - (half >> 1), to - from, Math.max(2, half));
        int tip = left ? from : to;
        int back = left ? tip + noteHeight : tip - noteHeight;
        GameMenu.drawLine(tip, y, back, y - half);
        GameMenu.drawLine(tip, y, back, y + half);
    }

    /** Top bar: score, bonus charges, pause mark; song progress under it. */
    private static void drawHud() {
        GameMenu.setColor(0x000000);
        GameMenu.fillRect(0, 0, width, hudHeight);
        Font2 font = GameMenu.mainFont;
        if (font != null) {
            GameMenu.setColor(0xFFFFFF);
            // The score is left-aligned 4 pixels in, on the middle of the top bar.
            font.drawString(String.valueOf(GameData.score), 4, hudHeight >> 1, 6);
        }
        // bonus charges as boxes, filled while stored, and the running bonus as a bar
        int box = Math.max(6, hudHeight / 3);
        int x = width >> 1;
        for (int i = 0; i < GameData.MAX_CHARGES; i++) {
            // The boxes are centred on the screen middle. If MAX_CHARGES were 3 with 8 pixel
            // boxes, indices 0 to 2 would start at x - 15, x - 4 and x + 7.
            int bx = x + (i - GameData.MAX_CHARGES / 2) * (box + 3) - (box >> 1);
            GameMenu.setColor(BONUS_COLOR);
            // The first bonusCharges boxes are filled and the rest are outlined.
            if (i < GameData.bonusCharges) {
                GameMenu.fillRect(bx, (hudHeight - box) >> 1, box, box);
            } else {
                GameMenu.drawRect(bx, (hudHeight - box) >> 1, box - 1, box - 1);
            }
        }
        if (GameData.bonusLeft > 0) {
            int full = GameData.MAX_CHARGES * (box + 3);
            GameMenu.setColor(BONUS_COLOR);
            // The bar width is full * bonusLeft / BONUS_MS, so it starts at the full box-row width
            // and shrinks to nothing.
            GameMenu.fillRect(x - (full >> 1), hudHeight - 3, full * GameData.bonusLeft / GameData.BONUS_MS, 2);
        }
        // pause mark in the top right corner (the pause touch area)
        int bar = Math.max(2, hudHeight / 8);
        // Two bars, each a bar width wide, are set a bar width apart near the right edge.
        int px = width - hudHeight / 2 - bar * 2;
        int py = hudHeight / 4;
        GameMenu.setColor(0xFFFFFF);
        GameMenu.fillRect(px, py, bar, hudHeight / 2);
        GameMenu.fillRect(px + bar * 2, py, bar, hudHeight / 2);
        // progress
        int end = GameData.endTime > 0 ? GameData.endTime : 1;
        int done = Math.max(0, Math.min(GameData.clock, end));
        GameMenu.setColor(0x303040);
        GameMenu.fillRect(0, hudHeight, width, 2);
        GameMenu.setColor(0x80C0FF);
        GameMenu.fillRect(0, hudHeight, (int) ((long) width * done / end), 2);
    }
}
