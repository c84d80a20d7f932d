package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import st.STA;

/** The main menu's seven entries, and leaving the game through "退出游戏". */
public class MainMenuTest extends GameHarness {

    @Test
    public void eachEntryOpensItsScreenAndExitEndsTheGame() {
        startToMainMenu();
        // Entries top to bottom (down from the first) and the scene each opens; the two link-out entries
        // (GameCenterUrl, exit) are tested in MoreGamesTest and below.
        int[] scenes = {15, 38, 202, -1, 3, 37};
        for (int i = 0; i < scenes.length; i++) {
            if (scenes[i] < 0) continue;
            // Each round counts i steps down from the first entry, so this rests on the main menu
            // coming back with the first entry selected.
            press(DOWN, i);
            press(FIRE);
            final int scene = scenes[i];
            waitUntil("entry " + i + " opens scene " + scene, () -> GameScreen.currentScene == scene);
            press(SOFT_RIGHT);
            // The wait for the menu to finish lets it take keys again before the next round's
            // presses.
            waitUntil("back to the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());
        }
        // Up from the first entry wraps to the last: "退出游戏" asks first.
        press(UP);
        assertEquals(4, game.menu.getSelectedIndex());
        press(FIRE);
        assertTrue("the exit question", DialogBox.isOpen());
        press(SOFT_RIGHT);
        assertFalse("no keeps the menu", DialogBox.isOpen());
        assertEquals(2, GameScreen.currentScene);
        // The first fire asks again, the second answers yes.
        press(FIRE);
        press(FIRE);
        waitUntil("yes shows more games", () -> GameScreen.currentScene == 200);
        final int before = GameScreen.counter;
        // The MIDlet is gone once the key is down, so the key is sent without the harness's release.
        display().keyPressed(SOFT_RIGHT);
        waitUntil("the back key closes the game", () -> MIDletBridge.getMIDletContext(STA.instance) == null);
        int stopped = GameScreen.counter;
        // Half a second with no new frame shows the loop has ended, not just slowed.
        sleep(500);
        assertEquals("the frame loop has ended", stopped, GameScreen.counter);
        // Frames did run after the yes, so the standstill above is an end.
        assertTrue(stopped > before);
    }
}
