import javax.microedition.media.Manager;

/** Device capabilities, probed once. */
public class Platform {
    /** True when the device can play MP3 audio, so the HQ sound switch may be offered. */
    public static boolean supportsHqSwitch = supportsMp3();

    /**
     * Evaluated once when the class loads. Any Throwable, such as missing MMAPI classes, gives
     * false.
     */
    private static boolean supportsMp3() {
        try {
            // A null protocol asks for the content types of all protocols.
            String[] types = Manager.getSupportedContentTypes(null);
            for (int i = 0; types != null && i < types.length; i++) {
                if ("audio/mpeg".equals(types[i]) || "audio/mp3".equals(types[i])) {
                    return true;
                }
            }
        } catch (Throwable t) {
            // no MMAPI or no answer: treat as unsupported
        }
        return false;
    }
}
