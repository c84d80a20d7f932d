/*
 * Produces grey, colour-swapped or tinted copies of PNG bytes; every public method passes a mode
 * to recolour, and map does the per-colour arithmetic. recolour walks the chunks of a copy of the
 * bytes, and at the first PLTE chunk maps each palette entry, rewrites that chunk's CRC and
 * decodes the patched copy. Without a PLTE chunk it decodes the input, maps each pixel's RGB,
 * keeps its alpha and builds an RGB image. The CRC table is static state filled on the first crc
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Recoloured images from PNG bytes. An indexed PNG is recoloured by rewriting the colours of its
 * PLTE chunk (and the chunk's CRC); any other PNG is recoloured pixel by pixel.
 */
public final class PngImage {

    private static final int GRAY = 0, REPLACE = 1, TINT = 2;
    private static int[] crcTable;

    public static Image toGrayscaleImage(byte[] png) {
        return recolour(png, GRAY, null, null, 0);
    }

    /** Colour from becomes colour to. */
    public static Image replaceColor(byte[] png, int from, int to) {
        return replaceColor(png, new int[] {from}, new int[] {to});
    }

    /** Each colour from[i] becomes to[i]. */
    public static Image replaceColor(byte[] png, int[] from, int[] to) {
        return recolour(png, REPLACE, from, to, 0);
    }

    /** Every colour is mixed half and half with rgb. */
    public static Image tintImage(byte[] png, int rgb) {
        return recolour(png, TINT, null, null, rgb);
    }

    private static int map(int rgb, int mode, int[] from, int[] to, int tint) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        switch (mode) {
            case GRAY:
                // Weighted grey; for example 0xff0000 gives 255 * 30 / 100 = 76, so 0x4c4c4c.
                int y = (r * 30 + g * 59 + b * 11) / 100;
                return y << 16 | y << 8 | y;
            case REPLACE:
                for (int i = 0; i < from.length; ++i) {
                    if (from[i] == rgb) {
                        return to[i];
                    }
                }
                return rgb;
            default:
                // Each channel is averaged with the tint's; red 200 with tint red 100 gives 150.
                return (r + (tint >> 16 & 0xff)) / 2 << 16 | (g + (tint >> 8 & 0xff)) / 2 << 8 | (b + (tint & 0xff)) / 2;
        }
    }

    private static Image recolour(byte[] png, int mode, int[] from, int[] to, int tint) {
        // The copy is patched, so the caller's array stays unchanged.
        byte[] data = new byte[png.length];
        System.arraycopy(png, 0, data, 0, png.length);
        // Chunks follow the 8-byte signature: length, type, data, CRC of type and data.
        for (int pos = 8; pos + 8 <= data.length; ) {
            int length = readInt(data, pos);
            if (data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E') {
                // Steps one RGB triple at a time; the i + 2 test stops before a triple that would
                // pass the chunk's data.
                for (int i = pos + 8; i + 2 < pos + 8 + length; i += 3) {
                    int rgb = map((data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8 | data[i + 2] & 0xff, mode, from, to, tint);
                    data[i] = (byte) (rgb >> 16);
                    data[i + 1] = (byte) (rgb >> 8);
                    data[i + 2] = (byte) rgb;
                }
                // The CRC covers the type and data, hence the start pos + 4 and length + 4; it is
                // stored big-endian just after the data.
                int crc = crc(data, pos + 4, length + 4);
                for (int i = 0; i < 4; ++i) {
                    data[pos + 8 + length + i] = (byte) (crc >> (24 - 8 * i));
                }
                return Image.createImage(data, 0, data.length);
            }
            // The 12 is the length, type and CRC fields, 4 bytes each.
            pos += 12 + length;
        }
        Image image = Image.createImage(png, 0, png.length);
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; ++i) {
            // The alpha byte is kept and only the low 24 bits are mapped.
            pixels[i] = pixels[i] & 0xff000000 | map(pixels[i] & 0xffffff, mode, from, to, tint);
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    private static int readInt(byte[] data, int pos) {
        return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
    }

    /** The CRC-32 PNG puts after each chunk. */
    private static int crc(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ c >>> 1 : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int c = 0xffffffff;
        for (int i = offset; i < offset + length; ++i) {
            c = crcTable[(c ^ data[i]) & 0xff] ^ c >>> 8;
        }
        return ~c;
    }
}
