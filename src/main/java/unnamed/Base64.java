/*
 * Decodes standard Base64 text into bytes through a 256-entry lookup table that is filled once
 * when the class loads. decode counts the characters outside the alphabet and skips them. It
 * returns null when the remaining characters do not form whole groups of four, and it takes
 * trailing '=' padding off the output length.
 */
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
        for(int k = 0; k < i; k++)
            if(DECODE_TABLE[s.charAt(k)] < 0)
                j++;

        // The '=' maps to 0, so it counts here as an alphabet character; "QUI=" has 4 and passes,
        // "QUI" has 3 and returns null.
        if((i - j) % 4 != 0)
            return null;
        int padding = 0;
        // Scans back from the end, counting '=' characters, until it reaches a character whose
        // table value is above zero.
        for(int end = i; end > 1; end--)
        {
            if(DECODE_TABLE[s.charAt(end - 1)] > 0)
                break;
            if(s.charAt(end - 1) == '=')
                padding++;
        }

        // Example: "QUI=" gives 4*6 = 24 bits, and 24 >> 3 = 3 bytes; minus 1 for the padding that
        // leaves 2 output bytes.
        int outLength = (((i - j) * 6) >> 3) - padding;
        byte out[] = new byte[outLength];
        int inPos = 0;
        for(int outPos = 0; outPos < outLength;)
        {
            int bits = 0;
            // Packs four 6-bit values into a 24-bit word, the first in bits 18-23; a skipped
            // character gives its slot back through slot--.
            for(int slot = 0; slot < 4; slot++)
            {
                int sixBits = DECODE_TABLE[s.charAt(inPos++)];
                if(sixBits >= 0)
                    bits |= sixBits << 18 - (slot * 6);
                else
                    slot--;
            }

            out[outPos++] = (byte)(bits >> 16);
            if(outPos < outLength)
            {
                out[outPos++] = (byte)(bits >> 8);
                if(outPos < outLength)
                    out[outPos++] = (byte)bits;
            }
        }

        return out;
    }

}
