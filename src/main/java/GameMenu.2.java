import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen, input and audio settings, read once from application properties and kept in static
 * fields, together with a percentage-based image drawing routine. Most state is static, so the
 * last call to a setup method wins.
 */
public final class GameMenu
{
    private Image image;
    private Image[] images;
    private int[] bounds2;
    private static boolean songlistComplete;
    private static boolean[] flags = new boolean[3];
    public static byte mode = 0;
    public static boolean connected = false;
    private static boolean fullScreenToggle = false;
    public static boolean active2 = false;
    private static GameCanvas canvas;
    private static int frameCounter = 0;
    private static int minimumDelay = 0;
    private static int scrollStart2 = 0;
    public static int screenHeight;
    public static int screenWidth;
    private static int halfHeight;
    private static int centerX2;
    private static boolean loaded;
    private static String currentTrack;
    private static int savedWidth = 0;
    private static int savedHeight = 0;
    private static String[] controlTable;
    private static String cachedText = null;
    private static String choice;
    private static String pendingName;
    private static String customLabel;
    public static boolean backPressed;
    public static boolean ignoreNotify = true;
    private static int orientationVariance;
    private static String fileName;
    private static String demoUrl;
    private static boolean startupChecked = false;
    public static int endSongTimeout = 0;
    private static int extraSoftkeyTouchArea = 0;
    private static int extraMenuTextOffsetY = 0;
    private static int bottomPad = 0;
    private static int menuUpArrowYOffset = 0;
    private static int menuOffsetY = 0;
    private static int itemOffsetY = 0;
    private static int menuOffset = 0;
    private static boolean prefetchMidi = false;
    private static boolean prefetchHq = false;
    private static boolean realizeMidi = false;
    private static boolean realizeHq = false;
    private static boolean cpetMidi = false;
    private static boolean cpetHq = false;
    private static boolean stateLoaded = false;
    private static byte decay = 2;
    private static volatile boolean idleFlag;
    private static HttpConnection connection = null;
    private static String urlShort;
    private static String urlText;
    private static int defaultFlagA;
    private static int defaultFlagB;
    private static Graphics graphics;
    private static Image imageBuffer;
    private static boolean allowInput;
    private static int volumeIncrease;
    private static int progress;
    public static int mediaTimeDivisor;
    private static boolean[] keyState;
    private static int keyLeft;
    private static int keyRight;
    private static int backKeyCode;
    private static boolean invertKeys;
    private static Command command;
    private static Command backCommand;
    private static int bonusPoints;
    private static char[] charBuffer2;
    private static char[] fireChars;
    private static GameMenu instance;
    private static int headerE;
    private static int downIndex;
    private static int leftSoftkeyIndex;
    private static int columnCount;
    private static int[] keyRemap;
    private static boolean lockInput;
    public static int gameType;
    public static int bankIndex;
    private static int counterH;
    private static int counterI;
    private static int counterJ;
    private static boolean needsRedo;
    private static boolean testLocalisation;
    private static byte[] lastData;
    private static byte optionSongTimeout;
    public static boolean onlyTwoDifficulties;
    public static boolean extrasReady;
    public static boolean hasMenu;
    private static VolumeControl volumeControl;
    private static String[] optionTs;
    private static String[] optionBh;
    private static String[] menuOption2;

    public final void drawScaled(int frameX, int frameY, int rotation, int scale) {
        int scaledW = scale * getWidth2() / 100;
        int scaledH = scale * getHeight2() / 100;
        // The size is clamped to at least one pixel so the buffer and drawRGB never get a zero
        // dimension. Scale 1 on a 50-pixel side gives 0 and is raised to 1.
        if(scaledW == 0)
            scaledW = 1;
        if(scaledH == 0)
            scaledH = 1;

        int arrayIndex = indexOf(scale);
        if(arrayIndex != -1)
        {
            // Anchor 20 is TOP|LEFT, so frameX and frameY give the top-left corner.
            drawRegion(images[arrayIndex], 0, images[arrayIndex].getWidth(), images[arrayIndex].getHeight(), rotation, frameX, frameY, 20);
            return;
        }

        if(bounds2 != null)
        {
            // This holds the smallest distance found so far. It starts at the largest int, so the
            // first entry always replaces it.
            int reset = 0x7fffffff;
            int idx = arrayIndex;
            for(int pos = 0; pos < bounds2.length; pos++)
            {
                int diff = 0;
                if((diff = Math.abs(bounds2[pos] - scale)) < reset)
                {
                    reset = diff;
                    idx = pos;
                }
            }

            if(scale > bounds2[idx] && scale < bounds2[idx])
            {
                drawRegion(images[idx], 0, images[idx].getWidth(), images[idx].getHeight(), rotation, frameX, frameY, 20);
                return;
            }
        }

        int[] buffer2 = new int[scaledW * scaledH];
        // With scale 0 no pixels are copied, so the 1x1 buffer stays 0, which drawRGB treats as a
        // fully transparent pixel.
        if(scale != 0) {
            // nearest-neighbour scaling of the source pixels
            int[] sourcePixels = new int[getWidth2() * getHeight2()];
            image.getRGB(sourcePixels, 0, getWidth2(), 0, 0, getWidth2(), getHeight2());
            int srcWidth = getWidth2();
            int srcHeight = getHeight2();
            int dstHeight = scaledH;
            int dstWidth = scaledW;
            int[] dst = buffer2;
            int[] src = sourcePixels;
            // Each output row moves exactly srcWidth source pixels (dstWidth*colStep + colRem), so
            // this only skips the extra whole rows of the vertical step. For 10x10 to 4x4, colStep
            // is 2 and colRem is 2, so a row moves 2+3+2+3 = 10. rowSkip is 10/4*10-10 = 10, so
            // each output row moves down two source rows, plus one more each time rowErr reaches
            // 4.
            int rowSkip = srcHeight / dstHeight * srcWidth - srcWidth;
            int rowRem = srcHeight % dstHeight;
            int colStep = srcWidth / dstWidth;
            int colRem = srcWidth % dstWidth;
            int outIdx = 0;
            int srcIdx = 0;
            int rowErr = 0;
            for (int rowsLeft = dstHeight; rowsLeft > 0; rowsLeft--) {
                int colErr = 0;
                for (int colsLeft = dstWidth; colsLeft > 0; colsLeft--) {
                    dst[outIdx++] = src[srcIdx];
                    srcIdx += colStep;
                    // The error term spreads the colRem extra pixels evenly across the row instead
                    // of bunching them at the end.
                    if ((colErr += colRem) >= dstWidth) {
                        colErr -= dstWidth;
                        srcIdx++;
                    }
                }
                srcIdx += rowSkip;
                if ((rowErr += rowRem) >= dstHeight) {
                    rowErr -= dstHeight;
                    srcIdx += srcWidth;
                }
            }
        }

        // apply the requested transform to the pixel buffer
        if(rotation != 0)
        {
            int tmp;
            // Transforms 4, 5, 6 and 7 swap width and height after moving the pixels; 1, 2 and 3
            // keep them. 5 is a quarter turn clockwise: new (x, y) comes from old (y, H-1-x).
            if(rotation == 5)
            {
                int rotated[] = new int[buffer2.length];
                for(int col = 0; col < scaledW; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[col * scaledH + row] = buffer2[scaledW * (scaledH - 1 - row) + col];

                }

                buffer2 = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
            // 3 is a half turn. Reversing the whole array reverses both the row order and the
            // pixels within each row.
            if(rotation == 3)
            {
                int rotated[] = new int[buffer2.length];
                int pos = 0;
                tmp = buffer2.length - 1;
                for(; pos < buffer2.length; tmp--)
                {
                       rotated[pos] = buffer2[tmp];
                       pos++;
                }    

                buffer2 = rotated;
            }
            // 6 is a quarter turn counter-clockwise: new (x, y) comes from old (W-1-y, x).
            if(rotation == 6)
            {
                int rotated[] = new int[buffer2.length];
                for(int row = 0; row < scaledH; row++)
                    for(int col = 0; col < scaledW; col++)
                        rotated[col * scaledH + row] = buffer2[row * scaledW + (scaledW - 1 - col)];

                buffer2 = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
            // 2 mirrors the image left to right.
            if(rotation == 2)
            {
                int rotated[] = new int[buffer2.length];
                for(int col = 0; col < scaledW ; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[row * scaledW  + col] = buffer2[row * scaledW + (scaledW - 1 - col)];

                }
                buffer2 = rotated;
            }
            // 7 mirrors across the anti-diagonal: new (x, y) comes from old (W-1-y, H-1-x).
            if(rotation == 7)
            {
                int rotated[] = new int[buffer2.length];
                for(int col = 0; col < scaledW; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[scaledH * (scaledW - 1 - col) + row] = buffer2[scaledW * (scaledH - 1 - row) + col];
                }

                buffer2 = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
            // 1 flips the image top to bottom.
            if(rotation == 1)
            {
                int rotated[] = new int[buffer2.length];
                for(int col = 0; col < scaledW; col++)
                {
                    for(int row = 0; row < scaledH; row++)
                        rotated[row * scaledW + col] = buffer2[(scaledH - 1 - row) * scaledW + col];

                }

                buffer2 = rotated;
            }
            // 4 swaps the axes: new (x, y) comes from old (y, x).
            if(rotation == 4)
            {
                int rotated[] = new int[buffer2.length];
                for(int row = 0; row < scaledH; row++)
                {
                    for(int col = 0; col < scaledW; col++)
                        rotated[scaledH * (scaledW - 1 - col) + row] = buffer2[scaledW * row + (scaledW - 1 - col)];

                }

                buffer2 = rotated;
                tmp = scaledH;
                scaledH = scaledW;
                scaledW = tmp;
            }
        }

        // processAlpha is true, so the alpha read by getRGB is kept in the output.
        graphics.drawRGB(buffer2, 0, scaledW, frameX, frameY, scaledW, scaledH, true);
    }

    private static boolean isBitSet(byte[] data, int bit) {
        // The bits start after a 4-byte header, with bit 0 as the low bit of data[4]. Bit 10 tests
        // data[5] & 4.
        return (data[4 + bit / 8] & 1 << bit % 8) != 0;
    }

    private static int maxByte(byte[] data) {
        // Bytes 2 and 3 are read as a big-endian unsigned 16-bit value. 0x01, 0x2C gives 300. The
        // masks undo byte sign extension.
        return 0xffff & (short)(0xff00 & data[2] << 8 | 0xff & data[3]);
    }

    public static GameCanvas createCanvas() {
        canvas = new GameCanvas();
        Integer.parseInt(readProperty("Glu-Main-Menu-Items", "0"));
        endSongTimeout = Integer.parseInt(readProperty("Glu-End-Song-Timeout", "0"));
        volumeIncrease = Integer.parseInt(readProperty("Glu-Volume-Increase", "0"));
        progress += volumeIncrease;
        currentTrack = readProperty("Glu-Force-Orientation", null);
        orientationVariance = Integer.parseInt(readProperty("Glu-Canvas-Variance", "0"));
        // This runs after the orientation and variance properties are read, because
        // updateScreenSize uses both.
        updateScreenSize(((Displayable) (canvas)).getWidth(), ((Displayable) (canvas)).getHeight());
        startupChecked = hasStartupFlag();
        return canvas;
    }

    public static void loadConfig(boolean foo) {
        if (foo) {
            // flags[2] is set only here, so demo parameters load in the other branch only if this
            // branch ran first.
            flags[2] = parseBoolean(readProperty("Glu-Demo-Enabled", null));
            if (parseBoolean(readProperty("Glu-Complete-Songlist", "0"))) {
                songlistComplete = true;
                return;
            }
        } else {
            fileName = readProperty("MIDlet-Version", "1.0.0");
            selectStringIndex(readProperty("Glu-Locale", null));
            keyLeft = Integer.parseInt(readProperty("Glu-Left-Key-Code", String.valueOf(-6)));
            keyRight = Integer.parseInt(readProperty("Glu-Right-Key-Code", String.valueOf(-7)));
            backKeyCode = Integer.parseInt(readProperty("Glu-Back-Key-Code", String.valueOf(-9999)));
            // A reversed softkey layout swaps the priorities given to the two commands below.
            if (invertKeys = parseBoolean(readProperty("Glu-Softkey-Reverse", null))) {
                leftSoftkeyIndex = 2;
                columnCount = 1;
            } else {
                leftSoftkeyIndex = 1;
                columnCount = 2;
            }
            bonusPoints = (instance = new GameMenu(loadBytes(33554857)))
                    .getHeight2();
            fireChars = "OK".toCharArray();
            command = new Command("+", 1, leftSoftkeyIndex);
            backCommand = new Command("-", 1, columnCount);
            headerE = Integer.parseInt(readProperty("Glu-Left-Key-Offset", "0"));
            downIndex = Integer.parseInt(readProperty("Glu-Right-Key-Offset", "0"));
            String keyTrans;
            if ((keyTrans = readProperty("Glu-Key-Trans", null)) != null && !keyTrans.equals("")) {
                try {
                    String ss[];
                    // Translations come in pairs, so an odd token count is ignored. A non-numeric
                    // token throws, and keyRemap keeps its previous value.
                    if ((ss = splitString(keyTrans, ' ')).length % 2 == 0) {
                        int[] buf = new int[ss.length];
                        for (int i = 0; i < buf.length; i++) {
                            buf[i] = Integer.parseInt(ss[i]);
                        }
                        keyRemap = buf;
                    }
                } catch (Exception e) {
                    System.out.println("JADKEY__KEY_TRANSLATE_TABLE EXCEPTION");
                }
            }

            String controlSpec;
            if ((controlSpec = readProperty("Glu-Control-Table", null)) != null && !(controlSpec.equals(""))) {
                try {
                    String[] parts;
                    String[] array = new String[(parts = splitString(controlSpec, '~')).length];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = parts[i];
                    }
                    controlTable = array;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            lockInput = parseBoolean(readProperty("Glu-Release-All-Keys", null));
            if (flags[2]) {
                loadParams();
            }
            ignoreNotify = parseBoolean(readProperty("Glu-Ignore-Notify", null));
            // "push" is stored as "2". Any other value is kept as written.
            if ((choice = readProperty("Glu-Wap-Type", "0"))
                    .equals("push")) {
                choice = "2";
            }
            flags[0] = parseBoolean(readProperty("Glu-Upsell-Enabled", null));
            if (flags[0]) {
                pendingName = readProperty("Glu-Upsell-URL", null);
                customLabel = readProperty("Glu-Upsell-Menu", getString(570360240));
            }
            loaded = parseBoolean(readProperty("Glu-Use-Double-Buffer", null));
            backPressed = parseBoolean(readProperty("Glu-Cheats-Enable", null));
            testLocalisation = parseBoolean(readProperty("Glu-Test-Localisation", null));
            frameCounter = Integer.parseInt(readProperty("Glu-Idle-Threshold", "0"));
            minimumDelay = Integer.parseInt(readProperty(
                    "Glu-Minimum-Delay",
                    (new StringBuffer()).append("").append(Math.max(20, 1)).toString()));

            scrollStart2 = Integer.parseInt(readProperty("Glu-Yield-Delay", "100"));
            active2 = parseBoolean(readProperty("Glu-No-SFX", "false"));
            fullScreenToggle = parseBoolean(readProperty("Glu-Toggle-Fullscreen", "false"));
            // This writes the GameData field, not the field of the same name in this class.
            GameData.onlyTwoDifficulties = parseBoolean(readProperty("Glu-Only-Two-Difficulties", "true"));
            if (connected = !parseBoolean(readProperty("Glu-No-Network", "false"))) {
                demoUrl = readProperty("Glu-NetworkDownload-URL", "http://download.example/app/fe");
                String networkFormat = readProperty("Glu-NetworkDownload-Format", "mp3");
                // Formats other than mp3 and midi leave mode unchanged.
                if (networkFormat != null) {
                    if (networkFormat.equals("mp3")) {
                        mode = 0;
                    } else if (networkFormat.equals("midi")) {
                        mode = 4;
                    }
                }
                try {
                    // A value outside -128..127 or a non-number falls back to 2, and so does 0.
                    decay = Byte.parseByte(readProperty("Glu-SongList-ID", "50"));
                } catch (Exception e) {
                    decay = 2;
                }
                if (decay == 0) {
                    decay = 2;
                }
            } else {
                RecordStore2.storeActive = false;
            }
            String audioControl;
            if ((audioControl = readProperty("Glu-Audio-Control", null)) != null) {
                if (!(audioControl.equals(""))) {
                    try {
                        // Tokens are lowercased and space-separated. Exact matches are tested
                        // before prefix tokens, which carry a number after the prefix, as in
                        // "mtd3". One bad number ends parsing: earlier tokens stay applied and
                        // later ones are skipped.
                        String[] array = splitString(audioControl.toLowerCase(), ' ');
                        for (int i = 0; i < array.length; i++) {
                            String s;
                            if ((s = array[i]).equals("pm")) {
                                prefetchMidi = true;
                            } else if (s.equals("ph")) {
                                prefetchHq = true;
                            } else if (s.equals("rm")) {
                                realizeMidi = true;
                            } else if (s.equals("rh")) {
                                realizeHq = true;
                            } else if (s.equals("cm")) {
                                cpetMidi = true;
                            } else if (s.equals("ch")) {
                                cpetHq = true;
                            } else if (s.equals("ss")) {
                                GameData.sceneSwitch = true;
                            } else if (s.equals("ts")) {
                                GameData.trackSwitch = true;
                            } else if (s.equals("ppm")) {
                                GameData.pauseMidi = true;
                            } else if (s.equals("pph")) {
                                GameData.pauseHq = true;
                            } else if (s.equals("br")) {
                                GameData.bonusRepeat = true;
                            } else if (s.equals("bh")) {
                                GameData.bonusHold = true;
                            } else if (s.startsWith("mtd")) {
                                mediaTimeDivisor =
                                        Integer.parseInt(s.substring("mtd".length()));
                            } else if (s.startsWith("om")) {
                                GameData.musicOffset = Integer.parseInt(s.substring("om".length()));
                            } else if (s.startsWith("oh")) {
                                GameData.harmonyOffset = Integer.parseInt(s.substring("oh".length()));
                            } else if (s.startsWith("mq")) {
                                GameData.musicQuality = Integer.parseInt(s.substring("mq".length()));
                            } else if (s.startsWith("td")) {
                                GameData.timeDelay = Integer.parseInt(s.substring("td".length()));
                            } else if (s.startsWith("tso")) {
                                GameData.timeSyncOffset = Integer.parseInt(s.substring("tso".length()));
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }
            extraSoftkeyTouchArea = Integer.parseInt(readProperty(
                    "Glu-Extra-Softkey-Touch-Area", "0"));
            extraMenuTextOffsetY = Integer.parseInt(readProperty("Glu-Extra-Menu-Text-Offset-Y", "0"));
            Integer.parseInt(readProperty("Glu-Increase-Arrow-Touch-Area", "0"));
            bottomPad = Integer.parseInt(readProperty("Glu-Menu-Down-Arrow-Y-Offset", "0"));
            menuUpArrowYOffset = Integer.parseInt(readProperty("Glu-Menu-Up-Arrow-Y-Offset", "0"));
            menuOffsetY = Integer.parseInt(readProperty("Glu-Menu-Offset-Y", "0"));
            itemOffsetY = Integer.parseInt(readProperty("Glu-Menu-Item-Offset-Y", "0"));
            menuOffset = Integer.parseInt(readProperty("Glu-Star-Completion-Offset-Y", "0"));
            // This replaces any value set by a "cm" token above.
            cpetMidi = DJHERO.connected;
        }
    }

    private static void loadState() {
        stateLoaded = false;
        if (hasRecordStore(0)) {
            ByteArrayInputStream byteArrayInputStream = null;
            DataInputStream dataInputStream = null;
            try {
                byte[] bytes = readRecord(0);
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                // The read order must match saveState: boolean, four bytes, boolean.
                allowInput = (dataInputStream = new DataInputStream(byteArrayInputStream)).readBoolean();
                gameType = dataInputStream.readByte();
                bankIndex = dataInputStream.readByte();
                counterI = dataInputStream.readByte();
                counterH = dataInputStream.readByte();
                // A stored true only keeps needsRedo true if it was already true; it never turns
                // it on.
                needsRedo = dataInputStream.readBoolean() && needsRedo;
                stateLoaded = true;
            } catch (IOException ie) {
                // A short or unreadable record, such as one hitting end of stream, deletes store
                // 0. Fields read before the failure keep their new values.
                deleteRecordStore(0);
            } finally {
                try {
                    if (byteArrayInputStream != null) {
                        byteArrayInputStream.close();
                    }
                    if (dataInputStream != null) {
                        dataInputStream.close();
                    }
                } catch (IOException ie2) {
                }
            }
        }
        // After a failed or missing load, allowInput is false.
        if (!stateLoaded) {
            allowInput = false;
        }
        if (flags[2]) {
            if (hasRecordStore(4)) {
                // Only the first byte of record 4 is used.
                defaultFlagB = readRecord(4)[0];
            } else {
                defaultFlagB = defaultFlagA;
            }
        }
    }

    public static void saveState() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream(32);
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(allowInput);
            dataOutputStream.writeByte(gameType);
            dataOutputStream.writeByte(bankIndex);
            dataOutputStream.writeByte(counterI);
            dataOutputStream.writeByte(counterH);
            dataOutputStream.writeBoolean(needsRedo);
            // pad the record to 32 bytes
            for (int remaining = 32 - byteArrayOutputStream.size(); remaining-- > 0;) {
                byteArrayOutputStream.write(0);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // data.
            byteArrayOutputStream.close();
            writeRecord(0, 1, byteArrayOutputStream.toByteArray());
        } catch (IOException ie) {
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (IOException ie2) {
            }
        }
    }

    public static void updateScreenSize(int width, int height) {
        // The configured variance is added to the reported height before any orientation check.
        int paddedHeight = height + orientationVariance;
        if (currentTrack != null) {
            // When the canvas already matches the forced orientation, its size is remembered with
            // savedWidth holding the height. Later mismatched calls restore it, and before any
            // match they swap width and height. With landscape forced, 320x240 is kept and saved.
            // A later 240x320 then becomes 320 wide and 240 high again.
            if (currentTrack.equals("landscape") && paddedHeight <= width || currentTrack
                    .equals("portrait") && paddedHeight >= width) {
                savedWidth = paddedHeight;
                savedHeight = width;
            } else if (savedWidth == 0) {
                int tmp = paddedHeight;
                paddedHeight = width;
                width = tmp;
            } else {
                paddedHeight = savedWidth;
                width = savedHeight;
            }
            if (loaded) {
                // With a forced orientation, the buffer uses the raw canvas size, not the swapped
                // one.
                createBuffer(((Displayable) (canvas)).getWidth(), ((Displayable) (canvas)).getHeight());
            }
        } else if (loaded && (imageBuffer == null || paddedHeight > screenHeight || width > screenWidth)) {
            createBuffer(width, paddedHeight);
        }
        screenWidth = width;
        // An odd width rounds down: 241 gives 120.
        centerX2 = width >>> 1;
        screenHeight = paddedHeight;
        halfHeight = paddedHeight >>> 1;
        // This runs after all four size fields are set, so layoutScreen sees the new size.
        layoutScreen();
    }
}
