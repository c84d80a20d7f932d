package unnamed;

/**
 * The result element of a reply (ResponseHandler): a code (0 is success), a sub-code and a message.
 */
public final class ResultEvent {
	public int code;
	public int subCode;
	public String message;

	/**
	 * Keeps the values as given; nothing here checks the code or the message.
	 */
	public ResultEvent(int code, int subCode, String message) {
		this.code = code;
		this.subCode = subCode;
		this.message = message;
	}
}
