/** Statistics of the last finished song, filled by GameData before state 107. */
public class LevelStats {
    /** Longest run of hit notes. */
    public int maxStreak;
    /** Notes hit inside bonus phrases. */
    public int bonusCount;
    /** Notes hit. */
    public int points;
    /** 0..8, 8 = top. */
    public int rating;
    /** Missed lane notes (tap and hold). */
    public int misses;
    /** Missed fade notes. */
    public int fadeMisses;
    /** Missed scratch notes. */
    public int scratchMisses;
    /** Notes hit in percent of all notes, 0..100. */
    public int percent;
    /** Times the bonus was switched on. */
    public int bonusUses;
    /** Bonus phrases with a missed note. */
    public int bonusFails;
    /** Notes in the chart at the played difficulty. */
    public int total;

    /** Rank from the hit percentage: 1 (best, 95% and more) to 5. */
    public int getRank() {
        // The thresholds are inclusive: 95 gives 1, 94 gives 2, 50 gives 4 and 49 gives 5.
        if (percent >= 95) {
            return 1;
        }
        if (percent >= 85) {
            return 2;
        }
        if (percent >= 70) {
            return 3;
        }
        if (percent >= 50) {
            return 4;
        }
        return 5;
    }

    /**
     * Every field is reset here, so any new field needs to be added to this method too.
     */
    void clear() {
        maxStreak = bonusCount = points = rating = misses = fadeMisses = scratchMisses = 0;
        percent = bonusUses = bonusFails = total = 0;
    }
}
