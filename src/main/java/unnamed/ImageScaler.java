package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Scales an image to a new size, nearest pixel; the ARGB result is kept in result.
 */
public final class ImageScaler {

    public PixelBuffer result;
    private int[] source;
    private int sourceWidth;
    private int sourceHeight;

    /** Takes the w by h top-left part of the image as the source. */
    public final void setSource(Image image, int w, int h) {
        // The scan length is w, so the rows of the source lie packed one after another.
        this.source = new int[w * h];
        image.getRGB(this.source, 0, w, 0, 0, w, h);
        this.sourceWidth = w;
        this.sourceHeight = h;
    }

    public final void scaleTo(int w, int h) {
        this.result = new PixelBuffer(w, h);
        for (int y = 0; y < h; ++y) {
            // Picks the source row by truncating division. For example, a 10 px high source scaled
            // to 20 gives result row 5 from source row 2.
            int row = y * this.sourceHeight / h * this.sourceWidth;
            for (int x = 0; x < w; ++x) {
                this.result.pixels[y * w + x] = this.source[row + x * this.sourceWidth / w];
            }
        }
    }
}
