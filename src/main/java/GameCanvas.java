import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    public void run() {
    }

    protected void paint(Graphics g) {
    }
}
