public class MathUtil {
    public int getHeight() {
        return 0;
    }

    public static int clamp(int v, int lo, int hi) {
        return v;
    }
}
