package unnamed;

import java.util.Hashtable;

/**
 * One request of the online client: a path (relative to HttpRequest.MBOX_BASE_URL, or a full
 * URL), its parameters and whether it is posted. Codec encodes it.
 */
public final class Request {
	public String path;
	public Hashtable params;
	public boolean post;
	/** The link's cache key; a page asked for under a key is kept and shown again from the cache. */
	public String cache = "";
	public boolean syncEnabled;

	public final void setCache(String key) {
		this.cache = key;
		// Sync is on exactly when the key is non-empty. A null key throws here before cache
		// changes.
		this.syncEnabled = key.length() > 0;
	}
}
