public class LevelStats {
    public int maxStreak, bonusCount, points, rating, misses, fadeMisses, scratchMisses, percent, bonusUses, bonusFails, total;

    public int getRank() {
        return 0;
    }
}
