public class TextInput {
    public static String text;
    public static boolean accepted;

    public static void reset() {
    }

    public static void show() {
    }
}
