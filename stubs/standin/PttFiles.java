package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the voice file server (com.tencent.av.ptt): POST /ptt/upload/{name} takes a
 * multipart form (op=upload, sha, the filecontent part), checks the sha against the bytes, stores
 * them under the name and answers {code, message, data:{source_url}}; GET /ptt/file/{name} with an
 * Authorization header serves them back (403 without one, 404 for an unknown name).
 */
class PttFiles implements StandInServer.Handler {
    private final StandInServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    PttFiles(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(StandInServer.Received request, HttpExchange exchange) throws IOException {
        if (request.method.equals("POST") && request.path.startsWith("/ptt/upload/")) {
            upload(request.path.substring("/ptt/upload/".length()), request, exchange);
        } else if (request.method.equals("GET") && request.path.startsWith("/ptt/file/")) {
            if (request.authorization == null || request.authorization.isEmpty()) {
                StandInServer.replyText(exchange, 403, "no sign");
                return;
            }
            byte[] file = files.get(request.path.substring("/ptt/file/".length()));
            if (file == null) {
                StandInServer.replyText(exchange, 404, "no such file");
            } else {
                StandInServer.reply(exchange, 200, "application/octet-stream", file);
            }
        } else {
            StandInServer.replyText(exchange, 404, "not found");
        }
    }

    private void upload(String name, StandInServer.Received request, HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = contentType == null || !contentType.contains("boundary=")
                ? new HashMap<>() : multipart(request.body, contentType.substring(contentType.indexOf("boundary=") + 9));
        byte[] content = parts.get("filecontent");
        String op = parts.containsKey("op") ? new String(parts.get("op"), StandardCharsets.UTF_8) : "";
        String sha = parts.containsKey("sha") ? new String(parts.get("sha"), StandardCharsets.UTF_8) : "";
        try {
            if (!op.equals("upload") || content == null) {
                StandInServer.replyJson(exchange, 200, new JSONObject().put("code", -1).put("message", "bad request").toString());
            } else if (!sha.equals(sha1(content))) {
                StandInServer.replyJson(exchange, 200, new JSONObject().put("code", -5).put("message", "sha mismatch").toString());
            } else if (files.putIfAbsent(name, content) != null) {
                StandInServer.replyJson(exchange, 200, new JSONObject().put("code", -4018).put("message", "file already exists").toString());
            } else {
                JSONObject data = new JSONObject().put("source_url", server.url("/ptt/file/" + name));
                StandInServer.replyJson(exchange, 200, new JSONObject().put("code", 0).put("message", "SUCCESS").put("data", data).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name; bytes kept as sent. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            if (text.startsWith("--", headerStart)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String field = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                parts.put(field, text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            start = next + 2;
        }
        return parts;
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
