/*
 * Builds the game's binary resource files from readable text sources. main runs one builder class
 * per source file in a fixed order; each parses its lines through Src and encodes its records
 * big-endian through Bin. A builder hands its output to DataGen as a jar-root file (writeResource)
 * or as an entry of pack 20 (addPackEntry), and both paths go through claim, so the shared numbers
 * map rejects any two resources with the same low 15 bits. Tables runs first because Sprites reads
 * the id list it stores. writePack, removeStale and the id-list check run last, once every number
 * is claimed. Charts and Sounds render their audio through Midi.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Turns the readable sources of data/ into the resource files of the jar:
 * {@code java data/DataGen.java <data dir> <output dir>}. The download-only songs go to
 * {@code <output dir>/../server}. Every resource file is named "/" + hex(id &amp; 0x7fff); the
 * strings and id lists are entries of pack 20 (file /14). See the comments at the top of each
 * source file for its format, and GameMenu's openRawStream/openPack/getIdList/initTables/
 * loadArchetypeFrame for the binary layouts read here.
 */
public class DataGen {
    /**
     * Set once by main; writeResource and writePack write here, and removeStale sweeps it.
     */
    static File outDir;
    /**
     * Sibling of the output directory: for an output dir out/res this is out/server. It holds only
     * the files of server/charts.txt, tracked by name in serverFiles.
     */
    static File serverDir;
    /** Pack 20: strings, id lists and the language table. */
    static final int PACK = 0x14;
    /** Every resource number (low 15 bits) in use, files and pack entries alike: the cache key. */
    static final Map<Integer, String> numbers = new TreeMap<>();
    /**
     * Pack 20 contents by entry number; the TreeMap makes writePack lay the entries out in
     * ascending number order.
     */
    static final Map<Integer, byte[]> packEntries = new TreeMap<>();
    /** Id lists of pack 20 by entry number, as read from tables.txt. */
    static final Map<Integer, int[]> lists = new TreeMap<>();

    /**
     * The build order matters: each builder claims numbers as it goes, so a clash is reported at
     * the second claimer. The final pack, the stale sweep and the id-list check need the complete
     * numbers map.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            throw new IllegalArgumentException("usage: java DataGen.java <data dir> <output dir>");
        }
        File data = new File(args[0]);
        outDir = new File(args[1]);
        outDir.mkdirs();
        // getAbsoluteFile first, so a relative output dir such as "res" still has a parent to put
        // "server" in.
        serverDir = new File(outDir.getAbsoluteFile().getParentFile(), "server");
        serverDir.mkdirs();
        // Claiming the pack's own number first means no image, stream or entry can take 0x14.
        claim(PACK, "pack 20");
        // Must precede Sprites, which reads list 0x136 from DataGen.lists.
        Tables.build(new Src(new File(data, "tables.txt")));
        Strings.build(new Src(new File(data, "strings.txt")));
        Images.build(new Src(new File(data, "images.txt")));
        Fonts.build(new Src(new File(data, "font.txt")));
        Sprites.build(new Src(new File(data, "sprites.txt")));
        Layouts.build(new Src(new File(data, "layouts.txt")));
        Songs.build(new Src(new File(data, "songs.txt")));
        // true writes chart and MIDI as jar resources; false writes the server/ songs as files
        // under serverDir and does not claim numbers for them.
        Charts.build(new Src(new File(data, "charts.txt")), true);
        Charts.build(new Src(new File(data, "server/charts.txt")), false);
        Sounds.build(new Src(new File(data, "sounds.txt")));
        // Only after every builder has run is packEntries complete; removeStale likewise needs the
        // full numbers map, or it would delete files written later.
        writePack();
        removeStale();
        // every id a list names must be a resource of this build
        for (Map.Entry<Integer, int[]> e : lists.entrySet()) {
            for (int id : e.getValue()) {
                // The check masks to 15 bits like writeResource does, so a list entry 0x030001A3
                // is satisfied by the resource numbered 0x1a3.
                if (!numbers.containsKey(id & 0x7fff)) {
                    throw new IllegalStateException(String.format("list 0x%x names 0x%08x, which is not generated", e.getKey(), id));
                }
            }
        }
        System.out.println("DataGen: " + numbers.size() + " resources (" + packEntries.size() + " in pack 20) -> " + outDir);
    }

    /** Deletes resource files of earlier runs that this run did not write (files named in hex). */
    static void removeStale() {
        for (File f : outDir.listFiles()) {
            // Only names made of lowercase hex digits, as Integer.toHexString produces, are
            // considered; any other file in the output directory is left alone.
            if (f.isFile() && f.getName().matches("[0-9a-f]+") && !numbers.containsKey(Integer.parseInt(f.getName(), 16))) {
                f.delete();
            }
        }
        for (File f : serverDir.listFiles()) {
            // Only song<digits>.chart/.mid/.mp3 files are swept, and only those not written by
            // this run.
            if (f.isFile() && f.getName().matches("song\\d+\\.(chart|mid|mp3)") && !serverFiles.contains(f.getName())) {
                f.delete();
            }
        }
    }

    /** Names of the files written to the server directory. */
    static final java.util.Set<String> serverFiles = new java.util.TreeSet<>();

    /** Reserves a resource number; two resources with the same low 15 bits would share a cache slot. */
    static void claim(int number, String what) {
        // Map.put returns the earlier description, so a repeat claim can name both resources in
        // its message.
        String old = numbers.put(number, what);
        if (old != null) {
            throw new IllegalStateException(String.format("number 0x%x used twice: %s and %s", number, old, what));
        }
    }

    /** Writes the jar-root file of a resource id. */
    static void writeResource(int id, byte[] bytes, String what) throws IOException {
        // Example: id 0x030001A3 keeps 0x1a3 and is written to a file named "1a3"; the high bits
        // only decide nothing here.
        int number = id & 0x7fff;
        claim(number, what);
        Files.write(new File(outDir, Integer.toHexString(number)).toPath(), bytes);
    }

    /**
     * Unlike writeResource, the number is claimed and stored as given, without masking; writePack
     * writes it as a u16, so a number above 0xffff fails there.
     */
    static void addPackEntry(int number, byte[] bytes, String what) {
        claim(number, what);
        packEntries.put(number, bytes);
    }

    /**
     * Pack file: u16 header (0x4000 = s32 offsets; explicit ids), u16 n, n x {u16 id, offset},
     * s32 end, then the entries. Offsets count from the start of the file.
     */
    static void writePack() throws IOException {
        int n = packEntries.size();
        int total = 0;
        for (byte[] b : packEntries.values()) {
            total += b.length;
        }
        // The size test assumes the narrow layout: 4 header bytes, 4 bytes per entry (u16 id, u16
        // offset), the 4-byte end and the data. Example: 100 entries holding 1000 bytes give 4 +
        // 400 + 4 + 1000 = 1408, which fits, so u16 offsets are kept.
        boolean wide = 4 + 4 * n + 4 + total > 0xffff;
        // First data offset: header plus table plus end field. With 100 narrow entries that is 4 +
        // 400 + 4 = 408; in the wide layout each entry takes 6 bytes.
        int offset = 4 + n * (wide ? 6 : 4) + 4;
        Bin out = new Bin();
        out.u16(wide ? 0x4000 : 0);
        out.u16(n);
        for (Map.Entry<Integer, byte[]> e : packEntries.entrySet()) {
            out.u16(e.getKey());
            if (wide) {
                out.s32(offset);
            } else {
                out.u16(offset);
            }
            // Each entry's offset is the running sum of the sizes before it, matching the order in
            // which the data is appended below.
            offset += e.getValue().length;
        }
        // The end field is always s32, even with u16 offsets, and equals the total file length, so
        // the last entry's size is end minus its offset.
        out.s32(offset);
        for (byte[] b : packEntries.values()) {
            out.bytes(b);
        }
        Files.write(new File(outDir, Integer.toHexString(PACK)).toPath(), out.toBytes());
    }

    /**
     * Accepts decimal, 0x/0X hex and a leading minus. The value is parsed as a long and cast to
     * int, so "0xffffffff" yields -1 and "-0x10" yields -16.
     */
    static int num(String s) {
        s = s.trim();
        boolean neg = s.startsWith("-");
        if (neg) {
            s = s.substring(1);
        }
        long v = s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        return (int) (neg ? -v : v);
    }

    /** RRGGBB as opaque ARGB, or 0 for "clear". */
    static int colour(String s) {
        // The alpha byte is forced to ff, so "ff0000" becomes 0xffff0000; "clear" gives 0, fully
        // transparent.
        return "clear".equals(s) ? 0 : 0xff000000 | Integer.parseInt(s, 16);
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write reports a missing writer by returning false rather than throwing, so the
        // result has to be checked.
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("no PNG writer");
        }
        return out.toByteArray();
    }
}

/** Big-endian writer (DataOutputStream layout). */
class Bin {
    /**
     * All writes go to this in-memory buffer; toBytes flushes the data stream before copying it.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    Bin s8(int v) throws IOException {
        // Each ranged writer throws before writing, so an out-of-range value never gets truncated
        // into the output.
        if (v < -128 || v > 127) {
            throw new IllegalArgumentException("s8 out of range: " + v);
        }
        out.writeByte(v);
        return this;
    }

    Bin u8(int v) throws IOException {
        if (v < 0 || v > 255) {
            throw new IllegalArgumentException("u8 out of range: " + v);
        }
        out.writeByte(v);
        return this;
    }

    Bin s16(int v) throws IOException {
        if (v < -32768 || v > 32767) {
            throw new IllegalArgumentException("s16 out of range: " + v);
        }
        out.writeShort(v);
        return this;
    }

    Bin u16(int v) throws IOException {
        if (v < 0 || v > 0xffff) {
            throw new IllegalArgumentException("u16 out of range: " + v);
        }
        out.writeShort(v);
        return this;
    }

    /**
     * No range check is needed: every int fits in four bytes.
     */
    Bin s32(int v) throws IOException {
        out.writeInt(v);
        return this;
    }

    Bin utf(String s) throws IOException {
        // DataOutputStream.writeUTF writes a u16 byte length followed by modified UTF-8, and
        // throws if the encoding exceeds 65535 bytes.
        out.writeUTF(s);
        return this;
    }

    Bin bytes(byte[] b) throws IOException {
        out.write(b);
        return this;
    }

    int size() {
        // Counts the bytes written so far.
        return out.size();
    }

    byte[] toBytes() throws IOException {
        out.flush();
        return buffer.toByteArray();
    }
}

/** The lines of a source file, with line numbers for error messages. */
class Src {
    final String name;
    final List<String> raw;
    /**
     * Index of the next raw line. Just after next() returns a line, pos equals that line's 1-based
     * number, which is why error prints it unchanged.
     */
    int pos;

    Src(File file) throws IOException {
        name = file.getName();
        raw = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /** Trimmed line without a trailing " # comment"; "" for blank and comment lines. */
    static String strip(String line) {
        // A trailing comment needs whitespace both before and after the '#': "rect 1 2 # note"
        // becomes "rect 1 2", while "a#b" or "x #y" stay whole.
        String s = line.replaceAll("\\s+#\\s.*$", "").trim();
        return s.startsWith("#") ? "" : s;
    }

    /** Next non-blank, non-comment line (stripped), or null at the end. */
    String next() {
        while (pos < raw.size()) {
            String s = strip(raw.get(pos++));
            if (!s.isEmpty()) {
                return s;
            }
        }
        return null;
    }

    /** Next meaningful line if it is indented (a continuation of the current block), else null. */
    String nextIndented() {
        // Scans on a copy of pos, so when the next meaningful line is not indented nothing is
        // consumed and the caller's next() returns it. Blank and comment lines in between are
        // skipped either way.
        int p = pos;
        while (p < raw.size()) {
            String line = raw.get(p);
            String s = strip(line);
            if (!s.isEmpty()) {
                // Indentation is judged on the raw line, since strip trims it away. charAt(0) is
                // safe because a non-empty stripped line comes from a non-empty raw line.
                if (Character.isWhitespace(line.charAt(0))) {
                    pos = p + 1;
                    return s;
                }
                return null;
            }
            p++;
        }
        return null;
    }

    /**
     * Returned rather than thrown, so callers write "throw src.error(...)" and the compiler sees
     * the branch end.
     */
    RuntimeException error(String message) {
        return new IllegalArgumentException(name + ":" + pos + ": " + message);
    }

    static String[] words(String s) {
        // Leading whitespace is trimmed first, so w[0] is the first word; an empty string yields a
        // single empty word.
        return s.trim().split("\\s+");
    }
}

/** tables.txt: the language table and the id lists of pack 20. */
class Tables {
    static void build(Src src) throws IOException {
        List<String[]> languages = new ArrayList<>();
        String line;
        while ((line = src.next()) != null) {
            String[] w = Src.words(line);
            // "language <pack> <name> <description>", exactly four words, so names and
            // descriptions cannot contain spaces.
            if (w[0].equals("language") && w.length == 4) {
                if (DataGen.num(w[1]) != DataGen.PACK) {
                    throw src.error("the strings are built into pack 20 only");
                }
                languages.add(w);
            } else if (w[0].equals("list") && w.length >= 2) {
                // "list <entry> <id> ...": the entry is an s16 count followed by one s32 per id.
                // Example "list 0x136 0x100 0x200 0x100" stores 00 03 and three 4-byte ids.
                int entry = DataGen.num(w[1]);
                int[] ids = new int[w.length - 2];
                Bin b = new Bin().s16(ids.length);
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = DataGen.num(w[i + 2]);
                    b.s32(ids[i]);
                }
                // Kept in DataGen.lists for Sprites and for the final check that every listed id
                // was generated.
                DataGen.lists.put(entry, ids);
                DataGen.addPackEntry(entry, b.toBytes(), "id list");
            } else {
                throw src.error("expected language or list: " + line);
            }
        }
        // The table needs at least one language; lists alone are not enough.
        if (languages.isEmpty()) {
            throw src.error("no language");
        }
        // s32 alias count (none); u8 languages; each UTF name, UTF description, s32 pack
        Bin b = new Bin().s32(0).u8(languages.size());
        for (String[] w : languages) {
            b.utf(w[2]).utf(w[3]).s32(DataGen.num(w[1]));
        }
        // The language table always takes entry 0x137, so no list or string may use that number.
        DataGen.addPackEntry(0x137, b.toBytes(), "language table");
    }
}

/** strings.txt: hex number TAB text. */
class Strings {
    static void build(Src src) {
        // Reads the raw lines itself instead of Src.next, so a " # " inside a text and leading or
        // trailing spaces survive; only lines starting with '#' in column 0 are comments.
        for (int i = 0; i < src.raw.size(); i++) {
            String line = src.raw.get(i);
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int tab = line.indexOf('\t');
            if (tab < 0) {
                throw new IllegalArgumentException(src.name + ":" + (i + 1) + ": expected <hex>TAB<text>");
            }
            // The number is plain hex without a 0x prefix, e.g. "1a0".
            int number = Integer.parseInt(line.substring(0, tab).trim(), 16);
            String text = line.substring(tab + 1);
            // A pair of surrounding quotes is removed, which lets a text keep leading or trailing
            // spaces.
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                text = text.substring(1, text.length() - 1);
            }
            // Stored as bare UTF-8 without a length prefix; the entry's size follows from the
            // pack's offsets.
            DataGen.addPackEntry(number, unescape(text).getBytes(StandardCharsets.UTF_8), "string");
        }
    }

    /**
     * A backslash before n or t gives newline or tab; before any other character that character is
     * kept literally, so "\\" gives one backslash. A backslash at the very end stays as it is.
     */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char d = s.charAt(++i);
                b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}

/** images.txt (and the bank images of sprites.txt): plain shapes on a plain ground. */
class Images {
    static void build(Src src) throws IOException {
        String line;
        while ((line = src.next()) != null) {
            String[] w = Src.words(line);
            // Exactly five words: a keyword, the resource id, width, height and ground colour.
            if (!w[0].equals("image") || w.length != 5) {
                throw src.error("expected: image <id> <w> <h> <fill>");
            }
            int id = DataGen.num(w[1]);
            // read also consumes the indented shape lines that follow this header.
            BufferedImage image = read(src, w);
            DataGen.writeResource(id, DataGen.png(image), "image");
        }
    }

    /** Makes the image of an "image ... <w> <h> <fill>" line and its indented shape lines. */
    static BufferedImage read(Src src, String[] w) {
        int width = DataGen.num(w[2]);
        int height = DataGen.num(w[3]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // The ground covers the whole image; with "clear" the pixels stay transparent, since 0 is
        // written explicitly.
        fill(image, 0, 0, width, height, DataGen.colour(w[4]));
        String line;
        while ((line = src.nextIndented()) != null) {
            String[] s = Src.words(line);
            switch (s[0]) {
                // "rect x y w h colour", drawn in file order over what is already there.
                case "rect":
                    fill(image, DataGen.num(s[1]), DataGen.num(s[2]), DataGen.num(s[3]), DataGen.num(s[4]), DataGen.colour(s[5]));
                    break;
                case "frame": {
                    // Four 1-pixel edges. Example "frame 2 2 4 3": top row y=2, bottom row y=4,
                    // left column x=2, right column x=5.
                    int x = DataGen.num(s[1]), y = DataGen.num(s[2]), fw = DataGen.num(s[3]), fh = DataGen.num(s[4]);
                    int c = DataGen.colour(s[5]);
                    fill(image, x, y, fw, 1, c);
                    fill(image, x, y + fh - 1, fw, 1, c);
                    fill(image, x, y, 1, fh, c);
                    fill(image, x + fw - 1, y, 1, fh, c);
                    break;
                }
                // "tri <up|down|left|right> x y w h colour".
                case "tri":
                    triangle(image, s[1], DataGen.num(s[2]), DataGen.num(s[3]), DataGen.num(s[4]), DataGen.num(s[5]), DataGen.colour(s[6]));
                    break;
                default:
                    throw src.error("unknown shape " + s[0]);
            }
        }
        return image;
    }

    /**
     * The bounds are clipped to the image, so a rectangle partly outside draws only its overlap,
     * and a zero or negative size draws nothing.
     */
    static void fill(BufferedImage image, int x, int y, int w, int h, int argb) {
        for (int py = Math.max(0, y); py < Math.min(image.getHeight(), y + h); py++) {
            for (int px = Math.max(0, x); px < Math.min(image.getWidth(), x + w); px++) {
                image.setRGB(px, py, argb);
            }
        }
    }

    /** A triangle filling the box, its tip at the middle of the side it points to. */
    static void triangle(BufferedImage image, String dir, int x, int y, int w, int h, int argb) {
        for (int py = 0; py < h; py++) {
            for (int px = 0; px < w; px++) {
                // Pixel centres are sampled in unit coordinates. For "up", a row is inside while
                // its distance from the centre line is at most v/2, so the shape widens to the
                // full width at the bottom.
                double u = (px + 0.5) / w;  // 0..1 across
                double v = (py + 0.5) / h;  // 0..1 down
                boolean inside;
                switch (dir) {
                    // Example w=h=4, "up": row 0 has v=0.125 and limit 0.0625, and no centre
                    // (0.125, 0.375, 0.625, 0.875) is that close to 0.5, so it is empty; row 1
                    // (limit 0.1875) fills x=1 and x=2.
                    case "up": inside = Math.abs(u - 0.5) <= v / 2; break;
                    case "down": inside = Math.abs(u - 0.5) <= (1 - v) / 2; break;
                    case "left": inside = Math.abs(v - 0.5) <= u / 2; break;
                    case "right": inside = Math.abs(v - 0.5) <= (1 - u) / 2; break;
                    default: throw new IllegalArgumentException("triangle direction " + dir);
                }
                // Pixels past the right or bottom edge of the image are skipped.
                if (inside && x + px < image.getWidth() && y + py < image.getHeight()) {
                    image.setRGB(x + px, y + py, argb);
                }
            }
        }
    }
}

/** font.txt: the glyph bitmaps and the four fonts made from them. */
class Fonts {
    /**
     * Every glyph is stored CELL rows high, so all glyphs share one sheet height.
     */
    static final int CELL = 12;   // cell rows: 3 accent rows, 7 capital rows, 2 descender rows
    static final int TOP = 3;     // first capital row

    static void build(Src src) throws IOException {
        Map<String, boolean[][]> named = new TreeMap<>();
        Map<Character, boolean[][]> glyphs = new TreeMap<>();
        Map<String, boolean[][]> accents = new TreeMap<>();
        List<String[]> fonts = new ArrayList<>();
        // Walks the raw lines with its own loop rather than Src.next, because strip would turn
        // glyph rows such as "#..#" into comments.
        for (src.pos = 0; src.pos < src.raw.size(); ) {
            String line = src.raw.get(src.pos++).trim();
            // glyph rows are read right after their char/glyph/accent line, so outside a glyph a
            // line starting with '#' is a comment
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A stray row starting with '.' is an error here, while one starting with '#' was
            // already skipped as a comment above.
            if (line.startsWith(".")) {
                throw src.error("glyph rows outside a glyph");
            }
            line = Src.strip(line);
            String[] w = Src.words(line);
            switch (w[0]) {
                case "font":
                    fonts.add(w);
                    break;
                case "char": {
                    char c = charOf(w[1]);
                    // Rows are placed from cell row TOP, so a 7-row capital fills rows 3 to 9 and
                    // leaves 3 rows above for accents and 2 below.
                    boolean[][] g = place(rows(src), TOP);
                    if (glyphs.put(c, g) != null) {
                        throw src.error("glyph defined twice: " + w[1]);
                    }
                    // Also recorded by name, so a later compose can use the character itself as
                    // its base.
                    named.put(String.valueOf(c), g);
                    break;
                }
                case "glyph":
                    // A named glyph appears in the fonts only if some compose line uses it as a
                    // base.
                    named.put(w[1], place(rows(src), TOP));
                    break;
                case "accent":
                    // Accents keep their own height and are not placed in a cell; compose
                    // positions them.
                    accents.put(w[1], toBits(rows(src)));
                    break;
                case "compose": {
                    // A single character is looked up as itself, U+XXXX as the character it names,
                    // anything else as a glyph name. Lookups happen when the line is read, so
                    // bases and accents must come earlier in the file.
                    boolean[][] base = named.get(w[2].length() == 1 ? w[2] : w[2].startsWith("U+") ? String.valueOf(charOf(w[2])) : w[2]);
                    boolean[][] accent = accents.get(w[3]);
                    if (base == null || accent == null) {
                        throw src.error("unknown base or accent: " + line);
                    }
                    char c = charOf(w[1]);
                    // Unlike char, a compose for a character that already has a glyph replaces it
                    // without error.
                    glyphs.put(c, compose(base, accent, w.length > 4 && w[4].equals("below")));
                    break;
                }
                default:
                    throw src.error("unknown line: " + line);
            }
        }
        if (!glyphs.containsKey('?')) {
            throw src.error("the fonts need a '?' glyph");
        }
        // The keyword words at f[4], f[6] and f[8] are not checked; only their positions matter.
        for (String[] f : fonts) {
            // font <image id> <data id> <RRGGBB> scale <n> line <h> spacing <n>
            int imageId = DataGen.num(f[1]);
            int dataId = DataGen.num(f[2]);
            int argb = DataGen.colour(f[3]);
            int scale = DataGen.num(f[5]);
            int lineHeight = DataGen.num(f[7]);
            int spacing = DataGen.num(f[9]);
            int width = 0;
            // Glyphs sit side by side in character order (TreeMap). Example: glyphs 5 and 3
            // columns wide at scale 2 give a sheet 16 pixels wide and 24 high.
            for (boolean[][] g : glyphs.values()) {
                width += g[0].length * scale;
            }
            BufferedImage sheet = new BufferedImage(width, CELL * scale, BufferedImage.TYPE_INT_ARGB);
            // s16 lineHeight; s8 spacing; u16 n; n x {u16 ch; s16 srcX; u8 width}
            Bin data = new Bin().s16(lineHeight).s8(spacing).u16(glyphs.size());
            int x = 0;
            for (Map.Entry<Character, boolean[][]> e : glyphs.entrySet()) {
                boolean[][] g = e.getValue();
                for (int r = 0; r < CELL; r++) {
                    for (int c = 0; c < g[r].length; c++) {
                        if (g[r][c]) {
                            // Each set bit becomes a scale-by-scale block of the font colour.
                            Images.fill(sheet, x + c * scale, r * scale, scale, scale, argb);
                        }
                    }
                }
                // srcX is the glyph's left edge on the sheet (0 and 10 in the example above).
                // Width is a u8 and srcX an s16, which bound the glyph width times scale and the
                // sheet width.
                data.u16(e.getKey()).s16(x).u8(g[0].length * scale);
                x += g[0].length * scale;
            }
            DataGen.writeResource(imageId, DataGen.png(sheet), "font sheet");
            DataGen.writeResource(dataId, data.toBytes(), "font glyph table");
        }
    }

    static boolean isRows(String s) {
        return s.matches("[#.]+");
    }

    static char charOf(String s) {
        if (s.equals("space")) {
            return ' ';
        }
        if (s.startsWith("U+")) {
            return (char) Integer.parseInt(s.substring(2), 16);
        }
        if (s.length() != 1) {
            throw new IllegalArgumentException("not a character: " + s);
        }
        return s.charAt(0);
    }

    /** The glyph rows that follow (until a line that is not made of '#' and '.'). */
    static List<String> rows(Src src) {
        List<String> rows = new ArrayList<>();
        // Lines are trimmed before matching, so rows may be indented; the first non-row line is
        // left unread for the main loop.
        while (src.pos < src.raw.size() && isRows(src.raw.get(src.pos).trim())) {
            String r = src.raw.get(src.pos++).trim();
            if (!rows.isEmpty() && r.length() != rows.get(0).length()) {
                throw src.error("rows of one glyph must have one width");
            }
            rows.add(r);
        }
        if (rows.isEmpty()) {
            throw src.error("glyph without rows");
        }
        return rows;
    }

    static boolean[][] toBits(List<String> rows) {
        // The width comes from the first row; rows() has already made all rows equal in width.
        boolean[][] bits = new boolean[rows.size()][rows.get(0).length()];
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < bits[r].length; c++) {
                bits[r][c] = rows.get(r).charAt(c) == '#';
            }
        }
        return bits;
    }

    /** A cell-high glyph with the given rows from cell row 'top' down. */
    static boolean[][] place(List<String> rows, int top) {
        // Example: 9 rows at top 3 end exactly at row 12 and fit; 10 rows would not.
        if (top + rows.size() > CELL) {
            throw new IllegalArgumentException("glyph taller than the cell");
        }
        boolean[][] bits = toBits(rows);
        boolean[][] g = new boolean[CELL][bits[0].length];
        for (int r = 0; r < bits.length; r++) {
            // Rows above top and below the glyph stay all-false rows of the glyph's width.
            g[top + r] = bits[r];
        }
        return g;
    }

    /** Base plus accent, centred; above: one empty row over the base's top ink, below: under its ink. */
    static boolean[][] compose(boolean[][] base, boolean[][] accent, boolean below) {
        boolean[][] g = new boolean[CELL][];
        for (int r = 0; r < CELL; r++) {
            // Each row is cloned so that ORing in the accent does not alter the base, which other
            // compose lines may share.
            g[r] = base[r].clone();
        }
        int top = CELL, bottom = -1;
        for (int r = 0; r < CELL; r++) {
            for (boolean b : base[r]) {
                if (b) {
                    top = Math.min(top, r);
                    bottom = Math.max(bottom, r);
                }
            }
        }
        // Above: the accent ends one row clear of the top ink; with ink on rows 3 to 9 and a 2-row
        // accent it starts at row 0, leaving row 2 empty. Below: it starts on the row right under
        // the bottom ink, row 10 here.
        int row = below ? bottom + 1 : top - 1 - accent.length;
        // Centred with rounding down: a 3-wide accent on a 5-wide base starts at column 1. A wider
        // accent gives a negative column and is rejected.
        int col = (base[0].length - accent[0].length) / 2;
        if (row < 0 || row + accent.length > CELL || col < 0) {
            throw new IllegalArgumentException("accent does not fit");
        }
        for (int r = 0; r < accent.length; r++) {
            for (int c = 0; c < accent[r].length; c++) {
                g[row + r][col + c] |= accent[r][c];
            }
        }
        return g;
    }
}

/** sprites.txt: the sprite table stream, the archetype streams and the bank images. */
class Sprites {
    static void build(Src src) throws IOException {
        // The list entries are the table stream id, the first archetype stream id and the image
        // base, in that order.
        int[] ids = DataGen.lists.get(0x136);
        if (ids == null || ids.length != 3) {
            throw src.error("tables.txt must define list 0x136 {table, archetype base, image base}");
        }
        int tableId = ids[0], archBase = ids[1], imageBase = ids[2];
        if ((tableId & 0x7fff) != (imageBase & 0x7fff)) {
            // GameMenu.getImageResourceId adds the image index to the table id; keeping both equal
            // makes either reading name the same files
            throw src.error("table stream and image base must share their number");
        }
        // members defaults to 1 when the file has no members line.
        int archetypes = 0, members = 1, animations = 0;
        // Insertion-ordered, so each name maps to its position in images, which is also its bank
        // image and sprite index.
        Map<String, Integer> imageIndex = new LinkedHashMap<>();
        List<BufferedImage> images = new ArrayList<>();
        Map<String, Integer> frameIndex = new LinkedHashMap<>();
        List<int[]> frames = new ArrayList<>();       // sprite, x, y triples
        Map<Integer, int[]> anims = new TreeMap<>();   // frame, dx, dy, ms quadruples
        String defaultFrame = null;
        String line;
        while ((line = src.next()) != null) {
            String[] w = Src.words(line);
            switch (w[0]) {
                case "archetypes": archetypes = DataGen.num(w[1]); break;
                case "members": members = DataGen.num(w[1]); break;
                case "animations": animations = DataGen.num(w[1]); break;
                case "image":
                    // A repeated image name points to the later image; the earlier one is still
                    // written.
                    imageIndex.put(w[1], images.size());
                    images.add(Images.read(src, w));
                    break;
                case "frame": {
                    if ((w.length - 2) % 3 != 0) {
                        throw src.error("frame: <name> then <image> <dx> <dy> triples");
                    }
                    // Flattened triples of sprite index, dx, dy. Example "frame idle body 0 0 eye
                    // 3 2" with body and eye as images 0 and 1 gives [0,0,0,1,3,2].
                    int[] f = new int[w.length - 2];
                    for (int i = 2; i < w.length; i += 3) {
                        Integer sprite = imageIndex.get(w[i]);
                        if (sprite == null) {
                            throw src.error("unknown image " + w[i]);
                        }
                        f[i - 2] = sprite;
                        f[i - 1] = DataGen.num(w[i + 1]);
                        f[i] = DataGen.num(w[i + 2]);
                    }
                    frameIndex.put(w[1], frames.size());
                    frames.add(f);
                    break;
                }
                case "anim": {
                    int n = DataGen.num(w[1]);
                    // Steps are the comma-separated text after the number. Example "anim 3 idle,
                    // walk 2 0 150": "idle" alone gets dx=dy=0 and 1000 ms, "walk" gets 2, 0 and
                    // 150 ms.
                    String[] steps = line.substring(line.indexOf(w[1]) + w[1].length()).split(",");
                    int[] a = new int[steps.length * 4];
                    for (int k = 0; k < steps.length; k++) {
                        String[] s = Src.words(steps[k]);
                        Integer f = frameIndex.get(s[0]);
                        if (f == null) {
                            throw src.error("unknown frame " + s[0]);
                        }
                        a[4 * k] = f;
                        if (s.length == 4) {
                            a[4 * k + 1] = DataGen.num(s[1]);
                            a[4 * k + 2] = DataGen.num(s[2]);
                            a[4 * k + 3] = DataGen.num(s[3]);
                        } else if (s.length == 1) {
                            a[4 * k + 3] = 1000;
                        } else {
                            throw src.error("step: <frame> [<dx> <dy> <ms>]");
                        }
                    }
                    if (anims.put(n, a) != null) {
                        throw src.error("animation defined twice: " + n);
                    }
                    break;
                }
                case "default": defaultFrame = w[1]; break;
                default: throw src.error("unknown line: " + line);
            }
        }
        int n = images.size();
        // Animation numbers index the groups written below, so each must be below the animations
        // count.
        if (!anims.isEmpty() && ((TreeMap<Integer, int[]>) anims).lastKey() >= animations) {
            throw src.error("an animation number is >= animations");
        }
        if (archetypes <= 10 || animations < 36 || defaultFrame == null || !frameIndex.containsKey(defaultFrame)) {
            throw src.error("need archetypes > 10, animations >= 36 and a default frame");
        }
        // bank images 1..n; bank image 0 is never used (it would be the table stream)
        for (int i = 0; i < n; i++) {
            DataGen.writeResource(imageBase + i + 1, DataGen.png(images.get(i)), "sprite bank image");
        }
        // table stream: palettes, banks, images, tints, image sprites, rect sprites, sprite maps,
        // archetype count (GameMenu.initTables)
        Bin t = new Bin();
        t.s8(0);                       // no palettes
        t.s8(1).s16(n + 1);            // one bank of n + 1 images
        t.s16(n + 1);                  // image count
        t.s16(n);                      // tints: tint i = image i + 1, no palette
        for (int i = 0; i < n; i++) {
            t.s16(i + 1).s8(-1);
        }
        t.s16(n);                      // image sprites: sprite i = tint i, no transform, anchor 0
        for (int i = 0; i < n; i++) {
            t.s16(i).s8(0).s8(0);
        }
        t.s16(0);                      // no rect sprites
        t.s8(0);                       // no sprite maps
        // An s8, so more than 127 archetypes fails here.
        t.s8(archetypes);
        DataGen.writeResource(tableId, t.toBytes(), "sprite table stream");

        // Each archetype a gets its own stream at archBase + a. Only archetype 10 carries the
        // frames and animations; every other stream has three empty group counts.
        for (int a = 0; a < archetypes; a++) {
            Bin s = new Bin();
            if (a == 10) {
                s.s16(frames.size());                      // layer groups = frames
                for (int[] f : frames) {
                    // Per frame: s8 layer count, then s16 sprite, x, y per layer.
                    s.s8(f.length / 3);
                    for (int i = 0; i < f.length; i += 3) {
                        s.s16(f[i]).s16(f[i + 1]).s16(f[i + 2]);
                    }
                }
                // Any animation number below the count that has no anim line plays the default
                // frame for 1000 ms.
                int[] fallback = {frameIndex.get(defaultFrame), 0, 0, 1000};
                s.s16(animations);                         // part groups = animation steps
                for (int k = 0; k < animations; k++) {
                    int[] steps = anims.getOrDefault(k, fallback);
                    s.s8(steps.length / 4);
                    for (int i = 0; i < steps.length; i += 4) {
                        // Only frame and offsets here; the step times go into the next group list.
                        s.s16(steps[i]).s16(steps[i + 1]).s16(steps[i + 2]);
                    }
                }
                s.s16(animations);                         // extra groups = step times, ms / 10
                for (int k = 0; k < animations; k++) {
                    int[] steps = anims.getOrDefault(k, fallback);
                    s.s8(steps.length / 4);
                    for (int i = 0; i < steps.length; i += 4) {
                        // Each step writes its index and its time in tens of ms, truncated: 150 ms
                        // gives 15, 155 ms also 15.
                        s.s16(i / 4).s16(steps[i + 3] / 10);
                    }
                }
                // Archetype 10 gets one member with all n bits set; the others get members entries
                // with no bits set.
                memberBits(s, 1, n, true);
            } else {
                s.s16(0).s16(0).s16(0);
                memberBits(s, members, n, false);
            }
            DataGen.writeResource(archBase + a, s.toBytes(), "archetype " + a + " stream");
        }
    }

    /** s8 count; each: u16 bitCount; u16 setBits; ceil(bitCount/8) bytes; s8 frameType. */
    static void memberBits(Bin s, int count, int bits, boolean all) throws IOException {
        s.s8(count);
        for (int m = 0; m < count; m++) {
            s.u16(bits).u16(all ? bits : 0);
            // Bits are packed lowest first. Example bits=10 with all set: u16 10, u16 10, bytes
            // 0xff 0x03, then s8 0.
            byte[] b = new byte[(bits + 7) / 8];
            for (int i = 0; all && i < bits; i++) {
                b[i / 8] |= 1 << (i % 8);
            }
            s.bytes(b).s8(0);
        }
    }
}

/** layouts.txt: the MenuLayout streams. */
class Layouts {
    static void build(Src src) throws IOException {
        // The inner loop stops on the next "layout " line and leaves it in line, so the outer loop
        // handles it without calling next again.
        String line = src.next();
        while (line != null) {
            String[] w = Src.words(line);
            if (!w[0].equals("layout")) {
                throw src.error("expected layout: " + line);
            }
            int id = DataGen.num(w[1]);
            Map<Integer, int[]> items = new TreeMap<>();   // kind, a, b, x, y, w, h
            Map<Integer, int[]> rects = new LinkedHashMap<>();
            List<Object[]> anims = new ArrayList<>();       // {int[]{index, ms, loop}, List<int[]> tracks}
            List<int[]> tracks = null;
            // The space in "layout " keeps words that merely begin with "layout" from ending the
            // block.
            while ((line = src.next()) != null && !line.startsWith("layout ")) {
                String[] s = Src.words(line);
                // once the first animation starts, item and rect lines are its tracks
                if (tracks != null && !s[0].equals("anim") && !s[0].equals("item") && !s[0].equals("rect")) {
                    throw src.error("unknown line: " + line);
                }
                if (tracks == null && s[0].equals("item") && s.length == 8 && s[2].equals("fill")) {
                    // "item <n> fill RRGGBB x y w h": kind 1, with the colour split into high and
                    // low 16-bit halves; "123456" gives 0x12 and 0x3456.
                    int c = Integer.parseInt(s[3], 16);
                    items.put(DataGen.num(s[1]), new int[]{1, c >>> 16, c & 0xffff,
                            DataGen.num(s[4]), DataGen.num(s[5]), DataGen.num(s[6]), DataGen.num(s[7])});
                } else if (tracks == null && s[0].equals("item") && s.length == 9 && s[2].equals("sprite")) {
                    // "item <n> sprite a b x y w h": kind 0, with the two sprite values written as
                    // they are.
                    items.put(DataGen.num(s[1]), new int[]{0, DataGen.num(s[3]), DataGen.num(s[4]),
                            DataGen.num(s[5]), DataGen.num(s[6]), DataGen.num(s[7]), DataGen.num(s[8])});
                } else if (tracks == null && s[0].equals("rect") && s.length == 6) {
                    // Rects stay in file order and each number may appear once.
                    if (rects.put(DataGen.num(s[1]), new int[]{DataGen.num(s[2]), DataGen.num(s[3]), DataGen.num(s[4]), DataGen.num(s[5])}) != null) {
                        throw src.error("rect defined twice");
                    }
                } else if (s[0].equals("anim") && s.length == 4) {
                    tracks = new ArrayList<>();
                    // "anim <index> <ms> <loop|other>": any word other than "loop" stores 0. The
                    // new track list receives the item and rect lines that follow.
                    anims.add(new Object[]{new int[]{DataGen.num(s[1]), DataGen.num(s[2]), s[3].equals("loop") ? 1 : 0}, tracks});
                } else if ((s[0].equals("item") || s[0].equals("rect")) && (s.length == 6 || s.length == 7 || s.length == 9) && tracks != null) {
                    // With 6 words a track uses from 0 to 100; "hidden" sets both to 255; "show
                    // from to" sets them from the line.
                    int from = 0, to = 100;
                    if (s.length == 7 && s[6].equals("hidden")) {
                        from = to = 255;
                    } else if (s.length == 9 && s[6].equals("show")) {
                        from = DataGen.num(s[7]);
                        to = DataGen.num(s[8]);
                    } else if (s.length != 6) {
                        throw src.error("track: <item|rect> <n,...> dx0 dy0 dx1 dy1 [show from to | hidden]");
                    }
                    // One track per comma-separated target. Example "rect 2,3 0 0 10 0" adds
                    // tracks for 0x82 and 0x83, both 0 to 100; the 0x80 bit marks a rect target.
                    for (String t : s[1].split(",")) {
                        int n = DataGen.num(t);
                        boolean rect = s[0].equals("rect");
                        if (rect ? !rects.containsKey(n) : !items.containsKey(n)) {
                            throw src.error("track target not defined: " + s[0] + " " + n);
                        }
                        tracks.add(new int[]{rect ? 0x80 | n : n, DataGen.num(s[2]), DataGen.num(s[3]),
                                DataGen.num(s[4]), DataGen.num(s[5]), from, to});
                    }
                } else {
                    throw src.error("unknown line: " + line);
                }
            }
            // Items are written densely by number: with items 0 and 3 the count is 4, and items 1
            // and 2 are filled in as empty entries.
            int count = items.isEmpty() ? 0 : ((TreeMap<Integer, int[]>) items).lastKey() + 1;
            Bin b = new Bin().u8(count);
            for (int i = 0; i < count; i++) {
                // A fresh zeroed array per gap, so the kind set below never touches a shared
                // default.
                int[] it = items.getOrDefault(i, new int[7]);
                if (!items.containsKey(i)) {
                    it[0] = 1;   // an empty filled rect: draws nothing
                }
                b.u8(it[0]).s16(it[1]).s16(it[2]).s16(it[3]).s16(it[4]).s16(it[5]).s16(it[6]);
            }
            b.u8(rects.size());
            for (Map.Entry<Integer, int[]> r : rects.entrySet()) {
                int[] v = r.getValue();
                // Each rect: u8 number, then s16 x, y, w, h.
                b.u8(r.getKey()).s16(v[0]).s16(v[1]).s16(v[2]).s16(v[3]);
            }
            b.u8(anims.size());
            for (Object[] a : anims) {
                int[] head = (int[]) a[0];
                @SuppressWarnings("unchecked")
                List<int[]> list = (List<int[]>) a[1];
                // Each animation: u8 index, s16 ms, u8 loop flag, u8 track count.
                b.u8(head[0]).s16(head[1]).u8(head[2]).u8(list.size());
                for (int[] t : list) {
                    // Each track: u8 target, four s16 offsets, u8 from, u8 to.
                    b.u8(t[0]).s16(t[1]).s16(t[2]).s16(t[3]).s16(t[4]).u8(t[5]).u8(t[6]);
                }
            }
            DataGen.writeResource(id, b.toBytes(), "layout");
        }
    }
}

/** songs.txt: the song list 0x030001A3. */
class Songs {
    static void build(Src src) throws IOException {
        List<byte[]> records = new ArrayList<>();
        String line;
        while ((line = src.next()) != null) {
            // At most four fields, so the last keeps the spaces of title and detail. Example "0x10
            // unlocked+special 2 Title | Detail" gives flags 9 and special type 2.
            String[] w = line.split("\\s+", 4);
            int bar = w.length == 4 ? w[3].indexOf('|') : -1;
            if (bar < 0) {
                throw src.error("expected: <id> <flags> <specialType> <title> | <detail>");
            }
            int flags = 0;
            for (String f : w[1].split("\\+")) {
                switch (f) {
                    // "-" stands for no flags; flags combine with '+'.
                    case "-": break;
                    case "unlocked": flags |= 1; break;
                    case "unlockable": flags |= 2; break;
                    case "checkpoint": flags |= 4; break;
                    case "special": flags |= 8; break;
                    default: throw src.error("unknown flag " + f);
                }
            }
            // s32 id; UTF title; UTF detail; u8 flags; s8 specialType
            records.add(new Bin().s32(DataGen.num(w[0])).utf(w[3].substring(0, bar).trim())
                    .utf(w[3].substring(bar + 1).trim()).u8(flags).s8(DataGen.num(w[2])).toBytes());
        }
        // s16 record count, then the records back to back.
        Bin b = new Bin().s16(records.size());
        for (byte[] r : records) {
            b.bytes(r);
        }
        // Written to the file "1a3", the id's low 15 bits.
        DataGen.writeResource(0x030001A3, b.toBytes(), "song list");
    }
}

/** charts.txt: the charts and their MIDI audio; server/charts.txt: the download-only songs. */
class Charts {
    static final int TPQ = 480;            // MIDI ticks per quarter note
    /**
     * 120 ticks; a chart step and a MIDI sixteenth are the same unit.
     */
    static final int STEP = TPQ / 4;       // one sixteenth

    static void build(Src src, boolean builtIn) throws IOException {
        // Patterns are per call, so server/charts.txt cannot use the patterns of charts.txt, and a
        // pattern must come before the songs using it.
        Map<String, Map<Character, String>> patterns = new TreeMap<>();
        String line = src.next();
        while (line != null) {
            String[] w = Src.words(line);
            if (w[0].equals("pattern")) {
                Map<Character, String> rows = new TreeMap<>();
                // Rows are lines whose first character is L, M, R or F followed by a space. The
                // first other line ends the pattern and is kept in line for the outer loop; a
                // repeated letter replaces the earlier row.
                while ((line = src.next()) != null && line.length() > 2 && "LMRF".indexOf(line.charAt(0)) >= 0 && line.charAt(1) == ' ') {
                    String row = line.substring(2).trim();
                    if (row.length() != 16) {
                        throw src.error("a pattern row has 16 steps");
                    }
                    rows.put(line.charAt(0), row);
                }
                patterns.put(w[1], rows);
            } else if (w[0].equals("song")) {
                Map<String, String> song = new TreeMap<>();
                song.put("index", w[1]);
                // Words after the index are key/value pairs; song() reads id, bpm, chart and audio
                // from them.
                for (int i = 2; i + 1 < w.length; i += 2) {
                    song.put(w[i], w[i + 1]);
                }
                // Each of these lines stores everything after its first space under the first
                // word.
                while ((line = src.next()) != null && (line.startsWith("chords ") || line.startsWith("bars ") || line.startsWith("bonus "))) {
                    int sp = line.indexOf(' ');
                    song.put(line.substring(0, sp), line.substring(sp + 1).trim());
                }
                song(src, song, patterns, builtIn);
            } else {
                throw src.error("expected pattern or song: " + line);
            }
        }
    }

    static void song(Src src, Map<String, String> song, Map<String, Map<Character, String>> patterns, boolean builtIn) throws IOException {
        int songId = DataGen.num(song.get("id"));
        double bpm = Double.parseDouble(song.get("bpm"));
        // Example: 120 bpm gives 500000 µs per quarter.
        int usPerQuarter = (int) Math.round(60000000.0 / bpm);
        List<String> bars = new ArrayList<>();
        for (String b : Src.words(song.get("bars"))) {
            String[] p = b.split("\\*");
            // "verse*4" adds the pattern four times; without '*' it is added once.
            for (int k = 0; k < (p.length > 1 ? DataGen.num(p[1]) : 1); k++) {
                if (!patterns.containsKey(p[0])) {
                    throw src.error("unknown pattern " + p[0]);
                }
                bars.add(p[0]);
            }
        }
        String[] chords = Src.words(song.get("chords"));
        // notes: time step (from the start of the audio, in sixteenths), lane, type, mask, length steps
        List<int[]> notes = new ArrayList<>();
        for (int bar = 0; bar < bars.size(); bar++) {
            // Bar 0 starts at step 16, after one count-in bar of 16 sixteenths.
            int base = (bar + 1) * 16;
            for (Map.Entry<Character, String> e : patterns.get(bars.get(bar)).entrySet()) {
                String row = e.getValue();
                // L, M and R give lanes 0, 1 and 2; F gives -1.
                int lane = "LMR".indexOf(e.getKey());
                for (int s = 0; s < 16; s++) {
                    char c = row.charAt(s);
                    int len = 1;
                    // A hold's length counts the '=' steps after it, any other mark counts '~'.
                    // Example "S~~." gives a slide of 3 steps, "H===" a hold of 4. Taps store
                    // length 0.
                    while (s + len < 16 && row.charAt(s + len) == (c == 'H' || c == 'h' ? '=' : '~')) {
                        len++;
                    }
                    switch (c) {
                        case '.': case '=': case '~': break;
                        // Masks 7, 6 and 4: bit 0, 1 and 2 stand for easy, normal and hard in the
                        // count below, so 'X' plays on all three, 'x' on normal and hard, '+' on
                        // hard only.
                        case 'X': notes.add(new int[]{base + s, lane, 0, 7, 0}); break;
                        case 'x': notes.add(new int[]{base + s, lane, 0, 6, 0}); break;
                        case '+': notes.add(new int[]{base + s, lane, 0, 4, 0}); break;
                        case 'H': notes.add(new int[]{base + s, lane, 1, 7, len}); break;
                        case 'h': notes.add(new int[]{base + s, lane, 1, 6, len}); break;
                        case 'S': notes.add(new int[]{base + s, lane, 2, 7, len}); break;
                        case 's': notes.add(new int[]{base + s, lane, 2, 6, len}); break;
                        // Crossfades are always stored on lane 1, whatever their row.
                        case '<': notes.add(new int[]{base + s, 1, 3, 7, 0}); break;
                        case '>': notes.add(new int[]{base + s, 1, 4, 7, 0}); break;
                        default: throw src.error("unknown step '" + c + "' in pattern " + bars.get(bar));
                    }
                    // Checked after the switch; the note was already added, but the exception ends
                    // the build.
                    if (lane < 0 && c != '.' && c != '<' && c != '>') {
                        throw src.error("the F row holds crossfades only");
                    }
                    if (lane >= 0 && (c == '<' || c == '>')) {
                        throw src.error("crossfades go in the F row");
                    }
                }
            }
        }
        if (song.containsKey("bonus")) {
            for (String range : Src.words(song.get("bonus"))) {
                String[] r = range.split("-");
                int first = DataGen.num(r[0]), last = DataGen.num(r[1]);
                if (first < 1 || last < first || last > bars.size()) {
                    throw src.error("bonus bars out of range: " + range);
                }
                // Bar k starts at step 16k, so "3-5" gives a bonus start at step 48 and an end at
                // step 96, the start of bar 6.
                notes.add(new int[]{first * 16, 1, 5, 7, 0});
                notes.add(new int[]{(last + 1) * 16, 1, 6, 7, 0});
            }
        }
        // Ordered by time, then lane, then type; midi() relies on this order to see each bonus
        // start before its end.
        notes.sort((p, q) -> p[0] != q[0] ? p[0] - q[0] : p[1] != q[1] ? p[1] - q[1] : p[2] - q[2]);
        // Example: 24 bars at 120 bpm give 26 * 16 = 416 steps, i.e. 52000 ms, with a 2000 ms
        // lead-in.
        int totalSteps = (bars.size() + 2) * 16;   // count-in, bars, one bar of tail
        int leadIn = ms(16, usPerQuarter);
        int length = ms(totalSteps, usPerQuarter);
        // u8 version; s32 usPerQuarter; s16 leadInMs; s32 lengthMs; s32 n;
        // n x {s32 timeMs; u8 lane; u8 type; u8 difficultyMask; s32 lengthMs}
        Bin chart = new Bin().u8(1).s32(usPerQuarter).s16(leadIn).s32(length).s32(notes.size());
        // Counts per difficulty; bonus markers (type 5 and 6) are left out, crossfades are
        // counted.
        int[] perDifficulty = new int[3];
        for (int[] n : notes) {
            // Step times become ms from the start of the audio; a hold or slide length is
            // converted the same way, a zero length stays 0.
            chart.s32(ms(n[0], usPerQuarter)).u8(n[1]).u8(n[2]).u8(n[3]).s32(n[4] == 0 ? 0 : ms(n[4], usPerQuarter));
            for (int d = 0; d < 3; d++) {
                if ((n[3] & 1 << d) != 0 && n[2] < 5) {
                    perDifficulty[d]++;
                }
            }
        }
        byte[] midi = midi(notes, chords, bars, usPerQuarter);
        // Built-in songs use the chart and audio ids of the song line; server songs become named
        // files plus silent MP3 audio as long as the chart.
        if (builtIn) {
            DataGen.writeResource(DataGen.num(song.get("chart")), chart.toBytes(), "chart of song " + songId);
            DataGen.writeResource(DataGen.num(song.get("audio")), midi, "audio of song " + songId);
        } else {
            String name = "song" + songId;
            Files.write(new File(DataGen.serverDir, name + ".chart").toPath(), chart.toBytes());
            Files.write(new File(DataGen.serverDir, name + ".mid").toPath(), midi);
            Files.write(new File(DataGen.serverDir, name + ".mp3").toPath(), silentMp3(length));
            DataGen.serverFiles.addAll(Arrays.asList(name + ".chart", name + ".mid", name + ".mp3"));
        }
        // Checked after the files are written; a song outside 45 to 60 s still stops the build.
        if (length < 45000 || length > 60000) {
            throw src.error("song " + songId + " lasts " + length + " ms; keep it within 45-60 s");
        }
        System.out.println("DataGen: song " + songId + (builtIn ? "" : " (server)") + ": " + length + " ms, notes easy/normal/hard "
                + perDifficulty[0] + "/" + perDifficulty[1] + "/" + perDifficulty[2]);
    }

    static int ms(int steps, int usPerQuarter) {
        // steps * usPerQuarter / 4 gives µs, /1000 gives ms, rounded. Example 416 steps at 500000
        // µs: 416 * 125000 / 1000 = 52000.
        return (int) Math.round(steps * (double) usPerQuarter / 4 / 1000);
    }

    /** Pitch class of a chord name (C, F#, Bb, Am ...), and whether it is minor (bit 8). */
    static int chord(String name) {
        // The position in this string is the semitone: C 0, D 2, E 4, F 5, G 7, A 9, B 11.
        int pc = "C D EF G A B".indexOf(name.charAt(0));
        if (pc < 0) {
            throw new IllegalArgumentException("chord " + name);
        }
        int i = 1;
        if (i < name.length() && name.charAt(i) == '#') {
            pc++;
            i++;
        } else if (i < name.length() && name.charAt(i) == 'b') {
            pc--;
            i++;
        }
        boolean minor = name.substring(i).equals("m");
        // Adding 12 before the modulo keeps flats of C in range: "Cb" gives -1, then 11. "Bb"
        // gives 10, "Am" gives 9 | 0x100; any suffix other than "m" counts as major.
        return (pc + 12) % 12 | (minor ? 0x100 : 0);
    }

    /** One-track MIDI file: count-in, drums, bass on the chords and a lead note per chart note. */
    static byte[] midi(List<int[]> notes, String[] chords, List<String> bars, int usPerQuarter) throws IOException {
        Midi m = new Midi();
        m.tempo(0, usPerQuarter);
        m.program(0, 0, 38);       // bass: synth bass
        m.program(0, 1, 80);       // lead: square lead
        m.program(0, 2, 89);       // pad on the bonus phrases: warm pad
        // Four count-in beats at ticks 0, 480, 960 and 1440, inside the count-in bar the chart
        // leaves before bar 1.
        for (int beat = 0; beat < 4; beat++) {
            m.note(beat * TPQ, 9, 37, 90, STEP);                  // count-in: side stick
        }
        int barCount = bars.size();
        for (int bar = 1; bar <= barCount; bar++) {
            // Bar k starts at k * 1920 ticks, the same point as step 16k of the chart, since one
            // step is STEP ticks.
            int t = bar * 16 * STEP;
            int c = chord(chords[(bar - 1) % chords.length]);
            // Bars whose pattern is named "breakdown" keep only the first kick and drop the claps;
            // the hi-hats stay.
            boolean quiet = bars.get(bar - 1).equals("breakdown");
            for (int beat = 0; beat < 4; beat++) {
                if (!quiet || beat == 0) {
                    m.note(t + beat * TPQ, 9, 36, 110, STEP);     // kick
                }
                if (beat % 2 == 1 && !quiet) {
                    m.note(t + beat * TPQ, 9, 39, 90, STEP);      // clap
                }
                m.note(t + beat * TPQ + TPQ / 2, 9, 42, 70, STEP);  // closed hi-hat
            }
            for (int s = 0; s < 16; s += 2) {
                // Bass eighths on the chord root from pitch 36, an octave up on steps 6 and 14.
                // Example Am: 45, and 57 on those two steps, each 220 ticks long.
                int pitch = 36 + (c & 0xff) + (s == 6 || s == 14 ? 12 : 0);
                m.note(t + s * STEP, 0, pitch, 90, STEP * 2 - 20);
            }
        }
        // end is the start of the tail bar, whose chord is the next one in the cycle after the
        // last bar.
        int end = (barCount + 1) * 16 * STEP;
        int last = chord(chords[barCount % chords.length]);
        m.note(end, 9, 49, 100, TPQ);                              // closing crash
        m.note(end, 0, 36 + (last & 0xff), 90, 16 * STEP - 40);
        int bonusStart = -1;
        for (int[] n : notes) {
            int t = n[0] * STEP;
            int bar = n[0] / 16;
            // The chord of the note's own bar; notes in the count-in bar (bar 0) use the first
            // chord via Math.max.
            int c = chord(chords[(Math.max(bar, 1) - 1) % chords.length]);
            int root = 60 + (c & 0xff);
            // Lane 0 plays the root, lane 1 the minor or major third, lane 2 the fifth. Example C
            // major: 60, 64 and 67.
            int pitch = n[1] == 0 ? root : n[1] == 1 ? root + ((c & 0x100) != 0 ? 3 : 4) : root + 7;
            switch (n[2]) {
                case 0: m.note(t, 1, pitch, 100, STEP - 10); break;
                case 1: m.note(t, 1, pitch, 100, n[4] * STEP - 10); break;
                case 2:
                    for (int k = 0; k < n[4]; k++) {
                        // One hit per sixteenth of the slide, alternating the two instruments.
                        m.note(t + k * STEP, 9, k % 2 == 0 ? 69 : 70, 100, STEP / 2);   // cabasa / maracas
                    }
                    break;
                case 3: case 4: m.note(t, 9, 49, 90, TPQ); break;  // crash on a crossfade
                case 5: bonusStart = t; break;
                case 6:
                    // The pad spans from the remembered bonus start to this end marker with root
                    // and fifth.
                    m.note(bonusStart, 2, root, 70, t - bonusStart);
                    m.note(bonusStart, 2, root + 7, 70, t - bonusStart);
                    break;
                default: break;
            }
        }
        // The file runs one bar past end, covering the tail bar.
        return m.toBytes(end + 16 * STEP);
    }

    /**
     * Silent MPEG-1 Layer III audio of at least the given length: 144-byte frames (32 kbit/s,
     * 32 kHz, mono, no CRC), 36 ms each, with all-zero side info and main data.
     */
    static byte[] silentMp3(int lengthMs) {
        // Rounds up to whole 36 ms frames: 52000 ms gives (52000 + 35) / 36 = 1445 frames, 52020
        // ms, 208080 bytes.
        int frames = (lengthMs + 35) / 36;
        byte[] b = new byte[frames * 144];
        for (int f = 0; f < frames; f++) {
            // Only the four header bytes of each frame are set; the remaining bytes stay zero.
            b[f * 144] = (byte) 0xff;
            b[f * 144 + 1] = (byte) 0xfb;
            b[f * 144 + 2] = (byte) 0x18;
            b[f * 144 + 3] = (byte) 0xc0;
        }
        return b;
    }
}

/** Collects timed MIDI events and writes a format 0 Standard MIDI File. */
class Midi {
    /** tick, order (note-offs first), then the event bytes. */
    private final List<int[]> events = new ArrayList<>();

    void tempo(int tick, int usPerQuarter) {
        // Set-tempo meta event: FF 51 03 then the µs value in three big-endian bytes; 500000
        // becomes 07 A1 20.
        events.add(new int[]{tick, 0, 0xff, 0x51, 3, usPerQuarter >> 16 & 0xff, usPerQuarter >> 8 & 0xff, usPerQuarter & 0xff});
    }

    void program(int tick, int channel, int program) {
        // Program change, one data byte; no note-off pairs with it.
        events.add(new int[]{tick, 1, 0xc0 | channel, program});
    }

    void note(int tick, int channel, int pitch, int velocity, int length) {
        // Pitch must be a MIDI note number 0 to 127 and the length positive; velocity is written
        // unchecked.
        if (pitch < 0 || pitch > 127 || length <= 0) {
            throw new IllegalArgumentException("bad note " + pitch + "/" + length);
        }
        events.add(new int[]{tick, 2, 0x90 | channel, pitch, velocity});
        // The note-off is queued at the end time now, and toBytes' sort places it.
        events.add(new int[]{tick + length, 0, 0x80 | channel, pitch, 0});
    }

    byte[] toBytes(int endTick) throws IOException {
        // List.sort is stable, so events with equal tick and order keep the order in which they
        // were added.
        events.sort((p, q) -> p[0] != q[0] ? p[0] - q[0] : p[1] - q[1]);
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int now = 0;
        for (int[] e : events) {
            // Delta times relative to the previous event; every event writes its own status byte.
            vlq(track, e[0] - now);
            now = e[0];
            for (int i = 2; i < e.length; i++) {
                track.write(e[i]);
            }
        }
        // The end-of-track event lands on endTick, or right after the last event if that is later.
        vlq(track, Math.max(0, endTick - now));
        track.write(new byte[]{(byte) 0xff, 0x2f, 0});
        Bin b = new Bin();
        // Header: chunk length 6, format 0, one track, 480 ticks per quarter.
        b.bytes("MThd".getBytes(StandardCharsets.US_ASCII)).s32(6).u16(0).u16(1).u16(Charts.TPQ);
        b.bytes("MTrk".getBytes(StandardCharsets.US_ASCII)).s32(track.size()).bytes(track.toByteArray());
        return b.toBytes();
    }

    static void vlq(ByteArrayOutputStream out, int v) {
        // Packs 7-bit groups into one int, lowest group first in the low byte and the continuation
        // bit on every higher one. Example 200: buffer 0x48, then 0x4881, written as 0x81 0x48.
        int buffer = v & 0x7f;
        while ((v >>>= 7) > 0) {
            buffer <<= 8;
            buffer |= (v & 0x7f) | 0x80;
        }
        while (true) {
            // Bytes come out highest group first; the group without 0x80 ends the number. An int
            // buffer holds four bytes, enough for values below 2^28.
            out.write(buffer & 0xff);
            if ((buffer & 0x80) == 0) {
                break;
            }
            buffer >>>= 8;
        }
    }
}

/** sounds.txt: short MIDI sounds. */
class Sounds {
    static void build(Src src) throws IOException {
        String line;
        while ((line = src.next()) != null) {
            String[] w = Src.words(line);
            // "sound <id> bpm <bpm> program <n> notes <pitch>/<sixteenths> ...", where pitch "r"
            // is a rest.
            if (!w[0].equals("sound") || w.length < 8 || !w[2].equals("bpm") || !w[4].equals("program") || !w[6].equals("notes")) {
                throw src.error("expected: sound <id> bpm <bpm> program <n> notes <note> ...");
            }
            int usPerQuarter = (int) Math.round(60000000.0 / Double.parseDouble(w[3]));
            Midi m = new Midi();
            m.tempo(0, usPerQuarter);
            m.program(0, 0, DataGen.num(w[5]));
            int tick = 0;
            for (String n : Arrays.copyOfRange(w, 7, w.length)) {
                String[] p = n.split("/");
                // Each note lasts its sixteenths times 120 ticks; "60/2" advances 240 ticks.
                int len = DataGen.num(p[1]) * Charts.STEP;
                if (!p[0].equals("r")) {
                    // Sounds 10 ticks shorter than its slot, so consecutive notes leave a small
                    // gap.
                    m.note(tick, 0, DataGen.num(p[0]), 100, len - 10);
                }
                tick += len;
            }
            // The file ends exactly at the last note's slot end.
            DataGen.writeResource(DataGen.num(w[1]), m.toBytes(tick), "sound");
        }
    }
}
