package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's online server (the real one is not rebuilt): a plain Java SE HTTP server
 * that answers the paths the online client uses, in the format of unnamed.Codec (replies are blocks
 * of key=value lines). It keeps its players in memory: login.m makes one per nickname, uploadData.m
 * keeps each player's best score, getFeedInfo.m ranks those scores, joinChallenge.m records the
 * opponent that getOppUserInfo.m returns. Start: java -cp <classes> server.GameServer [port]
 * (default 8780), or GameServer.start(port) from a test.
 */
public final class GameServer {
    private static final class Player {
        String uid, nick, sid, dataValue = "";
        int score;
        boolean scored;
        Player opponent;
    }

    private final Map<String, Player> players = new LinkedHashMap<>();

    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", game::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        start(port);
        System.out.println("game server stand-in at http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        String path = ex.getRequestURI().getPath().substring(1);
        StringBuilder out = new StringBuilder();
        Player me = players.get(p.getOrDefault("_uid", ""));
        if (me != null && !me.sid.equals(p.get("_sid"))) {
            me = null;
        }
        switch (path) {
            case "index.m":
                text(out, "\u6392\u884c\u699c");
                for (Player o : ranking(10)) {
                    text(out, o.nick + "  " + o.score);
                }
                break;
            case "loginInput.m":
                text(out, "\u6635\u79f0:");
                element(out, "input", "name", "nick", "len", "12", "size", "120");
                element(out, "a", "lv", "1", "value", "\u767b\u5f55", "href", "login.m", "addField", "nick");
                break;
            case "login.m": {
                String nick = p.getOrDefault("nick", "").trim();
                Player o = null;
                for (Player q : players.values()) {
                    if (q.nick.equals(nick)) {
                        o = q;
                    }
                }
                if (o == null) {
                    o = new Player();
                    o.uid = String.valueOf(10001 + players.size());
                    o.nick = nick.isEmpty() ? "\u73a9\u5bb6" + o.uid : nick;
                    players.put(o.uid, o);
                }
                o.sid = Long.toHexString(System.nanoTime());
                text(out, o.nick);
                element(out, "param", "name", "_uid", "value", o.uid);
                element(out, "param", "name", "_sid", "value", o.sid);
                result(out, 1, 1, "\u767b\u5f55\u6210\u529f");
                break;
            }
            case "invoke/getUserInfo.m":
                if (me != null) {
                    element(out, "data", "id", "7", "uid", me.uid, "nickName", me.nick, "score", String.valueOf(me.score),
                            "status", me.opponent != null ? "1" : "0");
                }
                result(out, 7, me != null ? 0 : -1, me != null ? "" : "\u8bf7\u5148\u767b\u5f55");
                break;
            case "invoke/getFeedInfo.m":
                for (Player o : ranking(Integer.parseInt(p.getOrDefault("_size", "10")))) {
                    element(out, "data", "id", "9", "uid", o.uid, "nickName", o.nick, "score", String.valueOf(o.score),
                            "dataValue", o.dataValue);
                }
                result(out, 9, 0, "");
                break;
            case "invoke/uploadData.m":
                if (me != null) {
                    int score = Integer.parseInt(p.getOrDefault("_score", "0"));
                    if (!me.scored || score > me.score) {
                        me.score = score;
                        me.dataValue = p.getOrDefault("_dataValue", "");
                        me.scored = true;
                    }
                }
                result(out, 3, me != null ? 0 : -1, me != null ? "\u4e0a\u4f20\u6210\u529f" : "\u8bf7\u5148\u767b\u5f55");
                break;
            case "invoke/joinChallenge.m": {
                Player o = players.get(p.getOrDefault("_oppUin", ""));
                if (me != null && o != null && o != me) {
                    me.opponent = o;
                }
                boolean ok = me != null && me.opponent == o && o != null;
                result(out, 10, ok ? 0 : 1, ok ? "\u5df2\u5411" + o.nick + "\u53d1\u8d77\u6311\u6218" : "\u65e0\u6cd5\u6311\u6218\u8be5\u73a9\u5bb6");
                break;
            }
            case "invoke/getOppUserInfo.m":
                if (me != null && me.opponent != null) {
                    element(out, "data", "id", "8", "uid", me.opponent.uid, "nickName", me.opponent.nick,
                            "score", String.valueOf(me.opponent.score));
                }
                boolean has = me != null && me.opponent != null;
                result(out, 8, has ? 0 : 1, has ? "\u5bf9\u624b:" + me.opponent.nick + " " + me.opponent.score : "\u6ca1\u6709\u5bf9\u624b");
                break;
            case "invoke/giveUpChallenge.m":
                if (me != null) {
                    me.opponent = null;
                }
                result(out, 11, me != null ? 0 : -1, "");
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The players with an uploaded score, best first, at most n. */
    private List<Player> ranking(int n) {
        List<Player> list = new ArrayList<>();
        for (Player o : players.values()) {
            if (o.scored) {
                list.add(o);
            }
        }
        list.sort((a, b) -> b.score - a.score);
        return list.subList(0, Math.min(n, list.size()));
    }

    private static void text(StringBuilder out, String value) {
        element(out, "text", "value", value);
        element(out, "br");
    }

    private static void result(StringBuilder out, int id, int code, String msg) {
        element(out, "result", "id", String.valueOf(id), "code", String.valueOf(code), "subCode", "0", "msg", msg);
    }

    private static void element(StringBuilder out, String type, String... attributes) {
        out.append("type=").append(type).append('\n');
        for (int i = 0; i < attributes.length; i += 2) {
            out.append(attributes[i]).append('=').append(attributes[i + 1].replace('\n', ' ')).append('\n');
        }
        out.append('\n');
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
