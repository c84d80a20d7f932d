package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The online client behind activation. Its entries (main-menu ranking and challenge,
 * pause-menu community) are not in the menus the player sees, so the test opens the ranking through the code's own
 * entry, MainScreen.openRanking. The stand-in server runs here, at game.jad's ServerUrl.
 */
public class OnlineRankingTest extends GameHarness {

    @Test
    public void rankingShowsTheServersListAndAFailedRequestShowsTheErrorText() throws Exception {
        startToMainMenu();
        // The slot page makes the world the activation's gift goes to; back to the menu.
        press(FIRE);
        waitUntil("the slot page", () -> GameScreen.currentScene == 15);
        press(SOFT_RIGHT);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2);
        // Paid, so the activation's texts succeed.
        org.microemu.cldc.sms.Connection.setPaid(true);
        GameScreen.platform.purchase(0);
        // Activation takes two texts: each round waits for a fee text (1, or 10 after the first is
        // sent) and confirms it.
        for (int sent = 0; sent < 2; sent++) {
            waitUntil("the fee text", () -> GameScreen.platform.pendingAction == 1 || GameScreen.platform.pendingAction == 10);
            press(SOFT_LEFT);
        }
        waitUntil("activated", () -> GameScreen.platform.pendingAction == 12);
        press(SOFT_LEFT);
        waitUntil("the main menu", () -> GameScreen.currentScene == 2);
        assertTrue(GameScreen.platform.isActivated(0));

        HttpServer stand = server.GameServer.start(8780);
        try {
            // Uploaded straight to the server before the client logs in: alice gets uid 10001, bob
            // 10002.
            upload("alice", 900);
            upload("bob", 1200);
            GameScreen.platform.openRanking();
            waitUntil("the login page", () -> GameScreen.currentScene == 60002 && GameState.hasLeftAction && PromptCanvas.state == 0);
            press(SOFT_LEFT);
            waitUntil("logged in", () -> PromptCanvas.visible && NetClient.isLoggedIn());
            press(FIRE);
            // A canvas again shows the game has its own screen back after the login page.
            waitUntil("the main menu", () -> GameScreen.currentScene == 2 && canvas() != null);

            GameScreen.platform.openRanking();
            // requestType 1 marks the ranking list as answered.
            waitUntil("the ranking", () -> GameScreen.currentScene == 60003 && (Integer) field(GameScreen.platform, "requestType") == 1);
            frames(2);
            assertEquals(2, ListView.itemCount);
            // Highest score first: bob's 1200 above alice's 900.
            assertEquals("10002 1200", ListModel.items[0].uid + " " + ListModel.items[0].score);
            assertEquals("10001 900", ListModel.items[1].uid + " " + ListModel.items[1].score);
            press(SOFT_RIGHT);
            waitUntil("the main menu", () -> GameScreen.currentScene == 2);
        } finally {
            stand.stop(0);
        }
        // With the server stopped the request fails, and the ranking shows the error text.
        GameScreen.platform.openRanking();
        waitUntil("the failure", () -> GameScreen.currentScene == 60000);
        assertEquals("连接超时,请重试.", field(GameScreen.platform, "rankText"));
    }

    /** Another player logs in and uploads a score, straight to the stand-in server in the Codec's format. */
    private static void upload(String nick, int score) throws Exception {
        String page = get("login.m?nick=" + nick);
        // (?s) lets .* cross lines. Where the block is missing, replaceAll leaves the whole page
        // unchanged, and that page is sent as the uid.
        String uid = page.replaceAll("(?s).*name=_uid\nvalue=(\\w+).*", "$1");
        String sid = page.replaceAll("(?s).*name=_sid\nvalue=(\\w+).*", "$1");
        get("invoke/uploadData.m?_uid=" + uid + "&_sid=" + sid + "&_score=" + score);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8780/" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
