/*
 * Keeps a game screen reference with two images, a draw position and tick and colour counters, and
 * offers a static helper that builds a PNG image from the /logores/ resource folder.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/** Loads a single PNG from the logo resources folder. */
public final class ImageLoader {
    public GameScreen context;
    public Image firstImage;
    public Image secondImage;
    public int drawX, drawY;
    public int ticks, backColor;

    public ImageLoader(GameScreen ctx) {
        this.context = ctx;
    }

    /**
     * Builds the path as /logores/<name>.png; if Image.createImage throws IOException the trace is
     * printed and null is returned, so callers must handle null.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/logores/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
