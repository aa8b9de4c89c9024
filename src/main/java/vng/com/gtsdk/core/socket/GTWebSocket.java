/*
 * Wraps one OkHttp web socket per connect and sends JSON messages over it as text. webSocket,
 * isOpen and pending are guarded by the instance monitor; the listener callbacks run on OkHttp's
 * threads and take the same lock. Each socket's callbacks are matched against the current
 * webSocket, so a socket replaced by a later connect or disconnect cannot reset the state of the
 * newer one.
 */
package vng.com.gtsdk.core.socket;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

/**
 * One analytics log channel: a web socket to the mode's URL that carries the client token. The
 * order is setMode, setToken, init, connect. Messages sent while it connects wait and go out once
 * it is open; after a close or failure they are dropped.
 */
public class GTWebSocket {
    private String url;
    private String token;
    private OkHttpClient client;
    private WebSocket webSocket;
    /**
     * True only between onOpen and the close of the current socket.
     */
    private boolean isOpen = false;
    /**
     * Serialized messages sent after connect but before onOpen; flushed in order on open, cleared
     * on close.
     */
    private List<String> pending = new ArrayList<>();

    public GTWebSocket() {
    }

    public void setMode(String url) {
        this.url = url;
    }

    public void setToken(String clientToken) {
        this.token = clientToken;
    }

    /**
     * Sets up TLS for wss with the system's trusted certificates.
     */
    public void init() throws KeyManagementException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // Rewrapping KeyStoreException keeps the method to its two declared exceptions.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        // Takes the first trust manager and casts it; a non-X509 manager would throw
        // ClassCastException here.
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        // newBuilder keeps the shared client's settings and changes only the TLS socket factory.
        client = Utils.getHttpClient().newBuilder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();
    }

    public synchronized void connect() {
        // client, url and token must already be set: before init, client is null and this throws
        // NullPointerException.
        Request request = new Request.Builder().url(url).header("token", token).build();
        // A second connect replaces webSocket; callbacks from the old socket then fail the
        // identity check in closed.
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                // Locks the outer instance so that sendMessage cannot send a newer message ahead
                // of the queued ones while they are flushed.
                synchronized (GTWebSocket.this) {
                    isOpen = true;
                    for (String message : pending) {
                        socket.send(message);
                    }
                    pending.clear();
                }
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed(socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                Utils.printLog("GTWebSocket " + url + ": " + t);
                closed(socket);
            }
        });
    }

    public synchronized void sendMessage(JSONObject message) {
        // Sends directly when open, queues while connecting, and drops the message when no socket
        // exists (before connect or after close).
        if (isOpen) {
            webSocket.send(message.toString());
        } else if (webSocket != null) {
            pending.add(message.toString());
        }
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            // 1000 is the normal-closure code of the web socket protocol.
            webSocket.close(1000, null);
        }
        // Clears the state at once; the later onClosed passes the old socket, which no longer
        // equals webSocket, so it changes nothing.
        closed(webSocket);
    }

    private synchronized void closed(WebSocket socket) {
        // Identity check, so a stale socket's callback cannot wipe the current connection.
        if (socket == webSocket) {
            webSocket = null;
            isOpen = false;
            pending.clear();
        }
    }
}
