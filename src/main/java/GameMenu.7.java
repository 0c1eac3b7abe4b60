import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameMenu {
    private Image image;
    private Image[] images;
    private int[] bounds2;
    private int flags2;
    public static boolean connected = false;
    public static boolean dirty3;
    private static boolean dirty = true;
    private static String caption;
    public static byte[][] chartData;
    private static HttpConnection connection = null;
    private static String label;
    private static Graphics graphics;
    private static Image backgroundImage;
    private static Graphics bufferGraphics;
    private static Player player;
    private static Hashtable properties;
    public static int state;
    private static Random random;
    private static boolean[] options;
    private static int posX;
    private static int posY;
    private static int posZ;
    private static int width;
    private static int height;
    private static int tick;
    private static String savedName;
    private static int savedId;
    private static int[] savedSlots;
    private static int savedLevel;
    private static int savedScore;
    private static int savedTime;
    private static boolean savedFlag;
    private static boolean savedOption;
    private static int availableLength;
    private static boolean showStringIds;
    public static boolean cacheDisabled;
    private static int loadIndex;
    private static boolean busy3;
    private static int currentPackId;
    private static int packPosition;
    private static int[] entryIds;
    private static int[] entryOffsets;
    private static DataInputStream dataStream;
    private static byte[] lastData;
    private static byte[] copyBuffer;
    private static Hashtable cache;
    private static String[] menuItems2;
    private static String[] menuDescriptions;
    private static int[] menuPackIds;
    private static int[] resourceIds;
    private static int selectedMenu;
    private static short[] frameTable;
    private static int packCount;
    private static short[] packIds;
    private static byte paletteCount;
    private static byte[][] palettes;
    private static short imageCount;
    private static short tintCount;
    private static short[] tintImageIds;
    private static GameMenu[] sprites;
    private static byte[] tintPalettes;
    private static short spriteCount;
    private static short imageSpriteCount;
    private static short[] imageSpriteTints;
    private static byte[] imageSpriteFrames;
    private static byte[] imageSpriteFlags;
    private static short rectSpriteCount;
    private static int[] rectSpriteIds;
    private static short[] rectSpriteWidths;
    private static short[] rectSpriteHeights;
    private static byte[] rectSpriteTypes;
    private static byte spritemapCount;
    private static short[] spritemapSizes;
    static short[][] spritemapKeys;
    static short[][] spritemapValues;
    private static int archetypeCount;
    private static boolean[] archetypeLoaded;
    private static short[] layerCounts;
    static byte[][] layerSizes;
    static short[][][] layerIds;
    static int[][][] layerCoords;
    private static short[] partCounts;
    static byte[][] partSizes;
    static short[][][] partIds;
    static int[][][] partCoords;
    private static short[] extraCounts;
    private static short[][] extraSizes;
    static short[][][] extraIds;
    static int[][][] extraCoords;
    private static byte[] frameCounts;
    private static boolean[][] frameLoaded;
    private static byte[][][] frameData;
    static byte[][] frameTypes;
    private static int[][][] archetypeData;
    private static int tempId;
    private static int tempFrame;
    private static int tempIndex;

    private static void loadSavedState() {
        boolean loaded = false;
        // Record 1 holds the name, id, three slots, level, score, time, two flags, a length and
        // then the settings, in this order.
        if (recordExists(1)) {
            ByteArrayInputStream stream = null;
            DataInputStream in = null;
            try {
                byte[] data = readRecord(1);
                stream = new ByteArrayInputStream(data);
                in = new DataInputStream(stream);
                savedName = in.readUTF();
                savedId = in.readInt();
                savedSlots = new int[3];
                for (int i = 0; i < 3; i++) {
                    savedSlots[i] = in.readInt();
                }
                savedLevel = in.readInt();
                savedScore = in.readInt();
                savedTime = in.readInt();
                savedFlag = in.readBoolean();
                savedOption = in.readBoolean();
                // availableLength is shared with the stream code, and every openRawStream call
                // overwrites it.
                availableLength = in.readInt();
                // Settings count as loaded only if readSettings says so. Any failure resets both
                // settings and progress.
                loaded = readSettings(in);
            } catch (IOException e) {
                deleteRecord(0);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        if (!loaded) {
            resetSettings();
            resetProgress();
            // The reset values are written back only when connected.
            if (connected) {
                saveSettings();
            }
        }
    }

    private static void loadResourceTables() {
        try {
            DataInputStream in = openRawStream(538181943);
            // Layout: an int count with that many alias ids, then an unsigned byte count of menu
            // entries, each with a name, a description and a pack id. A read error leaves the
            // tables as far as they were filled.
            resourceIds = new int[in.readInt()];
            for (int i = 0; i < resourceIds.length; i++) {
                resourceIds[i] = in.readInt();
            }
            int count = in.readUnsignedByte();
            menuItems2 = new String[count];
            menuDescriptions = new String[count];
            menuPackIds = new int[count];
            for (int i = 0; i < count; i++) {
                menuItems2[i] = in.readUTF();
                menuDescriptions[i] = in.readUTF();
                menuPackIds[i] = in.readInt();
            }
            in.close();
            return;
        } catch (IOException e) {
            return;
        }
    }

    private static void selectStringIndex(String name) {
        if ("multi".equals(name)) {
            selectedMenu = -1;
        } else {
            // falls back to the first entry when the name is not found
            selectedMenu = menuItems2.length;
            // With no entries the loop ends at -1, the same value used for "multi".
            while (--selectedMenu > 0 && !menuItems2[selectedMenu].equals(name)) {
            }
        }
        // Cache keys keep only the low 15 bits, so entries from the previous menu's pack would
        // answer for the same numbers in the new one. Clearing prevents that.
        cache.clear();
    }

    public static byte[] loadBytes(int id) {
        // ids of this kind are indices into the alias table
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIds[id & 0x7fff];
        }
        Object cached = getCached(id);
        if (cached instanceof byte[]) {
            return (byte[]) cached;
        }
        byte[] data = null;
        DataInputStream in = openRawStream(id);
        if (in != null) {
            try {
                // A pack entry arrives already read into lastData and is returned as is. Other
                // streams are copied in chunks of copyBuffer.
                if (lastData != null) {
                    data = lastData;
                    in.close();
                } else if (availableLength >= 0) {
                    data = readBytes(in, availableLength);
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while ((read = in.read(copyBuffer)) != -1) {
                        out.write(copyBuffer, 0, read);
                    }
                    data = out.toByteArray();
                    out.close();
                    in.close();
                }
                // The cached array is the one returned, so changes a caller makes to it show up in
                // later loads of the same id.
                putCached(id, data);
            } catch (IOException e) {
            }
        }
        return data;
    }

    public static DataInputStream openStream(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIds[id & 0x7fff];
        }
        Object cached = getCached(id);
        if (cached instanceof byte[]) {
            // lastData and availableLength give callers the full length of the cached bytes. The
            // stream reads the cached array.
            lastData = (byte[]) cached;
            availableLength = lastData.length;
            return new DataInputStream(new ByteArrayInputStream(lastData));
        }
        return openRawStream(id);
    }

    private static DataInputStream openRawStream(int id) {
        while (true) {
            // Both are reset on every attempt. loadBytes takes a non-null lastData as the whole
            // entry, so a value left from an earlier call would hand back the wrong data.
            availableLength = -1;
            lastData = null;
            try {
                if ((id & 0x20000000) != 0) {
                    // entry stored inside a pack file
                    int packId = id >>> 16 & 0xff;
                    int entryId = id & 0x7fff;
                    // Pack number 255 means the pack of the selected menu entry. selectedMenu must
                    // point into menuPackIds whenever such an id is opened.
                    if (packId == 255) {
                        packId = menuPackIds[selectedMenu] & 0x7fff;
                    }
                    if (packId != currentPackId) {
                        openPack(packId);
                    }
                    int index = entryIds.length;
                    while (--index >= 0 && (entryIds[index] & 0x7fff) != entryId) {
                    }
                    int offset = entryOffsets[index];
                    int size = entryOffsets[index + 1] - offset;
                    if (offset < packPosition) {
                        // the pack stream only reads forward, reopen it to rewind
                        openPack(packId);
                    }
                    // skip may move fewer bytes than asked, so it is repeated until the gap is
                    // used up.
                    for (int skip = offset - packPosition; skip > 0; skip -= (int) dataStream.skip(skip)) {
                    }
                    if (size == 0) {
                        // An empty entry becomes a single zero byte, which getString reads as the
                        // empty string.
                        lastData = new byte[1];
                    } else {
                        lastData = readBytes(dataStream, size);
                    }
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(lastData));
                    // packPosition tracks how far the forward-only stream has read. After this
                    // entry it sits at the entry's end, so the next entry in file order needs no
                    // skip.
                    packPosition = entryOffsets[index + 1];
                    return in;
                }
                // Outside packs, the low 15 bits name a classpath resource in lowercase hex, so
                // 0x1a3 opens "/1a3".
                String path = "/" + Integer.toHexString(id & 0x7fff);
                InputStream resource = path.getClass().getResourceAsStream(path);
                if (resource == null) {
                    return null;
                }
                return new DataInputStream(resource);
            } catch (IOException e) {
                return null;
            } catch (OutOfMemoryError e) {
                // free the cache and try once more
                if (cache.size() > 0) {
                    cache.clear();
                    continue;
                }
                // With the cache already empty nothing more can be freed, so the error is passed
                // on. This limits the retry to one.
                throw e;
            }
        }
    }

    private static void openPack(int packId) {
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            currentPackId = packId & 0x7fff;
            // The pack id has no pack bit, so the pack file itself comes from the cache or a
            // classpath resource.
            dataStream = openStream(currentPackId);
            int header = dataStream.readUnsignedShort();
            boolean sequentialIds = (header & 0x8000) != 0;
            boolean wideOffsets = (header & 0x4000) != 0;
            int count = dataStream.readUnsignedShort();
            entryIds = new int[count];
            entryOffsets = new int[count + 1];
            // The position starts at the size of the header just read, so entry offsets count from
            // the start of the pack file. With three entries, explicit ids and short offsets: 2 +
            // 2 + 3*2 offsets + 4 end offset + 3*2 ids = 20.
            packPosition = 4 + (count << 1) + 4;
            if (wideOffsets) {
                packPosition += count << 1;
            }
            int firstId = 0;
            if (sequentialIds) {
                firstId = dataStream.readUnsignedShort();
                packPosition += 2;
            }
            for (int i = 0; i < count; i++) {
                if (sequentialIds) {
                    entryIds[i] = firstId + i;
                } else {
                    entryIds[i] = dataStream.readUnsignedShort();
                    packPosition += 2;
                }
                // Each id gets the pack bit and pack number so ids from getIdList can be passed
                // straight to loadBytes. The lookup in openRawStream compares only the low 15
                // bits.
                entryIds[i] |= currentPackId << 16 | 0x20000000;
                entryOffsets[i] = wideOffsets ? dataStream.readInt() : dataStream.readUnsignedShort();
            }
            // The closing offset is always an int, even with short offsets, and marks the end of
            // the last entry, so every entry's size is offsets[i + 1] - offsets[i].
            entryOffsets[count] = dataStream.readInt();
            return;
        } catch (IOException e) {
            return;
        }
    }

    public static String getString(int id) {
        // With showStringIds set, strings from the selected menu's pack show their numeric id
        // instead of their text.
        if (showStringIds && (id & 0x20000000) != 0 && (id >>> 16 & 0xff) == 255) {
            return String.valueOf(id);
        }
        // Ids 0 and 32767 never name a string and give null. Any failure while loading or decoding
        // also gives null.
        if (id != 0 && id != 32767) {
            try {
                Object cached = getCached(id);
                // Strings share the cache key of their bytes, so the decoded text replaces the
                // byte array in the cache.
                if (cached instanceof String) {
                    return (String) cached;
                }
                byte[] data;
                if (cached instanceof byte[]) {
                    data = (byte[]) cached;
                } else {
                    data = loadBytes(id);
                }
                String text;
                // a single zero byte stands for the empty string
                if (data.length == 1 && data[0] == 0) {
                    text = "";
                } else {
                    text = new String(data, "UTF-8");
                }
                putCached(id, text);
                return text;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static int[] getIdList(int id) {
        // This kind of id names a list: a signed short count followed by that many int ids. A
        // failed read falls through and returns the id itself.
        if ((id & 0x1f000000) == 83886080) {
            try {
                DataInputStream in = openStream(id);
                short count = in.readShort();
                int[] ids = new int[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = in.readInt();
                }
                in.close();
                return ids;
            } catch (Exception e) {
            }
        }
        // This kind returns every entry id of the pack, copied so the caller cannot alter
        // entryIds.
        if ((id & 0x1f000000) == 134217728) {
            openPack(id);
            int[] ids = new int[entryIds.length];
            System.arraycopy(entryIds, 0, ids, 0, entryIds.length);
            return ids;
        }
        // Any other id is a list of itself.
        return new int[]{id};
    }

    public static byte[][] loadAll(int[] ids) {
        byte[][] result = new byte[ids.length][];
        loadIndex = 0;
        while (loadIndex < ids.length) {
            // Loading waits while busy3 is set, checking every 100 ms. loadIndex stays readable as
            // progress.
            while (busy3) {
                sleep(100L);
            }
            result[loadIndex] = loadBytes(ids[loadIndex]);
            // Yields on items 0, 5, 10 and so on. A failed load leaves null in its slot.
            if (loadIndex % 5 == 0) {
                Thread.yield();
            }
            loadIndex++;
        }
        return result;
    }

    public static void uncache(int id) {
        cache.remove(new Integer(id & 0x7fff));
    }

    private static Object getCached(int id) {
        // Only the low 15 bits form the key, so ids that differ just in pack or kind bits share
        // one slot.
        Integer key = new Integer(id & 0x7fff);
        Object value = cache.get(key);
        // With caching off, a stored value is handed out once and then dropped.
        if (value != null && cacheDisabled) {
            cache.remove(key);
        }
        return value;
    }

    private static void putCached(int id, Object value) {
        // Hashtable rejects null values, so failed loads are never stored.
        if (!cacheDisabled && value != null) {
            cache.put(new Integer(id & 0x7fff), value);
        }
    }

    static short getFramePairFirst(int index) {
        // Entries are stored as pairs: pair n sits at 2n and 2n + 1. The table made in initTables
        // holds 256 pairs.
        return frameTable[index << 1];
    }

    static short getFramePairSecond(int index) {
        return frameTable[(index << 1) + 1];
    }

    private static void initTables() {
        // archetypeLoaded is assigned only after every count before it has been read. A failure
        // earlier leaves it null, and the next call reads the table again.
        if (archetypeLoaded != null) {
            return;
        }
        try {
            int[] ids = getIdList(622068022);
            uncache(622068022);
            // The list holds the table stream, the base id for per-archetype streams (tempFrame +
            // archetype) and a third id.
            tempId = ids[0];
            tempFrame = ids[1];
            tempIndex = ids[2];
            DataInputStream in = openStream(tempId);
            uncache(tempId);
            // Palette, pack, spritemap and archetype counts are signed bytes, so each must stay
            // within 127.
            paletteCount = in.readByte();
            new StringBuffer().append("init() paletteCount == ").append(paletteCount).toString();
            palettes = new byte[paletteCount][];
            for (int i = 0; i < paletteCount; i++) {
                palettes[i] = new byte[in.readShort()];
                in.read(palettes[i]);
            }
            packCount = in.readByte();
            new StringBuffer().append("init() packCount == ").append(packCount).toString();
            packIds = new short[packCount];
            for (int i = 0; i < packCount; i++) {
                packIds[i] = in.readShort();
            }
            imageCount = in.readShort();
            new StringBuffer().append("init() imageCount == ").append(imageCount).toString();
            tintCount = in.readShort();
            new StringBuffer().append("init() tintCount == ").append(tintCount).toString();
            tintImageIds = new short[tintCount];
            tintPalettes = new byte[tintCount];
            sprites = new GameMenu[tintCount];
            for (int i = 0; i < tintCount; i++) {
                tintImageIds[i] = in.readShort();
                tintPalettes[i] = in.readByte();
            }
            imageSpriteCount = in.readShort();
            new StringBuffer().append("init() imagespriteCount == ").append(imageSpriteCount).toString();
            imageSpriteTints = new short[imageSpriteCount];
            imageSpriteFrames = new byte[imageSpriteCount];
            imageSpriteFlags = new byte[imageSpriteCount];
            for (int i = 0; i < imageSpriteCount; i++) {
                imageSpriteTints[i] = in.readShort();
                imageSpriteFrames[i] = in.readByte();
                imageSpriteFlags[i] = in.readByte();
            }
            // The frame pair table exists only when there are rect sprites.
            if ((rectSpriteCount = in.readShort()) > 0) {
                frameTable = new short[512];
            }
            new StringBuffer().append("init() rectspriteCount == ").append(rectSpriteCount).toString();
            rectSpriteIds = new int[rectSpriteCount];
            rectSpriteWidths = new short[rectSpriteCount];
            rectSpriteHeights = new short[rectSpriteCount];
            rectSpriteTypes = new byte[rectSpriteCount];
            for (int i = 0; i < rectSpriteCount; i++) {
                rectSpriteIds[i] = in.readInt();
                rectSpriteWidths[i] = in.readShort();
                rectSpriteHeights[i] = in.readShort();
                rectSpriteTypes[i] = in.readByte();
            }
            spriteCount = (short) (imageSpriteCount + rectSpriteCount);
            new StringBuffer().append("init() spriteCount == ").append(spriteCount).toString();
            spritemapCount = in.readByte();
            new StringBuffer().append("init() spritemapCount == ").append(spritemapCount).toString();
            spritemapSizes = new short[spritemapCount];
            spritemapKeys = new short[spritemapCount][];
            spritemapValues = new short[spritemapCount][];
            for (short map = 0; map < spritemapCount; map++) {
                short size = in.readShort();
                spritemapSizes[map] = size;
                spritemapKeys[map] = new short[size];
                spritemapValues[map] = new short[size];
                for (int i = 0; i < size; i++) {
                    spritemapKeys[map][i] = in.readShort();
                    spritemapValues[map][i] = in.readShort();
                }
            }
            archetypeCount = in.readByte();
            new StringBuffer().append("init() archetypeCount == ").append(archetypeCount).toString();
            archetypeLoaded = new boolean[archetypeCount];
            archetypeData = new int[archetypeCount][][];
            layerCounts = new short[archetypeCount];
            layerSizes = new byte[archetypeCount][];
            layerIds = new short[archetypeCount][][];
            layerCoords = new int[archetypeCount][][];
            partCounts = new short[archetypeCount];
            partSizes = new byte[archetypeCount][];
            partIds = new short[archetypeCount][][];
            partCoords = new int[archetypeCount][][];
            extraCounts = new short[archetypeCount];
            extraSizes = new short[archetypeCount][];
            extraIds = new short[archetypeCount][][];
            extraCoords = new int[archetypeCount][][];
            frameCounts = new byte[archetypeCount];
            frameLoaded = new boolean[archetypeCount][];
            frameData = new byte[archetypeCount][][];
            frameTypes = new byte[archetypeCount][];
            in.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void loadArchetypeFrame(int archetype, int frame) {
        try {
            if (!archetypeLoaded[archetype]) {
                // The flag is set before reading, so a failed read is not retried for this
                // archetype.
                archetypeLoaded[archetype] = true;
                DataInputStream in = openStream(tempFrame + archetype);
                uncache(tempFrame + archetype);
                short layerCount = in.readShort();
                layerCounts[archetype] = layerCount;
                layerSizes[archetype] = new byte[layerCount];
                layerIds[archetype] = new short[layerCount][];
                layerCoords[archetype] = new int[layerCount][];
                for (int i = 0; i < layerCount; i++) {
                    // Group sizes are signed bytes, so a group holds at most 127 items.
                    byte size = in.readByte();
                    layerSizes[archetype][i] = size;
                    layerIds[archetype][i] = new short[size];
                    layerCoords[archetype][i] = new int[size];
                    for (int j = 0; j < size; j++) {
                        layerIds[archetype][i][j] = in.readShort();
                        // Two signed shorts are packed into one int, the first in the high half.
                        // The mask keeps the second one's sign out of the high half, so -2 then 5
                        // gives 0xFFFE0005.
                        layerCoords[archetype][i][j] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }
                short partCount = in.readShort();
                partCounts[archetype] = partCount;
                partSizes[archetype] = new byte[partCount];
                partIds[archetype] = new short[partCount][];
                partCoords[archetype] = new int[partCount][];
                for (int i = 0; i < partCount; i++) {
                    byte size = in.readByte();
                    partSizes[archetype][i] = size;
                    partIds[archetype][i] = new short[size];
                    partCoords[archetype][i] = new int[size];
                    for (int j = 0; j < size; j++) {
                        partIds[archetype][i][j] = in.readShort();
                        partCoords[archetype][i][j] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }
                short extraCount = in.readShort();
                extraCounts[archetype] = extraCount;
                extraSizes[archetype] = new short[extraCount];
                extraIds[archetype] = new short[extraCount][];
                extraCoords[archetype] = new int[extraCount][];
                for (int i = 0; i < extraCount; i++) {
                    byte size = in.readByte();
                    extraSizes[archetype][i] = (short) size;
                    extraIds[archetype][i] = new short[size];
                    extraCoords[archetype][i] = new int[size];
                    for (int j = 0; j < size; j++) {
                        extraIds[archetype][i][j] = in.readShort();
                        // Extra coordinates are scaled by 10, so 12 in the stream becomes 120.
                        extraCoords[archetype][i][j] = 10 * in.readShort();
                    }
                }
                byte count = in.readByte();
                archetypeData[archetype] = new int[count][];
                frameCounts[archetype] = count;
                frameLoaded[archetype] = new boolean[count];
                frameData[archetype] = new byte[count][];
                frameTypes[archetype] = new byte[count];
                for (int i = 0; i < count; i++) {
                    byte[][] frames = frameData[archetype];
                    int bitCount = in.readUnsignedShort();
                    // bit set layout: size at 0, number of set bits at 2, bits from 4
                    byte[] bits = new byte[4 + (bitCount + 7) / 8];
                    writeShort(bits, 0, (short) bitCount);
                    // The stream supplies the set-bit count and the bit bytes, 2 + ceil(bitCount /
                    // 8) bytes in all. 20 bits read 5 bytes into a 7-byte array.
                    in.readFully(bits, 2, 2 + (bitCount + 7) / 8);
                    frames[i] = bits;
                    frameTypes[archetype][i] = in.readByte();
                }
                in.close();
            }
        } catch (Exception e) {
        }
        // Each frame of an archetype is prepared once.
        if (!frameLoaded[archetype][frame]) {
            frameLoaded[archetype][frame] = true;
            short count = imageCount;
            // needed uses the same bit set layout, one bit per image.
            byte[] needed = new byte[4 + (count + 7) / 8];
            writeShort(needed, 0, count);
            int[] ids = null;
            // first pass collects the images to load, second pass hands them to the sprites
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < imageSpriteCount; i++) {
                    if (isBitSet(frameData[archetype][frame], i)) {
                        short imageId = tintImageIds[imageSpriteTints[i]];
                        GameMenu sprite = getSprite(i, true);
                        byte spriteFrame = imageSpriteFrames[i];
                        // Frames 0 to 7 map to bits 24 to 31 of flags2. A set bit for this frame
                        // skips the sprite.
                        if ((sprite.flags2 & 1 << spriteFrame + 24) == 0) {
                            if (pass == 0) {
                                if (sprite.image == null) {
                                    int added = 0;
                                    // Image n is bit n % 8 of byte 4 + n / 8, so image 13 is bit 5
                                    // of byte 5.
                                    int pos = 4 + imageId / 8;
                                    byte bits = needed[pos];
                                    if (!isBitSet(needed, imageId)) {
                                        needed[pos] = (byte) (bits | 1 << imageId % 8);
                                        added = 1;
                                    }
                                    writeShort(needed, 2, (short) (getBitCount(needed) + added));
                                } else {
                                    // A sprite that already has its image gets the frame without
                                    // new data.
                                    sprite.loadFrame(null, spriteFrame);
                                }
                            } else {
                                byte[] data = loadBytes(getImageResourceId(imageId));
                                // loadBytes returns the cached array itself, so the palette works
                                // on shared bytes. The second call after loadFrame runs on that
                                // same array.
                                if (tintPalettes[imageSpriteTints[i]] != -1) {
                                    applyPalette(data, palettes[tintPalettes[imageSpriteTints[i]]]);
                                }
                                sprite.loadFrame(data, spriteFrame);
                                if (tintPalettes[imageSpriteTints[i]] != -1) {
                                    applyPalette(data, palettes[tintPalettes[imageSpriteTints[i]]]);
                                }
                            }
                        }
                    }
                }
                if (pass == 0) {
                    ids = new int[getBitCount(needed)];
                    int next = 0;
                    for (int i = 0; i < imageCount; i++) {
                        if (isBitSet(needed, i)) {
                            ids[next++] = getImageResourceId(i);
                        }
                    }
                    // Preloading every needed image in pass 0 fills the cache, so the loadBytes
                    // calls in pass 1 read from it. Pass 1 also relies on ids built here.
                    loadAll(ids);
                } else {
                    for (int i = 0; i < ids.length; i++) {
                        // Images whose id carries bit 0x40000000 stay cached. The rest are dropped
                        // once handed to the sprites.
                        if ((ids[i] & 0x40000000) == 0) {
                            uncache(ids[i]);
                        }
                    }
                }
            }
        }
    }
}
