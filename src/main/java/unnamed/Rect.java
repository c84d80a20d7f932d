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

    /**
     * Both edges count as inside when MathUtil.inRange is inclusive, so a point on the right or
     * bottom border hits.
     */
    public final boolean contains(int x, int y) {
        return MathUtil.inRange(left, left + width, x)
            && MathUtil.inRange(top,  top  + height, y);
    }

    /** True if any corner of this rectangle lies inside {@code other}. */
    public final boolean intersects(Rect other) {
        // Only corners are tested, so two rectangles that cross like a plus sign, with no corner
        // inside the other, give false; the test is also not symmetric.
        return other.contains(left, top)
            || other.contains(left + width, top)
            || other.contains(left, top + height)
            || other.contains(left + width, top + height);
    }
}
