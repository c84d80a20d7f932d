package unnamed;

/**
 * A player as the server sends it (data object 7): the user id, nickname and score, and
 * challengeMode, 1 while the player is in a challenge with an opponent, else 0.
 */
public final class PlayerInfo {
	/**
	 * A plain holder: the strings start null and the numbers 0.
	 */
	public String uid;
	public int age;
	public String nickName;
	public int score;
	public int sex;
	public int challengeMode;
}
