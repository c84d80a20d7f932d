package unnamed;

/**
 * A layer drawn by code instead of a tile image (tile id bit 15). TileMap only keeps the slots
 * for these and releases them; no map creates one, so there is nothing to draw or free.
 */
public final class CellRenderer {

    public final void release() {
    }

    public final void render(int viewX, int viewY, int mapX, int mapY, int mapWidth, int mapHeight) {
    }
}
