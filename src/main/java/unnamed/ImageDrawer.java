package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image drawing on GameCanvas.graphics: source rectangles with clipping, Sprite.TRANS_*
 * transforms, composite sprite parts, translucent fills and scaling.
 */
public final class ImageDrawer {

    /** Mirror of each transform: MIRROR applied after transform t. */
    private static final int[] MIRRORED = {2, 3, 0, 1, 5, 4, 7, 6};

    /** ARGB scratch buffer of the translucent fill. */
    private static int[] fillBuffer;
    /** The last translucent fill, kept while its size and colour repeat. */
    private static Image fillImage;
    private static int fillColor;

    public static void init() {
        if (fillBuffer == null) {
            // Allocated ahead for a full 240x240 fill. fillAlpha replaces it with a larger one
            // when needed.
            fillBuffer = new int[240 * 240];
        }
    }

    /**
     * Draws the w by h part of the image at (sx, sy) at (x, y) placed by the anchor. Only the
     * clip shows the part, so a rectangle past the image or of width 0 is drawn as far as it
     * exists.
     */
    public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor) {
        drawRegionFlipped(image, alignX(x, w, anchor), alignY(y, h, anchor), sx, sy, w, h, 0);
    }

    /** The left edge of something w wide that the anchor places at x. */
    public static int alignX(int x, int w, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - (w >> 1);
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
    }

    /** The top edge of something h high that the anchor places at y (a baseline counts as the bottom). */
    public static int alignY(int y, int h, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - (h >> 1);
        }
        return (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - h : y;
    }

    /**
     * Draws the w by h part of the image at (sx, sy) with a transform, its transformed part
     * top-left at (x, y).
     */
    public static void drawRegionFlipped(Image image, int x, int y, int sx, int sy, int w, int h, int transform) {
        // An empty or negative rectangle draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        Graphics g = GameCanvas.graphics;
        int iw = image.getWidth();
        int ih = image.getHeight();
        // Where the source rectangle lands in the whole transformed image.
        int ax = sx, ay = sy, bx = sx + w, by = sy + h;
        // For transforms 4..7 the axes swap, so the clip is h wide and w high. For example, with
        // MIRROR (2), a 100 px wide image, sx 10 and w 20, columns 70..90 of the mirrored image
        // are shown.
        switch (transform) {
            case 1: ay = ih - sy; by = ih - sy - h; break;
            case 2: ax = iw - sx; bx = iw - sx - w; break;
            case 3: ax = iw - sx; bx = iw - sx - w; ay = ih - sy; by = ih - sy - h; break;
            case 4: ax = sy; bx = sy + h; ay = sx; by = sx + w; break;
            case 5: ax = ih - sy; bx = ih - sy - h; ay = sx; by = sx + w; break;
            case 6: ax = sy; bx = sy + h; ay = iw - sx; by = iw - sx - w; break;
            case 7: ax = ih - sy; bx = ih - sy - h; ay = iw - sx; by = iw - sx - w; break;
            default: break;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // clipRect intersects with the current clip, so the part never draws outside it. The saved
        // clip is restored after the draw.
        g.clipRect(x, y, Math.abs(bx - ax), Math.abs(by - ay));
        // The whole transformed image is offset so that the part's corner lands at (x, y). The
        // clip alone limits the drawing to the part.
        g.drawRegion(image, 0, 0, iw, ih, transform, x - Math.min(ax, bx), y - Math.min(ay, by), 20);
        g.setClip(cx, cy, cw, ch);
    }

    /** Draws the whole image with a transform, top-left at (x, y). */
    public static void drawTransformed(Image image, int x, int y, int transform) {
        GameCanvas.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
    }

    /**
     * Draws one part of a composite sprite. The frame lies at (frameX, frameY), frameW wide; the
     * part sits at (dx, dy) in it with its own transform. Frame transform 2 mirrors the whole
     * frame, so the part moves to the other side and is mirrored too. Scale is in percent.
     */
    public static void drawImage(Image part, int dx, int dy, int frameX, int frameY, int frameW, int frameH, int partTransform, int frameTransform, int scale) {
        if (scale != 100) {
            part = scaleImage(part, scale);
            // Offsets and frame width are scaled in percent with truncation. For example, at 50 a
            // dx of 21 becomes 10. frameH is not scaled or used.
            dx = dx * scale / 100;
            dy = dy * scale / 100;
            frameW = frameW * scale / 100;
        }
        // A transform of 4..7 turns the part a quarter, so its on-screen width is its height.
        int w = partTransform < 4 ? part.getWidth() : part.getHeight();
        if (frameTransform == 2) {
            // Measures dx from the other edge of the frame. For example, with frameW 64, dx 10 and
            // w 20, the part moves to dx 34.
            dx = frameW - dx - w;
            partTransform = MIRRORED[partTransform];
        }
        drawTransformed(part, frameX + dx, frameY + dy, partTransform);
    }

    /** Fills a rectangle with rgb at alpha percent (100 opaque, 0 invisible). */
    public static void fillAlpha(int x, int y, int w, int h, int rgb, int alpha) {
        // From 100 up this is a plain opaque fill; from 0 down, or for an empty rectangle, nothing
        // is drawn.
        if (alpha >= 100) {
            GameCanvas.graphics.setColor(rgb);
            GameCanvas.graphics.fillRect(x, y, w, h);
            return;
        }
        if (alpha <= 0 || w <= 0 || h <= 0) {
            return;
        }
        if (fillBuffer == null || fillBuffer.length < w * h) {
            fillBuffer = new int[w * h];
        }
        // Percent becomes an alpha byte, e.g. 50 gives 127. Any high byte in rgb is dropped.
        int argb = (alpha * 255 / 100) << 24 | rgb & 0xffffff;
        // Drawn as an image: the host's drawRGB neither clips nor blends.
        if (fillImage == null || fillImage.getWidth() != w || fillImage.getHeight() != h || fillColor != argb) {
            for (int i = w * h - 1; i >= 0; --i) {
                fillBuffer[i] = argb;
            }
            fillImage = Image.createRGBImage(fillBuffer, w, h, true);
            fillColor = argb;
        }
        GameCanvas.graphics.drawImage(fillImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** A copy of the image scaled to percent of its size, nearest pixel. */
    public static Image scaleImage(Image image, int percent) {
        ImageScaler scaler = new ImageScaler();
        scaler.setSource(image, image.getWidth(), image.getHeight());
        // The new size truncates, e.g. 30 px at 50 percent is 15 px.
        scaler.scaleTo(image.getWidth() * percent / 100, image.getHeight() * percent / 100);
        return Image.createRGBImage(scaler.result.pixels, scaler.result.width, scaler.result.height, true);
    }
}
