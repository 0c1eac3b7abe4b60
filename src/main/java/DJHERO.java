import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The game itself lives in GameMenu's static state; this class starts it, hands the
 * life-cycle calls on to it and runs GameMenu's background tasks on worker threads.
 */
public class DJHERO extends MIDlet implements Runnable {
    /** Selects how screen 40 opens a pending link; any other value than the ones GameMenu tests
     * opens it with platformRequest and then ends the MIDlet. */
    public static String platform = "";
    /** When set, playing a sound stops every other sound first. */
    public static boolean exclusiveSound;
    /** When set, loadPlayer makes a new player even when one is cached. */
    public static boolean forceReload;
    public static boolean connected;

    private boolean started;

    protected void startApp() {
        // startApp runs again after every pause. The canvas and the config are set up only the
        // first time, while GameMenu.start() runs on every call.
        if (!started) {
            started = true;
            GameMenu.game = this;
            GameMenu.loadConfig(true);
            Display.getDisplay(this).setCurrent(GameMenu.createCanvas());
        }
        GameMenu.start();
    }

    protected void pauseApp() {
        GameMenu.pauseGame(true);
    }

    protected void destroyApp(boolean unconditional) {
        GameMenu.stopAllSounds();
    }

    /** Runs the background task that dispatch (or GameMenu.startThread) selected. */
    public void run() {
        GameMenu.runWorker();
    }

    /** Starts background task number task on a new thread, with args for it to read. */
    public static void dispatch(int task, Object[] args) {
        // The task and its args reach the new thread through GameMenu's static fields, which
        // runWorker reads. task must be a valid index of GameMenu.threads.
        GameMenu.workerTask = task;
        GameMenu.workerArgs = args;
        GameMenu.threads[task] = new Thread(GameMenu.game);
        GameMenu.threads[task].start();
    }

    public static void startTask(int task, Object[] args) {
        dispatch(task, args);
    }
}
