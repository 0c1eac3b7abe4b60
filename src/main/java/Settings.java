public class Settings {
    public static int previewSoundId;
    public static boolean unlockAll;
}
