public class RecordStore2 {
    public static boolean enabled = true;
    public static boolean dirty;

    public static void init() {
    }

    public static void finishInit() {
    }

    public static int indexOf(int songId) {
        return -1;
    }

    public static boolean hasChart(int songId) {
        return false;
    }

    public static void storeChart(int songId, byte[] part0, byte[] part1) {
    }

    public static void deleteChart(int songId) {
    }

    public static void commit() {
    }
}
