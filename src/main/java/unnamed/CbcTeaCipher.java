package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * TEA (Tiny Encryption Algorithm) block cipher with chained block state.
 */
public final class CbcTeaCipher {

	/**
	 * Reads length bytes big-endian as an unsigned value; bytes 01 02 03 04 give 0x01020304.
	 */
	private static long readUnsignedInt(final byte[] data, int offset, final int length) {
		long result = 0L;
		for (final int end = offset + length; offset < end; ++offset) {
			result = (result << 8 | (data[offset] & 0xFF));
		}
		// With length 4 the value fits in 32 bits, so the shifted term is always 0.
		return (result & 0xFFFFFFFFL) | result >>> 32;
	}

	/** Encrypts one 64-bit block using TEA with a 128-bit key and 16 rounds. */
	private byte[] teaEncrypt(final byte[] data) {
		try {
			// This is the standard TEA constant 0x9E3779B9, added to sum once per round.
			final long DELTA = 2654435769L;
			long sum = 0L;
			int rounds = 16;

			long v0 = readUnsignedInt(data, 0, 4);
			long v1 = readUnsignedInt(data, 4, 4);

			long k0 = readUnsignedInt(key, 0, 4);
			long k1 = readUnsignedInt(key, 4, 4);
			long k2 = readUnsignedInt(key, 8, 4);
			long k3 = readUnsignedInt(key, 12, 4);

			while (rounds-- > 0) {
				sum += DELTA;
				// Masking after each step makes long arithmetic wrap like unsigned 32-bit ints.
				// Since + binds tighter than ^, each term is summed before the XOR.
				sum &= 0xFFFFFFFFL;
				v0 += ((v1 << 4) + k0 ^ v1 + sum ^ (v1 >>> 5) + k1);
				v0 &= 0xFFFFFFFFL;
				v1 += ((v0 << 4) + k2 ^ v0 + sum ^ (v0 >>> 5) + k3);
				v1 &= 0xFFFFFFFFL; 
			}

			final ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
			final DataOutputStream out = new DataOutputStream(baos);
			out.writeInt((int)v0);
			out.writeInt((int)v1);
			out.close();
			return baos.toByteArray();
		} catch (final IOException ex) {
			return null;
		}
	}

	// Chaining state
	boolean firstBlock = true;
	Random random = new Random();
	byte[] key;
	byte[] iv;
	
	int blockIndex;		 // Byte index within the current 8-byte block
	int paddingCount;
	int outOffset;		 // Current output write offset
	int prevOffset;		 // Output offset of the previous block

	byte[] plainBlock;	 // Temp buffer for plain text before encryption
	byte[] output;		 // Accumulated encrypted output

	/**
	 * Encrypts the pending block: chains it with the previous output block (or the IV buffer for the
	 * first block), encrypts it, XORs the result with the IV buffer and appends it to the output.
	 */
	void encryptBlock() {
		// Needs an 8-byte plainBlock, a 16-byte key and room for 8 bytes at outOffset in output.
		blockIndex = 0;
		while (blockIndex < 8) {
			if (firstBlock) {
				plainBlock[blockIndex] ^= iv[blockIndex];
			} else {
				plainBlock[blockIndex] ^= output[prevOffset + blockIndex];
			}
			blockIndex++;
		}
		System.arraycopy(teaEncrypt(plainBlock), 0, output, outOffset, 8);
		blockIndex = 0;
		while (blockIndex < 8) {
			output[outOffset + blockIndex] ^= iv[blockIndex];
			++blockIndex;
		}
		// The chained plaintext becomes the XOR mask for the next block's ciphertext.
		System.arraycopy(plainBlock, 0, iv, 0, 8);
		prevOffset = outOffset;
		outOffset += 8;
		blockIndex = 0;
		firstBlock = false;
	}

}
