package unnamed;

/** Screen measures. */
public final class Metrics {

    /** A quarter of the screen width; twice it is the centre. */
    public static int baseX() {
        // Shifting by two divides by 4, so a 240-wide screen gives 60.
        return GameCanvas.screenWidth >> 2;
    }
}
