package unnamed;

/**
 * The running level: the map (mapData) and its tile sets, the 240x240 camera over it, the map
 * objects, the monsters of the map's spawn lists with their waves, and the fight between them
 * and the player.
 */
public final class LevelScene {

    /** The map archive; TileMap reads map m at m, its attributes at m - scrollStep, values + scrollLimit. */
    public static BinArchive tileSet;
    private static BinArchive[] tileSets;
    private static boolean[] tileSetMissing;
    public static TileMap mapData;
    public static int scrollStep = 32;
    public static int scrollLimit = 64;
    public static int mapWidth;
    public static int mapHeight;
    /** Horizontal range of the camera and the player; narrowed to one screen during a wave. */
    public static int cameraMinX;
    public static int cameraMaxX;
    private static int cameraMinY;
    private static int cameraMaxY;
    /** Actors at or below this line are gone. */
    public static int limitMaxY;
    private static int cameraX;
    private static int cameraY;
    /** False while a script holds the camera; the player reads no keys then. */
    public static boolean scrolling = true;
    /** Number of the wave last started (0 before the first). */
    public static int sceneIndex;

    public GameController controller;
    public AnimatedSprite[] mapObjects;
    /** Spawned monsters at the slot of their spawn layer; dropped items (kind 12) after them. */
    public Actor[] monsters;
    private int[] drops;
    private int[] spawnLayers;
    /** Hub: layer index of the door of each stage. */
    public int[] enemyKinds;
    /** Monsters beaten in the current wave. */
    public int enemyNum;
    /** Waves not yet beaten. */
    public int multiplier;
    public int hitSlot = -1;
    public int resultX;
    public int resultY;
    public boolean bossLock;
    private boolean waveLocked;
    /** Next of the map's story scripts (TileMap.triggers, layers of type 50) to play. */
    private int storyIndex;

    public LevelScene(GameController controller) {
        this.controller = controller;
    }

    public static void loadTileSets(String name, int count) {
        try {
            // A failure is only printed, and tileSet is left as it was.
            tileSet = new BinArchive(name, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before loadTileSet and releaseTileSets, which index these arrays. Set numbers
        // run from 0 to count - 1.
        tileSets = new BinArchive[count];
        tileSetMissing = new boolean[count];
    }

    /** Tile set n is the archive "tile" + n, opened on first use; null if there is none. */
    public static BinArchive loadTileSet(int n) {
        // A set that failed to open is not tried again until releaseTileSets resets the flags.
        if (tileSets[n] == null && !tileSetMissing[n]) {
            try {
                tileSets[n] = new BinArchive("tile" + n, true, false);
            } catch (Exception e) {
                tileSetMissing[n] = true;
            }
        }
        return tileSets[n];
    }

    public static void releaseTileSets() {
        for (int i = 0; i < tileSets.length; i++) {
            if (tileSets[i] != null) {
                tileSets[i].clear(true);
                tileSets[i] = null;
            }
            tileSetMissing[i] = false;
        }
    }

    public static int toViewX(int x) {
        return x - cameraX;
    }

    public static int toViewY(int y) {
        return y - cameraY;
    }

    /**
     * The view is always the 240x240 square at the top-left of the screen.
     */
    public static int getViewX() {
        return 0;
    }

    public static int getViewY() {
        return 0;
    }

    public static int getViewWidth() {
        return 240;
    }

    public static int getViewHeight() {
        return 240;
    }

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    public static boolean isInView(int x, int y, int w, int h) {
        // Edges are exclusive: something starting exactly at cameraX + 240 is out of view.
        return x < cameraX + 240 && x + w > cameraX && y < cameraY + 240 && y + h > cameraY;
    }

    public static void setScrollRangeX(int min, int max) {
        cameraMinX = min;
        cameraMaxX = max;
    }

    public static void setScrollRangeY(int min, int max) {
        cameraMinY = min;
        cameraMaxY = max;
        limitMaxY = max;
    }

    private static void clampCamera() {
        // The max checks come before the min checks, so a range narrower than 240 pins the camera
        // at its minimum. For example, a range from 0 to 200 gives cameraX 0.
        if (cameraX > cameraMaxX - 240) cameraX = cameraMaxX - 240;
        if (cameraX < cameraMinX) cameraX = cameraMinX;
        if (cameraY > cameraMaxY - 240) cameraY = cameraMaxY - 240;
        if (cameraY < cameraMinY) cameraY = cameraMinY;
    }

    /** Loads the map; its monsters wait for their wave. */
    public final void load(int stage, int variant, int mapMain) {
        mapData = new TileMap(this);
        mapData.loadMap(stage, variant, mapMain);
        mapWidth = mapData.width;
        mapHeight = mapData.height;
        IntArray small = TileMap.spawnListSmall;
        IntArray large = TileMap.spawnListLarge;
        // The small list comes first, then the large list. monsters[i] is always the monster of
        // spawnLayers[i].
        this.spawnLayers = new int[small.size + large.size];
        System.arraycopy(small.data, 0, this.spawnLayers, 0, small.size);
        System.arraycopy(large.data, 0, this.spawnLayers, small.size, large.size);
        // The 8 extra slots after the spawn slots hold dropped items.
        this.monsters = new Actor[this.spawnLayers.length + 8];
        this.drops = new int[this.monsters.length];
        this.multiplier = 0;
        // The wave count is the highest wave number of any spawn. For example, spawns of waves 1,
        // 1, 2 and 3 give 3 waves.
        for (int i = 0; i < this.spawnLayers.length; i++)
            this.multiplier = Math.max(this.multiplier, mapData.tileBanks[this.spawnLayers[i]]);
        sceneIndex = 0;
        this.enemyNum = 0;
        this.waveLocked = false;
        this.bossLock = false;
        scrolling = true;
        this.storyIndex = 0;
    }

    public final void release() {
        this.monsters = null;
        this.mapObjects = null;
        mapData = null;
    }

    public final void centerOn(int x, int y) {
        // 120 is half the 240 px view, so (x, y) ends up in the centre before clamping.
        cameraX = x - 120;
        cameraY = y - 120;
        clampCamera();
        mapData.resetScroll();
    }

    /** Eases the camera toward (x, y), looking ahead the way the player faces. */
    public final void updateCamera(int x, int y, boolean followX, boolean followY, boolean facingRight) {
        if (!scrolling) return;
        int oldX = cameraX;
        int oldY = cameraY;
        // Closes a quarter of the gap per call, aiming 24 px ahead. For example, with cameraX 0
        // and x 200 facing right, the target is 104 and the camera moves 26. Truncation leaves up
        // to 3 px of gap unclosed.
        if (followX) cameraX += (x + (facingRight ? 24 : -24) - 120 - cameraX) / 4;
        if (followY) cameraY += (y - 120 - cameraY) / 4;
        clampCamera();
        // The deltas are taken after clamping, so the map scrolls exactly as far as the camera.
        mapData.scrollX(cameraX - oldX);
        mapData.scrollY(cameraY - oldY);
    }

    /** A script holds the camera at (x, y) until resume. */
    public final void scrollTo(int x, int y) {
        cameraX = x;
        cameraY = y;
        clampCamera();
        scrolling = false;
        mapData.resetScroll();
    }

    public final void resume() {
        scrolling = true;
    }

    /** Moves the camera by dx, dy; the third argument is not used. */
    public final void updateMapScroll(int dx, int dy, int unused) {
        // Unlike the other moves, this one is not clamped to the camera range.
        cameraX += dx;
        cameraY += dy;
        mapData.scrollX(dx);
        mapData.scrollY(dy);
    }

    /** Map and objects, then the monsters behind the player, the player, the monsters in front. */
    public final void draw(int x, int y) {
        mapData.paintSprites(x, y, -1);
        int py = this.controller.player.y;
        drawMonsters(py, false);
        this.controller.player.draw();
        drawMonsters(py, true);
    }

    private void drawMonsters(int py, boolean front) {
        // A larger y is nearer the front. A monster level with the player is drawn behind it.
        for (int i = 0; i < this.monsters.length; i++)
            if (this.monsters[i] != null && this.monsters[i].y > py == front)
                this.monsters[i].draw();
    }

    public final void drawForeground() {
        mapData.paintLayer(0, 0, 0);
    }

    public final void allocateMapObjects(int n) {
        this.mapObjects = new AnimatedSprite[n];
        // Each allocation resets all 9 doors to -1, meaning no door. Only wave banks 0..8 are
        // recorded, and a later layer of the same bank replaces an earlier one.
        this.enemyKinds = new int[9];
        for (int i = 0; i < 9; i++)
            this.enemyKinds[i] = -1;
    }

    /** Marker and area layers get a map object whose kind is the layer's tile number. */
    public final void createMapObject(int layer) {
        int type = mapData.types[layer];
        if (type <= 2 || type == 25 || type == 26 || type == 31 || type == 50) return;
        // The low 10 bits give the kind. Any of bits 12..14 set means flipped.
        int kind = mapData.tileIds[layer] & 0x3ff;
        AnimatedSprite object = new AnimatedSprite((byte) kind, mapData.xPositions[layer], mapData.yPositions[layer]);
        object.type = kind;
        object.flipped = (mapData.tileIds[layer] >> 12 & 7) != 0;
        this.mapObjects[layer] = object;
        if (type == 6 && mapData.tileBanks[layer] < 9)
            this.enemyKinds[mapData.tileBanks[layer]] = layer;
    }

    /** Typed layers are markers or objects and have no tile image of their own. */
    public final boolean isActorType(int type) {
        return type > 0;
    }

    public final void drawMapObject(int type, int vx, int vy, int layer) {
        if (this.mapObjects[layer] != null)
            this.mapObjects[layer].render();
    }

    private static boolean inArea(int i, int x, int y) {
        TileMap m = mapData;
        // Areas are half-open: the right and bottom edges lie outside.
        return x >= m.animXs[i] && x < m.animXs[i] + m.animWidths[i] && y >= m.animYs[i] && y < m.animYs[i] + m.animHeights[i];
    }

    /** Cells inside a ladder area (type 9). */
    public final boolean isLadderAt(int cell) {
        int xy = mapData.packCell(cell);
        // x is in the low 16 bits and y in the high 16 bits. The point tested is 8 px right of and
        // below the cell's position.
        for (int i = 0; i < mapData.animCount; i++)
            if (mapData.animTypes[i] == 9 && inArea(i, (xy & 0xffff) + 8, (xy >> 16) + 8))
                return true;
        return false;
    }

    /** Type of the first area holding (x, y), -1 if none; hitSlot is then its layer. */
    public final int findSpawnAt(int x, int y) {
        // Areas are tried in order and the first match wins. hitSlot is left unchanged when none
        // matches.
        for (int i = 0; i < mapData.animCount; i++)
            if (inArea(i, x, y)) {
                this.hitSlot = mapData.animIndexes[i];
                return mapData.animTypes[i];
            }
        return -1;
    }

    public final int cellPosition(int cell) {
        return mapData.packCell(cell);
    }

    /**
     * Steps up to |speed| px in dir (0 left, 1 up, 2 right, 3 down). Walls (2) stop everyone;
     * cells with no floor (-1) stop monsters and a belt-mode player. A side-view (grounded)
     * player crosses them, and landing from a fall ends it; MathUtil.landed then tells whether
     * it ends on floor.
     */
    public final void moveActor(int dir, int x, int y, int speed, Player p) {
        int dx = dir == 0 ? -1 : dir == 2 ? 1 : 0;
        int dy = dir == 1 ? -1 : dir == 3 ? 1 : 0;
        // A side-view player (grounded set) walks over empty cells. Everyone else, and every
        // monster (p null), stops at them.
        boolean air = p != null && p.grounded;
        this.resultX = x;
        this.resultY = y;
        // Moves 1 px per step, so an actor stops right next to a wall. The sign of speed is
        // ignored, and only dir sets the way.
        for (int s = Math.abs(speed); s > 0; s--) {
            // A falling player stops on the first cell with floor under its current position.
            // States 54 and 43 return to state 0.
            if (air && dy > 0 && mapData.getAttribute(mapData.indexAt(this.resultX, this.resultY)) != -1) {
                if (p.getState() == 54 || p.getState() == 43) p.setState((byte) 0);
                break;
            }
            int attr = mapData.getAttribute(mapData.indexAt(this.resultX + dx, this.resultY + dy));
            // Reads as attr == 2 || (attr == -1 && !air).
            if (attr == 2 || attr == -1 && !air) break;
            this.resultX += dx;
            this.resultY += dy;
        }
        if (air) MathUtil.landed = mapData.getAttribute(mapData.indexAt(this.resultX, this.resultY)) != -1;
    }

    /** Side view: pulls the player down by v and starts a fall when no floor is under the feet. */
    public final void applyGravity(int x, int y, int v, Player p) {
        moveActor(3, x, y, v, p);
        p.y = this.resultY;
        // Tests the original x at the new y. Standing over an empty cell starts state 54, the fall
        // that moveActor ends on landing.
        if (mapData.getAttribute(mapData.indexAt(x, p.y)) == -1) p.setState((byte) 54);
    }

    /** A heavy hit shakes the map objects in view loose. */
    public final void triggerTileAction() {
        for (int i = 0; i < this.mapObjects.length; i++)
            if (this.mapObjects[i] != null && isInView(this.mapObjects[i].posX, this.mapObjects[i].posY, 1, 1))
                this.mapObjects[i].trigger(true);
    }

    /** A monster's first hit drops item `code` (1..5) as a pickup. */
    public final void dropItem(int kind, int code, int x, int y) {
        // Pickup reads items[code - 1], so a code of 0 or below drops nothing.
        if (code <= 0) return;
        // Drops use only the slots after the spawn slots. When all 8 are taken, the drop is lost.
        for (int i = this.spawnLayers.length; i < this.monsters.length; i++)
            if (this.monsters[i] == null) {
                this.monsters[i] = new Actor((byte) 12, x, y, -1);
                this.drops[i] = code;
                return;
            }
    }

    /**
     * The player starts a swing: monsters that see it turn to it or strike back. The swing is a
     * back blow (unarmed) when a monster is in reach behind and none in front; a monster in front
     * that flinched twice in a row is grabbed (the special chain), or struck hard if it cannot be
     * moved.
     */
    public final void onAttack() {
        Player p = this.controller.player;
        Actor.setTarget(p.getX(), p.y);
        boolean front = false, behind = false, ready = false, movable = false;
        for (int i = 0; i < this.spawnLayers.length; i++) {
            Actor a = this.monsters[i];
            if (a == null) continue;
            if ((a.getState() == 0 || a.getState() == 1) && a.canSee(p.getX(), p.y))
                a.faceTarget();
            // A monster counts only while alive, closer than the player's range in x and within 5
            // px in y.
            if (a.getHp() <= 0 || Math.abs(a.x - p.getX()) >= p.getRange() || Math.abs(a.y - p.y) >= 6) continue;
            // A monster at the player's own x counts as in front only when the player faces left.
            if (a.x > p.getX() == p.isFacingRight()) {
                front = true;
                if (a.getFlinchCount() >= 2) {
                    ready = true;
                    // With several grabbable monsters in front, the last one in slot order decides
                    // movable.
                    movable = a.canMove();
                }
            } else behind = true;
        }
        // The swing is armed unless monsters are in reach only behind, so with no monster in reach
        // it is armed.
        p.setArmed(front || !behind);
        p.setFlags(ready, movable);
    }

    /** The current wave is beaten and none is left. */
    public final boolean isWaveCleared() {
        // multiplier counts the waves not yet beaten, so 0 means none is left.
        return this.multiplier == 0;
    }

    /**
     * One play frame of the fight: effects, monsters (think, move, animate, hit and get hit),
     * pickups, map spots once the waves are beaten, and the next wave.
     */
    public final void updateEffects() {
        // Once play on the map begins, its story scripts play in turn, each after the last ends.
        if (this.storyIndex < mapData.triggers.size && !this.controller.game.isFlowActive())
            this.controller.game.changeFlow(mapData.triggers.get(this.storyIndex++), false);
        // At most one story script starts per frame, and only while no flow runs.
        SpritePool.update();
        Player p = this.controller.player;
        int px = p.getX();
        Actor.setTarget(px, p.y);
        // A swing hits only while the player is not hit-paused. The pause is set after the loop,
        // so every monster struck in the same frame is hit.
        boolean swing = p.isActionable() && !p.isHitPaused();
        boolean landed = false;
        for (int i = 0; i < this.monsters.length; i++) {
            Actor a = this.monsters[i];
            if (a == null) continue;
            if (a.getKind() == 12) {
                // A pickup is taken within 16 px on both axes and its slot is freed.
                if (Math.abs(a.x - px) < 16 && Math.abs(a.y - p.y) < 16) {
                    this.controller.addItem(this.controller.items[this.drops[i] - 1], 1, true);
                    this.monsters[i] = null;
                }
                continue;
            }
            // A monster in state 6 is removed and counted as beaten for the wave.
            if (a.getState() == 6) {
                this.monsters[i] = null;
                this.enemyNum++;
                continue;
            }
            if (Actor.isPaused()) a.stop();
            else think(a, px, p.y);
            int step = Math.abs(a.getAttackRange());
            // Monsters pass null, so empty cells stop them just like walls.
            if (a.getMoveDir() == 0 || a.getMoveDir() == 2) {
                moveActor(a.getMoveDir(), a.x, a.y, step, null);
                a.x = this.resultX;
            }
            if (a.turnDir == 1 || a.turnDir == 3) {
                moveActor(a.turnDir, a.x, a.y, step, null);
                a.y = this.resultY;
            }
            a.tickLogic();
            if (a.isRetreating()) {
                // a held monster is thrown by the combo finishers and let go when the chain ends
                if (p.getState() == 24 || p.getState() == 25) a.applyStateChange(p.getState());
                else if (p.getState() < 20 || p.getState() > 25) a.endRetreat();
            } else if (swing && a.getHp() > 0 && !(this.bossLock && a.getKind() == 11) && p.checkHit(a.x, a.y, a.hitBox)) {
                if (p.getState() == 20) a.beginRetreat();
                else if (p.isHit()) {
                    a.setState((byte) 7);
                    a.setAnim(20, 4, 4);
                } else a.setState((byte) 5);
                this.controller.comboCount++;
                this.controller.setMarker(i);
                landed = true;
            }
            // The pending flag keeps one attack from hurting the player more than once.
            if (a.isBlockingFrame() && !a.isPendingHit() && a.canHit(px, p.y)) {
                a.setPendingHit(true);
                hurtPlayer(a.getMaxEnergy());
            }
        }
        if (landed) p.setHitPaused(true);
        // 20 is the number of SpritePool slots checked.
        for (int i = 0; i < 20; i++)
            if (SpritePool.states[i] != 0 && SpritePool.hitTest(i, px, p.y))
                hurtPlayer(SpritePool.consumeAmount(i));
        // After the last wave, the map value under the player is handed to handleKeyAction every
        // frame.
        if (isWaveCleared())
            this.controller.handleKeyAction(mapData.getValue(mapData.indexAt(px, p.y)));
        updateWaves();
    }

    private void think(Actor a, int px, int py) {
        int state = a.getState();
        if (a.isFleeing()) a.chaseTarget();
        else if (state == 21 && a.getTick() > 30) a.setState((byte) 0);
        // in reach it turns or attacks about every half second, else it closes in
        else if ((state == 0 || state == 1) && a.canSee(px, py) && GameCanvas.randomInRange(0, 15) == 0) a.faceTarget();
        else a.moveToward(px, py);
    }

    private void hurtPlayer(int amount) {
        Player p = this.controller.player;
        switch (p.getState()) {
            // In these states the player takes no damage. State 2, set below when no life remains,
            // is one of them, so a downed player is not hit again.
            case 2: case 3: case 4: case 6: case 26: case 36: case 46: case 52:
                return;
        }
        if (GameController.invincible) return;
        p.takeDamage(amount);
        p.setState(p.getRemainingLife() > 0 ? (byte) 6 : (byte) 2);
    }

    /**
     * After a wave is beaten the next starts once its leftmost spawn is in view; the camera and
     * the player stay on that screen until all its monsters are dead.
     */
    private void updateWaves() {
        if (this.waveLocked) {
            // Only the spawn slots count; a pickup left lying does not hold the wave open.
            for (int i = 0; i < this.spawnLayers.length; i++)
                if (this.monsters[i] != null) return;
            this.waveLocked = false;
            // The wave is beaten, so the camera and the player get the whole map width again.
            this.multiplier--;
            setScrollRangeX(0, mapWidth);
            this.controller.player.setRangeX(0, mapWidth);
        }
        if (this.multiplier == 0) return;
        int wave = sceneIndex + 1;
        int left = Integer.MAX_VALUE;
        // Takes the leftmost x of this wave's spawns. If no spawn has this wave number, left stays
        // at MAX_VALUE and the wave starts at once with no monsters, then ends on the next call.
        for (int i = 0; i < this.spawnLayers.length; i++)
            if (mapData.tileBanks[this.spawnLayers[i]] == wave)
                left = Math.min(left, mapData.xPositions[this.spawnLayers[i]]);
        // The wave starts once its leftmost spawn has come into view.
        if (left >= cameraX + 240 && left != Integer.MAX_VALUE) return;
        sceneIndex = wave;
        this.enemyNum = 0;
        this.waveLocked = true;
        for (int i = 0; i < this.spawnLayers.length; i++) {
            int layer = this.spawnLayers[i];
            if (mapData.tileBanks[layer] != wave) continue;
            Actor a = new Actor((byte) mapData.typeParams[layer], mapData.xPositions[layer], mapData.yPositions[layer], mapData.tileIds[layer] & 0x3ff);
            // Monsters take the player's side-view mode.
            a.grounded = this.controller.player.grounded;
            this.monsters[i] = a;
            if (a.getKind() == 11) {
                this.bossLock = true;
                GameController.playBossBgm();
            }
        }
        // With min + 240 equal to max, the clamp pins the camera to this screen until the wave is
        // beaten.
        setScrollRangeX(cameraX, cameraX + 240);
        this.controller.player.setRangeX(cameraX, cameraX + 240);
    }
}
