import java.io.DataInputStream;
import java.io.IOException;

/**
 * A screen layout: drawn items, named rects and the animations that move and hide them. All
 * declared coordinates are relative to the origin x, y (the screen centre, set by GameMenu).
 *
 * Stream (big-endian):
 * u8 itemCount; itemCount x { u8 kind; s16 a; s16 b; s16 x; s16 y; s16 w; s16 h }
 * u8 rectCount; rectCount x { u8 id; s16 x; s16 y; s16 w; s16 h }
 * u8 animCount; animCount x { u8 index; s16 durationMs; u8 loop; u8 trackCount;
 *     trackCount x { u8 target; s16 dx0; s16 dy0; s16 dx1; s16 dy1; u8 showFrom; u8 showTo } }
 * A track target with bit 7 set is the rect with id (target & 0x7f), otherwise item target.
 */
public class MenuLayout {
    /** Ints per track in tracks[]. */
    private static final int TRACK = 7;

    public int x, y;
    public MathUtil[] items;

    private int[] rectIds;
    private short[] rectX, rectY, rectW, rectH;
    private LayoutRect[] rects;

    private int[] animIndex;
    private int[] animDuration;
    private boolean[] animLoop;
    /** Per animation: target, dx0, dy0, dx1, dy1, showFrom, showTo for each track. */
    private int[][] tracks;

    /** Slot of the current animation, -1 when its index has none. */
    private int current = -1;
    private int time;
    /** Animation whose end state getRect reports, 0 = live. */
    private int offsetAnimation;

    /** Result of evaluate(). */
    private int offX, offY;
    private boolean offVisible;

    /**
     * Any failure, whether the stream is missing or cannot be read, is reported as
     * IllegalArgumentException. A layout is never left half built.
     */
    public MenuLayout(int layoutId) {
        DataInputStream in = GameMenu.openStream(layoutId);
        if (in == null) {
            throw new IllegalArgumentException("layout missing");
        }
        try {
            // The inner finally closes the stream even when read fails. An IOException from
            // close() is reported the same way as a read error.
            try {
                read(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("layout unreadable");
        }
    }

    private void read(DataInputStream in) throws IOException {
        int n = in.readUnsignedByte();
        items = new MathUtil[n];
        for (int i = 0; i < n; i++) {
            MathUtil item = new MathUtil();
            item.kind = in.readUnsignedByte();
            item.a = in.readShort();
            item.b = in.readShort();
            item.x = in.readShort();
            item.y = in.readShort();
            item.width = in.readShort();
            item.height = in.readShort();
            // Only kind 0 items get a sprite: a is the IconSet id and b its start animation.
            // draw() fills kind 1 items as rects and skips other kinds without an icon.
            if (item.kind == 0) {
                item.icon = new IconSet(item.a);
                item.icon.setAnimation(item.b);
            }
            items[i] = item;
        }
        n = in.readUnsignedByte();
        rectIds = new int[n];
        rectX = new short[n];
        rectY = new short[n];
        rectW = new short[n];
        rectH = new short[n];
        rects = new LayoutRect[n];
        for (int i = 0; i < n; i++) {
            rectIds[i] = in.readUnsignedByte();
            rectX[i] = in.readShort();
            rectY[i] = in.readShort();
            rectW[i] = in.readShort();
            rectH[i] = in.readShort();
            rects[i] = new LayoutRect();
        }
        n = in.readUnsignedByte();
        animIndex = new int[n];
        animDuration = new int[n];
        animLoop = new boolean[n];
        tracks = new int[n][];
        for (int i = 0; i < n; i++) {
            animIndex[i] = in.readUnsignedByte();
            // Durations are read as signed 16 bits.
            animDuration[i] = in.readShort();
            animLoop[i] = in.readUnsignedByte() != 0;
            int count = in.readUnsignedByte();
            // Tracks are stored flat, TRACK ints each. For example, the third track of an
            // animation starts at t[14].
            int[] t = new int[count * TRACK];
            for (int k = 0; k < t.length; k += TRACK) {
                t[k] = in.readUnsignedByte();
                t[k + 1] = in.readShort();
                t[k + 2] = in.readShort();
                t[k + 3] = in.readShort();
                t[k + 4] = in.readShort();
                t[k + 5] = in.readUnsignedByte();
                t[k + 6] = in.readUnsignedByte();
            }
            tracks[i] = t;
        }
    }

    private int findAnimation(int index) {
        // Searches from the end, so when two animations share an index the last declared one wins.
        for (int i = animIndex.length - 1; i >= 0; i--) {
            if (animIndex[i] == index) {
                return i;
            }
        }
        return -1;
    }

    /** Selects animation a and restarts it (and the item sprites) at t = 0. */
    public void setAnimation(int animation) {
        // An index with no animation gives -1. Items then sit at offset 0 and are visible, and
        // update(ms) reports ended at once.
        current = findAnimation(animation);
        time = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].icon != null) {
                items[i].icon.setAnimation(items[i].b);
            }
        }
        // Repositions at once, so a draw right after this call shows the t = 0 pose.
        update();
    }

    /**
     * Advances the current animation by ms. Returns true once it has ended (at once for an index
     * without animation); a looping animation wraps and returns false.
     */
    public boolean update(int ms) {
        boolean ended = true;
        if (current >= 0) {
            int duration = animDuration[current];
            // Zero or negative ms never moves time back. update(0) only re-evaluates.
            if (ms > 0) {
                time += ms;
            }
            if (time < duration) {
                ended = false;
            } else if (animLoop[current]) {
                // Example: duration 1000 and time 1250 wrap to 250. A zero duration stays at 0 and
                // avoids a division by zero.
                time = duration > 0 ? time % duration : 0;
                ended = false;
            } else {
                // Held at the end, so later calls keep returning true and keep the final pose.
                time = duration;
            }
        }
        update();
        return ended;
    }

    /** Recomputes the item positions for the current origin and time. */
    public void update() {
        for (int i = 0; i < items.length; i++) {
            MathUtil item = items[i];
            // evaluate writes the shared offX, offY and offVisible. They must be read before the
            // next evaluate call.
            evaluate(current, time, i);
            item.screenX = x + item.x + offX;
            item.screenY = y + item.y + offY;
            item.visible = offVisible;
        }
    }

    /** Draws the visible items: rects filled in their colour, sprites centred on the item. */
    public void draw() {
        for (int i = 0; i < items.length; i++) {
            MathUtil item = items[i];
            if (!item.visible) {
                continue;
            }
            if (item.kind == 1) {
                // a gives the upper 16 bits of the colour and b the lower 16. For example, a =
                // 0x00FF and b = 0x8000 give 0x00FF8000.
                GameMenu.setColor((item.a & 0xffff) << 16 | item.b & 0xffff);
                GameMenu.fillRect(item.screenX, item.screenY, item.width, item.height);
            } else if (item.icon != null) {
                item.icon.drawAt(item.screenX + (item.width >> 1), item.screenY + (item.height >> 1));
            }
        }
    }

    /**
     * The rect with this id in screen coordinates, live or, after setOffset(n) with n != 0, as at
     * the end of animation n. The same object is refilled by each call; null if the id is absent.
     */
    public LayoutRect getRect(int id) {
        for (int i = 0; i < rectIds.length; i++) {
            if (rectIds[i] == id) {
                if (offsetAnimation != 0) {
                    // The end state is evaluated at t = duration. An index without an animation
                    // gives offset 0 and visible.
                    int slot = findAnimation(offsetAnimation);
                    evaluate(slot, slot >= 0 ? animDuration[slot] : 0, 0x80 | id);
                } else {
                    evaluate(current, time, 0x80 | id);
                }
                LayoutRect r = rects[i];
                r.x = x + rectX[i] + offX;
                r.y = y + rectY[i] + offY;
                r.width = rectW[i];
                r.height = rectH[i];
                r.totalWidth = rectW[i];
                r.visible = offVisible;
                return r;
            }
        }
        return null;
    }

    /** n != 0: getRect reports the rects as at the end of animation n; 0: live. */
    public void setOffset(int animation) {
        offsetAnimation = animation;
    }

    public void setLayout(int animation) {
        setOffset(animation);
    }

    public void setPage(int animation) {
        setOffset(animation);
    }

    /**
     * Sets offX, offY and offVisible for target (item index, or 0x80 | rect id) in animation slot
     * at time t. Targets without a track are at offset 0 and visible.
     */
    private void evaluate(int slot, int t, int target) {
        offX = 0;
        offY = 0;
        offVisible = true;
        if (slot < 0) {
            return;
        }
        int[] tr = tracks[slot];
        for (int k = 0; k < tr.length; k += TRACK) {
            // Only the first track naming the target is used.
            if (tr[k] == target) {
                int duration = animDuration[slot];
                int percent;
                if (duration > 0) {
                    // Clamping keeps t beyond the duration at the end point.
                    int clamped = MathUtil.clamp(t, 0, duration);
                    // Linear interpolation with integer division. For example, dx0 0, dx1 100,
                    // duration 400 and t 100 give offX 25.
                    offX = tr[k + 1] + (tr[k + 3] - tr[k + 1]) * clamped / duration;
                    offY = tr[k + 2] + (tr[k + 4] - tr[k + 2]) * clamped / duration;
                    percent = 100 * clamped / duration;
                } else {
                    // A zero duration jumps straight to the end offsets and counts as 100 percent.
                    offX = tr[k + 3];
                    offY = tr[k + 4];
                    percent = 100;
                }
                // Both bounds are inclusive. Example: showFrom 0 and showTo 50 hide the target
                // once percent reaches 51.
                offVisible = percent >= tr[k + 5] && percent <= tr[k + 6];
                return;
            }
        }
    }
}
