/*
 * Each read advances one shared cursor, so readInt is two readChar calls and each readChar is two
 * unsigned bytes, high byte first.
 */
package unnamed;

/** Reads big-endian values from a byte array, in order. */
public final class ByteReader {

    public byte[] data;
    /**
     * Starts at 0 and only moves forward; reading past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public final int readUnsignedByte() {
        return this.data[this.position++] & 0xff;
    }

    public final char readChar() {
        return (char) (this.readUnsignedByte() << 8 | this.readUnsignedByte());
    }

    public final int readInt() {
        // For example, bytes 01 02 03 04 give 0x01020304.
        return this.readChar() << 16 | this.readChar();
    }
}
