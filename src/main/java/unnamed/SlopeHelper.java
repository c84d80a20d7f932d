package unnamed;

/**
 * Slope cells of the current map: attribute 10 climbs, 11 descends. The cell lists are built on
 * first use after each load (the loader clears them).
 */
public final class SlopeHelper {
    public static IntArray upTiles;
    public static IntArray downTiles;
    /** Push along a slope per frame, in pixels. */
    public static int upSpeed = 2;
    public static int downSpeed = 4;

    public static boolean isOnUpSlope(int x, int y) {
        // Built on first use; the loader resets it to null, so the next call rescans the new map.
        if (upTiles == null) upTiles = collect(10);
        // The point's cell is searched linearly among the collected cells on every call.
        return contains(upTiles, LevelScene.mapData.indexAt(x, y));
    }

    public static boolean isOnDownSlope(int x, int y) {
        if (downTiles == null) downTiles = collect(11);
        return contains(downTiles, LevelScene.mapData.indexAt(x, y));
    }

    private static IntArray collect(int attribute) {
        TileMap map = LevelScene.mapData;
        IntArray cells = new IntArray();
        // Every cell, cols * rows of them, is scanned once per load and attribute.
        for (int i = 0; i < map.cols * map.rows; i++)
            if (map.getAttribute(i) == attribute) cells.add(i);
        return cells;
    }

    private static boolean contains(IntArray cells, int cell) {
        for (int i = 0; i < cells.size; i++)
            if (cells.data[i] == cell) return true;
        return false;
    }
}
