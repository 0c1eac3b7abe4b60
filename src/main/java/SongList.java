/**
 * The built-in songs, as parallel tables indexed by GameMenu.currentIndex. A song can be played
 * offline when its audioIds entry (its audio) is not 0.
 */
public class SongList {
    /**
     * Title string ids (0x21FF0330 + n, songs 1..8) for the tips on the loading screen; 0 = unused.
     * Index > 16 is used online only. State 100 opens its loading panel only with a tip, so at
     * least one id must be set.
     */
    public static int[] tipTitleIds = {0x21FF0330, 0x21FF0331, 0x21FF0332, 0x21FF0333, 0x21FF0334, 0x21FF0335,
            0x21FF0336, 0x21FF0337, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** Song ids, matched against MenuData.id of the song list 0x030001A3. */
    public static int[] songIds = {1, 2, 3, 4, 5, 6};
    /** Audio of each song: kind 0x0B = MIDI, 0x0A = mp3; 0 = download only. */
    public static int[] audioIds = {0x0B000320, 0x0B000321, 0x0B000322, 0x0B000323, 0x0B000324, 0x0B000325};
    /** Chart of each song (kind 0x03 data, read by GameData.reset). */
    public static int[] chartIds = {0x03000300, 0x03000301, 0x03000302, 0x03000303, 0x03000304, 0x03000305};
}
