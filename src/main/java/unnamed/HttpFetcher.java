/*
 * Fetches a text resource from root plus key over HTTP, decodes it, and turns a response that
 * begins with "1|" into an ItemList array, caching the text for each index. A request goes either
 * straight to the host or through HttpRequest.PROXY with an X-Online-Host header, and the static
 * sourceMode remembers which route last returned data so later calls skip the probe. Each request
 * keeps its connection and stream in shared static fields, which it closes and nulls when it ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpFetcher {
    
    /**
     * Maps the decimal string of an index to the raw response text, "1|" prefix included; nothing
     * in this class removes entries.
     */
    private static Hashtable cache = new Hashtable();

    /**
     * Index 3 looks up key "3"; a missing or empty entry triggers a fetch. Only text starting with
     * "1|" is stored and parsed, after the two-character prefix is cut off, so every other
     * response gives null and is not cached.
     */
    public static ItemList[] loadCachedList(int index, String fd, final String key) {
        String data = null;
        String i = String.valueOf(index);
        if (cache.containsKey(i)) {
            data = (String) cache.get(i);
        }
        if (data == null || data.equals("")) {
            data = fetchWithFallback(fd, key);
        }
        if (data != null && data.startsWith("1|")) {
            cache.put(i, data);
            return ItemList.parse(data.substring(2));
        }
        return null;
    }
    
    /**
     * Shared by every httpGet call; the finally block of each request closes these and sets them
     * back to null.
     */
    static HttpConnection connection = null;
    static DataInputStream input = null;

    /**
     * Modes 1 and 2 use only the direct or only the proxy route. Any other mode probes the proxy
     * first, then direct. A route that returns data becomes the stored mode, and this overrides
     * the 4 that httpGet may set. If both routes fail, the mode stays 3 and the next call probes
     * again.
     */
    public static String fetchWithFallback(final String root, final String key) {
        String data = null;
        if (sourceMode == 1) {
            data = httpGet(root, key, true);
        }
        else if (sourceMode == 2) {
            data = httpGet(root, key, false);
        }
        else {
            // 默认先尝试代理
            data = httpGet(root, key, false);
            if (data == null || data.equals("")) {
                sourceMode = 3;
                data = httpGet(root, key, true);
                if (data != null && !data.equals("")) {
                    sourceMode = 1;
                }
            }
            else {
                sourceMode = 2;
            }
        }
        return data;
    }
    
    /**
     * 0 means no route chosen yet, 1 direct, 2 proxy, 3 a probe whose proxy attempt failed, and 4
     * a response that lacked the KMHost header.
     */
    static int sourceMode = 0;

    private static String httpGet(final String root, final String key, final boolean direct) {
        if (root == null || root.equals("")) { return null; }
        String url = StringUtil.replace(new StringBuffer().append(root.trim()).append(key.trim()).toString(), " ", "%20");
        int pos;
        final int ESCAPE = (int) '\\'; // 92
        final int n = (int) 'n'; // 110
        String string = "";
        boolean escaped = false;
        String host = null;
        Timer timer = null;
        try {
            if (direct) {
                connection = (HttpConnection) Connector.open(url);
            }
            else {
                host = url.substring("http://".length(), url.indexOf("/", "http://".length()));
                url = StringUtil.replace(url, host, HttpRequest.PROXY);
                connection = (HttpConnection) Connector.open(url);
                connection.setRequestProperty("X-Online-Host", host);
            }
            // On the first probe a timer is set to close a hung connection after 10 seconds; it is
            // cancelled when this request ends.
            if (sourceMode == 0) {
                (timer = new Timer()).schedule(new IdleConnectionCloser(), 10000);
            }
            connection.setRequestMethod("GET");
            // A header other than the exact string "true", or no header at all, reopens the same
            // URL once with the same headers and does not check again.
            String KMHost = connection.getHeaderField("KMHost");
            if (!"true".equals(KMHost)) {
                // 响应头缺少 KMHost 标记时重新连接
                sourceMode = 4;
                try {
                    connection.close();
                }
                catch (IOException ioe) {
                }
                connection = null;
                connection = (HttpConnection) Connector.open(url);
                if (!direct) { connection.setRequestProperty("X-Online-Host", host); }
                connection.setRequestMethod("GET");
            }
            input = connection.openDataInputStream();
            // Bytes are read one at a time. A backslash followed by 'n' becomes a newline, a
            // backslash followed by anything else is kept as both characters, and a backslash at
            // the very end is dropped. For example, the bytes a, \, n, b give "a", newline, "b".
            while ((pos = input.read()) != -1) {
                if (((char) pos) == ESCAPE && !escaped) {
                    escaped = true;
                }
                else if (((char) pos) == (char) n && escaped == true) {
                    string = new StringBuffer().append(string).append("\n").toString();
                    escaped = false;
                }
                else if (escaped == true) {
                    string = new StringBuffer().append(string).append("\\").append((char) pos).toString();
                    escaped = false;
                }
                else {
                    string = new StringBuffer().append(string).append((char) pos).toString();
                    escaped = false;
                }
            }
            // Each byte was stored as a char from 0 to 255, which is why decodeText can recover
            // the raw bytes through ISO8859_1.
            return decodeText(string).trim();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            // Runs on both the success and the IOException path; the IOException path then returns
            // null.
            if (timer != null) {
                timer.cancel();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                input = null;
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                connection = null;
            }
        }
        return null;
    }
    
    /**
     * Re-reads the characters as their ISO8859_1 bytes and decodes those bytes as gb2312. If that
     * decoding throws, the input is returned unchanged; null becomes an empty string.
     */
    private static String decodeText(String data) {
        if (data == null) { return ""; }
        if (data.equals("")) { return data; }
        try {
            String __t = new String(data.getBytes("ISO8859_1"), "gb2312");
            return __t;
        } catch (Exception e) {
            return data;
        }
    }
    
}
