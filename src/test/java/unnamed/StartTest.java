/*
 * Starts the game and follows the scene numbers from the splash (99) through the loading bar (5)
 * to the sound prompt (4). It checks the objects that each loading stage leaves behind, then
 * answers yes with the left soft key and goes through the title (0) to the main menu (2).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Splash, loading, the sound prompt, the title animation and the main menu. */
public class StartTest extends GameHarness {

    @Test
    public void startsThroughTheSoundPromptToTheMainMenu() {
        startGame();
        waitUntil("the splash", () -> GameScreen.currentScene == 99);
        waitUntil("the loading bar", () -> GameScreen.currentScene == 5);
        waitUntil("the sound prompt", () -> GameScreen.currentScene == 4);
        // Every loading stage has run: texts, save summaries, roles, scripts, payment, font, message box.
        assertNotNull(game.bgSprite);
        assertNotNull(GameScreen.hasRecord);
        assertNotNull(RoleBase.roleStore);
        assertTrue("the cut-scene scripts", game.flow.frameCount > 0);
        assertNotNull(GameScreen.platform);
        assertTrue("the bitmap font", GameScreen.fontData.loaded);
        // Checked by identity: the bitmap font that was loaded must be the very object TextView
        // draws with.
        assertSame(GameScreen.fontData, TextView.renderer);
        press(SOFT_LEFT);
        waitUntil("the title", () -> GameScreen.currentScene == 0);
        assertEquals("yes keeps the sound on at the default level", 40, MusicPlayer.getVolume());
        waitUntil("the title animation to end", () -> game.menu.isFinished());
        press(FIRE);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2);
    }
}
