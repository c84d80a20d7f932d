package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A hero beaten by a monster loses a life and comes back; with none left the continue prompt asks,
 * and refusing it returns to the hub. (Buying lives at the prompt is the SMS flow, PayTest's.)
 */
public class LivesTest extends GameHarness {

    @Test
    public void aLostLifeRevivesAndWithNoneLeftRefusingTheContinuePromptReturnsToTheHub() {
        startToFirstStage();
        endStory();
        Player p = game.world.player;
        walkToFirstWave();
        // Set up through the game's own objects: one life left and the hero near his end, so that the first
        // monster beats him in a few blows instead of minutes.
        game.world.lives = 1;
        // A heal by minus (remaining - 1) leaves one point: at 80 health, heal(-79) leaves 1.
        p.heal(-(p.getRemainingLife() - 1));
        waitUntil("the monster beats the hero", () -> game.world.lives == 0);
        waitUntil("he gets up", () -> p.getState() == 0);
        assertEquals("with full life", p.getMaxHealth(), p.getRemainingLife());
        assertTrue("and a while of safety", GameController.invincible);
        assertEquals("in play", 1, game.world.state);

        // While the hero is invincible the blows do not count, so he is brought low again only
        // once the safety is over.
        waitUntil("the safety ends", () -> !GameController.invincible, 30000);
        p.heal(-(p.getRemainingLife() - 1));
        waitUntil("the continue prompt", () -> game.world.state == 23 && DialogBox.isOpen());
        frames(3);
        press(SOFT_RIGHT);
        // The return to the hub (stage 12) takes long, hence the 90 second limit.
        waitUntil("back in the hub", () -> game.world.state == 1 && game.world.stage == 12, 90000);
        assertEquals("on his feet", 0, p.getState());
    }
}
