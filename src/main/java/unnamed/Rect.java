/*
 * Axis-aligned rectangle stored as a top-left corner plus width and height; both tests hand their
 * range checks to MathUtil.inRange.
 */
package unnamed;

/** Simple axis-aligned rectangle. */
public final class Rect {
    int left, top;
    private int width, height;

    public Rect() {}

    public Rect(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public final void setBounds(int x, int y, int w, int h) {
        setPosition(x, y);
        this.width  = w;
        this.height = h;
    }

    public final void setPosition(int x, int y) {
        this.left = x;
        this.top  = y;
    }

    public final boolean contains(int x, int y) {
        return MathUtil.inRange(left, left + width, x)
            && MathUtil.inRange(top,  top  + height, y);
    }

    /** True if the two rectangles overlap, edges included as in contains; either way round. */
    public final boolean intersects(Rect other) {
        // Overlap on x is taken as this.left falling between other.left - width and other.left +
        // other.width, and the same on y. Example: other at x 10 width 5, this width 3, so lefts 7
        // to 15 overlap.
        return MathUtil.inRange(other.left - width, other.left + other.width, left)
            && MathUtil.inRange(other.top - height, other.top + other.height, top);
    }
}
