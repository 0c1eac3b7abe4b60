public class Cursor {
    public static boolean upVisible, downVisible, leftVisible, rightVisible, centerVisible;
    public static IconSet upArrow, downArrow, leftArrow, rightArrow;
    public static Cursor titleText = new Cursor(), bodyText = new Cursor();

    public static void update(int ms) {
    }

    public static void draw() {
    }

    public static void reset() {
    }

    public static void stop() {
    }

    public static void showArrows() {
    }

    public static void hideArrows() {
    }

    public static boolean contains(int px, int py, int x, int y, int width, int height) {
        return false;
    }

    public static void setScroll(int percent) {
    }

    public static void resetMarquee() {
    }

    public void draw(String s, int x, int y, int width, Font2 font, int anchor) {
    }
}
