public class Platform {
    public static boolean supportsHqSwitch;
}
