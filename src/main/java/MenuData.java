import java.io.DataInputStream;
import java.io.IOException;

public class MenuData {
    public int id;
    public String[] titles;
    public boolean unlocked, unlockable, checkpoint, special;
    public int specialType;
    public int[] scores;
    public byte[] stars;
    public int playCount, modeMask, difficultyMask, bonusTotal, pointsTotal, clearCount;

    public boolean read(DataInputStream in) throws IOException {
        return false;
    }

    public void init() {
    }

    public int totalStars() {
        return 0;
    }

    public void recordResult(int difficulty, int score, int stars) {
    }

    public int dataSize() {
        return 0;
    }
}
