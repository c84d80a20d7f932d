package unnamed;

public class RoleBase {

    public static GameController game;
    
    protected byte roleType;
    
    public static GroupManager roleStore;
    
    public static BinArchive[] roles;
    
    public static BinArchive currentRole;
    
    public boolean loaded = false;
    
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    
    public int level;
    
    /**
     * All roles share one SpriteBatch, created on the first construction.
     */
    RoleBase() {
        if (roleStore == null) {
            roleStore = new GroupManager("roledata", 40);
        }
    }
    
    public final byte getRoleType() {
    	return roleType;
    }
    
    public int getCount() {
    	return 0;
    }
    
    public int getSize() {
    	return 0;
    }
    
    /**
     * Loads "roleNN" lazily, zero-padded below 10 (5 becomes "role05"). n equal to 20 is not
     * caught by the check and throws. Returns null if loading fails.
     */
    public static BinArchive getRole(int n) {
        if (RoleBase.roles == null) {
            RoleBase.roles = new BinArchive[20];
        }
        if (n > RoleBase.roles.length) {
            System.out.println(new StringBuffer().append("indexOut index=").append(n).toString());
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
    
    public void reset() {
    }
    
    /**
     * Returns the tile index for a pixel point, or -1 if it lies off the map. For example, with
     * 16-pixel tiles and 10 columns, (35,20) gives 2 + 1*10 = 12.
     */
    public static int tileIndex(int x, int y) {
        if (x >= 0 && y >= 0 && x < LevelScene.width && y < LevelScene.height) {
            return x / LevelScene.tileWidth + y / LevelScene.tileHeight * LevelScene.tileCols;
        }
        else {
            return -1;
        }
    }
    
    public static void releaseRoles() {
        if (roles == null) { return; }
        for (int i = 0; i < roles.length; i++) {
            if (roles[i] != null) {
            	roles[i].release(true);
                roles[i] = null;
            }
        }
    }
    
}
