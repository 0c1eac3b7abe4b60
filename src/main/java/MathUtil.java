/**
 * One drawn item of a MenuLayout: a sprite animation (kind 0) or a filled rect (kind 1). Declared
 * coordinates are relative to the layout origin; screenX/screenY/visible are the live state that
 * MenuLayout.update() computes.
 */
public class MathUtil {
    int kind;
    /** kind 0: archetype; kind 1: high 16 bits of the colour. */
    int a;
    /** kind 0: animation; kind 1: low 16 bits of the colour. */
    int b;
    int x, y, width, height;
    int screenX, screenY;
    /**
     * Starts true, so an item is shown until update() hides it.
     */
    boolean visible = true;
    /** The player of a kind 0 item. */
    IconSet icon;

    /** Declared height of the item. */
    public int getHeight() {
        return height;
    }

    /**
     * Expects lo <= hi. Otherwise the result is lo or hi, depending on v.
     */
    public static int clamp(int v, int lo, int hi) {
        if (v < lo) {
            return lo;
        }
        if (v > hi) {
            return hi;
        }
        return v;
    }
}
