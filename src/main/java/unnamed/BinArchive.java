/*
 * Loads a packed resource archive: a header holding an adjustment byte, an entry count and one
 * offset per entry, followed by a payload whose bytes are all shifted by that adjustment byte.
 * Each constructor reads the header and, depending on its mode, part or all of the payload into
 * data. Entries can then be decoded as images or reopened as streams. Image requests go through
 * lookupImage, which keeps a small least-recently-used cache keyed by entry, palette flag and
 * scale, and each lookup leaves its result in currentImage for callers that read it afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class BinArchive {
	public byte[] data;
	private int[] offsets;
	public Image currentImage;
	private DataInputStream stream;
	private int count = 0;
	private String resourceName;

	private int dataIndex = 0;

	private int offsetBase = 0;

	private boolean cached = false;
	private boolean cacheEnabled = false;
	private short cacheSize = 0;
	private Image[] imageCache;
	private short[] cacheKeys;
	private short[] cacheAge;
	private byte[] cacheFlags;
	private int[] cacheScales;

	/**
	 * Loads the payload bytes that come before entry dataOffset, or none if dataOffset is 0 or
	 * less. When bytes were loaded, it also sets up cacheSize image slots. The stream is closed at
	 * the end, so later reads reopen the resource.
	 */
	public BinArchive(String path, int dataOffset, int cacheSize)
			throws IOException {
		this.resourceName = path;
		this.dataIndex = dataOffset;
		this.cacheSize = (short) cacheSize;
		this.stream = new DataInputStream(BinArchive.class.getResourceAsStream(
				"/" + path));
		this.readHeader();
		Logger.logTagged("Open", "Bin Files " + path + " OK");
		this.closeStream();
	}

	/**
	 * Setting cached makes readHeader load the whole payload and allocate one cache slot per
	 * entry.
	 */
	public BinArchive(String path, boolean open, boolean type) throws IOException {
		System.out.println(" start open bin "+path);
		this.cached = true;
		this.cacheEnabled = false;
		this.resourceName = path;
		this.stream = new DataInputStream(BinArchive.class.getResourceAsStream("/" + path));
		this.readHeader();
		Logger.logTagged("Open", "Bin Files " + path + " OK");
		this.closeStream();
	}

	public BinArchive(String path) throws IOException {
		this.resourceName = path;
		this.dataIndex = 0;
		this.cacheSize = 0;
		this.stream = new DataInputStream(BinArchive.class.getResourceAsStream(
				"/" + path));
		this.readHeader();
		// The last offset is the total payload length, so this reads the whole payload in one
		// call, and restores it from its offsetBase shift as readHeader does.
		this.data = new byte[this.offsets[this.count - 1]];
		this.stream.readFully(this.data);
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] -= this.offsetBase;
		}
		this.stream.close();
		Logger.logTagged("Open", "Bin Files " + path + " OK");
	}

	public final int getOffset(int index) {
		return index >= 0 && index < this.count ? this.offsets[index] : -1;
	}

	public final void clear(boolean flag) {
		this.clearCache();
		this.data = null;
		this.offsets = null;
	}

	/**
	 * Undoes the header encoding while reading: the count is stored plus offsetBase, and offset i
	 * is stored plus i times offsetBase. For example, with offsetBase 3, a stored count of 10
	 * gives 7 entries and a stored offset 1 of 53 gives 50.
	 */
	private void readHeader() throws IOException {
		this.offsetBase = this.stream.readUnsignedByte();
		this.count = this.stream.readUnsignedShort() - this.offsetBase;
		this.offsets = new int[this.count];
		if(cached == true){
			this.dataIndex = this.count - 1;
			this.cacheSize = (short)this.dataIndex;
		}
		for (int i = 0; i < this.count; i++) {
			this.offsets[i] = this.stream.readInt() - i * this.offsetBase;
		}

		if (this.dataIndex <= 0) {
			return;
		}

		// offsets[dataIndex] is the byte length of all entries before dataIndex, so only those
		// entries are held in memory.
		this.data = new byte[this.offsets[this.dataIndex]];
		this.stream.readFully(this.data);
		for (int i = 0; i < this.data.length; i++) {
			this.data[i] -= this.offsetBase;
		}
		if (this.cacheSize > 0) {
			this.imageCache = new Image[this.cacheSize];
			this.cacheKeys = new short[this.cacheSize];
			this.cacheAge = new short[this.cacheSize];
			this.cacheFlags = new byte[this.cacheSize];
			this.cacheScales = new int[this.cacheSize];
			this.clearCache();
		}
	}

	public final DataInputStream openEntry(int index) throws IOException {
		this.closeStream();
		this.stream = new DataInputStream(BinArchive.class.getResourceAsStream(
				"/" + this.resourceName));
		// The header is 1 + 2 + 4*count bytes, so this skip lands on the first byte of the entry.
		// The bytes read from this stream still carry the offsetBase shift, which is only undone
		// for data.
		this.stream.skipBytes((this.count << 2) + 3 + this.offsets[index]);
		return this.stream;
	}

	public final DataInputStream openStream(int index, boolean cached)
			throws IOException {
		if (cached) {
			this.closeStream();
			// Opens a separate resource named after the archive plus a three-digit zero-padded
			// index, e.g. index 7 gives name_007 and 42 gives name_042. The returned stream
			// belongs to the archive and is closed by the next closeStream or reopen.
			this.stream = new DataInputStream(BinArchive.class
					.getResourceAsStream(
							"/"
									+ this.resourceName
									+ "_"
									+ (index < 10 ? "00" + index : (index < 100 ? "0"
											+ index
											: "" + index))));
			return this.stream;
		}
		return this.openEntry(index);
	}

	public final void closeStream() {
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.stream = null;
		}
	}

	public final void clearCache() {
		this.currentImage = null;
		// Keys are reset to -1 so nothing matches. Ages become the distinct values 0..cacheSize-1,
		// which lookupImage needs in order to find a slot with age 0.
		for (short i = 0; i < this.cacheSize; i++) {
			this.cacheKeys[i] = -1;
			this.cacheAge[i] = i;
			this.cacheFlags[i] = -1;
			this.cacheScales[i] = 100;
			this.imageCache[i] = null;
		}
	}

	public final Image getImage(int index, byte flags) {
		return this.getImage(index, flags, 100);
	}

	public final Image getImage(int index, byte flags, int size) {
		return this.cached && this.cacheEnabled ? this.getCachedImage(index)
				: this.lookupImage(index, flags, size);
	}

	public final Image getCachedImage(int index) {
		if (this.cached && this.cacheEnabled) {
			// In this mode imageCache has one slot per entry, indexed directly by entry number,
			// and each entry is decoded on first use.
			if (this.imageCache[index] == null) {
				this.imageCache[index] = this.createRawImage(index, (byte) -1,
						100);
			}
			this.currentImage = this.imageCache[index];
			return this.currentImage;
		}
		return this.lookupImage(index, (byte) -1, 100);
	}

	private Image lookupImage(int index, byte flags, int size) {
		this.currentImage = null;
		if (this.cacheSize > 0) {
			short slot = -1;
			// A hit needs the entry, palette flag and scale all to match, so one entry can occupy
			// several slots.
			for (short i = 0; i < this.cacheSize; i++) {
				if (this.cacheKeys[i] == index
						&& this.cacheFlags[i] == flags
						&& this.cacheScales[i] == size) {
					slot = i;
					break;
				}
			}
			if (slot < 0) {
				// Reuse the least recently used slot
				slot = 0;
				for (short i = 0; i < this.cacheSize; i++) {
					if (this.cacheAge[i] == 0) {
						slot = i;
						break;
					}
				}
				this.imageCache[slot] = this.createRawImage(index, flags, size);
				this.cacheKeys[slot] = (short) index;
				this.cacheFlags[slot] = flags;
				this.cacheScales[slot] = size;
			}
			// Gives the used slot the newest age and lowers every age above its old one, so ages
			// stay a permutation of 0..cacheSize-1. For example, ages [0,1,2] with slot 0 used
			// become [2,0,1], making slot 1 the next to be reused.
			short age = this.cacheAge[slot];
			this.cacheAge[slot] = this.cacheSize;
			for (short i = 0; i < this.cacheSize; i++) {
				if (this.cacheAge[i] > age) {
					this.cacheAge[i]--;
				}
			}
			this.currentImage = this.imageCache[slot];
		} else {
			this.currentImage = this.createRawImage(index, flags, size);
		}
		return this.currentImage;
	}

	private Image createRawImage(int index, byte flags, int size) {
		Image image = null;
		try {
			int offset = this.offsets[index];
			int length;
			// Entry length is the gap to the next offset, so index must be below count-1. An empty
			// entry yields null.
			if ((length = this.offsets[index + 1] - this.offsets[index]) == 0) {
				return null;
			}
			// A negative flag decodes the bytes unchanged. 127 requests grayscale, and any other
			// value picks a palette from GameScreen.palettes whose kind selects recolouring or
			// tinting; a kind other than 0, 1 or 2 leaves image null.
			if (flags < 0) {
				image = Image.createImage(this.data, offset, length);
			} else {
				try {
					byte[] raw = new byte[length];
					System.arraycopy(this.data, offset, raw, 0, length);
					if (flags == 127) {
						image = PngImage.toGrayscaleImage(raw);
					} else {
						switch (GameScreen.palettes[flags].kind) {
						case 0:
							image = PngImage.replaceColor(raw, 0,
									GameScreen.palettes[flags].index);
							break;
						case 1:
							image = PngImage.replaceColor(raw,
									GameScreen.palettes[flags].pathX,
									GameScreen.palettes[flags].pathY);
							break;
						case 2:
							image = PngImage.tintImage(raw,
									GameScreen.palettes[flags].index);
							break;
						}
					}
				} catch (Exception e) {
					// If recolouring throws, this falls back to the plain image for the entry,
					// unscaled. That call also sets currentImage and, when caching, fills a cache
					// slot.
					return this.getCachedImage(index);
				}
			}
			// Any size other than 100 goes through ImageDrawer.scaleImage; 100 is the default used
			// by the two-argument getImage.
			if (size != 100) {
				image = ImageDrawer.scaleImage(image, size);
			}
		} catch (Exception e) {
			// The error is logged and whatever image was built so far is returned, possibly null.
			Logger.logTagged("ERR " + this.resourceName, "createRawTemp @ "
					+ index);
			e.printStackTrace();
		}
		return image;
	}
}
