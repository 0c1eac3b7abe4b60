/**
 * Status line drawn under the loading dots (screens 2, 3 and 5) when cheats are on.
 * RecordStore2 reports the song cache state here during boot.
 */
public class LoadingInfo {
    /**
     * Starts empty rather than null, so it can be drawn before any status is reported.
     */
    public static String statusText = "";
}
