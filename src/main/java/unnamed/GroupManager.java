/*
 * Loads a role archive whole and builds RoleSprite groups from it, keeping at most 40 in a table.
 * select makes a group current, either reusing one already decoded or decoding it from the archive
 * offset for its index. The draw and filter calls act on that current group, so select must come
 * first.
 */
package unnamed;

public final class GroupManager {

	private RoleSprite[] groups;

	private RoleSprite current;

	private int capacity = 0;

	private int nextSlot = 0;

	private BinArchive binData;

	public GroupManager(String path, int capacity) {
		try {
			this.binData = new BinArchive(path);
			this.binData.closeStream();
		} catch (Exception e) {
			String errorMsg = "error when new SimpleGroups's binData!" + e.getMessage();
			System.out.println(errorMsg);
		}

		// The table size is fixed at 40 whatever capacity is passed.
		this.capacity = 40;
		this.groups = new RoleSprite[this.capacity];
		this.current = null;
	}

	public final void drawGroup(int x, int y, int anchor, int spriteId,int colorIdx, int groupIdx) {
		if(current == null){
			System.out.println("simplegroup is null");
			return;
		}
		// A negative colour index draws the plain images placed by the sprite origin. Otherwise
		// the palette-coloured images are drawn, placed by anchor.
		if(colorIdx < 0){
			try{
				current.drawRole(x, y,spriteId, 100);
			}catch(Exception e){
				e.printStackTrace();
			}

		}else{
			try{
				current.drawRoleWithFlags(x, y, anchor, spriteId,colorIdx, 100);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public final void setGroupKey(int colorIdx, int filterGroup, int mask) {
		if (this.current != null) {
			this.current.setFilterGroup(colorIdx,filterGroup,mask);
		}
	}

	public final RoleSprite select(int idx) {
		int i;
		if (this.current != null && this.current.groupIndex == idx) {
			return this.current;
		}
		for (i = 0; i < this.capacity; i++) {
			if (this.groups[i] != null && this.groups[i].groupIndex == idx) {
				this.current = this.groups[i];
				return this.current;
			}
		}

		for (i = 0; i < this.capacity; i++) {
			if (this.groups[i] == null) {
				this.groups[i] = new RoleSprite(idx);
				this.groups[i].load(this.binData.data, this.binData.getOffset(idx));
				this.current = this.groups[i];
				return this.current;
			}
		}

		// All slots used: replace them in round-robin order
		this.current = null;
		this.current = new RoleSprite(idx);
		this.current.load(this.binData.data, this.binData.getOffset(idx));
		// The evicted sprite is reset before its slot is reused. For example, the 41st new group
		// replaces slot 0 and the 42nd replaces slot 1.
		this.groups[nextSlot].reset();
		this.groups[nextSlot]  = null;
		this.groups[nextSlot]  = this.current;
		this.nextSlot++;
		this.nextSlot %= this.capacity;
		return this.current;
	}
}
