package unnamed;

public final class TileLayer
{

    private int count;
    private int width;
    private int height;
    private int x[];
    private int y[];
    private int z[];
    private int l[];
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
        x = null;
        y = null;
        z = null;
        img = null;
        l = null;
    }

    /**
     * Draws in reverse stored order so the first entry ends up on top.
     */
    protected final void draw(int i, int j, int k)
    {
        for(int i1 = count - 1; i1 >= 0; i1--)
        {
            // low 12 bits: frame index, bits 12-14: transform
            int frameId = x[i1] & 0xfff;
            img = IntroAnimation.sprites[l[i1]];
            if(img != null)
            {
                img.getCachedImage(frameId);
                if(img.currentImage != null)
                    ImageDrawer.drawImage(img.currentImage, y[i1], z[i1], i, j, width, height, (x[i1] >> 12) & 7, k, 100);
            }
        }

    }

    /**
     * Record layout after a 10-byte header of count, width and height plus two skipped shorts:
     * 2-byte frame word, 1-byte sprite index, then signed 2-byte y and z, 7 bytes per entry. Short
     * or bad data is only printed, leaving a partial load.
     */
    protected final void load(byte abyte0[], int i)
    {
        try
        {
            // count is signed, so a value at or above 0x8000 reads negative and the array
            // allocation throws.
            count = readShortValue(abyte0, i);
            i += 2;
            width = readShortValue(abyte0, i);
            i += 2;
            height = readShortValue(abyte0, i);
            i += 2;
            // two unused shorts
            i += 2;
            i += 2;
            x = new int[count];
            y = new int[count];
            z = new int[count];
            l = new int[count];
            int j = 0;
            while(j < count) 
            {
                x[j] = readShortValue(abyte0, i);
                i += 2;
                l[j] = abyte0[i++] & 0xff;
                y[j] = readShort(abyte0, i);
                i += 2;
                z[j] = readShort(abyte0, i);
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

    private static short readShort(byte abyte0[], int i)
    {
        // Big-endian; the high byte keeps its sign, so 0xFF 0x10 gives -240.
        return (short)(abyte0[i] << 8 | abyte0[i + 1] & 0xff);
    }

    private static int readShortValue(byte abyte0[], int i)
    {
        short word0 = readShort(abyte0, i);
        return word0;
    }
}
