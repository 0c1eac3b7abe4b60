import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameMenu {

    // ── State flags ────────────────────────────────────────────────────────────
    private static boolean gameMenuReady;
    private static boolean recordStoreOkFlag = false;
    // ── References ─────────────────────────────────────────────────────────────
    private static GameCanvas canvas;
    public static DJHERO game;

    public static Thread[] appMenuThreads = new Thread[11];

    public static int frameCount;

    public static Object[] objects;

    private static boolean isRunning = true;
    private static boolean audioEnabled = true;
    private static boolean showScore = false;

    // ── Screen dimensions ──────────────────────────────────────────────────────
    public static int screenHeight;
    public static int screenWidth;
    private static int halfHeight;
    private static int centerX2;

    private static boolean reloadAll;
    private static String currentTrack;
    private static String[] controlDefs;

    // ── Timing ─────────────────────────────────────────────────────────────────
    public static long elapsedTime;
    private static long startTime2;

    // ── Threading ──────────────────────────────────────────────────────────────
    public static Thread sleepThread;
    private static Thread workerThread;

    private static String appName2;

    public static boolean recursing;

    private static String appKey;
    private static String appText;

    // ── Sound category flags ───────────────────────────────────────────────────
    private static boolean prefetchMidi = false;
    private static boolean prefetchHq = false;
    private static boolean cpetMidi = false;
    private static boolean cpetHq = false;
    private static byte errorCode2 = -4;
    private static byte decay = (byte) 2;
    private static short bonus = (short) 477;
    private static byte[] buffer = new byte[18];
    private static boolean busy2 = false;

    private static String demoUrl;
    private static String updateUrl;
    private static String errorMessage;
    private static String nextGameName;

    private static boolean dirtyPaint;

    private static boolean hasHeader;
    private static boolean dirty2;

    private static Graphics graphics;
    private static Image backgroundImage;

    public static boolean soundEnabled;

    private static Player currentPlayer;

    private static Hashtable players;
    public static int mediaTimeDivisor;

    private static Random random;

    private static boolean[] timerActive;
    private static int[] timerRemaining;
    private static int[] timerPeriod;

    private static int[] clipStack2;
    private static int clipDepth;
    private static int pressedKeys;
    private static int heldKeys;
    public static int newKeys;

    private static int keyLeft;
    private static int keyRight;
    private static int backKeyCode;
    private static boolean invertKeys;

    private static Command command;
    private static Command backCommand;

    private static char[] charBuffer;
    private static char[] rightChars;
    private static char[] charBuffer2;
    private static char[] downChars;
    private static char[] fireChars;

    private static GameMenu instance;
    private static int leftBase;
    private static int cursor;
    private static int leftSoftkeyIndex;
    private static int rightSoftkeyIndex;

    private static boolean remapEnabled;
    private static int[] keyRemap;

    // Label used when a soft key has no command
    private static final char[] emptyLabel;

    private static int bufferHeight;

    private static boolean lockInput;

    private static int layoutVariant;
    public static int layoutMode;

    private static MenuLayout layout;
    private static int navState;
    private static int counterB;
    private static int counterC;

    private static Hashtable spriteCache;
    private static int[] preloadIds;

    private static int inputMode;
    private static int[] idRemap;
    public static int currentScreen;

    public static void playSound2(int soundId) {
        if (!soundEnabled || soundId == 0)
            return;
        if (soundEnabled && soundId != 0) {

            boolean prefetch = false;      // prefetch the player before starting it
            boolean reload = false;        // load a fresh player instead of the cached one

            int cat;
            // Bits 24–28 of the id give its category. Only the two categories below have prefetch
            // and reload options.
            if ((cat = soundId & 0x1f000000) == 184549376) {
                if (prefetchMidi) prefetch = true;
                if (cpetMidi) reload = true;
            } else if (cat == 167772160) {
                if (prefetchHq) prefetch = true;
                if (cpetHq) reload = true;
            }
            // With DJHERO.exclusiveSound, every other sound is stopped first; otherwise only an
            // earlier play of the same id is stopped.
            if (DJHERO.exclusiveSound)
                stopAllSounds();
            else
                stopSound(soundId);

            Player p;
            // A reload builds a fresh player through loadSound. If the table still has no entry, a
            // player is created directly.
            if (!reload && players != null) {
                Integer key = new Integer(soundId);
                p = (Player) players.get(key);
            } else {
                loadSound(soundId, (byte[]) null, 0);
                Integer key = new Integer(soundId);
                p = (Player) players.get(key);
            }
            if (p == null) {
                p = createPlayer(soundId, null, 0);
            }
            currentPlayer = p;
            try {
                // Errors while starting are swallowed, which leaves currentPlayer set to a player
                // that may not be playing.
                p.setLoopCount(1);
                if (prefetch) {
                    p.prefetch();
                }
                p.start();
            } catch (Exception e) {
            }
        }
    }

    private static void setVolume(int level) {
        try {
            VolumeControl vc = null;
            // With no current player, the NullPointerException ends in the catch and only a stack
            // trace is printed.
            if ((vc = (VolumeControl) currentPlayer.getControl("VolumeControl")) != null)
                vc.setLevel(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getPlayerPosition(int idHash) {
        Integer key = new Integer(idHash);
        Player p = null;
        long pos = 0L;
        if ((p = (Player) players.get(key)) != null)
            try {
                pos = p.getMediaTime();
            } catch (Exception e) {
            }
        return pos;
    }

    public static void stopAllSounds() {
        if (players == null)
            return;
        Enumeration enumeration = players.keys();
        while (enumeration.hasMoreElements())
            stopSound(((Integer) (enumeration.nextElement())).intValue());
    }

    public static void stopSound(int soundId) {
        if (players == null)
            return;
        Integer key = new Integer(soundId);
        Player p = (Player) players.get(key);

        // Players of these categories are closed after stopping instead of kept
        boolean release = false;
        if ((soundId & 0x1f000000) == 184549376) {
            if (cpetMidi)
                release = true;
        } else if ((soundId & 0x1f000000) == 167772160) {
            if (cpetHq)
                release = true;
        }
        // State 400 is Player.STARTED and 300 is Player.PREFETCHED. Players in any other state are
        // left as they are and are not released, even in a releasing category.
        if (p != null && (p.getState() == 400 || p.getState() == 300)) {
            try {
                p.stop();
                // A kept player goes back to REALIZED. If either prefetch flag is on, it is
                // prefetched again so it is ready for the next start.
                if (!release) {
                    p.deallocate();
                    if (prefetchMidi || prefetchHq)
                        p.prefetch();
                }
            } catch (Exception e) {
            }
            if (currentPlayer == p)
                currentPlayer = null;
            // A released player is closed and dropped from players, so the next play has to build
            // a new one.
            if (release)
                releaseSound(soundId);
        }
    }

    public static void releaseSound(int soundId) {
        if (soundId == 0 || players == null)
            return;
        Integer key = new Integer(soundId);
        Player p = (Player) players.remove(key);
        if (p != null)
            p.close();
    }

    public static boolean isPlaying(int soundId) {
        Integer key = new Integer(soundId);
        Player p = null;
        if ((p = (Player) players.get(key)) != null && p.getState() == 400)
            return true;
        return false;
    }

    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    private static short writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
        return value;
    }

    // Resources of type 0x06 with no sub-bank are built from a base resource and
    // an overlay copied over it at byte offset 41.
    public static byte[] getData(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                // idRemap holds the base id at index and the overlay id two entries later. The
                // base goes through getData, so it may itself be composed.
                int baseId = idRemap[index];
                int overlayId = idRemap[index + 2];
                byte[] base = getData(baseId);
                byte[] overlay = readResource(overlayId);
                // With no overlay, the base array is returned as is, not as a copy.
                if (overlay == null) {
                    return base;
                }
                // The overlay is written into a copy, so the base stays unchanged. base.length
                // must be at least 41 plus the overlay length, or arraycopy throws.
                byte[] merged = new byte[base.length];
                System.arraycopy(base, 0, merged, 0, base.length);
                System.arraycopy(overlay, 0, merged, 41, overlay.length);
                return merged;
            }
        }
        return readResource(id);
    }

    // One-at-a-time hash over both arrays, folded to 16 bits (bits == 2) or 8 bits (bits == 8).
    private static int hashBytes(int hash, byte[] first, byte[] second, int bits) {
        // Any other bits value returns the starting hash untouched. Bytes are signed, so 0xFF adds
        // -1.
        if (bits == 2 || bits == 4 || bits == 8) {
            if (first != null) {
                for (int i = 0; i < first.length; i++) {
                    int sum = hash + first[i];
                    int mixed = sum + (sum << 10);
                    hash = mixed ^ mixed >> 6;
                }
            }
            if (second != null) {
                for (int i = 0; i < second.length; i++) {
                    int sum = hash + second[i];
                    int mixed = sum + (sum << 10);
                    hash = mixed ^ mixed >> 6;
                }
            }
            // With bits == 4, all 32 bits of this final mix are kept.
            int mixed = hash + (hash << 3);
            int shifted = mixed ^ mixed >> 11;
            hash = shifted + (shifted << 15);
            if (bits != 4) {
                // Folds by XOR of the halves: 0x12345678 becomes 0x1234 ^ 0x5678 = 0x444C, and for
                // 8 bits 0x44 ^ 0x4C = 0x08.
                hash = hash >> 16 & 0xffff ^ hash & 0xffff;
                if (bits != 2) {
                    hash = hash >> 8 & 0xff ^ hash & 0xff;
                }
            }
        }
        return hash;
    }

    // Returns a random number in [0, range).
    private static int randomInt(int range) {
        if (range == 0) {
            return 0;
        }
        // Scales instead of taking a remainder. For range 10 the divisor is 214748365, so the
        // largest value, 2147483647, gives 9.
        return 0 + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / range + 1);
    }

    /**
     * values must be ascending. A negative high searches the whole array, while a non-negative one
     * limits the search to indices 0..high. Returns -1 when key is absent; with duplicates, any
     * matching index may come back.
     */
    public static int binarySearch(int[] values, int key, int high) {
        if (high < 0) {
            high = values.length - 1;
        }
        int low = 0;
        while (low <= high) {
            // + binds tighter than >>, so this is (low + high) / 2.
            int mid = low + high >> 1;
            int value = values[mid];
            if (key < value) {
                high = mid - 1;
                continue;
            }
            if (key <= value) {
                return mid;
            }
            low = mid + 1;
        }
        return -1;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            // An interrupted sleep ends early and clears sleepThread.
            sleepThread = null;
        }
    }

    // ── RecordStore file access ────────────────────────────────────────────────

    private static String recordStoreName(int slot) {
        // Slot 3 gives "djhero_3".
        return new StringBuffer().append(String.valueOf("djhero")).append("_").append(String.valueOf(slot)).toString();
    }

    private static void deleteRecordStore(int slot) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(slot));
        } catch (Exception e) {
        }
    }

    private static boolean hasRecordStore(int slot) {
        RecordStore rs = null;
        int num = 0;
        try {
            rs = RecordStore.openRecordStore(recordStoreName(slot), false);
            num = rs.getNumRecords();
        } catch (Exception e) {
        }
        closeStore(rs);
        // True only if the store exists and holds at least one record. A missing store is caught
        // and counts as empty.
        if (num != 0) {
            return true;
        }
        return false;
    }

    private static byte[] readRecord(int slot) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(recordStoreName(slot), false);
            // The data always lives in record 1; any failure returns null.
            data = rs.getRecord(1);
        } catch (Exception e) {
        }
        closeStore(rs);
        return data;
    }

    private static boolean writeRecord(int slot, int recordId, byte[] data) {
        boolean success = false;
        RecordStore rs = null;
        String name = recordStoreName(slot);
        try {
            // An existing store is opened first, and a new one is created only if that fails.
            try {
                rs = RecordStore.openRecordStore(name, false);
            } catch (Exception e) {
                closeStore((RecordStore) null);
                rs = RecordStore.openRecordStore(name, true);
            }
            try {
                // If recordId does not exist yet, the data is added instead. addRecord assigns the
                // store's next id, which may differ from recordId.
                rs.setRecord(recordId, data, 0, data.length);
                success = true;
            } catch (InvalidRecordIDException ex) {
                rs.addRecord(data, 0, data.length);
                success = true;
            }
        } catch (Exception e) {
        }
        closeStore(rs);
        // Returns false on any other failure, including null data.
        return success;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // ── String utilities ───────────────────────────────────────────────────────

    // Replaces %0s, %1s, … with the supplied arguments, then replaces "%s" with "s"
    private static String replaceArgs(String text, String[] args) {
        // Numbered placeholders are replaced first, so "%0s scored %1s" with {"A", "9"} gives "A
        // scored 9" before the bare "%s" pass runs.
        for (int i = 0; i < args.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append("%");
            sb.append(i);
            sb.append("s");
            text = replaceAll(text, sb.toString(), args[i]);
        }
        return replaceAll(text, "%s", "s");
    }

    private static String replaceAll(String text, String target, String replacement) {
        if (replacement == null) replacement = "";
        // Each pass searches again from the start, so the replacement must not contain the target
        // or the loop never ends. A null replacement removes the target.
        for (int index; (index = text.indexOf(target)) != -1; ) {
            StringBuffer sb = new StringBuffer();
            sb.append(text.substring(0, index));
            sb.append(replacement);
            sb.append(text.substring(index + target.length()));
            text = sb.toString();
        }
        return text;
    }

    public static String[] toArray(Vector vector) {
        String[] result = new String[vector.size()];
        vector.copyInto(result);
        return result;
    }

    // Returns true if the string is "true" (any case) or "1"
    public static boolean parseBoolean(String value) {
        if (value != null && (
                "true".equals(value.toLowerCase())
                        || "1".equals(value))) {
            return true;
        }
        return false;
    }

    private static String[] splitString(String text, int separator) {
        Vector parts = new Vector();
        int pos = 0;
        int idx;
        // Empty pieces are kept: "a,,b" split on ',' gives "a", "", "b", and an empty text gives
        // one empty string.
        while ((idx = text.indexOf(separator, pos)) != -1) {
            parts.addElement(text.substring(pos, idx));
            pos = idx + 1;
        }
        // Add the final part (after the last delimiter or the whole string)
        parts.addElement(text.substring(pos));
        return toArray(parts);
    }

    private static boolean isTimerActive(int timer) {
        return timerActive[timer];
    }

    private static void setTimer(int timer, int duration) {
        // A period of 0 makes a one-shot timer.
        timerPeriod[timer] = 0;
        timerRemaining[timer] = duration;
        timerActive[timer] = true;
    }

    // Starts timer 1 as a repeating 250 ms timer
    private static void initTimers() {
        setTimer(1, 250);
        timerPeriod[1] = 250;
    }

    // Decrements the timer by `elapsed`. Returns true if it just expired.
    private static boolean tickTimer(int timer, int elapsed) {
        boolean expired = false;
        if (timerActive[timer]) {
            timerRemaining[timer] -= elapsed;
            if (timerRemaining[timer] <= 0) {
                if (timerPeriod[timer] > 0) {
                    // Overshoot carries over: 250 remaining minus 300 elapsed leaves -50, which
                    // becomes 200. Only one expiry is reported per tick, even if elapsed spans
                    // several periods.
                    timerRemaining[timer] += timerPeriod[timer];
                } else {
                    timerActive[timer] = false;
                }
                expired = true;
            }
        }
        return expired;
    }

    public static void fillScreen(int color) {
        graphics.setColor(color);
        fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void pushClip2() {
        // Each level takes four ints: x, y, width and height. clipStack2 needs four slots per
        // nesting level, and every pop must match a push.
        clipStack2[clipDepth] = graphics.getClipX();
        clipStack2[clipDepth + 1] = graphics.getClipY();
        clipStack2[clipDepth + 2] = graphics.getClipWidth();
        clipStack2[clipDepth + 3] = graphics.getClipHeight();
        clipDepth += 4;
    }

    public static void popClip2() {
        clipDepth -= 4;
        setClip(clipStack2[clipDepth], clipStack2[clipDepth + 1],
                clipStack2[clipDepth + 2], clipStack2[clipDepth + 3]);
    }

    private static void resetClip() {
        setClip(0, 0, screenWidth, screenHeight);
    }

    // Writes the low `count` bytes of `value` into `data` at `offset`, MSB first.
    private static void writeLong(long value, int count, byte[] data, int offset) {
        for (int i = 0; i < count; i++) {
            // Big-endian: value 0x1234 with count 2 stores 0x12, then 0x34.
            data[offset + count - i - 1] = (byte) (value & 255L);
            value >>= 8;
        }
    }

    private static void closeInput(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private static void closeOutput(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean handleKey(int code, boolean wasKeyPressed) {
        // While navState is 2, every key is consumed and nothing is recorded.
        if (navState == 2)
            return true;
        // keyRemap holds (from, to) pairs. The loop goes on after a match, so a later pair can
        // remap the result of an earlier one.
        if (remapEnabled && keyRemap != null) {
            for (int i = 0; i < keyRemap.length; i += 2)
                if (keyRemap[i] == code)
                    code = keyRemap[i + 1];
        }
        int mapped = mapKeyCode(code);
        if (wasKeyPressed) {
            final int keycode = code;
            int dir = 1;                     // 1 = left command, -1 = right command
            int swapDir = -1;                // command for the right soft key

            if (invertKeys) {
                dir = -1;
                swapDir = 1;
            }

            boolean handled = false;
            int action = 0;
            // Soft key codes match in either sign. invertKeys swaps which command each side fires.
            if (keycode == keyLeft || keycode == -keyLeft) {
                action = dir;
                handled = true;
            } else if (keycode == keyRight || keycode == -keyRight) {
                action = swapDir;
                handled = true;
            }

            if (handled) {
                Command c = GameMenu.command;
                char[] chars = charBuffer;
                if (action == -1) {
                    c = backCommand;
                    chars = rightChars;
                }

                // Because labels are compared by identity, a soft key showing no label is
                // swallowed without firing its command.
                if (chars != emptyLabel) {
                    handleCommand(c);
                }
                return true;
            }
            // Back/exit key
            if (keycode == backKeyCode && rightChars != emptyLabel) {
                setFlag(10485760);
                return true;
            }

            // A press is recorded both as held and as new; a release only clears the held bit.
            addInput(mapped);
            setFlag(mapped);
        } else {
            clearInput(mapped);
        }
        if (mapped == 1073741824)
            return false;
        return true;
    }

    private static int mapKeyCode(int code) {
        // Codes 48–57, 35 and 42 are the MIDP Canvas key codes for 0–9, # and *. Several results
        // carry two bits, so the digit also counts as a direction or fire: 262400 is 262144 | 256,
        // the same 256 that UP returns. Likewise 65600 is 65536 | 64 (LEFT), 16416 is 16384 | 32
        // (RIGHT), 4224 is 4096 | 128 (DOWN), and 16810000 is 16777232 | 32768, the FIRE value
        // plus one more bit.
        if (48 == code)
            return 1048576;
        if (49 == code)
            return 524288;
        if (50 == code)
            return 262400;
        if (51 == code)
            return 131072;
        if (52 == code)
            return 65600;
        if (53 == code)
            return 16810000;
        if (54 == code)
            return 16416;
        if (55 == code)
            return 8192;
        if (56 == code)
            return 4224;
        if (57 == code)
            return 2048;
        if (35 == code)
            return 1024;
        if (42 == code)
            return 512;
        int action = 0;
        try {
            action = ((Canvas) canvas).getGameAction(code);
        } catch (Exception e) {
            System.out.println("Exception thrown");
            e.printStackTrace();
        }
        // Game actions follow MIDP: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE, 9–12 GAME_A to GAME_D.
        // With inputMode 101 on screens numbered 100 or more, directions and fire map to a
        // separate set of bits, so checks on one set never see the other.
        switch (action) {
            case 5:
                if (inputMode == 101 && currentScreen >= 100)
                    return 33554432;
                return 32;
            case 1:
                if (inputMode == 101 && currentScreen >= 100)
                    return 536870912;
                return 256;
            case 6:
                if (inputMode == 101 && currentScreen >= 100)
                    return 67108864;
                return 128;
            case 2:
                if (inputMode == 101 && currentScreen >= 100)
                    return 268435456;
                return 64;
            case 12:
                return 1;
            case 11:
                return 2;
            case 10:
                return 4;
            case 9:
                return 8;
            case 8:
                if (inputMode == 101 && currentScreen >= 100)
                    return 134217728;
                return 16777232;
            default:
                // Keys with no digit code and no game action get 1073741824, which makes handleKey
                // return false.
                return 1073741824;
        }
    }

    public static boolean hasFlag(int mask) {
        if ((pressedKeys & mask) != 0)
            return true;
        return false;
    }

    public static void setFlag(int mask) {
        newKeys |= mask;
    }

    private static void addInput(int mask) {
        // These two masks are never held; they only appear as new presses through setFlag.
        if (mask != 4194304 && mask != 2097152)
            heldKeys |= mask;
    }

    private static void clearInput(int mask) {
        // With lockInput set, releasing any key clears every held key.
        if (!lockInput)
            heldKeys &= ~mask;
        else
            heldKeys = 0;
    }

    public static void handleCommand(Command cmd) {
        int pri;
        if (cmd != null) {
            // Commands are told apart by priority, which has to equal one of the soft key indices.
            if ((pri = cmd.getPriority()) == leftSoftkeyIndex)
                setFlag(20971520);
            else if (pri == rightSoftkeyIndex)
                setFlag(10485760);
        }
    }

    private static void setSoftKeys(int mask) {
        // Bits 1 and 4 pick the left label, and bits 2 and 8 pick the right. Setting both bits of
        // a pair leaves that side empty, because 5 and 10 fall to the default.
        switch (mask & 5) {
            case 1:
                charBuffer = fireChars;
                leftBase = 0;
                break;
            case 4:
                charBuffer = charBuffer2;
                leftBase = 0;
                break;
            default:
                charBuffer = emptyLabel;
                leftBase = -1;
                break;
        }
        switch (mask & 10) {
            case 2:
                rightChars = downChars;
                cursor = 1;
                break;
            case 8:
                rightChars = downChars;
                cursor = 2;
                break;
            default:
                rightChars = emptyLabel;
                cursor = -1;

        }
        bufferHeight = instance.getHeight2();
    }

    /**
     * 16.16 fixed point. The shift rounds toward minus infinity, so -0.5 gives -1.
     */
    public static int fixedToInt(int val) {
        return val >> 16;
    }

    public static int intToFixed(int val) {
        return val << 16;
    }

    /**
     * Result is in 16.16. Widening to long keeps a << 16 from overflowing; a b of 0 throws
     * ArithmeticException.
     */
    public static final int fixedDivide(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /**
     * These helpers use 10 fractional bits, with 1024 meaning 1.0, so 500 ms gives 512.
     */
    public static final int millisToFixed(int ms) {
        return (int) (((long) ms << 10) / 1000);
    }

    /**
     * t runs from 0 to 1024: lerpFixed(0, 100, 512) is 50.
     */
    public static final int lerpFixed(int start, int end, int t) {
        return start + (int) ((long) (end - start) * (long) t >> 10);
    }

    public static final int fixedFloor(int val) {
        return val >> 10;
    }

    public static final int fixedRatio(int num, int den) {
        return (int) (((long) num << 10) / den);
    }

    // ── Gradient fill ─────────────────────────────────────────────────────────
    // Draws a vertical gradient from (red1, green1, blue1) to (red2, green2, blue2).
    public static void fillGradient(int x, int y,
                                    int width, int height,
                                    int red1, int green1, int blue1,
                                    int red2, int green2, int blue2) {
        // Components are expected in 0..255, with no clamping. For example, height 3 from red 0 to
        // 255 gives rows of 0, 127 and 255.
        int dr = red2 - red1;
        int dg = green2 - green1;
        int db = blue2 - blue1;
        // One row or equal colours need only a single fill, and height - 1 is never zero inside
        // the loop.
        if (height > 1 && (dr != 0 || dg != 0 || db != 0)) {
            int div = height - 1;
            for (int row = 0; row < height; row++) {
                int r = row * dr / div + red1;
                int g = row * dg / div + green1;
                int b = row * db / div + blue1;
                int rgb = (r << 16) | (g << 8) | b;
                graphics.setColor(rgb);
                fillRect(x, y + row, width, 1);
            }
        } else {
            int rgb = (red1 << 16) | (green1 << 8) | blue1;
            graphics.setColor(rgb);
            fillRect(x, y, width, height);
        }
    }

    private static byte maxByte(byte[] values) {
        // values must not be empty. The comparison is signed, so -1 ranks below 0.
        byte max = values[0];
        for (int i = 1; i < values.length; i++) {
            byte cur;
            if ((cur = values[i]) > max)
                max = cur;
        }
        return max;
    }

    private static void loadScreen(int id) {
        // The first call builds the cache from preloadIds, centred on the screen. Ids whose layout
        // fails to build are skipped.
        if (spriteCache == null) {
            spriteCache = new Hashtable();
            for (int i = 0; i < preloadIds.length; i++) {
                try {
                    MenuLayout preloaded = new MenuLayout(preloadIds[i]);
                    preloaded.x = screenWidth >> 1;
                    preloaded.y = screenHeight >> 1;
                    spriteCache.put(new Integer(preloadIds[i]), preloaded);
                } catch (Exception e) {
                }
            }
        }
        // Cached layouts are reused, so start(0) restarts the same object.
        if ((layout = (MenuLayout) spriteCache.get(new Integer(id))) == null) {
            try {
                layout = new MenuLayout(id);
                layout.x = centerX2;
                layout.y = halfHeight;
                spriteCache.put(new Integer(id), layout);
            } catch (Exception e) {
            }
        }
        // These defaults apply to every screen. layoutVariant and layoutMode are only set for the
        // ids below and otherwise keep their earlier values.
        counterB = 1;
        counterC = 2;
        navState = 0;
        layout.start(0);
        if (id == 50331913) {
            layoutVariant = 15;
        } else if (id == 50331914) {
            layoutVariant = 12;
            layoutMode = 13;
        } else if (id == 50331915) {
            layoutVariant = 13;
        } else if (id == 50331908) {
            layoutVariant = 14;
        } else if (id == 50331910) {
            counterC = 6;
        } else if (id == 50331916) {
            layoutMode = 13;
        } else if (id == 50331912) {
            layoutVariant = 16;
            counterC = 0;
            counterB = 0;
        } else if (id == 50331911) {
            counterC = 6;
        }
        updateLayout();
    }

    private static void updateScreen(int elapsed) {
        if (layout == null)
            return;
        // navState 0 moves to 1 when update reports done, 1 keeps updating, and 2 becomes 4. Any
        // other state freezes the layout.
        if (navState == 0) {
            if (layout.update(elapsed))
                switchState(1);
        } else if (navState == 1) {
            layout.update(elapsed);
        } else if (navState == 2) {
            if (layout.update(elapsed)) {
                navState = 4;
            }
        }
    }

    private static void drawScreen() {
        if (layout == null)
            return;
        // Only -1 hides the layout; a frozen layout is still drawn.
        if (navState != -1)
            layout.draw();
    }

}
