package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font, filled by GameScreen.loadStage from raw entry 0. Each glyph has fontSize rows,
 * one bit per pixel with the leftmost pixel in the top bit (bit 15 of a short row, bit 31 of an
 * int row). A character the font does not hold is drawn with the system font.
 */
public final class BitmapFont {

    public byte version;
    public boolean fixedWidth;
    public int fontSize;
    /** Rows are shorts (fontSize up to 16) rather than ints. */
    public boolean compact;
    public byte lineSpacing;
    public byte[] widths;
    public char[] chars;
    public short[] shortGlyphs;
    public int[] intGlyphs;
    /** One glyph's ARGB pixels, fontSize by fontSize. */
    public int[] pixelBuffer;
    public boolean loaded;

    /** Height of a line: glyph rows plus line spacing. */
    public final int charHeight() {
        return this.fontSize + this.lineSpacing;
    }

    private int indexOf(char c) {
        // loaded is tested first, so an unloaded font finds no character and everything falls back
        // to the system font.
        for (int i = 0; this.loaded && i < this.chars.length; ++i) {
            if (this.chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public final int charWidth(char c) {
        int i = this.indexOf(c);
        if (i < 0) {
            return GameCanvas.font.charWidth(c);
        }
        // With fixedWidth every glyph advances fontSize pixels and widths is not read.
        return this.fixedWidth ? this.fontSize : this.widths[i];
    }

    /** Draws in the graphics' current colour; the anchor places the whole string. */
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        int width = 0;
        for (int i = 0; i < s.length(); ++i) {
            width += this.charWidth(s.charAt(i));
        }
        // Unloaded, the line is the system font's height, so anchors place fallback text by that
        // height.
        int height = this.loaded ? this.fontSize : GameCanvas.lineHeight;
        x = ImageDrawer.alignX(x, width, anchor);
        y = ImageDrawer.alignY(y, height, anchor);
        // getColor carries no alpha; without the forced 0xff the glyph pixels of the alpha image
        // would be invisible.
        int color = 0xff000000 | g.getColor();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            int index = this.indexOf(c);
            if (index < 0) {
                // Bottom-aligned to the same line of height pixels as the bitmap glyphs.
                g.drawChar(c, x, y + height, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                int size = this.fontSize;
                for (int row = 0; row < size; ++row) {
                    // Short rows are moved to the top 16 bits, so both forms keep the leftmost
                    // pixel in bit 31. Example: 0x8000 becomes 0x80000000.
                    int bits = this.compact ? this.shortGlyphs[index * size + row] << 16 : this.intGlyphs[index * size + row];
                    for (int col = 0; col < size; ++col) {
                        // Shifting left by col brings that column's bit to the sign bit; a
                        // negative result means the pixel is lit.
                        this.pixelBuffer[row * size + col] = (bits << col) < 0 ? color : 0;
                    }
                }
                // Drawn as an image: the host's drawRGB neither clips nor blends.
                g.drawImage(Image.createRGBImage(this.pixelBuffer, size, size, true), x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += this.charWidth(c);
        }
    }
}
