import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * RMS cache of downloaded songs. One store; record 1 is the index:
 * s16 n; n x { s32 songId; s32 record of part 0; s32 record of part 1 }.
 * Each stored song has two more records holding its two downloaded files as they are.
 * Index entries are kept in storing order, so the oldest song is dropped first when the store
 * is full.
 */
public class RecordStore2 {
    /** False when the cache is not used (offline, or no RMS). */
    public static boolean enabled = true;
    /** True while the in-memory index differs from the stored one. */
    public static boolean dirty;

    // Differs from GameMenu.recordStoreName(slot) ("djhero_" + slot).
    private static final String STORE_NAME = "djhero_songs";

    // count entries of three ints: songId, record of part 0, record of part 1
    private static int[] index = new int[24];
    /**
     * Number of entries in use. index may hold room for more.
     */
    private static int count;

    /** Boot phase 5: opens the store and reads its index; a broken store is started afresh. */
    public static synchronized void init() {
        count = 0;
        dirty = false;
        if (!enabled) {
            LoadingInfo.statusText = "Song cache off";
            return;
        }
        RecordStore rs = null;
        try {
            rs = openStore();
            // Record 1 is the index because openStore adds it first to an empty store.
            readIndex(rs.getRecord(1));
        } catch (Exception e) {
            close(rs);
            rs = null;
            count = 0;
            try {
                // An unreadable index makes the whole store start afresh. If reopening fails too,
                // the cache stays off for the rest of the run.
                RecordStore.deleteRecordStore(STORE_NAME);
            } catch (Exception e2) {
            }
            try {
                rs = openStore();
            } catch (Exception e3) {
                enabled = false;
            }
        }
        close(rs);
        LoadingInfo.statusText = enabled ? "Song cache read" : "Song cache off";
    }

    /**
     * Boot phase 7: drops index entries whose records are gone, deletes records no entry refers
     * to (left by an interrupted store or delete) and saves the index if it changed.
     */
    public static synchronized void finishInit() {
        if (!enabled) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = openStore();
            // Walks backwards so that drop's shifting never skips an entry.
            for (int i = count - 1; i >= 0; i--) {
                if (!exists(rs, index[i * 3 + 1]) || !exists(rs, index[i * 3 + 2])) {
                    drop(rs, i);
                }
            }
            RecordEnumeration records = rs.enumerateRecords(null, null, false);
            // Ids are collected first and deleted only after destroy(), so records never change
            // while the enumeration is walked.
            int[] unused = new int[records.numRecords()];
            int unusedCount = 0;
            while (records.hasNextElement()) {
                int recordId = records.nextRecordId();
                // Record 1 is the index and is never deleted.
                if (recordId != 1 && !referenced(recordId)) {
                    unused[unusedCount++] = recordId;
                }
            }
            records.destroy();
            for (int i = 0; i < unusedCount; i++) {
                rs.deleteRecord(unused[i]);
            }
            if (dirty) {
                writeIndex(rs);
            }
        } catch (Exception e) {
        }
        close(rs);
        LoadingInfo.statusText = "Songs stored: " + count;
    }

    /** Position of the song in the index, -1 when it is not stored. */
    public static synchronized int indexOf(int songId) {
        for (int i = 0; i < count; i++) {
            if (index[i * 3] == songId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores both files of a downloaded song (replacing an older copy) and saves the index.
     * When the store is full the oldest songs are dropped until the new one fits.
     */
    public static synchronized void storeChart(int songId, byte[] part0, byte[] part1) {
        if (!enabled || part1 == null) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = openStore();
            // The old copy is dropped first, so its space can be reused and each song has only one
            // entry.
            int old = indexOf(songId);
            if (old >= 0) {
                drop(rs, old);
            }
            int needed = part1.length + (part0 == null ? 0 : part0.length);
            // a song larger than the whole store would only empty the cache
            boolean fits = needed <= rs.getSize() + rs.getSizeAvailable();
            while (fits) {
                int record0 = -1;
                int record1 = -1;
                try {
                    // A null part0 is stored as an empty record. part1 must be present.
                    record0 = add(rs, part0);
                    record1 = add(rs, part1);
                    append(songId, record0, record1);
                    dirty = true;
                    writeIndex(rs);
                    break;
                } catch (RecordStoreFullException e) {
                    // If the song was already appended, the failure came from writeIndex. The
                    // entry is removed so that it does not point at records about to be deleted.
                    if (record1 >= 0 && count > 0 && index[(count - 1) * 3] == songId) {
                        count--;
                    }
                    deleteQuietly(rs, record0);
                    deleteQuietly(rs, record1);
                    // With nothing left to drop, the song is not stored.
                    if (count == 0) {
                        break;
                    }
                    // Entry 0 is the oldest song. Dropping it frees space before the retry.
                    drop(rs, 0);
                }
            }
            // Drops made above changed the index even when storing failed.
            if (dirty) {
                writeIndex(rs);
            }
        } catch (Exception e) {
        }
        close(rs);
    }

    /**
     * Reads a stored song back: {part0, part1} as given to storeChart, or null when the song is
     * not stored or its records cannot be read.
     */
    public static synchronized byte[][] loadChart(int songId) {
        int pos = indexOf(songId);
        if (!enabled || pos < 0) {
            return null;
        }
        RecordStore rs = null;
        byte[][] parts = null;
        try {
            // The store is not created here. If it is missing, the call throws and null is
            // returned.
            rs = RecordStore.openRecordStore(STORE_NAME, false);
            byte[] part0 = rs.getRecord(index[pos * 3 + 1]);
            byte[] part1 = rs.getRecord(index[pos * 3 + 2]);
            if (part1 != null) {
                parts = new byte[][] {part0, part1};
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        close(rs);
        return parts;
    }

    /** Removes a song's records; commit() then saves the index. */
    public static synchronized void deleteChart(int songId) {
        int pos = indexOf(songId);
        if (!enabled || pos < 0) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = openStore();
        } catch (Exception e) {
        }
        // Runs even when opening failed. The entry then leaves only the index, and finishInit
        // later deletes its unreferenced records.
        drop(rs, pos);
        close(rs);
    }

    /** Removes every stored song and saves the empty index (progress reset). */
    public static synchronized void deleteAll() {
        if (!enabled) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = openStore();
            // Dropping from the end means no entries have to be shifted.
            while (count > 0) {
                drop(rs, count - 1);
            }
            writeIndex(rs);
        } catch (Exception e) {
        }
        close(rs);
    }

    /** Saves the index when it changed. */
    public static synchronized void commit() {
        if (!enabled || !dirty) {
            return;
        }
        RecordStore rs = null;
        try {
            rs = openStore();
            writeIndex(rs);
        } catch (Exception e) {
        }
        close(rs);
    }

    // Opens (or creates) the store and makes sure record 1, the index, exists.
    private static RecordStore openStore() throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
        // Only a store that never held a record gets the index, so it receives record id 1. Two
        // zero bytes read as an index with n = 0.
        if (rs.getNumRecords() == 0 && rs.getNextRecordID() == 1) {
            byte[] empty = new byte[2];
            rs.addRecord(empty, 0, empty.length);
        }
        return rs;
    }

    private static void readIndex(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int n = in.readShort();
        // A negative count marks a broken index; init then starts the store afresh. A record that
        // ends early throws EOFException with the same result.
        if (n < 0) {
            throw new IOException();
        }
        count = 0;
        for (int i = 0; i < n; i++) {
            append(in.readInt(), in.readInt(), in.readInt());
        }
    }

    private static void writeIndex(RecordStore rs) throws IOException, RecordStoreException {
        // 2 bytes for the count plus 12 per entry. For example, 3 songs need 38 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(2 + count * 12);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        for (int i = 0; i < count * 3; i++) {
            out.writeInt(index[i]);
        }
        byte[] data = bytes.toByteArray();
        rs.setRecord(1, data, 0, data.length);
        // dirty is cleared only after setRecord succeeded.
        dirty = false;
    }

    private static void append(int songId, int record0, int record1) {
        if ((count + 1) * 3 > index.length) {
            // Doubles the capacity. For example, 24 ints (8 entries) grow to 48.
            int[] grown = new int[index.length * 2];
            System.arraycopy(index, 0, grown, 0, count * 3);
            index = grown;
        }
        index[count * 3] = songId;
        index[count * 3 + 1] = record0;
        index[count * 3 + 2] = record1;
        count++;
    }

    // Deletes the records of index entry pos (if rs is open) and removes the entry.
    private static void drop(RecordStore rs, int pos) {
        // With rs null, only the in-memory entry goes and its records stay in the store.
        if (rs != null) {
            deleteQuietly(rs, index[pos * 3 + 1]);
            deleteQuietly(rs, index[pos * 3 + 2]);
        }
        // Shifts the later entries down, keeping storing order so entry 0 stays the oldest.
        System.arraycopy(index, (pos + 1) * 3, index, pos * 3, (count - pos - 1) * 3);
        count--;
        dirty = true;
    }

    private static int add(RecordStore rs, byte[] data) throws RecordStoreException {
        return rs.addRecord(data, 0, data == null ? 0 : data.length);
    }

    private static boolean exists(RecordStore rs, int recordId) {
        try {
            rs.getRecordSize(recordId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean referenced(int recordId) {
        for (int i = 0; i < count; i++) {
            if (index[i * 3 + 1] == recordId || index[i * 3 + 2] == recordId) {
                return true;
            }
        }
        return false;
    }

    private static void deleteQuietly(RecordStore rs, int recordId) {
        // -1 means the record was never added, and 1 is the index. Both are skipped.
        if (recordId > 1) {
            try {
                rs.deleteRecord(recordId);
            } catch (Exception e) {
            }
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
