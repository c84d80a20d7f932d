package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one message or confirm box, drawn over the screen by paint at the end of each frame.
 * A confirm box has a yes label (left soft key, fire or 5) and a no label (right soft key); its
 * answer stays readable, and the box open, until close() or the end of the next frame. A message
 * box (no labels) closes on any key or, unless blocking, after its frames; it is never confirmed
 * or cancelled. Keys are taken from the frame after the box opened, so the key that opened it
 * does not answer it.
 */
public final class DialogBox {

    private static final int NONE = 0, YES = 1, NO = 2;

    private static boolean showing;
    private static String text;
    private static String yesLabel;
    private static String noLabel;
    private static int frames;
    private static int ticks;
    private static int answer;
    private static int answeredAt;
    private static boolean blocking;
    private static boolean useFont;
    private static Image background;
    private static int backColor;
    private static int backAlpha;
    private static int marginX;
    private static int marginY;
    private static int textColor;

    /** useBitmapFont: draw the text with the bitmap font (GameScreen.fontData) where it has glyphs. */
    public static void init(boolean useBitmapFont) {
        useFont = useBitmapFont;
        reset();
    }

    /** A message box: frames -1 stays until a key, otherwise it closes after that many frames. */
    public static void show(String message, int frameCount) {
        open(message, "", "");
        frames = frameCount;
    }

    /** A confirm box; with both labels empty it is a message box that waits for a key. */
    public static void open(String message, String yes, String no) {
        text = message;
        yesLabel = yes;
        noLabel = no;
        frames = -1;
        activate();
    }

    /** Opens the box with its current text, unanswered. */
    public static void activate() {
        showing = true;
        answer = NONE;
        ticks = 0;
    }

    /** A blocking message box waits for a key even when it was given a frame count. */
    public static void setBlocking(boolean block) {
        blocking = block;
    }

    public static boolean isOpen() {
        return showing;
    }

    public static boolean isConfirmed() {
        return showing && answer == YES;
    }

    public static boolean isCancelled() {
        return showing && answer == NO;
    }

    /** Closes the box once it has been answered; before that it does nothing. */
    public static void close() {
        // Before an answer this is a no-op; reset() is the way to dismiss an unanswered box.
        if (answer != NONE) {
            showing = false;
            answer = NONE;
        }
    }

    /** Closes the box at once, unanswered, and restores the default look. */
    public static void reset() {
        showing = false;
        answer = NONE;
        blocking = false;
        background = null;
        // The default look; every reset restores these values.
        backColor = 2229562;
        backAlpha = 80;
        marginX = 8;
        marginY = 6;
        textColor = 16777215;
    }

    /** The panel look: border image, fill colour, fill alpha percent, text margins. */
    public static void setBackground(Image image, int rgb, int alpha, int mx, int my) {
        background = image;
        backColor = rgb;
        backAlpha = alpha;
        marginX = mx;
        marginY = my;
    }

    public static void setTextColor(int rgb) {
        textColor = rgb;
    }

    /** Takes the box's key for this frame and draws it; called last in every frame. */
    public static void paint(Graphics g) {
        if (!showing) {
            return;
        }
        ++ticks;
        boolean choice = yesLabel.length() > 0 || noLabel.length() > 0;
        // On the box's first painted frame no key is read, so the key that opened the box cannot
        // answer it.
        int key = ticks > 1 ? GameCanvas.lastKey : GameCanvas.NO_KEY;
        if (answer != NONE) {
            // The answer has been readable for a whole frame.
            if (ticks > answeredAt) {
                close();
                return;
            }
        } else if (choice) {
            // Confirm with -6 (left soft key), -5 (fire) or 53 (digit 5). Cancel with -7. Other
            // keys leave the box unanswered.
            if (key == -6 || key == -5 || key == 53) {
                answer = YES;
                answeredAt = ticks;
            } else if (key == -7) {
                answer = NO;
                answeredAt = ticks;
            }
        } else if (key != GameCanvas.NO_KEY || (!blocking && frames >= 0 && ticks > frames)) {
            showing = false;
            return;
        }

        // Characters missing from the bitmap font come from the system font, so lines are at
        // least that high.
        int lineHeight = Math.max(TextView.originOffset(useFont, 2), GameCanvas.lineHeight + 2);
        // The panel is 200 pixels wide, centred on the 240-pixel view (x 20 to 220).
        Vector lines = wrap(text, 200 - 2 * marginX);
        // A choice adds one more line for the labels.
        int h = lines.size() * lineHeight + 2 * marginY + (choice ? lineHeight : 0);
        // Centred vertically; text taller than the view runs past its top.
        int y = 120 - h / 2;
        // Resets any clip a scene left, so the whole box is drawn.
        g.setClip(0, 0, 240, 240);
        g.setFont(GameCanvas.font);
        drawPanel(g, background, backColor, backAlpha, 20, y, 200, h);
        g.setColor(textColor);
        for (int i = 0; i < lines.size(); ++i) {
            TextView.drawString((String) lines.elementAt(i), 120, y + marginY + i * lineHeight, 17, useFont);
        }
        if (choice) {
            int labelY = y + h - marginY - lineHeight;
            g.drawString(yesLabel, 20 + marginX, labelY, 20);
            g.drawString(noLabel, 220 - marginX, labelY, 24);
        }
    }

    private static Vector wrap(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            int w = useFont ? GameScreen.fontData.charWidth(c) : GameCanvas.font.charWidth(c);
            // Breaks before the character that would overflow, but never leaves an empty line (i >
            // start), so one too-wide character still gets a line of its own.
            if (c == '\n' || lineWidth + w > width && i > start) {
                lines.addElement(s.substring(start, i));
                // A newline is dropped; an overflowing character starts the next line.
                start = c == '\n' ? i + 1 : i;
                lineWidth = c == '\n' ? 0 : w;
            } else {
                lineWidth += w;
            }
        }
        // The rest is always added, so empty text gives one empty line.
        lines.addElement(s.substring(start));
        return lines;
    }

    /**
     * A panel: the rectangle filled with rgb at alpha percent, framed by the image cut in 3 by 3
     * equal cells (corners in the corners, the edge cells repeated along the sides). Without such
     * an image the frame is a plain line.
     */
    public static void drawPanel(Graphics g, Image frame, int rgb, int alpha, int x, int y, int w, int h) {
        ImageDrawer.fillAlpha(x, y, w, h, rgb, alpha);
        // An image under 3 pixels on a side cannot be cut into 3 by 3 cells.
        if (frame == null || frame.getWidth() < 3 || frame.getHeight() < 3) {
            g.setColor(16772457);
            g.drawRect(x, y, w - 1, h - 1);
            return;
        }
        int cw = frame.getWidth() / 3;
        int ch = frame.getHeight() / 3;
        // The last repeated edge cell is cut so it ends at the corner cell.
        for (int px = x + cw; px < x + w - cw; px += cw) {
            GameCanvas.drawImageClipped(frame, px, y, cw, 0, Math.min(cw, x + w - cw - px), ch);
            GameCanvas.drawImageClipped(frame, px, y + h - ch, cw, ch * 2, Math.min(cw, x + w - cw - px), ch);
        }
        for (int py = y + ch; py < y + h - ch; py += ch) {
            GameCanvas.drawImageClipped(frame, x, py, 0, ch, cw, Math.min(ch, y + h - ch - py));
            GameCanvas.drawImageClipped(frame, x + w - cw, py, cw * 2, ch, cw, Math.min(ch, y + h - ch - py));
        }
        // Corners are drawn last, over the ends of the edges.
        GameCanvas.drawImageClipped(frame, x, y, 0, 0, cw, ch);
        GameCanvas.drawImageClipped(frame, x + w - cw, y, cw * 2, 0, cw, ch);
        GameCanvas.drawImageClipped(frame, x, y + h - ch, 0, ch * 2, cw, ch);
        GameCanvas.drawImageClipped(frame, x + w - cw, y + h - ch, cw * 2, ch * 2, cw, ch);
    }
}
