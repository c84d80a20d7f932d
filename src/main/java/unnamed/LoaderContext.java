package unnamed;

import java.util.Vector;

/**
 * What the request worker shares with the code that feeds it: the queue of HttpRequests (also the
 * lock it waits on), whether the worker was started and runs, and whether requests go through the
 * proxy (HttpRequest.PROXY) first. One worker serves the client, so every member is static.
 */
public final class LoaderContext {
	/**
	 * It is also the worker's lock, so it must stay the same object: hence final.
	 */
	static final Vector queue = new Vector();
	static boolean started;
	/** Nothing stops the worker in this build: it runs until the application ends. */
	static boolean running = true;
	static HttpWorker worker;
	static boolean useProxy = false;
}
