package unnamed;

/** Display settings. */
public final class Config {

    /** Pitch of a text line in pixels: the system font height plus 5. */
    public static int linePitch = GameCanvas.lineHeight + 5;
    /** Draw a map's scrolled background. */
    public static boolean scrollBackground = true;
}
