/**
 * One downloaded leaderboard (filled by GameMenu.readLeaderboard): the board's song id
 * (10000 + game id for the overall board), its title, the user's rank (0 = not ranked) and
 * score, and the top rows (at most ten, non-zero scores only) as parallel arrays.
 */
public class MenuEntry {
    public int id;
    public String title;
    public int rank;
    public int score;
    /**
     * scores[k] and names[k] describe the same row, and both hold at most ten entries.
     */
    public int[] scores;
    public String[] names;
}
