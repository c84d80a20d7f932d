package unnamed;

/**
 * A plain holder: uid starts null and score 0.
 */
public final class OpponentInfo {

	/**
	 * The opponent's user id and score (data objects 8 and 10).
	 */
	public String uid;
	public int score;
}
