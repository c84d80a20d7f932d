package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The page of the online view (NetClient.getMessageBox): its laid-out elements, its links and the
 * layout cursor that ResponseHandler moves while it lays a reply out. One page exists at a time,
 * so every member is static.
 */
public final class GameState {
	/**
	 * Incremented by every clear, so the labels of each new page carry an id different from those
	 * of the page before.
	 */
	public static int sourceId;
	public static Vector elements = new Vector();
	/** One entry per focusable link, in page order: {href, cache, addField}. */
	public static Vector elementRefs = new Vector();
	/** The soft-key links by align: [1] the left soft key, [2] the right one. */
	static String[][] softLinks = new String[3][];
	/**
	 * A focus index of -1 means no link has the focus.
	 */
	public static int cursorX, cursorY, rowHeight, firstFocus = -1, focusIndex = -1, thumbHeight;
	public static int maxWidth = PromptCanvas.screenWidth - 8;
	public static int visibleHeight = PromptCanvas.screenHeight - HtmlElement.defaultHeight - PromptCanvas.lineHeight - 2;
	public static int bodyHeight = visibleHeight;
	public static boolean hasLeftAction, hasRightAction, scrollable;
	public static Request pendingRequest;
	/** The way the focus last moved: 1 down, -1 up. */
	public static int focusDirection = 1;
	public static Image placeholderImage = Image.createImage(16, 16);

	public static void newLine() {
		// A row that holds nothing still moves down by one line height, plus a 1 px gap. For
		// example, with rowHeight 0 and lineHeight 14, cursorY grows by 15.
		cursorY += (rowHeight > 0 ? rowHeight : PromptCanvas.lineHeight) + 1;
		cursorX = 0;
		rowHeight = 0;
	}

	public static void addElement(HtmlElement e) {
		elements.addElement(e);
	}

	public static void addLink(String href, String cache, String addField) {
		elementRefs.addElement(new String[] {href, cache, addField});
	}

	public static void addLink(String href, String cache, String addField, int align) {
		softLinks[align] = new String[] {href, cache, addField};
	}

	/** The link next to the focused one in the given direction, or the focused one at an end. */
	public static int findFocus(int direction) {
		int i = focusIndex + direction;
		if (i < 0 || i >= elementRefs.size()) {
			// With no focus yet, either direction lands on the first link. At either end the focus
			// stays where it is, and with no links this returns -1.
			return focusIndex < 0 && elementRefs.size() > 0 ? 0 : focusIndex;
		}
		return i;
	}

	/** The element that holds link i, or null. */
	static HtmlElement linkElement(int i) {
		for (int k = 0; k < elements.size(); k++) {
			HtmlElement e = (HtmlElement) elements.elementAt(k);
			if (e.hasGroup && e.group == i) {
				return e;
			}
		}
		return null;
	}

	/** The input boxes named in names (comma separated), or null when it names none. */
	public static InputItem[] getFieldsFor(String names) {
		// An empty list gives null rather than an empty array. A null names is not accepted.
		if (names.length() == 0) {
			return null;
		}
		Vector found = new Vector();
		for (int k = 0; k < elements.size(); k++) {
			Object e = elements.elementAt(k);
			// Both sides are wrapped in commas, so only whole names match: title "a" matches in
			// ",a,b," but title "ab" does not.
			if (e instanceof InputItem && ("," + names + ",").indexOf("," + ((InputItem) e).title + ",") >= 0) {
				found.addElement(e);
			}
		}
		InputItem[] fields = new InputItem[found.size()];
		found.copyInto(fields);
		return fields;
	}

	/** Replaces the page with one line of text. */
	public static void setMessage(String text) {
		clear();
		Hashtable element = new Hashtable();
		element.put("value", text);
		addText(element);
	}

	public static void clear() {
		// The id is bumped before the page is emptied, so nothing laid out afterwards shares the
		// old id.
		sourceId++;
		elements.removeAllElements();
		elementRefs.removeAllElements();
		softLinks = new String[3][];
		PromptCanvas.labels[10] = null;
		PromptCanvas.labels[11] = null;
		cursorX = cursorY = rowHeight = thumbHeight = PromptCanvas.scrollY = 0;
		firstFocus = focusIndex = -1;
		hasLeftAction = hasRightAction = scrollable = false;
	}

	/**
	 * Lays a text element out from the cursor, wrapping it at the page width. Attributes: value
	 * (the text), color (RGB, decimal), size and style (as Font.getFont takes them).
	 */
	public static void addText(Hashtable element) {
		String text = ResponseHandler.getString(element, "value");
		int color = ResponseHandler.getInt(element, "color", -16777216);
		int size = ResponseHandler.getInt(element, "size", 8);
		int style = ResponseHandler.getInt(element, "style", 0);
		Font font = Font.getFont(0, style, size);
		while (text.length() > 0) {
			int n = text.length();
			// Shortens the piece until it fits after the cursor, but never below one character, so
			// every pass takes at least one character and the loop ends.
			while (n > 1 && cursorX + font.substringWidth(text, 0, n) > maxWidth) {
				n--;
			}
			// A piece that still does not fit is retried at the start of the next row. At cursorX
			// 0 it is taken even when too wide, which avoids an endless loop.
			if (cursorX > 0 && cursorX + font.substringWidth(text, 0, n) > maxWidth) {
				newLine();
				continue;
			}
			TextLabel label = new TextLabel(text.substring(0, n), sourceId, elements.size(), false, -1);
			label.textColor = color;
			label.fontSize = size;
			label.fontFace = style;
			label.setBounds(cursorX, cursorY, font.substringWidth(text, 0, n), font.getHeight());
			cursorX += label.width;
			if (label.height > rowHeight) {
				rowHeight = label.height;
			}
			addElement(label);
			text = text.substring(n);
			// A new row starts only between pieces, so the cursor stays after the last piece and
			// the next element continues that row.
			if (text.length() > 0) {
				newLine();
			}
		}
	}

	/** Shows the connecting text and asks the server for page id (ResponseHandler's path table). */
	public static void setCommand(int id) {
		// setMessage clears the page first, so the old page is gone before the request starts.
		setMessage("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
		ResponseHandler.requestById(id);
	}
}
