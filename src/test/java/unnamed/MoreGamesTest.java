package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

import st.STA;

/** More games and the link-outs to the JAD's GameCenterUrl and Tj1Url..Tj3Url, returning on a key. */
public class MoreGamesTest extends GameHarness {

    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
    /**
     * Volatile: the listener sets it on the host's thread and the test reads it on its own. It
     * starts null, which the first assertNull below relies on.
     */
    private static volatile String requested;

    @Test
    public void linksOpenTheJadUrlsAndReturnOnAKey() {
        // The host reports each platformRequest as an info message.
        Message.addListener((level, title, text, e) -> {
            // Only the URL after the prefix is kept, so it compares straight to the JAD property.
            if (text != null && text.startsWith(REQUEST)) requested = text.substring(REQUEST.length());
        });
        startToMainMenu();

        // "更多游戏": the carousel; right steps to the second game, whose link asks first.
        press(DOWN, 2);
        press(FIRE);
        waitUntil("more games", () -> GameScreen.currentScene == 202);
        press(RIGHT);
        press(FIRE);
        assertTrue("the download question", DialogBox.isOpen());
        press(SOFT_RIGHT);
        assertFalse("cancel closes the question", DialogBox.isOpen());
        assertEquals(202, GameScreen.currentScene);
        // Cancelling sent no request.
        assertNull(requested);
        // The first fire asks again, the second confirms.
        press(FIRE);
        press(FIRE);
        waitUntil("the link to the second game", () -> requested != null);
        assertEquals(STA.instance.getAppProperty("Tj2Url"), requested);
        frames(5);
        // Five frames give the link screen time to leave on its own; it must stay until a key.
        assertEquals("the link screen waits for a key", 204, GameScreen.currentScene);
        press(FIRE);
        waitUntil("back to more games", () -> GameScreen.currentScene == 202);
        press(SOFT_RIGHT);
        waitUntil("back to the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());

        // "QQ游戏中心": asks, then links to GameCenterUrl and returns to the main menu on a key.
        requested = null;
        press(DOWN, 3);
        press(FIRE);
        press(FIRE);
        waitUntil("the game centre link", () -> requested != null);
        assertEquals(STA.instance.getAppProperty("GameCenterUrl"), requested);
        frames(5);
        assertEquals(201, GameScreen.currentScene);
        press(SOFT_LEFT);
        waitUntil("back to the main menu", () -> GameScreen.currentScene == 2 && game.menu.isFinished());

        // More games on exit: a link from there returns there.
        requested = null;
        // Up from the first entry wraps to the exit; its question is asked and answered yes.
        press(UP);
        press(FIRE);
        press(FIRE);
        waitUntil("more games on exit", () -> GameScreen.currentScene == 200);
        press(FIRE);
        press(FIRE);
        waitUntil("the link to the first game", () -> requested != null);
        assertEquals(STA.instance.getAppProperty("Tj1Url"), requested);
        press(FIRE);
        waitUntil("back to more games on exit", () -> GameScreen.currentScene == 200);
    }
}
