package unnamed;

/**
 * A layer drawn by code instead of a tile image (tile id bit 15). TileMap gives each such layer
 * one and releases it with the map; the maps here set no bit 15, so there is nothing to draw or
 * free.
 */
public final class CellRenderer {

    /**
     * Empty, so releasing with the map does nothing and may repeat.
     */
    public final void release() {
    }

    public final void render(int viewX, int viewY, int mapX, int mapY, int mapWidth, int mapHeight) {
    }
}
