package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Numbers drawn from image strips and the player's status line.
 */
public final class HudRenderer {

    /**
     * Draws the decimal digits of value from a strip of cells equal glyphs side by side (glyph k
     * is digit k), as one group placed at (x, y) by the anchor bits.
     */
    public static void drawNumber(Image strip, int x, int y, int value, int anchor, int cells) {
        String digits = Integer.toString(value);
        // Each glyph is strip width / cells wide. For example, a 100 px strip with 10 cells gives
        // 10 px glyphs, and 3 digits make a 30 px group.
        int w = strip.getWidth() / cells;
        int h = strip.getHeight();
        // The anchor is applied to the whole group's width, so a right or centre anchor places the
        // number as a whole.
        x = ImageDrawer.alignX(x, digits.length() * w, anchor);
        y = ImageDrawer.alignY(y, h, anchor);
        for (int i = 0; i < digits.length(); ++i) {
            GameCanvas.drawImageClipped(strip, x + i * w, y, (digits.charAt(i) - '0') * w, 0, w, h);
        }
    }

    /**
     * The player's line in the top bar: rank, health left of maxHp after damage, energy cost out
     * of baseWeight, gold and the current combo.
     */
    public static void drawStatus(Graphics g, int x, int y, int damage, int cost, int maxHp, int baseWeight, int rank, int gold, int combo) {
        g.setFont(GameCanvas.font);
        // Anchor 20 is Graphics.TOP | LEFT; the 24 used below is TOP | RIGHT, so gold and combo
        // are right-aligned at x + 236.
        MathUtil.drawText("Lv" + rank, 0xffffff, 0, x + 4, y + 2, 20);
        Overlay.drawProgressBar(x + 44, y + 13, damage, maxHp);
        // The energy bar is filled by baseWeight - cost out of baseWeight.
        Overlay.drawProgressBar(x + 44, y + 22, baseWeight - cost, baseWeight);
        MathUtil.drawText("\u91d1" + gold, 0xfcff00, 0, x + 236, y + 2, 24);
        // The combo count is shown only from 2 upward.
        if (combo > 1) {
            MathUtil.drawText(combo + "\u8fde\u51fb", 0xffffff, 0, x + 236, y + 2 + GameCanvas.lineHeight, 24);
        }
    }
}
