public class MenuLayout {
    public int x, y;
    public MathUtil[] items;

    public MenuLayout(int layoutId) {
    }

    public void setAnimation(int animation) {
    }

    public boolean update(int ms) {
        return true;
    }

    public void update() {
    }

    public void draw() {
    }

    public LayoutRect getRect(int id) {
        return null;
    }

    public void setOffset(int animation) {
    }
}
