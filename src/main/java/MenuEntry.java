public class MenuEntry {
    public int id;
    public String title;
    public int rank;
    public int score;
    public int[] scores;
    public String[] names;
}
