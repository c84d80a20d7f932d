package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tutorial stage played by keys: walking, dashing, jumping, attacks, the special, skills on keys
 * 7 and 9, the waves with their fights, the camera, and the exit through the clear and the score screen
 * to the hub.
 */
public class PlayTest extends GameHarness {

    @Test
    public void theTutorialStagePlayedByKeysEndsOnTheScoreScreenAndInTheHub() {
        startToFirstStage();
        Player p = game.world.player;
        int life = p.getMaxHealth();
        endStory();
        // Compares against the maximum, so any hit taken while the story runs fails here.
        assertEquals("keys that run the story do not hurt the hero", life, p.getRemainingLife());

        int x = p.getX();
        hold(RIGHT, 4);
        assertTrue("walks right", p.getX() > x);
        frames(8);
        press(RIGHT);
        press(RIGHT);
        // State 1 is the dash. Two separate presses make the double tap, where a hold would not.
        waitUntil("a double tap dashes", () -> p.getState() == 1);
        press(FIRE);
        waitUntil("the dash attack", () -> p.getState() == 14);
        waitUntil("idle", () -> p.getState() == 0);
        int camera = LevelScene.getCameraX();
        walkToFirstWave();
        int before = p.getRemainingLife();
        waitUntil("the first monster hits the hero", () -> p.getRemainingLife() < before);
        // Digit keys arrive as their character codes: 48 is key 0, 51 key 3, 55 key 7 and 57 key
        // 9.
        act(p, 51, 11, "a jump (key 3)");
        act(p, 48, 13, "the special (key 0)");
        // Set up through the game's own call: two skills with charges, as the store gives them.
        game.world.addItem(new EquipItem((byte) 1), 3, false);
        game.world.addItem(new EquipItem((byte) 2), 3, false);
        act(p, 55, 31, "the skill on key 7");
        act(p, 57, 30, "the skill on key 9");

        boolean held = false;
        // Capped at 600 moves so a stuck hero ends the loop. A camera range of exactly 240 px
        // counts as a wave holding the camera.
        for (int i = 0; i < 600 && game.world.state == 1; i++) {
            step(p);
            held |= LevelScene.cameraMaxX - LevelScene.cameraMinX == 240;
        }
        waitUntil("the stage clear", () -> game.world.state == 22);
        assertTrue("the camera followed", LevelScene.getCameraX() > camera + 600);
        assertTrue("a wave held the camera", held);
        assertEquals("three waves", 3, LevelScene.sceneIndex);
        assertTrue("hits counted as combo", game.world.comboCount >= 6);
        assertTrue("beaten monsters paid gold", p.getGold() > 0);
        int gold = p.getGold();

        waitUntil("the score screen", () -> game.world.state == 18);
        frames(60);
        // Up to 20 presses, 10 frames apart, page through the score screen. The loop stops as soon
        // as the state leaves 18.
        for (int i = 0; i < 20 && game.world.state == 18; i++) {
            press(FIRE);
            frames(10);
        }
        // The score screen and the hub's loading take long, so the wait is 90 s.
        waitUntil("the hub", () -> game.world.state == 1 && game.world.stage == 12, 90000);
        assertTrue("the stage time was counted", game.world.spentTime > 0);
        // world.damage holds the stage reward here. The gold after it must be exactly the gold at
        // the clear plus that.
        assertEquals("the reward was paid", gold + game.world.damage, p.getGold());
        assertTrue("the grade was kept", game.world.mapDifficulty[0] > 0);
        assertTrue("the next stage opened", game.world.playerFlags[1] == 1);
        // Field 4852 of the save record is the hero's gold.
        assertEquals("and saved", gold + game.world.damage, GameCanvas.readSaveField(4852, 0));
    }

    /** Presses the key when the hero stands until he takes the state it leads to (a monster may interrupt him). */
    static void act(Player p, int key, int state, String what) {
        // Up to 10 tries, since a monster's hit can put the hero in another state before the key
        // takes.
        boolean seen = false;
        for (int i = 0; i < 10 && !seen; i++) {
            waitUntil("the hero stands", () -> p.getState() == 0);
            display().keyPressed(key);
            // The key stays down for up to 300 ms, polled every 5 ms, so a state lasting only a
            // few frames is still seen.
            for (long end = System.currentTimeMillis() + 300; !seen && System.currentTimeMillis() < end; sleep(5))
                seen = p.getState() == state;
            // Released before the next try so that the next keyPressed counts as a new press.
            display().keyReleased(key);
            frames(2);
        }
        assertTrue(what, seen);
        waitUntil("the hero stands", () -> p.getState() == 0);
    }


    /** One move of a plain player: to the nearest pickup or monster and hit it, else on to the right and up at the exit. */
    static void step(Player p) {
        Actor a = nearest(p, false);
        // Monsters come first. Pickups (kind 12) are sought only when no live monster is left.
        if (a == null) a = nearest(p, true);
        if (a == null) {
            hold(RIGHT, 4);
            // Up is pressed only after the wave is cleared, to take the exit.
            if (GameController.stageMap.isWaveCleared()) press(UP);
            return;
        }
        int dx = a.x - p.getX();
        int dy = a.y - p.y;
        // Lines up vertically first, within 5 px, since attacks only land in the same row.
        if (Math.abs(dy) >= 5) hold(dy < 0 ? UP : DOWN, 1);
        else if (Math.abs(dx) > 28 || a.getKind() == 12) hold(dx < 0 ? LEFT : RIGHT, Math.max(1, Math.min(4, (Math.abs(dx) - 20) / 11)));
        else if (Math.abs(dx) < 10) hold(p.isFacingRight() ? LEFT : RIGHT, 3); // a monster on the hero's own x neither sees nor is hit
        else if (dx > 0 != p.isFacingRight()) hold(dx < 0 ? LEFT : RIGHT, 1);
        else press(FIRE);
    }

    static Actor nearest(Player p, boolean pickup) {
        Actor[] monsters = GameController.stageMap.monsters;
        Actor best = null;
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            Actor a = monsters[i];
            // Skips empty slots, actors of the other kind, and monsters that are dead (hp 0 or
            // less) or in state 6.
            if (a == null || (a.getKind() == 12) != pickup || !pickup && (a.getHp() <= 0 || a.getState() == 6)) continue;
            // Manhattan distance. Ties keep the earlier slot, and a null array gives null.
            if (best == null || Math.abs(a.x - p.getX()) + Math.abs(a.y - p.y) < Math.abs(best.x - p.getX()) + Math.abs(best.y - p.y))
                best = a;
        }
        return best;
    }
}
