package unnamed;

/**
 * The rows ListView shows: the ranking rows of the last feed reply (NetClient.getItems).
 */
public final class ListModel {
	/**
	 * Starts empty rather than null. ListView reads rows from it up to ListView.itemCount.
	 */
	public static RankEntry[] items = new RankEntry[0];
}
