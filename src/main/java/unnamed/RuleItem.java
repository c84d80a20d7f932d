package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal rule of a page: a bar of the given height and colour across the page, leaving
 * space pixels at its end, with an optional text on it (a link when it has one).
 */
public final class RuleItem extends HtmlElement {
	private String text;
	private int color;

	public RuleItem(int sourceId, int index, boolean hasLink, int linkIndex) {
		super((byte) 8, sourceId, hasLink, linkIndex);
	}

	public final void setContent(String text, int space, int height, int color) {
		this.text = text;
		// The bar spans the page width less space: maxWidth 240 with space 10 gives 230.
		this.width = GameState.maxWidth - space;
		this.height = height;
		this.color = color;
	}

	public final void render(Graphics g) {
		g.setColor(this.color);
		// Bar and text both start defaultHeight below y, so the text sits on the bar's top edge.
		g.fillRect(this.x, this.y + defaultHeight, this.width, this.height);
		if (this.text != null) {
			// The text is drawn in the medium colour only when its link group holds the focus.
			g.setColor(this.hasGroup && this.group == GameState.focusIndex ? colorMedium : colorLight);
			g.drawString(this.text, this.x, this.y + defaultHeight, Graphics.LEFT | Graphics.TOP);
		}
	}
}
