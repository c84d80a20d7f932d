/*
 * Drives and draws one level object per instance, chosen by the kind byte. The constructor gives
 * each kind its starting state and frame. render, called once per frame, switches on kind, draws
 * through RoleBase.roleStore or ImageDrawer at positions converted by LevelScene.toViewX/toViewY,
 * and then advances the frame counter. setState and setFrame are the only writers of state and
 * frame, and setFrame ignores every write while moving is false, which freezes an object. Kinds 25
 * and 30 share the static left hitbox array and kind 29 shares the right one: their constructors
 * replace the array, render fills and slides it, and the static hit tests read it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Many kinds share one state cycle: state 5 draws the full image, states 3 and 4 animate between
 * it and the pose of state 6, and 4 ends back in 5. Within this file only kinds 8, 25, 26, 29 and
 * 30 leave state 5 on their own. For the other kinds the step to 3 has to come from a setState
 * call.
 */
public final class AnimatedSprite
{
    /**
     * Selects the branch taken by the constructor, setState, render and renderAlt. Kinds without a
     * render case (1, 2, 3 and any unlisted value) fall to render's default branch, which draws
     * spriteId.
     */
    public byte kind;
    /**
     * Its meaning depends on kind. Write it only through setState so the frame counter restarts
     * with it.
     */
    public byte state;

    // What the object does for the player (0 conveyor, 3/4 slope, 5/6 doors), set by the level
    // from the map data
    public int type;

    // Position
    public int posX;
    /**
     * World coordinates that every draw passes through LevelScene.toViewX/toViewY. Kinds 6, 7, 25,
     * 27, 29 and 30 move them inside render.
     */
    public int posY;

    /**
     * Role id passed to roleStore.select. Only kinds 6, 7 and 27 assign it, and there -1 means
     * draw nothing this frame. Kind 0 and the default branch draw whatever it holds, which is 0
     * unless something set it.
     */
    private int spriteId;
    /**
     * Per-state frame counter: setState restarts it and render advances it. Most kinds compare it
     * against fixed counts to time their state changes.
     */
    private int frame;

    // Sway parameters (for certain types)
    private int swayBase;
    /**
     * swayBase goes to the Y projection and swayRange to the X projection in kind 0's render, and
     * setState(0) rerolls both.
     */
    private int swayRange;
    /**
     * First argument of both projections. The constructor sets it to 90 for kind 0, and setState
     * sets it to 90 for states 0, 1 and 2. render never changes it or the sway fields, so kind 0
     * keeps a constant offset until setState rerolls them.
     */
    private int travel;

    // === Shared public fields ===
    public boolean flipped = false;       // Reverses the direction of some animations
    public boolean moving  = true;        // While false, frame counters and movement are frozen

    /**
     * Kind 23 draws tile set 6 at this index every frame. State 0 sets it within 188..191 and
     * state 8 keeps the last value.
     */
    private int imageIndex = 0;           // Image index cycled by kind 23
    /**
     * Kinds 25, 29 and 30 move this many px per moving frame and stop after 171 / speed frames.
     * With 3 that is 57 frames covering 171 px.
     */
    private int speed      = 3;           // Platform movement speed (px/frame)
    /**
     * Chosen at random from 0..2 each time pathTimer passes 23, and used to index offsetsX and
     * offsetsY.
     */
    private int pathIndex;                // Selected offset of the right-side target
    /**
     * Holds 0..17 while the right target is drawn and 18..23 while it is hidden. It advances only
     * while moving and while the right side is enabled.
     */
    private int pathTimer;                // Animation timer of the right-side target

    // Target offsets of the right-side platform (kind 29)
    private int[] offsetsX  = {124, 114,  80};
    /**
     * These are added to posX/posY and then shifted by -231 + 57 in X and -173 in Y. Index 0
     * therefore puts the right target at (posX - 50, posY - 80).
     */
    private int[] offsetsY  = {93,  108, 124};

    // Right-side target position, -100 while hidden
    private int hitX;
    /**
     * Read by hitsHitbox. Kind 29's render rewrites them on every frame while the right side is
     * enabled.
     */
    private int hitY;

    // Selected offset and timer of the left-side target (kinds 25 and 30)
    private int offsetIndex;
    /**
     * Runs the same draw/hide cycle as pathTimer, driven by animateTarget.
     */
    private int animTimer;
    /**
     * Each offset has 57 subtracted from X and 173 from Y when used.
     */
    private int[] targetOffsetsX = {111, 122, 155};
    /**
     * Index 0 gives the left target at (posX + 54, posY - 80) and index 2 at (posX + 98, posY -
     * 49).
     */
    private int[] targetOffsetsY = {93,  108, 124};

    // Left-side target position, -100 while hidden
    private int targetX = -100;
    /**
     * Starting at the hidden value means a hit test made before the first animateTarget call uses
     * the hidden position.
     */
    private int targetY = -100;

    // === Shared hitboxes of the left (kinds 25, 30) and right (kind 29) platforms ===
    public static int leftHitType  = 0;
    /**
     * The static hit tests set these to 5 for boxes 0 and 1 and to 3 for boxes 2 to 4. A miss
     * leaves the previous value in place.
     */
    public static int rightHitType = 0;

    public static Rect[] leftHitboxes;
    /**
     * Each side has five boxes. A platform kind's constructor allocates the array and its first
     * render fills it. The platform render cases index the array with no null check, so a
     * constructor of that side has to have run first.
     */
    public static Rect[] rightHitboxes;

    public static boolean leftDisabled  = false;
    /**
     * Every platform constructor resets both to false. hitsLeftArray sets leftDisabled when it
     * matches box 4, which keeps the left platform in state 6 once it gets there and stops its
     * target. Within this file nothing sets rightDisabled to true.
     */
    public static boolean rightDisabled = false;

    /**
     * Kind 26 reads this in state 5. Nothing in this file clears it, so once set, the object keeps
     * repeating its cycle.
     */
    private boolean triggered = false;

    private int imageWidth;
    private int imageHeight = 0;
    /**
     * Kinds 31 and 33 refresh these from the current image each frame. stepWidth is a quarter of
     * the width with the remainder dropped, so a 42 px image gives 10.
     */
    private int stepWidth   = 0;


    /**
     * Field initialisers run before this body, so moving is already true and the setFrame calls
     * here take effect. Kinds with no case here (12, 17 to 20 and 24) and kinds 13 and 14 keep
     * state 0.
     */
    public AnimatedSprite(byte kind, int x, int y)
    {
        this.kind = kind;
        this.posX = x;
        this.posY = y;

        switch (this.kind)
        {
        case 0:
            // Swaying sprite
            setState((byte) 1);
            // swayRange is rolled here in 40..50, narrower than the 40..80 that setState(0) uses.
            // setState(1) above does not touch these fields.
            swayBase  = GameCanvas.randomInRange(20, 30);
            swayRange = GameCanvas.randomInRange(40, 50);
            travel    = 90;
            break;

        case 1:
        case 2:
        case 3:
            setState((byte) 1);
            break;

        case 4:
            setState((byte) 5);
            break;

        case 5:
            setState((byte) 5);
            break;

        case 6:
            setState((byte) 10);
            break;

        case 7:
            setState((byte) 8);
            break;

        case 8:
            setState((byte) 5);
            break;

        case 9:
            setState((byte) 5);
            break;

        case 10:
            setState((byte) 5);
            break;

        case 11:
            setState((byte) 5);
            break;

        // Random start frames keep several kind 13 or 14 objects from cycling in step. The phase
        // of kind 14's spawns still falls on multiples of 50.
        case 13:
            // Start at a random animation frame
            setFrame(GameCanvas.randomInRange(0, 50));
            break;

        case 14:
            // Start at a random animation frame
            setFrame(GameCanvas.randomInRange(0, 50));
            break;

        case 15:
            setState((byte) 10);
            break;

        case 16:
            setState((byte) 10);
            break;

        case 21:
            setState((byte) 7);
            break;

        case 22:
            setState((byte) 5);
            break;

        case 23:
            setState((byte) 8);
            // A random frame in 0..20 falls inside the 31-frame pause of state 8, so kind 23
            // objects start their first image cycle at different times.
            setFrame(GameCanvas.randomInRange(0, 20));
            imageIndex = 188;
            break;

        case 25:
            // Left platform: fresh hitbox set
            leftHitboxes = null;
            leftHitboxes = new Rect[5];
            // Creating either platform clears both disable flags, so a new left or right platform
            // also re-enables the other side.
            rightDisabled = false;
            leftDisabled  = false;
            setState((byte) 5);
            break;

        case 26:
            setState((byte) 5);
            break;

        case 27:
            setState((byte) 7);
            break;

        case 28:
            setState((byte) 5);
            break;

        case 29:
            // Right platform: fresh hitbox set
            rightHitboxes = null;
            rightHitboxes = new Rect[5];
            // Replacing the array empties all five slots, so render rebuilds the boxes from this
            // platform's own position.
            rightDisabled = false;
            leftDisabled  = false;
            setState((byte) 5);
            break;

        case 30:
            // Left platform: fresh hitbox set
            leftHitboxes = null;
            leftHitboxes = new Rect[5];
            rightDisabled = false;
            leftDisabled  = false;
            setState((byte) 5);
            break;

        case 31:
            setState((byte) 5);
            break;

        case 32:
            setState((byte) 10);
            break;

        case 33:
            setState((byte) 5);
            break;

        default:
            break;
        }
    }

    /**
     * Switches to a new state and restarts the frame counter.
     */
    public final void setState(byte state)
    {
        this.state = state;
        // setFrame ignores the write while moving is false, so a frozen object changes state but
        // keeps its old count until it moves again.
        setFrame(0);

        switch (state)
        {
        // Only state 0 rerolls the sway parameters. It then falls through, so states 0, 1 and 2
        // all reset travel to 90.
        case 0:
            // Full sway reset
            swayBase  = GameCanvas.randomInRange(20, 30);
            swayRange = GameCanvas.randomInRange(40, 80);
        case 1:  // note: falls through
        case 2:
            travel = 90;
            break;

        case 5:
            // Kind 26 starts each stay in state 5 at a random frame in 0..12. This changes when
            // its frame > 15 check can first pass: on the fifth render from 12, or the seventeenth
            // from 0.
            if (this.kind == 26)
                setFrame(GameCanvas.randomInRange(0, 12));
            break;

        default:
            break;
        }
    }

    /**
     * Animates the left-side target of kinds 25 and 30 and updates its
     * position.
     *
     * Timeline (per animation cycle):
     *   Frames 0-17  -> target drawn at targetOffsetsX/Y[offsetIndex] relative to posX/posY
     *   Frames 18-23 -> hidden
     *   Frame > 23   -> pick a random offset, restart the cycle
     */
    private void animateTarget()
    {
        if (animTimer < 18)
        {
            int baseTileIndex = 357;
            // Each of the nine tiles 357..365 shows for two timer steps: timer 0-1 gives 357 and
            // timer 16-17 gives 365.
            int frameOffset   = (animTimer / 2) % 9;
            int f = baseTileIndex + frameOffset;
            RoleBase.roleStore.select(f);
            RoleBase.roleStore.drawGroup(LevelScene.toViewX((posX + this.targetOffsetsX[offsetIndex]) - 57), LevelScene.toViewY((posY + this.targetOffsetsY[offsetIndex]) - 173),  3, 0, -1, 100);
            // The stored position equals the drawn world position, so hitsTarget tests the box
            // where the target was last drawn.
            targetX = (posX + this.targetOffsetsX[offsetIndex]) - 57;
            targetY = (posY + this.targetOffsetsY[offsetIndex]) - 173;
        }
        else
        {
            if (animTimer > 23)
            {
                // The reset happens at timer 24, so the hidden phase covers values 18 to 24, seven
                // calls. The increment below still runs, so the new cycle starts drawing at timer
                // 1.
                offsetIndex = GameCanvas.randomInRange(0, 2);
                animTimer = 0;
            }
            targetX = -100;
            targetY = -100;
        }
        // While frozen, the same tile is repeated and the target keeps its position.
        if (moving)
            animTimer++;
    }

    /**
     * Checks whether point (x, y) lies on the right-side target (kind 29),
     * unless the right side is disabled.
     */
    public final boolean hitsHitbox(int x, int y)
    {
        if (rightDisabled) return false;

        // Simple AABB check: hitX-41 -> hitX horizontally, hitY-17 -> hitY+30 vertically
        if (!MathUtil.inRange(this.hitX - 41, this.hitX, x)) return false;
        // This uses the last values stored by kind 29's render. While the target is hidden they
        // are -100, which moves the box to about x -141..-100 and y -117..-70.
        if (!MathUtil.inRange(this.hitY - 17, this.hitY + 30, y)) return false;
        return true;
    }

    /**
     * Checks whether point (x, y) lies on the left-side target (kinds 25
     * and 30), unless the left side is disabled.
     */
    public final boolean hitsTarget(int x, int y)
    {
        if (leftDisabled) return false;

        // Simple AABB check: targetX -> targetX+41 horizontally, targetY-17 -> targetY+30 vertically
        if (!MathUtil.inRange(this.targetX, this.targetX + 41, x)) return false;
        // Same box shape as hitsHitbox, but extending right from targetX. A target at (154, 20)
        // spans x 154 to 195 and y 3 to 50.
        if (!MathUtil.inRange(this.targetY - 17, this.targetY + 30, y)) return false;
        return true;
    }

    /**
     * Hit test against the left hitboxes; records the hit type and disables
     * the left side when the last box is hit.
     */
    public static boolean hitsLeftArray(int x, int y)
    {
        if (leftHitboxes == null) return false;
        // Boxes are tested in index order and the first match wins, so where boxes overlap the
        // lower index decides the hit type. Empty slots, which exist before the first render, are
        // skipped.
        for (int i = 0; i < leftHitboxes.length; i++)
        {
            if (leftHitboxes[i] != null && leftHitboxes[i].contains(x, y))
            {
                leftHitType = (i == 0 || i == 1) ? 5 : 3;
                // Box 4 is the 156 px strip. Hitting it stops the target animation, hitsTarget
                // then returns false, and the platform stays in state 6 once it reaches it.
                if (i == 4) leftDisabled = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hitsLeftArray for the right set, but no box disables the right side.
     */
    public static boolean hitsRightArray(int x, int y)
    {
        if (rightHitboxes == null) return false;
        for (int i = 0; i < rightHitboxes.length; i++)
        {
            if (rightHitboxes[i] != null && rightHitboxes[i].contains(x, y))
            {
                rightHitType = (i == 0 || i == 1) ? 5 : 3;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves every built box horizontally by dx and keeps each top edge. The platform render calls
     * it with the same step it adds to posX, so boxes stay aligned with the sprite. Boxes built
     * later are placed from the current posX, so they start aligned too.
     */
    private static void shiftRightBoxes(int dx)
    {
        if (rightHitboxes == null) return;
        for (int i = 0; i < rightHitboxes.length; i++)
        {
            if (rightHitboxes[i] != null) rightHitboxes[i].setPosition(rightHitboxes[i].left + dx, rightHitboxes[i].top);
        }
    }

    /**
     * Left-side twin of shiftRightBoxes, called by kinds 25 and 30.
     */
    private static void shiftLeftBoxes(int dx)
    {
        if (leftHitboxes == null) return;
        for (int i = 0; i < leftHitboxes.length; i++)
        {
            if (leftHitboxes[i] != null) leftHitboxes[i].setPosition(leftHitboxes[i].left + dx, leftHitboxes[i].top);
        }
    }

    /**
     * Per-frame update and draw. Switches on kind; each kind has its own
     * frame-counter logic and state machine.
     */
    public final void render()
    {
        // Cases that break early because an image is not loaded also skip their frame increment,
        // so their timing pauses until the image is available. Kinds 6, 7 and 27 return early when
        // spriteId is -1, but only after incrementing.
        switch (this.kind)
        {
        case 0:
        {
            // Swaying X and bobbing Y
            int swayX = FixedMath.projectY(travel, swayRange);
            // Kind 0 never advances frame, so only setState changes where it is drawn.
            int swayY = FixedMath.projectX(travel, swayBase) - this.swayBase;

            RoleBase.roleStore.select(this.spriteId);
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.posX + swayX), LevelScene.toViewY(this.posY + swayY),
                17, 2, -1, 100);
            break;
        }

        case 4:
            // Vertical slide in/out
            if (LevelScene.loadTileSet(9).getCachedImage(366) == null)
                break;
            // The draws below read currentImage right after this getCachedImage call, so keep the
            // call directly before the switch.
            LevelScene.loadTileSet(9).getCachedImage(366);
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(9).currentImage,
                    LevelScene.toViewX(this.posX),
                    LevelScene.toViewY(this.posY),
                    0, this.frame << 2, 39, 39, 20);
                // The source y steps 4 px per frame and reaches row 36 at frame 9, when the state
                // turns to 6. render draws nothing for state 6 of this kind; renderAlt handles it.
                if (this.frame >= 9)
                    setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(9).currentImage,
                    LevelScene.toViewX(this.posX),
                    LevelScene.toViewY(this.posY),
                    0, 39 - (this.frame << 2), 39, 39, 20);
                // The source y of 39 - 4*frame runs from 39 at frame 0 down to 3 at frame 9, and
                // then the state returns to 5.
                if (this.frame >= 9)
                    setState((byte) 5);
                break;

            case 5:
                // Idle: full 39x39
                ImageDrawer.drawRegion(LevelScene.loadTileSet(9).currentImage,
                    LevelScene.toViewX(this.posX),
                    LevelScene.toViewY(this.posY),
                    0, 0, 39, 39, 20);
                break;

            default:
                break;
            }
            // This runs after any setState above, so a new state's first drawn frame is 1 when
            // moving.
            this.setFrame(this.frame + 1);
            break;

        case 5:
            // Horizontal open/close
            if (LevelScene.loadTileSet(0).getCachedImage(85) == null)
                break;
            switch (this.state)
            {
            case 3:
                // Shrink from the left
                ImageDrawer.drawRegion(LevelScene.loadTileSet(0).currentImage,
                    LevelScene.toViewX(this.posX) + (this.frame << 3),
                    LevelScene.toViewY(this.posY),
                    0, 0, 28 - (this.frame << 3), 46, 20);
                // The width shrinks 8 px per frame from 28 while the left edge moves right by the
                // same amount. Frame 1 draws 20 px at +8, and frame 2 draws 12 px at +16 and
                // switches to 6, where nothing is drawn.
                if (this.frame >= 2)
                    setState((byte) 6);
                break;

            case 4:
                // Grow back from the right
                ImageDrawer.drawRegion(LevelScene.loadTileSet(0).currentImage,
                    LevelScene.toViewX(this.posX) + 28 - (this.frame << 3),
                    LevelScene.toViewY(this.posY),
                    0, 0, this.frame << 3, 46, 20);
                // Grows back from the right edge: frame 1 draws 8 px at +20, frame 2 draws 16 px
                // at +12, and then state 5 draws the full 28 px.
                if (this.frame >= 2)
                    setState((byte) 5);
                break;

            case 5:
                // Idle
                ImageDrawer.drawRegion(LevelScene.loadTileSet(0).currentImage,
                    LevelScene.toViewX(this.posX),
                    LevelScene.toViewY(this.posY),
                    0, 0, 28, 46, 20);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        case 6:
            // Moves left, spawns sub-sprites
            switch (this.state)
            {
            // State 9 slides left and hides in state 11 once frame passes 50. State 10, set by the
            // constructor, and state 8 draw in place without moving.
            case 9:
                if (moving) posX -= 5;
                if (frame > 50) setState((byte) 11);
                break;

            case 7:
                if (moving) posX -= 5;
                if (frame > 50) setState((byte) 8);
                // frame is checked before the increment below, so frame 0 passes all three tests
                // and spawns three sprites at once. Later spawns land on multiples of 15, 16 and
                // 17 up to 50, such as 15, 16, 17, 30, 32, 34, 45 and 48.
                if (frame % 15 == 0) SpritePool.spawn(24, posX - 90, posY, true, 20, 150);
                if (frame % 16 == 0) SpritePool.spawn(24, posX - 90, posY, true, 20, 150);
                if (frame % 17 == 0) SpritePool.spawn(24, posX - 90, posY, true, 20, 150);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            // -1 skips drawing through the early return below, and every other state uses role
            // 350.
            switch (this.state)
            {
            case 11:
                this.spriteId = -1;
                break;

            default:
                this.spriteId = 350;
                break;
            }
            if (this.spriteId < 0)
                return;
            RoleBase.roleStore.select(this.spriteId);
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                3, 0, -1, 100);
            break;

        case 7:
            // Kind 7 advances frame before the switch, so state 9 reads counts starting from 1.
            this.setFrame(this.frame + 1);
            switch (this.state)
            {
            case 8:
                this.spriteId = 348;
                break;

            case 9:
                this.spriteId = 348 + (this.frame % 2);  // two-frame flicker
                // In state 9 the sprite rises 3 px per frame for about 15 frames, roughly 45 px,
                // then stays put. A frozen sprite (moving false) neither counts nor rises.
                if (moving && this.frame < 15)
                    posY -= 3;  // rising upward
                break;

            case 11:
                this.spriteId = -1;
                break;

            default:
                break;
            }
            if (this.spriteId < 0)
                return;
            RoleBase.roleStore.select(this.spriteId);
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                3, 0, -1, 100);
            break;

        case 8:
            // Sprite with horizontal scroll
            if (LevelScene.loadTileSet(2) == null)
                break;
            if (LevelScene.loadTileSet(2).getCachedImage(97) == null)
                break;
            // Kind 8 cycles without outside calls. State 5 waits until frame passes 40, 3 scrolls
            // the source x 4 px per frame, 6 holds at x 32 until frame passes 40, 4 scrolls back,
            // and then 5 repeats.
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    this.frame << 2, 0, 40, 56, 20);
                // At frame 8 the source x reaches 32, which matches state 6's fixed offset, just
                // before the switch.
                if (this.frame > 7) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    32 - (this.frame << 2), 0, 40, 56, 20);
                // State 4 mirrors state 3: 32 - 4*frame reaches 0, the idle offset, at frame 8.
                if (this.frame > 7) setState((byte) 5);
                break;

            case 5:
                // The check comes before the draw, so the switching frame still draws the idle
                // image. State 3 then first draws at frame 1, source x 4.
                if (this.frame > 40) setState((byte) 3);
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 40, 56, 20);
                break;

            case 6:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    32, 0, 40, 56, 20);
                if (this.frame > 40) setState((byte) 4);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        case 9:
        {
            if (LevelScene.loadTileSet(3) == null)
                break;

            if (LevelScene.loadTileSet(3).getCachedImage(185) == null)
                break;
            // The source x moves 3 px per frame, so state 3 reaches 24 at frame 8 before state 6
            // draws at the fixed offset 30. Nothing in render moves this kind out of states 5 or
            // 6.
            switch (this.state)
            {
            case 3:  // Scrolling: 0->30
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    this.frame * 3, 0, 32, 64, 20);
                if (this.frame > 7) setState((byte) 6);
                break;

            case 4: // Scrolling: 30->0
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    30 - (this.frame * 3), 0, 32, 64, 20);
                if (this.frame > 7) setState((byte) 5);
                break;

            case 5: // Idle: 32x64 at offset 0
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 32, 64, 20);
                break;

            case 6: // Static 32x64 at offset 30
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    30, 0, 32, 64, 20);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;
        }

        case 10:
        case 11:
            if (LevelScene.loadTileSet(3) == null)
                break;

            // Same cycle and offsets as kind 9, but reading image 183 instead of 185.
            if (LevelScene.loadTileSet(3).getCachedImage(183) == null)
                break;
            switch (this.state)
            {
            case 3:  // Scrolling: 0->30
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    this.frame * 3, 0, 32, 64, 20);
                if (this.frame > 7) setState((byte) 6);
                break;

            case 4: // Scrolling: 30->0
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    30 - (this.frame * 3), 0, 32, 64, 20);
                if (this.frame > 7) setState((byte) 5);
                break;

            case 5: // Idle: 32x64 at offset 0
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 32, 64, 20);
                break;

            case 6: // Static 32x64 at offset 30
                ImageDrawer.drawRegion(LevelScene.loadTileSet(3).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    30, 0, 32, 64, 20);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        case 12:
    	{
        	// Scrolling 80x16 strip, direction given by flipped
            if (RoleBase.getRole(0) == null)
                break;
            if (RoleBase.getRole(0).getCachedImage(7) == null)
                break;
            // Two draws make a strip that wraps around: the frame*3 px cut from one end are drawn
            // at the other end. With frame 10 and flipped false, source x 30 onward goes at posX
            // and source 0..30 fills the 30 px starting at posX + 50.
            if (this.flipped)
            {
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX) + this.frame * 3,
                    LevelScene.toViewY(this.posY),
                    0, 0, 80 - this.frame * 3, 16, 20);
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX),
                    LevelScene.toViewY(this.posY),
                    80 - this.frame * 3, 0, 80, 16, 20);
            }
            else
            {
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX),
                    LevelScene.toViewY(this.posY),
                    this.frame * 3, 0, 80, 16, 20);
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX + 80) - this.frame * 3,
                    LevelScene.toViewY(this.posY),
                    0, 0, this.frame * 3, 16, 20);
            }
            // frame wraps after 20, so offsets run from 0 to 60 px in 3 px steps. The reset also
            // goes through setFrame, so it is skipped while frozen.
            if (this.frame >= 20) setFrame(0);
            else setFrame(this.frame + 1);
            break;
    	}

        case 13:
            // Three-frame looping animation
            if (GameController.uiImages == null)
                break;
            if (GameController.uiImages.getCachedImage(8) == null)
                break;
            // frame % 3 picks one of three 15 px cells in a row: frames 0, 3 and 6 draw the cell
            // at x 0, and frames 1, 4 and 7 the cell at x 15.
            ImageDrawer.drawRegion(GameController.uiImages.currentImage,
                LevelScene.toViewX(this.posX) + 8,
                LevelScene.toViewY(this.posY) + 16,
                (this.frame % 3) * 15, 0, 15, 15,
                33);
            this.setFrame(this.frame + 1);
            // Masking with 0xFFFF wraps the count to 0 after 65535, so it never grows past that.
            this.setFrame(this.frame & 0xFFFF);
            break;

        case 14:
            // Three-frame looping animation, spawns a sprite every 50 frames
            if (GameController.uiImages == null)
                break;
            if (GameController.uiImages.getCachedImage(8) == null)
                break;
            ImageDrawer.drawRegion(GameController.uiImages.currentImage,
                LevelScene.toViewX(this.posX) + 8,
                LevelScene.toViewY(this.posY) + 16,
                (this.frame % 3) * 15, 0, 15, 15,
                33);
            // The spawn test reads the count after this increment and masking, so spawns happen
            // whenever the count reaches a multiple of 50.
            this.setFrame(this.frame + 1);
            this.setFrame(this.frame & 0xFFFF);
            // A frozen sprite (moving false) keeps its count and spawns nothing.
            if (moving && this.frame % 50 == 0)
                SpritePool.spawn(20, this.posX + 7, this.posY + 15, true, 0, 0);
            break;

        case 15:
            // Drawn in states 7 and 12, then switches state after 25 frames
            if (LevelScene.loadTileSet(5) == null)
                break;
            if (LevelScene.loadTileSet(5).getCachedImage(7) == null)
                break;
            // State 10, set by the constructor, draws nothing. From state 7, image 7 at posX and
            // image 8 at posX + 16 are drawn until frame passes 25. State 12 then draws them the
            // same way until frame passes 25 again and drops to 10.
            if (this.state == 7)
            {
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(5).getCachedImage(7),
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY), 20);
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(5).getCachedImage(8),
                    LevelScene.toViewX(this.posX + 16), LevelScene.toViewY(this.posY), 20);
                if (this.frame > 25)
                    setState((byte) 12);
            }
            else if (this.state == 12)
            {
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(5).getCachedImage(7),
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY), 20);
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(5).getCachedImage(8),
                    LevelScene.toViewX(this.posX + 16), LevelScene.toViewY(this.posY), 20);
                if (this.frame > 25)
                    setState((byte) 10);
            }
            this.setFrame(this.frame + 1);
            break;

        case 16:
            // Single-image variant of kind 15
            if (LevelScene.loadTileSet(5) == null)
                break;
            if (LevelScene.loadTileSet(5).getCachedImage(9) == null)
                break;
            // Same timing as kind 15, drawing the single image 9.
            if (this.state == 7)
            {
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(5).getCachedImage(9),
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY), 20);
                if (this.frame > 25)
                    setState((byte) 12);
            }
            else if (this.state == 12)
            {
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(5).getCachedImage(9),
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY), 20);
                if (this.frame > 25)
                    setState((byte) 10);
            }
            this.setFrame(this.frame + 1);
            break;

        case 17:
            // Vertically scrolling column, mirrored on even frames
        	if (GameController.uiImages == null)
                break;
            if (GameController.uiImages.getCachedImage(38) == null)
                break;
            // The 64 px column is split at row 64 - 4*frame. Rows above that line are drawn
            // shifted down by 4*frame, and the rows below it fill the top. Frame 4 draws rows
            // 0..47 from y + 16 and rows 48..63 at y.
            ImageDrawer.drawRegionFlipped(GameController.uiImages.getCachedImage(38),
                LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY) + (this.frame << 2),
                0, 0, 48, (64 - (this.frame << 2)),
                (this.frame % 2 == 1 ? 0 : 2));
            ImageDrawer.drawRegionFlipped(GameController.uiImages.getCachedImage(38),
                LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                0, (64 - (this.frame << 2)), 48, this.frame << 2,
                (this.frame % 2 == 1 ? 0 : 2));
            // Image 39 is drawn beneath the column at y + 64 with the same transform value.
            ImageDrawer.drawTransformed(GameController.uiImages.getCachedImage(39),
                LevelScene.toViewX(this.posX),
                LevelScene.toViewY(this.posY) + 64,
                (this.frame % 2 == 1 ? 0 : 2));
            // Frame 16 gives a 64 px shift, a full turn, before the reset to 0.
            if (this.frame >= 16) setFrame(0);
            else setFrame(this.frame + 1);
            break;

        case 18:
            // Two-frame flicker
            if (GameController.uiImages == null)
                break;
            if (GameController.uiImages.getCachedImage(22) == null)
                break;
            // The source y alternates between 0 and 8, picking one of two stacked 48x8 bands.
            ImageDrawer.drawRegion(GameController.uiImages.currentImage,
                LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                0, (this.frame % 2) << 3, 48, 8, 20);
            this.setFrame(this.frame + 1);
            break;

        case 19:
            // Two-frame flicker
        	if (GameController.uiImages == null)
                break;
            if (GameController.uiImages.getCachedImage(23) == null)
                break;
            // Same flicker as kind 18, using image 23.
            ImageDrawer.drawRegion(GameController.uiImages.currentImage,
                LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                0, (this.frame % 2) << 3, 48, 8, 20);
            this.setFrame(this.frame + 1);
            break;

        case 20:
            // Two-frame flicker
        	if (GameController.uiImages == null)
                break;
            if (GameController.uiImages.getCachedImage(24) == null)
                break;
            // Same flicker as kind 18, using image 24.
            ImageDrawer.drawRegion(GameController.uiImages.currentImage,
                LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                0, (this.frame % 2) << 3, 48, 8, 20);
            this.setFrame(this.frame + 1);
            break;

        case 21:
            // Static image, drawn only in state 7
            if (LevelScene.loadTileSet(6) == null)
                break;
            if (LevelScene.loadTileSet(6).getCachedImage(14) == null)
                break;
            // No frame advance and no state change happen here, so the image is drawn for as long
            // as state stays 7.
            if (this.state == 7)
            {
                GameCanvas.graphics.drawImage(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY), 20);
            }
            break;

        case 22:
    	{
            if (LevelScene.loadTileSet(6) == null)
                break;

            if (LevelScene.loadTileSet(6).getCachedImage(187) == null)
                break;
            // Same cycle and offsets as kind 9, using tile set 6 image 187.
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    this.frame * 3, 0, 32, 64, 20);
                if (this.frame > 7) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    30 - (this.frame * 3), 0, 32, 64, 20);
                if (this.frame > 7) setState((byte) 5);
                break;

            case 5:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 32, 64, 20);
                break;

            case 6:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    30, 0, 32, 64, 20);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;
    	}

        case 23:
        {
        	// Cycles images 188-191 in state 0, pauses in state 8
            if (LevelScene.loadTileSet(6) == null)
                break;
            // State 0 steps through four images until frame passes 30, ascending from 188 when
            // flipped and descending from 191 otherwise. State 8 holds the last index until frame
            // passes 30, then rerolls flipped and returns to state 0.
            if (this.state == 0)
            {
                // The check runs before the index is computed, so the switching frame computes it
                // from frame 0. State 8 then holds 188 when flipped, or 191 otherwise.
                if (this.frame > 30) setState((byte) 8);
                if (this.flipped)
                    this.imageIndex = 188 + (this.frame % 4);
                else
                    this.imageIndex = 191 - (this.frame % 4);
            }
            else if (this.state == 8)
            {
                if (this.frame > 30)
                {
                    setState((byte) 0);
                    // flipped is chosen after setState, so it applies to the whole next cycle.
                    this.flipped = (GameCanvas.randomInRange(0, 1) == 1);
                }
            }
            // The image is drawn in both states, so the pause still shows the held index.
            GameCanvas.graphics.drawImage(LevelScene.loadTileSet(6).getCachedImage(this.imageIndex),
                LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY), 20);
            this.setFrame(this.frame + 1);
            break;
        }

        case 24:
            // Periodically spawns a sprite near this one
            if (this.frame > 50)
            {
                // The reset comes before the increment, so the count runs from 1 to 51. While
                // moving, a sprite spawns every 51 renders at a random x within 72 px of posX.
                this.setFrame(0);
                SpritePool.spawn(21,
                    GameCanvas.randomInRange(this.posX - 72, this.posX + 72),
                    this.posY, false, 0, 0);
            }
            this.setFrame(this.frame + 1);
            break;

        // Boxes are built from the position on the first render after the constructor and are only
        // shifted after that. Box 0, for instance, sits at (posX - 9, posY - 36) with size 32 by
        // 16.
        case 25:
            // Left platform: moves left and back, carrying its hitboxes
            if (leftHitboxes[0] == null)
                leftHitboxes[0] = new Rect(posX + 48 - 57,  posY + 144 - 180, 32, 16);
            if (leftHitboxes[1] == null)
                leftHitboxes[1] = new Rect(posX + 129 - 57, posY + 127 - 180, 80, 12);
            if (leftHitboxes[2] == null)
                leftHitboxes[2] = new Rect(posX + 94 - 57,  posY + 113 - 180, 64, 12);
            if (leftHitboxes[3] == null)
                leftHitboxes[3] = new Rect(posX + 96 - 57,  posY + 96 - 180,  32, 12);
            if (leftHitboxes[4] == null)
                leftHitboxes[4] = new Rect(posX + 80 - 57,  posY + 64 - 180,  156, 12);
            // State 5 waits until frame passes 6, 3 moves left speed px per frame, 6 waits until
            // frame passes 6 again, 4 moves back, and 5 repeats. A disabled left side keeps the
            // platform in state 6.
            if (this.state == 5)
            {
                if (this.frame > 6) setState((byte) 3);
            }
            else if (this.state == 3)
            {
                if (moving)
                {
                    posX -= this.speed;
                    shiftLeftBoxes(-this.speed);
                    // This is checked only while moving. With speed 3 the switch comes at frame
                    // 57, after 57 steps of 3 px, so the platform travels 171 px each way.
                    if (this.frame >= 171 / this.speed) setState((byte) 6);
                }
            }
            else if (this.state == 6)
            {
                if (this.frame > 6 && !this.leftDisabled) setState((byte) 4);
            }
            else if (this.state == 4 && moving)
            {
                posX += this.speed;
                shiftLeftBoxes(this.speed);
                if (this.frame >= 171 / this.speed) setState((byte) 5);
            }
            // Role 355 is held in state 6, and otherwise the role alternates between 355 and 356
            // by frame parity.
            RoleBase.roleStore.select(this.state == 6 ? 355 : 355 + (this.frame % 2));
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(posX), LevelScene.toViewY(posY),
                3, 0, -1, 100);
            // A disabled side neither draws the target nor updates targetX/targetY, and hitsTarget
            // returns false for it.
            if (!this.leftDisabled)
                this.animateTarget();
            GameCanvas.graphics.setColor(0xFF000);
            this.setFrame(this.frame + 1);
            break;

        case 26:
    	{
        	// Vertical open/close
        	RoleBase.getRole(0).getCachedImage(13);
            // State 5 draws the 13x16 strip at row 64 until frame passes 15 with triggered set.
            // State 3 moves the source top up 8 px per frame while the height grows by 8, reaching
            // the full 13x80 at frame 8. State 6 holds that until frame passes 5, and state 4
            // reverses the steps back to 5.
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 64 - (this.frame << 3), 13, 16 + (this.frame << 3), 20);
                if (this.frame > 7) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, this.frame << 3, 13, 80 - (this.frame << 3), 20);
                if (this.frame > 7) setState((byte) 5);
                break;

            case 5:
                if (this.frame > 15 && this.triggered) setState((byte) 3);
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 64, 13, 16, 20);
                break;

            case 6:
                ImageDrawer.drawRegion(RoleBase.getRole(0).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 13, 80, 20);
                if (this.frame > 5) setState((byte) 4);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;
    	}
        case 27:
            // Moves left, restarts from the right after a pause
            switch (this.state)
            {
            case 7:
                if (moving) posX -= 5;
                // Once posX goes below 0 the object hides in state 8. After frame passes 60 it
                // restarts in state 7 at x 510.
                if (posX < 0) setState((byte) 8);
                // The last spawn argument grows with the frame: 150 at frame 0, 155 at 15 and 165
                // at 45.
                if (this.frame % 15 == 0)
                    SpritePool.spawn(24, posX - 90, posY, true, 20, 150 + (this.frame / 3));
                break;

            case 8:
                if (this.frame > 60)
                {
                    posX = 510;
                    setState((byte) 7);
                }
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            switch (this.state)
            {
            case 8:
            case 11:
                this.spriteId = -1;
                break;

            default:
                this.spriteId = 350;
                break;
            }
            if (this.spriteId < 0)
                return;
            RoleBase.roleStore.select(this.spriteId);
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                3, 0, -1, 100);
            break;

        case 28:
            // (expand/shrink with clipping)
        	Image image = null;
        	// Stages below 4 use tile set 3 image 185, and later stages use tile set 4 image 128.
        	// The cycle below reads only this local image.
        	if(GameController.stageMap.controller.stage < 4){
        		image = LevelScene.loadTileSet(3).getCachedImage(185);
            }
            else {
            	image = LevelScene.loadTileSet(4).getCachedImage(128);
            }
            if (image == null)
            	break;
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(image,
                    LevelScene.toViewX(this.posX) + (this.frame << 3),
                    LevelScene.toViewY(this.posY),
                    0, 0, 32 - (this.frame << 3), 64, 20);
                // The 32 px width narrows 8 px per frame, so frame 2 draws 16 px at +16 before
                // state 6, which draws nothing.
                if (this.frame >= 2) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(image,
                    LevelScene.toViewX(this.posX) + 32 - (this.frame << 3),
                    LevelScene.toViewY(this.posY),
                    0, 0, this.frame << 3, 64, 20);
                // Grows back to 8 px and then 16 px, after which state 5 draws the full 32 px.
                if (this.frame >= 2) setState((byte) 5);
                break;

            case 5:
                ImageDrawer.drawRegion(image,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 32, 64, 20);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        // Boxes subtract the left platform's offsets and the box width, so box 0 ends at posX + 9
        // where kind 25's starts at posX - 9. This platform moves right in state 3 and back left
        // in state 4.
        case 29:
            // Right platform: mirrored kind 25 with its own target
            if (rightHitboxes[0] == null)
                rightHitboxes[0] = new Rect(posX - 48 + 57 - 32,  posY + 144 - 180, 32, 16);
            if (rightHitboxes[1] == null)
                rightHitboxes[1] = new Rect(posX - 129 + 57 - 80, posY + 127 - 180, 80, 12);
            if (rightHitboxes[2] == null)
                rightHitboxes[2] = new Rect(posX - 94 + 57 - 64,  posY + 113 - 180, 64, 12);
            if (rightHitboxes[3] == null)
                rightHitboxes[3] = new Rect(posX - 96 + 57 - 32,  posY + 96 - 180,  32, 12);
            if (rightHitboxes[4] == null)
                rightHitboxes[4] = new Rect(posX - 80 + 57 - 156, posY + 64 - 180,  156, 12);
            if (this.state == 5)
            {
                if (this.frame > 6) setState((byte) 3);
            }
            else if (this.state == 3)
            {
                if (moving)
                {
                    posX += this.speed;
                    shiftRightBoxes(this.speed);
                    if (this.frame >= 171 / this.speed) setState((byte) 6);
                }
            }
            else if (this.state == 6)
            {
                if (this.frame > 6 && !this.rightDisabled) setState((byte) 4);
            }
            else if (this.state == 4 && moving)
            {
                posX -= this.speed;
                shiftRightBoxes(-this.speed);
                if (this.frame >= 171 / this.speed) setState((byte) 5);
            }
            RoleBase.roleStore.select(this.state == 6 ? 355 : 355 + (this.frame % 2));
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(posX), LevelScene.toViewY(posY),
                3, 2, -1, 100);
            if (!this.rightDisabled)
            {
                // Inline version of animateTarget for the right side, using pathTimer and
                // pathIndex instead of animTimer and offsetIndex, with X shifted by -231 + 57.
                if (this.pathTimer < 18)
                {
                    int baseTileIndex = 357;
                    int frameOffset = this.pathTimer / 2 % 9;
                    int tileIndex = baseTileIndex + frameOffset;
                    RoleBase.roleStore.select(tileIndex);
                    RoleBase.roleStore.drawGroup(LevelScene.toViewX(((this.posX + this.offsetsX[this.pathIndex]) - 231) + 57), LevelScene.toViewY((this.posY + this.offsetsY[this.pathIndex]) - 173),
                        3, 2, -1, 100);
                    // Index 1 gives (posX - 60, posY - 65) and index 2 gives (posX - 94, posY -
                    // 49).
                    this.hitX = ((this.posX + this.offsetsX[this.pathIndex]) - 231 + 57);
                    this.hitY = ((this.posY + this.offsetsY[this.pathIndex]) - 173);
                }
                else
                {
                    if (this.pathTimer > 23)
                    {
                        this.pathIndex = GameCanvas.randomInRange(0, 2);
                        this.pathTimer = 0;
                    }
                    this.hitX = -100;
                    this.hitY = -100;
                }
                if (moving) this.pathTimer++;
            }
            GameCanvas.graphics.setColor(0xFF000);
            this.setFrame(this.frame + 1);
            break;

        case 30:
            // Left platform, same as kind 25
            if (leftHitboxes[0] == null)
                leftHitboxes[0] = new Rect(posX + 48 - 57,  posY + 144 - 180, 32, 16);
            if (leftHitboxes[1] == null)
                leftHitboxes[1] = new Rect(posX + 129 - 57, posY + 127 - 180, 80, 12);
            if (leftHitboxes[2] == null)
                leftHitboxes[2] = new Rect(posX + 94 - 57,  posY + 113 - 180, 64, 12);
            if (leftHitboxes[3] == null)
                leftHitboxes[3] = new Rect(posX + 96 - 57,  posY + 96 - 180,  32, 12);
            if (leftHitboxes[4] == null)
                leftHitboxes[4] = new Rect(posX + 80 - 57,  posY + 64 - 180,  156, 12);
            if (this.state == 5)
            {
                if (this.frame > 6) setState((byte) 3);
            }
            else if (this.state == 3)
            {
                if (moving)
                {
                    posX -= this.speed;
                    shiftLeftBoxes(-this.speed);
                    if (this.frame >= 171 / this.speed) setState((byte) 6);
                }
            }
            else if (this.state == 6)
            {
                if (this.frame > 6 && !this.leftDisabled) setState((byte) 4);
            }
            else if (this.state == 4 && moving)
            {
                posX += this.speed;
                shiftLeftBoxes(this.speed);
                if (this.frame >= 171 / this.speed) setState((byte) 5);
            }
            RoleBase.roleStore.select(this.state == 6 ? 355 : 355 + (this.frame % 2));
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(posX), LevelScene.toViewY(posY),
                3, 0, -1, 100);
            if (!this.leftDisabled)
                this.animateTarget();
            GameCanvas.graphics.setColor(0xFF000);
            this.setFrame(this.frame + 1);
            break;

        case 31:
            // Horizontal open/close sized from the image, in quarter steps
            if (LevelScene.loadTileSet(6).getCachedImage(187) == null)
                break;
            // The size is read from the current image each frame. For a 40 px wide image stepWidth
            // is 10, so frame 1 draws 30 px at +10 and frame 2 draws 20 px at +20 before state 6.
            this.imageHeight = LevelScene.loadTileSet(6).currentImage.getHeight();
            this.imageWidth  = LevelScene.loadTileSet(6).currentImage.getWidth();
            this.stepWidth   = this.imageWidth / 4;
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX) + this.frame * this.stepWidth,
                    LevelScene.toViewY(this.posY),
                    0, 0, this.imageWidth - this.frame * this.stepWidth, this.imageHeight, 20);
                if (this.frame >= 2) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX) + this.imageWidth - this.frame * this.stepWidth,
                    LevelScene.toViewY(this.posY),
                    0, 0, this.frame * this.stepWidth, this.imageHeight, 20);
                // Grows back in the same quarter steps, then state 5 draws the full image. State 6
                // draws nothing.
                if (this.frame >= 2) setState((byte) 5);
                break;

            case 5:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(6).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, this.imageWidth, this.imageHeight, 20);
                if (this.frame >= 2)
                {
                }
                break;

            case 6:
                if (this.frame >= 2) { }
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        case 32:
            // Mirrored pair, alternating between states 7 and 10
            switch (this.state)
            {
            // frame advances only inside states 7 and 10, so any other state leaves both the count
            // and the drawing unchanged.
            case 7:
            {
            	// Image 29 is used for frames 0 and 1, then image 28. Both copies sit 47 px either
            	// side of posX, and the right copy passes 24 and 2 where the left passes 20 and 0.
            	RoleBase.getRole(0).getCachedImage((this.frame < 2) ? 29 : 28);
                GameCanvas.drawSprite(RoleBase.getRole(0).currentImage, LevelScene.toViewX(this.posX - 47), LevelScene.toViewY(this.posY), 20, 0);
                GameCanvas.drawSprite(RoleBase.getRole(0).currentImage, LevelScene.toViewX(this.posX + 47), LevelScene.toViewY(this.posY), 24, 2);
                this.setFrame(this.frame + 1);
                // State 7 lasts until frame passes 40. State 10 then shows image 29 for its first
                // two frames and nothing else until frame passes 50.
                if (this.frame > 40) setState((byte) 10);
                break;
            }

            case 10:
            {
            	RoleBase.getRole(0).getCachedImage(29);
            	if (this.frame < 2)
            	{
                    GameCanvas.drawSprite(RoleBase.getRole(0).currentImage, LevelScene.toViewX(this.posX - 47), LevelScene.toViewY(this.posY), 20, 0);
                    GameCanvas.drawSprite(RoleBase.getRole(0).currentImage, LevelScene.toViewX(this.posX + 47), LevelScene.toViewY(this.posY), 24, 2);
            	}
                this.setFrame(this.frame + 1);
                if (this.frame > 50) setState((byte) 7);
                break;
            }

            default:
                break;
            }
            break;

        case 33:
            // Same as kind 31 with another image
            if (LevelScene.loadTileSet(2).getCachedImage(99) == null)
                break;
            // Same quarter-step cycle as kind 31, using tile set 2 image 99. Nothing here moves
            // this kind out of states 5 or 6.
            this.imageHeight = LevelScene.loadTileSet(2).currentImage.getHeight();
            this.imageWidth  = LevelScene.loadTileSet(2).currentImage.getWidth();
            this.stepWidth   = this.imageWidth / 4;
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX) + this.frame * this.stepWidth,
                    LevelScene.toViewY(this.posY),
                    0, 0, this.imageWidth - this.frame * this.stepWidth, this.imageHeight, 20);
                if (this.frame >= 2) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX) + this.imageWidth - this.frame * this.stepWidth,
                    LevelScene.toViewY(this.posY),
                    0, 0, this.frame * this.stepWidth, this.imageHeight, 20);
                if (this.frame >= 2) setState((byte) 5);
                break;

            case 5:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(2).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, this.imageWidth, this.imageHeight, 20);
                break;

            case 6:
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        default:
            // Kinds without a case, including 1, 2 and 3, draw role spriteId at the position, and
            // their frame is not advanced.
            RoleBase.roleStore.select(this.spriteId);
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                3, 0, -1, 100);
            break;
        }
    }

    /**
     * Alternative render, only for kind 4: in state 6 it starts closing
     * again unless the flag is set.
     */
    public final void renderAlt(boolean drawRight)
    {
        switch (this.kind)
        {
        case 4:
            if (LevelScene.loadTileSet(9).getCachedImage(366) == null)
                break;
            LevelScene.loadTileSet(9).getCachedImage(366);
            switch (this.state)
            {
            case 3:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(9).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, this.frame << 2, 39, 39, 20);
                if (this.frame >= 9) setState((byte) 6);
                break;

            case 4:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(9).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 39 - (this.frame << 2), 39, 39, 20);
                if (this.frame >= 9) setState((byte) 5);
                break;

            case 5:
                ImageDrawer.drawRegion(LevelScene.loadTileSet(9).currentImage,
                    LevelScene.toViewX(this.posX), LevelScene.toViewY(this.posY),
                    0, 0, 39, 39, 20);
                break;

            // Unlike render, state 6 here draws nothing and drops back to 4 as soon as drawRight
            // is false, which starts the reverse scroll from frame 0.
            case 6:
                if (!drawRight) setState((byte) 4);
                break;

            default:
                break;
            }
            this.setFrame(this.frame + 1);
            break;

        default:
            break;
        }
    }

    /**
     * Read by kinds 12 and 23, and kind 23 overwrites it at the end of each pause.
     */
    public final void setFlipped(boolean flipped)
    {
        this.flipped = flipped;
    }

    /** True when (x, y) stands on the first edge of this one-tile object, at posX. */
    public final boolean isAtStart(int x, int y)
    {
        // For posX 100 and posY 50, x 96..104 and y 34..66 count.
        return Math.abs(x - this.posX) <= 4 && Math.abs(y - this.posY) <= 16;
    }

    /** True when (x, y) stands on the far edge of this one-tile object, 16 px right of posX. */
    public final boolean isAtEnd(int x, int y)
    {
        // Same tolerance around posX + 16, so x 112..120 counts for posX 100.
        return Math.abs(x - (this.posX + 16)) <= 4 && Math.abs(y - this.posY) <= 16;
    }

    public final boolean getTriggered()
    {
        return this.triggered;
    }

    /**
     * Sets the flag that kind 26 checks before it leaves state 5.
     */
    public final void trigger(boolean triggered)
    {
        this.triggered = true;
    }

    /**
     * Every frame write goes through this gate: render's increments, resets and the restart in
     * setState. Setting moving to false therefore freezes all frame-based timing, while setState
     * still changes the state.
     */
    public final void setFrame(int frame)
    {
        if (moving) this.frame = frame;
    }

    public final int getFrame()
    {
        return this.frame;
    }

}
