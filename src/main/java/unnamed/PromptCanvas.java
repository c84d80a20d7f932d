package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import st.STA;

/**
 * The online view (NetClient.getGameView): a Canvas made current by NetClient.releaseDisplay that
 * shows the page of GameState, moves the focus over its links (up/down), edits the focused input
 * box or follows the focused link (fire) and the soft-key links; the right soft key leaves when the
 * page gives it no link. Its thread repaints it while it runs. State 0 shows the page, 1 waits for a
 * reply (the first reply puts it back to 0), 2 has ended (any key leaves). A message (onMessage)
 * covers the view until a key closes it; then currentAction 1 leaves the view. One view exists, so
 * its state is static.
 */
public final class PromptCanvas extends Canvas implements Runnable {
	public static Vector messageQueue = new Vector();
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int lineHeight = smallFont.getHeight() + 2;
	/** [10] and [11] are the labels of the left and right soft-key links of the page. */
	public static String[] labels = new String[12];
	public static int screenWidth = 240, screenHeight = 240;
	/**
	 * The only instance. It is made when the class loads, so full-screen mode is set once.
	 */
	static final PromptCanvas view = new PromptCanvas();
	/** Replies are laid out as the page of the view. */
	public static boolean hasBack = true;
	/** visible: a message covers the view. */
	public static boolean visible, running;
	public static int currentAction;
	public static Thread workerThread;
	static int state, scrollY;
	private static String message;
	/** The screen the game showed before the view, shown again when the view is left. */
	static Displayable previous;

	/** The page is laid out on the whole screen (screenWidth by screenHeight), as the game's canvas is. */
	private PromptCanvas() {
		setFullScreenMode(true);
	}

	public final void run() {
		while (running) {
			// A reply ends the wait (state 1 back to 0). In the other states the flag is just
			// cleared.
			if (ResponseHandler.received) {
				ResponseHandler.received = false;
				if (state == 1) {
					state = 0;
				}
			}
			repaint();
			try {
				// About ten repaints a second.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void setState(int s) {
		state = s;
	}

	public static void handleAction(int action) {
		currentAction = action;
	}

	public static void onMessage(String text) {
		message = text;
		visible = true;
	}

	/** Takes the message away. */
	public static void closeView() {
		visible = false;
		message = null;
	}

	/** Leaves the view: the game's screen comes back and MainScreen is told. */
	public static void onExit() {
		// The repaint thread stops at its next check.
		running = false;
		visible = false;
		currentAction = 0;
		NetClient.exiting = false;
		GameCanvas.setFocus(true);
		// With no saved screen, the display stays on the view.
		if (previous != null) {
			Display.getDisplay(STA.instance).setCurrent(previous);
		}
		GameScreen.platform.onNetExit(0);
	}

	protected final void keyPressed(int key) {
		// While a message shows, a key only closes it (or leaves) and does nothing else.
		if (visible) {
			closeView();
			if (currentAction == 1 || state == 2) {
				onExit();
			} else {
				// Closing a message shows the page again, even if the view was waiting.
				state = 0;
			}
			return;
		}
		// The right soft key leaves while waiting or when the page has no right link. In state 2
		// any key leaves.
		if (state == 2 || key == -7 && (state == 1 || !GameState.hasRightAction)) {
			onExit();
		} else if (state == 0 && (key == -1 || key == -2)) {
			moveFocus(key == -1 ? -1 : 1);
		} else if (state == 0 && key == -5 && GameState.focusIndex >= 0) {
			HtmlElement e = GameState.linkElement(GameState.focusIndex);
			if (e instanceof InputItem) {
				// The box is edited in its own PressState if it has one, else in a new one made
				// from its mode and style.
				InputItem box = (InputItem) e;
				(box.pressState != null ? box.pressState : new PressState(box.mode, box.style, null)).edit(box);
			} else {
				follow((String[]) GameState.elementRefs.elementAt(GameState.focusIndex));
			}
		} else if (state == 0 && key == -6 && GameState.hasLeftAction) {
			// softLinks[1] is the left soft-key link and [2] the right one.
			follow(GameState.softLinks[1]);
		} else if (state == 0 && key == -7) {
			follow(GameState.softLinks[2]);
		}
	}

	/** Moves the focus to the next link that way, or scrolls a line when there is none. */
	private static void moveFocus(int direction) {
		GameState.focusDirection = direction;
		int next = GameState.findFocus(direction);
		HtmlElement e = GameState.linkElement(next);
		// With no further link, or a focus that would not move, it scrolls one line instead.
		if (next == GameState.focusIndex || e == null) {
			scrollY += direction * lineHeight;
		} else {
			GameState.focusIndex = next;
			// Scrolls just far enough to show the whole focused element.
			if (e.y < scrollY) {
				scrollY = e.y;
			} else if (e.y + e.height > scrollY + GameState.visibleHeight) {
				scrollY = e.y + e.height - GameState.visibleHeight;
			}
		}
		int max = GameState.cursorY - GameState.visibleHeight;
		// On a page shorter than the view max is negative, and the outer max pins scrollY to 0.
		scrollY = Math.max(0, Math.min(scrollY, max));
	}

	/** Asks for a link's page, posting the input boxes the link names. */
	private static void follow(String[] link) {
		Request request = new Request();
		request.path = link[0];
		request.params = new Hashtable();
		ResponseHandler.addSessionParams(request);
		// link[0] is the path, link[1] the cache setting, and link[2] names the input boxes to
		// post.
		request.setCache(link[1]);
		InputItem[] fields = GameState.getFieldsFor(link[2]);
		// An empty path sends nothing and leaves the state unchanged.
		if (request.path.length() > 0) {
			GameState.pendingRequest = request;
			GameState.setMessage("\u6b63\u5728\u8fde\u63a5\u4e2d...\u8bf7\u7a0d\u540e!");
			// Set before sending, so a reply that arrives at once still finds state 1 and turns it
			// back to 0.
			state = 1;
			ResponseHandler.sendRequest(request, fields);
		}
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(HtmlElement.colorBackground);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// The page is clipped to defaultHeight + visibleHeight from the top, which keeps the
		// soft-key row clear.
		g.setClip(0, 0, screenWidth, HtmlElement.defaultHeight + GameState.visibleHeight);
		// Draws elements at their page y shifted by the scroll. This is undone after the loop.
		g.translate(2, -scrollY);
		Object[] page = new Object[GameState.elements.size()];
		// A snapshot, so the loop does not index the Vector while it changes.
		GameState.elements.copyInto(page);
		for (int i = 0; i < page.length; i++) {
			// The font is reset for each element, since an element may change it.
			g.setFont(smallFont);
			((HtmlElement) page[i]).render(g);
		}
		g.translate(-2, scrollY);
		g.setClip(0, 0, screenWidth, screenHeight);
		if (GameState.scrollable) {
			// At least 1, so a page that fits never divides by zero.
			int max = Math.max(1, GameState.cursorY - GameState.visibleHeight);
			g.setColor(HtmlElement.colorDark);
			g.fillRect(screenWidth - 4, HtmlElement.defaultHeight, 3, GameState.bodyHeight);
			g.setColor(HtmlElement.colorMedium);
			// The thumb travels bodyHeight - 2 - thumbHeight pixels as scrollY goes from 0 to max.
			g.fillRect(screenWidth - 4, HtmlElement.defaultHeight + 1 + scrollY * (GameState.bodyHeight - 2 - GameState.thumbHeight) / max, 3, GameState.thumbHeight);
		}
		g.setFont(smallFont);
		g.setColor(HtmlElement.colorLight);
		if (labels[10] != null) {
			g.drawString(labels[10], 2, screenHeight - 1, Graphics.LEFT | Graphics.BOTTOM);
		}
		// A right label is always drawn, falling back to the built-in one.
		g.drawString(labels[11] != null ? labels[11] : "\u8fd4\u56de", screenWidth - 2, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
		if (visible) {
			g.setColor(HtmlElement.colorCool);
			// A 100-pixel-tall message box at y 70 with 10-pixel side margins.
			g.fillRect(10, 70, screenWidth - 20, 100);
			g.setColor(HtmlElement.colorWarm);
			g.drawRect(10, 70, screenWidth - 21, 99);
			g.setColor(HtmlElement.colorPanel);
			drawWrapped(g, message, 16, 76, screenWidth - 32);
		}
	}

	/** Draws s from (x, y) in g's font, starting a new line wherever the next character would pass width w. */
	public static void drawWrapped(Graphics g, String s, int x, int y, int w) {
		Font font = g.getFont();
		int start = 0;
		// A null message draws nothing.
		for (int end = 1; s != null && end <= s.length(); end++) {
			// The end test comes first, so the look-ahead never measures past the string. A line
			// breaks before the character that would pass w.
			if (end == s.length() || font.substringWidth(s, start, end + 1 - start) > w) {
				g.drawString(s.substring(start, end), x, y, Graphics.LEFT | Graphics.TOP);
				y += font.getHeight() + 2;
				start = end;
			}
		}
	}
}
