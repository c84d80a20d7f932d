package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;

/** The rules the game's data rests on: archives in BinArchive's layout, and maps in TileMap's. */
public class ResourceRulesTest {

    /** Writes an archive of the given entries, stored shifted by base, where the class path finds it. */
    private static void writeArchive(String name, int base, byte[]... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        // Layout: the shift byte, a count of entries + 1 + base, then entries + 1 offsets each
        // raised by i * base, then the data bytes each raised by base.
        data.writeByte(base);
        data.writeShort(entries.length + 1 + base);
        int offset = 0;
        for (int i = 0; i <= entries.length; i++) {
            // For base 3 and entries of 2 and 3 bytes, the count is 6 and the offsets are 0, 5 and
            // 11.
            data.writeInt(offset + i * base);
            if (i < entries.length) offset += entries[i].length;
        }
        for (byte[] entry : entries)
            for (byte b : entry) data.writeByte(b + base);
        // target/test-classes is on the test class path, where BinArchive looks the name up.
        try (FileOutputStream file = new FileOutputStream("target/test-classes/" + name)) {
            file.write(out.toByteArray());
        }
    }

    @Test
    public void anArchiveStoredShiftedReadsBackTheSameInBothForms() throws Exception {
        writeArchive("shifted", 3, new byte[] {10, 20}, new byte[] {-1, 0, 127});
        byte[] plain = {10, 20, -1, 0, 127};
        assertArrayEquals("read whole", plain, new BinArchive("shifted").data);
        assertArrayEquals("read up to an entry", plain, new BinArchive("shifted", 2, 0).data);
    }

    @Test
    public void aLayerDrawnByARendererPaints() throws Exception {
        // map entry 49 (the one an unknown map index loads): one 16x16 layer of no type whose tile id has bit 15 set
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream map = new DataOutputStream(out);
        map.writeShort(1);
        map.writeShort(16);
        map.writeShort(16);
        map.writeInt(0);
        // Tile id 3 with bit 15 set, 0x8003.
        map.writeShort(0x8000 | 3);
        map.writeByte(0);
        map.writeByte(-1);
        map.writeShort(0);
        map.writeShort(0);
        map.writeShort(0);
        // Entries 0 to 48 stay empty; only entry 49 holds the map.
        byte[][] entries = new byte[50][0];
        entries[49] = out.toByteArray();
        writeArchive("bit15map", 0, entries);
        LevelScene.tileSet = new BinArchive("bit15map", 0, 0);
        TileMap tiles = new TileMap(new LevelScene(null));
        LevelScene.mapData = tiles;
        tiles.loadMap(99, 0, 0);
        // No assertion: the test passes if painting this layer throws nothing.
        tiles.paintLayer(0, 0, -1);
    }
}
