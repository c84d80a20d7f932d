package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The wire format of the online client (the original one is lost; this one is served by the
 * stand-in server in stubs/).
 * Request: GET base+path, its params appended as a query (after '?', or '&' when the path already
 * holds one); a posted request, or one with input boxes, is a POST of the same query text as its
 * body, the boxes added as title=text. Names and values are UTF-8, percent-encoded outside
 * A-Z a-z 0-9 - _ . ~.
 * Reply: UTF-8 text, one element per block of "key=value" lines (split at the first '='),
 * blocks parted by an empty line; key "type" holds the element's tag (HtmlElement.tagNames).
 * Values hold no line break.
 */
public final class Codec {
	/** The listener of every request, and the keeper of cached pages. */
	static final Codec instance = new Codec();
	/** The last request sent: the one whose reply HttpWorker caches. */
	static Request current;
	private static Hashtable pages = new Hashtable();

	public static void send(Request request, InputItem[] fields) {
		// Set even on a cache hit, so store() files a later reply under this request's cache key.
		current = request;
		// Only syncEnabled requests read the cache; a hit answers at once, with no worker and
		// nothing queued.
		Hashtable[] page = request.syncEnabled ? (Hashtable[]) pages.get(request.cache) : null;
		if (page != null) {
			ResponseHandler.handleElements(page);
			ResponseHandler.received = true;
			return;
		}
		StringBuffer query = new StringBuffer();
		if (request.params != null) {
			// Hashtable order is unspecified, so the order of parameters in the query may vary.
			for (Enumeration keys = request.params.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				append(query, key, (String) request.params.get(key));
			}
		}
		for (int i = 0; fields != null && i < fields.length; i++) {
			append(query, fields[i].title, fields[i].fullText);
		}
		String url = request.path.startsWith("http://") ? request.path : HttpRequest.MBOX_BASE_URL + request.path;
		HttpRequest msg;
		// Input boxes force a POST even when post is false, so their text stays out of the URL.
		if (request.post || fields != null) {
			msg = new HttpRequest(url, utf8(query.toString()), instance);
			msg.setMethod("POST");
		} else {
			// Example: path "a?x=1" with query "y=2" gives "a?x=1&y=2".
			msg = new HttpRequest(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? '?' : '&') + query, null, instance);
		}
		// The worker is started before the request is queued; notify wakes a thread waiting on the
		// queue.
		ResponseHandler.startWorker();
		synchronized (LoaderContext.queue) {
			LoaderContext.queue.addElement(msg);
			LoaderContext.queue.notify();
		}
	}

	/**
	 * Ends an exchange made outside the view (answered or failed): requests still queued are
	 * dropped and the game takes keys again (MainScreen.setInputEnabled(false) stopped them).
	 */
	public static void reset() {
		synchronized (LoaderContext.queue) {
			LoaderContext.queue.removeAllElements();
		}
		GameScreen.platform.setInputEnabled(true);
	}

	/** Keeps a page under the cache key of the request it answers. */
	public final void store(Hashtable[] page) {
		// Filed under the key of the most recently sent request.
		pages.put(current.cache, page);
	}

	public static Hashtable[] decode(byte[] body) {
		Vector list = new Vector();
		String text;
		try {
			// Only where UTF-8 is unsupported does the platform charset decode the body.
			text = new String(body, "UTF-8");
		} catch (Exception e) {
			text = new String(body);
		}
		Hashtable element = null;
		for (int start = 0; start < text.length();) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			int eq = line.indexOf('=');
			// A line with no '=' or one starting with '=' is skipped without ending the element;
			// only an empty line ends it. Example: "type=a\nx=1\n\ntype=b" gives two elements.
			if (eq > 0) {
				if (element == null) {
					element = new Hashtable();
					list.addElement(element);
				}
				// A key repeated within one block keeps its last value.
				element.put(line.substring(0, eq), line.substring(eq + 1));
			} else if (line.length() == 0) {
				element = null;
			}
			start = end + 1;
		}
		Hashtable[] elements = new Hashtable[list.size()];
		list.copyInto(elements);
		return elements;
	}

	/** Big-endian 16-bit value at pos. */
	public static short readShort(byte[] data, int pos) {
		// The result is signed: bytes FF FE give -2.
		return (short) ((data[pos] & 0xFF) << 8 | data[pos + 1] & 0xFF);
	}

	private static void append(StringBuffer query, String name, String value) {
		if (query.length() > 0) {
			query.append('&');
		}
		query.append(encode(name)).append('=').append(encode(value));
	}

	private static String encode(String s) {
		StringBuffer out = new StringBuffer();
		byte[] bytes = utf8(s);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || "-_.~".indexOf(b) >= 0) {
				out.append((char) b);
			} else {
				// Each UTF-8 byte is encoded on its own; a space (0x20) becomes %20.
				out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return out.toString();
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (Exception e) {
			return s.getBytes();
		}
	}
}
