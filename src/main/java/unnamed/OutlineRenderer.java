/*
 * Copies a square ARGB sprite into a shared buffer with a one-pixel border and marks an opaque
 * black outline or one-pixel shadow around its non-zero pixels. The border keeps neighbour writes
 * inside the array. The buffer is allocated on the first call only, so every later call must use
 * the same size.
 */
package unnamed;

final class OutlineRenderer {
    
    static int[] pixels;
    static int width;

    private static int outlineColor = 0xff000000;
    
    public static void outline(final int[] src, final int size, final int position) {
        if (pixels == null) {
            width = size + 2;
            pixels = new int[width * width];
        }
        // The buffer is cleared on each call because it is reused.
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = 0;
        }
        int src_i = 0;
        // For size 16, width is 18 and writing starts at 19, which is cell (1,1).
        int dest_i = width + 1;
        for (int y = 0; y < size; ++y) {
            for (int x = 0; x < size; ++x) {
                if (src[src_i + x] == 0) { continue; }
                pixels[dest_i + x] = src[src_i + x];
                // Position 4 marks all four side neighbours. Positions 0 to 3 mark a single
                // diagonal: down-right, down-left, up-left and up-right.
                if (position == 4) {
                    markEdge(dest_i + x - 1);
                    markEdge(dest_i + x + 1);
                    markEdge(dest_i + x - width);
                    markEdge(dest_i + x + width);
                }
                else if (position == 0) {
                    markEdge(dest_i + x + width + 1);
                }
                else if (position == 1) {
                    markEdge(dest_i + x + width - 1);
                }
                else if (position == 2) {
                    markEdge(dest_i + x - width - 1);
                }
                else if (position == 3) {
                    markEdge(dest_i + x - width + 1);
                }
            }
            src_i += size;
            dest_i += width;
        }
    }
    
    /**
     * Only cells with zero alpha are marked. A sprite pixel copied later still overwrites an
     * earlier mark.
     */
    private static void markEdge(final int dest_i) {
    	if ((pixels[dest_i] & 0xff000000) == 0) {
    		pixels[dest_i] = outlineColor;
    	}
    }
    
}
