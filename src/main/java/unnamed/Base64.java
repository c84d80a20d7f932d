package unnamed;

public final class Base64
{

    private static final char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int DECODE_TABLE[] = new int[256];

    static
    {
        initDecodeTable();
    }

    /**
     * Runs once, when the class loads: characters outside the alphabet map to -1.
     */
    protected static void initDecodeTable()
    {
        for(int i = 0; i < 256; i++)
            DECODE_TABLE[i] = -1;

        int j = ALPHABET.length;
        for(int k = 0; k < j; k++)
            DECODE_TABLE[ALPHABET[k]] = k;

        // '=' padding decodes as zero
        DECODE_TABLE[61] = 0;
    }

    protected static final byte[] decode(String s)
    {
        int i = s != null ? s.length() : 0;
        if(i == 0)
            return new byte[0];
        int j = 0;
        // Characters outside the alphabet are counted and skipped, so whitespace may appear
        // anywhere.
        for(int k = 0; k < i; k++)
            if(DECODE_TABLE[s.charAt(k)] < 0)
                j++;

        if((i - j) % 4 != 0)
            return null;
        int l = 0;
        // Counts trailing '=' only; a trailing 'A' maps to 0 too, which is why the loop tests
        // above 0 before breaking.
        for(int i1 = i; i1 > 1; i1--)
        {
            if(DECODE_TABLE[s.charAt(i1 - 1)] > 0)
                break;
            if(s.charAt(i1 - 1) == '=')
                l++;
        }

        // Each valid character yields 6 bits; for "TWE=" that is 4 * 6 / 8 = 3, minus one pad,
        // giving 2 bytes.
        int j1 = (((i - j) * 6) >> 3) - l;
        byte abyte0[] = new byte[j1];
        int k1 = 0;
        for(int l1 = 0; l1 < j1;)
        {
            int i2 = 0;
            for(int j2 = 0; j2 < 4; j2++)
            {
                // A char of 256 or above indexes past the table and throws.
                int k2 = DECODE_TABLE[s.charAt(k1++)];
                if(k2 >= 0)
                    i2 |= k2 << 18 - (j2 * 6);
                else
                    j2--;
            }

            abyte0[l1++] = (byte)(i2 >> 16);
            if(l1 < j1)
            {
                abyte0[l1++] = (byte)(i2 >> 8);
                if(l1 < j1)
                    abyte0[l1++] = (byte)i2;
            }
        }

        return abyte0;
    }

}
