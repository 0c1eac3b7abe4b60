/**
 * One named rect of a MenuLayout in screen coordinates (x, y = top-left), filled by
 * MenuLayout.getRect. totalWidth is the declared width; visible is false while the current
 * animation hides the rect.
 */
public class LayoutRect {
    /**
     * The fields are public and written directly by MenuLayout.getRect; the getters only read
     * them.
     */
    public int x, y, width, height, totalWidth;
    public boolean visible;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
