public class SongList {
    public static int[] StringIds = new int[0];
    public static int[] songIds = new int[0];
    public static int[] results = new int[0];
}
