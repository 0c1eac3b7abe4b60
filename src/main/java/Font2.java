import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font drawn from a one-row glyph sheet. The image id is the high 32 bits of the
 * constructor value, the glyph table id the low 32 bits. Image id -1 (the boot font), or a font
 * whose resources cannot be read, uses the system default font instead.
 */
public class Font2 {
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /** The glyph sheet; null for the system font. */
    private Image sheet;
    /** The system font used when there is no sheet. */
    private Font systemFont;
    private int lineHeight;
    private int glyphHeight;
    private int spacing;
    private char[] glyphChars;
    private short[] glyphX;
    private short[] glyphWidth;
    /** Glyph index of chars 0..255, -1 when absent. */
    private short[] latinIndex;
    /** Glyph index used for chars without a glyph ('?'), or -1. */
    private int fallback;

    public Font2(long ids) {
        // The high half is the image id and the low half, taken by the int cast, is the table id.
        // Example: 0x0000000500000007L gives image 5 and table 7.
        int imageId = (int) (ids >>> 32);
        if (imageId != -1) {
            try {
                load(imageId, (int) ids);
            } catch (Exception e) {
                // sheet is only set at the very end of load(). Any failure therefore leaves it
                // null, and the system font is used.
                sheet = null;
            }
        }
        if (sheet == null) {
            systemFont = Font.getDefaultFont();
            lineHeight = glyphHeight = systemFont.getHeight();
        }
    }

    /** Reads the sheet and the glyph table: s16 lineHeight; s8 spacing; u16 n; n x {u16 ch; s16 srcX; u8 width}. */
    private void load(int imageId, int dataId) throws Exception {
        byte[] png = GameMenu.loadBytes(imageId);
        GameMenu.uncache(imageId);
        // A missing image or table also returns with sheet still null, so the system font is used.
        if (png == null) {
            return;
        }
        Image image = Image.createImage(png, 0, png.length);
        DataInputStream in = GameMenu.openStream(dataId);
        if (in == null) {
            return;
        }
        try {
            lineHeight = in.readShort();
            spacing = in.readByte();
            int n = in.readUnsignedShort();
            glyphChars = new char[n];
            glyphX = new short[n];
            glyphWidth = new short[n];
            // Chars 0..255 get a direct lookup table. When a char appears twice, its first entry
            // is kept here.
            latinIndex = new short[256];
            for (int i = 0; i < 256; i++) {
                latinIndex[i] = -1;
            }
            int sheetWidth = image.getWidth();
            for (int i = 0; i < n; i++) {
                char ch = in.readChar();
                int x = in.readShort();
                int w = in.readUnsignedByte();
                // A cell outside the sheet would make drawRegion throw, so it is cut to the sheet.
                if (x < 0 || x > sheetWidth) {
                    x = 0;
                    w = 0;
                } else if (x + w > sheetWidth) {
                    w = sheetWidth - x;
                }
                glyphChars[i] = ch;
                glyphX[i] = (short) x;
                glyphWidth[i] = (short) w;
                // Chars from 256 up have no table entry. glyphIndex searches those from the end,
                // so for them the last duplicate wins.
                if (ch < 256 && latinIndex[ch] < 0) {
                    latinIndex[ch] = (short) i;
                }
            }
        } finally {
            in.close();
        }
        // The int field starts at 0. Setting it to -1 first makes a font without '?' get -1 here,
        // not glyph 0.
        fallback = -1;
        fallback = glyphIndex('?');
        glyphHeight = image.getHeight();
        // Setting sheet last marks the font as loaded; every method tests it to choose between the
        // sheet and the system font.
        sheet = image;
    }

    /** Glyph of a char, the '?' glyph when it has none, -1 when neither exists. */
    private int glyphIndex(char c) {
        if (c < 256) {
            int i = latinIndex[c];
            return i >= 0 ? i : fallback;
        }
        for (int i = glyphChars.length - 1; i >= 0; i--) {
            if (glyphChars[i] == c) {
                return i;
            }
        }
        return fallback;
    }

    /** Line advance. */
    public int getHeight() {
        return lineHeight;
    }

    public int lineHeight() {
        return getHeight();
    }

    public int getLineHeight() {
        return getHeight();
    }

    public int stringWidth(String s) {
        if (sheet == null) {
            return systemFont.stringWidth(s);
        }
        int w = 0;
        // The width includes the spacing after the last char, the same as the pen advance in
        // drawString.
        for (int i = s.length() - 1; i >= 0; i--) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    public int stringWidth(char[] s) {
        return charsWidth(s, 0, s.length);
    }

    private int charsWidth(char[] s, int offset, int length) {
        if (sheet == null) {
            return systemFont.charsWidth(s, offset, length);
        }
        int w = 0;
        for (int i = offset + length - 1; i >= offset; i--) {
            w += charWidth(s[i]);
        }
        return w;
    }

    /** Advance of one char: glyph width plus spacing, 0 when the char and '?' have no glyph. */
    public int charWidth(char c) {
        if (sheet == null) {
            return systemFont.charWidth(c);
        }
        int i = glyphIndex(c);
        return i < 0 ? 0 : glyphWidth[i] + spacing;
    }

    /**
     * Splits s into lines no wider than maxWidth. Returns {chars, lineStart[], lineLength[]}, the
     * last two holding one char-sized value per line. Lines break at blanks, tabs, after '@' and
     * at CR/LF; a word wider than maxWidth is split.
     */
    public char[][] wrapText(String s, int maxWidth) {
        // Line starts and lengths are stored as chars, so each holds values up to 65535.
        char[] text = s.toCharArray();
        int end = text.length;
        // Two scratch arrays are taken from GameMenu, and each finally block below hands one back.
        char[] starts = GameMenu.acquireCharArray();
        int lines = 0;
        char[] lineStarts;
        char[] lineLengths;
        try {
            char[] lengths = GameMenu.acquireCharArray();
            try {
                int pos = 0;
                while (pos < end) {
                    int brk = GameMenu.findWrapPosition(text, end, pos, this, maxWidth);
                    int next = GameMenu.skipWhitespace(text, end, brk);
                    if (next <= pos) {
                        // The first char alone is wider than maxWidth: it gets a line of its own.
                        brk = pos + 1;
                        next = GameMenu.skipWhitespace(text, end, brk);
                    }
                    // Both arrays are doubled together, so they always have the same capacity.
                    if (lines == starts.length) {
                        starts = grow(starts);
                        lengths = grow(lengths);
                    }
                    starts[lines] = (char) pos;
                    lengths[lines] = (char) (brk - pos);
                    lines++;
                    pos = next;
                }
                lineStarts = new char[lines];
                lineLengths = new char[lines];
                System.arraycopy(starts, 0, lineStarts, 0, lines);
                System.arraycopy(lengths, 0, lineLengths, 0, lines);
            } finally {
                GameMenu.releaseCharArray();
            }
        } finally {
            GameMenu.releaseCharArray();
        }
        return new char[][] {text, lineStarts, lineLengths};
    }

    private static char[] grow(char[] a) {
        char[] b = new char[a.length << 1];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** Left edge for the horizontal bits of anchor (HCENTER 1, RIGHT 8, else LEFT). */
    private static int alignX(int x, int width, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Example: width 41 centred at x 100 starts at x 80.
            return x - (width >> 1);
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - width;
        }
        return x;
    }

    /** Top edge for the vertical bits of anchor (VCENTER 2, BOTTOM 32 or BASELINE 64, else TOP). */
    private int alignY(int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - (glyphHeight >> 1);
        }
        // The glyph cells carry no baseline, so BASELINE is treated like BOTTOM: the cell's bottom
        // edge sits on y.
        if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            return y - glyphHeight;
        }
        return y;
    }

    public void drawString(String s, int x, int y, int anchor) {
        Graphics g = GameMenu.getGraphics();
        int left = alignX(x, stringWidth(s), anchor);
        int top = alignY(y, anchor);
        if (sheet == null) {
            g.setFont(systemFont);
            g.drawString(s, left, top, TOP_LEFT);
            return;
        }
        // Drawing stops once the pen passes the right edge of the clip, because later glyphs could
        // not show.
        int right = g.getClipX() + g.getClipWidth();
        int n = s.length();
        for (int i = 0; i < n && left < right; i++) {
            left += drawGlyph(g, s.charAt(i), left, top);
        }
    }

    /** Draws s[offset..offset+length) anchored at x,y, clipped to the rect and the current clip. */
    public void drawChars(char[] s, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
        Graphics g = GameMenu.getGraphics();
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        // clipRect intersects the given rect with the current clip. The old clip is restored after
        // the run is drawn.
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
        drawRun(g, s, offset, length, alignX(x, charsWidth(s, offset, length), anchor), alignY(y, anchor));
        g.setClip(oldX, oldY, oldW, oldH);
    }

    /** Draws the whole array with its top-left corner at x,y. */
    public void drawChars(char[] s, int x, int y) {
        drawRun(GameMenu.getGraphics(), s, 0, s.length, x, y);
    }

    private void drawRun(Graphics g, char[] s, int offset, int length, int left, int top) {
        // An empty run or an empty clip returns before any drawing.
        if (length <= 0 || g.getClipWidth() <= 0 || g.getClipHeight() <= 0) {
            return;
        }
        if (sheet == null) {
            g.setFont(systemFont);
            g.drawChars(s, offset, length, left, top, TOP_LEFT);
            return;
        }
        int right = g.getClipX() + g.getClipWidth();
        int end = offset + length;
        for (int i = offset; i < end && left < right; i++) {
            left += drawGlyph(g, s[i], left, top);
        }
    }

    /** Draws one glyph cell at x,y (top-left) and returns its advance. */
    private int drawGlyph(Graphics g, char c, int x, int y) {
        int i = glyphIndex(c);
        if (i < 0) {
            return 0;
        }
        int w = glyphWidth[i];
        // Cells cut to zero width by load() draw nothing but still advance by the spacing.
        if (w > 0) {
            g.drawRegion(sheet, glyphX[i], 0, w, glyphHeight, 0, x, y, TOP_LEFT);
        }
        return w + spacing;
    }
}
