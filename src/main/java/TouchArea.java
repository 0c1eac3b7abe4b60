public class TouchArea {
    public int x, y, width, height, type;
    public boolean active, draggable, pressed;
    public int lastX, lastY, holdTime;

    public static void fireEvent(TouchArea area, int event) {
    }
}
