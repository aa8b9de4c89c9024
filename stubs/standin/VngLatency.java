package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's latency back end (GTSDK's CHECK_LATENCY_URL, s39). Both requests
 * carry in a header the key that NativeKeys.getLatencyKey answers through the JNI stand-in (the
 * digest of "latency"): s51 on the list request, s44 on a report; without it a request gets 403.
 * The list request (s39s50) posts the game id under s52 and is answered, for that game, with the
 * hosts to measure under s926: this machine, 127.0.0.1, with its id (s927), name (s928), period in
 * seconds (s929), packet size (s930), packet count (s931) and ping flag 1 (s932); s925 is 1, or -1
 * with no hosts when no game id was sent. A report (s39s43) posts the game id under s45 and the
 * parsed ping under s49, and is kept for its game; a GET of s39s43?s45=GAME (with the key) answers
 * the reports kept for that game.
 */
class VngLatency {
    private static final String KEY = VngServer.digest("latency");
    private final Map<String, JSONArray> reports = new HashMap<>();

    static void register(Map<String, StandInServer.Handler> paths) {
        VngLatency latency = new VngLatency();
        paths.put("/s39s50", latency::hosts);
        paths.put("/s39s43", latency::report);
    }

    private void hosts(StandInServer.Received request, HttpExchange exchange) throws IOException {
        if (!KEY.equals(exchange.getRequestHeaders().getFirst("s51"))) {
            StandInServer.replyText(exchange, 403, "wrong latency key");
            return;
        }
        try {
            String game = new JSONObject(request.bodyText()).optString("s52");
            JSONArray hosts = new JSONArray();
            if (!game.isEmpty()) {
                // The only host offered is this machine, with fixed figures, whatever game id was
                // sent. A real latency back end lists the game's own servers to measure.
                hosts.put(new JSONObject().put("s927", 1).put("s928", "127.0.0.1").put("s929", 30)
                        .put("s930", 56).put("s931", 1).put("s932", 1));
            }
            StandInServer.replyJson(exchange, 200, new JSONObject().put("s925", game.isEmpty() ? -1 : 1).put("s926", hosts).toString());
        } catch (JSONException e) {
            StandInServer.replyText(exchange, 400, "bad request: " + e.getMessage());
        }
    }

    private synchronized void report(StandInServer.Received request, HttpExchange exchange) throws IOException {
        if (!KEY.equals(exchange.getRequestHeaders().getFirst("s44"))) {
            StandInServer.replyText(exchange, 403, "wrong latency key");
            return;
        }
        try {
            if (request.method.equals("GET")) {
                JSONArray kept = reports.getOrDefault(String.valueOf(request.params().get("s45")), new JSONArray());
                StandInServer.replyJson(exchange, 200, new JSONObject().put("reports", kept).toString());
                return;
            }
            JSONObject report = new JSONObject(request.bodyText());
            JSONArray kept = reports.computeIfAbsent(report.optString("s45"), game -> new JSONArray()).put(report);
            StandInServer.replyJson(exchange, 200, new JSONObject().put("kept", kept.length()).toString());
        } catch (JSONException e) {
            StandInServer.replyText(exchange, 400, "bad report: " + e.getMessage());
        }
    }
}
