package unnamed;

public class RoleBase {

    public static GameController game;
    
    protected byte type;
    
    public static GroupManager roleStore;
    
    public static BinArchive[] roles;
    
    public static BinArchive headSheet;
    
    public boolean loaded = false;
    
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    
    public int level;
    
    /** World position; y is the ground line the sprite stands on. */
    public int x;
    public int y;
    
    /** Side-view (platform) mode: jumps change y and no shadow is drawn. */
    public boolean grounded;
    
    /** Draw-sort key, set by getCount. */
    public int depth;
    
    /** One-frame nudge of the drawn sprite. */
    public int drawOffsetX;
    public int drawOffsetY;
    
    /** False keeps the level's AI from driving this sprite (a scripted actor). */
    public boolean active = true;
    
    /**
     * All roles share one SpriteBatch, created on the first construction.
     */
    RoleBase() {
        if (roleStore == null) {
            roleStore = new GroupManager("roledata", 40);
        }
    }
    
    public final byte getKind() {
    	return type;
    }
    
    public int getCount() {
    	return 0;
    }
    
    public int getSize() {
    	return 0;
    }
    
    /**
     * Loads "roleNN" lazily, zero-padded below 10 (5 becomes "role05"). Returns null if n is past
     * the 20 slots or loading fails.
     */
    public static BinArchive getRole(int n) {
        if (RoleBase.roles == null) {
            RoleBase.roles = new BinArchive[20];
        }
        if (n >= RoleBase.roles.length) {
            System.out.println(new StringBuffer().append("indexOut index=").append(n).toString());
            return null;
        }
        if (RoleBase.roles[n] == null) {
            try {
                RoleBase.roles[n] = new BinArchive(new StringBuffer().append("role").append(n < 10 ? new StringBuffer().append("0").append(n).toString() : new StringBuffer().append(n).append("").toString()).toString(), true, false);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append(" role bin =").append(n).toString());
                e.printStackTrace();
            }
        }
        return RoleBase.roles[n];
    }
    
    public void draw() {
    }
    
    /**
     * Returns the tile index for a pixel point, or -1 if it lies off the map. For example, with
     * 16-pixel tiles and 10 columns, (35,20) gives 2 + 1*10 = 12.
     */
    public static int tileIndex(int x, int y) {
        if (x >= 0 && y >= 0 && x < LevelScene.mapWidth && y < LevelScene.mapHeight) {
            return LevelScene.mapData.indexAt(x, y);
        }
        else {
            return -1;
        }
    }
    
    public static void releaseRoles() {
        if (roles == null) { return; }
        for (int i = 0; i < roles.length; i++) {
            if (roles[i] != null) {
            	roles[i].clear(true);
                roles[i] = null;
            }
        }
    }
    
}
