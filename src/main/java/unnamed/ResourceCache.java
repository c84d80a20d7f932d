package unnamed;

/**
 * Cache of up to 49 tile layers loaded from a binary archive.
 */
public final class ResourceCache {

    private TileLayer[] entries;
    private TileLayer current;
    private int capacity = 0;
    private int cursor = 0;
    private BinArchive dataSource;

    /**
     * Constructor. Load data.
     *
     * @param filename archive file name
     */
    public ResourceCache(String filename, int reserveSize) {
        try {
            dataSource = new BinArchive(filename);
            dataSource.closeStream();
        } catch (Exception e) {
            System.out.println("error when new SimpleGroups's binData!"
                    + e.getMessage());
        }
        // The capacity is always 49.
        capacity = 49;
        entries = new TileLayer[capacity];
        current = null;
    }

    public final void release() {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                entries[i].reset();
                entries[i] = null;
            }
        }
        if (current != null) {
            current.reset();
            current = null;
        }
        entries = null;
        // After release, entries is null and the cache cannot be used again.
        dataSource.clear(true);
    }

    public final void drawCurrent(int x, int y, int transform) {
        if (current == null) {
            return;
        }
        current.draw(x, y, transform);
    }

    /**
     * Returns the layer of the given kind, loading it if needed. When the
     * cache is full the slots are replaced in round-robin order.
     *
     * @param kind int
     * @return TileLayer
     */
    public final TileLayer loadEntry(int kind) {
        // The most recently returned layer is checked first, before the scan of all slots.
        if (current != null && current.type == kind) {
            return current;
        }
        for (int i = 0; i < capacity; i++) {
            if (entries[i] != null && entries[i].type == kind) {
                current = entries[i];
                return current;
            }
        }
        for (int i = 0; i < capacity; i++) {
            if (entries[i] == null) {
                entries[i] = new TileLayer(kind);
                entries[i].load(dataSource.data, dataSource.getOffset(kind));
                current = entries[i];
                return current;
            }
        }
        // The cache is full at this point, so entries[cursor] is not null. The evicted layer is
        // reset, and the cursor wraps around modulo capacity.
        current = null;
        current = new TileLayer(kind);
        current.load(dataSource.data, dataSource.getOffset(kind));
        entries[cursor].reset();
        entries[cursor] = null;
        entries[cursor] = current;
        cursor++;
        cursor %= capacity;
        return current;
    }
}
