package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules the online client rests on: the Codec's reading of a reply, its encoding of requests (UTF-8, marks
 * that would break a query, a path that already holds a query), and the stand-in server's answers as the client
 * takes them, its refusal of a session it does not know included.
 */
public class OnlineClientRulesTest extends GameHarness {

    @Test
    public void codecReadsRepliesBlockByBlock() throws Exception {
        // Blocks are split at blank lines, and a run of them makes one break; "\r\n" ends a line
        // as "\n" does; the line "noise" has no = and is dropped, so the br block holds only its
        // type.
        Hashtable[] page = Codec.decode("type=text\r\nvalue=a=b c\r\n\n\n\ntype=br\nnoise\n\ntype=result\nid=9".getBytes("UTF-8"));
        assertEquals(3, page.length);
        assertEquals("split at the first =", "a=b c", page[0].get("value"));
        assertEquals("br", page[1].get("type"));
        assertEquals(1, page[1].size());
        assertEquals("9", page[2].get("id"));
        // The two bytes from offset 1, 0x81 and 0x02, make 0x8102, which as a short is -32510.
        assertEquals("big-endian, signed", (short) 0x8102, Codec.readShort(new byte[] {0, (byte) 0x81, 2}, 1));
    }

    @Test
    public void requestsAndAnswersKeepEveryCharacter() throws Exception {
        startToMainMenu();
        // A name with Chinese, a space and & = ? % +: each would break a query unless encoded.
        String name = "小明 a&b=c?%+";
        // The port is fixed, so the server is stopped in finally to let the next start bind it
        // again.
        HttpServer stand = server.GameServer.start(8780);
        try {
            send("login.m", true, "nick", name);
            waitUntil("logged in", () -> NetClient.isLoggedIn());
            assertEquals("the name as the server answered it", name, ((TextLabel) GameState.elements.elementAt(0)).text);
            String uid = (String) NetClient.params.get("_uid");
            send("invoke/uploadData.m", false, "_score", "900", "_dataValue", name);
            send("login.m", true, "nick", "bob");
            // A new uid shows the second login has replaced the first session.
            waitUntil("bob logged in", () -> !uid.equals(NetClient.params.get("_uid")));
            send("invoke/uploadData.m", false, "_score", "300", "_dataValue", "");
            ScoreUploader.rankData = null;
            // Asked for one row: only the top score, the first player's 900 over bob's 300.
            NetClient.queryRank(4, 1, 1);
            waitUntil("the ranking", () -> ScoreUploader.rankData != null);
            assertEquals("the size asked for", 1, ScoreUploader.rankData.length);
            assertEquals(uid + " 900 " + name, ScoreUploader.rankData[0].uid + " " + ScoreUploader.rankData[0].score + " " + ScoreUploader.rankData[0].dataValue);
        } finally {
            stand.stop(0);
        }

        // A fresh server does not know the session: the ranking shows its answer.
        stand = server.GameServer.start(8780);
        try {
            GameScreen.platform.openRanking();
            waitUntil("the answer", () -> GameScreen.currentScene == 60003 && "请先登录".equals(field(GameScreen.platform, "rankText")));
        } finally {
            stand.stop(0);
        }
    }

    /** A request of the client's own kind (as a page's link makes it) with the session and the given params. */
    private static void send(String path, boolean post, String... params) {
        Request request = new Request();
        request.path = path;
        request.post = post;
        request.params = new Hashtable();
        ResponseHandler.addSessionParams(request);
        // Params come in name, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < params.length; i += 2) request.params.put(params[i], params[i + 1]);
        // Cleared before sending, so the wait sees this request's answer and not an earlier one.
        ResponseHandler.received = false;
        ResponseHandler.sendRequest(request, null);
        waitUntil("the answer to " + path, () -> ResponseHandler.received);
    }
}
