/*
 * Draws a text input box on an HtmlElement page. It keeps both the real text and the text shown,
 * which in masked mode is a placeholder string of the same length. Only kind 0 items get a
 * PressState, and isPressed reports false for every other kind.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InputItem extends HtmlElement{

	public InputItem(int sourceId, int index, int linkIndex, int constraints,int style,int kind, NetClient c) {
		super((byte) 1, sourceId, true, linkIndex);
		this.kind = kind;
		this.style = style;
		this.selected = false;
		this.text = "";
		this.fullText = "";

		// charWidth is static, so all items share the width of 'a' in the small font, set again by
		// each new item.
		charWidth = PromptCanvas.smallFont.charWidth('a');
		textWidth = 0;
		mode = constraints;
		if(kind == 0){
			pressState = new PressState(constraints,style,c);
		}
	}

	public final void render(Graphics g) {

		this.spacingX = this.x;
		this.spacingY = this.y + HtmlElement.defaultHeight;

		// Focus is matched by group against GameState.focusIndex. A focused box is white when
		// selected and red otherwise, each with a double border.
		if (this.group == GameState.focusIndex) {

			if(this.selected == true){
				g.setColor(0x00FFFFFF);
				g.fillRect(this.spacingX,this.spacingY,this.width,this.height);
				g.setColor(HtmlElement.colorWarm);
				g.drawRect(this.spacingX,this.spacingY,this.width - 1, this.height - 1);
				g.setColor(0x00028FFA);
				g.drawRect(this.spacingX + 1,this.spacingY + 1,this.width - 3, this.height - 3);
				g.setColor(HtmlElement.colorPanel);
			}else{
				g.setColor(HtmlElement.colorRed);
				g.fillRect(this.spacingX,this.spacingY,this.width,this.height);
				g.setColor(HtmlElement.colorWarm);
				g.drawRect(this.spacingX,this.spacingY,this.width - 1, this.height - 1);
				g.setColor(0x00028FFA);
				g.drawRect(this.spacingX + 1,this.spacingY + 1,this.width - 3, this.height - 3);
				g.setColor(HtmlElement.colorPanel);
			}


		}else{
			g.setColor(HtmlElement.colorCool);
			g.fillRect(this.spacingX,this.spacingY,this.width,this.height);
			g.setColor(HtmlElement.colorDark);
			g.drawRect(this.spacingX,this.spacingY,this.width - 1, this.height - 1);
			g.setColor(HtmlElement.colorBackground);
		}
		if(text.length() > 0 ){
			// Text too wide for the box: right-align it and clip to the box
			if(mode != 65536 && PromptCanvas.smallFont.stringWidth(text) >= (this.width - 6 - charWidth)){
				// Anchor 24 is the MIDP TOP|RIGHT combination, so the end of the text, holding the
				// latest characters, stays visible. The clip is then reset to the full screen so
				// later drawing is not cut.
				g.setClip(this.spacingX + 2, this.spacingY, this.width - 4, this.height);
				g.drawString(text, this.spacingX  + this.width - 6 - charWidth, this.spacingY + 3 , 24);
				g.setClip(0,0, PromptCanvas.screenWidth, PromptCanvas.screenHeight);
			}else{
				g.drawString(text, this.spacingX + 3, this.spacingY + 3 , 20);
			}
		}
	}

	public final boolean isPressed(){
		if(kind == 0){
			return pressState.pressed;
		}else{
			return false;
		}
	}
	PressState pressState;
	public int style;
	public int kind;
	public boolean selected;
	public int mode = 0;
	String note;
	String text;
	String fullText;
	int textWidth;
	static int charWidth;

	public final void setText(String text) {
		this.fullText = text;
		// mode 65536 shows masked text instead of the input
		if (this.mode != 65536) {
			this.text = text;
			this.textWidth = PromptCanvas.smallFont.stringWidth(this.text);
		} else if (this.textWidth < (this.width - 6) || text.length() < this.text.length()) {
			this.text = TextView.placeholder(text.length());
			this.textWidth = PromptCanvas.smallFont.stringWidth(this.text);
		}
	}

	String title;
}
