import java.util.Vector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {
    private int[] bounds2;
    private static boolean[] flags = new boolean[3];
    public static boolean connected = false;
    private static boolean dirty4 = false; // debug
    private static GameCanvas canvas;
    public static DJHERO game;
    private static int frameCounter = 0;
    private static int minimumDelay = 0;
    private static int scrollStart2 = 0;
    public static Thread[] threads = new Thread[11];
    public static int frameCount;
    public static Object[] objects;
    private static boolean running = true;
    private static boolean enabled = true;
    private static boolean paused = false;
    public static int screenHeight;
    public static int screenWidth;
    private static int halfHeight;
    private static int centerX2;
    private static boolean loaded;
    private static String currentTrack;
    private static String selectedName = null;
    public static long elapsedTime;
    private static long startTime;
    private static long endTime;
    private static int phase2 = 0;
    public static Thread sleeperThread;
    private static Thread workerThread;
    public static boolean backPressed;
    public static boolean ignoreNotify = true;
    private static String fileName;
    private static boolean dirty = true;
    private static String caption;
    private static boolean lastPortrait = false;
    private static int extraSoftkeyTouchArea = 0;
    private static boolean realizeHq = false;
    private static byte difficulty;
    private static int loadStatus = 1;
    private static short bonus = 477;
    private static byte[] bufferData = null;
    private static byte[] buffer = new byte[18];
    private static byte successState = 4;
    private static HttpConnection connection = null;
    private static boolean dirtyPaint;
    private static Graphics graphics;
    private static Image backgroundImage;
    private static Graphics bufferGraphics;
    private static boolean allowInput;
    private static int beatCount;
    public static int fadeLevel;
    private static int backKeyCode;
    private static boolean invertKeys;
    private static int bonusPoints;
    private static GameMenu instance;
    private static int headerC;
    private static int cursor;
    private static int headerE;
    private static int downIndex;
    private static int bufferHeight;
    private static boolean leftPending;
    private static boolean rightPending;
    private static int cursorId;
    public static int frameCount2;
    private static int layoutSize;
    private static String[] labels;
    private static int counterE;
    private static boolean transitioning;
    private static int counterJ;
    private static boolean needsRedo;
    private static int backlogTicks;
    private static int targetTime;
    private static int maxTick;
    private static int completedMask;
    public static boolean dirty3;
    private static boolean busy3;
    private static int cursorIndex;
    private static int scrollStart;
    private static MenuData[] entries2;
    private static int animFrames;
    private static boolean isRetry;
    private static int[] trackIds;
    public static int currentScreen;
    public static Font2 canvasBuffer;
    public static Font2 menuFont;
    private static int cursorX2;
    private static int cursorY2;
    private static int phaseAngle;
    private static int baseX;
    private static int baseY;
    private static GameMenu instance2;
    private static GameMenu activeFrame;
    private static GameMenu[] children;
    private static int childCount;
    private static int loadIndex;
    private static int loadMark;
    private static String lastSelectionText;
    private static boolean redrawNeeded;
    private static int cycleIndex;
    public static int pointerX;
    public static int pointerY;
    private static int focusX;
    private static int focusY;
    public static boolean pointerDown;
    public static boolean autoPlay;
    private static boolean dragEnabled;
    private static boolean dirtyFlagA;
    private static boolean dirtyFlagB;
    private static boolean dirtyFlagC;
    private static Vector menuOrder;

    public static void runLoop() {
        long delta;
        long currentTime;
        Thread currentThread = Thread.currentThread();
        // A loop thread waits here while another one still owns the loop. It gives up if start()
        // has already replaced it as sleeperThread. It holds the canvas lock while it sleeps.
        synchronized (canvas) {
            while (workerThread != null) {
                if (sleeperThread != currentThread) {
                    return;
                }

                sleep(50);
            }
            workerThread = currentThread;
        }
        do {
            paused = false;

            // busy-wait until at least 10 ms have passed since the last frame
            while ((delta =
                    (currentTime = System.currentTimeMillis()) - elapsedTime) < 10L) {
                ;
            }

            elapsedTime = currentTime;

            // When frameCounter is positive, a frame gap longer than it pauses the game. The
            // default of 0 turns this check off.
            if (frameCounter > 0 && delta > frameCounter) {
                pauseGame(false);
            }

            // A gap over one second, e.g. after a stall, reuses the previous frame's delta so
            // tick() never gets a large jump. start() seeds the previous delta with 1000, so the
            // first frame is capped at one second.
            if (delta > 1000L) {
                delta = startTime;
            }

            startTime = delta;

            if (currentTrack != null) {
                if ((currentTrack.equals("landscape") && canvas.getHeight() >= canvas.getWidth())
                        || (currentTrack.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
                    pauseGame(false);
                }
            }

            if (enabled) {
                sleep(50);
            } else {
                synchronized (game) {
                    int delta2 = (int) delta;

                    // The pointer flags are latched and cleared once per frame, so each press or
                    // release is handled in exactly one frame.
                    pointerDown = dirtyFlagA;
                    autoPlay = dirtyFlagB;
                    dirtyFlagA = false;
                    dirtyFlagB = false;

                    pointerX = focusX;
                    pointerY = focusY;
                    dragEnabled = dirtyFlagC;
                    boolean touched = false;

                    // Layers and the areas within them are walked from last to first, so the
                    // last-added area under the pointer is the only one marked as touched.
                    for (int i = menuOrder.size() - 1; i >= 0; --i) {
                        Object[] data = (Object[]) menuOrder.elementAt(i);

                        for (int n = data.length - 1; n >= 0; --n) {
                            TouchArea component = (TouchArea) data[n];
                            TouchArea currentComponent =
                                    component;
                            int pointX = pointerX;
                            int pointY = pointerY;
                            int delta3 = delta2;
                            TouchArea touchComp = currentComponent;
                            if (currentComponent.active) {
                                if (Math.abs(pointX - touchComp.lastX) <=
                                        5) {
                                    Math.abs(pointY - touchComp.lastY);
                                }
                            }

                            // A draggable area moves by the pointer's motion since the previous
                            // frame. That is why lastX and lastY are updated only after this
                            // offset.
                            if (touchComp.draggable) {
                                touchComp.x += pointX - touchComp.lastX;
                                touchComp.y += pointY - touchComp.lastY;
                            }

                            // A type 9 area fires setFlag(0) once after being held for 500 ms,
                            // e.g. about 31 frames of 16 ms. A holdTime of -1 stops it from
                            // repeating.
                            if (touchComp.type == 9 &&
                                    touchComp.holdTime >= 0) {
                                touchComp.holdTime += delta3;

                                if (touchComp.holdTime >= 500) {
                                    setFlag(0);
                                    touchComp.holdTime = -1;
                                }
                            }

                            touchComp.lastX = pointX;
                            touchComp.lastY = pointY;
                            // only the topmost area under the pointer counts as touched
                            boolean touchedThis = !touched &&
                                    pointerX >= touchComp.x &&
                                    pointerX < touchComp.x + touchComp.width &&
                                    pointerY >= touchComp.y &&
                                    pointerY < touchComp.y + touchComp.height;
                            if (touchedThis) {
                                touched = true;
                            }

                            // An area counts as pressed only while it is under the pointer and
                            // dragEnabled is set. Leaving it or releasing ends the press.
                            boolean hovered = touchedThis && dragEnabled;
                            boolean stateChanged = touchComp.pressed !=
                                    hovered;
                            touchComp.pressed = hovered;

                            switch (touchComp.type) {
                                case 0:
                                    // A pressed type 0 area queues input 0 on every frame.
                                    // Releasing it clears active.
                                    if (touchComp.pressed) {
                                        addInput(0);
                                    } else if (stateChanged &&
                                            !touchComp.pressed) {
                                        touchComp.active = false;
                                    }

                                    break;

                                default:
                                    break;
                            }

                            if (pointerDown && touchedThis) {
                                TouchArea.fireEvent(component, 0);
                            }

                            if (autoPlay && touchedThis) {
                                TouchArea.fireEvent(component,
                                        (touchedThis ? 1 : 2));
                            }
                        }
                    }

                    beatCount = fadeLevel;
                    fadeLevel = 0;

                    // Softkey corners are handled on every screen except 100..101 while
                    // Context.state is set.
                    if (currentScreen < 100 || currentScreen > 101 || Context.state ==
                            null) {
                        if (pointerDown) {
                            // Each corner zone is a third of the icon strip's width plus
                            // extraSoftkeyTouchArea. For example, a 96 px strip on 240x320 gives x
                            // <= 32 and y >= 288 on the left.
                            int iconSize = instance.getWidth2() / 3;
                            // A value of -1 in headerC or cursor means that side has no softkey.
                            // invertKeys swaps the sides.
                            boolean left = headerC != -1;
                            boolean right = cursor != -1;

                            if (invertKeys) {
                                boolean tmp = left;
                                left = right;
                                right = tmp;
                            }

                            if (left && pointerX <= iconSize + extraSoftkeyTouchArea &&
                                    pointerY >=
                                            screenHeight - iconSize - extraSoftkeyTouchArea) {
                                leftPending = true;
                                // A press in a softkey corner is consumed, so code after this
                                // point in the frame does not see it as a press.
                                pointerDown = false;
                            }

                            if (right && pointerX >=
                                    screenWidth - iconSize - extraSoftkeyTouchArea &&
                                    pointerY >=
                                            screenHeight - iconSize - extraSoftkeyTouchArea) {
                                rightPending = true;
                                pointerDown = false;
                            }
                        }

                        if (autoPlay) {
                            int key = 0;
                            int iconSize = instance.getWidth2() / 3;

                            // A softkey fires only if the release lands in the same corner where
                            // the press started. The left side is checked first, and a pending
                            // right press waits until no left press is pending.
                            if (leftPending) {
                                if (pointerX <= iconSize + extraSoftkeyTouchArea &&
                                        pointerY >=
                                                screenHeight - iconSize - extraSoftkeyTouchArea) {
                                    key =
                                            invertKeys ? 10485760 :
                                                    20971520;
                                    leftPending = false;
                                }
                            } else if (rightPending && pointerX >=
                                    screenWidth - iconSize - extraSoftkeyTouchArea &&
                                    pointerY >=
                                            screenHeight - iconSize - extraSoftkeyTouchArea) {
                                key = invertKeys ? 20971520 : 10485760;
                                rightPending = false;
                            }

                            if (key != 0) {
                                setFlag(key);
                            }
                        }
                    }

                    tick((int) delta);
                }

                // Layout is redone only when portrait and landscape actually flip. lastPortrait is
                // updated afterwards.
                if (lastPortrait != isPortrait()) {
                    layoutScreen();
                }

                lastPortrait = isPortrait();

                // Screen 40 ends the loop after this pass. A pending link is opened in the way
                // each platform expects, errors are ignored, and the app is destroyed in every
                // branch except "dt", "ftws" and a "cr" request that returns false.
                if (currentScreen == 40) {
                    sleeperThread = null;

                    if (selectedName != null) {
                        DJHERO currentGame = game;
                        String link = selectedName;

                        try {
                            if (DJHERO.platform.equals("ftws")) {
                                DJHERO.dispatch(2,
                                        new Object[]{link});
                            } else if (DJHERO.platform.equals(
                                    "ws")) {
                                currentGame.platformRequest(link);
                                sleep(100);
                                currentGame.notifyDestroyed();

                            } else if (DJHERO.platform.equals(
                                    "dt")) {
                                DJHERO.dispatch(3, null);

                                currentGame.platformRequest(link);
                            } else if (DJHERO.platform.equals(
                                    "cr")) {
                                // On "cr" the app exits only when platformRequest reports that it
                                // must close before the link can be fetched.
                                if (currentGame.platformRequest(
                                        link)) {
                                    currentGame.notifyDestroyed();
                                }
                            } else {
                                currentGame.platformRequest(link);
                                if (!DJHERO.platform.equals(
                                        "dor")) {
                                    currentGame.notifyDestroyed();
                                }
                            }

                        } catch (Exception e) {
                        }

                        selectedName = null;

                        // On "dor" the request above leaves the app running, so it is destroyed
                        // here.
                        if (DJHERO.platform.equals("dor")) {
                            game.notifyDestroyed();
                        }
                    } else {
                        game.notifyDestroyed();
                    }
                }
            }

            // Setting running lets paint() draw one new frame. With an offscreen buffer the frame
            // is drawn there, and the canvas pass only draws backgroundImage.
            if (!enabled) {
                running = true;
                if (loaded) {
                    if (bufferGraphics != null) {
                        graphics = bufferGraphics;
                        paint();
                    }
                }

                canvas.repaint();
                canvas.serviceRepaints();
            }

            // The loop sleeps scrollStart2 ms while background tasks run (phase2 > 0). Otherwise
            // it sleeps minimumDelay, because delta is always at least 10, so -delta is never
            // positive.
            long sleepTime = scrollStart2;
            if (phase2 == 0) {
                sleepTime = Math.max(0L - delta, minimumDelay);
            }

            endTime += delta;
            if (sleepTime > 0L) {
                sleep(sleepTime);
            }
        } while (sleeperThread == workerThread);

        workerThread = null;
    }

    public static void paint() {
        try {
            synchronized (game) {
                // When painting straight to the canvas while a buffer is loaded, only the finished
                // buffer image is drawn.
                if (loaded && graphics != bufferGraphics) {
                    drawImage(backgroundImage, 0, 0, 0);
                } else {

                    // If no new frame has been produced since the last paint, nothing is redrawn.
                    if (!running) {
                        return;
                    }
                    if (currentTrack != null) {
                        // A wrong orientation replaces the screen with a centered message wrapped
                        // to 3/4 of the width. For example, 3 lines of 16 px on a 320 px tall
                        // screen start at y = 136.
                        if ((currentTrack.equals("landscape") && canvas.getHeight() >= canvas.getWidth()) || (currentTrack.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {

                            setClip(0, 0, canvas.getWidth(), canvas.getHeight());
                            graphics.setColor(0);
                            fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            graphics.setColor(0xFFFFFF);

                            int remainingTimeWidth = canvas.getWidth() * 3 / 4;
                            String message = getString(570360120);
                            char[] remainingTimeMessageChars;
                            char[] justifiedLineBreaks;
                            char[] textAnchorX;
                            int j;
                            int remainingTimePositionX;
                            int remainingTimePositionY;
                            int i;

                            if (canvasBuffer == null || message == null) {
                                // If the font or the message is missing, a plain "..." is shown
                                // instead.
                                drawText("...", canvas.getWidth() >> 1, canvas.getHeight() >> 1);
                            } else {
                                char[][] remainingTimeWrapper = canvasBuffer.wrapText(message, remainingTimeWidth);
                                remainingTimeMessageChars = remainingTimeWrapper[0];
                                justifiedLineBreaks = remainingTimeWrapper[1];
                                textAnchorX = remainingTimeWrapper[2];
                                j = remainingTimeWrapper[1].length;
                                remainingTimePositionX = canvas.getWidth() / 2;
                                remainingTimePositionY = (canvas.getHeight() - j * canvasBuffer.getLineHeight()) / 2;
                                i = 0;
                                while (i < j) {
                                    canvasBuffer.drawChars(remainingTimeMessageChars, justifiedLineBreaks[i], textAnchorX[i], remainingTimePositionX, remainingTimePositionY, 0, 0, canvas.getWidth(), canvas.getHeight(), 17);
                                    remainingTimePositionY += canvasBuffer.getLineHeight();
                                    i++;
                                }
                            }
                            return;
                        }
                    }

                    // The full-screen clear runs once per dirty mark. Screens 9..13 set dirty
                    // again every frame.
                    if (dirty) {
                        resetClip();
                        setColor2(0);
                        dirty = false;
                    }

                    if (currentScreen >= 100) {
                        switch (currentScreen) {
                            case 100:
                            case 107:
                                break;

                            default:
                                Context.refresh();
                                if (dirty4) {
                                    graphics.setColor(0xff00);
                                    drawLine(0, 0, backlogTicks, 0);
                                    graphics.setColor(0xffff);
                                    drawLine(0, 1, maxTick, 1);
                                    graphics.setColor(0xff0000);
                                    drawLine(0, 2, targetTime, 2);
                                }
                                break;
                        }
                    } else {
                        switch (currentScreen) {
                            case 2:
                            case 3:
                                resetClip();
                                setColor2(0);
                                graphics.setColor(0xffffff);

                                if (redrawNeeded) {
                                    StringBuffer msgBuffer = new StringBuffer("");
                                    int i = 0;
                                    // The number of dots follows cycleIndex.
                                    while (i < cycleIndex) {
                                        msgBuffer.append('.');
                                        i++;
                                    }

                                    drawText(msgBuffer.toString(), centerX2, screenHeight / 2);

                                    if (backPressed) {
                                        String statusText = LoadingInfo.statusText;

                                        drawText(statusText, centerX2, (screenHeight / 2) + 15);
                                    }
                                }
                                break;

                            case 5:
                                resetClip();
                                setColor2(0);
                                graphics.setColor(0xffffff);

                                if (redrawNeeded) {
                                    StringBuffer msgBuffer = new StringBuffer(lastSelectionText);

                                    int i = 0;
                                    while (i < cycleIndex) {
                                        msgBuffer.append('.');
                                        i++;
                                    }

                                    drawText(msgBuffer.toString(), centerX2, screenHeight / 2);
                                    if (backPressed) {
                                        String errorMsg = LoadingInfo.statusText;

                                        drawText(errorMsg, centerX2, (screenHeight / 2) + 15);
                                    }
                                }
                                break;

                            case 15:
                            case 14:
                                // The fill color alternates between white and black with the
                                // parity of loadIndex.
                                setColor2((loadIndex & 1) != 0 ? 0xFFFFFF : 0x000000);
                                activeFrame.drawTransformed(screenWidth >> 1, screenHeight >> 1, 0x3, 0);
                                break;

                            case 13:
                                dirty = true;

                                graphics.setColor(0);
                                instance2.draw(baseX, baseY);
                                int rows = 10;
                                // Each of the 10 bands draws scanLines lines. For example, a
                                // height of 120 with phaseAngle 500 gives 120*500*4/1000/10/3 + 1
                                // = 9 lines, and a phaseAngle of 0 still gives 1.
                                int scanLines = ((instance2.getHeight2() * phaseAngle) << 2) / 1000 / rows / 3 + 1;
                                int i = 0;
                                while (i < rows) {
                                    int startX = cursorX2;
                                    int first = instance2.getWidth2() + startX;
                                    int startY = cursorY2 + (instance2.getHeight2() * i) / rows;
                                    int j = 0;
                                    while (j < scanLines) {
                                        drawLine(startX, startY + j, first, startY + j);
                                        j++;
                                    }
                                    i++;
                                }

                                break;

                            case 12:
                                dirty = true;
                                instance2.draw(baseX, baseY);
                                break;

                            case 11:
                            case 10:
                            case 9:
                                dirty = true;
                                if (activeFrame != null) {
                                    activeFrame.draw(cursorX2, cursorY2);
                                }
                                break;
                        }
                    }
                    Cursor.draw();
                    if ((currentScreen < 100 || currentScreen > 101 || Context.state == null) && bufferHeight > 0) {
                        resetClip();

                        // The softkey icons are cut from thirds of the instance strip. headerC and
                        // cursor pick the frame, and headerE and downIndex inset them from the
                        // edges.
                        int bufferWidth = instance.getWidth2() / 3;

                        int buffer1;
                        int buffer2;

                        if (invertKeys) {
                            buffer1 = cursor;
                        } else {
                            buffer1 = headerC;
                        }

                        if (buffer1 != -1) {
                            instance.drawRegion(buffer1 * bufferWidth, bufferWidth, bufferHeight, headerE, screenHeight - bufferHeight);
                        }

                        if (invertKeys) {
                            buffer2 = headerC;
                        } else {
                            buffer2 = cursor;
                        }

                        if (buffer2 != -1) {
                            instance.drawRegion(buffer2 * bufferWidth, bufferWidth, bufferHeight, screenWidth - bufferWidth - downIndex, screenHeight - bufferHeight);
                        }

                    }

                    if (backPressed && Context.showCursor) {
                        graphics.setColor(0xFFFFFF);
                        // The pointer marker is a 3x3 white square with a black center pixel.
                        fillRect(focusX - 1, focusY - 1, 3, 3);
                        graphics.setColor(0);
                        fillRect(focusX, focusY, 1, 1);
                    }

                    if (paused) {
                        resetClip();
                        setColor2(0);

                    }

                }

                // The frame is marked as consumed so the next paint without a new tick is skipped.
                running = false;
            }

            // This runs outside the game lock, after the frame has been drawn.
            if (flags[2]) {
                if (currentScreen == 14) {
                    if (loadMark == 2) {
                        menuFont.drawString(getString(570360309), centerX2, screenHeight - (menuFont.getLineHeight() << 1), 17);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    protected static void pauseGame(boolean force) {
        // Screens below 4 never pause.
        if (currentScreen < 4) {
            return;
        }

        if (!enabled) {
            // A forced pause stops the loop thread and marks the game as suspended. A plain pause
            // only clears input and sets transitioning.
            if (force) {
                sleeperThread = null;
                enabled = true;
                busy3 = true;
                onSuspend();
            }

            transitioning = true;
            clearInput(-1);
            dirty = true;
        }
        // paused is set even when the game is already suspended. runLoop clears it at the start of
        // each frame.
        paused = true;
    }

    protected static void start() {
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        // A new loop thread is started only when the game is suspended. An old thread still inside
        // runLoop keeps ownership until it exits.
        if (enabled) {
            enabled = false;
            busy3 = false;
            elapsedTime = System.currentTimeMillis();
            startTime = 1000L;
            sleeperThread = new Thread(canvas);
            sleeperThread.start();
            sleeperThread.setPriority(1);
        }
    }

    public static String getProperty(String attr, String defaultValue) {
        String value;

        if ((value = game.getAppProperty(attr)) == null) {
            return defaultValue;
        }

        // The attribute value is returned trimmed, and the default is returned only when the
        // attribute is absent.
        return value.trim();
    }

    private static void startThread(int execution) {
        // frameCount selects the task that runWorker runs. The objects array is cleared, so any
        // arguments must be set after this call.
        frameCount = execution;
        objects = null;
        threads[execution] = new Thread(game);
        threads[execution].start();
    }

    private static boolean isPortrait() {
        if (canvas.getWidth() < canvas.getHeight()) {
            return true;
        }
        return false;
    }

    private static boolean orientationMismatch() {
        if (currentTrack != null) {
            if ((currentTrack.equals("landscape") && canvas.getHeight() >= canvas.getWidth()) || (currentTrack.equals("portrait") && canvas.getHeight() <= canvas.getWidth())) {
                return true;
            }
        }

        return false;
    }

    public static void runWorker() {
        // phase2 counts tasks in progress. runLoop reads it to choose its sleep time.
        phase2++;
        try {
            switch (frameCount) {
                default:
                    break;

                case 0:
                    sleep(20);
                    int[] bitmapIds = getIntArray(622068020);
                    trackIds = getIntArray(622068017);
                    childCount = 0;
                    loadBytesBatch(bitmapIds);
                    // dirty3 stays true only while children is being filled.
                    dirty3 = true;
                    children =
                            new GameMenu[trackIds.length];

                    for (int i = 0; i < trackIds.length; ++i) {
                        children[i] = new GameMenu(loadResource(trackIds[i]));
                        ++childCount;

                    }
                    dirty3 = false;

                    getString(570360343);
                    Vector arquivos =
                            new Vector();
                    int i = 0;

                    for (; i < SongList.StringIds.length; ++i) {
                        if (SongList.StringIds[i] != 0) {
                            // Songs after index 16 are listed only when connected. Each of the
                            // first six non-zero songs is added three times, so those six alone
                            // give 18 labels.
                            if (i > 16) {
                                if (!connected) {
                                    continue;
                                }
                            }

                            String item = getString(
                                    SongList.StringIds[i]);
                            arquivos.addElement(item);

                            if (i < 6) {
                                arquivos.addElement(item);
                                arquivos.addElement(item);
                            }
                        }
                    }

                    labels = new String[counterE = arquivos.size()];
                    i = 0;
                    while (i < labels.length) {
                        labels[i] = arquivos.elementAt(i).toString();
                        i++;
                    }
                    break;

                case 2:
                    game.platformRequest((String) objects[0]);
                    sleep(100);
                    game.notifyDestroyed();
                    break;

                case 3:
                    game.notifyDestroyed();
                    break;

                case 5:
                    playSong();
                    break;

                case 6:
                    entries2 = null;

                    if (connected) {
                        if (isRetry) {
                            animFrames = 82;
                        }
                    }

                    loadTrackList();
                    break;

                case 7:
                    if (handshake()) {
                        saveProgress();
                    }
                    break;

                case 8:
                    if (entries2 == null) {
                        loadTrackList();
                    }

                    if (entries2 == null) {
                        break;
                    }
                    if (reportUsage()) {
                        loadStatus = 4;
                    } else {
                        loadStatus = 0;
                    }
                    break;

                case 9:
                    boolean[] completed = new boolean[22];

                    i = 0;
                    while (i < completed.length) {
                        // Bit i of completedMask becomes completed[i] for the 22 entries.
                        completed[i] = (completedMask & (1 << i)) != 0;
                        i++;
                    }
                    loadStats(570360077, completed, 22);
                    break;

                case 10:
                    // Both stores are deleted before defaults are restored and saved again.
                    deleteRecordStore(1);
                    deleteRecordStore(0);
                    resetSaveData();
                    saveProgress();
                    needsRedo = true;
                    cursorIndex = 0;
                    scrollStart = 0;
                    if (connected) {
                        sendEmptyMessage();
                    }
                    break;
            }
        } catch (Exception e) {
            // failures of background tasks are ignored
        } finally {
            // The finally block always releases the task slot and the phase2 count, even when a
            // task fails.
            phase2--;
            threads[frameCount] = null;
        }
    }

    private static byte[] buildPacket(byte[] playerKey) {
        // playerKey must not be null. The 18-byte header lives in a static array that every call
        // overwrites and then copies into the result.
        bufferData = playerKey;
        int playerKeyLength = playerKey.length;
        buffer[0] = 1;
        buffer[1] = 9;
        // The payload length is stored big-endian in bytes 2..3, e.g. a 300-byte key gives 1 and
        // 44. Lengths above 65535 lose their high bits.
        buffer[2] =
                (byte) (playerKeyLength >> 8);
        buffer[3] = (byte) playerKeyLength;
        buffer[4] = 0;
        buffer[5] = 0;
        buffer[6] = 0;
        buffer[7] = 0;
        int usageCount;
        int usageSum = (usageCount = bonus);
        buffer[8] = (byte) (usageCount >> 8);
        buffer[9] = (byte) usageCount;
        buffer[10] = 0;
        buffer[11] = 0;
        buffer[12] = 0;
        buffer[13] = 0;
        buffer[14] = 0;
        buffer[15] = 0;
        buffer[16] = difficulty;
        // The successState value is sent with bit 0x20 always set.
        buffer[17] = (byte) (successState | 0x20);
        byte[] salt =
                "CHECKSUM_SALT".getBytes();
        String usageString = new StringBuffer().append(usageSum).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).append("_").append(0).toString();

        // The key comes only from the fixed salt and the usage string, e.g. "477_0_0_0_0_0" for
        // the default bonus. It therefore changes only with bonus.
        int seed = (hashMix(hashMix(0, (byte[]) null, salt, 4), (byte[]) null, usageString.getBytes(), 4));
        byte[] key = new byte[8];
        // Both halves of the 8-byte key are written from the same seed.
        writeLong(seed, 4, key, 0);
        writeLong(seed, 4, key, 4);
        seed = 0;

        // checksum over header and payload, stored in header bytes 14..15
        if (buffer != null) {
            seed = hashMix(0, key, buffer, 2);
        }

        if (bufferData != null) {
            seed = hashMix(seed, key, bufferData, 2);
        }

        // The checksum is computed while header bytes 14..15 still hold zero, so it covers the
        // header with its own slot empty. A receiver has to zero those two bytes again before
        // recomputing.
        writeLong(seed, 2, buffer, 14);
        byte[] result = new byte[buffer.length + bufferData.length];
        System.arraycopy(buffer, 0, result, 0, buffer.length);
        System.arraycopy(bufferData, 0, result, buffer.length, bufferData.length);
        return result;
    }

}
