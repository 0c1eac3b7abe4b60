/**
 * Holds static values only.
 */
public class Settings {
    /** Music started when the song list opens: the menu MIDI that boot screen 13 prepares. */
    public static int previewSoundId = 0x0B0001A4;
    /** With cheats on, unlocks every song when the song list opens; set by no menu. */
    public static boolean unlockAll;
}
