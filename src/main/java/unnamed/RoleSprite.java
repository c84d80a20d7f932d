/*
 * Holds one composed sprite decoded from an archive record: a size, an origin and a list of parts.
 * Each part names a picture in one of the RoleBase archives, a layer and a position. Drawing walks
 * the parts from last to first, fetches each picture through BinArchive.getImage, and draws that
 * archive's currentImage with ImageDrawer. The filter group decides which layers other than the
 * shared one appear.
 */
package unnamed;

public final class RoleSprite {

	private int entryCount;

	private int[] spriteIds;

	private int[] offsetsX;

	private int[] offsetsY;

	private int[] binNumbers;

	private int[] layers;

	private BinArchive bin = null;

	private int width;

	private int height;

	private int originX;

	private int originY;

	private int[] flipFlags;

	private int filterGroup;

	protected int groupIndex = 0;

	public RoleSprite(int idx) {
		this.groupIndex = idx;
	}

	protected final void reset() {
		this.entryCount = 0;
		this.width = 0;
		this.height = 0;
		this.spriteIds = null;
		this.offsetsX = null;
		this.offsetsY = null;
		this.bin = null;
		this.binNumbers = null;
		this.bin = null;
	}

	public final void setFilterGroup(int colorIdx,int mode, int idx) {
		this.filterGroup = mode;
	}

	public final void drawRole(int x, int y,int transform, int size) {
			try {
				for (int i = this.entryCount - 1; i >= 0; i--) {
					// Layer 255 parts are always drawn. Other layers are drawn only when a
					// positive filter group equals them, so a filter of 0 shows just layer 255.
					if (this.layers[i] == 255 || (this.filterGroup > 0 && this.filterGroup == this.layers[i])) {
						// The low 12 bits of the id pick the picture, and bits 12 to 14 are passed
						// to drawImage as a value from 0 to 7.
						int pic = this.spriteIds[i] & 0x0fff;
						bin = RoleBase.getRole(
								this.binNumbers[i]);
						if(bin == null){
							System.out.println(" Role bin number="+this.binNumbers[i]+"  bin is null");
							continue;
						}
						if(bin.getImage(pic,(byte) -1) == null) {
							System.out.println(" bin number="+this.binNumbers[i]+" picIndex="+pic+"   platte="+(-1)+""+"  groupindex="+groupIndex);
						} else {
							ImageDrawer.drawImage(bin.currentImage, offsetsX[i],offsetsY[i], x - originX,y - originY,width, height, this.spriteIds[i] >> 12 & 7, transform,size);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	protected final void drawRoleWithFlags(int x, int y, int anchor, int transform,int colorIdx, int size) {
		try {
			// Anchor bits follow MIDP Graphics: BOTTOM (32) and RIGHT (8) shift by the full height
			// or width, and VCENTER (2) and HCENTER (1) by half. For example, a 40 by 60 sprite
			// drawn at (100,200) with HCENTER|BOTTOM starts at (80,140). The origin is not applied
			// here.
			if ((anchor & 32) == 32) {
				y -= this.height;
			}


			if ((anchor & 8) == 8) {
				x -= this.width;
			}
			if ((anchor & 1) == 1) {
				x -= this.width >> 1;
			}
			if ((anchor & 2) == 2) {
				y -= this.height >> 1;
			}

			for (int i = this.entryCount - 1; i >= 0; i--) {
				if (this.layers[i] == 255 || (this.filterGroup > 0 && this.filterGroup == this.layers[i])) {
					int picIndex = this.spriteIds[i] & 0x0fff;
					bin = RoleBase.getRole(
							this.binNumbers[i]);
					try {
						if (bin == null) {
							continue;
						}
						if (bin.getImage(picIndex, (byte) colorIdx) != null) {
							ImageDrawer.drawImage(bin.currentImage, this.offsetsX[i],this.offsetsY[i], x, y, this.width, this.height, this.spriteIds[i] >> 12 & 7, transform,size);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Record layout: one unsigned count byte, then big-endian width, height, originX and originY,
	 * then eight bytes per part (id word, bin number byte, layer byte, x, y). So n parts take 9 +
	 * 8n bytes. A short record throws, which is printed and leaves the sprite partly filled.
	 */
	protected final void load(byte[] data, int offset) {
		try {
			this.entryCount = data[offset] & 0xff;
			offset += 1;
			this.width = RoleSprite.readWord(data, offset);
			offset += 2;
			this.height = RoleSprite.readWord(data, offset);
			offset += 2;
			this.originX = RoleSprite.readShort(data, offset);
			offset += 2;
			this.originY = RoleSprite.readShort(data, offset);
			offset += 2;
			this.spriteIds = new int[this.entryCount];
			this.offsetsX = new int[this.entryCount];
			this.offsetsY = new int[this.entryCount];
			this.binNumbers = new int[this.entryCount];
			this.layers = new int[this.entryCount];
			this.flipFlags = new int[this.entryCount];

			for (int i = 0; i < this.entryCount; i++) {
				this.spriteIds[i] = RoleSprite.readWord(data, offset);
				offset += 2;
				// Bit 15 of the id is kept as a separate flag. The id is sign-extended, but the
				// shift and mask still give 0 or 1.
				this.flipFlags[i] = this.spriteIds[i] >> 15 & 1;
				this.binNumbers[i] = data[offset] & 0xff;
				offset += 1;
				this.layers[i] = data[offset] & 0xff;
				offset += 1;
				this.offsetsX[i] = RoleSprite.readShort(data, offset);
				offset += 2;
				this.offsetsY[i] = RoleSprite.readShort(data, offset);
				offset += 2;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a big-endian signed 16-bit value; readWord returns the same signed value.
	 */
	private static short readShort(byte[] bytes, int offset) {
		return (short) (bytes[offset] << 8 | bytes[offset + 1] & 0xff);
	}

	private static int readWord(byte[] bytes, int offset) {
		return RoleSprite.readShort(bytes, offset);
	}
}
