/*
 * Runs up to 20 short-lived level effects kept in static parallel arrays indexed by slot, where
 * states[i] of 0 marks a free slot. allocate, also run by the constructor, must come before
 * anything else. spawn claims the first free slot and picks an opening state by kind. update,
 * called once per frame, draws each busy slot, advances its ticks and frees it when its animation
 * ends. consumeAmount and hitTest let callers read a slot's per-tick amount and test a point
 * against it.
 */
package unnamed;

public final class SpritePool {
    public static int[] kinds;
    public static int[] xs;
    public static int[] ys;
    public static int[] ticks;
    public static int[] states;
    /**
     * Meaning depends on kind: a lift drawn above ys for kinds 13, 14 and 15, a remaining budget
     * that consumeAmount draws down for 14 and 15, and a y limit for kind 22.
     */
    public static int[] ranges;
    private static int[] extras;
    public static boolean[] flipped;
    public static boolean[] fromAbove;

    /**
     * Frees all 20 slots by state alone; the other arrays keep their old values until spawn
     * overwrites them.
     */
    public static void clearStates() {
        for (int i = 0; i < 20; i++) {
            states[i] = 0;
        }
    }

    public static int[] animOffsets;

    public SpritePool() {
        allocate();
    }

    /**
     * Replaces every array, dropping all sprites; the size 20 must match the literal 20 used by
     * every loop in this class.
     */
    public static void allocate() {
        kinds = new int[20];
        ticks = new int[20];
        flipped = new boolean[20];
        states = new int[20];
        xs = new int[20];
        ys = new int[20];
        ranges = new int[20];
        animOffsets = new int[20];
        extras = new int[20];
        fromAbove = new boolean[20];
    }

    /**
     * Takes the first slot with state 0; when all 20 are busy the request is dropped without
     * notice. Fields a kind does not set, such as ranges for kinds 20 and 21, keep the values left
     * by the slot's previous sprite.
     */
    public static void spawn(int kind, int x, int y, boolean flip, int range, int extra) {
        for (int i = 0; i < 20; i++) {
            if (states[i] == 0) {
                kinds[i] = kind;
                flipped[i] = flip;
                xs[i] = x;
                ys[i] = y;
                ticks[i] = 0;
                switch (kinds[i]) {
                    case 13:
                    case 16:
                        states[i] = 1;
                        ranges[i] = range;
                        flipped[i] = flip;
                        animOffsets[i] = flip ? 2 : 0;
                        // A negative extra starts the sprite at its raised position: y 200 with
                        // range 50 becomes ys 150 with ranges 0, so it is drawn at the same height
                        // but has no lift left.
                        fromAbove[i] = extra < 0;
                        if (fromAbove[i]) {
                            ys[i] -= ranges[i];
                            ranges[i] = 0;
                        }
                        break;
                    case 14:
                    case 15:
                        // Kinds 14 and 15 start in state 4, the looping state, with range as the
                        // distance consumeAmount uses up before the switch to state 8.
                        states[i] = 4;
                        ranges[i] = range;
                        extras[i] = extra;
                        flipped[i] = flip;
                        animOffsets[i] = flip ? 2 : 0;
                        fromAbove[i] = extra < 0;
                        if (fromAbove[i]) {
                            ys[i] -= ranges[i];
                            ranges[i] = 0;
                        }
                        break;
                    case 20:
                        states[i] = 4;
                        break;
                    case 21:
                        states[i] = 5;
                        break;
                    case 22:
                        states[i] = 1;
                        extras[i] = extra;
                        ranges[i] = range;
                        break;
                    case 23:
                        states[i] = 1;
                        ranges[i] = range;
                        break;
                    case 24:
                        states[i] = 1;
                        extras[i] = extra;
                        break;
                    default:
                        states[i] = range > 0 ? 2 : 1;
                        ranges[i] = range;
                        break;
                }
                ticks[i] = 0;
                return;
            }
        }
    }

    /**
     * Updates and draws every active sprite.
     */
    public static void update() {
        // Each busy slot gets one step per call, and every kind handled here still draws on the
        // step that frees it.
        for (int i = 0; i < 20; i++) {
            if (states[i] != 0) {
                switch (kinds[i]) {
                    case 13: {
                        // Kind 13 is drawn only in state 1 and is freed once ticks passes 40,
                        // after 41 frames.
                        if (states[i] != 1) {
                            break;
                        }
                        RoleBase.roleStore.select(61);
                        RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i] - ranges[i]), 0x21, flipped[i] ? 2 : 0, -1, 100);
                        ticks[i]++;
                        if (ticks[i] > 40) {
                            states[i] = 0;
                        }
                        break;
                    }
                    case 14:
                    case 15: {
                        // In state 7 the slot still falls through to the looping frame below and
                        // is freed once ticks exceeds 20; states other than 4, 7 and 8 draw
                        // nothing.
                        if (states[i] == 7) {
                            if (ticks[i] > 20) {
                                states[i] = 0;
                            }
                        } else if (states[i] != 4) {
                            if (states[i] == 8) {
                                // Impact frames run from a per-kind base plus ticks: kind 14 shows
                                // 12 frames (ticks 0 to 11) and kind 15 shows 8 before the slot is
                                // freed.
                                RoleBase.roleStore.select((kinds[i] == 14 ? 149 : 0x00A6) + ticks[i]);
                                RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, flipped[i] ? 2 : 0, -1, 100);
                                ticks[i]++;
                                if (ticks[i] > (kinds[i] == 14 ? 11 : 7)) {
                                    states[i] = 0;
                                }
                            }
                            continue;
                        }
                        RoleBase.roleStore.select((kinds[i] == 14 ? 351 : 0x00A2) + (ticks[i] % 4));
                        RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i] - ranges[i]), 0x21, flipped[i] ? 2 : 0, -1, 100);
                        ticks[i]++;
                        break;
                    }	
                    case 16: {
                        // Kind 16 ignores its state value and is freed by age alone, after the
                        // frame drawn at tick 41.
                        if (ticks[i] > 40) {
                            states[i] = 0;
                        }
                        RoleBase.roleStore.select(0x03DF + (ticks[i] % 4));
                        RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, flipped[i] ? 2 : 0, -1, 100);
                        ticks[i]++;
                        break;
                    }
                    case 20: {
                        if (states[i] == 4) {
                            // State 4 draws an 11 by 23 region of UI image 7 spanning xs-5 to xs+5
                            // and ending at ys, with transform 2 on even ticks and 0 on odd ones.
                            ImageDrawer.drawRegion(GameController.uiImages.getCachedImage(7), LevelScene.toViewX(xs[i]) - 5, LevelScene.toViewY(ys[i]) - 23, 0, 0, 11, 23, ticks[i] % 2 == 0 ? 2 : 0);
                            animOffsets[i] = 3;
                        } else if (states[i] == 3) {
                            // State 3 steps through three 11-pixel frames at source x 11, 22 and
                            // 33, two ticks each, and frees the slot after drawing at tick 5.
                            ImageDrawer.drawRegion(GameController.uiImages.getCachedImage(7), LevelScene.toViewX(xs[i]) - 5, LevelScene.toViewY(ys[i]) - 23, (ticks[i] / 2 % 3) * 11 + 11, 0, 11, 23, 0);
                            animOffsets[i] = -1;
                            if (ticks[i] >= 5) {
                                states[i] = 0;
                            }
                        }
                        ticks[i]++;
                        break;
                    }
                    case 21: {
                        switch (states[i]) {
                            // Kind 21 runs phases 5, 6 and 7 and then frees the slot: phase 5
                            // draws 11 frames (ticks 0 to 10), phase 6 three, phase 7 eleven.
                            case 5: {
                                RoleBase.roleStore.select(0x0170);
                                animOffsets[i] = 1;
                                RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, 0, -1, 100);
                                // A phase change skips the rest of this slot's handling.
                                if (ticks[i] > 9) {
                                    // Resetting ticks and skipping the increment below makes the
                                    // next phase begin at tick 0.
                                    states[i] = 6;
                                    ticks[i] = 0;
                                    continue;
                                }
                                break;
                            }
                            case 6: {
                                RoleBase.roleStore.select(0x0171 + (ticks[i] % 3));
                                animOffsets[i] = -1;
                                RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, 0, -1, 100);
                                if (ticks[i] >= 2) {
                                    states[i] = 7;
                                    ticks[i] = 0;
                                    continue;
                                }
                                break;
                            }
                            case 7: {
                                RoleBase.roleStore.select(0x0174);
                                animOffsets[i] = 3;
                                RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, 0, -1, 100);
                                if (ticks[i] > 9) {
                                    states[i] = 0;
                                    ticks[i] = 0;
                                    continue;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        ticks[i]++;
                        break;
                    }
                    case 22: {
                        // Moves by the FixedMath projections of extras with 8 as the second
                        // argument, and is freed once ys reaches ranges, still drawing that last
                        // position.
                        xs[i] += FixedMath.projectX(extras[i], 8);
                        ys[i] += FixedMath.projectY(extras[i], 8);
                        if (ys[i] >= ranges[i]) {
                            states[i] = 0;
                        }
                        RoleBase.roleStore.select(0x0346);
                        RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, 0, -1, 100);
                        ticks[i]++;
                        break;
                    }
                    case 23: {
                        // Moves 12 units per tick, toward larger x when flipped, and is freed
                        // after the frame at tick 31.
                        xs[i] += flipped[i] ? 12 : -12;
                        RoleBase.roleStore.select(0x013A);
                        RoleBase.roleStore.drawGroup(LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0x21, flipped[i] ? 2 : 0, -1, 100);
                        if (ticks[i] > 30) {
                            states[i] = 0;
                        }
                        ticks[i]++;
                        break;
                    }
                    case 24: {
                        // Called before currentImage is drawn on the next line; its return value
                        // is not used.
                        RoleBase.getRole(0).getCachedImage(14);
                        GameCanvas.drawImageClipped(RoleBase.getRole(0).currentImage, LevelScene.toViewX(xs[i]), LevelScene.toViewY(ys[i]), 0, 0, 6, 6);
                        // Drifts 10 units toward smaller x each tick, with y changed by
                        // FixedMath.projectY of extras and 12; freed once ticks passes 40.
                        xs[i] -= 10;
                        ys[i] += FixedMath.projectY(extras[i], 12);
                        ticks[i]++;
                        if (ticks[i] > 40) {
                            states[i] = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the amount the sprite applies this tick. Kinds 14 and 15
     * also use up their remaining range and switch to state 8 once it
     * runs out.
     * @param index sprite index.
     */
    public static int consumeAmount(int index) {
        // Kinds 14 and 15 share one rule: the amount is ticks squared capped at 16 (0, 1, 4, 9,
        // then 16). Unless fromAbove, it is taken from ranges; in state 4, when less remains than
        // the amount, the remainder is returned instead and the slot switches to state 8 with
        // ticks 0. Example: ranges 20 over ticks 0 to 3 pays 0+1+4+9, leaving 6, so tick 4 returns
        // 6 and switches the state.
        switch (kinds[index]) {
            case 14: {
                int dishp;
                if ((dishp = ticks[index] * ticks[index]) > 16) {
                    dishp = 16;
                }
                // fromAbove slots were spawned with ranges 0 and never have it reduced, so this
                // method never moves them to state 8.
                if (!fromAbove[index]) {
                    // The test is strict: with ranges 16 and an amount of 16, the range drops to 0
                    // in state 4 and the switch to state 8 happens on the next call, which returns
                    // 0.
                    if (ranges[index] < dishp && states[index] == 4) {
                        dishp = ranges[index];
                        states[index] = 8;
                        ticks[index] = 0;
                    }
                    ranges[index] -= dishp;
                }
                return dishp;
            }
            case 15: {
                int dishp;
                if ((dishp = ticks[index] * ticks[index]) > 16) {
                    dishp = 16;
                }
                if (!fromAbove[index]) {
                    if (ranges[index] < dishp && states[index] == 4) {
                        dishp = ranges[index];
                        states[index] = 8;
                        ticks[index] = 0;
                    }
                    ranges[index] -= dishp;
                }
                return dishp;
            }
            // Kind 20 applies 10 only in state 4; kind 21 gives MathUtil.interpolate driven by
            // ticks in phase 5 and by 10 - ticks in phase 7, so the two phases mirror each other
            // over ticks 0 to 10. Any other kind or state gives 0.
            case 20: {
                if (states[index] == 4) {
                    return 10;
                }
                break;
            }
            case 21: {
                if (states[index] == 5) {
                    return MathUtil.interpolate(10, 170, ticks[index]);
                } else if (states[index] == 7) {
                    return MathUtil.interpolate(10, 170, 10 - ticks[index]);
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Test if given position hits the specified sprite.
     * @param index sprite index.
     * @param x position x
     * @param y position y
     */
    public static boolean hitTest(int index, int x, int y) {
        // Only kinds 14 and 15 check the state; for other kinds the test runs on the slot's stored
        // values even when states[index] is 0.
        switch (kinds[index]) {
            case 13: {
                if (fromAbove[index]) {
                    // Raised kind 13 passes the bounds xs-10 to xs+10 and ys-40 to ys+70 to
                    // MathUtil.inRange; the grounded case uses ys-10 to ys+10.
                    if (MathUtil.inRange(xs[index] - 10, xs[index] + 10, x)
                            && MathUtil.inRange(ys[index] - 40, ys[index] + 10 + 60, y)) {
                        return true;
                    }
                    break;
                }
                if (MathUtil.inRange(xs[index] - 10, xs[index] + 10, x)
                        && MathUtil.inRange(ys[index] - 10, ys[index] + 10, y)) {
                    return true;
                }
                break;
            }
            case 14: {
                if (states[index] != 8) {
                    return false;
                }
                // Hits only in state 8: x within 20 inclusive and y within 9 on either side.
                if (Math.abs(x - xs[index]) <= 20 && Math.abs(y - ys[index]) < 10) {
                    return true;
                }
                break;
            }
            case 15: {
                if (states[index] != 8) {
                    return false;
                }
                if (Math.abs(x - xs[index]) <= 20 && Math.abs(y - ys[index]) < 10) {
                    return true;
                }
                break;
            }
            case 16: {
                if (fromAbove[index]) {
                    // In the raised case the bounds and value swap roles: the sprite's base ys +
                    // ranges is tested against the band y-50 to y of the query point.
                    if (MathUtil.inRange(xs[index] - 10, xs[index] + 10, x)
                            && MathUtil.inRange(y - 50, y, ys[index] + ranges[index])) {
                        return true;
                    }
                    break;
                }
                if (MathUtil.inRange(xs[index] - 10, xs[index] + 10, x)
                        && MathUtil.inRange(ys[index] - 10, ys[index] + 10, y)) {
                    return true;
                }
                break;
            }
            case 20:
            case 21: {
                // The point must be within 10 horizontally, with y greater than ys by 1 to 39.
                if (Math.abs(x - xs[index]) <= 10 && ys[index] < y && y - ys[index] < 40) {
                    return true;
                }
                break;
            }
            case 22:
            case 23:
            case 24: {
                if (Math.abs(x - xs[index]) <= 10 && ys[index] < y && y - ys[index] < 40) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }
}
