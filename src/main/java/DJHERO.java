import javax.microedition.midlet.MIDlet;

public class DJHERO extends MIDlet implements Runnable {
    public static String platform = "";
    public static boolean exclusiveSound;
    public static boolean forceReload;
    public static boolean connected;

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void run() {
    }

    public static void dispatch(int task, Object[] args) {
    }
}
