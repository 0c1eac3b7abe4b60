public class GameLoop {
    public static void init() {
    }

    public static void update() {
    }

    public static void clear() {
    }
}
