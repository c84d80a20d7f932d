package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tutorial tips in the hub, and the trial's script 2 asking for the
 * activation, answered unpaid by the SMS stand-in, ending the trial. (The new game's opening and a stage's story
 * played to its end are in SaveSlotTest.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest extends GameHarness {

    @BeforeClass
    public static void intoTheHub() {
        startToMainMenu();
        // Set up through the slot page's own load: a game that has not seen the tutorial yet, in the hub.
        game.startGame(false, 0);
        waitUntil("play in the hub", () -> game.world.state == 1 && game.world.stage == 12);
    }

    @Test
    public void a_hubShowsTheTutorialTips() {
        waitUntil("the first tip (line 125)", () -> game.flow.scriptId == 28 && dialogLine() == 125);
        frames(8);
        press(FIRE);
        // The panel is shown while the flow is active but its script is stopped and no dialogue is
        // up.
        waitUntil("the tutorial panel", () -> game.isFlowActive() && !game.flow.running && !(Boolean) field(game, "dialogShowing"));
        frames(3);
        press(FIRE);
        waitUntil("the panel closes on a key", () -> !game.isFlowActive());
        // Up to 40 walks of 5 frames to the right reach the doors, where script 29 starts.
        for (int i = 0; i < 40 && game.flow.scriptId != 29; i++) hold(RIGHT, 5);
        waitUntil("the second tip by the doors (line 126)", () -> game.isFlowActive() && game.flow.scriptId == 29 && dialogLine() == 126);
        frames(8);
        press(FIRE);
        waitUntil("the second tip ends", () -> !game.isFlowActive());
        assertTrue("the tutorial is done", GameController.tutorialDone);
    }

    @Test
    public void b_trialScriptAsksForActivationAndUnpaidEndsTheTrial() {
        int gold = game.world.player.getGold();
        // Cloned, since itemCounts is changed in place.
        int[] items = game.world.itemCounts.clone();
        // Set up as the stage select does: stage 1's main map, whose story is the trial's script 2.
        game.world.queueScene(4);
        game.world.setMapState(1, 0, 0);
        waitUntil("script 2", () -> game.isFlowActive() && game.flow.scriptId == 2);
        int prompts = 0;
        // Ends on the main menu, after 3 prompts (so a third ask fails the count below), or after
        // 300 steps.
        for (int steps = 0; GameScreen.currentScene != 2 && prompts < 3 && steps < 300; steps++) {
            // Scene 6 runs the cut-scene. Any other scene, such as the 203 prompt, ends the wait,
            // and so does a line up more than 5 ticks.
            waitUntil("a dialogue line or the activation prompt", () -> GameScreen.currentScene != 6
                    || (Boolean) field(game, "dialogShowing") && (Integer) field(game, "dialogTick") > 5);
            if (GameScreen.currentScene == 203) {
                prompts++;
                assertEquals("the activation prompt", 1, GameScreen.platform.pendingAction);
                press(SOFT_LEFT);
                waitUntil("the stand-in answers unpaid: failure", () -> GameScreen.platform.pendingAction == 11);
                assertEquals("nothing granted", gold, game.world.player.getGold());
                press(SOFT_RIGHT);
                waitUntil("back to the cut-scene", () -> GameScreen.currentScene != 203);
                final int answer = prompts == 1 ? 153 : 158;
                waitUntil("the answer to refusal " + prompts, () -> dialogLine() == answer);
            } else {
                press(FIRE);
            }
        }
        assertEquals("asked twice, then the trial ends", 2, prompts);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2);
        // The state is queued, not applied, while the main menu is up.
        assertEquals("the trial's end state, queued for the world", 11, field(game.world, "pendingState"));
        assertFalse(GameScreen.platform.isActivated(0));
        assertEquals(gold, game.world.player.getGold());
        // Compared as strings for a readable failure message.
        assertEquals(java.util.Arrays.toString(items), java.util.Arrays.toString(game.world.itemCounts));
    }

    private static int dialogLine() {
        return (Boolean) field(game, "dialogShowing") ? (Integer) field(game, "dialogIndex") : -1;
    }
}
