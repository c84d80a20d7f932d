/*
 * Drives one player-controlled fighter as a byte state machine built on RoleBase. Each update call
 * first ends timed states, then feeds the last keys from GameController through onKeyPressed and
 * onKeyReleased, then picks the sprite frame and the vertical lift for the current state, and
 * finally advances tick and rebuilds the hit box. setState is the only method that assigns state.
 * It applies the effects of leaving the old state and entering the new one and restarts tick, so
 * per-state timers and animations count from each transition. draw, checkHit, getMoveSpeed and
 * getFallSpeed read what update left behind, while health and attack values are worked out on
 * demand from base stats, tier, the variant tables and skillLevels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player extends RoleBase {
    /**
     * Current behaviour state; only setState assigns it, and that also zeroes tick, so every timer
     * in update counts from the most recent transition.
     */
    private byte state;
    /**
     * Updates since the last setState; update increments it once at its end, and most states end
     * when it passes frameCount * frameDiv - 1.
     */
    public int tick;
    /**
     * Sprite frame picked by update for the current state and drawn by draw; a negative value
     * makes draw skip the sprite, which states 3, 28, 36 and 37 use.
     */
    public int frame;
    /**
     * Extra frame drawn behind the sprite while the shared frozen flag is on; update resets it to
     * -1 every call, so it only shows when set through setPendingActionValue between update and
     * draw.
     */
    private int pendingAction;
    private boolean facingRight;
    /**
     * Set by checkHit only for the states that mark a counted hit; states 8, 9, 20, 39 and 15 can
     * return true from checkHit while leaving it false.
     */
    private boolean hit;
    /**
     * Index into GameData.titleStates and GameData.titleExp; -1 adds nothing from either table.
     */
    private int variant = -1;
    /**
     * Set through setControlled; while true, update feeds keys only when keyList holds the
     * released key's text, and takeDamage returns without effect.
     */
    private boolean moving;
    /**
     * Shared by all players: entering 11, 12 or 42 sets it, entering 26 or 52 leaves it, and
     * entering any other state clears it.
     */
    public static boolean airborne;
    /**
     * Shared by all players and set by setDebug; it changes key handling in onKeyPressed and
     * enables the pendingAction overlay in draw.
     */
    private static boolean frozen;
    /**
     * Each point adds 50 to getMaxHealth; starts at 1.
     */
    private int tier = 1;
    /**
     * Position of the hit effect relative to the player, picked per frame in draw; the horizontal
     * part is mirrored when facing right.
     */
    private int hitOffsetX;
    private int hitOffsetY;
    private int baseAttack;
    private int baseHealth;
    private int attackPower;
    private int remainingLife;
    /**
     * Accumulated damage; getRemainingLife is getMaxHealth minus this, heal subtracts from it and
     * getDamage raises a negative value back to zero.
     */
    private int damageTaken;
    private int cost;
    private int gold;
    /**
     * Skill number read by key 55 in state 0, where 1 to 5 map to states 30, 31, 32, 48 and 47; it
     * is also the group key given to roleStore in draw.
     */
    private int phase;
    /**
     * Skill number read by key 57 in state 0, with the same 1 to 5 mapping as phase.
     */
    private int skill;
    private int reserve;
    private boolean reserveFlag;
    private int maxHealth;
    private int baseWeight;
    private int level;
    public boolean paused;
    public static int blinkCounter;
    private boolean effectActive;
    private int effectFrame;
    /**
     * Box 50 wide and 30 high sitting on top of the raised position, rebuilt at the end of every
     * update; grounded states 11, 42 and 13 test it in checkHit.
     */
    private Rect hitBox;
    private int keyCount;
    /**
     * Opened when state 15 ends; an attack key in state 0 while it is open leads to state 16. It
     * closes when the state is anything but 0 or when parryTimer passes 6.
     */
    private boolean waitingAttack;
    /**
     * Key passes since waitingAttack opened; the pass in the same update as the opening counts as
     * the first, so passes 1 to 6 accept the follow-up.
     */
    private int parryTimer;
    /**
     * With this set the attack key gives states 8 and 9 in turn, or the special attack; without it
     * the attack key gives state 15.
     */
    private boolean armed;
    /**
     * First half of a double press: set by a direction key in state 0 or 7 and cleared after
     * keyTicks passes 6 or when the dash starts.
     */
    private boolean keyPending;
    private int keyTicks;
    /**
     * Direction key of the pending double press; it starts at the same value that state 1 treats
     * as no key.
     */
    private int lastKeyCode;
    /**
     * Alternates each armed basic attack between state 8 (when true) and state 9.
     */
    private boolean swapAttack;
    private boolean specialReady;
    /**
     * Updates spent waiting in state 21; a press in that state resets it, and above 20 the chain
     * ends through resetCombo.
     */
    private int waitTime;
    /**
     * Hits in the current chain: a press in state 21 with fewer than 2 gives state 22 or 23 and
     * adds one, with 2 or more gives finisher 24 or 25; update ends the chain once it reaches 5.
     */
    private int comboHits;
    /**
     * Set when the chain starts in state 20; resetCombo does nothing unless it is set, which keeps
     * it from forcing state 0 outside a chain.
     */
    private boolean comboReady;
    private boolean turning;
    private boolean stunned;
    /**
     * -1 when no target is held; state 39 clears it on every update and again when the state is
     * left.
     */
    private int target;
    /**
     * Opened when state 11 or 12 is left; while open, the attack key in state 0 gives state 10.
     * comboTicks passes 4 after five key passes, and the sixth pass closes the window before the
     * key is read.
     */
    private boolean inCombo;
    private int comboTicks;
    private boolean autoAttack;
    /**
     * Raised each time state 6 is left and returned by getHitCount; zeroed while in state 2 or 19
     * and whenever comboTimer passes 80.
     */
    private int comboCount;
    /**
     * Counts every update and is only reset with comboCount, so comboCount is cleared at most 81
     * updates after the last reset, however recently it grew.
     */
    private int comboTimer;
    /**
     * Copied from GameController.lastKeyAlt each update; passed to onKeyReleased and read directly
     * by state 33.
     */
    private int lastKeyAlt;
    private int lastKey;
    /**
     * Set by setEnergy; in states 34 and 35 after startPause it shrinks every update and serves as
     * the lift, and the state ends once it is zero or less.
     */
    private int energy;
    /**
     * Horizontal limits from setRangeX; clampPosition keeps x 16 units inside them.
     */
    private int leaveMinX;
    private int leaveMaxX;
    /**
     * Lower limit from setBounds or setDownY; passing it leads clampPosition to state 4 in most
     * states.
     */
    private int downY;
    private int upY;
    private int rangeWarnings;
    /**
     * Key texts allowed through while setControlled is on; update compares against the decimal
     * text of lastKeyAlt.
     */
    private ValueList keyList;
    /**
     * Acts as a vertical lift: getHitHeight adds it to extraTime, and draw and the hit box raise
     * the sprite by that sum. update zeroes it at the start of every call, so states that keep a
     * height recompute it each update.
     */
    private int offsetX;
    private int reserveOffset;
    /**
     * Cleared on every update in state 17; when set at frame 85 of state 17, getMoveSpeed puts x
     * back to savedX.
     */
    private boolean busy;
    private int savedX;
    /**
     * Curve id passed to MathUtil.arc by states 11 and 17; setAnim sets it to 25 on entering 11
     * and 20 on entering 17.
     */
    private int animId;
    private int animTimer;
    /**
     * While set, draw flips paused every third call to blink the player; update sets and clears it
     * with the invincibility timer.
     */
    private boolean flashing;
    private int reachValue;
    /**
     * Eleven levels indexed by the same slots getAttackPower reads from GameData.baseDamage and
     * GameData.damageGrowth.
     */
    public int[] skillLevels;
    /**
     * Chosen at random on entering 6, 19, 2, 36 or 45; state 6 uses it to show frames 18 and 19 in
     * place of 14 and 15.
     */
    private boolean altAnim;
    private int reserveStep;
    /**
     * Updates per animation frame; with frameCount, tick > frameCount * frameDiv - 1 means one
     * full pass of the animation has been shown.
     */
    private int frameDiv;
    private int frameCount;
    private boolean hitPaused;
    /**
     * Added to the lift by getHitHeight; setTimer sets it, and setState and a fall into state 4
     * zero it.
     */
    private int extraTime;
    /**
     * Set by startPause and cleared by every setState; in states 34 and 35 it swaps the fixed
     * 10-update exit for the energy countdown.
     */
    private boolean finished;
    private boolean specialEnabled;
    /**
     * update checks this only when setControlled is off; while controlled, keyList alone decides
     * whether keys are handled.
     */
    private boolean inScript;

    static {
        int[] zeros = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The shared flags start cleared when the class loads and are common to every Player
        // instance.
        airborne = false;
        frozen = false;
        blinkCounter = 0;
        int[] offsetsX = {0, 30, 30, 90, 120, 120, 180, 210, 210};
        int[] offsetsY = {0, -50, 50, 0, -50, 50, 0, -50, 50};
        int[] swingX = {72, 36, 0, -36, -72, -36, 0, 36};
        int[] swingY = {0, -15, -30, -15, 0, 15, 30, 15};
    }

    /**
     * Sets the shared frozen flag for every player: key passes then charge 10 damage and force
     * state 6 or 2, and draw adds the pendingAction overlay.
     */
    public static void setDebug(boolean debug) {
        frozen = debug;
    }

    /** While a script runs (GameController's script mode) the player reads no keys. */
    public final void setFrozen(boolean inScript) {
        this.inScript = inScript;
    }

    /**
     * Builds a player of the given kind at a fixed start position; kind 21 gets 100 health and 20
     * attack, any other kind 150 and 15, replacing the defaults set above.
     */
    public Player(int kindId) {
        super();
        int[] unlocked = {1, 1, 1, 0, 0, 0, 0, 0};

        this.baseAttack = 100;

        this.baseHealth = 100;

        this.damageTaken = 0;

        this.cost = 0;

        this.phase = 0;

        this.skill = 0;

        this.reserve = 0;

        this.reserveFlag = false;

        this.baseWeight = 5;

        int[] steps = {20, 40, 60, 80, 100, 60, 30, 0, 0, 0, 0, 0, 0};

        this.paused = false;

        this.effectActive = false;

        this.effectFrame = 0;

        this.keyCount = 0;

        this.parryTimer = 0;

        this.keyPending = false;

        this.keyTicks = 0;

        // Same value that state 1 ignores as a key, so nothing counts as a second press before a
        // first one.
        this.lastKeyCode = 268435455;

        this.swapAttack = true;

        this.waitTime = 0;

        this.stunned = false;

        this.target = -1;

        this.inCombo = false;

        this.comboTicks = 0;

        this.autoAttack = true;

        this.comboCount = 0;

        this.comboTimer = 0;

        this.rangeWarnings = 0;

        this.keyList = new ValueList();

        this.offsetX = 0;

        this.reserveOffset = 0;

        this.savedX = 0;

        this.animId = 0;

        this.animTimer = 5;

        this.flashing = false;

        this.reachValue = 0;

        this.altAnim = false;

        this.reserveStep = 0;

        this.frameDiv = 1;

        this.frameCount = 0;

        this.hitPaused = false;

        this.finished = false;

        this.specialEnabled = false;

        // Fixed start position; callers can move it later with setPosition or setX.
        setPosition(755, 126);

        this.type = (byte) kindId;

        // state still holds its default 0 here, so the leaving switch in setState does nothing;
        // the call only clears the timers, airborne and tick.
        this.setState((byte) 0);

        this.baseHealth = this.type == 21 ? 100 : 150;

        this.baseAttack = this.type == 21 ? 20 : 15;

        this.damageTaken = 0;

        // One slot for each GameData damage entry that getAttackPower reads, indices 0 to 10.
        this.skillLevels = new int[11];

        // Replaces the 0 set above; key 55 only acts when phase is above zero, so no phase skill
        // is ready until setPhase is called.
        this.phase = -1;

        this.hitBox = new Rect();
    }

    public final void setTier(int t) {
        this.tier = t;
    }

    public final int getTier() {
        return this.tier;
    }


    /**
     * True only in state 7, the state that moveToward and the direction keys use.
     */
    public final boolean isBlocking() {
        return this.state == 7;
    }

    /**
     * Answers from state 42 or the frame update last picked: any frame in the first list, frames
     * 182, 183 and 643 only in state 14, and frames 96 to 107 or 7 to 9 in any state. For example
     * frame 183 in state 10 gives false, and frame 100 gives true in every state.
     */
    public final boolean isActionable() {
        if (this.state == 42) {
            return true;
        }

        switch (this.frame) {
            case 26:
            case 42:
            case 43:
            case 67:
            case 68:
            case 69:
            case 75:
            case 79:
            case 176:
            case 178:
            case 184:
            case 185:
            case 188:
                break;

            case 182:
            case 183:
            case 643:
                if (this.state != 14) {
                    return false;
                }
                break;

            default:
                if (this.frame >= 96 && this.frame <= 107) {
                    return true;
                }
                if (this.frame >= 7 && this.frame <= 9) {
                    return true;
                }
                return false;
        }
        return true;
    }

    /**
     * Lowers damageTaken, which may go below zero until getDamage next clamps it.
     */
    public final void heal(int amount) {
        this.damageTaken -= amount;
    }

    /**
     * Steps up to 4 units on each axis toward the target and never overshoots: x 10 heading for 12
     * ends at 12, not 14. Facing follows horizontal travel; returns whether anything moved this
     * call.
     */
    public final boolean moveToward(int tx, int ty) {
        boolean moving = false;
        int speed = 4;

        if (tx > this.x) {
            this.facingRight = true;
            this.x += speed;
            if (this.x > tx) {
                this.x = tx;
            }
            moving = true;
        }
        if (tx < this.x) {
            this.facingRight = false;
            this.x -= speed;
            if (this.x < tx) {
                this.x = tx;
            }
            moving = true;
        }

        if (this.y > ty) {
            this.y -= speed;
            if (this.y < ty) {
                this.y = ty;
            }
            moving = true;
        }
        if (this.y < ty) {
            this.y += speed;
            if (this.y > ty) {
                this.y = ty;
            }
            moving = true;
        }

        if (moving) {
            // Enters 7 only once, so tick keeps counting and the walk animation plays instead of
            // restarting each step.
            if (this.state != 7) {
                this.setState((byte) 7);
            }
        } else {
            // Called on every step once the target is reached, so tick and the timers are reset
            // again on each such call.
            this.setState((byte) 0);
        }

        return moving;
    }

    /**
     * Draws, in order, the image at the unraised position, the state 43 image, the main sprite,
     * the frozen overlay and the hit effect. It also writes hitOffsetX, hitOffsetY and the effect
     * fields, so the effect advances once per draw call.
     */
    public final void draw() {
        // blinks every third call while flashing
        if (this.flashing && ++blinkCounter % 3 == 0) {
            // paused is public and hides the player entirely; when invincibility runs out, update
            // sets it false so the player does not stay hidden.
            this.paused = !this.paused;
            blinkCounter = 0;
        }
        if (this.paused) {
            return;
        }
        if (this.state == 4) {
            return;
        }
        if (this.frame < 0) {
            return;
        }
        // While not grounded, outside state 33, image 2 of role 0 is drawn at y plus 2 with no
        // lift, anchored at its bottom centre.
        if (!this.grounded && this.state != 33) {
            getRole(0).getCachedImage(2);
            if (roles[0].currentImage != null) {
                Graphics g = GameCanvas.graphics;
                g.drawImage(roles[0].currentImage, LevelScene.toViewX(this.x),
                    LevelScene.toViewY(this.y) + 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        if (this.state == 43) {
            getRole(0).getCachedImage(12);
            GameCanvas.graphics.drawImage(roles[0].currentImage, LevelScene.toViewX(this.x), LevelScene.toViewY(this.y), Graphics.TOP | Graphics.HCENTER);
        }
        // The sprite is drawn at y minus getHitHeight, so the lift raises it; facing right picks
        // flip code 2, and kind 21 passes -1 where other kinds pass 1.
        roleStore.select(this.frame);
        roleStore.setGroupKey(getKind(), this.phase, 0);
        roleStore.drawGroup(LevelScene.toViewX(this.x) + this.drawOffsetX, LevelScene.toViewY(this.y - this.getHitHeight()) + this.drawOffsetY, 3, this.facingRight ? 2 : 0, this.type == 21 ? -1 : 1, 100);

        if (frozen && this.pendingAction > 0) {
            roleStore.select(this.pendingAction);
            // Shifts the overlay 3 units away from the facing side.
            int ddx = this.facingRight ? -3 : 3;
            roleStore.drawGroup(LevelScene.toViewX(this.x) + ddx,
                LevelScene.toViewY(this.y - this.getHitHeight()) + this.drawOffsetY,
                3, this.facingRight ? 2 : 0, 2, 100);
        }
        // Frames listed here set where the hit effect appears; any other frame cancels the effect
        // only when it has not started, so an effect in progress still shows its second image.
        switch (this.frame) {
            case 7:
            case 8:
            case 195:
                this.hitOffsetX = -20;
                this.hitOffsetY = -23;
                break;
            case 26:
            case 185:
                this.hitOffsetX = -17;
                this.hitOffsetY = -32;
                break;
            case 67:
            case 68:
            case 69:
                this.hitOffsetX = -24;
                this.hitOffsetY = -5;
                break;
            case 75:
                this.hitOffsetX = 32;
                this.hitOffsetY = -25;
                break;
            case 176:
                this.hitOffsetX = -20;
                this.hitOffsetY = -33;
                break;
            case 178:
                this.hitOffsetX = -20;
                this.hitOffsetY = -33;
                break;
            case 184:
                this.hitOffsetX = -20;
                this.hitOffsetY = -33;
                break;
            case 190:
                this.hitOffsetX = -19;
                this.hitOffsetY = -36;
                break;
            case 204:
            case 205:
                this.hitOffsetX = -23;
                this.hitOffsetY = -23;
                break;

            default:
                if (effectFrame == 0) {
                    effectActive = false;
                }
                break;
        }
        // The effect shows image 0 then image 1 of role 0 over two draw calls and then stops.
        // Facing right with hitOffsetX -20 places it 20 units right of the player.
        if (effectActive) {
            int ex = LevelScene.toViewX(x)
                + (facingRight ? -hitOffsetX : hitOffsetX);
            // Subtracts the lift but not extraTime, unlike the main sprite.
            int ey = LevelScene.toViewY(y) + hitOffsetY - offsetX;
            GameCanvas.graphics.drawImage(roles[0].getCachedImage(0 + effectFrame), ex, ey, 3);
            effectFrame++;
            if (effectFrame > 1) {
                effectActive = false;
                effectFrame = 0;
            }
        }

        GameCanvas.graphics.setColor(0xFFF000);

    }

    /**
     * Arms the hit effect from its first image; draw cancels it unless the current frame is one of
     * those it lists.
     */
    public final void startEffect() {
        if (state == 25) {
            System.out.println(" start effect");
        }
        this.effectActive = true;
        this.effectFrame = 0;
    }

    /**
     * Tests whether the current attack state reaches a target at (targetX, targetY). Most states
     * need a horizontal gap under getRange and a vertical gap under 6; states not listed never
     * hit.
     */
    public final boolean checkHit(int targetX, int targetY, Rect targetBox) {
        // When grounded the lift is added to y for the vertical comparison; otherwise y is used as
        // is.
        int selfY = this.grounded ? this.y + this.offsetX : this.y;
        // Cleared on every call, so isHit reports only the latest check.
        this.hit = false;

        switch (this.state) {
            case 8:
            case 9:
            case 20:
            case 39:
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 6) {
                    // direction * (x - targetX) > 0 means the target is on the facing side: facing
                    // right gives -1, and x 100 with targetX 130 gives -1 * -30 = 30, a hit.
                    int direction = this.facingRight ? -1 : 1;
                    if (direction * (this.x - targetX) > 0) {
                        return true;
                    }
                }
                break;
            case 10:
            case 18:
            case 30:
            case 31:
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 6) {
                    int direction = this.facingRight ? -1 : 1;
                    if (direction * (this.x - targetX) > 0) {
                        this.hit = true;
                        return true;
                    }
                }
                break;
            // Grounded, only the hit boxes decide and facing is ignored; airborne, the usual range
            // and facing test applies.
            case 11:
            case 42:
                if (this.grounded) {
                    // Grounded, this hits when the boxes overlap.
                    if (!this.hitBox.intersects(targetBox)) {
                        return false;
                    }
                    this.hit = true;
                    return true;
                }
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 6) {
                    int direction = this.facingRight ? -1 : 1;
                    if (direction * (this.x - targetX) > 0) {
                        this.hit = true;
                        return true;
                    }
                }
                break;
            // State 13 has no facing test: airborne, anything within range on either side is hit.
            case 13:
                if (this.grounded) {
                    if (this.hitBox.intersects(targetBox)) {
                        this.hit = true;
                        return true;
                    }
                    return false;
                }
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 6) {
                    this.hit = true;
                    return true;
                }
                break;
            // State 14 allows a vertical gap under 12 and has no facing test.
            case 14:
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 12) {
                    this.hit = true;
                    return true;
                }
                break;
            // States 15 and 16 flip the sign test, so they only reach targets behind the player.
            case 15:
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 6) {
                    int direction = this.facingRight ? -1 : 1;
                    if (direction * (this.x - targetX) < 0) {
                        return true;
                    }
                }
                break;
            case 16:
                if (Math.abs(this.x - targetX) < this.getRange()
                    && Math.abs(selfY - targetY) < 6) {
                    int direction = this.facingRight ? -1 : 1;
                    if (direction * (this.x - targetX) < 0) {
                        this.hit = true;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sets depth to the full y, while update sets it to y / 8.
     */
    public final int getCount() {
        this.depth = this.y;
        return this.depth;
    }

    /**
     * Ends a chain by returning to state 0, but only while comboReady is set.
     */
    public final void resetCombo() {
        if (!this.comboReady) {
            return;
        }
        this.comboReady = false;
        this.setState((byte) 0);
    }

    public final int getHitCount() {
        return this.comboCount;
    }

    /**
     * Runs once per update with the last key GameController reported, so its counters advance on
     * every pass whether or not a key is new. The first switch acts on the state at entry; the
     * second reads the state after the first may have changed it, so a direction key in state 0
     * becomes state 7 and then the dash check runs in the same pass.
     */
    private void onKeyPressed(int key) {
        // The combo window is counted here before anything else, so it closes even when this pass
        // does nothing more.
        if (this.inCombo) {
            if (this.comboTicks > 4) {
                this.inCombo = false;
            }
            this.comboTicks++;
        }

        // With the shared frozen flag on, no key is read: each pass outside states 6 and 2 charges
        // 10 damage and enters 6, or 2 once no life is left.
        if (frozen) {
            if (this.state != 6 && this.state != 2) {
                this.takeDamage(10);
                this.setState(this.getRemainingLife() > 0 ? (byte) 6 : (byte) 2);
            }
            return;
        }

        // The first half of a double press expires on the seventh pass after it was recorded.
        if (this.keyPending) {
            this.keyTicks++;
            if (this.keyTicks > 6) {
                this.keyPending = false;
            }
        }

        // The follow-up window only survives in state 0; any other state closes it before it can
        // be used.
        if (this.state != 0) {
            this.waitingAttack = false;
        }

        if (this.waitingAttack) {
            this.parryTimer++;
            if (this.parryTimer > 6) {
                this.waitingAttack = false;
            }
        }

        switch (this.state) {
            case 0:
                switch (key) {
                    // Attack keys are checked in order: open combo window gives 10, stunned gives
                    // 39, then stageMap is notified and the follow-up window, armed attacks and
                    // the unarmed state 15 are tried.
                    case -5:
                    case 53:
                        if (this.inCombo) {
                            this.setState((byte) 10);
                        } else if (this.stunned) {
                            this.setState((byte) 39);
                        } else {
                            GameController.stageMap.onAttack();
                            if (this.waitingAttack) {
                                this.setState((byte) 16);
                                this.waitingAttack = false;
                            } else if (this.armed) {
                                // A ready special starts chain state 20 only when both
                                // specialEnabled and autoAttack are set, and otherwise gives state
                                // 10; either way the ready flag is used up.
                                if (this.specialReady) {
                                    if (this.specialEnabled && this.autoAttack) {
                                        this.comboReady = true;
                                        this.waitTime = 0;
                                        this.comboHits = 0;
                                        this.setState((byte) 20);
                                        this.turning = true;
                                    } else {
                                        this.setState((byte) 10);
                                    }
                                    this.specialReady = false;
                                } else {
                                    this.setState(this.swapAttack ? (byte) 8 : (byte) 9);
                                    this.swapAttack = !this.swapAttack;
                                }
                            } else {
                                this.setState((byte) 15);
                            }
                        }
                        break;

                    case -4:
                    case -3:
                    case -2:
                    case 52:
                    case 54:
                    case 56:
                        // game.overrideMove blocks these direction keys from starting the walk; -1
                        // and 50 below start it regardless.
                        if (!game.overrideMove) {
                            this.setState((byte) 7);
                        }
                        break;
                    case -1:
                    case 50:
                        this.setState((byte) 7);
                        break;

                    case 48:
                        // Kind 21 goes to state 13 and other kinds to 18; leaving either of those
                        // states charges health in setState.
                        this.setState(this.type == 21 ? (byte) 13 : (byte) 18);
                        break;
                    case 49:
                        // Keys 49 and 51 give state 11 facing left and right respectively.
                        this.setState((byte) 11);
                        this.facingRight = false;
                        break;
                    case 51:
                        this.setState((byte) 11);
                        this.facingRight = true;
                        break;

                    case 55:
                        // Phases 1 and 2 only change state; phases 3 to 5 also call
                        // game.onSkillCast. Zero, negative or higher values do nothing.
                        if (this.phase > 0) {
                            switch (this.phase) {
                                case 1:
                                    this.setState((byte) 30);
                                    break;
                                case 2:
                                    this.setState((byte) 31);
                                    break;
                                case 3:
                                    this.setState((byte) 32);
                                    game.onSkillCast();
                                    break;
                                case 4:
                                    this.setState((byte) 48);
                                    game.onSkillCast();
                                    break;
                                case 5:
                                    this.setState((byte) 47);
                                    game.onSkillCast();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 57:
                        // Same mapping as key 55 but driven by the skill value from setSkillValue.
                        if (this.skill > 0) {
                            switch (this.skill) {
                                case 1:
                                    this.setState((byte) 30);
                                    break;
                                case 2:
                                    this.setState((byte) 31);
                                    break;
                                case 3:
                                    this.setState((byte) 32);
                                    game.onSkillCast();
                                    break;
                                case 4:
                                    this.setState((byte) 48);
                                    game.onSkillCast();
                                    break;
                                case 5:
                                    this.setState((byte) 47);
                                    game.onSkillCast();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 11:
            case 35:
            case 40:
            case 42:
                // In these states direction keys only turn the player: 52 or -3 face left, 54 or
                // -4 face right, and the state is kept.
                if (key != 52 && key != -3) {
                    if (key != 54 && key != -4) {
                        break;
                    }
                    this.facingRight = true;
                    break;
                }
                this.facingRight = false;
                break;
            case 12:
                if (key != 52 && key != -3) {
                    if (key != 54 && key != -4) {
                        break;
                    }
                    this.facingRight = true;
                    break;
                }
                this.facingRight = false;
                break;
            // A press in the chain wait resets the wait timer. With comboHits 0 or 1 it gives 22
            // for kind 22 or 23 otherwise and counts the hit; with comboHits 2, the third press,
            // it gives finisher 24 or 25.
            case 21:
                switch (key) {
                    case -5:
                    case 53:
                        this.waitTime = 0;
                        if (this.comboHits >= 2) {
                            this.setState(this.type == 22 ? (byte) 24 : (byte) 25);
                        } else {
                            this.setState(this.type == 22 ? (byte) 22 : (byte) 23);
                            this.comboHits++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        switch (this.state) {
            case 0:
            case 7:
                switch (key) {
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        if (!game.overrideMove) {
                            // a second press of the same direction within 6 ticks starts a dash
                            if (!this.keyPending) {
                                this.keyPending = true;
                                this.lastKeyCode = key;
                                this.keyTicks = 0;
                                // The first press is only recorded; returning leaves the state
                                // unchanged.
                                return;
                            }
                            // A second press of the same key while keyTicks is still under 6
                            // starts the dash in state 1.
                            if (this.keyTicks < 6 && this.lastKeyCode == key && this.keyPending) {
                                this.setState((byte) 1);
                                this.keyPending = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 1:
                switch (key) {
                    case -5:
                    case 53:
                        // An attack key during the dash gives 14 for kind 21 or 17 otherwise; any
                        // other key except the no-key value ends the dash in state 0.
                        this.setState(this.type == 21 ? (byte) 14 : (byte) 17);
                        return;
                    default:
                        if (key != 268435455) {
                            this.setState((byte) 0);
                        }
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Handles the released-key value once per update. A direction here keeps a walk going and
     * turns the player; in state 7 any other value returns to state 0.
     */
    private void onKeyReleased(int key) {
        this.keyCount++;
        // While walking, 54 or -4 face right and 52 or -3 face left.
        if (this.state == 7) {
            switch (key) {
                case -4:
                case 54:
                    if (!this.facingRight) {
                        this.facingRight = true;
                    }
                    break;
                case -3:
                case 52:
                    if (this.facingRight) {
                        this.facingRight = false;
                    }
                    break;
                default:
                    break;
            }
        }
        switch (this.state) {
            case 0:
                switch (key) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 50:
                    case 52:
                    case 54:
                    case 56:
                        // From idle, any of the eight direction values starts the walk unless
                        // game.overrideMove is set.
                        if (!game.overrideMove) {
                            this.setState((byte) 7);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (key) {
                    case -4:
                    case -3:
                    case 52:
                    case 54:
                        return;
                    case -2:
                    case -1:
                    case 50:
                    case 56:
                        return;
                    default:
                        // Only non-direction values stop the walk, so the walk lasts as long as a
                        // direction value keeps being reported.
                        this.setState((byte) 0);
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Keeps the player inside the range and bounds and turns falls past downY into state 4; state
     * 4 itself is left untouched.
     */
    public final void clampPosition() {
        if (this.state == 4) {
            return;
        }
        // x is kept 16 units inside the leave range and y at least 16 below upY; the lower 16-unit
        // clamp applies only on stage 12.
        if (this.x < this.leaveMinX + 16) {
            this.x = this.leaveMinX + 16;
        }
        if (this.x > this.leaveMaxX - 16) {
            this.x = this.leaveMaxX - 16;
        }
        if (this.y < this.upY + 16) {
            this.y = this.upY + 16;
        }
        if (game.stage == 12 && this.y > this.downY - 16) {
            this.y = this.downY - 16;
        }

        // Outside states 33 and 7, passing downY leads to state 4 rather than a clamp. For example
        // with downY 200, grounded, y 190 and no lift, 190 > 184 triggers the fall.
        if (this.state != 33 && this.state != 7) {
            // Idle with y already below downY falls into state 4 at once.
            if (this.state == 0 && this.y > this.downY) {
                this.setState((byte) 4);
                this.offsetX = 0;
                this.extraTime = 0;
                return;
            }
            if (this.grounded) {
                if (this.y - this.getHitHeight() > this.downY - 16) {
                    System.out.println("null" + "  mapy=" + this.y + " downy=" + (this.downY));
                    this.setState((byte) 4);
                    this.offsetX = 0;
                    this.extraTime = 0;
                }
            } else if (this.y - this.getHitHeight() > this.downY) {
                System.out.println("null" + "  mapy=" + this.y + " downy=" + (this.downY));
                this.setState((byte) 4);
                this.offsetX = 0;
                this.extraTime = 0;
            }
            if (this.y < this.upY) {
                this.y = this.upY;
            }
            return;
        }
        // States 33 and 7 are clamped into [upY, downY] and never fall.
        if (this.y > this.downY) {
            this.y = this.downY;
        }
        if (this.y < this.upY) {
            this.y = this.upY;
        }
    }

    /**
     * Sets the vertical band that clampPosition enforces.
     */
    public final void setBounds(int up, int down) {
        this.downY = down;
        this.upY = up;
    }

    /**
     * Stores the horizontal range. When the old maximum was above 1000 and the new one is below
     * 900, a counter rises; after 20 such calls every later one prints a stack trace, and the
     * exception is caught here so the range is still stored.
     */
    public final void setRangeX(int minX, int maxX) {
        if (this.leaveMaxX > 1000 && maxX < 900) {
            this.rangeWarnings++;
            if (this.rangeWarnings > 20) {
                try {
                    throw new RuntimeException("465");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        this.leaveMinX = minX;
        this.leaveMaxX = maxX;
    }

    /**
     * Stores the curve id read by MathUtil.arc in states 11 and 17 and resets animTimer to 5.
     */
    private void setAnim(int anim, int speed) {
        this.animTimer = 5;
        this.animId = anim;
    }

    /**
     * Advances the player one step: invincibility timer, lift reset, combo counter, timed exits of
     * the current state, key handling, per-state frame and motion, then tick, hit box and depth.
     * Exits run before key handling, so a state entered from a key shows its first frame in this
     * same call with tick 0.
     */
    public final void update() {
        // Invincibility counts whole seconds since invincibleStart modulo 60: started at 100 s, at
        // 108 s the result is 8 and the player keeps flashing, at 110 s it is 10 and invincibility
        // ends.
        if (GameController.invincible) {
            String elapsed = (GameController.getElapsedSeconds() - GameController.invincibleStart) % 60L + "=时间";
            System.out.println(elapsed);
            if ((GameController.getElapsedSeconds() - GameController.invincibleStart) % 60L >= 10L) {
                GameController.invincible = false;
                this.paused = false;
                this.flashing = false;
            } else {
                this.flashing = true;
            }
        }
        // The lift is rebuilt from zero each update by whichever state sets it below.
        this.offsetX = 0;

        this.comboTimer++;

        if (this.state == 19 || this.state == 2) {
            this.comboCount = 0;
            this.comboTimer = 0;
        }
        if (this.comboTimer > 80) {
            this.comboCount = 0;
            this.comboTimer = 0;
        }

        // Keys are copied first, so both key handlers and state 33 see the same values for this
        // update.
        this.lastKey = GameController.lastKey;
        this.lastKeyAlt = GameController.lastKeyAlt;

        switch (this.state) {
            case 2:
                break;

            case 3:
                // The frame switch for state 3 sets neither frameCount nor frameDiv, so this test
                // uses whatever the previous state left there.
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 4);
                }
                break;
            case 6:
            case 8:
            case 10:
            case 13:
            case 14:
                // Plays the animation once and returns to idle: state 8 with 4 frames at 1 update
                // each shows ticks 0 to 3, and at tick 4, 4 > 3 sends it to state 0.
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 0);
                }
                break;
            case 9:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 0);
                }
                break;
            case 12:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 0);
                }
                break;
            case 15:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    // Ending state 15 opens the follow-up window for the attack key.
                    this.setState((byte) 0);
                    this.waitingAttack = true;
                    this.parryTimer = 0;
                }
                break;
            case 16:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 0);
                    // Ending state 16 turns the player around, back to the facing before the
                    // backward attack.
                    this.facingRight = !this.facingRight;
                }
                break;
            case 17:
                this.busy = false;
                break;
            case 19:
                // State 19 holds its last frame for 10 more updates before returning to idle.
                if (this.tick > this.frameCount * this.frameDiv - 1 + 10) {
                    this.setState((byte) 0);
                }
                break;
            case 20:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 21);
                }
                break;
            case 21:
                // The chain wait lasts up to 20 updates without a press; then resetCombo returns
                // to idle.
                this.waitTime++;
                if (this.waitTime > 20) {
                    this.resetCombo();
                }
                break;
            case 22:
            case 23:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    // After a chain attack ends, five counted hits finish the chain; otherwise it
                    // waits again in state 21.
                    if (this.comboHits >= 5) {
                        this.resetCombo();
                    } else {
                        this.setState((byte) 21);
                    }
                }
                break;
            case 24:
            case 25:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.resetCombo();
                }
                break;
            case 39:
                // Clears the target on every update of state 39, then shares the timed exit of the
                // states below.
                this.target = -1;
                // falls through
            case 26:
            case 30:
            case 31:
            case 32:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 0);
                }
                break;
            case 27:
                // Kind change: after 10 updates the kind toggles between 21 and 22 with that
                // kind's health and attack, then states 28 and 29 each last 10 updates before
                // idle.
                if (this.tick > 10) {
                    int targetKind = (this.getKind() == 21) ? 22 : 21;
                    if (targetKind == 0) {
                        throw new RuntimeException();
                    }
                    this.type = (byte) targetKind;
                    this.baseHealth = targetKind == 21 ? 100 : 150;
                    this.baseAttack = targetKind == 21 ? 20 : 15;
                    this.setState((byte) 28);
                }
                break;
            case 28:
                if (this.tick > 10) {
                    this.setState((byte) 29);
                }
                break;
            case 29:
                if (this.tick > 10) {
                    this.setState((byte) 0);
                }
                break;
            case 34:
                // After startPause the state waits for the energy countdown and then enters 46;
                // without it, it falls into state 4 after 10 updates.
                if (this.finished) {
                    if (this.energy <= 0) {
                        this.offsetX = 0;
                        this.setState((byte) 46);
                    }
                } else {
                    if (this.tick > 10) {
                        this.setState((byte) 4);
                    }
                }
                break;
            // After the energy runs out, an airborne player enters 26. A grounded one enters 40 or
            // 50 from the map attribute 16 units below its feet, and isComboReady is true in state
            // 35, so that branch gives 40.
            case 35:
                if (this.finished) {
                    if (this.energy <= 0) {
                        this.offsetX = 0;
                        if (!this.grounded) {
                            this.setState((byte) 26);
                        } else {
                            TileMap d = LevelScene.mapData;
                            if (d.getAttribute(
                                d.indexAt(x, y + 16)) == -1) {
                                this.setState(
                                    this.isComboReady() ? (byte) 40 : (byte) 50);
                            } else {
                                this.setState((byte) 26);
                            }
                        }
                    }
                } else {
                    if (this.tick > 10) {
                        this.setState((byte) 4);
                    }
                }
                break;
            case 36:
                // State 36 blinks for 20 updates and then enters 4, which counts a death in
                // setState.
                if (this.tick > 20) {
                    this.setState((byte) 4);
                }
                break;
            case 44:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 4);
                }
                break;
            case 45:
                // Only an airborne player leaves 45 here: to 3 with no life left, otherwise to 26.
                if (!this.grounded && this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState(
                        this.getRemainingLife() <= 0 ? (byte) 3 : (byte) 26);
                }
                break;
            case 46:
            case 52:
                // After 10 extra updates, 26 if life remains; otherwise 36, which leads to 4.
                if (this.tick > this.frameCount * this.frameDiv - 1 + 10) {
                    if (this.getRemainingLife() > 0) {
                        this.setState((byte) 26);
                    } else {
                        this.setState((byte) 36);
                    }
                }
                break;
            case 47:
            case 48:
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    this.setState((byte) 0);
                }
                break;
            default:
                break;
        }

        // Without setControlled keys are handled only while LevelScene.scrolling is set and no
        // script runs; with it, only when keyList holds the released key's text.
        if (!this.moving) {
            if (LevelScene.scrolling && !this.inScript) {
                this.onKeyPressed(this.lastKey);
                this.onKeyReleased(this.lastKeyAlt);
            }
        } else if (keyList.contains(lastKeyAlt + "")) {
            this.onKeyPressed(this.lastKey);
            this.onKeyReleased(this.lastKeyAlt);
        }

        this.reserveStep = 0;
        // Cleared before the frame switch, so an overlay has to be set again after update to show
        // on the next draw.
        this.pendingAction = -1;
        switch (this.state) {
            case 0:
                frameDiv = 1;
                frameCount = 4;
                // Idle cycles frames 197 to 200, one per update.
                frame = 197 + tick / frameDiv % 4;
                break;
            case 1:
                frameDiv = 1;
                frameCount = 6;
                frame = 135 + tick / frameDiv % frameCount;
                break;
            case 2:
                frameDiv = 1;
                frameCount = 4;
                frame = 48 + tick / frameDiv % frameCount;
                if (this.tick > this.frameCount * this.frameDiv - 1) {
                    frame = 51;
                }
                if (this.grounded && this.tick > 5) {
                    frame = 50;
                }
                // Lift follows MathUtil.arc(4, 20, tick); once it is at most 10 after tick 4 the
                // state becomes 52.
                offsetX = MathUtil.arc(4, 20, this.tick);
                if (this.offsetX <= 10 && this.tick > 4) {
                    setState((byte) 52);
                }
                break;
            case 3:
                // Blinks: ticks 0 and 1 give frame 54, ticks 2 and 3 give -1, which draw skips.
                this.frame = this.tick / 2 % 2 == 1 ? -1 : 54;
                break;
            case 5:
                frameDiv = 2;
                frameCount = 4;
                frame = 174;
                break;
            case 6:
                frameDiv = 1;
                frameCount = 2;
                if (this.altAnim) {
                    frame = 18 + tick / frameDiv % frameCount;
                    break;
                }
                frame = 14 + tick / frameDiv % frameCount;
                break;
            case 7:
            case 27:
            case 29:
                frameDiv = 2;
                frameCount = 4;
                // States 7, 27 and 29 share walk frames 320 to 323 at two updates each; tick 5
                // gives 320 + 2 = 322.
                frame = 320 + tick / frameDiv % 4;
                break;
            case 8:
                frameDiv = 1;
                frameCount = 4;
                frame = 174 + tick / frameDiv % frameCount;
                break;
            case 9:
                frameDiv = 1;
                frameCount = 5;
                frame = 177 + tick / frameDiv % frameCount;
                break;
            case 10:
                frameDiv = 1;
                frameCount = 4;
                frame = 182 + tick / frameDiv % frameCount;
                break;
            case 11:
                frameDiv = 1;
                frameCount = 9;
                frame = 62 + tick / frameDiv % frameCount;
                // Frames 62 to 70, held at 70 once the nine frames have played.
                if (this.tick > frameCount - 1) {
                    frame = 70;
                }
                if (this.tick > 1) {
                    if (this.grounded) {
                        // Grounded, the jump moves y itself by MathUtil.rise each update from tick
                        // 2; airborne it sets the lift with the curve chosen in setAnim.
                        this.y -= MathUtil.rise(6, 50, this.tick - 2);
                    } else {
                        this.offsetX = MathUtil.arc(animTimer, animId,
                            this.tick - 1);
                        if (this.getHitHeight() < 16 && this.tick > 5) {
                            // The nested update runs a full pass in state 26, key handling
                            // included, and this call still adds one to tick afterwards, so tick
                            // ends at 2 rather than 1.
                            this.setState((byte) 26);
                            this.update();
                        }
                    }
                }
                // A grounded jump turns into state 42 at tick 7 with no lift, and setState folds
                // any remaining height into y.
                if (this.grounded && this.tick == 7) {
                    this.setState((byte) 42);
                    this.offsetX = 0;
                }
                break;
            case 12:
                frameDiv = 1;
                frameCount = 9;
                frame = 62 + tick / frameDiv % frameCount;
                // From tick 2 to 10 the frame stays at 65; airborne the lift is four times
                // MathUtil.curve, and it never drops below 1 in that span.
                if (this.tick > 1 && this.tick < 11) {
                    frame = 65;
                    if (grounded) {
                        this.y -= MathUtil.rise(6, 54, this.tick - 2);
                    } else {
                        this.offsetX = MathUtil.curve(this.tick - 2, 9, 2, 3) << 2;
                    }
                    if (this.getHitHeight() < 1) {
                        this.offsetX = 1;
                    }
                }
                if (this.grounded && this.tick == 7) {
                    this.setState((byte) 40);
                    this.offsetX = 0;
                }
                break;
            case 13:
                frameDiv = 1;
                frameCount = 22;
                frame = 91 + tick / frameDiv % frameCount;
                if (this.tick > 1 && this.tick < 21) {
                    // Lift is four times MathUtil.curve over ticks 2 to 20, and the lift is cut
                    // back to 35 whenever the total height exceeds 35.
                    this.offsetX = MathUtil.curve(this.tick - 2, 20, 1, 8) << 2;
                    if (this.getHitHeight() > 35) {
                        this.offsetX = 35;
                    }
                }
                break;
            case 14:
                frameDiv = 1;
                frameCount = 7;
                frame = 40 + tick / frameDiv % frameCount;
                break;
            case 15:
            case 16:
                frameDiv = 2;
                frameCount = 3;
                frame = 74 + tick / frameDiv % frameCount;
                break;
            case 17:
                frameDiv = 1;
                frameCount = 7;
                frame = 82 + tick / frameDiv % frameCount;
                if (this.tick > frameCount * frameDiv - 1) {
                    frame = 89;
                }
                // From the second frame on, the lift follows arc with curve 20 from setAnim.
                if (frame > 82) {
                    this.offsetX = MathUtil.arc(animTimer, animId, tick - 1);
                    // Landing is checked once the lift is under 10 after tick 5: airborne gives
                    // 26, a map attribute of -1 under the feet gives 40 or 50, and isComboReady is
                    // false in state 17, so that branch gives 50.
                    if (this.offsetX < 10 && this.tick > 5) {
                        if (!grounded) {
                            setState((byte) 26);
                            break;
                        }
                        TileMap d = LevelScene.mapData;
                        if (d.getAttribute(d.indexAt(x, y)) == -1) {
                            this.setState(
                                this.isComboReady() ? (byte) 40 : (byte) 50);
                            break;
                        }
                        setState((byte) 26);
                    }
                }
                break;
            case 18:
                frameDiv = 1;
                frameCount = 10;
                frame = 2 + tick / frameDiv % frameCount;
                if (tick > frameCount - 1) {
                    frame = 11;
                }
                if (this.tick > 1) {
                    // Lift follows MathUtil.arc(5, 20, tick - 2) from tick 2.
                    this.offsetX = MathUtil.arc(5, 20, this.tick - 2);
                }
                if (this.tick > 5 && this.offsetX < 10 && !grounded) {
                    setState((byte) 26);
                }
                // Grounded, the state ends in 40 once MathUtil.landed is set after tick 1.
                if (this.grounded && this.tick > 1 && MathUtil.landed) {
                    this.setState((byte) 40);
                    this.offsetX = 0;
                }
                // Frames 4 to 6 are shown as 7, so the sequence runs 2, 3, 7, 7, 7, 7, 8 and on.
                if (MathUtil.inRange(4, 6, frame)) {
                    frame = 7;
                }
                break;
            case 19:
                frameDiv = 1;
                frameCount = 2;
                frame = 16 + tick / frameDiv % frameCount;
                if (tick > frameDiv * frameCount - 1) {
                    frame = 17;
                }
                break;
            case 20:
                frameDiv = 1;
                frameCount = 2;
                // Chain start plays 193 then holds 194, the frame the wait state 21 also shows.
                frame = 193 + tick / frameDiv % frameCount;
                if (tick > frameDiv * frameCount - 1) {
                    frame = 194;
                }
                break;
            case 21:
                frame = 194;
                break;
            case 22:
                frameDiv = 1;
                frameCount = 3;
                // Chain attacks: 22 uses 203 to 205, 23 uses 194 to 196, finishers 24 and 25 use
                // 212 to 215 and 189 to 190.
                frame = 203 + tick / frameDiv % frameCount;
                break;
            case 23:
                frameDiv = 1;
                frameCount = 3;
                frame = 194 + tick / frameDiv % frameCount;
                break;
            case 24:
                frameDiv = 1;
                frameCount = 4;
                frame = 212 + tick / frameDiv % frameCount;
                break;
            case 25:
                frameDiv = 1;
                frameCount = 2;
                frame = 189 + tick / frameDiv % frameCount;
                break;
            case 26:
            case 55:
                frameDiv = 2;
                frameCount = 1;
                // A single frame, 191, with frameCount 1.
                frame = 191 + tick / frameDiv % frameCount;
                break;
            case 28:
                frame = -1;
                break;
            case 30:
                frameDiv = 2;
                frameCount = 3;
                frame = 186 + tick / frameDiv % frameCount;
                break;
            case 31:
                frameDiv = 2;
                frameCount = 5;
                frame = 77 + tick / frameDiv % frameCount;
                break;
            case 32:
                frameDiv = 2;
                frameCount = 5;
                frame = 55 + tick / frameDiv % frameCount;
                // tick 4 is reached once per entry, so one sprite of kind 13 is spawned 20 units
                // ahead, with the last argument -1 when grounded and 1 otherwise.
                if (this.tick == 4) {
                    int fireX = this.facingRight ? this.x + 20 : this.x - 20;
                    int fireY = this.y;
                    SpritePool.spawn(13, fireX, fireY, facingRight,
                        25, this.grounded ? -1 : 1);
                }
                break;
            case 33:
                frameDiv = 2;
                // Once frame 113 or 114 is showing, the frame only advances while the released key
                // is one of 50, 56, -2 or -1.
                if (lastKeyAlt != 50 && lastKeyAlt != 56
                    && lastKeyAlt != -2 && lastKeyAlt != -1
                    && (frame == 113 || frame == 114)) {
                    break;
                }
                frame = 113 + tick / frameDiv % 2;
                break;
            case 34:
                frame = 64;
                if (this.finished) {
                    // energy drops by 6 times tick, so the step grows each update: energy 60 at
                    // tick 3 gives 42, tick 4 gives 18, tick 5 gives -12, and the next update sees
                    // energy at or below zero and enters 46.
                    this.energy -= 6 * this.tick;
                    this.offsetX = this.energy;
                    if (this.getHitHeight() < 0) {
                        this.offsetX = 0;
                    }
                    break;
                }
                // Without startPause the lift is -20 per tick, which shifts the drawn sprite the
                // opposite way from a positive lift.
                this.offsetX = -this.tick * 20;
                break;
            case 35:
                frame = 64;
                if (this.finished) {
                    // Same countdown as state 34 at a third of the rate.
                    this.energy -= 2 * this.tick;
                    this.offsetX = this.energy;
                    if (this.getHitHeight() < 0) {
                        this.offsetX = 0;
                    }
                    break;
                }
                this.offsetX = -this.tick * 20;
                break;
            case 36:
                // Same blink as state 3.
                frame = this.tick / 2 % 2 == 1 ? -1 : 54;
                break;
            case 37:
                frame = -1;
                break;
            case 38:
                frameDiv = 1;
                frameCount = 2;
                frame = 49 + tick / frameDiv % frameCount;
                if (this.tick > frameCount * frameDiv - 1) {
                    frame = 49;
                }
                // The arc is sampled two ticks ahead; once the lift is under 10 after tick 5 the
                // state becomes 52.
                this.offsetX = MathUtil.arc(4, 20, this.tick + 2);
                if (this.tick > 5 && this.offsetX < 10) {
                    this.setState((byte) 52);
                }
                break;
            case 39:
                frameDiv = 1;
                frameCount = 20;
                // Frames 20 to 39; during frames 29 to 38 the lift follows curve(tick - 9), which
                // starts at tick 9 on frame 29, capped at 32.
                frame = 20 + tick / frameDiv % frameCount;
                if (this.frame >= 29 && this.frame <= 38) {
                    offsetX = MathUtil.curve(this.tick - 9, 10, 2, 1);
                    if (this.offsetX > 32) {
                        this.offsetX = 32;
                    }
                }
                break;
            case 41:
                frame = 64;
                break;
            case 43:
                frame = 197;
                break;
            case 44:
                frameDiv = 2;
                frameCount = 4;
                frame = 294 + tick / frameDiv % frameCount;
                break;
            case 45:
                frameDiv = 1;
                frameCount = 8;
                frame = 47 + tick / frameDiv % frameCount;
                if (this.tick > frameCount * frameDiv - 1) {
                    frame = 54;
                }
                if (this.grounded && this.tick > 5) {
                    frame = 50;
                }
                if (this.tick > 0 && this.tick < 5) {
                    // For ticks 1 to 4 the lift is four times MathUtil.curve; after that update
                    // zeroes it.
                    this.offsetX = MathUtil.curve(this.tick - 1, 4, 8, 3) << 2;
                }
                break;
            case 46:
            case 52:
                frameDiv = 1;
                frameCount = 3;
                frame = 52 + tick / frameDiv % frameCount;
                if (this.tick > frameCount * frameDiv - 1) {
                    frame = 52;
                }
                break;
            case 47:
                frameDiv = 2;
                frameCount = 6;
                // With two updates per frame, tick 4 shows frame 143, and a sprite of kind 14 is
                // spawned then, 20 units ahead.
                frame = 141 + tick / frameDiv % frameCount;
                if (this.tick == 4) {
                    int bx = this.facingRight ? this.x + 20 : this.x - 20;
                    int by = this.y;
                    SpritePool.spawn(14, bx, by, this.facingRight, 40,
                        this.grounded ? -1 : 1);
                }
                break;
            case 48:
                frameDiv = 2;
                frameCount = 6;
                frame = 141 + tick / frameDiv % frameCount;
                // Same timing as state 47, but frame 142 is replaced by 161 and the sprite spawned
                // is kind 15.
                if (frame == 142) {
                    frame = 161;
                }
                if (this.tick == 4) {
                    int bx = this.facingRight ? this.x + 20 : this.x - 20;
                    int by = this.y;
                    SpritePool.spawn(15, bx, by, this.facingRight, 40,
                        this.grounded ? -1 : 1);
                }
                break;
            case 49:
                frameDiv = 1;
                frameCount = 8;
                if (this.tick < 2) {
                    // tick is raised to 2, so this state starts at frame 49 and skips the first
                    // two frames of its sequence.
                    this.tick = 2;
                }
                frame = 47 + tick / frameDiv % frameCount;
                if (this.tick > frameCount * frameDiv - 1) {
                    frame = 54;
                }
                if (this.grounded && this.tick > 5) {
                    frame = 50;
                }
                if (this.tick > 0 && this.tick < 5) {
                    this.offsetX = MathUtil.curve(this.tick - 1, 4, 8, 3) << 2;
                }
                break;
            case 50:
                frame = 50;
                break;
            case 51:
                frameDiv = 1;
                frameCount = 1;
                frame = 49 + tick / frameDiv % frameCount;
                this.offsetX = MathUtil.arc(4, 20, this.tick + 2);
                if (this.tick > 5 && this.offsetX < 10) {
                    this.setState((byte) 52);
                }
                break;
            case 53:
                frame = 49;
                // Lift follows MathUtil.arc(3, 15, tick); once under 2 after tick 4 the state
                // becomes 36.
                offsetX = MathUtil.arc(3, 15, tick);
                if (this.tick > 4 && this.offsetX < 2) {
                    this.setState((byte) 36);
                }
                break;
            case 54:
                frame = 64;
                break;
            default:
                break;
        }

        // Incremented after the frame is chosen, so next update's exit tests compare against the
        // number of updates already shown.
        this.tick++;

        // Built from the position after this update's motion, so checkHit tests the box for this
        // frame.
        this.hitBox.setBounds(this.x - 25, this.y - this.getHitHeight() - 30, 50, 30);

        this.depth = (this.y / 8);
    }

    /**
     * States 2, 40 and 54 use their own values; all others use getMoveSpeed.
     */
    public final int getFallSpeed() {
        switch (this.state) {
            case 2:
                if (this.grounded && this.tick > 5) {
                    return 8;
                }
                return 0;
            case 40:
                // Grows 5 per update and caps at 15: tick 2 gives 10, tick 3 and later give 15.
                if (this.tick * 5 > 15) {
                    return 15;
                }
                return this.tick * 5;
            case 54:
                return 8;
            default:
                return getMoveSpeed();
        }
    }

    /**
     * Movement step for the current state, 0 for any state not handled; state 18 returns a signed
     * value by facing, and state 17 may also move x back.
     */
    public final int getMoveSpeed() {
        switch (this.state) {
            case 1:
                return 12;
            case 2:
                return 6;
            case 7:
                return 4;
            case 11:
                if (this.tick > 2 && this.tick < 11) {
                    // During ticks 3 to 10 the jump steps 6, or 8 on stage 3 in mode 0 with map
                    // variant 2.
                    if (game.stage == 3
                        && GameController.mode == 0
                        && game.mapVariant == 2) {
                        return 8;
                    }
                    return 6;
                }
                break;
            case 12:
                break;
            case 14:
                return 12;
            case 17:
                // A side effect of reading the speed: at frame 85 while busy, x returns to the
                // position stored by setSavedX.
                if (this.frame == 85 && this.busy) {
                    this.x = this.savedX;
                }
                if (this.frame > 82 && this.frame < 90) {
                    return 8;
                }
                break;
            case 18:
                if (this.tick > 1 && this.tick < 21) {
                    return 4 * (this.facingRight ? 1 : -1);
                }
                break;
            case 33:
                return 4;
            case 34:
                return 0;
            case 38:
                return 8;
            case 40:
            case 42:
                // Grows 2 per update and caps at 16: tick 5 gives 10, tick 9 would give 18 and
                // returns 16.
                this.reachValue = this.tick << 1;
                if (this.reachValue > 16) {
                    this.reachValue = 16;
                }
                return this.reachValue;
            case 41:
            case 50:
                return 12;
            case 43:
                return 4;
            case 45:
                if (this.grounded && this.tick > 5) {
                    return 8;
                }
                return 0;
            case 51:
                return 12;
            default:
                break;
        }
        return 0;
    }

    public final void upgradeSkill(int type) {
        // type must be 0 to 10, the size of skillLevels.
        this.skillLevels[type]++;
    }

    /**
     * Sets the extra height added by getHitHeight; the next setState clears it again.
     */
    public final void setTimer(int time) {
        this.extraTime = time;
    }

    /**
     * Leaves the current state and enters newState: clears the timers, applies effects keyed on
     * the old state, counts a death on entering 4, updates airborne, folds height into y for some
     * states, stores the state, sets the arc curve and restarts tick.
     */
    public final void setState(byte newState) {
        this.extraTime = 0;
        this.finished = false;
        this.hitPaused = false;

        // These effects run for the old state even when newState equals it, so re-entering 6 still
        // raises comboCount.
        switch (this.state) {
            case 6:
                this.comboCount++;
                break;
            case 11:
            case 12:
                this.inCombo = true;
                this.comboTicks = 0;
                break;
            case 13:
            case 18:
                // these attacks cost a tenth of the maximum health but never the last point
                if (getMaxHealth() - getDamage() <= getMaxHealth() / 10) {
                    this.damageTaken = getMaxHealth() - 1;
                    break;
                }
                // With a maximum of 250 this charges 25 points, before the random 80 to 120
                // percent scaling in takeDamage, which may not take the last point either.
                this.takeDamage(getMaxHealth() * 10 / 100);
                // takeDamage does nothing while setControlled is on, so then no cost is charged;
                // either way this keeps at least one point of life.
                if (getDamage() >= getMaxHealth()) {
                    this.damageTaken = getMaxHealth() - 1;
                }
                break;
            case 39:
                this.stunned = false;
                this.target = -1;
                break;
            default:
                break;
        }

        if (newState == 4) {
            // Counted on every entry to state 4, repeated entries included.
            Stats.deaths++;
        }

        switch (newState) {
            case 11:
            case 12:
            case 42:
                airborne = true;
                break;
            case 26:
                break;
            case 52:
                // isComboReady here still sees the state being left, because state has not been
                // replaced yet; the nested call then performs the whole transition and this call
                // returns.
                if (LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(x, y)) == -1 && grounded) {
                    this.setState(
                        this.isComboReady() ? (byte) 40 : (byte) 50);
                    return;
                }
                break;
            default:
                airborne = false;
                break;
        }

        switch (newState) {
            case 27:
                // Entering 27 clears both draw offsets.
                this.drawOffsetX = 0;
                this.drawOffsetY = 0;
                break;
            case 40:
            case 46:
                // Converts the current height into y, because update zeroes the lift on the next
                // call and the player would otherwise drop.
                this.y -= this.getHitHeight();
                break;
            case 42:
                this.y -= this.getHitHeight();
                break;
            default:
                break;
        }

        this.state = newState;

        switch (this.state) {
            case 11:
                // Selects the arc curve for the jump in 11 and the dash attack in 17.
                this.setAnim(25, 5);
                break;
            case 17:
                this.setAnim(20, 5);
                break;
            default:
                break;
        }
        // Reset last, after every check that reads tick, so the new state starts at tick 0.
        this.tick = 0;

        if (newState == 6 || newState == 19 || newState == 2 || newState == 36 || newState == 45) {
            // Picked for each of these states so state 6 can show one of two frame pairs.
            this.altAnim = GameCanvas.randomInRange(0, 1) == 1;
        }
    }

    /**
     * Switches states 34 and 35 to the energy countdown; the next setState clears it.
     */
    public final void startPause() {
        this.finished = true;
    }

    /**
     * Chooses between 40 and 50 where a grounded landing is decided: false in the listed states,
     * true in state 13 from tick 17 and in state 19 after tick 5, and true in any other state.
     */
    public final boolean isComboReady() {
        switch (this.state) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 17:
            case 18:
            case 33:
            case 36:
            case 38:
            case 39:
            case 44:
            case 45:
            case 46:
            case 51:
            case 52:
            case 53:
                return false;
            case 13:
                if (this.tick >= 17) {
                    return true;
                }
                return false;
            case 19:
                if (this.tick > 5) {
                    return true;
                }
                return false;
            default:
                return true;
        }
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Scales the amount by a random factor from GameCanvas.randomInRange(8, 12) divided by 10, at
     * least 1. An amount of 25 with factor 8 gives 20, with 12 gives 30; an amount of 1 with
     * factor 8 gives 0, raised to 1.
     */
    public final void takeDamage(final int amount) {
        if (this.moving) {
            return;
        }
        // The HUD is told before the amount is checked, so it sees every hit not blocked by
        // setControlled.
        game.hud.onPlayerHit();
        int damage = (amount - 0 / 2) * GameCanvas.randomInRange(8, 12) / 10;
        if (damage < 1) {
            damage = 1;
        }
        // Damage adds to damageTaken, so heal with a negative amount raises it; getDamage clamps
        // damageTaken back to zero when it goes negative.
        this.damageTaken += damage;
    }

    public final byte getState() {
        return state;
    }

    public final boolean isHit() {
        return hit;
    }

    /**
     * Attack power for the current state: baseAttack plus a bonus from a GameData slot grown by
     * the matching skillLevels entry, plus the variant bonus. Slots: 8, 9, 15 and 16 use 0; 11
     * uses 1; 10 uses 2; 14 uses 3; 17 uses 4; 13 uses 5; 18 uses 6; 23 uses 7; 22 uses 8; 24 uses
     * 9; 25 uses 10.
     */
    public final int getAttackPower() {
        int base = this.baseAttack;
        int bonus;
        switch (this.state) {
            case 8:
                bonus = GameData.baseDamage[0] + this.skillLevels[0] * GameData.damageGrowth[0];
                break;
            case 9:
                bonus = GameData.baseDamage[0] + this.skillLevels[0] * GameData.damageGrowth[0];
                break;
            case 10:
                bonus = GameData.baseDamage[2] + this.skillLevels[2] * GameData.damageGrowth[2];
                break;
            case 11:
                bonus = GameData.baseDamage[1] + this.skillLevels[1] * GameData.damageGrowth[1];
                break;
            case 13:
                bonus = GameData.baseDamage[5] + this.skillLevels[5] * GameData.damageGrowth[5];
                break;
            case 14:
                bonus = GameData.baseDamage[3] + this.skillLevels[3] * GameData.damageGrowth[3];
                break;
            case 15:
            case 16:
                bonus = GameData.baseDamage[0] + this.skillLevels[0] * GameData.damageGrowth[0];
                break;
            case 17:
                bonus = GameData.baseDamage[4] + this.skillLevels[4] * GameData.damageGrowth[4];
                break;
            case 18:
                bonus = GameData.baseDamage[6] + this.skillLevels[6] * GameData.damageGrowth[6];
                break;
            case 22:
                bonus = GameData.baseDamage[8] + this.skillLevels[8] * GameData.damageGrowth[8];
                break;
            case 23:
                bonus = GameData.baseDamage[7] + this.skillLevels[7] * GameData.damageGrowth[7];
                break;
            case 24:
                bonus = GameData.baseDamage[9] + this.skillLevels[9] * GameData.damageGrowth[9];
                break;
            case 25:
                bonus = GameData.baseDamage[10] + this.skillLevels[10] * GameData.damageGrowth[10];
                break;
            case 30:
            case 31:
                // These two skills use a fixed bonus of 19 in place of a table base, yet still
                // grow with skillLevels[0].
                bonus = 19 + this.skillLevels[0] * GameData.damageGrowth[0];
                break;
            case 39:
                // State 39 uses a fixed bonus of 100 that no skill level changes.
                bonus = 100;
                break;
            default:
                bonus = 0;
                break;
        }

        // A variant of -1 adds 0; any other value indexes GameData.titleStates.
        this.attackPower = base + bonus + (this.variant >= 0 ? GameData.titleStates[this.variant] : (byte) 0);

        return this.attackPower;
    }

    public final int getRemainingLife() {
        // State 4 counts as no life left whatever damageTaken holds.
        if (this.state == 4) {
            return 0;
        }
        // getDamage may clamp damageTaken as a side effect; 250 maximum with 260 damage gives -10,
        // returned as 0.
        this.remainingLife = getMaxHealth() - getDamage();
        if (this.remainingLife < 0) {
            this.remainingLife = 0;
        }
        return remainingLife;
    }

    /**
     * Clamps damageTaken to zero when it is negative, so damageTaken is never left below zero after
     * this call.
     */
    public final int getDamage() {
        if (this.damageTaken < 0) {
            this.damageTaken = 0;
        }
        return this.damageTaken;
    }

    /**
     * Returns baseWeight floored at zero; nothing in this class changes baseWeight from 5.
     */
    public final int getCost() {
        this.cost = this.baseWeight;
        if (this.cost < 0) {
            this.cost = 0;
        }
        return this.cost;
    }

    public final void setDownY(int down) {
        this.downY = down;
    }

    public final boolean isFacingRight() {
        return this.facingRight;
    }

    public final void setFacingRight(boolean right) {
        this.facingRight = right;
    }

    /**
     * Raises a negative balance to zero before returning it; addGold and setGold store values as
     * given.
     */
    public final int getGold() {
        if (this.gold < 0) {
            this.gold = 0;
        }
        return this.gold;
    }

    public final void addGold(int gold, boolean showText) {
        if (showText) {
            // The floating text is shown before the gold is added, at twice Metrics.baseX and
            // height 100.
            GameController.showFloatingText("金钱+" + gold, Metrics.baseX() << 1, 100, 0xFCFF00);
        }
        this.gold += gold;
    }

    public final void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * Also changes which sprite group draw selects, since phase is the group key.
     */
    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * baseHealth plus the variant's GameData.titleExp entry plus 50 per tier: kind 21 with no
     * variant at tier 1 gives 100 + 0 + 50 = 150, any other kind 200.
     */
    public final int getMaxHealth() {
        this.maxHealth = this.baseHealth
            + (this.variant >= 0 ? GameData.titleExp[this.variant] : (short) 0)
            + this.tier * 50;
        return this.maxHealth;
    }

    public final int getBaseWeight() {
        return this.baseWeight;
    }

    public final int getVariant() {
        return this.variant;
    }

    public final void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * While set, takeDamage is ignored and update handles keys only through keyList.
     */
    public final void setControlled(boolean move) {
        this.moving = move;
    }

    /**
     * Total height used by draw, clampPosition, the hit box and setState.
     */
    public final int getHitHeight() {
        return offsetX + extraTime;
    }

    public final void setOffsetX(int x) {
        this.offsetX = x;
    }

    public final void setArmed(boolean armed) {
        this.armed = armed;
    }

    /**
     * Reach used by checkHit: 60 in state 30, 70 in state 31, 40 in every other state.
     */
    public final int getRange() {
        switch (this.state) {
            case 30:
                return 60;
            case 31:
                return 70;
            default:
                return 40;
        }
    }

    /**
     * Both flags are read by the next armed attack in state 0, which clears specialReady.
     */
    public final void setFlags(boolean ready, boolean enabled) {
        this.specialReady = ready;
        this.specialEnabled = enabled;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Position x is restored to by getMoveSpeed at frame 85 of state 17 while busy is set.
     */
    public final void setSavedX(int savedX) {
        this.savedX = savedX;
    }

    public final boolean isComboActive() {
        return this.comboReady;
    }

    public final boolean isTurning() {
        return this.turning;
    }

    public final void setTurning(boolean flag) {
        this.turning = flag;
    }

    public final int getComboHits() {
        return this.comboHits;
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setStunned(boolean flag) {
        this.stunned = flag;
    }

    public final int getTarget() {
        return this.target;
    }

    public final void setTarget(int target) {
        this.target = target;
    }

    public final boolean isHitPaused() {
        return this.hitPaused;
    }

    public final void setHitPaused(boolean paused) {
        this.hitPaused = paused;
    }

    /**
     * Starting value for the countdown in states 34 and 35 after startPause.
     */
    public final void setEnergy(int energy) {
        this.energy = energy;
    }

    /**
     * Has to be set after update, which clears it, and only shows while the shared frozen flag is
     * on.
     */
    public final void setPendingActionValue(int value) {
        this.pendingAction = value;
    }

    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setAutoAttack(boolean flag) {
        this.autoAttack = flag;
    }

    /**
     * Skill number read by key 57 in state 0; 1 to 5 pick states 30, 31, 32, 48 and 47.
     */
    public final void setSkillValue(int value) {
        this.skill = value;
    }
}
