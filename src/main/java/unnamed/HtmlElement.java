package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One laid-out element of a page of the online view (GameState). x and y are page coordinates;
 * render draws it defaultHeight lower (the page's top margin) into a Graphics already moved by
 * the scroll. group is the index of the element's link in GameState.elementRefs when hasGroup.
 */
public abstract class HtmlElement {
	/** Tag names of the reply's elements by kind (ResponseHandler.handleElements); kind 6 is unused. */
	public static String[] tagNames = {"text", "input", "a", "param", "br", "img", "meta", "result", "hr", "space", "form", "data"};
	/**
	 * The page's top margin. GameState.visibleHeight also subtracts it from the screen height.
	 */
	public static int defaultHeight = 4;
	public static int colorWarm = 0xFF9900;
	public static int colorPanel = 0x000000;
	public static int colorRed = 0xFFE8E0;
	public static int colorCool = 0xD8D8D8;
	public static int colorDark = 0x808080;
	public static int colorBackground = 0x000000;
	public static int colorMedium = 0xFFCC00;
	public static int colorDim = 0x99CCFF;
	public static int colorLight = 0xFFFFFF;

	/**
	 * spacingX and spacingY are set by InputItem.render to the point where the box is drawn.
	 */
	public int x, y, width, height, spacingX, spacingY, group;
	public boolean hasGroup;

	/**
	 * The type and sourceId arguments are not stored. Only the link flag and the link index are
	 * kept.
	 */
	public HtmlElement(byte type, int sourceId, boolean linkable, int linkIndex) {
		this.hasGroup = linkable;
		this.group = linkIndex;
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public abstract void render(Graphics g);
}
