package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the game SDK's billing back end (PaymentAdapter's createOrder and verifyPurchase
 * URLs). A request is signed as NativeKeys.deriveKeyWithSalt signs it through the JNI stand-in:
 * the FNV-1a 64-bit hex digest of the client's secret and the values in key order, joined by a 0
 * byte. createOrder issues an order number for a product; verifyPurchase accepts a receipt once:
 * signed as the Play Billing stand-in signs it (Base64 SHA-256 of the receipt), for the order it
 * issued (the receipt's account id) and its product, with a purchase token not used before.
 * returnCode 1 is success, -1 an unknown client or a bad signature, 2 a receipt refused for good.
 */
class VngBilling {
    /** The clients registered with the back end: client key to secret (the demo game's). */
    private static final Map<String, String> SECRETS = Map.of("demo-client-key", "demo-secret");
    private final Map<Long, String> orders = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private long lastOrder = 100000;

    static void register(Map<String, StandInServer.Handler> paths) {
        VngBilling billing = new VngBilling();
        paths.put("/fe/api/billingiap/createOrder", billing::createOrder);
        paths.put("/fe/api/billingiap/verifyPurchase", billing::verifyPurchase);
    }

    private synchronized void createOrder(StandInServer.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> params = request.params();
        String product = params.getOrDefault("productID", "");
        if (!signed(params) || product.isEmpty()) {
            answer(exchange, -1, "unknown client, bad signature or no product", null);
            return;
        }
        orders.put(++lastOrder, product);
        answer(exchange, 1, "order created", new JSONObject(Map.of("orderNumber", lastOrder)));
    }

    private synchronized void verifyPurchase(StandInServer.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> params = request.params();
        if (!signed(params)) {
            answer(exchange, -1, "unknown client or bad signature", null);
            return;
        }
        String refused = null;
        try {
            String receipt = params.getOrDefault("receipt", "");
            JSONObject purchase = new JSONObject(receipt);
            long order = Long.parseLong(params.getOrDefault("orderNumber", "0"));
            String token = purchase.getString("purchaseToken");
            // The receipt's signature is taken to be the Base64 SHA-256 of the receipt text, which
            // anyone can compute. A real Google Play purchase is signed with RSA under the
            // developer's key and checked against the app's public key.
            if (!Base64.getEncoder().encodeToString(sha256(receipt)).equals(params.get("receiptSign"))) {
                refused = "receipt not signed by the store";
            } else if (!String.valueOf(order).equals(purchase.getString("obfuscatedAccountId"))
                    || !purchase.getString("productId").equals(orders.get(order))
                    || !purchase.getString("productId").equals(params.get("productID"))) {
                refused = "receipt not for order " + order;
            } else if (!tokens.add(token)) {
                refused = "purchase token already used";
            }
        } catch (JSONException | NumberFormatException e) {
            refused = "bad receipt: " + e.getMessage();
        }
        answer(exchange, refused == null ? 1 : 2, refused == null ? "verified" : refused, null);
    }

    /**
     * Only the single client in SECRETS is known here, so a request with any other clientKey fails
     * as unsigned. A real billing back end knows each game registered with it.
     */
    private static boolean signed(Map<String, String> params) {
        String secret = SECRETS.get(params.get("clientKey"));
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sig = sorted.remove("sig");
        return secret != null && VngServer.digest(secret, String.join("", sorted.values())).equals(sig);
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, String message, JSONObject data) throws IOException {
        StandInServer.replyJson(exchange, 200, new JSONObject(Map.of("returnCode", code, "returnMessage", message,
                "data", data == null ? JSONObject.NULL : data)).toString());
    }
}
