/**
 * Plays one animation of a sprite archetype loaded by GameMenu.loadArchetypeFrame.
 * Animation a is the part group a: step k shows frame partIds[a][k] (a layer group) at offset
 * partCoords[a][k] (x << 16 | y) for extraCoords[a][k] ms, and the steps loop. Frame f holds the
 * sprites layerIds[f][j], each at layerCoords[f][j] from the frame origin. Image sprites are drawn
 * TOP|LEFT with their transform; boxes draw nothing. Nothing is drawn while the archetype is not
 * loaded.
 */
public class IconSet {
    /** Bounds of the current frame after reset(): minX, minY, maxX, maxY, width, height. */
    public static int[] sizes = new int[6];

    private final int archetype;
    private int animation;
    private int x, y;
    private long start;
    private int stepOffset;

    /**
     * Timing starts at construction, so a new icon begins at the first step of animation 0.
     */
    public IconSet(int archetype) {
        this.archetype = archetype;
        start = System.currentTimeMillis();
    }

    /** Selects animation a and starts it from its first step. */
    public void setAnimation(int animation) {
        this.animation = animation;
        start = System.currentTimeMillis();
    }

    /**
     * Same as setAnimation, so it also restarts the timing.
     */
    public void setFrame(int animation) {
        setAnimation(animation);
    }

    /** Position used by draw(). */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Restarts the animation at t = 0 and stores the bounds of its first frame in sizes. */
    public void reset() {
        start = System.currentTimeMillis();
        int[] s = sizes;
        // sizes is shared by all instances, so each reset() overwrites it. It is zeroed first, so
        // a missing frame leaves all six values at 0.
        s[0] = s[1] = s[2] = s[3] = s[4] = s[5] = 0;
        int frame = currentFrame();
        if (frame < 0) {
            return;
        }
        short[] ids = GameMenu.layerIds[archetype][frame];
        int[] coords = GameMenu.layerCoords[archetype][frame];
        // The high 16 bits hold x (the arithmetic shift keeps the sign) and the low 16 bits, read
        // as a short, hold y. For example, 0x0003FFFE gives x = 3 and y = -2.
        int ox = stepOffset >> 16;
        int oy = (short) stepOffset;
        boolean any = false;
        int minX = 0, minY = 0, maxX = 0, maxY = 0;
        for (int j = 0; j < ids.length; j++) {
            int id = ids[j];
            int size;
            try {
                // Negative ids are empty slots and never count toward the bounds.
                if (id < 0) {
                    continue;
                }
                if (GameMenu.isSprite(id)) {
                    GameMenu sprite = GameMenu.getSprite(id, false);
                    // A sprite slot without a decoded image adds nothing to the bounds.
                    if (sprite == null || sprite.getWidth2() == 0) {
                        continue;
                    }
                }
                size = GameMenu.getPackedSize(id);
            } catch (RuntimeException e) {
                // an id outside the sprite and box tables
                continue;
            }
            int left = ox + (coords[j] >> 16);
            int top = oy + (short) coords[j];
            // The packed size holds the width in the high 16 bits (unsigned) and the height in the
            // low 16 bits. For example, 0x00200010 gives 32 wide and 16 high.
            int right = left + (size >>> 16);
            int bottom = top + (size & 0xffff);
            // The first counted sprite seeds all four edges. If none counts, every bound stays 0.
            if (!any || left < minX) {
                minX = left;
            }
            if (!any || top < minY) {
                minY = top;
            }
            if (!any || right > maxX) {
                maxX = right;
            }
            if (!any || bottom > maxY) {
                maxY = bottom;
            }
            any = true;
        }
        s[0] = minX;
        s[1] = minY;
        s[2] = maxX;
        s[3] = maxY;
        s[4] = maxX - minX;
        s[5] = maxY - minY;
    }

    /** Draws the current frame at the setPosition point. */
    public void draw() {
        drawAt(x, y);
    }

    /** Draws the current frame with its origin at x,y. */
    public void drawAt(int x, int y) {
        int frame = currentFrame();
        if (frame < 0) {
            return;
        }
        short[] ids = GameMenu.layerIds[archetype][frame];
        int[] coords = GameMenu.layerCoords[archetype][frame];
        x += stepOffset >> 16;
        y += (short) stepOffset;
        for (int j = 0; j < ids.length; j++) {
            int id = ids[j];
            if (id >= 0 && GameMenu.isSprite(id)) {
                GameMenu sprite = GameMenu.getSprite(id, false);
                // A sprite slot without a decoded image has size 0.
                if (sprite != null && sprite.getWidth2() > 0) {
                    sprite.paint(x + (coords[j] >> 16), y + (short) coords[j], 20, GameMenu.getSpriteFlags(id));
                }
            }
        }
    }

    /**
     * Frame shown by the current step, or -1 when there is none; the step's offset (x << 16 | y)
     * is left in stepOffset.
     */
    private int currentFrame() {
        int step = currentStep();
        if (step < 0) {
            return -1;
        }
        // stepOffset is set as a side effect here, so callers read it only after currentFrame().
        stepOffset = GameMenu.partCoords[archetype][animation][step];
        int frame = GameMenu.partIds[archetype][animation][step];
        // A frame index outside the layer table means nothing is drawn.
        return frame < 0 || frame >= GameMenu.layerIds[archetype].length ? -1 : frame;
    }

    /**
     * Step of the current animation at the current time, or -1 when the archetype is not loaded
     * or the animation has no steps. Steps with no positive duration are skipped; when none has
     * one, the first step stays.
     */
    private int currentStep() {
        short[][][] partIds = GameMenu.partIds;
        if (partIds == null || archetype < 0 || archetype >= partIds.length || GameMenu.layerIds[archetype] == null) {
            return -1;
        }
        short[][] parts = partIds[archetype];
        if (parts == null || animation < 0 || animation >= parts.length) {
            return -1;
        }
        int n = parts[animation].length;
        if (n == 0) {
            return -1;
        }
        int[][] extra = GameMenu.extraCoords[archetype];
        // Without a duration table the animation stays on step 0.
        int[] durations = extra != null && animation < extra.length ? extra[animation] : null;
        if (durations == null) {
            return 0;
        }
        // Only steps that have a duration entry take part. Steps past durations.length are never
        // shown.
        int count = Math.min(n, durations.length);
        int total = 0;
        for (int k = 0; k < count; k++) {
            if (durations[k] > 0) {
                total += durations[k];
            }
        }
        if (total <= 0) {
            return 0;
        }
        long elapsed = System.currentTimeMillis() - start;
        // A negative elapsed time, from the clock going back, counts as 0. The modulo makes the
        // animation loop. For example, with durations 100, 0, 50 the total is 150: at 230 ms t =
        // 80 gives step 0, and at 260 ms t = 110 gives step 2.
        int t = elapsed < 0 ? 0 : (int) (elapsed % total);
        for (int k = 0; k < count; k++) {
            int d = durations[k];
            if (d > 0) {
                if (t < d) {
                    return k;
                }
                t -= d;
            }
        }
        return 0;
    }
}
