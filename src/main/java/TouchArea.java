/**
 * A rectangle of the screen that reacts to the pointer. GameMenu.runLoop hit-tests the registered
 * areas every frame (topmost first), moves draggable ones, keeps pressed up to date and calls
 * fireEvent on a press inside the area and on every release.
 */
public class TouchArea {
    public int x, y, width, height, type;
    public boolean active, draggable, pressed;
    public int lastX, lastY, holdTime;
    /** Key bits reported with GameMenu.setFlag when the area is pressed; 0 = none. */
    public int key;

    /**
     * Event 0 is a press inside the area, 1 a release inside it, 2 a release outside it. A press
     * makes the area active and reports its key bits as a new key press; for a type 9 area it also
     * starts the hold timer, which a release stops again before it fires.
     */
    public static void fireEvent(TouchArea area, int event) {
        // A null area is ignored, so a hit test that found nothing can be passed straight in.
        if (area == null) {
            return;
        }
        if (event == 0) {
            area.active = true;
            if (area.type == 9) {
                // holdTime 0 starts the hold timer and -1 means it is stopped.
                area.holdTime = 0;
            }
            if (area.key != 0) {
                GameMenu.setFlag(area.key);
            }
        } else {
            // Releases do not clear active. Only a running type 9 timer is stopped here.
            if (area.type == 9 && area.holdTime >= 0) {
                area.holdTime = -1;
            }
        }
    }

    /** Creates an area of the given type and key bits. */
    static TouchArea create(int type, int key) {
        TouchArea area = new TouchArea();
        area.type = type;
        area.key = key;
        // New areas start active.
        area.active = true;
        return area;
    }
}
