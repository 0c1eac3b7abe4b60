/*
 * Connects the canvas callbacks to GameMenu's static state: run() hands its thread to
 * GameMenu.runLoop, paint stores the Graphics before GameMenu.paint draws, and show/hide notices
 * start or pause the game unless GameMenu.ignoreNotify is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: its thread runs GameMenu's frame loop, and every paint, key, pointer,
 * size and visibility event is handed on to GameMenu.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
    public GameCanvas() {
        setFullScreenMode(true);
        setCommandListener(this);
    }

    public void run() {
        GameMenu.runLoop();
    }

    protected void paint(Graphics g) {
        // This must come first, since Font2 and Cursor draw through GameMenu.getGraphics() rather
        // than a passed Graphics.
        GameMenu.setGraphics(g);
        GameMenu.paint();
    }

    /**
     * Presses and releases share one handler; the boolean tells them apart.
     */
    protected void keyPressed(int keyCode) {
        GameMenu.handleKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        GameMenu.handleKey(keyCode, false);
    }

    protected void pointerPressed(int x, int y) {
        GameMenu.pointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        GameMenu.pointerReleased(x, y);
    }

    protected void pointerDragged(int x, int y) {
        GameMenu.pointerDragged(x, y);
    }

    protected void sizeChanged(int w, int h) {
        GameMenu.updateScreenSize(w, h);
    }

    protected void showNotify() {
        // With ignoreNotify set, visibility changes neither restart nor pause the game.
        if (!GameMenu.ignoreNotify) {
            GameMenu.start();
        }
    }

    protected void hideNotify() {
        if (!GameMenu.ignoreNotify) {
            GameMenu.pauseGame(true);
        }
    }

    public void commandAction(Command c, Displayable d) {
        GameMenu.handleCommand(c);
    }
}
