package unnamed;

/** Direction of a vector. */
public final class Trig {

    /** The whole degree, 0 to 359, of the direction (dx, dy), as FixedMath.projectX/projectY use it. */
    public static int angle(int dx, int dy) {
        int best = 0;
        double bestDot = -Double.MAX_VALUE;
        // Tries every whole degree and keeps the first with the largest dot product. (0, 0) gives
        // 0, since no later angle beats a dot of 0.
        for (int a = 0; a < 360; ++a) {
            double r = Math.toRadians(a);
            double dot = dx * Math.cos(r) + dy * Math.sin(r);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }
}
