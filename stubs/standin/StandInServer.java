package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the code talks to and that can't be had here: one plain HTTP server on
 * 127.0.0.1 at a free port, which the examples and tests start. Each back end is a handler on its
 * own path; every handler answers from what it was sent, and every request is recorded.
 */
public class StandInServer {
    /** One request as it arrived. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String authorization;
        public final byte[] body;

        Received(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query's parameters, then a form body's, decoded. */
        public Map<String, String> params() {
            Map<String, String> params = new LinkedHashMap<>();
            for (String pairs : new String[] { query, bodyText() }) {
                if (pairs == null || pairs.isEmpty() || pairs.startsWith("{")) {
                    continue;
                }
                for (String pair : pairs.split("&")) {
                    int at = pair.indexOf('=');
                    params.put(decode(at < 0 ? pair : pair.substring(0, at)), at < 0 ? "" : decode(pair.substring(at + 1)));
                }
            }
            return params;
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/", new VngServer());
        handle("/ptt/", new PttFiles(this));
        handle("/syverio/", new SyverioServer());
    }

    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address of a path on this server, e.g. url("/ptt/file/a") */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Every request received so far on paths that start with the prefix, oldest first. */
    public List<Received> received(String pathPrefix) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received request : received) {
                if (request.path.startsWith(pathPrefix)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    interface Handler {
        void handle(Received request, HttpExchange exchange) throws IOException;
    }

    void handle(String path, Handler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Received request = new Received(exchange, readAll(exchange.getRequestBody()));
                    received.add(request);
                    handler.handle(request, exchange);
                } catch (RuntimeException e) {
                    replyText(exchange, 500, String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void replyJson(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    static void replyText(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }
}
