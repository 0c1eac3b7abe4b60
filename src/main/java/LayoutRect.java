public class LayoutRect {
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
