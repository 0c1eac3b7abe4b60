import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A system text box shown over the game. OK stores the typed text and sets accepted; OK and
 * Cancel both return to the screen that was shown before.
 */
public class TextInput implements CommandListener {
    public static String text;
    public static boolean accepted;

    private static final int MAX_LENGTH = 64;
    private static final TextInput listener = new TextInput();
    private static final Command okCommand = new Command("OK", Command.OK, 1);
    private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    /**
     * The screen that OK and Cancel return to. A TextBox is never stored here.
     */
    private static Displayable previous;

    private TextInput() {
    }

    public static void reset() {
        text = null;
        accepted = false;
    }

    /** Makes the text box current, starting with text. */
    public static void show() {
        Display display = Display.getDisplay(GameMenu.game);
        Displayable current = display.getCurrent();
        // Showing again over an open box keeps the earlier game screen as the return target.
        if (!(current instanceof TextBox)) {
            previous = current;
        }
        String initial = text == null ? "" : text;
        // TextBox throws IllegalArgumentException if the initial text is longer than its maximum
        // size.
        if (initial.length() > MAX_LENGTH) {
            initial = initial.substring(0, MAX_LENGTH);
        }
        TextBox box = new TextBox("Enter text", initial, MAX_LENGTH, TextField.ANY);
        box.addCommand(okCommand);
        box.addCommand(cancelCommand);
        box.setCommandListener(listener);
        display.setCurrent(box);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Cancel leaves text and accepted unchanged. Call reset() before show() to tell a
            // cancel apart.
            text = ((TextBox) d).getString();
            accepted = true;
        }
        // With no earlier screen, the box stays shown.
        if (previous != null) {
            Display.getDisplay(GameMenu.game).setCurrent(previous);
        }
    }
}
