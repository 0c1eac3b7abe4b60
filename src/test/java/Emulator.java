import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the real MIDlet in MicroEmulator without a window, inside the test's JVM, the way the host
 * starts it, and reaches the program's state through the MIDlet's own class loader.
 */
final class Emulator {
    /**
     * Negative key codes, passed unchanged to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    private final Class<?> gameMenu;

    private Emulator(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        // Loaded through the MIDlet's own loader. The test's own GameMenu class would have
        // separate statics.
        this.gameMenu = midlet.getClass().getClassLoader().loadClass("GameMenu");
    }

    /**
     * Starts the MIDlet with the given JAD properties ("Name: value" lines). With rmsFolder set,
     * record stores are kept in files under it, so a later start finds them again.
     */
    static Emulator start(File rmsFolder, String... jadLines) throws Exception {
        File jad = File.createTempFile("djhero", ".jad");
        jad.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8")) {
            // MIDlet-1 lists the name, icon (empty) and class DJHERO.
            w.write("MIDlet-1: DJHERO,,DJHERO\nMIDlet-Name: DJHERO\nMIDlet-Vendor: DJHERO\nMIDlet-Version: 1.0.0\n");
            for (String line : jadLines) {
                w.write(line + "\n");
            }
        }
        if (rmsFolder != null) {
            // Makes the file record stores end up under rmsFolder.
            System.setProperty("user.home", rmsFolder.getAbsolutePath());
        }
        // Compared with the MIDlet current before the start, so one left over from an earlier test
        // is not taken for the new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(rmsFolder == null
                ? new String[] {"--propertiesjad", jad.getPath(), "DJHERO"}
                : new String[] {"--rms", "file", "--propertiesjad", jad.getPath(), "DJHERO"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || midlet == before) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        return new Emulator(midlet);
    }

    Object get(String field) throws Exception {
        Field f = gameMenu.getDeclaredField(field);
        f.setAccessible(true);
        // A null instance means only static fields of GameMenu can be read.
        return f.get(null);
    }

    void set(String field, Object value) throws Exception {
        Field f = gameMenu.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    int screen() throws Exception {
        return ((Integer) get("currentScreen")).intValue();
    }

    /** Waits until the program shows the given screen, or fails after timeoutMs. */
    void waitForScreen(int screen, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (screen() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + screen + " not reached; still on " + screen());
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the screen and then until its menu has finished its intro and takes keys. */
    void waitForMenu(int screen, long timeoutMs) throws Exception {
        waitForScreen(screen, timeoutMs);
        // the screen is set a moment before its menu starts its intro
        Thread.sleep(150);
        // The deadline restarts after the screen appears, so the whole wait can take up to twice
        // timeoutMs.
        long end = System.currentTimeMillis() + timeoutMs;
        // navState 1 is the state in which the menu takes keys.
        while (((Integer) get("navState")).intValue() != 1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the menu of screen " + screen + " does not take keys");
            }
            Thread.sleep(20);
        }
    }

    Object canvas() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The host's own way into the MIDlet: life cycle, and key and pointer events for the display. */
    MIDletAccess access() {
        return MIDletBridge.getMIDletAccess(midlet);
    }

    DisplayAccess display() {
        return access().getDisplayAccess();
    }

    /** Presses and releases a key, as the device does, and lets frames pass. */
    void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        // Holding the key for 120 ms lets frames run while it is down.
        Thread.sleep(120);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** Ends the program as the host does, and its frame loop with it. */
    void stop() throws Exception {
        access().destroyApp(true);
        set("sleeperThread", null);
        midlet.notifyDestroyed();
    }

    DisplayComponent displayComponent() throws Exception {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Reads the private field context of J2SEDeviceDisplay, so this depends on MicroEmulator
        // internals.
        Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
        context.setAccessible(true);
        return ((EmulatorContext) context.get(device)).getDisplayComponent();
    }

    /** The next picture the host shows: width, height, then the pixels row by row. */
    int[] frame() throws Exception {
        // A one-element array, because the listener cannot assign a local. It also serves as the
        // lock.
        final int[][] shown = new int[1][];
        DisplayRepaintListener listener = new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                synchronized (shown) {
                    // Only the first repaint is kept.
                    if (shown[0] == null) {
                        int w = image.getWidth();
                        int h = image.getHeight();
                        int[] picture = new int[2 + w * h];
                        picture[0] = w;
                        picture[1] = h;
                        // Offset 2 and scan length w put the pixels after width and height. For
                        // example, 240x320 gives 76802 ints.
                        image.getRGB(picture, 2, w, 0, 0, w, h);
                        shown[0] = picture;
                        shown.notifyAll();
                    }
                }
            }
        };
        DisplayComponent component = displayComponent();
        component.addDisplayRepaintListener(listener);
        try {
            synchronized (shown) {
                long end = System.currentTimeMillis() + 3000;
                // Waits up to 3 s. wait(100) rechecks the deadline even without a notify.
                while (shown[0] == null && System.currentTimeMillis() < end) {
                    shown.wait(100);
                }
            }
        } finally {
            // Removed even after a timeout, so later repaints are not captured.
            component.removeDisplayRepaintListener(listener);
        }
        assertTrue("nothing is painted", shown[0] != null);
        Canvas canvas = (Canvas) canvas();
        // The captured picture must be as wide as the shown canvas.
        assertEquals(canvas.getWidth(), shown[0][0]);
        return shown[0];
    }
}
