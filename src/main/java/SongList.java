/**
 * The built-in songs, as parallel tables indexed by GameMenu.currentIndex. A song can be played
 * offline when its results entry (its audio) is not 0.
 */
public class SongList {
    /** Title string ids for the loading tips; 0 = no title string. Index > 16 is used online only. */
    public static int[] StringIds = new int[17];
    /** Song ids, matched against MenuData.id of the song list 0x030001A3. */
    public static int[] songIds = {1, 2, 3, 4, 5, 6};
    /** Audio of each song: kind 0x0B = MIDI, 0x0A = mp3; 0 = download only. */
    public static int[] results = {0x0B000320, 0x0B000321, 0x0B000322, 0x0B000323, 0x0B000324, 0x0B000325};
    /** Chart of each song (kind 0x03 data, read by GameData.reset). */
    public static int[] chartIds = {0x03000300, 0x03000301, 0x03000302, 0x03000303, 0x03000304, 0x03000305};
}
