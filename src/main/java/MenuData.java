import java.io.DataInputStream;
import java.io.IOException;

/**
 * One song of the song list (resource 0x030001A3) with the player's progress on it.
 * The list fields come from {@link #read}; the progress fields are saved and restored by
 * GameMenu (writeEntries/readEntries).
 */
public class MenuData {
    public int id;
    /** [0] = title line, [1] = detail line. */
    public String[] titles;
    public boolean unlocked, unlockable, checkpoint, special;
    public int specialType;
    /** Best score per difficulty (0..2). */
    public int[] scores;
    /** Best star count (0..5) per difficulty. */
    public byte[] stars;
    public int playCount, modeMask, difficultyMask, bonusTotal, pointsTotal, clearCount;

    /**
     * Reads one record: s32 id; UTF title; UTF detail; u8 flags (1 unlocked, 2 unlockable,
     * 4 checkpoint, 8 special); s8 specialType. Returns false when the record is not valid
     * (id not positive, empty title or unknown flag bits).
     */
    public boolean read(DataInputStream in) throws IOException {
        // All five fields are read before validation, so the stream stays aligned on the next
        // record even when this one is rejected.
        id = in.readInt();
        String title = in.readUTF();
        String detail = in.readUTF();
        int flags = in.readUnsignedByte();
        specialType = in.readByte();
        // Any flag bit above 8 rejects the record. id and specialType are already overwritten by
        // then, while titles and the flags keep their earlier values.
        if (id <= 0 || title.length() == 0 || (flags & ~15) != 0) {
            return false;
        }
        titles = new String[] {title, detail};
        unlocked = (flags & 1) != 0;
        unlockable = (flags & 2) != 0;
        checkpoint = (flags & 4) != 0;
        special = (flags & 8) != 0;
        return true;
    }

    /** Clears the progress; called after read. */
    public void init() {
        // This must run before recordResult, which indexes scores and stars without a null check.
        scores = new int[3];
        stars = new byte[3];
        playCount = 0;
        modeMask = 0;
        difficultyMask = 0;
        bonusTotal = 0;
        pointsTotal = 0;
        clearCount = 0;
    }

    /**
     * Returns 0 before init(). After it the result is at most 15, three difficulties times five
     * stars.
     */
    public int totalStars() {
        int total = 0;
        if (stars != null) {
            for (int i = 0; i < stars.length; i++) {
                total += stars[i];
            }
        }
        return total;
    }

    /** Counts a finished play and keeps the best score and stars of that difficulty. */
    public void recordResult(int difficulty, int score, int stars) {
        // The play is counted even when the difficulty is out of range.
        playCount++;
        if (difficulty < 0 || difficulty >= scores.length) {
            return;
        }
        if (score > scores[difficulty]) {
            scores[difficulty] = score;
        }
        // Stars are capped at 5 so the byte keeps its 0..5 range. A stored value is only ever
        // raised, never lowered.
        if (stars > 5) {
            stars = 5;
        }
        if (stars > this.stars[difficulty]) {
            this.stars[difficulty] = (byte) stars;
        }
    }

    /** The song's contribution to the uploaded overall score: the sum of its best scores. */
    public int dataSize() {
        // Returns 0 before init().
        int total = 0;
        if (scores != null) {
            for (int i = 0; i < scores.length; i++) {
                total += scores[i];
            }
        }
        return total;
    }
}
