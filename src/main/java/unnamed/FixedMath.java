package unnamed;

/** Steps along a direction given in whole degrees (0 = +x, 90 = +y, which points down). */
public final class FixedMath {

    /** The x part of a step of the given length in the direction degrees. */
    public static int projectX(int degrees, int length) {
        // The cast truncates toward zero: projectX(45, 10) is 7, and projectY(-45, 10) is -7.
        return (int) (length * Math.cos(Math.toRadians(degrees)));
    }

    /** The y part of a step of the given length in the direction degrees. */
    public static int projectY(int degrees, int length) {
        return (int) (length * Math.sin(Math.toRadians(degrees)));
    }
}
