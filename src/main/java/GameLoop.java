/** Screen-level hooks: overlay set-up, relayout after a size or orientation change, teardown. */
public class GameLoop {
    /**
     * After the fonts and archetype 10 are loaded: creates the overlay icons once and restarts
     * their animations. Safe to call again.
     */
    public static void init() {
        // All five icons are created together, so one null check covers them all.
        if (Cursor.upArrow == null) {
            Cursor.upArrow = new Cursor.Arrow(Cursor.ANIM_UP);
            Cursor.downArrow = new Cursor.Arrow(Cursor.ANIM_DOWN);
            Cursor.leftArrow = new Cursor.Arrow(Cursor.ANIM_LEFT);
            Cursor.rightArrow = new Cursor.Arrow(Cursor.ANIM_RIGHT);
            Cursor.centerMark = new Cursor.Arrow(Cursor.ANIM_CENTER);
        } else {
            // Later calls keep the same icon objects and only restart each animation from its
            // first step.
            Cursor.upArrow.setAnimation(Cursor.ANIM_UP);
            Cursor.downArrow.setAnimation(Cursor.ANIM_DOWN);
            Cursor.leftArrow.setAnimation(Cursor.ANIM_LEFT);
            Cursor.rightArrow.setAnimation(Cursor.ANIM_RIGHT);
            Cursor.centerMark.setAnimation(Cursor.ANIM_CENTER);
        }
    }

    /**
     * Relayout hook: every open widget is laid out again for the new screen size. Several of
     * them reopen themselves through Cursor.reset(), which closes the others, so the set of open
     * widgets is restored around each call.
     */
    public static void update() {
        // The open set is read once, before any relayout, because widgets that reopen through
        // Cursor.reset() change the live flags.
        boolean[] on = Cursor.widgetFlags();
        for (int i = 0; i < on.length; i++) {
            if (!on[i]) {
                continue;
            }
            // The full original set is restored before each widget, so each one is laid out
            // against the open set rather than whatever the previous call left.
            Cursor.setWidgetFlags(on);
            switch (i) {
                case 0:
                    GameMenu.relayoutKeypad();
                    break;
                case 1:
                    GameMenu.relayoutList();
                    break;
                case 2:
                    GameMenu.reload();
                    break;
                case 3:
                    GameMenu.showMenu();
                    break;
                case 4:
                    GameMenu.showStats();
                    break;
                case 5:
                    GameMenu.showInfo();
                    break;
                case 6:
                    GameMenu.showSongMenu();
                    break;
                case 7:
                    // also lays out the text box under it
                    GameMenu.showNameEntry();
                    break;
                case 8:
                    GameMenu.relayoutLeaderboard();
                    break;
                case 9:
                    GameMenu.relayoutSongList();
                    break;
                case 10:
                    // When widget 7 is open it has already laid out the text box, so the box is
                    // not laid out a second time.
                    if (!on[7]) {
                        GameMenu.relayoutTextBox();
                    }
                    break;
                default:
                    // the header keeps its position
                    break;
            }
        }
        // Final restore, because the last relayout may have closed other widgets.
        Cursor.setWidgetFlags(on);
    }

    /** Takes the overlay down before a screen without a list widget. */
    public static void clear() {
        Cursor.reset();
    }
}
