package unnamed;

/**
 * One row of the ranking (data object 9): the player's uid, score and data value.
 */
public final class RankEntry {

    /**
     * Both strings stay null and score stays 0 until assigned.
     */
    public String uid;
    public int score;
    public String dataValue;
}
