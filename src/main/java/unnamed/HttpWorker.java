/*
 * Runs a worker thread that takes HttpRequest objects from the shared LoaderContext.queue, waiting
 * on that queue's monitor while it is empty, so whatever adds a request must notify the queue.
 * Each request is sent directly or through HttpRequest.PROXY with device details as headers. It
 * follows up to 16 redirects and reads at most 400 KB of a 200 or 206 body. A failure becomes a
 * user message shown by ResponseHandler.showError. A successful body is decoded by Codec.decode
 * and given to ResponseHandler, and is also stored in the NetClient cache when syncing is on. The
 * loop ends once loader.running is false.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class HttpWorker extends Thread {
    
    /**
     * Volatile so that a cancel written by another thread is seen here. It is reset before each
     * request and checked after the response code, during the body read and before decoding.
     */
    volatile boolean cancelled;
    private LoaderContext loader;
    
    HttpWorker(final LoaderContext loader) {
        this.loader = loader;
        cancelled = false;
    }
    
    public final void run() {
        while (true) {
        // Checked at the top of each pass, so a stop request ends the thread before it takes new
        // work.
        if (!loader.running) { return; }
        
        // 等待需要处理的任务
        final HttpRequest nextMsg;
        // The labelled block is left normally only after a request has been removed. The continue
        // statement inside it restarts the outer loop and releases the queue lock.
        awaitWork: {
            synchronized(LoaderContext.queue) {
                while (LoaderContext.queue.size() == 0) {
                    try {
                    	LoaderContext.queue.wait();
                    } catch (InterruptedException e) {
                    }
                    if (!loader.running) {
                        return;
                    }
                }
                nextMsg = (HttpRequest) LoaderContext.queue.firstElement();
                // A normal-priority worker leaves a request whose retry count is 1 at the head of
                // the queue; only a worker of another priority removes it. The 400 ms pause
                // happens while the queue monitor is still held.
                if (getPriority() == Thread.NORM_PRIORITY && nextMsg.getRetryCount() == 1) {
                    // 普通优先级下遇到重试次数为 1 的任务，先等待
                    try {
                        Thread.sleep(400);
                    } catch (final InterruptedException ie) {
                    }
                    continue;
                }
                LoaderContext.queue.removeElement(nextMsg);
            }
            break awaitWork;
        }
        try {
            // Every request waits 100 ms before it starts.
            Thread.sleep(100);
        } catch (final InterruptedException ie) {
        }
        
        // 发起网络请求
        cancelled = false;
        final HttpRequest msg = nextMsg, reqMsg;
        HttpConnection c;
        DataInputStream input = null;
        OutputStream os = null;
        ByteArrayOutputStream baos = null;
        boolean hasLocalError = false;
        // A local copy of the global route choice. It is written back only after a response
        // without local error, so a failed toggle never changes the global setting.
        boolean useProxy = LoaderContext.useProxy;
        // Allows one switch between proxy and direct when no response code comes back. A redirect
        // also sets it, so after a redirect a failure is rethrown rather than retried.
        boolean retried = false;
        int redirects = 0;
        // 取到响应码后发现已取消
        boolean aborted = false;
        reqMsg = new HttpRequest(null,null,null);
        c = null;
        final Codec listener = msg.getListener();
        try { for (;;) {
            String url = msg.getUrl();
            if (useProxy) {
                final String host;
                int hh = "http://".length();
                int h = url.indexOf('/', hh);
                if (h < 0) {
                    host = url.substring(hh);
                    url = "";
                }
                else {
                    host = url.substring(hh, h);
                    url = url.substring(h);
                }
                url = new StringBuffer().append("http://").append(HttpRequest.PROXY).append(url).toString();
                c = (HttpConnection) Connector.open(url);
                c.setRequestProperty("X-Online-Host", host);
            }
            else {
                c = (HttpConnection) Connector.open(url);
            }
            c.setRequestMethod(msg.getMethod());
            c.setRequestProperty("Q-UA", NetClient.getPlatform());
            c.setRequestProperty("screen", NetClient.getScreenSize());
            c.setRequestProperty("bigchar", NetClient.getLargeFontHeight());
            c.setRequestProperty("midchar", NetClient.getMediumFontHeight());
            c.setRequestProperty("smlchar", NetClient.getSmallFontHeight());
            // A POST needs a non-null body, whose length is sent as Content-Length before the
            // bytes are written.
            if (msg.getMethod().equals("POST")) {
                final byte[] b = msg.getBody();
                c.setRequestProperty("Content-Length", String.valueOf(b.length));
                os = ((OutputConnection) c).openOutputStream();
                os.write(b);
            }
            int rc;
            // 连接到服务器并提交请求
            try {
                // Only a platform string containing "wtk" after its first character gets the 3
                // second pause.
                if (NetClient.getPlatform().indexOf("wtk") > 0) {
                    Thread.sleep(3000);
                }
                // Reading the response code sends the request, so connection failures surface
                // here.
                rc = c.getResponseCode();
                // 处理取消
                if (cancelled) {
                    aborted = true;
                    break;
                }
            }
            catch (Throwable e) {
                // The first failure flips the route and retries the loop. A second failure is
                // rethrown to the outer handlers.
                if (!retried) {
                    useProxy = (!useProxy);
                    retried = true;
                    try {
                        if (os != null) { os.close(); }
                        c.close();
                        sleep(80);
                    } catch (Throwable ee) {
                    }
                    continue;
                }
                throw e;
            }
            // Redirect 301 or 302 needs a Location header; without one, the thrown IOException
            // ends in the timeout message. The request object itself is changed to the new URL and
            // to GET.
            if ((rc == 302 || rc == 301) && redirects < 16) {
                String location = c.getHeaderField("Location");
                if (location == null) { throw new IOException("Redirect failed!"); }
                try {
                    if (os != null) { os.close(); }
                    c.close();
                    sleep(80);
                } catch (Throwable ee) {
                }
                url = location;
                msg.setUrl(url);
                msg.setMethod("GET");
                retried = true;
                ++redirects;
                continue;
            }
            // The byte count builds up in msg.startTime, which is not reset here, so bytes read
            // before a retry or redirect count toward the limit.
            if (rc == 200 || rc == 206) {
                input = ((InputConnection) c).openDataInputStream();
                int c3;
                boolean closeImmediately = false;
                baos = new ByteArrayOutputStream();
                final byte[] buf = new byte[1024];
                while ((c3 = input.read(buf)) > 0) {
                    msg.startTime += c3;
                    // 下载数据限制在 400k 以内
                    if (msg.startTime >= 409600l ) {
                        closeImmediately = true;
                        break;
                    }
                    if (loader.running && !cancelled) {
                        baos.write(buf, 0, c3);
                    }
                    else {
                        // The IOException thrown here shows no error when the request was
                        // cancelled, and it shows the timeout message when the loader stopped
                        // instead.
                        throw new IOException("HttpCommunicator closed or msg caceled!");
                    }
                }
                baos.flush();
                final byte[] bay = baos.toByteArray();
                // A body over the limit is dropped and replaced by a "too large" message, which is
                // carried in the content type field.
                if (closeImmediately) {
                	// 下载的数据太大，放弃
                    hasLocalError = true;
                    reqMsg.setContentType("下载的数据太大, 无法显示!");
                    break;
                }
                reqMsg.setBody(bay);
                break;
            }
            // Any other status code, including a 301 or 302 after 16 redirects, becomes the
            // generic error message.
            hasLocalError = true;
            final String code = new StringBuffer(String.valueOf(rc)).append(" ").append(c.getResponseMessage()).toString();
            reqMsg.setContentType("网络连接遇到未知错误, 请稍后再试!");
            break;
        }}
        catch (IllegalArgumentException e1) {
            hasLocalError = true;
            String ss = new StringBuffer("IllegalArgumentException: ").append(e1.getMessage()).toString();
            reqMsg.setContentType("网络连接遇到非法错误, 请检查您的网络设置再试!");
        }
        catch (ConnectionNotFoundException e2) {
            hasLocalError = true;
            String ss = new StringBuffer("ConnectionNotFoundException: ").append(e2.getMessage()).toString();
            reqMsg.setContentType("无法找到指定网络连接, 请稍后再试!");
        }
        catch (IOException e3) {
            // A cancelled request sets no error; the cancelled check further down then skips
            // decoding.
            if (!cancelled) {
                hasLocalError = true;
                String ss = new StringBuffer("IOException: ").append(e3.getMessage()).toString();
                reqMsg.setContentType("连接超时,请重试.");
            }
        }
        catch (SecurityException s) {
            hasLocalError = true;
            String ss = new StringBuffer("SecurityException: ").append(s.getMessage()).toString();
            reqMsg.setContentType("连接错误,请重试.");
        }
        catch (Throwable e) {
            hasLocalError = true;
            String ss = new StringBuffer("Throwable: ").append(e.getMessage()).toString();
            reqMsg.setContentType("网关连接遇到未知错误, 请确认后再试!");
        }
        finally {
            // Each resource is closed on its own, so one failing close does not stop the others.
            if (baos != null) try {
                baos.close();
            } catch (final IOException e) {
            }
            if (input != null) try {
                input.close();
            } catch (final IOException e5) {
            }
            if (os != null) try {
                os.close();
            } catch (final IOException x) {
            }
            if (c != null) try {
                c.close();
            } catch (final IOException e) {
            }
        }

        // A request cancelled right after its response code is dropped quietly.
        if (aborted) {
            continue;
        }
        // Throwables from showError are printed so the worker thread keeps running.
        if (hasLocalError) {
            try {
                ResponseHandler.showError(reqMsg.getContentType());
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
            continue;
        }
        // The route that worked is saved for requests that follow.
        if (LoaderContext.useProxy != useProxy) {
            LoaderContext.useProxy = useProxy;
        }
        try {
            if (cancelled) {
                continue;
            }
            final byte[] rbody = reqMsg.getBody();
            if (rbody != null) {
                // Decoded results go to ResponseHandler and its results vector is then cleared.
                // The cache stores them only when NetClient is ready and syncing is on.
                Hashtable[] resArr = Codec.decode(rbody);
                ((ResponseHandler) null).handleElements(resArr);
                ((ResponseHandler) null).received = true;
                ResponseHandler.results.removeAllElements();
                if (NetClient.ready && NetClient.getSettings().syncEnabled) {
                    NetClient.getCache().store(resArr);
                }
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
        }
    }
    
}
