/*
 * Holds one path, recorded either as coordinate arrays or as a single index depending on the
 * constructor; the arrays are kept by reference, not copied.
 */
package unnamed;

public final class Route {

    public int kind = -1;// 1: given by pathX/pathY, 2: given by index

    public int[] pathX;
    public int[] pathY;
    public int index;

    public Route(int[] pathX, int[] pathY) {
        this.kind = 1;
        this.pathX = pathX;
        this.pathY = pathY;
    }

    public Route(int index) {
        this.kind = 2;
        this.index = index;
    }
}
