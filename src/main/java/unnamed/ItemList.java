package unnamed;

import java.util.Vector;

/**
 * One entry of a list HttpFetcher loads: the reply after its "1|" mark holds one entry per line.
 */
public final class ItemList {
	public String text;

	public static ItemList[] parse(String data) {
		Vector list = new Vector();
		int start = 0;
		while (start < data.length()) {
			int end = data.indexOf('\n', start);
			if (end < 0) {
				end = data.length();
			}
			// Empty lines are skipped, and text after the last newline still makes an entry. For
			// example, "a\n\nb" gives two entries.
			if (end > start) {
				ItemList item = new ItemList();
				item.text = data.substring(start, end);
				list.addElement(item);
			}
			start = end + 1;
		}
		ItemList[] items = new ItemList[list.size()];
		list.copyInto(items);
		return items;
	}
}
