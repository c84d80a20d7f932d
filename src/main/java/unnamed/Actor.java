/*
 * Models one computer-controlled opponent of the player as a byte state machine with a per-state
 * tick counter, driven from outside once per frame. A caller publishes the shared target position
 * through setTarget, then runs one of the steering methods (updateAi, navigateTo, chaseTarget,
 * moveToward, faceTarget), which write the moveDir and turnDir intents or pick an attack state;
 * getAttackRange and computeMoveStep turn the current state into a step size. tickLogic then ends
 * finished states per kind, chooses the animation frame and vertical lift, advances the tick and
 * rebuilds the hit box, and draw renders the result. Every state change goes through setState,
 * which resets the tick and applies damage, item drops and kill rewards to the player. The target
 * position and the pause flag are static and shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Builds on RoleBase, from which it uses x, y, type, grounded, depth, the draw offsets and the
 * shared sprite stores; the constructor gives type the same value as kind, and the frame and speed
 * tables below key on type.
 */
public final class Actor extends RoleBase {
    /**
     * Rebuilt near the end of each tickLogic pass that gets that far; passes that return early
     * (state 6, or reaching the level's lower limit) leave the previous bounds in place.
     */
    public Rect hitBox;
    /**
     * Current state code; only setState assigns it, and each change there restarts tick unless the
     * new state is 38.
     */
    private byte state;
    /**
     * Ticks spent in the current state: reset to 0 by setState and incremented once near the end
     * of tickLogic. Animations and timed exits compare it against frameDiv * frameCount - 1, the
     * last tick of one pass through the animation.
     */
    private int tick;
    /**
     * Set once by the constructor; selects the per-kind transition table in tickLogic and the kind
     * 1 steering rules in navigateTo and moveToward.
     */
    private byte kind;
    /**
     * Index of the sprite frame to draw; a negative value makes draw skip the actor, which the
     * blinking death animation of state 3 relies on.
     */
    private int animFrame;
    /**
     * Drives sprite flip, shadow and draw-offset mirroring, and the direction of most steps in
     * computeMoveStep: moveDir 2 matches facing right.
     */
    private boolean facingRight;
    /**
     * Attack figure from GameData.levelAttack, scaled by difficulty in the same way as maxHp; read
     * here only through getMaxEnergy.
     */
    private int maxEnergy;
    /**
     * Decreased by takeDamage without any lower clamp; refilled to maxHp only by the kind 5 revive
     * in tickLogic.
     */
    private int hp;
    private int maxHp;
    /**
     * Total damage received, handed to the portrait bar in drawActor together with maxHp; reset to
     * 0 only when a kind 5 actor revives.
     */
    private int damage = 0;
    /**
     * Horizontal intent: 0 for left, 2 for right, -1 for none, as written by the steering methods
     * and computeMoveStep.
     */
    private int moveDir;
    /**
     * Vertical intent: 1 toward smaller y, 3 toward larger y, -1 for none.
     */
    public int turnDir;
    /**
     * Set by navigateTo on each call that passes canReact and cleared when the actor arrives while
     * in state 31; the state 31 animation only advances while it is true.
     */
    private boolean awake = true;
    /**
     * Cycles 0 to 5 in updateAi, which decides only when it is 0, so once every six counted calls.
     */
    private int aiTick = 0;
    /**
     * Remaining revives: a kind 5 actor starts with one in game mode 0 or when
     * GameController.mapMain is above 0, and spends it in tickLogic to come back from state 3
     * through state 48 with full hp.
     */
    private int reviveCount = 0;
    /**
     * Drop and variant code given to the constructor. After the first hit that drops an item it
     * becomes -1, which also removes the ranged attack choices keyed on values 3 to 6 and changes
     * the group key passed to the sprite store in draw.
     */
    private int spawnKind;
    /**
     * Cleared by every setState call that gets past its early exits; otherwise changed only
     * through setPendingHit.
     */
    private boolean pendingHit = false;
    private int hitWidth;
    private int hitHeight;
    /**
     * Class-wide value written by setSharedLevel.
     */
    public static int sharedLevel = -1;
    /**
     * While true, draw shows nothing and a type 11 actor's computeMoveStep returns 0 with both
     * intents cleared.
     */
    private boolean hidden = false;
    /**
     * A type 8 actor that is not hidden may be diverted into state 41 by setState once this
     * exceeds 60; in this class it changes only through setHideCounter and that diversion, which
     * sets it back to 0.
     */
    private int hideCounter = 0;
    /**
     * Recomputed as a side effect of each isAirborne call, so it reflects the state at the most
     * recent such call.
     */
    private boolean charging = false;
    /**
     * Shared target read by every actor's steering, facing and placement code; written only by
     * setTarget.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Point 30 px from the target on the side behind the facing, recomputed on every tick of state
     * 22; computeMoveStep returns the distance to it so a single step lands there.
     */
    private int anchorX;
    private boolean retreating;
    /**
     * x saved by beginRetreat and restored by endRetreat, recoverFromHit and applyStateChange when
     * the tile at the new position is not one of attributes 0, 10, 11, 12 or 21.
     */
    private int homeX;
    /**
     * First frame of the current animation, reset to 0 at the top of updateAnimFrame; the lunge
     * and knockback windows in computeMoveStep compare animFrame against it.
     */
    private int baseFrame = 0;
    /**
     * Extra horizontal shift subtracted when drawing; only the type 8 descent in state 53 sets it
     * to anything but 0.
     */
    private int offsetX = 0;
    /**
     * Set on entering state 21 with under a tenth of maxHp and cleared by the next state change.
     * While set, faceTarget does nothing, isIdleState stops treating state 21 as busy, and draw
     * adds a cycling icon above the actor.
     */
    private boolean fleeing = false;
    /**
     * Limits the low-hp flee check in setState to once per actor.
     */
    private boolean fleeChecked = false;
    /**
     * Counts ticks spent in state 56; nothing in this class resets it.
     */
    private int sleepTicks = 0;
    /**
     * Class-wide freeze: canReact and faceTarget do nothing while it is set.
     */
    private static boolean globalPaused;
    /**
     * Ticks per animation frame; with frameCount it gives one pass of frameDiv * frameCount ticks,
     * which the timed exits in tickLogic use.
     */
    private int frameDiv = 1;
    private int frameCount = 0;
    /**
     * When set, state 22 is held instead of moving on to 23 on the next tick.
     */
    private boolean locked = false;
    /**
     * Set when a type 12 actor is sent state 5; such an actor otherwise stays in state 0.
     */
    public boolean collected = false;
    /**
     * Arguments for MathUtil.arc in the state 7 lift, set together by setAnim; animEnd is also the
     * step computeMoveStep returns during a normal knockback.
     */
    private int animDelay = 4;
    private int animStart;
    private int animEnd;
    /**
     * Chosen by setSpecialAnim: state 7 then lifts linearly as 40 - 6 * tick and steps 15 instead
     * of animEnd.
     */
    private boolean strongKnockback = false;
    /**
     * Raised when state 21 follows state 7; tickLogic clears it on its eleventh pass afterwards,
     * when rageTimer reaches 11.
     */
    private boolean rageActive = false;
    private int rageTimer = 0;
    /**
     * Vertical lift of the sprite above y, zeroed at the start of each tickLogic and then set by
     * the animation step; negative values draw the sprite below y.
     */
    private int heightOffset = 0;
    /**
     * Length of each of the five trail arrays.
     */
    private int historySize = 9;
    /**
     * Per-particle trail data, seeded once at the actor's position by the first hit or death state
     * that reaches the end of setState.
     */
    private int[] trailX;
    private int[] trailY;
    private int[] trailAngle;
    private int[] trailSpeed;
    private boolean[] trailActive;
    private boolean trailInit = false;
    /**
     * Flinches (state 5 entries) since the last quiet spell; reset when flinchTimer passes 40
     * ticks without a new one, or when state 13 is entered.
     */
    private int flinchCount = 0;
    /**
     * Ticks since the last state 5 or 13 entry, masked to 20 bits in tickLogic so it wraps to 0
     * instead of overflowing.
     */
    private int flinchTimer = 0;

    /**
     * Types 2, 5 and 8 to 11 report false; every other type, including unlisted ones, reports
     * true.
     */
    public final boolean canMove() {
        switch (this.type) {
            case 2:
            case 5:
            case 8:
            case 9:
            case 10:
            case 11: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Maps an actor type to the row used in the GameData tables levelExp, levelAttack, levelSpeed
     * and levelHints. The order differs from type order, for example type 2 reads row 10 and type
     * 6 row 7, and any unlisted type falls back to row 0.
     */
    private static int toSheetIndex(final byte actorType) {
        switch (actorType) {
            case 1: {
                return 2;
            }
            case 2: {
                return 10;
            }
            case 3: {
                return 3;
            }
            case 4: {
                return 4;
            }
            case 5: {
                return 5;
            }
            case 6: {
                return 7;
            }
            case 7: {
                return 11;
            }
            case 8: {
                return 14;
            }
            case 9: {
                return 9;
            }
            case 10: {
                return 8;
            }
            case 11: {
                return 13;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Gives the step size for the current state, with a few states setting turnDir first; states
     * not settled here are passed on to computeMoveStep, which may also set both intents. The
     * state 1 speeds match computeMoveStep: type 11 moves 3 plus the difficulty, type 10 moves 9,
     * type 8 moves 4, others 3.
     */
    public final int getAttackRange() {
        switch (this.state) {
            case 1: {
                if (this.type == 11) {
                    return 3 + game.getDifficulty();
                }
                if (this.type == 10) {
                    return 9;
                }
                if (this.type == 8) {
                    return 4;
                }
                return 3;
            }
            case 7: {
                // In state 7 the turn is cancelled while not grounded, and no step is given either
                // way.
                if (!this.grounded) {
                    this.turnDir = -1;
                }
                return 0;
            }
            // States 9 and 10 move a fixed 6 without touching the intents.
            case 9:
            case 10: {
                return 6;
            }
            case 17: {
                return 0;
            }
            case 23:
            case 34: {
                return 0;
            }
            case 25: {
                // A grounded state 25 continues into computeMoveStep, where the lunge frames
                // decide the step.
                if (!this.grounded) {
                    this.turnDir = -1;
                    return 0;
                }
                break;
            }
            case 32: {
                // State 32 turns downward with step 6 while grounded.
                if (this.grounded) {
                    this.turnDir = 3;
                    return 6;
                }
                break;
            }
            default: {
                break;
            }
        }
        if (this.state == 32 && this.grounded) {
            this.turnDir = 3;
            return 6;
        }
        // State 50 ramps the step as 2 * tick * tick while that is under 12, then holds at 6:
        // ticks 0, 1 and 2 give 0, 2 and 8, and tick 3 (18) gives 6.
        if (this.state == 50) {
            this.turnDir = 3;
            if (2 * this.tick * this.tick < 12) {
                return 2 * this.tick * this.tick;
            }
            return 6;
        }
        return this.computeMoveStep();
    }

    /**
     * Sets the intents for the current state and returns the step to apply. Forward means moveDir
     * matching the facing (2 when facing right); several states push backward instead, some
     * returning a value whose sign follows the facing. Unlisted states return 0 without touching
     * the intents.
     */
    public final int computeMoveStep() {
        // A hidden type 11 actor stands still whatever its state.
        if (this.type == 11 && this.hidden) {
            this.turnDir = -1;
            this.moveDir = -1;
            return 0;
        }
        switch (this.state) {
            case 1: {
                if (this.type == 11) {
                    return 3 + game.getDifficulty();
                }
                if (this.type == 10) {
                    return 9;
                }
                if (this.type == 8) {
                    return 4;
                }
                return 3;
            }
            case 7: {
                // Knockback moves only while the actor is still lifted: backward by 15 for a
                // strong hit, otherwise by animEnd, which is 4 after setAnim(20, 4, 4).
                if (this.heightOffset > 0) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    if (this.strongKnockback) {
                        return 15;
                    }
                    return this.animEnd;
                }
                break;
            }
            case 9:
            case 10: {
                return 6;
            }
            case 11:
            case 25: {
                // Lunge window: frames baseFrame + 2 to + 8 move 6 forward, the same frames
                // updateAnimFrame lifts in state 11.
                if (this.animFrame >= this.baseFrame + 2 && this.animFrame <= this.baseFrame + 8) {
                    this.moveDir = (this.facingRight ? 2 : 0);
                    return this.facingRight ? 6 : -6;
                }
                break;
            }
            case 17: {
                // Pushed back 16 per step during the first six frames of the state 17 animation,
                // the frames that also carry its lift.
                if (this.animFrame <= this.baseFrame + 5) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return this.facingRight ? -16 : 16;
                }
                break;
            }
            case 20: {
                this.turnDir = -1;
                // Moves 12 forward during frames 2 to 6 of the animation, the window
                // updateAnimFrame lifts.
                if (this.animFrame - this.baseFrame >= 2 && this.animFrame - this.baseFrame <= 6) {
                    this.moveDir = (this.facingRight ? 2 : 0);
                    return this.facingRight ? 12 : -12;
                }
                break;
            }
            case 22: {
                this.turnDir = -1;
                // Heads toward anchorX; returning the absolute distance lets one step reach it
                // exactly.
                this.moveDir = ((this.anchorX > this.x) ? 2 : 0);
                return Math.abs(this.x - this.anchorX);
            }
            case 23: {
                this.turnDir = -1;
                // A fast push back of 12 for ticks 0 to 5, then a 1 px drift until the frame
                // reaches baseFrame + 6.
                if (this.tick < 6) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return this.facingRight ? -12 : 12;
                }
                if (this.animFrame < this.baseFrame + 6) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return this.facingRight ? -1 : 1;
                }
                break;
            }
            case 24: {
                this.turnDir = -1;
                this.moveDir = -1;
                // Only a type 8 actor moves in state 24, with a single 15 px backward step on tick
                // 13.
                if (this.type == 8 && this.tick == 13) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return 15;
                }
                return 0;
            }
            case 28: {
                this.moveDir = (this.facingRight ? 0 : 2);
                return this.facingRight ? -2 : 2;
            }
            case 31: {
                return 2;
            }
            case 32: {
                this.turnDir = -1;
                this.moveDir = (this.facingRight ? 0 : 2);
                return 2;
            }
            case 34: {
                this.turnDir = -1;
                // Stands still for ticks 0 to 12, then slides 10 backward each step.
                if (this.tick > 12) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return 10;
                }
                return 0;
            }
            case 36: {
                this.moveDir = -1;
                this.turnDir = 3;
                return 10;
            }
            case 38: {
                this.moveDir = -1;
                this.turnDir = -1;
                // Steps 8 forward on ticks 1 to 8 and 8 backward on ticks 11 to 13; ticks 9, 10
                // and later give 0.
                if (MathUtil.inRange(1, 8, this.tick)) {
                    this.moveDir = (this.facingRight ? 2 : 0);
                    return 8;
                }
                if (MathUtil.inRange(11, 13, this.tick)) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return 8;
                }
                return 0;
            }
            case 40: {
                this.moveDir = (this.facingRight ? 0 : 2);
                this.turnDir = -1;
                return 8;
            }
            case 42: {
                this.turnDir = -1;
                this.moveDir = (this.facingRight ? 2 : 0);
                return 6;
            }
            case 43: {
                this.moveDir = -1;
                this.turnDir = -1;
                if (MathUtil.inRange(1, 10, this.tick)) {
                    this.moveDir = (this.facingRight ? 2 : 0);
                    return 8;
                }
                break;
            }
            case 44: {
                // updateAnimFrame sets frameDiv to 2 for state 44, so ticks 0 to 3 stand still
                // before the 6 px backward moves begin.
                if (this.tick / this.frameDiv < 2) {
                    this.turnDir = -1;
                    this.moveDir = -1;
                    return 0;
                }
                this.moveDir = (this.facingRight ? 0 : 2);
                this.turnDir = -1;
                return 6;
            }
            case 50: {
                this.moveDir = (this.facingRight ? 2 : 0);
                return this.facingRight ? 6 : -6;
            }
            case 55: {
                // Only on tick 0 of state 55 does the actor take the backward direction, and then
                // with no step.
                if (this.tick == 0) {
                    this.moveDir = (this.facingRight ? 0 : 2);
                    return 0;
                }
                break;
            }
            case 58: {
                return 0;
            }
            default: {
                break;
            }
        }
        return 0;
    }

    /**
     * Decides whether steering may change this actor. State 31 always may unless the game is
     * paused; any other state must be outside the isAirborne and isIdleState sets and must not be
     * 21, 32, 36 or 56. Calling isAirborne here also refreshes charging.
     */
    private boolean canReact() {
        if (Actor.globalPaused) {
            return false;
        }
        if (this.state == 31) {
            return true;
        }
        if (!this.isAirborne() && !this.isIdleState()) {
            switch (this.state) {
                case 21:
                case 32:
                case 36:
                case 56: {
                    return false;
                }
                default: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks 4 px per call toward destX without overshooting and keeps state 1 while moving. Once
     * there, each call sets state 0 again, which restarts tick every time. Example: from x 10
     * toward 17 it goes to 14, then 17 (clamped), and the third call returns false.
     */
    public final boolean moveTowardX(final int destX) {
        boolean moved = false;
        if (this.x < destX) {
            this.x += 4;
            if (this.x > destX) {
                this.x = destX;
            }
            moved = true;
        }
        if (this.x > destX) {
            this.x -= 4;
            if (this.x < destX) {
                this.x = destX;
            }
            moved = true;
        }
        if (moved) {
            if (this.state != 1) {
                this.setState((byte)1);
            }
        }
        else {
            this.setState((byte)0);
        }
        return moved;
    }

    public final void updateAi() {
        if (!this.canReact()) {
            return;
        }
        if (this.aiTick == 0) {
            // Example: at y 200 with target y 150 the gap of 50 sets turnDir 1; at y 180 the gap
            // is 30, so a target 150 px to the right sets moveDir 2 instead.
            if (Math.abs(Actor.targetY - this.y) > 40) {
                this.turnDir = ((this.y < Actor.targetY) ? 3 : 1);
            }
            else if (Math.abs(Actor.targetX - this.x) > 100) {
                this.moveDir = ((this.x < Actor.targetX) ? 2 : 0);
            }
            else {
                // Close to the target both intents are picked by coin flips, which makes the actor
                // wander around it.
                this.moveDir = ((GameCanvas.randomInRange(1, 2) == 1) ? 2 : 0);
                this.turnDir = ((GameCanvas.randomInRange(1, 2) == 1) ? 1 : 3);
            }
            // Intents are not cleared first, so the one not chosen keeps its earlier value; facing
            // is updated only when walking state 1 is newly entered.
            if (this.state != 1) {
                this.setState((byte)1);
                this.facingRight = (this.x < Actor.targetX);
            }
        }
        // The counter only advances on calls where canReact passed.
        ++this.aiTick;
        if (this.aiTick > 5) {
            this.aiTick = 0;
        }
    }

    /**
     * Steers toward a given point rather than the shared target, treating 2 px on both axes as
     * arrival. Both intents are cleared first, so an actor that cannot react stands still.
     */
    public final void navigateTo(final int destX, final int destY) {
        this.moveDir = -1;
        this.turnDir = -1;
        if (!this.canReact()) {
            return;
        }
        this.awake = true;
        // Outside the listed moving and attacking states, kind 1 walks when within 60 by 45 px but
        // outside its hit reach, stays put inside it, and farther away randomly picks state 9 or
        // 10; other kinds just start walking.
        if (this.state != 1 && this.state != 9 && this.state != 10 && this.state != 28 && this.state != 31 && this.state != 30 && this.state != 25 && this.state != 41 && this.state != 48 && this.state != 50) {
            switch (this.kind) {
                case 1: {
                    if (Math.abs(destX - this.x) <= 60 && Math.abs(destY - this.y) <= 45) {
                        if (Math.abs(destX - this.x) <= this.getHitWidth() && Math.abs(destY - this.y) <= this.getHitHeight()) {
                            break;
                        }
                        this.setState((byte)1);
                        break;
                    }
                    this.setState((GameCanvas.randomInRange(0, 1) == 1) ? (byte)9 : (byte)10);
                    break;
                }
                default: {
                    this.setState((byte)1);
                    break;
                }
            }
        }
        Math.abs(this.x - destX);
        // These computeMoveStep calls run for their effect on the intents; when the actor has
        // arrived, the values they leave are the ones that remain.
        this.computeMoveStep();
        Math.abs(this.y - destY);
        this.computeMoveStep();
        // Arrival in state 31 only clears awake, which freezes the state 31 animation; state 30
        // never counts as arrived.
        if (Math.abs(this.x - destX) <= 2 && Math.abs(this.y - destY) <= 2 && this.state != 30) {
            if (this.state == 31) {
                this.awake = false;
                return;
            }
            if (this.state != 0) {
                this.setState((byte)0);
            }
        }
        else {
            // An exact tie on an axis leaves that axis's intent as computeMoveStep set it.
            if (destX > this.x) {
                this.moveDir = 2;
                this.facingRight = true;
            }
            else if (destX < this.x) {
                this.moveDir = 0;
                this.facingRight = false;
            }
            if (this.y > destY) {
                this.turnDir = 1;
            }
            else if (this.y < destY) {
                this.turnDir = 3;
            }
        }
    }

    /**
     * Horizontal-only pursuit of the shared target: after clearing both intents, moveDir points
     * toward targetX, with an exact tie counting as left, and state 1 is entered facing the target
     * if the actor was not already walking.
     */
    public final void chaseTarget() {
        this.moveDir = -1;
        this.turnDir = -1;
        if (!this.canReact()) {
            return;
        }
        this.moveDir = (this.x < Actor.targetX) ? 2 : 0;
        if (this.state != 1) {
            this.setState((byte)1);
            this.facingRight = (this.x < Actor.targetX);
        }
    }

    /**
     * Steers toward a point with a 4 px horizontal and 2 px vertical dead zone, then, for types 1,
     * 3, 4 and 6, looks for a way around a blocked row when vertical movement is wanted. States 7,
     * 11 and 28 return with their state unchanged and both intents cleared.
     */
    public final void moveToward(final int destX, final int destY) {
        this.moveDir = -1;
        this.turnDir = -1;
        if (!this.canReact()) {
            return;
        }
        // While the player is in state 2, 26 or 52 the actor drops to state 0 and waits.
        if (game.player.getState() == 2 || game.player.getState() == 52 || game.player.getState() == 26) {
            this.setState((byte)0);
            return;
        }
        if (this.state == 28 || this.state == 11 || this.state == 7) {
            return;
        }
        // With hitWidth 30 and hitHeight 5, the actor stops when under 14 px away horizontally and
        // under 5 px vertically.
        if (Math.abs(this.x - destX) < this.getHitWidth() / 2 - 1 && Math.abs(this.y - destY) < this.getHitHeight()) {
            this.setState((byte)0);
            return;
        }
        if (this.state != 1 && this.state != 9 && this.state != 10 && this.state != 28 && this.state != 31 && this.state != 30 && this.state != 41 && this.state != 48) {
            switch (this.kind) {
                case 1: {
                    if (Math.abs(destX - this.x) <= 60 && Math.abs(destY - this.y) <= 45) {
                        if (Math.abs(destX - this.x) <= this.getHitWidth() && Math.abs(destY - this.y) <= this.getHitHeight()) {
                            break;
                        }
                        this.setState((byte)1);
                        break;
                    }
                    this.setState((GameCanvas.randomInRange(0, 1) == 1) ? (byte)9 : (byte)10);
                    break;
                }
                default: {
                    this.setState((byte)1);
                    break;
                }
            }
        }
        if (destX > this.x) {
            if (Math.abs(this.x - destX) >= 4) {
                this.facingRight = true;
                this.moveDir = 2;
            }
        }
        else if (destX < this.x && Math.abs(this.x - destX) >= 4) {
            this.moveDir = 0;
            this.facingRight = false;
        }
        // With a 2 px margin, y 50 heading for destY 47 sets turnDir 1, while destY 48 leaves it
        // at -1.
        if (this.y > destY + 2) {
            this.turnDir = 1;
        }
        if (this.y < destY - 2) {
            this.turnDir = 3;
        }
        if (this.turnDir != -1) {
            final boolean up = this.turnDir == 1;
            // Only mobile types probe the tile 16 px up or down in the intended direction.
            if (this.isMobile()) {
                final int stepY = up ? -16 : 16;
                final int index = LevelScene.mapData.indexAt(this.x, this.y + stepY);
                LevelScene.mapData.getAttribute(index);
                boolean scanning = true;
                int scanX = this.x;
                // the row ahead is blocked: scan sideways for a tile of attribute 8 and head toward it
                if (LevelScene.mapData.getAttribute(index) == -1 || LevelScene.mapData.getAttribute(index) == 2 || LevelScene.mapData.getAttribute(index) == 8) {
                    // Both branches scan 16 px columns first leftward, then rightward, within the
                    // camera range. A column is passed while its standing tile has attribute 0 or
                    // 12; the scan ends with moveDir toward it when the row ahead there has
                    // attribute 8 or the standing tile itself has 8. Example: at x 100, columns 84
                    // and 68 stand on 0 and the tile ahead at 68 is 8, so moveDir becomes 0.
                    if (this.x > Actor.targetX) {
                        int scanIndex;
                        while (scanning && (scanIndex = LevelScene.mapData.indexAt(scanX, this.y + stepY)) >= 0) {
                            final int ahead = LevelScene.mapData.getAttribute(scanIndex);
                            switch (LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(scanX, this.y))) {
                                case 0:
                                case 12: {
                                    if (ahead == 8 && scanX != this.x) {
                                        this.moveDir = 0;
                                        return;
                                    }
                                    scanX -= 16;
                                    if (!MathUtil.inRange(LevelScene.cameraMinX, LevelScene.cameraMaxX, scanX)) {
                                        scanning = false;
                                    }
                                    continue;
                                }
                                case 8: {
                                    this.moveDir = 0;
                                    return;
                                }
                                // In this branch any other standing tile ends the whole method
                                // with the intents already chosen, so the rightward scan is not
                                // reached.
                                default: {
                                    return;
                                }
                            }
                        }
                        // Reached when the leftward scan left the camera range or indexAt returned
                        // a negative index; this scan looks right and sets moveDir 2 on the first
                        // match.
                        int scanBackX = this.x;
                        boolean scanningBack = true;
                        while (scanningBack && LevelScene.mapData.indexAt(scanBackX, this.y + stepY) >= 0) {
                            final int ahead = LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(scanBackX, this.y + stepY));
                            switch (LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(scanBackX, this.y))) {
                                case 0:
                                case 12: {
                                    break;
                                }
                                case 8: {
                                    this.moveDir = 2;
                                    return;
                                }
                                // Any other standing tile ends this scan, but the row-ahead test
                                // below still runs for that column.
                                default: {
                                    scanningBack = false;
                                    break;
                                }
                            }
                            if (ahead == 8 && scanBackX != this.x) {
                                this.moveDir = 2;
                                return;
                            }
                            scanBackX += 16;
                            if (!MathUtil.inRange(LevelScene.cameraMinX, LevelScene.cameraMaxX, scanBackX)) {
                                scanningBack = false;
                            }
                        }
                    }
                    else {
                        // Actor at or left of the target: the same two scans, except that a
                        // standing tile other than 0, 8 or 12 only ends the current scan instead
                        // of the method.
                        int scanIndex;
                        while (scanning && (scanIndex = LevelScene.mapData.indexAt(scanX, this.y + stepY)) >= 0) {
                            final int ahead = LevelScene.mapData.getAttribute(scanIndex);
                            switch (LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(scanX, this.y))) {
                                case 0:
                                case 12: {
                                    break;
                                }
                                case 8: {
                                    this.moveDir = 0;
                                    return;
                                }
                                default: {
                                    scanning = false;
                                    break;
                                }
                            }
                            if (ahead == 8 && scanX != this.x) {
                                this.moveDir = 0;
                                return;
                            }
                            scanX -= 16;
                            if (!MathUtil.inRange(LevelScene.cameraMinX, LevelScene.cameraMaxX, scanX)) {
                                scanning = false;
                            }
                        }
                        int scanBackX = this.x;
                        boolean scanningBack = true;
                        int scanBackIndex;
                        while (scanningBack && (scanBackIndex = LevelScene.mapData.indexAt(scanBackX, this.y + stepY)) >= 0) {
                            final int ahead = LevelScene.mapData.getAttribute(scanBackIndex);
                            switch (LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(scanBackX, this.y))) {
                                case 0:
                                case 12: {
                                    break;
                                }
                                case 8: {
                                    this.moveDir = 2;
                                    return;
                                }
                                default: {
                                    scanningBack = false;
                                    break;
                                }
                            }
                            if (ahead == 8 && scanBackX != this.x) {
                                this.moveDir = 2;
                                return;
                            }
                            scanBackX += 16;
                            if (!MathUtil.inRange(LevelScene.cameraMinX, LevelScene.cameraMaxX, scanBackX)) {
                                scanningBack = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the head archive on first use and returns the portrait for an actor kind; kinds
     * outside 1 to 11 give null. An exception while loading is printed and not rethrown.
     */
    private static Image getHeadImage(final byte actorKind) {
        try {
            if (RoleBase.headSheet == null) {
                (RoleBase.headSheet = new BinArchive("head", 11, 11)).closeStream();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sheet indices are not in kind order, for example kind 1 uses image 10 and kind 8 image
        // 0.
        switch (actorKind) {
            case 1: {
                return RoleBase.headSheet.getCachedImage(10);
            }
            case 2: {
                return RoleBase.headSheet.getCachedImage(1);
            }
            case 3: {
                return RoleBase.headSheet.getCachedImage(9);
            }
            case 4: {
                return RoleBase.headSheet.getCachedImage(5);
            }
            case 5: {
                return RoleBase.headSheet.getCachedImage(4);
            }
            case 6: {
                return RoleBase.headSheet.getCachedImage(6);
            }
            case 7: {
                return RoleBase.headSheet.getCachedImage(8);
            }
            case 8: {
                return RoleBase.headSheet.getCachedImage(0);
            }
            case 9: {
                return RoleBase.headSheet.getCachedImage(2);
            }
            case 10: {
                return RoleBase.headSheet.getCachedImage(7);
            }
            case 11: {
                return RoleBase.headSheet.getCachedImage(3);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Draws the portrait for the actor's kind with anchor 40 (BOTTOM | RIGHT) at x 188 and one
     * pixel above y, then hands damage taken and maxHp to Overlay.drawProgressBar at x 190.
     */
    public static void drawActor(final Actor actor, final int x, final int y) {
        final Image headImage = getHeadImage(actor.getKind());
        if (headImage != null) {
            GameCanvas.graphics.drawImage(headImage, 188, y - 1, 40);
        }
        Overlay.drawProgressBar(190, y, actor.damage, actor.maxHp);
    }

    /**
     * Builds an actor of the given kind at a start point. Kinds 8 and 11 begin in state 53, in
     * which type 8 descends from a lift of 98; other kinds begin in 0. Either state returns from
     * setState before the trail arrays are touched, which matters because those arrays are
     * allocated further down.
     */
    public Actor(final byte kind, final int startX, final int startY, final int dropType) {
        this.kind = kind;
        this.type = kind;
        this.x = startX;
        this.y = startY;
        this.setState((kind != 8 && kind != 11) ? (byte)0 : (byte)53);
        this.reviveCount = ((kind == 5 && (game.mode == 0 || GameController.mapMain > 0)) ? 1 : 0);
        // Random initial facing, except kind 8, which starts facing left.
        this.facingRight = GameCanvas.randomInRange(0, 1) == 1;
        if (kind == 8) {
            this.facingRight = false;
        }
        this.hitBox = new Rect();
        // Stats scale by 3d - 2 for difficulty d, because the shift binds after the subtraction: d
        // + ((d - 1) << 1). Difficulty 1 gives ×1, 2 gives ×4 and 3 gives ×7.
        this.maxHp = GameData.levelExp[toSheetIndex(type)] * (game.getDifficulty() + (game.getDifficulty() - 1 << 1));
        this.hp = this.maxHp;
        this.maxEnergy = GameData.levelAttack[toSheetIndex(type)] * (game.getDifficulty() + (game.getDifficulty() - 1 << 1));
        // The trail arrays must exist before any later state change reaches the trail seeding in
        // setState.
        this.trailX = new int[this.historySize];
        this.trailY = new int[this.historySize];
        this.trailAngle = new int[this.historySize];
        this.trailSpeed = new int[this.historySize];
        this.trailActive = new boolean[this.historySize];
        // Runs one logic tick so animFrame and the hit box bounds are set before the first
        // draw. spawnKind is still 0 during this tick because it is assigned on the next line.
        this.tickLogic();
        this.spawnKind = dropType;
    }

    public static void setSharedLevel(final int level) {
        Actor.sharedLevel = level;
    }

    /**
     * Melee reach test against another point: within 30 px horizontally and within 5 px
     * vertically. Kind 8 also reaches 80 px when a random roll over 0 to 20 comes up 1, and kinds
     * 8 and 11 use a strict vertical bound where other kinds allow exactly 5.
     */
    public final boolean canHit(final int otherX, final int otherY) {
        switch (this.getKind()) {
            case 8: {
                if (Math.abs(otherX - this.x) <= 80 && Math.abs(otherY - this.y) < this.getHitHeight() && GameCanvas.randomInRange(0, 20) == 1) {
                    return true;
                }
                if (Math.abs(otherX - this.x) <= this.getHitWidth() && Math.abs(otherY - this.y) < this.getHitHeight()) {
                    return true;
                }
                break;
            }
            case 11: {
                if (Math.abs(otherX - this.x) <= this.getHitWidth() && Math.abs(otherY - this.y) < this.getHitHeight()) {
                    return true;
                }
                break;
            }
            default: {
                if (Math.abs(otherX - this.x) <= this.getHitWidth() && Math.abs(otherY - this.y) <= this.getHitHeight()) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Sight test with the same 30 px rule as canHit, except kind 11 gets a random 200 px reach and
     * kind 1 first rejects points behind it before continuing into the default check. Vertical
     * bounds are strict except in kind 11's long-reach roll.
     */
    public final boolean canSee(final int otherX, final int otherY) {
        switch (this.getKind()) {
            case 1: {
                // Facing right multiplies by -11 and facing left by 1; the side factor is 1 when
                // the point lies to the left, else -1. Facing right with the point to the left
                // gives -11, facing left with it to the right (or at equal x) gives -1; a negative
                // product rejects the point.
                if ((this.x > otherX ? 1 : -1) * (this.facingRight ? -11 : 1) < 0) {
                    return false;
                }
            }
            default: {
                if (Math.abs(otherX - this.x) <= this.getHitWidth() && Math.abs(otherY - this.y) < this.getHitHeight()) {
                    return true;
                }
                break;
            }
            case 8: {
                if (Math.abs(otherX - this.x) <= 80 && Math.abs(otherY - this.y) < this.getHitHeight() && GameCanvas.randomInRange(0, 20) == 1) {
                    return true;
                }
                if (Math.abs(otherX - this.x) <= this.getHitWidth() && Math.abs(otherY - this.y) < this.getHitHeight()) {
                    return true;
                }
                break;
            }
            case 11: {
                if (Math.abs(otherX - this.x) <= 200 && Math.abs(otherY - this.y) <= this.getHitHeight() && GameCanvas.randomInRange(0, 20) == 1) {
                    return true;
                }
                if (Math.abs(otherX - this.x) <= this.getHitWidth() && Math.abs(otherY - this.y) < this.getHitHeight()) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * True in states 39 and 42, and otherwise for a fixed set of frame indices from the shared
     * sprite store.
     */
    public final boolean isBlockingFrame() {
        if (this.state == 39 || this.state == 42) {
            return true;
        }
        switch (this.animFrame) {
            case 8:
            case 184:
            case 185:
            case 190:
            case 253:
            case 267:
            case 270:
            case 312:
            case 313:
            case 387:
            case 388:
            case 389:
            case 416:
            case 419:
            case 453:
            case 458:
            case 461:
            case 643:
            case 696:
            case 700:
            case 701:
            case 702:
            case 707:
            case 710:
            case 730:
            case 776:
            case 777:
            case 783:
            case 788:
            case 791:
            case 824:
            case 846:
            case 891:
            case 892:
            case 893:
            case 902:
            case 907:
            case 909:
            case 981:
            case 982:
            case 983:
            case 999:
            case 1002:
            case 1096:
            case 1097:
            case 1098:
            case 1111:
            case 1114:
            case 1119:
            case 1122: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Chooses the next action against the shared target. A call that finds the actor facing away
     * only turns it; otherwise ranged variants (spawnKind 3 to 6) farther than 30 px shoot through
     * state 52, and each type picks an attack state from a chain of independent random rolls.
     * Nothing happens while fleeing, paused, or in states 11 or 28.
     */
    public final void faceTarget() {
        if (this.fleeing) {
            return;
        }
        if (Actor.globalPaused) {
            return;
        }
        if (this.state == 28 || this.state == 11) {
            return;
        }
        if ((this.x > Actor.targetX && this.facingRight) || (this.x < Actor.targetX && !this.facingRight)) {
            this.facingRight = !this.facingRight;
            return;
        }
        if (this.spawnKind == 3 || this.spawnKind == 4 || this.spawnKind == 5 || this.spawnKind == 6) {
            if (Math.abs(this.x - Actor.targetX) > this.getHitWidth()) {
                this.setState((byte)52);
                return;
            }
        }
        switch (this.type) {
            case 1: {
                if (this.spawnKind == 1) {
                    this.setState((byte)35);
                    break;
                }
                // Example for type 1: a roll over 0 to 3 equal to 1 gives state 2; failing that, a
                // roll over 0 to 2 gives 8; then a coin flip gives 15; otherwise 28 within 60 px
                // of the target and 11 beyond.
                this.setState((byte)((GameCanvas.randomInRange(0, 3) == 1) ? 2 : ((GameCanvas.randomInRange(0, 2) == 1) ? 8 : ((GameCanvas.randomInRange(0, 1) == 1) ? 15 : ((Math.abs(this.x - Actor.targetX) < 60) ? 28 : 11)))));
                break;
            }
            case 2: {
                this.setState((byte)((GameCanvas.randomInRange(0, 2) == 2) ? 2 : ((GameCanvas.randomInRange(0, 1) == 1) ? 8 : 12)));
                break;
            }
            case 3: {
                this.setState((byte)((GameCanvas.randomInRange(0, 2) == 1) ? 2 : ((GameCanvas.randomInRange(0, 1) == 1) ? 8 : ((Math.abs(this.x - Actor.targetX) < 60) ? 28 : 11))));
                break;
            }
            case 4: {
                if (this.spawnKind == 2) {
                    this.setState((byte)51);
                    break;
                }
                this.setState((byte)((GameCanvas.randomInRange(0, 3) == 1) ? 2 : ((GameCanvas.randomInRange(0, 2) == 1) ? 26 : ((GameCanvas.randomInRange(0, 1) == 1) ? 8 : 24))));
                break;
            }
            case 5: {
                this.setState((byte)15);
                break;
            }
            case 6: {
                this.setState((byte)((GameCanvas.randomInRange(0, 3) == 1) ? 24 : ((GameCanvas.randomInRange(0, 2) == 1) ? 8 : ((GameCanvas.randomInRange(0, 1) == 1) ? 15 : ((Math.abs(this.x - Actor.targetX) < 60) ? 28 : 11)))));
                break;
            }
            case 7: {
                this.setState((byte)((GameCanvas.randomInRange(0, 2) == 1) ? 2 : ((GameCanvas.randomInRange(0, 1) == 1) ? 37 : 28)));
                break;
            }
            case 8: {
                // Types 8 and 11 close the gap with their own state (42 and 47) while the target
                // is beyond the 30 px hit width.
                if (Math.abs(this.x - Actor.targetX) > this.getHitWidth()) {
                    this.setState((byte)42);
                    break;
                }
                this.setState((byte)((GameCanvas.randomInRange(0, 3) == 1) ? 24 : ((GameCanvas.randomInRange(0, 2) == 1) ? 2 : ((GameCanvas.randomInRange(0, 1) == 1) ? 15 : 39))));
                break;
            }
            case 9: {
                this.setState((byte)((GameCanvas.randomInRange(0, 2) == 1) ? 2 : ((GameCanvas.randomInRange(0, 1) == 1) ? 8 : 15)));
                break;
            }
            case 10: {
                this.setState((byte)((GameCanvas.randomInRange(0, 2) == 1) ? 2 : ((GameCanvas.randomInRange(0, 1) == 1) ? 15 : 44)));
                break;
            }
            case 11: {
                if (Math.abs(this.x - Actor.targetX) > this.getHitWidth()) {
                    this.setState((byte)47);
                    break;
                }
                this.setState((byte)((GameCanvas.randomInRange(0, 2) == 1) ? 15 : ((GameCanvas.randomInRange(0, 1) == 1) ? 2 : 8)));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Reports whether the current state is one of the action states and, as a side effect,
     * recomputes charging: type 11 always charges, the second group of states charges every type,
     * and the first group charges only types 2 and 10 besides 11. State 15 counts for every type,
     * charging unless the type is 5. Other states return false.
     */
    public final boolean isAirborne() {
        this.charging = false;
        if (this.type == 11) {
            this.charging = true;
        }
        switch (this.state) {
            case 2:
            case 8:
            case 12:
            case 25:
            case 50: {
                if (this.type == 2 || this.type == 10) {
                    this.charging = true;
                }
                return true;
            }
            case 11:
            case 24:
            case 26:
            case 33:
            case 35:
            case 37:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 44:
            case 46:
            case 47:
            case 51:
            case 52:
            case 57: {
                break;
            }
            case 15: {
                if (this.type == 5) {
                    this.charging = false;
                    return true;
                }
                break;
            }
            default: {
                return false;
            }
        }
        this.charging = true;
        return true;
    }

    /**
     * Publishes the target used by every actor; the steering, facing and placement methods read
     * these values, so set them before calling those methods in a frame.
     */
    public static void setTarget(final int x, final int y) {
        Actor.targetX = x;
        Actor.targetY = y;
    }

    /**
     * Starts state 18 from a saved home point, placing the actor at least 30 px from the target on
     * the side behind its facing and one pixel above the target's y. Example: target at 100, actor
     * at 90 facing right moves to 70; at 140 it stays.
     */
    public final void beginRetreat() {
        this.homeX = this.x;
        if (Math.abs(this.x - Actor.targetX) < 30) {
            this.x = (this.facingRight ? (Actor.targetX - 30) : (Actor.targetX + 30));
        }
        this.y = Actor.targetY - 1;
        this.setState((byte)18);
        this.retreating = true;
    }

    /**
     * Ends the retreat in state 0; if the tile at the new position is not one of attributes 0, 10,
     * 11, 12 or 21, x goes back to homeX.
     */
    public final void endRetreat() {
        this.retreating = false;
        this.setState((byte)0);
        final int attribute = LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(this.x, this.y));
        if (attribute != 0 && attribute != 12 && attribute != 21 && attribute != 11 && attribute != 10) {
            this.x = this.homeX;
        }
    }

    /**
     * Entering state 7 through setState also deals the player's attack power and makes any pending
     * drop; the default knockback arc is set after the change because setAnim has no effect on it
     * until the next tick.
     */
    public final void recoverFromHit() {
        this.retreating = false;
        this.setState((byte)7);
        this.setAnim(20, 4, 4);
        final int attribute = LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(this.x, this.y));
        if (attribute != 0 && attribute != 12 && attribute != 21 && attribute != 11 && attribute != 10) {
            this.x = this.homeX;
        }
    }

    /**
     * Moves into a follow-up state chosen by releaseType: 24 gives state 20 placed 5 px from the
     * target, 25 gives a knockback in state 7 placed 20 px away, on the side behind the facing.
     * Other codes only run the tile check, which can still move x back to homeX.
     */
    public final void applyStateChange(final byte releaseType) {
        switch (releaseType) {
            case 24: {
                this.retreating = false;
                this.setState((byte)20);
                this.x = (this.facingRight ? (Actor.targetX - 5) : (Actor.targetX + 5));
                break;
            }
            case 25: {
                this.retreating = false;
                this.setState((byte)7);
                this.setAnim(20, 4, 4);
                this.x = (this.facingRight ? (Actor.targetX - 20) : (Actor.targetX + 20));
                break;
            }
            default: {
                break;
            }
        }
        final int attribute = LevelScene.mapData.getAttribute(LevelScene.mapData.indexAt(this.x, this.y));
        if (attribute != 0 && attribute != 12 && attribute != 21 && attribute != 11 && attribute != 10) {
            this.x = this.homeX;
        }
    }

    /**
     * Chooses animFrame, frameDiv, frameCount, baseFrame and the lift for the current state and
     * type. Looping animations use baseFrame + tick / frameDiv % frameCount; one-shot ones clamp
     * to the last frame once tick passes frameDiv * frameCount - 1. Example: type 3 walking (state
     * 1) at tick 5 gives 1011 + 5 / 2 % 4 = 1013. Cases that break out of the switch share the
     * lift at the end.
     */
    private void updateAnimFrame() {
        this.offsetX = 0;
        this.baseFrame = 0;
        switch (this.state) {
            case 0: {
                this.frameDiv = 1;
                this.frameCount = 1;
                // Standing uses one frame per type and leaves baseFrame at 0.
                this.animFrame = ((this.type == 1) ? 1108 : ((this.type == 4) ? 731 : ((this.type == 3) ? 1011 : ((this.type == 5) ? 673 : ((this.type == 6) ? 793 : ((this.type == 7) ? 912 : ((this.type == 8) ? 290 : ((this.type == 9) ? 462 : ((this.type == 10) ? 842 : ((this.type == 11) ? 320 : 0))))))))));
                return;
            }
            case 1: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 10) ? 2 : 4;
                this.baseFrame = ((this.type == 1) ? 1125 : ((this.type == 4) ? 731 : ((this.type == 3) ? 1011 : ((this.type == 5) ? 673 : ((this.type == 6) ? 793 : ((this.type == 7) ? 912 : ((this.type == 8) ? 290 : ((this.type == 9) ? 462 : ((this.type == 10) ? 847 : ((this.type == 11) ? 320 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 2: {
                this.frameDiv = (this.type == 8) ? 1 : 2;
                this.frameCount = (this.type != 11 && this.type != 1 && this.type != 6 && this.type != 10) ? ((this.type == 7) ? 5 : 3) : 4;
                this.baseFrame = ((this.type == 1) ? 1108 : ((this.type == 4) ? 705 : ((this.type == 3) ? 997 : ((this.type == 5) ? 626 : ((this.type == 6) ? 781 : ((this.type == 7) ? 905 : ((this.type == 8) ? 265 : ((this.type == 9) ? 456 : ((this.type == 10) ? 821 : ((this.type == 11) ? 182 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 3: {
                this.frameDiv = (this.type == 5) ? 2 : 1;
                this.frameCount = (this.type == 5) ? 15 : 10;
                this.baseFrame = ((this.type == 1) ? 1080 : ((this.type == 4) ? 691 : ((this.type == 3) ? 972 : ((this.type == 5) ? 646 : ((this.type == 6) ? 770 : ((this.type == 7) ? 880 : ((this.type == 8) ? 247 : ((this.type == 9) ? 449 : ((this.type == 10) ? 818 : ((this.type == 11) ? 53 : 0))))))))));
                // Type 5 plays its 15-frame death; other types blink, showing baseFrame on ticks 2
                // to 3, 6 to 7 and so on, and frame -1 (not drawn) in between.
                this.animFrame = (this.type == 5) ? (this.baseFrame + this.getTick() / this.frameDiv % this.frameCount) : ((this.tick / 2 % 2 == 1) ? this.baseFrame : -1);
                return;
            }
            case 5: {
                this.frameDiv = 2;
                this.frameCount = 1;
                this.baseFrame = ((this.type == 1) ? 1016 : ((this.type == 4) ? 680 : ((this.type == 3) ? 917 : ((this.type == 5) ? 627 : ((this.type == 6) ? 736 : ((this.type == 7) ? 850 : ((this.type == 8) ? 221 : ((this.type == 9) ? 425 : ((this.type == 10) ? 798 : ((this.type == 11) ? 15 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 7: {
                this.frameDiv = 1;
                this.frameCount = (this.type == 11) ? 5 : 6;
                this.baseFrame = ((this.type == 1) ? 1074 : ((this.type == 4) ? 685 : ((this.type == 3) ? 966 : ((this.type == 5) ? 632 : ((this.type == 6) ? 762 : ((this.type == 7) ? 874 : ((this.type == 8) ? 241 : ((this.type == 9) ? 443 : ((this.type == 10) ? 812 : ((this.type == 11) ? 47 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.getTick() > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameCount - 1;
                }
                // Past the clamp the knockback lift runs: strong hits drop as 40 - 6 * tick, so
                // tick 7 gives -2, under 4, and the state turns to 55; normal hits follow the arc
                // and end once under 10 after tick 4.
                if (this.getAnimFrame() >= this.baseFrame) {
                    if (this.strongKnockback) {
                        this.setHeightOffset(40 - 6 * this.tick);
                    }
                    else {
                        this.setHeightOffset(MathUtil.arc(this.animDelay, this.animStart, this.tick + 1));
                    }
                    if (this.tick > 4 && this.heightOffset < (this.strongKnockback ? 4 : 10)) {
                        this.setState((byte)55);
                        return;
                    }
                }
                return;
            }
            case 8: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 11) ? 1 : ((this.type == 6) ? 2 : ((this.type == 1) ? 4 : 3));
                this.baseFrame = ((this.type == 1) ? 1116 : ((this.type == 4) ? 708 : ((this.type == 3) ? 1000 : ((this.type == 6) ? 787 : ((this.type == 8) ? 268 : ((this.type == 9) ? 459 : ((this.type == 11) ? 8 : 0)))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 9: {
                this.frameDiv = 1;
                this.frameCount = 6;
                // States 9 and 10 use fixed frame ranges that do not depend on type.
                this.animFrame = 1102 + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 10: {
                this.frameDiv = 1;
                this.frameCount = 7;
                this.animFrame = 1083 + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 11: {
                this.frameDiv = 1;
                this.frameCount = 10;
                this.baseFrame = (this.type == 1) ? 1090 : ((this.type == 3) ? 975 : ((this.type == 6) ? 771 : 0));
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = (this.type == 6) ? 773 : ((this.type == 1) ? 1090 : ((this.type == 3) ? 975 : 0));
                }
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                // Frames baseFrame + 2 to + 8 break out to take the shared lift at the end.
                if (this.getAnimFrame() >= this.baseFrame + 2 && this.getAnimFrame() <= this.baseFrame + 8) {
                    break;
                }
                return;
            }
            case 13: {
                this.frameDiv = 2;
                this.frameCount = 2;
                this.baseFrame = ((this.type == 1) ? 1017 : ((this.type == 4) ? 677 : ((this.type == 3) ? 918 : ((this.type == 5) ? 628 : ((this.type == 6) ? 737 : ((this.type == 7) ? 851 : ((this.type == 8) ? 222 : ((this.type == 9) ? 426 : ((this.type == 10) ? 799 : ((this.type == 11) ? 16 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.getTick() > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameCount - 1;
                    return;
                }
                return;
            }
            case 15: {
                this.frameDiv = (this.type == 8) ? 1 : 2;
                this.frameCount = (this.type == 9) ? 2 : ((this.type == 1) ? 4 : 3);
                this.baseFrame = ((this.type == 1) ? 1112 : ((this.type == 4) ? 708 : ((this.type == 5) ? 641 : ((this.type == 6) ? 789 : ((this.type == 8) ? 268 : ((this.type == 9) ? 452 : ((this.type == 10) ? 844 : ((this.type == 11) ? 189 : 0))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 16: {
                this.animFrame = ((this.type == 1) ? 1108 : ((this.type == 4) ? 731 : ((this.type == 3) ? 1011 : ((this.type == 6) ? 793 : ((this.type == 7) ? 912 : ((this.type == 8) ? 290 : ((this.type == 9) ? 462 : ((this.type == 10) ? 847 : ((this.type == 11) ? 320 : 0)))))))));
                return;
            }
            case 17: {
                this.frameDiv = 1;
                this.frameCount = 9;
                this.baseFrame = ((this.type == 1) ? 1019 : ((this.type == 4) ? 537 : ((this.type == 3) ? 922 : ((this.type == 6) ? 741 : ((this.type == 7) ? 853 : ((this.type == 8) ? 226 : ((this.type == 9) ? 430 : ((this.type == 2) ? 377 : ((this.type == 10) ? 803 : ((this.type == 11) ? 298 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameCount - 1;
                }
                // The lift covers only the first six frames; tickLogic ends the state 10 ticks
                // after the animation.
                if (this.getAnimFrame() <= this.baseFrame + 5) {
                    this.setHeightOffset(MathUtil.curve(this.getTick() + 4, 10, 1, 2) * 3);
                    return;
                }
                return;
            }
            case 18: {
                this.frameDiv = 1;
                this.frameCount = 2;
                this.baseFrame = ((this.type == 1) ? 1038 : ((this.type == 4) ? 683 : ((this.type == 3) ? 941 : ((this.type == 6) ? 760 : ((this.type == 7) ? 872 : 0)))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 19: {
                this.frameDiv = 1;
                this.frameCount = 1;
                this.animFrame = ((this.type == 1) ? 1039 : ((this.type == 4) ? 684 : ((this.type == 3) ? 942 : ((this.type == 6) ? 761 : ((this.type == 7) ? 873 : 0)))));
                return;
            }
            case 20: {
                this.frameDiv = 1;
                this.frameCount = 10;
                this.baseFrame = ((this.type == 1) ? 1028 : ((this.type == 4) ? 546 : ((this.type == 3) ? 931 : ((this.type == 5) ? 631 : ((this.type == 6) ? 750 : ((this.type == 7) ? 862 : 0))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = ((this.type == 1) ? 1037 : ((this.type == 4) ? 555 : ((this.type == 3) ? 940 : ((this.type == 6) ? 759 : ((this.type == 7) ? 871 : 0)))));
                }
                if (this.getAnimFrame() - this.baseFrame >= 2 && this.getAnimFrame() - this.baseFrame <= 6) {
                    this.setHeightOffset(MathUtil.curve(this.getTick() + 4, 10, 2, 3) * 3);
                    return;
                }
                return;
            }
            case 21:
            case 56: {
                this.frameDiv = 4;
                this.frameCount = 1;
                this.animFrame = ((this.type == 1) ? 1124 : ((this.type == 4) ? 727 : ((this.type == 3) ? 1010 : ((this.type == 5) ? 645 : ((this.type == 6) ? 792 : ((this.type == 7) ? 911 : ((this.type == 8) ? 272 : ((this.type == 9) ? 455 : ((this.type == 10) ? 843 : ((this.type == 11) ? 191 : 0))))))))));
                return;
            }
            case 22: {
                this.frameDiv = 1;
                this.frameCount = 1;
                this.animFrame = ((this.type == 1) ? 1018 : ((this.type == 4) ? 678 : ((this.type == 3) ? 919 : ((this.type == 5) ? 631 : ((this.type == 6) ? 738 : ((this.type == 7) ? 852 : ((this.type == 8) ? 225 : ((this.type == 9) ? 427 : ((this.type == 10) ? 800 : ((this.type == 11) ? 17 : 0))))))))));
                // Recomputed every tick of the state, 30 px from the target on the side behind the
                // facing.
                this.anchorX = this.isFacingRight() ? (Actor.targetX - 30) : (Actor.targetX + 30);
                this.setHeightOffset(5);
                return;
            }
            case 23: {
                this.frameDiv = 1;
                this.frameCount = (this.type == 11) ? 8 : 9;
                this.baseFrame = ((this.type == 1) ? 1074 : ((this.type == 4) ? 685 : ((this.type == 3) ? 966 : ((this.type == 5) ? 632 : ((this.type == 6) ? 762 : ((this.type == 7) ? 874 : ((this.type == 8) ? 241 : ((this.type == 9) ? 443 : ((this.type == 10) ? 812 : ((this.type == 11) ? 47 : 0))))))))));
                // Holds baseFrame + 5 for ticks 0 to 5, then shows baseFrame + tick until the
                // clamp at the last frame.
                if (this.tick < 6) {
                    this.animFrame = this.baseFrame + 5;
                }
                if (this.getTick() > 5) {
                    this.animFrame = this.baseFrame + this.tick;
                }
                if (this.getTick() > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameCount - 1;
                }
                if (this.tick < 6) {
                    this.setHeightOffset(MathUtil.curve(this.getTick(), 5, 1, 1) * 3 + 5);
                    return;
                }
                if (this.getAnimFrame() < this.baseFrame + 6) {
                    return;
                }
                return;
            }
            case 24: {
                this.frameDiv = (this.type == 8) ? 1 : 2;
                this.frameCount = (this.type == 8) ? 9 : 4;
                this.baseFrame = (this.type == 8) ? 250 : ((this.type == 6) ? 781 : 728);
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 25: {
                this.frameDiv = 1;
                // Grounded actors play 3 frames instead of 10. During ticks 2 to 8 a grounded
                // actor rises by MathUtil.rise and switches to state 50 from tick 4; one that is
                // not grounded breaks out for the shared lift.
                this.frameCount = this.grounded ? 3 : 10;
                this.baseFrame = (this.type == 6) ? 771 : ((this.type == 1) ? 1090 : ((this.type == 7) ? 883 : ((this.type == 3) ? 975 : ((this.type == 11) ? 62 : ((this.type == 10) ? 828 : 718)))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = (this.type == 6) ? 773 : ((this.type == 3) ? 978 : ((this.type == 7) ? 883 : ((this.type == 1) ? 1091 : 718)));
                }
                if (this.tick >= 2 && this.tick <= 8) {
                    if (this.grounded) {
                        if (this.tick >= 4) {
                            // setState restarts tick, so on the switching call the rise below is
                            // computed with tick 0, an argument of -2.
                            this.setState((byte)50);
                        }
                        this.y -= MathUtil.rise(3, 20, this.tick - 2);
                        return;
                    }
                    break;
                }
                return;
            }
            case 26: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 1) ? 4 : 3;
                this.baseFrame = (this.type == 4) ? 728 : 0;
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 28: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 10) ? 2 : 4;
                this.baseFrame = ((this.type == 1) ? 1125 : ((this.type == 4) ? 731 : ((this.type == 3) ? 1011 : ((this.type == 6) ? 793 : ((this.type == 7) ? 912 : ((this.type == 8) ? 290 : ((this.type == 9) ? 462 : ((this.type == 10) ? 847 : 0))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                // Distance cuts the walking attack short: type 7 changes to 43 beyond 80 px, other
                // types to 11 beyond 50 px; facing away from the target then replaces either with
                // state 0.
                if (this.type == 7) {
                    if (Math.abs(this.x - Actor.targetX) > 80) {
                        this.setState((byte)43);
                    }
                }
                else if (Math.abs(this.x - Actor.targetX) > 50) {
                    this.setState((byte)11);
                }
                if ((this.x - Actor.targetX > 0 && this.facingRight) || (this.x - Actor.targetX < 0 && !this.facingRight)) {
                    this.setState((byte)0);
                    return;
                }
                return;
            }
            case 30: {
                this.animFrame = (this.type == 1) ? 1100 : ((this.type == 4) ? 703 : ((this.type == 3) ? 995 : ((this.type == 6) ? 785 : 0)));
                return;
            }
            case 31: {
                this.frameDiv = 2;
                this.baseFrame = (this.type == 1) ? 1100 : ((this.type == 4) ? 703 : ((this.type == 3) ? 995 : ((this.type == 6) ? 785 : 0)));
                // While not awake the previous frame stays on screen.
                if (this.awake) {
                    this.animFrame = this.baseFrame + this.tick / this.frameDiv % 2;
                    return;
                }
                return;
            }
            case 32: {
                this.animFrame = ((this.type == 1) ? 1076 : ((this.type == 4) ? 687 : ((this.type == 3) ? 968 : ((this.type == 5) ? 634 : ((this.type == 6) ? 764 : ((this.type == 7) ? 625 : ((this.type == 9) ? 445 : 0)))))));
                // Not grounded: the sprite sinks below y as the negative lift grows by 15 a tick;
                // grounded: y itself moves down 6 a tick. tickLogic ends the state after 40 ticks.
                if (!this.grounded) {
                    this.setHeightOffset(-15 * this.tick);
                    return;
                }
                this.y += 6;
                return;
            }
            case 33: {
                this.frameDiv = 1;
                this.frameCount = 11;
                this.animFrame = 662 + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 34: {
                this.frameDiv = 1;
                this.frameCount = 19;
                this.baseFrame = ((this.type == 1) ? 1051 : ((this.type == 3) ? 943 : ((this.type == 4) ? 514 : ((this.type == 6) ? 556 : ((this.type == 7) ? 603 : ((this.type == 8) ? 324 : ((this.type == 2) ? 466 : ((this.type == 9) ? 490 : ((this.type == 10) ? 579 : 0)))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.getTick() > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameCount - 1;
                }
                // Type 11 holds frame 320 until frameDiv * tick reaches 16, then steps from frame
                // 47 and stops at 54.
                if (this.type == 11) {
                    if (this.frameDiv * this.tick < 16) {
                        this.animFrame = 320;
                    }
                    else {
                        this.animFrame = 47 + (this.getTick() - 16) / this.frameDiv % this.frameCount;
                        if (this.animFrame > 54) {
                            this.animFrame = 54;
                        }
                    }
                }
                // The lift rises along a curve on ticks 6 to 10, capped at 32, then follows an
                // arc; once under 10 after tick 10 the state ends in 55.
                if (MathUtil.inRange(6, 10, this.tick)) {
                    this.setHeightOffset(MathUtil.curve(this.tick - 6, 17, 1, 1));
                    if (this.getSize() > 32) {
                        this.setHeightOffset(32);
                    }
                }
                if (this.tick > 10) {
                    this.setHeightOffset(MathUtil.arc(3, 20, this.tick - 9));
                }
                if (this.heightOffset < 10 && this.tick > 10) {
                    this.setState((byte)55);
                    return;
                }
                return;
            }
            case 35: {
                this.frameDiv = 2;
                this.frameCount = 3;
                this.baseFrame = (this.type == 1) ? 1120 : ((this.type == 3) ? 943 : ((this.type == 4) ? 514 : 0));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 36: {
                this.animFrame = ((this.type == 1) ? 1092 : ((this.type == 4) ? 718 : ((this.type == 3) ? 977 : ((this.type == 5) ? 634 : ((this.type == 6) ? 775 : ((this.type == 7) ? 885 : ((this.type == 9) ? 462 : 0)))))));
                return;
            }
            case 37: {
                this.frameDiv = 1;
                this.frameCount = 5;
                this.baseFrame = (this.type == 7) ? 899 : 0;
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                return;
            }
            case 38: {
                this.frameDiv = 1;
                this.frameCount = 16;
                this.baseFrame = 883;
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (MathUtil.inRange(1, 7, this.tick)) {
                    this.setHeightOffset(MathUtil.curve(this.tick - 1, 7, 5, 1));
                }
                if (MathUtil.inRange(8, 10, this.tick)) {
                    this.setHeightOffset(23 - this.tick);
                }
                if (MathUtil.inRange(11, 14, this.tick)) {
                    this.setHeightOffset(MathUtil.curve(this.tick - 11, 4, 5, 1) + 20);
                    return;
                }
                return;
            }
            case 39: {
                this.frameDiv = 1;
                this.frameCount = 5;
                this.baseFrame = 273;
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                return;
            }
            case 40: {
                this.frameDiv = 1;
                this.frameCount = 7;
                this.baseFrame = 258;
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                return;
            }
            case 41: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 8) ? 2 : 5;
                this.baseFrame = (this.type == 8) ? 288 : 315;
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                return;
            }
            case 42: {
                this.frameDiv = 1;
                this.frameCount = 5;
                this.baseFrame = 273;
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                // The lift is written directly here, so it applies on every tick of the state.
                this.heightOffset = MathUtil.curve(this.tick, 20, 1, 3);
                return;
            }
            case 43: {
                this.frameDiv = 1;
                this.frameCount = 11;
                this.baseFrame = 883;
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.getTick() > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameDiv * this.frameCount - 1;
                }
                if (MathUtil.inRange(1, 7, this.tick)) {
                    this.setHeightOffset(MathUtil.curve(this.tick - 1, 7, 5, 1));
                }
                if (MathUtil.inRange(8, 10, this.tick)) {
                    this.setHeightOffset(23 - (this.tick << 1));
                    return;
                }
                return;
            }
            case 44: {
                this.frameDiv = 2;
                this.frameCount = 8;
                this.baseFrame = 826;
                if (this.tick / this.frameDiv < 2) {
                    this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                }
                else {
                    // After the first two frames the animation jumps to 828 onward and holds 833
                    // once the 16-tick pass is over.
                    this.animFrame = 828 + this.tick / this.frameDiv % this.frameCount;
                    if (this.tick > this.frameCount * this.frameDiv - 1) {
                        this.animFrame = 833;
                    }
                    this.heightOffset = MathUtil.curve(this.tick, this.frameCount * this.frameDiv, 1, 1);
                }
                // Fires once, at tick 8 (frameDiv 2 shifted left by 2), spawning sprite 22 at the
                // lifted position, aimed by Trig.angle at a point 25 px above the target.
                if (this.tick == this.frameDiv << 2) {
                    SpritePool.spawn(22, this.x, this.y - this.heightOffset, this.grounded, Actor.targetY, Trig.angle(Actor.targetX - this.x, -this.y + this.heightOffset + Actor.targetY - 25));
                    return;
                }
                return;
            }
            case 45: {
                return;
            }
            case 46: {
                this.frameDiv = 1;
                this.frameCount = 10;
                this.baseFrame = (this.type == 8) ? 288 : 319;
                // The first five ticks count frames down from baseFrame, then frames count up from
                // 315.
                if (this.tick < this.frameDiv * 5) {
                    this.animFrame = this.baseFrame - this.tick / this.frameDiv % this.frameCount;
                    return;
                }
                this.animFrame = 315 + (this.tick - this.frameDiv * 5) / this.frameDiv % this.frameCount;
                return;
            }
            case 47: {
                this.frameDiv = 1;
                this.frameCount = 7;
                this.baseFrame = 307;
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                // Spawns sprite 23 40 px ahead and 23 px up on the last tick, 6.
                if (this.tick == this.frameDiv * this.frameCount - 1) {
                    SpritePool.spawn(23, this.x + (this.facingRight ? 40 : -40), this.y - 23, this.facingRight, this.y, 0);
                    return;
                }
                return;
            }
            case 48: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 5) ? 15 : 5;
                this.baseFrame = (this.type == 5) ? 661 : ((this.type == 8) ? 288 : 319);
                // Counts frames down from baseFrame rather than up.
                this.animFrame = this.baseFrame - this.tick / this.frameDiv % this.frameCount;
                return;
            }
            case 50: {
                this.frameDiv = 1;
                this.animFrame = (this.type == 6) ? 774 : ((this.type == 7) ? 885 : ((this.type == 1) ? 1090 : ((this.type == 3) ? 978 : ((this.type == 10) ? 839 : 718))));
                return;
            }
            case 51: {
                this.frameDiv = 2;
                this.frameCount = 5;
                this.baseFrame = (this.type == 4) ? 698 : 307;
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                return;
            }
            case 52: {
                this.frameDiv = 1;
                this.frameCount = 6;
                this.baseFrame = (this.type == 1) ? 1040 : ((this.type == 3) ? ((this.spawnKind == 5) ? 1003 : 985) : ((this.type == 4) ? 711 : 0));
                this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                // With frameDiv 1 this is tick 3, and tickLogic ends state 52 after tick 5, so
                // each attack spawns one projectile: spawnKind 3, 5, 4 and 6 select sprites 13,
                // 14, 15 and 16, placed 20 px ahead (30 px for 6).
                if (this.animFrame - this.baseFrame == 3) {
                    if (this.spawnKind == 3) {
                        SpritePool.spawn(13, this.facingRight ? (this.x + 20) : (this.x - 20), this.y, this.facingRight, 25, this.grounded ? -1 : 1);
                    }
                    if (this.spawnKind == 5) {
                        SpritePool.spawn(14, this.facingRight ? (this.x + 20) : (this.x - 20), this.y, this.facingRight, 40, this.grounded ? -1 : 1);
                    }
                    if (this.spawnKind == 4) {
                        SpritePool.spawn(15, this.isFacingRight() ? (this.x + 20) : (this.x - 20), this.y, this.isFacingRight(), 40, this.grounded ? -1 : 1);
                    }
                    if (this.spawnKind == 6) {
                        SpritePool.spawn(16, this.isFacingRight() ? (this.x + 30) : (this.x - 30), this.y, this.isFacingRight(), 60, this.grounded ? -1 : 1);
                        return;
                    }
                }
                return;
            }
            case 53: {
                this.frameDiv = 2;
                this.frameCount = (this.type == 8) ? 6 : 5;
                this.baseFrame = (this.type == 8) ? 235 : 319;
                final int frame;
                // Type 11 counts frames down from baseFrame, other types up.
                if (this.type == 11) {
                    frame = this.baseFrame - this.tick / this.frameDiv % this.frameCount;
                }
                else {
                    frame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                }
                this.animFrame = frame;
                // Type 8 descends from a lift of 98, losing 7 a tick, with a curved sideways drift
                // through offsetX; tickLogic ends its state 53 after tick 15.
                if (this.type == 8) {
                    if (this.tick > this.frameDiv * this.frameCount - 1) {
                        this.animFrame = 240;
                    }
                    this.heightOffset = 98 - this.tick * 7;
                    this.offsetX = MathUtil.curve(this.tick, 14, 1, 2);
                    return;
                }
                return;
            }
            case 54: {
                this.frameDiv = 2;
                this.frameCount = 4;
                this.animFrame = 294 + this.tick / this.frameDiv % this.frameCount;
                return;
            }
            case 55: {
                this.frameDiv = 1;
                this.frameCount = 3;
                this.baseFrame = ((this.type == 1) ? 1080 : ((this.type == 4) ? 691 : ((this.type == 3) ? 972 : ((this.type == 5) ? 638 : ((this.type == 6) ? 768 : ((this.type == 7) ? 880 : ((this.type == 8) ? 247 : ((this.type == 9) ? 449 : ((this.type == 10) ? 818 : ((this.type == 11) ? 52 : 0))))))))));
                this.animFrame = this.baseFrame + this.getTick() / this.frameDiv % this.frameCount;
                if (this.getTick() > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = this.baseFrame + this.frameCount - 1;
                    return;
                }
                return;
            }
            case 57: {
                this.frameDiv = 2;
                this.frameCount = 3;
                this.animFrame = 440 + this.tick / this.frameDiv % this.frameCount;
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.animFrame = 442;
                    return;
                }
                return;
            }
            case 58: {
                this.animFrame = ((this.type == 1) ? 1076 : ((this.type == 4) ? 687 : ((this.type == 3) ? 968 : ((this.type == 5) ? 634 : ((this.type == 6) ? 764 : ((this.type == 7) ? 625 : ((this.type == 9) ? 445 : 0)))))));
                // A bounce on an arc; the actor turns into state 3 once the lift drops under 2
                // after tick 4.
                final int decayed = MathUtil.arc(2, 10, this.tick);
                this.heightOffset = decayed;
                if (this.tick > 4 && this.heightOffset < 2) {
                    this.setState((byte)3);
                    return;
                }
                return;
            }
            case 59: {
                this.animFrame = 366;
                return;
            }
            case 60: {
                this.animFrame = 366 + this.tick / 2 % 2;
                return;
            }
            default: {
                return;
            }
        }
        // Shared lift for the cases that break out of the switch: three times MathUtil.curve over
        // a 6-tick window starting at tick 2.
        this.setHeightOffset(MathUtil.curve(this.getTick() - 2, 6, 1, 1) * 3);
    }

    /**
     * One logic step, in this order: dead actors (state 6) are skipped; the rage and flinch timers
     * advance; reaching the level's lower limit kills the actor; per-kind and then shared
     * transitions end finished states; the animation step picks the frame and lift; tick advances;
     * the hit box is rebuilt. Transitions run before the frame is chosen, so a state that ends
     * this tick already shows the new state's first frame.
     */
    public final void tickLogic() {
        if (this.state == 6) {
            return;
        }
        if (this.rageActive) {
            ++this.rageTimer;
            if (this.rageTimer > 10) {
                this.rageActive = false;
            }
        }
        // The lift is rebuilt each tick by the animation step; states that do not set it stand at
        // 0.
        this.heightOffset = 0;
        ++this.flinchTimer;
        this.flinchTimer &= 0xFFFFF;
        if (this.flinchTimer > 40) {
            this.flinchCount = 0;
        }
        // States 30 and 31 are exempt from the lower-limit check.
        if (this.y >= LevelScene.limitMaxY && this.state != 30 && this.state != 31) {
            this.setState((byte)6);
            return;
        }
        // per-kind transitions once the current animation has played out
        switch (this.kind) {
            case 1: {
                switch (this.state) {
                    case 1: {
                        // Kind 1 walking more than 60 px from the target on either axis switches
                        // at random to state 9 or 10.
                        if (Math.abs(Actor.targetX - this.x) <= 60 && Math.abs(Actor.targetY - this.y) <= 60) {
                            break;
                        }
                        this.setState((GameCanvas.randomInRange(0, 1) == 1) ? (byte)9 : (byte)10);
                        break;
                    }
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        // Death lingers 10 ticks past the animation before state 6, which grants
                        // the kill rewards in setState.
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 9:
                    case 10: {
                        // At the end of a pass through 9 or 10, a coin flip either tries state 11
                        // when the target is just beyond the hit width (over 30 and under 60 px,
                        // under 5 px vertically) or else repeats 9 or 10 near the target and walks
                        // when farther. If the first branch finds no target it leaves the state
                        // running, so the animation loops.
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            if (GameCanvas.randomInRange(0, 1) == 1) {
                                if (Math.abs(Actor.targetX - this.x) > this.getHitWidth() && Math.abs(Actor.targetX - this.x) < this.getHitWidth() + 30 && Math.abs(Actor.targetY - this.y) < this.getHitHeight()) {
                                    this.setState((byte)11);
                                }
                            }
                            else if (Math.abs(Actor.targetX - this.x) < 60 && Math.abs(Actor.targetY - this.y) < 60) {
                                this.setState((GameCanvas.randomInRange(0, 1) == 1) ? (byte)9 : (byte)10);
                            }
                            else {
                                this.setState((byte)1);
                            }
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)19);
                        }
                        break;
                    }
                    case 20: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 2:
            case 9:
            case 10: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 12:
                    case 14:
                    case 15: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        // Kinds 2, 9 and 10 leave state 3 after a fixed 10 ticks rather than after
                        // their animation.
                        if (this.tick > 10) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            // After a flinch in state 13 these kinds recover to state 21 while
                            // alive, otherwise die through state 3.
                            this.setState((this.hp > 0) ? (byte)21 : (byte)3);
                        }
                        break;
                    }
                    case 44: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15:
                    case 24:
                    case 26: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)19);
                        }
                        break;
                    }
                    case 20: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15:
                    case 24:
                    case 26: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)19);
                        }
                        break;
                    }
                    case 20: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15:
                    case 24:
                    case 26:
                    case 33: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        // Kind 5 spends a revive here: full hp, damage total cleared, and state 48
                        // plays before returning to 0.
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            if (this.reviveCount > 0) {
                                this.setState((byte)48);
                                this.hp = this.maxHp;
                                --this.reviveCount;
                                this.damage = 0;
                            }
                            else {
                                this.setState((byte)6);
                            }
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)19);
                        }
                        break;
                    }
                    case 20: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 48: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15:
                    case 24: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)19);
                        }
                        break;
                    }
                    case 20: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 7:
            case 11: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15:
                    case 24:
                    case 26:
                    case 37:
                    case 38: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)19);
                        }
                        break;
                    }
                    case 20: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 41: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            // Kinds 7 and 11 become hidden at the end of state 41 but stay in it;
                            // state 46 later clears hidden and goes on to 48.
                            this.hidden = true;
                        }
                        break;
                    }
                    case 43: {
                        // This bound has no -1, so with 11 one-tick frames the state ends on tick
                        // 12.
                        if (this.tick > this.frameDiv * this.frameCount) {
                            this.setState((byte)21);
                        }
                        break;
                    }
                    case 46: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)48);
                            this.hidden = false;
                        }
                        break;
                    }
                    case 47: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 48: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 53: {
                        // State 53 ends after one pass of its animation.
                        if (this.tick >= 2) {
                            if (this.tick > this.frameDiv * this.frameCount - 1) {
                                this.setState((byte)0);
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (this.state) {
                    case 2:
                    case 8:
                    case 11:
                    case 14:
                    case 15:
                    case 24:
                    case 26:
                    case 33: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 3: {
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.setState((byte)6);
                        }
                        break;
                    }
                    case 13: {
                        if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 39: {
                        // Kind 8's own states end on fixed tick counts: 39 after 10 ticks, 42 and
                        // 53 after 15, and 41 after 20, which also hides the actor.
                        if (this.tick > 10) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 41: {
                        if (this.tick > 20) {
                            this.setState((byte)0);
                            this.hidden = true;
                        }
                        break;
                    }
                    case 42: {
                        if (this.tick > 15) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    case 53: {
                        if (this.tick > 15) {
                            this.setState((byte)0);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Shared transitions for every kind: state 5 ends after its animation, and state 22 lasts
        // one tick unless locked, then moves on to 23.
        switch (this.state) {
            case 5: {
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.setState((byte)0);
                }
                break;
            }
            case 22: {
                if (!this.locked) {
                    this.setState((byte)23);
                }
                break;
            }
            default: {
                break;
            }
        }
        switch (this.getKind()) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                // Kinds 1 and 3 to 11 take their frames from updateAnimFrame; kind 2 uses the
                // table below.
                this.updateAnimFrame();
                break;
            }
            case 2: {
                // Kind 2 frame table: the same timing rules as updateAnimFrame, but with its own
                // frame numbers and with heightOffset written directly.
                switch (this.state) {
                    case 0: {
                        this.frameDiv = 1;
                        this.frameCount = 1;
                        this.animFrame = 423 + this.tick / this.frameDiv % this.frameCount;
                        break;
                    }
                    case 1: {
                        this.frameDiv = 2;
                        this.frameCount = 4;
                        this.animFrame = 420 + this.tick / this.frameDiv % this.frameCount;
                        break;
                    }
                    case 2: {
                        this.frameDiv = 3;
                        this.frameCount = 3;
                        this.animFrame = 414 + this.tick / this.frameDiv % this.frameCount;
                        break;
                    }
                    case 5: {
                        this.frameDiv = 1;
                        this.frameCount = 2;
                        this.animFrame = 373 + this.tick / this.frameDiv % this.frameCount;
                        break;
                    }
                    case 7: {
                        this.frameDiv = 1;
                        this.frameCount = 6;
                        this.baseFrame = 393;
                        this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.animFrame = this.baseFrame + this.frameCount - 1;
                        }
                        // Same knockback rule as updateAnimFrame's state 7, ending in state 55.
                        if (this.animFrame >= this.baseFrame) {
                            if (this.strongKnockback) {
                                this.heightOffset = 40 - 6 * this.tick;
                            }
                            else {
                                this.heightOffset = MathUtil.arc(this.animDelay, this.animStart, this.tick + 1);
                            }
                            if (this.tick > 4 && this.heightOffset < (this.strongKnockback ? 4 : 10)) {
                                this.setState((byte)55);
                            }
                        }
                        break;
                    }
                    case 8: {
                        this.frameDiv = 3;
                        this.frameCount = 3;
                        this.animFrame = 417 + this.tick / this.frameDiv % this.frameCount;
                        break;
                    }
                    case 12: {
                        this.frameDiv = 2;
                        this.frameCount = 7;
                        this.animFrame = 386 + this.tick / this.frameDiv % this.frameCount;
                        break;
                    }
                    case 13: {
                        this.frameDiv = 1;
                        this.frameCount = 2;
                        this.animFrame = 375 + this.tick / this.frameDiv % this.frameCount;
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.animFrame = 376;
                        }
                        break;
                    }
                    case 16: {
                        this.animFrame = (this.type == 2) ? 420 : 0;
                        break;
                    }
                    case 17: {
                        this.frameDiv = 1;
                        this.frameCount = 9;
                        this.baseFrame = (this.type == 2) ? 377 : 0;
                        this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.animFrame = this.baseFrame + this.frameCount - 1;
                        }
                        if (this.animFrame <= this.baseFrame + 5) {
                            this.heightOffset = MathUtil.curve(this.tick + 4, 10, 1, 2) * 3;
                        }
                        break;
                    }
                    case 21:
                    case 56: {
                        this.animFrame = 413;
                        break;
                    }
                    case 22: {
                        this.frameDiv = 1;
                        this.frameCount = 1;
                        this.baseFrame = 376;
                        this.animFrame = this.baseFrame;
                        // Same anchor rule as updateAnimFrame's state 22: 30 px from the target
                        // behind the facing.
                        this.anchorX = this.facingRight ? (Actor.targetX - 30) : (Actor.targetX + 30);
                        this.heightOffset = 5;
                        break;
                    }
                    case 23: {
                        this.frameDiv = 1;
                        this.frameCount = 9;
                        this.baseFrame = 393;
                        this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                        // Holds frame 398 (393 + 5) for ticks 0 to 5, then advances one frame per
                        // tick to the clamp.
                        if (this.tick < 6) {
                            this.animFrame = this.baseFrame + 5;
                        }
                        if (this.tick > 5) {
                            this.animFrame = this.baseFrame + this.tick;
                        }
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.animFrame = this.baseFrame + this.frameCount - 1;
                        }
                        if (this.tick < 6) {
                            this.heightOffset = MathUtil.curve(this.tick, 5, 1, 1) * 3 + 5;
                            break;
                        }
                        if (this.animFrame < this.baseFrame + 6) {
                        }
                        break;
                    }
                    case 32: {
                        this.animFrame = (this.type == 2) ? 396 : ((this.type == 9) ? 446 : 0);
                        if (!this.grounded) {
                            this.heightOffset = -15 * this.tick;
                        }
                        break;
                    }
                    case 34: {
                        this.frameDiv = 1;
                        this.frameCount = 23;
                        this.baseFrame = (this.type == 2) ? 466 : 0;
                        this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.animFrame = this.baseFrame + this.frameCount - 1;
                        }
                        if (MathUtil.inRange(7, 14, this.tick)) {
                            this.heightOffset = MathUtil.curve(this.tick - 7, 17, 1, 1);
                            if (this.heightOffset > 32) {
                                this.heightOffset = 32;
                            }
                        }
                        if (MathUtil.inRange(15, 17, this.tick)) {
                            // The lift falls from 32 by about a third per tick on ticks 15 to 17:
                            // 32, 22, 11.
                            this.heightOffset = 32 - (this.tick - 15 << 5) / 3;
                            if (this.heightOffset > 32) {
                                this.heightOffset = 32;
                            }
                        }
                        break;
                    }
                    case 55: {
                        this.frameDiv = 1;
                        this.frameCount = 3;
                        this.baseFrame = 399;
                        this.animFrame = this.baseFrame + this.tick / this.frameDiv % this.frameCount;
                        if (this.tick > this.frameDiv * this.frameCount - 1) {
                            this.animFrame = this.baseFrame + this.frameCount - 1;
                        }
                        break;
                    }
                    case 58: {
                        this.animFrame = (this.type == 2) ? 396 : ((this.type == 9) ? 446 : 0);
                        this.heightOffset = MathUtil.arc(2, 10, this.tick);
                        if (this.tick > 4 && this.heightOffset < 2) {
                            this.setState((byte)3);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Post-animation transitions. States 5 and 13 shift the sprite 3 px for the coming draw
        // only, since draw clears the offsets after use.
        switch (this.state) {
            case 5:
            case 13: {
                this.setDrawOffset(3, 0);
                break;
            }
            case 17: {
                // States 17, 23 and 55 end 10 ticks after their animation, recovering to 21 if hp
                // remains and dying through 3 otherwise.
                if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                    this.setState((this.hp > 0) ? (byte)21 : (byte)3);
                }
                break;
            }
            case 23: {
                if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                    this.setState((this.hp > 0) ? (byte)21 : (byte)3);
                }
                break;
            }
            case 25: {
                if (!this.grounded) {
                    if (this.tick > this.frameDiv * this.frameCount - 1) {
                        this.setState((byte)0);
                    }
                }
                break;
            }
            case 32: {
                // State 32 is a fixed 40-tick fall that ends in state 6.
                if (this.tick > 40) {
                    this.setState((byte)6);
                }
                break;
            }
            case 34: {
                // State 34 ends in the death state 3 ten ticks after its animation, whatever the
                // hp.
                if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                    this.setState((byte)3);
                }
                break;
            }
            case 35:
            case 40:
            case 51:
            case 52:
            case 57: {
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.setState((byte)0);
                }
                break;
            }
            case 50: {
                // States 25 and 50 end after their animation only when not grounded.
                if (!this.grounded) {
                    if (this.tick > this.frameDiv * this.frameCount - 1) {
                        this.setState((byte)0);
                    }
                }
                break;
            }
            case 54: {
                if (this.tick > this.frameDiv * this.frameCount - 1) {
                    this.setState((byte)6);
                }
                break;
            }
            case 55: {
                if (this.tick > this.frameDiv * this.frameCount - 1 + 10) {
                    this.setState((this.hp > 0) ? (byte)21 : (byte)3);
                }
                break;
            }
            case 56: {
                // Counts ticks in state 56; canReact refuses this state.
                ++this.sleepTicks;
                break;
            }
            default: {
                break;
            }
        }
        ++this.tick;
        // The hit box is 50×30, centred on x and sitting above the lifted sprite.
        this.hitBox.setBounds(this.x - 25, this.y - this.heightOffset - 30, 50, 30);
        if (this.state == 30 || this.state == 31) {
            // States 30 and 31 pin x to the current map cell: the low 16 bits of the packed cell
            // position plus 8.
            this.x = (GameController.stageMap.cellPosition(LevelScene.mapData.indexAt(this.x, this.y)) & 0xFFFF) + 8;
        }
    }

    /**
     * Also copies y into depth.
     */
    public final int getCount() {
        this.depth = this.y;
        return this.depth;
    }

    /**
     * Sets the knockback arc arguments and clears strongKnockback, so setSpecialAnim must set the
     * flag after calling it.
     */
    public final void setAnim(final int animStart, final int animEnd, final int animDelay) {
        this.animStart = animStart;
        this.animEnd = animEnd;
        this.animDelay = animDelay;
        this.strongKnockback = false;
    }

    public final void setSpecialAnim() {
        // Strong knockback uses arc arguments 25, 15 and 8, though state 7 then lifts linearly and
        // steps 15.
        this.setAnim(25, 15, 8);
        this.strongKnockback = true;
    }

    /**
     * The single place where state changes. It filters the request, restarts tick, pays kill
     * rewards on state 6, applies entry effects and damage for hit states, and seeds the trail on
     * the first hit or death state. Exceptions are printed and swallowed, so a failure can leave a
     * change half applied.
     */
    public final void setState(final byte newState) {
        // State 31 is refused for types other than 1, 3, 4 and 6, and state 50 for type 10.
        if (newState == 31 && !this.isMobile()) {
            return;
        }
        try {
            byte state = newState;
            if (state == 50 && this.type == 10) {
                return;
            }
            // Any change except to state 6 is refused by type 13 and while in state 54; type 12
            // only records a state 5 as collected and stays in 0. Type 11 releases the stage's
            // bossLock on every change that gets past these checks.
            if (state != 6) {
                if (this.type == 13 || this.state == 54) {
                    return;
                }
                if (this.type == 12) {
                    if (state == 5) {
                        this.collected = true;
                    }
                    this.state = 0;
                    return;
                }
                if (this.type == 11) {
                    GameController.stageMap.bossLock = false;
                }
            }
            this.pendingHit = false;
            // The test uses the old state: a type 8 actor that is neither busy nor hidden may be
            // diverted into state 41 once hideCounter passes 60, on a random roll, and the counter
            // restarts at 0.
            if (this.type == 8 && !this.isAirborne() && !this.isIdleState()) {
                if (!this.hidden) {
                    if (this.hideCounter > 60 && GameCanvas.randomInRange(0, 2) == 1) {
                        this.hideCounter = 0;
                        state = 41;
                    }
                }
            }
            this.fleeing = false;
            final byte previous = this.state;
            this.state = state;
            // Entering 38 keeps tick running; every other state restarts from tick 0.
            if (state != 38) {
                this.tick = 0;
            }
            // Kill rewards: the player's level and coinsTotal grow by the type's levelSpeed entry,
            // and gold by Rock.pointsFor of its levelHints entry times (difficulty - 1) * 5 above
            // difficulty 1. With platform.isActivated(1) all three are doubled. Example:
            // difficulty 3 multiplies points by 10, or 20 when doubled.
            if (state == 6 && this.type != 13 && this.type != 12) {
                ++GameMenu.killsTotal;
                if (!GameScreen.platform.isActivated(1)) {
                    game.player.setLevel(game.player.getLevel() + GameData.levelSpeed[toSheetIndex(this.type)]);
                    GameMenu.coinsTotal += GameData.levelSpeed[toSheetIndex(this.type)];
                    game.player.addGold(Rock.pointsFor(GameData.levelHints[toSheetIndex(this.type)]) * ((game.getDifficulty() > 1) ? ((game.getDifficulty() - 1) * 5) : 1), true);
                }
                else {
                    game.player.setLevel(game.player.getLevel() + (GameData.levelSpeed[toSheetIndex(this.type)] << 1));
                    GameMenu.coinsTotal += GameData.levelSpeed[toSheetIndex(this.type)] << 1;
                    game.player.addGold(Rock.pointsFor(GameData.levelHints[toSheetIndex(this.type)]) * ((game.getDifficulty() > 1) ? ((game.getDifficulty() - 1) * 5) : 1) << 1, true);
                }
            }
            switch (state) {
                case 5: {
                    // A flinch turns the actor toward the target, counts toward flinchCount and
                    // restarts the quiet-spell timer.
                    this.facingRight = (this.x < Actor.targetX);
                    ++this.flinchCount;
                    this.flinchTimer = 0;
                    break;
                }
                case 7:
                case 43: {
                    this.turnDir = -1;
                    this.facingRight = (this.x < Actor.targetX);
                    if (this.spawnKind != -1) {
                        final LevelScene stage = GameController.stageMap;
                        // Drops the actor's item once: spawnKind 1 gives item 2, 3 to 5 give the
                        // same number, 2 and 6 give 1, anything else 0; spawnKind then becomes -1,
                        // so later hits drop nothing.
                        stage.dropItem(1, (this.spawnKind == 1) ? 2 : ((this.spawnKind == 3) ? 3 : ((this.spawnKind == 4) ? 4 : ((this.spawnKind == 5) ? 5 : ((this.spawnKind == 2) ? 1 : ((this.spawnKind == 6) ? 1 : 0))))), this.x, this.y);
                    }
                    this.spawnKind = -1;
                    break;
                }
                case 13: {
                    this.facingRight = (this.x < Actor.targetX);
                    // Entering state 13 clears the flinch count and restarts its timer.
                    this.flinchCount = 0;
                    this.flinchTimer = 0;
                    break;
                }
                case 17:
                case 20:
                case 23: {
                    this.turnDir = -1;
                    // In states 17, 20 and 23 the actor faces against the player's facing rather
                    // than toward the target.
                    this.facingRight = !game.player.isFacingRight();
                    if (this.spawnKind != -1) {
                        System.out.println("\u6389\u843d\u4e1c\u897f\uff011");
                        final LevelScene stage = GameController.stageMap;
                        stage.dropItem(1, (this.spawnKind == 1) ? 2 : ((this.spawnKind == 3) ? 3 : ((this.spawnKind == 4) ? 4 : ((this.spawnKind == 5) ? 5 : ((this.spawnKind == 2) ? 1 : ((this.spawnKind == 6) ? 1 : 0))))), this.x, this.y);
                    }
                    this.spawnKind = -1;
                    break;
                }
                case 21: {
                    // Rage starts only when the actor was in state 7 before this change.
                    if (previous == 7) {
                        this.rageActive = true;
                        this.rageTimer = 0;
                    }
                    if (this.type != 5 && this.type != 8 && this.type != 11 && this.type != 9 && this.type != 10 && this.type != 2) {
                        // Only the listed types can start fleeing, and only when hp is below maxHp
                        // / 10 in integer division: maxHp 35 gives 3, so hp 2 or less.
                        if (this.hp < this.maxHp / 10 && !this.fleeChecked) {
                            this.fleeing = true;
                            this.fleeChecked = true;
                        }
                    }
                    break;
                }
                case 32: {
                    // Folds the lift into y so the fall starts where the sprite was drawn.
                    if (this.grounded) {
                        this.y -= this.heightOffset;
                        this.heightOffset = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            switch (state) {
                case 3: {
                    if (this.type == 5) {
                    }
                    break;
                }
                case 5:
                case 13: {
                    // A flinch deals the player's attack power; if that kills, the nested
                    // setState(7) deals it again through its own damage case before the knockback
                    // arc is set.
                    this.takeDamage(game.player.getAttackPower(), true);
                    if (this.hp <= 0) {
                        this.setState((byte)7);
                        this.setAnim(20, 4, 4);
                    }
                    break;
                }
                case 7:
                case 17:
                case 20:
                case 23:
                case 34: {
                    this.takeDamage(game.player.getAttackPower(), true);
                    break;
                }
                default: {
                    break;
                }
            }
            // Only states 3, 5, 7 and 13 go on to turn toward the target and seed the trail.
            if (state != 5 && state != 7 && state != 3 && state != 13) {
                return;
            }
            this.facingRight = (this.x < Actor.targetX);
            // scatter the hit trail once from the actor's position
            if (!this.trailInit) {
                // Nine particles start 30 px above y with random angles from 0 to 359 and speeds
                // from -1 to 0.
                for (int i = 0; i < this.historySize; ++i) {
                    this.trailX[i] = this.x;
                    this.trailY[i] = this.y - 30;
                    this.trailAngle[i] = GameCanvas.randomInRange(0, 359);
                    this.trailSpeed[i] = GameCanvas.randomInRange(-1, 0);
                    this.trailActive[i] = true;
                }
                this.trailInit = true;
            }
        }
        catch (Exception ex) {
            // Any exception is printed and the method returns normally.
            ex.printStackTrace();
        }
    }

    /**
     * Types 1, 3, 4 and 6; only these may enter state 31 and probe tiles in moveToward.
     */
    public final boolean isMobile() {
        switch (this.type) {
            case 1:
            case 3:
            case 4:
            case 6: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public final void setDrawOffset(final int drawOffsetX, final int drawOffsetY) {
        this.drawOffsetX = drawOffsetX;
        this.drawOffsetY = drawOffsetY;
    }

    /**
     * Renders one frame: nothing for type 13, hidden or dead actors, or a negative frame. A shadow
     * goes under actors that are not grounded outside states 31, 32 and 36; type 12 draws a single
     * image; every other type draws animFrame from the sprite store, raised by the lift, with a
     * flip argument of 2 when facing right.
     */
    public final void draw() {
        if (this.type == 13) {
            return;
        }
        if (this.hidden) {
            return;
        }
        if (this.state == 6) {
            return;
        }
        if (this.animFrame < 0) {
            return;
        }
        // The shadow image is requested as image 2 and read back through currentImage below.
        getRole(0).getCachedImage(2);
        if (this.state != 31 && this.state != 32 && this.state != 36 && !this.grounded && RoleBase.roles[0].currentImage != null) {
            final Graphics graphics = GameCanvas.graphics;
            final Image shadow = getRole(0).currentImage;
            // Anchor 33 is BOTTOM | HCENTER, so the shadow's bottom sits 2 px below y on screen,
            // shifted by the draw offset against the facing.
            graphics.drawImage(shadow, LevelScene.toViewX(this.x) + (this.facingRight ? (-this.drawOffsetX) : this.drawOffsetX), LevelScene.toViewY(this.y) + 2, 33);
        }
        if (this.type == 12) {
            getRole(0).getCachedImage(11);
            GameCanvas.graphics.drawImage(getRole(0).currentImage, LevelScene.toViewX(this.x), LevelScene.toViewY(this.y), 33);
            return;
        }
        RoleBase.roleStore.select(this.animFrame);
        RoleBase.roleStore.setGroupKey(this.getKind(), this.spawnKind, 0);
        // States 33 and 57 pass 1 when the player's kind is 22; other states pass 2 for type 11;
        // everything else passes -1.
        if (this.state != 33 && this.state != 57) {
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.x) + (this.facingRight ? (-this.drawOffsetX) : this.drawOffsetX) - this.offsetX, LevelScene.toViewY(this.y - this.heightOffset) + this.drawOffsetY, 3, this.facingRight ? 2 : 0, (this.type == 11) ? 2 : -1, 100);
        }
        else {
            RoleBase.roleStore.drawGroup(LevelScene.toViewX(this.x) + (this.facingRight ? (-this.drawOffsetX) : this.drawOffsetX) - this.offsetX, LevelScene.toViewY(this.y - this.heightOffset) + this.drawOffsetY, 3, this.facingRight ? 2 : 0, (game.player.getKind() == 22) ? 1 : -1, 100);
        }
        // A fleeing actor shows images 30 to 32 in turn by tick, 36 px above y.
        if (this.fleeing) {
            getRole(0).getCachedImage(30 + this.tick % 3);
            GameCanvas.graphics.drawImage(getRole(0).currentImage, LevelScene.toViewX(this.x), LevelScene.toViewY(this.y - 36), 33);
        }
        // Offsets last one draw; states 5 and 13 set them again on each tick.
        this.drawOffsetX = 0;
        this.drawOffsetY = 0;
        // Leaves the graphics colour white (0xFFFFFF).
        GameCanvas.graphics.setColor(16777215);
    }

    public final byte getState() {
        return this.state;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getMaxEnergy() {
        return this.maxEnergy;
    }

    public final void setFacing(final boolean facingRight) {
        this.facingRight = facingRight;
    }

    public final boolean isFacingRight() {
        return this.facingRight;
    }

    /**
     * Adds amount to the damage total and subtracts it from hp with no clamp, so hp can go below
     * zero. Player states 30 and 31 also call game.onSkillCast and then continue, like the other
     * listed states, to the end flash.
     */
    public final void takeDamage(final int amount, final boolean flash) {
        if (flash) {
            GameController.triggerFlash();
        }
        switch (game.player.getState()) {
            case 30:
            case 31: {
                game.onSkillCast();
            }
            case 10:
            case 13:
            case 14:
            case 16:
            case 18:
            case 22:
            case 23:
            case 25:
            case 39: {
                game.triggerEndFlash();
                break;
            }
            default: {
                break;
            }
        }
        this.damage += amount;
        this.hp -= amount;
    }

    public final int getDamage() {
        return this.damage;
    }

    /**
     * Returns 30 for every kind, storing it in hitWidth as well.
     */
    public final int getHitWidth() {
        switch (this.getKind()) {
            case 1: {
                this.hitWidth = 30;
                break;
            }
            default: {
                this.hitWidth = 30;
                break;
            }
        }
        return this.hitWidth;
    }

    /**
     * Vertical hit tolerance of 5 px, also stored in hitHeight.
     */
    private int getHitHeight() {
        this.hitHeight = 5;
        return this.hitHeight;
    }

    /**
     * True in the hit, knockdown, retreat and set-move states during which canReact refuses
     * steering; type 13 always counts, and state 21 counts unless the actor is fleeing.
     */
    public final boolean isIdleState() {
        if (this.type == 13) {
            return true;
        }
        switch (this.state) {
            case 3:
            case 5:
            case 7:
            case 13:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 30:
            case 31:
            case 32:
            case 34:
            case 36:
            case 40:
            case 41:
            case 44:
            case 48:
            case 53:
            case 55:
            case 58: {
                return true;
            }
            case 21: {
                if (!this.fleeing) {
                    return true;
                }
                return false;
            }
            default: {
                return false;
            }
        }
    }

    public static boolean isPaused() {
        return Actor.globalPaused;
    }

    public static void setPaused(final boolean paused) {
        Actor.globalPaused = paused;
    }

    public final int getBaseHp() {
        return this.maxHp;
    }

    /**
     * Returns heightOffset, the current lift; updateAnimFrame uses it to cap state 34's lift at
     * 32.
     */
    public final int getSize() {
        return this.heightOffset;
    }

    public final void setHeightOffset(final int heightOffset) {
        this.heightOffset = heightOffset;
    }

    public final int getFlinchCount() {
        return this.flinchCount;
    }

    public final int getTick() {
        return this.tick;
    }

    public final boolean isCharging() {
        return this.charging;
    }

    public final boolean isRetreating() {
        return this.retreating;
    }

    public final int getAnimFrame() {
        return this.animFrame;
    }

    public final void setLocked(final boolean locked) {
        // While locked, state 22 does not move on to 23.
        this.locked = locked;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setHidden(final boolean hidden) {
        // Hidden actors are not drawn; kinds 7, 8 and 11 also set this themselves in tickLogic.
        this.hidden = hidden;
    }

    public final int getHideCounter() {
        return this.hideCounter;
    }

    public final void setHideCounter(final int hideCounter) {
        this.hideCounter = hideCounter;
    }

    public final boolean isPendingHit() {
        return this.pendingHit;
    }

    public final void setPendingHit(final boolean pendingHit) {
        this.pendingHit = pendingHit;
    }

    public final int getMoveDir() {
        return this.moveDir;
    }

    /** Clears both movement intents, so the actor stands until its AI picks new ones. */
    public final void stop() {
        this.moveDir = -1;
        this.turnDir = -1;
    }

    public final boolean isFleeing() {
        return this.fleeing;
    }
}
