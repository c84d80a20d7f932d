package unnamed;

/**
 * Key tests on GameCanvas.lastKey, the motion curves of actors and texts, outlined and shadowed
 * text, and the menu sounds.
 */
public final class MathUtil {

    /** Set by the level's collision code when a jumping actor touches the ground. */
    public static boolean landed;

    /** Moves the key pressed since the last frame to lastKey and counts how long it is held. */
    public static void beginFrame() {
        // The queued key becomes this frame's key and is then cleared, so each press is seen in
        // one frame only.
        GameCanvas.lastKey = GameCanvas.queuedKey;
        GameCanvas.queuedKey = GameCanvas.NO_KEY;
        // frameCount grows every frame while a key is held down.
        if (GameCanvas.pressedKey != GameCanvas.NO_KEY) {
            ++GameCanvas.frameCount;
        }
    }

    /** Drops this frame's key, so the box or screen opened by it does not see it again. */
    public static void clearKeys() {
        GameCanvas.lastKey = GameCanvas.NO_KEY;
        GameCanvas.queuedKey = GameCanvas.NO_KEY;
    }

    public static boolean anyKeyPressed() {
        return GameCanvas.lastKey != GameCanvas.NO_KEY;
    }

    public static boolean isUp() {
        // The up navigation key (-1) or keypad 2 (code 50).
        return GameCanvas.lastKey == -1 || GameCanvas.lastKey == 50;
    }

    public static boolean isDown() {
        // The down navigation key (-2) or keypad 8 (code 56).
        return GameCanvas.lastKey == -2 || GameCanvas.lastKey == 56;
    }

    public static boolean isLeftPressed() {
        // The left navigation key (-3) or keypad 4 (code 52).
        return GameCanvas.lastKey == -3 || GameCanvas.lastKey == 52;
    }

    public static boolean isRightPressed() {
        // The right navigation key (-4) or keypad 6 (code 54).
        return GameCanvas.lastKey == -4 || GameCanvas.lastKey == 54;
    }

    /** The left soft key (-6), which confirms. */
    public static boolean isLeftSoftKey() {
        return GameCanvas.lastKey == -6;
    }

    /** The fire key (-5 or 5), which also confirms. */
    public static boolean isFireKey() {
        return GameCanvas.lastKey == -5 || GameCanvas.lastKey == 53;
    }

    /** The right soft key (-7): back, or skip a cut-scene. */
    public static boolean isRightSoftKey() {
        return GameCanvas.lastKey == -7;
    }

    /** True when low <= value <= high. */
    public static boolean inRange(int low, int high, int value) {
        return value >= low && value <= high;
    }

    /** An arc over t = 0..n: t * (n - t) * mul / div, 0 outside. */
    public static int curve(int t, int n, int mul, int div) {
        // The peak is at t = n / 2: curve(5, 10, 2, 5) = 5 * 5 * 2 / 5 = 10.
        return t < 0 || t > n ? 0 : t * (n - t) * mul / div;
    }

    /** A bounce that rises to height at t = half and is back on the ground at t = 2 * half. */
    public static int arc(int half, int height, int t) {
        // half << 1 is 2 * half. arc(10, 40, 10) = 40 * 10 * 10 / 100 = 40, and t = 5 gives 40 * 5
        // * 15 / 100 = 30. The product height * t * (2 * half - t) must fit in an int.
        return t <= 0 || t >= half << 1 ? 0 : height * t * ((half << 1) - t) / (half * half);
    }

    /** The change of arc(half, height, t) from t to t + 1. */
    public static int rise(int half, int height, int t) {
        // Positive while rising and negative after the top. rise(10, 40, 9) = 40 - 39 = 1.
        return arc(half, height, t + 1) - arc(half, height, t);
    }

    /** Linear: 0 at step 0, to at step steps. */
    public static int interpolate(int steps, int to, int step) {
        // steps must not be 0. interpolate(4, 100, 1) = 25, and a step past steps goes past to.
        return to * step / steps;
    }

    public static void drawOutlined(String s, int color, int outline, int x, int y, int anchor) {
        GameMenu.drawOutlined(GameCanvas.graphics, s, x, y, anchor, color, outline);
    }

    public static void drawText(String s, int color, int shadow, int x, int y, int anchor) {
        GameCanvas.graphics.setColor(shadow);
        // The shadow is drawn first, one pixel down and right, so the text lands on top of it.
        GameCanvas.graphics.drawString(s, x + 1, y + 1, anchor);
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(s, x, y, anchor);
    }

    public static void playSelectSound() {
        MusicPlayer.play("select");
    }

    public static void playClickSound() {
        MusicPlayer.play("click");
    }
}
