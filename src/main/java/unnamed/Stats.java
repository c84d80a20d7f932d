package unnamed;

/** Play statistics. */
public final class Stats {

    /** Times the player has died (entered state 4). */
    public static int deaths;
}
