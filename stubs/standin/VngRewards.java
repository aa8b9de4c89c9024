package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the pre-registration reward back end (PaymentAdapter's
 * https://api.rewards.example/v1.0/{app}/pre-registration-reward/deliveryPackage/). The form is
 * signed as NativeKeys.deriveKey signs it through the JNI stand-in: the digest of the app's
 * reward secret followed by the signed values in key order (all but sig and embedData). A
 * request with an unknown app or a bad signature is refused before delivery, with returnCode -1
 * and no localized message. Otherwise the answer carries returnMessageInLang: -2 for a receipt
 * that the Play Billing stand-in did not sign or that is not for the package, -3 for no user,
 * -21 when the purchase or this user's package was delivered before, 1 when it is delivered now.
 */
class VngRewards {
    /** The apps registered with the back end: app id to reward secret (the demo game's). */
    private static final Map<String, String> SECRETS = Map.of("demogame", "demo-reward-secret");
    private final Set<String> delivered = new HashSet<>();

    static void register(Map<String, StandInServer.Handler> paths) {
        VngRewards rewards = new VngRewards();
        for (String app : SECRETS.keySet()) {
            paths.put("/v1.0/" + app + "/pre-registration-reward/deliveryPackage/", rewards::deliver);
        }
    }

    private synchronized void deliver(StandInServer.Received request, HttpExchange exchange) throws IOException {
        TreeMap<String, String> signed = new TreeMap<>(request.params());
        String sig = signed.remove("sig");
        String embedData = signed.remove("embedData");
        String app = String.valueOf(signed.get("appID"));
        String secret = SECRETS.get(app);
        if (secret == null || !request.path.startsWith("/v1.0/" + app + "/")
                || !VngServer.digest(secret + String.join("", signed.values())).equals(sig)) {
            StandInServer.replyJson(exchange, 200, "{\"returnCode\":-1,\"returnMessage\":\"unknown app or bad signature\"}");
            return;
        }
        String user = signed.getOrDefault("userID", "");
        String packageId = signed.getOrDefault("packageID", "");
        int code;
        String message;
        try {
            JSONObject embed = new JSONObject(String.valueOf(embedData));
            String receipt = embed.getString("receipt");
            JSONObject purchase = new JSONObject(receipt);
            if (!Base64.getEncoder().encodeToString(VngBilling.sha256(receipt)).equals(embed.getString("receiptsign"))
                    || !packageId.equals(purchase.getString("productId"))) {
                code = -2;
                message = "The receipt is not valid for " + packageId + ".";
            } else if (user.isEmpty()) {
                code = -3;
                message = "No user to deliver " + packageId + " to.";
            } else if (delivered.contains(purchase.getString("purchaseToken")) || delivered.contains(app + "/" + user + "/" + packageId)) {
                code = -21;
                message = "The reward " + packageId + " was already delivered to " + user + ".";
            } else {
                delivered.add(purchase.getString("purchaseToken"));
                delivered.add(app + "/" + user + "/" + packageId);
                code = 1;
                message = "The reward " + packageId + " was delivered to " + user + ".";
            }
        } catch (JSONException e) {
            code = -2;
            message = "The receipt is not valid: " + e.getMessage();
        }
        StandInServer.replyJson(exchange, 200, "{\"returnCode\":" + code + ",\"returnMessageInLang\":{\"en\":"
                + JSONObject.quote(message) + "}}");
    }
}
