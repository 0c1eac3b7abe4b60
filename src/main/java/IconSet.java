public class IconSet {
    public static int[] sizes = new int[6];

    public IconSet(int archetype) {
    }

    public void setAnimation(int animation) {
    }

    public void setPosition(int x, int y) {
    }

    public void reset() {
    }

    public void draw() {
    }

    public void drawAt(int x, int y) {
    }
}
