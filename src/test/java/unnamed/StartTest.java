package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 11 item 1: splash, loading, the sound prompt, the title animation and the main menu. */
public class StartTest extends GameHarness {

    @Test
    public void startsThroughTheSoundPromptToTheMainMenu() {
        startGame();
        waitUntil("the splash", () -> GameScreen.currentScene == 99);
        waitUntil("the loading bar", () -> GameScreen.currentScene == 5);
        waitUntil("the sound prompt", () -> GameScreen.currentScene == 4);
        press(SOFT_LEFT);
        waitUntil("the title", () -> GameScreen.currentScene == 0);
        assertEquals("yes keeps the sound on at the default level", 40, MusicPlayer.getVolume());
        waitUntil("the title animation to end", () -> game.menu.isFinished());
        press(FIRE);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2);
    }
}
