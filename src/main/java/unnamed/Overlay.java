package unnamed;

/**
 * The small health bar drawn beside an enemy's head icon.
 */
public final class Overlay {

    /**
     * A 46 by 5 bar whose bottom is one pixel above y: the part left of value out of max is red,
     * the used part on the right is dark.
     */
    public static void drawProgressBar(int x, int y, int value, int max) {
        // value counts the used part, and a value above max counts as max. Value 10 of 40 gives 46
        // - 11 = 35 red pixels, and max 0 gives none.
        int left = max > 0 ? 46 - 46 * Math.min(value, max) / max : 0;
        GameCanvas.graphics.setColor(0x400000);
        GameCanvas.graphics.fillRect(x, y - 6, 46, 5);
        GameCanvas.graphics.setColor(0xff2000);
        GameCanvas.graphics.fillRect(x, y - 6, left, 5);
        GameCanvas.graphics.setColor(0xffffff);
        // The frame sits one pixel outside the bar on every side.
        GameCanvas.graphics.drawRect(x - 1, y - 7, 47, 6);
    }
}
