package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game SDK's event-button back end: GTLoginManager.showEventButton posts the
 * action pair s603=s604 to the root URL with the user id under s607. A request without the user
 * field is refused (return code s962 is not s964); an empty user id (no one logged in) gets no
 * events; a user gets the game's events, listed out of order: page 1, the support entry (its s966
 * is s501) and page 3, which is switched off (its show flag s962 is not s1120). The events' pages
 * (s967) and images (s969, s970) are served here too, at the root URL with the same action pair
 * and page=N or image=N, addressed through the Host the request came to: a small HTML page and a
 * solid 48 px square PNG.
 */
class VngEvents implements StandInServer.Handler {
    @Override
    public void handle(StandInServer.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> params = request.params();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/?s603=s604&";
        if (params.containsKey("image")) {
            // Every event gets the same solid-colour square, whatever its index, unlike a real
            // event back end, which serves each event's own picture.
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) {
                image.setRGB(i % 48, i / 48, 0x1565C0);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandInServer.reply(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        if (params.containsKey("page")) {
            String page = "<html><body>event " + params.get("page") + "</body></html>";
            StandInServer.reply(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String user = params.get("s607");
        try {
            JSONObject answer = new JSONObject().put("s962", user == null ? "-1" : "s964");
            JSONArray items = new JSONArray();
            if (user != null && !user.isEmpty()) {
                // Every logged-in user gets the same three fixed events, and the user id is read
                // only to tell empty from non-empty. A real back end answers with the game's
                // current events.
                items.put(item(base, "3", "0", "1700000300"));
                items.put(item(base, "2", "s1120", "s501"));
                items.put(item(base, "1", "s1120", "1700000100"));
            }
            StandInServer.replyJson(exchange, 200, answer.put("s965", items).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject item(String base, String index, String show, String timeStamp) throws JSONException {
        return new JSONObject().put("s962", show).put("s966", timeStamp).put("s967", base + "page=" + index)
                .put("s968", index).put("s969", base + "image=" + index).put("s970", base + "image=" + index);
    }
}
