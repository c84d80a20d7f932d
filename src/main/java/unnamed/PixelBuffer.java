/*
 * Holds ARGB pixels in row-major order with their dimensions; null and -1 mark an empty buffer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PixelBuffer {
    
    public int[] pixels = null;
    public int width = -1;
    public int height = -1;
    
    public PixelBuffer() {
    }
    
    public PixelBuffer(final Image image) {
        height = image.getHeight();
        width = image.getWidth();
        pixels = new int[height * width];
        // A scan length of width fills each row of the array in order.
        image.getRGB(pixels, 0, width, 0, 0, width, height);
    }
    
    public PixelBuffer(final int width, final int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

}
