package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of a page: imageIndex is 1-based in PromptCanvas.messageQueue, -1 for the placeholder.
 * A linked image gets a frame while its link has the focus.
 */
public final class ImageItem extends HtmlElement {
	public int imageIndex, align, valign;

	public ImageItem(int sourceId, int index, boolean hasLink, int linkIndex) {
		super((byte) 5, sourceId, hasLink, linkIndex);
	}

	public final void render(Graphics g) {
		// An index of 0 or below, or past the queue's size, shows the 16x16 placeholder.
		Image img = this.imageIndex > 0 && this.imageIndex <= PromptCanvas.messageQueue.size()
				? (Image) PromptCanvas.messageQueue.elementAt(this.imageIndex - 1) : GameState.placeholderImage;
		g.drawImage(img, this.x, this.y + defaultHeight, Graphics.LEFT | Graphics.TOP);
		// The frame appears only on a linked image whose link has the focus. The -1 keeps it
		// inside the element's bounds.
		if (this.hasGroup && this.group == GameState.focusIndex) {
			g.setColor(colorWarm);
			g.drawRect(this.x, this.y + defaultHeight, this.width - 1, this.height - 1);
		}
	}
}
