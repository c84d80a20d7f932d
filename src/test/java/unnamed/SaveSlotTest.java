package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * An empty slot starts a new game (the opening cut-scene, then the first
 * stage, whose story script plays by keys to its end); a used slot shows its summary and loads into the hub; the
 * three slots keep their own records, and a new game takes nothing over from a game loaded before it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveSlotTest extends GameHarness {

    /**
     * The tests run in name order on one running game. b_ and c_ go on from where a_ left it.
     */
    @BeforeClass
    public static void toTheMainMenu() {
        startToMainMenu();
    }

    @Test
    public void a_emptySlotPlaysTheOpeningThenTheFirstStageAndItsStory() {
        press(FIRE);
        waitUntil("the slot page", () -> GameScreen.currentScene == 15);
        press(FIRE);
        assertTrue("an empty slot asks for a new game", DialogBox.isOpen());
        press(SOFT_LEFT);
        waitUntil("the opening cut-scene", () -> game.world.state == 16);
        // The opening cut-scene runs long, so the wait is 90 s.
        waitUntil("the first stage", () -> game.world.state == 1 && game.world.stage == 0, 90000);
        waitUntil("its story", () -> game.isFlowActive() && game.flow.scriptId == 0);
        // Script 0: dialogue lines 0-4, each with its speaker's portrait, each going on at one key.
        for (int line = 0; line <= 4; line++) {
            final int shown = line;
            // Waits until the line has been up more than 5 ticks, so the key goes on from the line
            // rather than being lost while it appears.
            waitUntil("line " + line, () -> (Integer) field(game, "dialogIndex") == shown && (Integer) field(game, "dialogTick") > 5);
            assertNotNull("the portrait of line " + line, field(game, "speakerImage"));
            assertTrue("the story holds play", game.isFlowActive());
            press(FIRE);
        }
        waitUntil("the story ends", () -> !game.isFlowActive());
        int x = game.world.player.getX();
        int clock = GameController.getElapsedSeconds();
        hold(RIGHT, 20);
        assertTrue("play goes on", game.world.player.getX() > x);
        // Two seconds ensures the whole-second clock moves at least once.
        sleep(2000);
        assertTrue("the play clock runs after the story", GameController.getElapsedSeconds() > clock);
    }

    @Test
    public void b_usedSlotShowsItsSummaryAndLoadsIntoTheHub() throws Exception {
        // A played game, set up through the game's own objects as a stage clear leaves it (progress 2 %, gold),
        // saved to slot 0 the way the score screen saves; then the main menu, as the pause menu goes there.
        GameScreen.slotLevels[0] = 2;
        game.world.player.setGold(345);
        game.saveSlot(0);
        // slotScores holds the play time saved with the slot.
        int saved = GameScreen.slotScores[0];
        assertTrue("play time was counted", saved > 0);
        game.requestScene(2);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());
        // The next start: an empty buffer, then the loading stage reads the record back.
        midlet().pauseApp();
        sleep(200);
        try {
            // A zeroed buffer ensures the values checked below can only come from the stored
            // record.
            java.util.Arrays.fill((byte[]) field(GameCanvas.class, "saveBuffer"), (byte) 0);
            game.loadStage(10);
        } finally {
            // Resumed in finally so that a failure does not leave later tests with a paused game.
            midlet().startApp();
        }

        press(FIRE);
        waitUntil("the slot page", () -> GameScreen.currentScene == 15);
        // The page draws each used slot as play time and progress from these.
        assertTrue(GameScreen.hasRecord[0]);
        assertEquals(saved, GameScreen.slotScores[0]);
        assertEquals(2, GameScreen.slotLevels[0]);
        press(FIRE);
        assertTrue("a used slot asks to load", DialogBox.isOpen());
        press(SOFT_LEFT);
        waitUntil("play in the hub", () -> game.world.state == 1 && game.world.stage == 12);
        assertEquals(345, game.world.player.getGold());
        // At least the saved time, since the clock goes on from it rather than from 0.
        assertTrue("play time goes on from the saved time", GameController.getElapsedSeconds() >= saved);
    }

    @Test
    public void c_slotsKeepTheirOwnRecordsAndANewGameStartsItsOwnClock() {
        int[] flags = new int[63];
        int[] unlocked = {1, 1, 1, 0, 0, 0, 0, 0, 0};
        // Grades 0 to 4 in turn, so a swap or shift between entries changes the array.
        for (int i = 0; i < 63; i++) flags[i] = i % 5;
        System.arraycopy(flags, 0, game.world.mapDifficulty, 0, 63);
        System.arraycopy(unlocked, 0, game.world.playerFlags, 0, 9);
        // 500000 ms here is the 500 s checked after loading slot 1.
        GameScreen.timeLimitMs = 500000;
        GameController.tutorialDone = true;
        game.saveSlot(1);
        // Another game in slot 2 must not write over slot 1.
        for (int i = 0; i < 63; i++) game.world.mapDifficulty[i] = 4;
        for (int i = 0; i < 9; i++) game.world.playerFlags[i] = 1;
        game.saveSlot(2);

        game.startGame(false, 1);
        waitUntil("slot 1 in the hub", () -> game.world.state == 1 && game.world.stage == 12);
        assertArrayEquals("grades of slot 1", flags, game.world.mapDifficulty);
        assertArrayEquals("unlocked stages of slot 1", unlocked, game.world.playerFlags);
        assertTrue(GameController.getElapsedSeconds() >= 500);
        assertTrue("slot 1 has done the tutorial", GameController.tutorialDone);

        // true starts a new game in slot 0, right after slot 1's time and tutorial flag were
        // loaded.
        game.startGame(true, 0);
        waitUntil("a new game's first stage", () -> game.world.state == 1 && game.world.stage == 0);
        // Under 60 s, far below slot 1's 500 s.
        assertTrue("a new game does not take over the loaded game's time", GameController.getElapsedSeconds() < 60);
        assertFalse("nor its finished tutorial", GameController.tutorialDone);
    }
}
