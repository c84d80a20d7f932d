/*
 * Sets up random scatter entries for an image: initScatter makes one entry per two pixels of
 * width, e.g. width 240 gives 120, each with a start point inside width by height and an offset
 * from -2 to 2. random, width and height must be set first; with at least one entry, a height or
 * width of 0 makes the modulo throw.
 */
package unnamed;

import java.util.Random;

/**
 * Scatter image around.
 */
public final class ScatterField {

    public static Random random;
    private int[] offsets;// random offset in [-spread, spread]
    private int[] startX, startY;
    private boolean[] active;
    public byte[] pixelsA;
    public byte[] pixelsB;
    public int count;
    public int spread;
    public int width;
    public int height;
    public int step;
    public int delay;

    /**
     * Initialize scattering image.
     *
     */
    public void initScatter() {
        count = width >> 1;
        spread = 2;
        startX = new int[count];
        offsets = new int[count];
        startY = new int[count];
        active = new boolean[count];
        for (int i = 0; i < count; i++) {
            // Modulo 5 on a signed random gives -4..4, abs folds it to 0..4, and subtracting 2
            // gives -2..2.
            offsets[i] = Math.abs(random.nextInt() % ((spread << 1) + 1)) - spread;
            startX[i] = Math.abs(random.nextInt() % width);
            startY[i] = Math.abs(random.nextInt() % height);
            active[i] = false;
        }
    }
}
