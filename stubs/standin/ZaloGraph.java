package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Zalo Graph API v2.0 ("https://graph.zalo.me/v2.0", reached through the setting
 * vng.gtsdk.server) and for Zalo's sign-in screen and a shared link's page.
 * GET /zalo/login?uid=..&name=.. is the sign-in: it issues an OAuth code for that user, which the
 * test or host hands back to the Zalo SDK stand-in. The Graph calls take only an access_token that a
 * sign-in issued (else 401): /me answers the signed-in user; /me/friends (friends who play the app)
 * and /me/invitable_friends (those who don't) page, by offset and limit, through the 45 friends it
 * holds (z1..z25 play, z26..z45 don't); /apprequests sends to each invitable friend in "to" and
 * answers the ones reached; /me/message sends to one friend (400 for a stranger); /me/feed posts.
 * Requests, messages and posts are kept per friend or user. GET /zalo/page?title=..&description=..
 * &images=N is a page with that title, description and N images, for link previews.
 */
class ZaloGraph {
    private static final String[] NAMES = { "An", "Binh", "Chi", "Dung", "Giang" };
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();

    static void addTo(Map<String, StandInServer.Handler> paths) {
        ZaloGraph graph = new ZaloGraph();
        for (String path : new String[] { "/me", "/me/friends", "/me/invitable_friends", "/me/message", "/me/feed", "/apprequests" }) {
            paths.put("/v2.0" + path, graph::graph);
        }
        paths.put("/zalo/login", graph::login);
        paths.put("/zalo/page", ZaloGraph::page);
    }

    private void login(StandInServer.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> params = request.params();
        String uid = params.get("uid");
        if (uid == null || uid.isEmpty()) {
            error(exchange, 400, "uid missing");
            return;
        }
        String code = UUID.randomUUID().toString();
        users.put(uid, params.containsKey("name") ? params.get("name") : uid);
        codes.put(code, uid);
        StandInServer.replyJson(exchange, 200, json("uid", uid, "code", code).toString());
    }

    private void graph(StandInServer.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> params = request.params();
        String uid = codes.get(String.valueOf(params.get("access_token")));
        if (uid == null) {
            error(exchange, 401, "access token invalid");
            return;
        }
        String path = request.path.substring("/v2.0".length());
        try {
            if (path.equals("/me")) {
                StandInServer.replyJson(exchange, 200, user(uid, users.get(uid)).put("birthday", "").toString());
            } else if (path.equals("/me/friends") || path.equals("/me/invitable_friends")) {
                int first = path.equals("/me/friends") ? 1 : 26;
                int end = path.equals("/me/friends") ? 26 : 46;
                int offset = Integer.parseInt(params.get("offset"));
                int limit = Integer.parseInt(params.get("limit"));
                JSONArray data = new JSONArray();
                for (int i = first + offset; i < end && i < first + offset + limit; i++) {
                    data.put(user("z" + i, NAMES[i % NAMES.length] + " " + i));
                }
                StandInServer.replyJson(exchange, 200, new JSONObject().put("data", data).toString());
            } else if (path.equals("/apprequests")) {
                JSONArray to = new JSONArray();
                for (String friend : params.get("to").split(",")) {
                    if (friend(friend) >= 26) {
                        keep(friend, "request from " + uid + ": " + params.get("message"));
                        to.put(friend);
                    }
                }
                StandInServer.replyJson(exchange, 200, new JSONObject().put("to", to).toString());
            } else if (path.equals("/me/message")) {
                String friend = String.valueOf(params.get("to"));
                if (friend(friend) == 0 || params.get("message") == null) {
                    error(exchange, 400, "cannot message " + friend);
                } else {
                    keep(friend, "message from " + uid + ": " + params.get("message") + " " + params.get("link"));
                    StandInServer.replyJson(exchange, 200, json("to", friend, "id", friend + "_" + received.get(friend).size()).toString());
                }
            } else {
                keep(uid, "post: " + params.get("message") + " " + params.get("link"));
                StandInServer.replyJson(exchange, 200, json("id", uid + "_" + received.get(uid).size()).toString());
            }
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            error(exchange, 400, "bad request " + e.getMessage());
        }
    }

    /** The number of a friend's id (z1..z45), or 0 for anyone else. */
    private static int friend(String id) {
        try {
            int number = id.startsWith("z") ? Integer.parseInt(id.substring(1)) : 0;
            return number >= 1 && number <= 45 ? number : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void keep(String id, String text) {
        received.computeIfAbsent(id, key -> new ArrayList<>()).add(text);
    }

    private static JSONObject user(String id, String name) {
        return json("id", id, "name", name, "picture", json("data", json("url", "")));
    }

    /** An object of the key and value pairs given. */
    private static JSONObject json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        StandInServer.replyJson(exchange, code, json("message", message).toString());
    }

    private static void page(StandInServer.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> params = request.params();
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(params.get("title")))
                .append("</title><meta name=\"description\" content=\"").append(escape(params.get("description")))
                .append("\"></head><body>");
        int images = params.containsKey("images") ? Integer.parseInt(params.get("images")) : 0;
        for (int i = 1; i <= images; i++) {
            html.append("<img src=\"/zalo/image/").append(i).append(".png\">");
        }
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
