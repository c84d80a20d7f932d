package unnamed;

public final class ServerAddress {

	/**
	 * Host name and port used to reach the server.
	 */
	public String host;
	public int port;
}
