package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the channel SDK's (com.syverio.client) servers, both at /syverio (the auth URL and
 * the data URL point there):
 * - the activation (licence) server, which always refuses: /activation/code/request answers
 *   code "4000" (enter a code), or "4001" when uid, authInfo or deviceId is missing, and
 *   /activation/code/exchange refuses every code with a message that names it;
 * - the data server: /bisdk/batchpush?appId&sign&crypto checks the HMAC-SHA1 sign of the body
 *   with the app's key (md5 of appId + salt), decrypts it (AES) when crypto=1 and keeps the batch
 *   if it has a head and a content array; /bisdk/batches?appId answers the batches kept, and
 *   /bisdk/filter?appId answers the message types to exclude, set by a POST of {"excludes":[...]}.
 */
class SyverioServer implements StandInServer.Handler {
    private final Map<String, JSONArray> batches = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> excludes = new ConcurrentHashMap<>();

    @Override
    public void handle(StandInServer.Received request, HttpExchange exchange) throws IOException {
        try {
            String path = request.path.substring("/syverio".length());
            Map<String, String> query = form(request.query);
            if (path.equals("/activation/code/request")) {
                Map<String, String> form = form(request.bodyText());
                String missing = null;
                for (String name : new String[]{"uid", "authInfo", "deviceId"}) {
                    if (missing == null && form.getOrDefault(name, "").isEmpty()) {
                        missing = name;
                    }
                }
                StandInServer.replyJson(exchange, 200, missing != null ? answer("4001", "missing " + missing)
                        : answer("4000", "enter the activation code for " + form.get("uid")));
            } else if (path.equals("/activation/code/exchange")) {
                String code = form(request.bodyText()).getOrDefault("activationCode", "");
                StandInServer.replyJson(exchange, 200, code.isEmpty() ? answer("4002", "missing activationCode")
                        : answer("4003", "activation code " + code + " is not valid"));
            } else if (path.equals("/bisdk/batchpush")) {
                batchpush(query, request.body, exchange);
            } else if (path.equals("/bisdk/batches")) {
                JSONArray kept = batches.getOrDefault(String.valueOf(query.get("appId")), new JSONArray());
                StandInServer.replyJson(exchange, 200, new JSONObject().put("batches", kept).toString());
            } else if (path.equals("/bisdk/filter")) {
                String appId = String.valueOf(query.get("appId"));
                if (request.body.length > 0) {
                    excludes.put(appId, new JSONObject(request.bodyText()).getJSONArray("excludes"));
                }
                StandInServer.replyJson(exchange, 200,
                        new JSONObject().put("excludes", excludes.getOrDefault(appId, new JSONArray())).toString());
            } else {
                StandInServer.replyText(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            StandInServer.replyText(exchange, 400, String.valueOf(e));
        }
    }

    private void batchpush(Map<String, String> query, byte[] body, HttpExchange exchange) throws IOException, JSONException {
        byte[] plain = body;
        try {
            String key = hex(MessageDigest.getInstance("MD5").digest((query.get("appId") + "YOUR_KEY_SALT").getBytes(StandardCharsets.UTF_8)));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            if (!hex(mac.doFinal(body)).equals(query.get("sign"))) {
                StandInServer.replyJson(exchange, 403, answer("1", "bad sign"));
                return;
            }
            if ("1".equals(query.get("crypto"))) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                plain = cipher.doFinal(body);
            }
        } catch (GeneralSecurityException e) {
            StandInServer.replyJson(exchange, 400, answer("2", "cannot decrypt: " + e));
            return;
        }
        JSONObject batch = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        JSONArray content = batch.getJSONArray("content");
        batch.getJSONObject("head");
        batches.computeIfAbsent(query.get("appId"), k -> new JSONArray()).put(batch);
        StandInServer.replyJson(exchange, 200, answer("0", "received " + content.length()));
    }

    private static String hex(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String answer(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    /** name=value pairs of a query or form body, decoded */
    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int at = pair.indexOf('=');
            pairs.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                    at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return pairs;
    }
}
