package unnamed;

public final class StringUtil {

	/** Replaces every occurrence of from in s with to. */
	public static String replace(String s, String from, String to) {
		StringBuffer out = new StringBuffer();
		int start = 0;
		int at;
		// An empty from would match at the same place forever, so the loop is skipped and s is
		// returned unchanged.
		while (from.length() > 0 && (at = s.indexOf(from, start)) >= 0) {
			out.append(s.substring(start, at)).append(to);
			start = at + from.length();
		}
		return out.append(s.substring(start)).toString();
	}
}
