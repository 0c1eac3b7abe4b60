public class Font2 {
    public Font2(long ids) {
    }

    public int getHeight() {
        return 0;
    }

    public int stringWidth(String s) {
        return 0;
    }

    public int stringWidth(char[] s) {
        return 0;
    }

    public int charWidth(char c) {
        return 0;
    }

    public char[][] wrapText(String s, int maxWidth) {
        return null;
    }

    public void drawString(String s, int x, int y, int anchor) {
    }

    public void drawChars(char[] s, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
    }

    public void drawChars(char[] s, int x, int y) {
    }
}
