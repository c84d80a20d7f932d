package unnamed;

/**
 * Receives the result of a payer's send: 1 when the message was sent (paid), -1 when it failed.
 */
public interface AppContext {
	void onResult(int code);
}
