/*
 * Draws one string at the inherited x, with y offset by defaultHeight, in one of three looks. A
 * focused grouped label gets an underline, two outline copies and the main text. An unfocused
 * grouped label gets a dim underline and text, and an ungrouped label gets plain light text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends HtmlElement {
    String text;
    int textColor;
    int fontSize;
    int fontFace;

    public TextLabel(String s, int x, int y, boolean focusable, int width) {
        super((byte) 0, x, focusable, width);
        this.text = s;
        this.textColor = -16777216;
        this.fontSize = 8;
    }

    /**
     * Overrides colour and font only when they differ from the constructor's defaults, -16777216
     * and size 8; fontFace is passed as Font.getFont's style argument, and the font stays set on
     * the Graphics afterwards.
     */
    private void applyStyle(Graphics g) {
        if (this.textColor != -16777216) {
            g.setColor(this.textColor);
        }
        if (this.fontSize != 8 || this.fontFace != 0) {
            g.setFont(Font.getFont(0, this.fontFace, this.fontSize));
        }
    }

    public final void render(Graphics g) {
        // Null or empty text draws nothing at all, not even the underline.
        if (text == null || text.length() == 0) {
            return;
        }
        spacingX = x;
        spacingY = y + defaultHeight;
        if (hasGroup) {
            if (group == GameState.focusIndex) {
                g.setColor(colorMedium);
                g.drawLine(spacingX, spacingY + height, spacingX + width, spacingY + height);
                // The outline copies are drawn before applyStyle, so a custom textColor or font
                // changes only the main text.
                g.setColor(0x5e4300);
                // outline
                g.drawString(text, spacingX - 1, spacingY - 1, 0x14);
                g.drawString(text, spacingX + 1, spacingY + 1, 0x14);
                g.setColor(colorMedium);
                applyStyle(g);
                // Anchor 0x14 is TOP | LEFT, so spacingX, spacingY is the text's top-left corner.
                g.drawString(text, spacingX, spacingY, 0x14);
            } else {
                g.setColor(colorDim);
                g.drawLine(spacingX, spacingY + height, spacingX + width, spacingY + height);
                g.setColor(colorDim);
                applyStyle(g);
                g.drawString(text, spacingX, spacingY, 0x14);
            }
        } else {
            g.setColor(colorLight);
            applyStyle(g);
            g.drawString(text, spacingX, spacingY, 0x14);
        }
    }
}
