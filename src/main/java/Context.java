public class Context {
    public static Object state;
    public static boolean showCursor;

    public static void refresh() {
    }
}
