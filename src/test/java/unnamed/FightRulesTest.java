package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules play rests on: collision against the map's attributes, the hero's blow chosen by where the
 * monsters stand (back blow, one-two, grab and throw), a beaten monster's reward and drop, each form's own attack, the
 * special's health cost, hit boxes that overlap, and a chaser's heading.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightRulesTest extends GameHarness {

    /**
     * Runs once per class. The tests share one game and run in name order, each starting where the
     * one before left off.
     */
    @BeforeClass
    public static void intoTheTutorial() {
        startToFirstStage();
        endStory();
    }

    @Test
    public void a_movesStopWhereTheMapHasNoFloorExceptAJumpInSideView() {
        // The pause menu holds the world still while the moves are tried on the game's own map.
        game.world.queueScene(2);
        waitUntil("the pause", () -> game.world.state == 2);
        LevelScene level = GameController.stageMap;
        Player p = game.world.player;
        // Row 8 of 16-pixel cells gives 128.
        int top = 128; // the tutorial's floor band starts at row 8; above it the cells have no floor (-1)
        // From 5 px below the band's top, a 20 px move stops on the top row of the band, 128.
        level.moveActor(1, 100, top + 5, 20, null);
        assertEquals("a monster stops at the edge of the floor", top, level.resultY);
        level.moveActor(1, 100, top + 5, 20, p);
        assertEquals("so does the hero in belt view", top, level.resultY);
        level.moveActor(2, 100, top + 5, 20, null);
        // 120 is 100 + 20: the whole move is allowed along the floor.
        assertEquals("the floor itself is free", 120, level.resultX);
        p.grounded = true;
        level.moveActor(1, 100, top + 5, 20, p);
        // Grounded, the hero goes the full 20 px: 133 - 20 = 113, which is top - 15.
        assertEquals("in side view the hero rises past it", top - 15, level.resultY);
        // From state 54, a move that ends on the floor resets the state to 0 and sets
        // MathUtil.landed.
        p.setState((byte) 54);
        level.moveActor(3, 100, top - 40, 60, p);
        assertEquals("and a fall ends on the first floor cell", top, level.resultY);
        assertEquals("standing", 0, p.getState());
        assertTrue("landed", MathUtil.landed);
        // Clears grounded and resumes play, so the next test starts in state 1.
        p.grounded = false;
        game.world.queueScene(1);
        waitUntil("play again", () -> game.world.state == 1);
    }

    @Test
    public void b_theBlowDependsOnWhereTheMonsterStands() {
        Player p = game.world.player;
        walkToFirstWave();
        hold(RIGHT, 1);
        // Set up through the game's own objects: the wave's monster becomes a sturdy one that stays beside the hero,
        // and the hero cannot be hurt meanwhile.
        Actor[] monsters = GameController.stageMap.monsters;
        int slot = 0;
        while (monsters[slot] == null) slot++;
        Actor m = new Actor((byte) 6, p.getX() - 25, p.y, -1);
        monsters[slot] = m;
        // invincibleStart is restamped before each setup so the window counts from now.
        GameController.invincible = true;
        GameController.invincibleStart = GameController.getElapsedSeconds();

        // Monster 25 px behind; press from state 0, expect state 15.
        strike(p, m, -25, 0, 15, 15, "a monster only behind takes a back blow");
        frames(45); // the back blow's follow-up window and the monster's flinches run out
        strike(p, m, 25, 0, 8, 9, "one in front takes the one-two");
        strike(p, m, 25, 0, 8, 9, "one in front takes the one-two");
        // The third press, after two flinches, must give the grab, state 20.
        strike(p, m, 25, 0, 20, 20, "and after two flinches is grabbed");
        strike(p, m, 25, 21, 23, 23, "held, he takes a knee");
        strike(p, m, 25, 21, 23, 23, "held, he takes a knee");
        strike(p, m, 25, 21, 25, 25, "and the third press throws him");
        // Waits until the thrown monster stops retreating and the hero stands before the next
        // setup.
        waitUntil("the throw lands", () -> !m.isRetreating() && p.getState() == 0);

        frames(45);
        // A monster that cannot be moved (kind 9) is struck hard instead of grabbed.
        Actor still = new Actor((byte) 9, p.getX() + 25, p.y, -1);
        monsters[slot] = still;
        GameController.invincibleStart = GameController.getElapsedSeconds();
        strike(p, still, 25, 0, 8, 9, "one-two");
        strike(p, still, 25, 0, 8, 9, "one-two");
        strike(p, still, 25, 0, 10, 10, "a heavy blow for what cannot be grabbed");
    }

    @Test
    public void c_aBeatenMonsterPaysItsTierInGoldAndItsExperienceAndDropsItsItem() {
        Player p = game.world.player;
        GameController.invincible = false;
        // Set up through the game's own objects: a plain thug (kind 1, enemy table row 2) carrying drop 1 (item 2)
        // beside the hero.
        Actor[] monsters = GameController.stageMap.monsters;
        int free = 0;
        while (monsters[free] == null) free++;
        final int slot = free;
        Actor thug = new Actor((byte) 1, p.getX() + 25, p.y, 1);
        monsters[slot] = thug;
        int gold = p.getGold();
        int level = p.getLevel();
        int items = game.world.itemCounts[1];
        // At most 20 presses, stopping once the thug is beaten (state 6) or leaves its slot. It is
        // put back in front before each press.
        for (int i = 0; i < 20 && monsters[slot] == thug && thug.getState() != 6; i++) {
            thug.x = p.getX() + (p.isFacingRight() ? 25 : -25);
            thug.y = p.y;
            press(FIRE);
        }
        waitUntil("the thug is beaten", () -> thug.getState() == 6 || monsters[slot] != thug);
        // Gold and experience come from row 2 of levelHints and levelSpeed, the thug's table row.
        assertEquals("gold of its tier", gold + Rock.pointsFor(GameData.levelHints[2]), p.getGold());
        assertEquals("and its experience", level + GameData.levelSpeed[2], p.getLevel());
        Actor drop = PlayTest.nearest(p, true);
        assertTrue("its item lies where it fell", drop != null);
        for (int i = 0; i < 40 && game.world.itemCounts[1] == items; i++) {
            // Closes the vertical gap to within 5 px first, then walks along x.
            hold(Math.abs(drop.y - p.y) >= 5 ? (drop.y < p.y ? UP : DOWN) : drop.x < p.getX() ? LEFT : RIGHT, 1);
            frames(6); // steps apart, as two quick taps of a direction dash
        }
        assertEquals("and is taken by walking onto it", items + 1, game.world.itemCounts[1]);
    }

    @Test
    public void d_eachFormKeepsItsOwnAttack() {
        Player p = game.world.player;
        // Set up through the game's own objects: the hub with its first-visit tips already seen.
        GameController.tutorialDone = true;
        game.world.queueScene(4);
        game.world.setMapState(12, 0, 0);
        waitUntil("the hub", () -> game.world.state == 1 && game.world.stage == 12 && p.getX() < 100, 90000);
        int attack = p.getAttackPower();
        walkUntil(RIGHT, "the form spot", () -> LevelScene.mapData.getValue(LevelScene.mapData.indexAt(p.getX(), p.y)) == 1);
        // One fire press on the spot changes to form 22, the next one back to 21.
        for (int kind : new int[] {22, 21}) {
            press(FIRE);
            waitUntil("the form change", () -> p.getKind() == kind && p.getState() == 0);
        }
        assertEquals("the first form's attack after changing back", attack, p.getAttackPower());
    }

    @Test
    public void e_theSpecialNeverTakesTheLastPointAndBoxesMeetHoweverTheyOverlap() {
        Player p = game.world.player;
        game.world.queueScene(2);
        waitUntil("the pause", () -> game.world.state == 2);
        int max = p.getMaxHealth();
        for (int i = 0; i < 20; i++) {
            // a tenth of the maximum and one point left: the special's cost, scaled by up to 120%, could take it all
            p.heal(p.getDamage() - (max - max / 10 - 1));
            p.setState((byte) 13);
            p.setState((byte) 0);
            assertTrue("life left after the special's cost", p.getRemainingLife() > 0);
        }
        // Heals all damage so the later checks start at full health.
        p.heal(p.getDamage());

        assertTrue("a box inside another", new Rect(0, 0, 100, 100).intersects(new Rect(40, 40, 10, 10)));
        // No corner of either box lies inside the other, so a corner-only check would miss this
        // overlap.
        assertTrue("two boxes crossed like a plus sign", new Rect(40, 0, 20, 100).intersects(new Rect(0, 40, 100, 20)));
        assertTrue("boxes apart do not meet", !new Rect(0, 0, 10, 10).intersects(new Rect(20, 0, 10, 10)));

        Actor m = new Actor((byte) 1, 100, p.y, -1);
        Actor.setTarget(200, p.y);
        m.chaseTarget();
        // 2 is the move direction expected toward a target on the right.
        assertEquals("a chaser walks toward a target on its right", 2, m.getMoveDir());
        game.world.queueScene(1);
        waitUntil("play again", () -> game.world.state == 1);
    }

    /** Puts the monster dx beside the hero and presses fire once the hero is in state `from`, until he takes `to` or `or`. */
    private static void strike(Player p, Actor m, int dx, int from, int to, int or, String what) {
        boolean seen = false;
        // Up to 10 tries. Each waits for state from, puts the monster on the side the hero faces,
        // and watches 300 ms for to or or.
        for (int i = 0; i < 10 && !seen; i++) {
            waitUntil("the hero in state " + from, () -> p.getState() == from);
            m.x = p.getX() + (p.isFacingRight() ? dx : -dx);
            m.y = p.y;
            // Pressed directly, not through press, so the key stays down while the state is
            // watched.
            display().keyPressed(FIRE);
            for (long end = System.currentTimeMillis() + 300; !seen && System.currentTimeMillis() < end; sleep(5))
                seen = p.getState() == to || p.getState() == or;
            display().keyReleased(FIRE);
            frames(2);
        }
        assertTrue(what, seen);
    }
}
