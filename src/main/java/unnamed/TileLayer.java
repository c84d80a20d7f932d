package unnamed;

public final class TileLayer
{

    private int count;
    private int width;
    private int height;
    private int frameWords[];
    private int offsetX[];
    private int offsetY[];
    private int spriteIds[];
    protected int type;
    private BinArchive img;

    protected TileLayer(int i)
    {
        img = null;
        type = i;
    }

    protected final void reset()
    {
        count = 0;
        width = 0;
        height = 0;
        frameWords = null;
        offsetX = null;
        offsetY = null;
        img = null;
        spriteIds = null;
    }

    /**
     * Draws in reverse stored order so the first entry ends up on top.
     */
    protected final void draw(int x, int y, int transform)
    {
        for(int part = count - 1; part >= 0; part--)
        {
            // low 12 bits: frame index, bits 12-14: transform
            int frameId = frameWords[part] & 0xfff;
            img = IntroAnimation.sprites[spriteIds[part]];
            if(img != null)
            {
                img.getCachedImage(frameId);
                if(img.currentImage != null)
                    ImageDrawer.drawImage(img.currentImage, offsetX[part], offsetY[part], x, y, width, height, (frameWords[part] >> 12) & 7, transform, 100);
            }
        }

    }

    /**
     * Record layout after a 10-byte header of count, width and height plus two skipped shorts:
     * 2-byte frame word, 1-byte sprite index, then signed 2-byte x and y offsets, 7 bytes per entry. Short
     * or bad data is only printed, leaving a partial load.
     */
    protected final void load(byte data[], int i)
    {
        try
        {
            // count is signed, so a value at or above 0x8000 reads negative and the array
            // allocation throws.
            count = readShortValue(data, i);
            i += 2;
            width = readShortValue(data, i);
            i += 2;
            height = readShortValue(data, i);
            i += 2;
            // two unused shorts
            i += 2;
            i += 2;
            frameWords = new int[count];
            offsetX = new int[count];
            offsetY = new int[count];
            spriteIds = new int[count];
            int j = 0;
            while(j < count) 
            {
                frameWords[j] = readShortValue(data, i);
                i += 2;
                spriteIds[j] = data[i++] & 0xff;
                offsetX[j] = readShort(data, i);
                i += 2;
                offsetY[j] = readShort(data, i);
                i += 2;
                j++;
            }
        }
        catch(Exception exception)
        {
            String s = exception.getMessage();
            System.out.println(s);
        }
    }

    private static short readShort(byte data[], int i)
    {
        // Big-endian; the high byte keeps its sign, so 0xFF 0x10 gives -240.
        return (short)(data[i] << 8 | data[i + 1] & 0xff);
    }

    private static int readShortValue(byte data[], int i)
    {
        return readShort(data, i);
    }
}
