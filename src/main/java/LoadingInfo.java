public class LoadingInfo {
    public static String statusText = "";
}
