package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's back ends (vng.com.gtsdk): with the setting vng.gtsdk.server, every
 * request that core.network.Request makes arrives here with its path and query kept. A back end
 * is served by path (e.g. "/s70", the open-app log), or, for the requests posted to the root URL,
 * by the action pair that the request carries (e.g. "s545=s546", the bootstrap); the names are the
 * placeholders that the hidden-string stand-in gives. A root request that no action serves gets
 * the plain root page; any other path gets 404.
 */
class VngServer implements StandInServer.Handler {
    private final Map<String, StandInServer.Handler> paths = new HashMap<>();
    private final Map<String, StandInServer.Handler> actions = new LinkedHashMap<>();

    VngServer() {
        // the open-app log and the other logs: kept, nothing to answer
        paths.put("/s70", (request, exchange) -> StandInServer.replyJson(exchange, 200, "{}"));
        VngBilling.register(paths);
        VngRewards.register(paths);
        VngLatency.register(paths);
        ZaloGraph.addTo(paths);
        new VngLogin().register(paths, actions);
        actions.put("s603=s604", new VngEvents());
    }

    /**
     * The native stand-in's digest (stubs/native/keys.c), with which the SDK signs its requests:
     * FNV-1a 64 over the values joined by a 0 byte, 16 hex digits.
     */
    static String digest(String... values) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                h *= 0x100000001b3L;
            }
            for (byte b : (values[i] == null ? "" : values[i]).getBytes(StandardCharsets.UTF_8)) {
                h = (h ^ (b & 0xff)) * 0x100000001b3L;
            }
        }
        return String.format("%016x", h);
    }

    @Override
    public void handle(StandInServer.Received request, HttpExchange exchange) throws IOException {
        StandInServer.Handler handler = paths.get(request.path);
        if (handler == null && request.path.equals("/")) {
            Map<String, String> params = request.params();
            for (Map.Entry<String, StandInServer.Handler> action : actions.entrySet()) {
                String[] pair = action.getKey().split("=");
                if (pair[1].equals(params.get(pair[0]))) {
                    handler = action.getValue();
                    break;
                }
            }
            if (handler == null) {
                handler = (root, rootExchange) -> StandInServer.replyText(rootExchange, 200, "stand-in server");
            }
        }
        if (handler == null) {
            StandInServer.replyText(exchange, 404, "not found");
        } else {
            handler.handle(request, exchange);
        }
    }
}
