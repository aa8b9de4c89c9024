package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the game SDK's login back ends (vng.com.gtsdk): the geo-IP country and the game's
 * bootstrap (login channels, support channels, notice, ban, local pushes), the post-login notice,
 * all posted to the root URL, and the user server (https://pp.sdkvendor.example): each channel's
 * sign-in and session refresh under /api/login, the guest account's protection, recovery and
 * forgotten password, and the email account's. Requests that the SDK signs are checked with the
 * digest of the native stand-in (FNV-1a 64 of the values joined by a 0 byte); users, passwords,
 * tokens and sessions are the ones this server issued. Names under hidden strings are their
 * placeholders. Zing ID accounts are made on the vendor's site: this server knows one, zingdemo
 * with the password zingpass1.
 */
class VngLogin {
    private static final String[] CHANNELS = {"guest", "facebook", "google", "zalo", "zing", "line", "apple"};
    private static final String ALL_CHANNELS = "GU EM FB GG ZL ZM LINE AP";
    // the game's release: the countries it is served in, with their notice ("" for none)
    private static final Map<String, String> SERVED = Map.of("Singapore", "", "Vietnam", "Maintenance tonight from 02:00 to 04:00.");

    private static class Account {
        String channel, socialID, userID, name, email = "", password = "", token = "", session = "";
        boolean map;
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Boolean> noticeSeen = new ConcurrentHashMap<>();

    VngLogin() {
        Account zing = account("zing", "zingdemo");
        zing.password = md5("zingpass1");
    }

    void register(Map<String, StandInServer.Handler> paths, Map<String, StandInServer.Handler> actions) {
        for (String channel : CHANNELS) {
            paths.put("/api/login/auth/" + channel, (request, exchange) -> auth(channel, request.params(), exchange));
            paths.put("/api/login/createGameSession/" + channel, (request, exchange) -> session(channel, request.params(), exchange, "userID"));
        }
        paths.put("/api/login/auth/email", (request, exchange) -> emailAuth(request.params(), exchange));
        paths.put("/api/login/createUser/email", (request, exchange) -> emailRegister(request.params(), exchange));
        paths.put("/api/login/createGameSession/email", (request, exchange) -> session("email", request.params(), exchange, "userID", "email"));
        actions.put("s552=s553", (request, exchange) -> country(exchange));
        actions.put("s545=s546", (request, exchange) -> bootstrap(request.params(), exchange));
        actions.put("s609=s610", (request, exchange) -> notice(request.params(), exchange));
        actions.put("s316=" + VngServer.digest("s315"), (request, exchange) -> protect(request.params(), exchange));
        actions.put("s324=" + VngServer.digest("s323"), (request, exchange) -> recover(request.params(), exchange));
        actions.put("s648=" + VngServer.digest("s647"), (request, exchange) -> forgot(request.params(), "guest", "s645", "s646", "s643", "s644", "s143", "s144", exchange));
        actions.put("s96=" + VngServer.digest("s95"), (request, exchange) -> forgot(request.params(), "email", "s92", "s93", "s90", "s91", "s468", "s469", exchange));
    }

    private static boolean signed(Map<String, String> params, String sig, String... names) {
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = params.get(names[i]);
        }
        return VngServer.digest(values).equals(params.get(sig));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Account account(String channel, String socialID) {
        return accounts.computeIfAbsent(channel + ":" + socialID, key -> {
            Account account = new Account();
            account.channel = channel;
            account.socialID = socialID;
            account.userID = String.valueOf(100000 + accounts.size());
            account.name = channel.equals("email") || channel.equals("zing") ? socialID : channel + " user " + account.userID;
            return account;
        });
    }

    private Account find(Predicate<Account> test) {
        return accounts.values().stream().filter(test).findFirst().orElse(null);
    }

    private static void refuse(HttpExchange exchange, String message) throws IOException {
        StandInServer.replyJson(exchange, 200, new JSONObject(Map.of("returnCode", 0, "message", message)).toString());
    }

    /** A new session (and token) for the account, answered as the login adapters read it. */
    private static void open(Account account, HttpExchange exchange) throws IOException {
        account.token = UUID.randomUUID().toString();
        account.session = UUID.randomUUID().toString();
        JSONObject data = new JSONObject(Map.of("userID", account.userID, "sessionID", account.session, "token", account.token,
                "accountName", account.name, "socialID", account.socialID, "email", account.email, "map", account.map, "extInfo", new JSONObject()));
        StandInServer.replyJson(exchange, 200, new JSONObject(Map.of("returnCode", 1, "data", data)).toString());
    }

    private void auth(String channel, Map<String, String> params, HttpExchange exchange) throws IOException {
        String socialID = params.getOrDefault("socialID", "");
        String token = params.getOrDefault("token", "");
        if (!signed(params, "sig", "gameID", "socialID", "token", "timestamp")) {
            refuse(exchange, "Bad signature.");
        } else if (channel.equals("zing")) {
            Account account = accounts.get("zing:" + socialID);
            if (account == null || !account.password.equals(token)) {
                refuse(exchange, "Wrong Zing ID or password.");
            } else {
                open(account, exchange);
            }
        } else if (socialID.isEmpty() || (token.isEmpty() && !channel.equals("guest"))) {
            refuse(exchange, "The sign-in gave no user.");
        } else {
            open(account(channel, socialID), exchange);
        }
    }

    /** A new session for a user of the channel, who shows the token or the session last issued to it; signed as named. */
    private void session(String channel, Map<String, String> params, HttpExchange exchange, String... ids) throws IOException {
        Account account = find(a -> a.channel.equals(channel) && a.userID.equals(params.get("userID"))
                && (a.token.equals(params.get("token")) || a.session.equals(params.get("token"))));
        String[] names = new String[ids.length + 3];
        names[0] = "gameID";
        System.arraycopy(ids, 0, names, 1, ids.length);
        names[ids.length + 1] = "token";
        names[ids.length + 2] = "timestamp";
        if (!signed(params, "sig", names)) {
            refuse(exchange, "Bad signature.");
        } else if (account == null) {
            refuse(exchange, "Your session has expired. Please log in again.");
        } else {
            open(account, exchange);
        }
    }

    private void emailAuth(Map<String, String> params, HttpExchange exchange) throws IOException {
        Account account = accounts.get("email:" + params.get("email"));
        if (!signed(params, "sig", "gameID", "email", "password", "timestamp")) {
            refuse(exchange, "Bad signature.");
        } else if (account == null || !account.password.equals(params.get("password"))) {
            refuse(exchange, "Wrong email or password.");
        } else {
            open(account, exchange);
        }
    }

    private void emailRegister(Map<String, String> params, HttpExchange exchange) throws IOException {
        String email = params.getOrDefault("email", "");
        if (!signed(params, "sig", "gameID", "deviceID", "email", "password", "retypePassword", "timestamp")) {
            refuse(exchange, "Bad signature.");
        } else if (email.isEmpty() || accounts.containsKey("email:" + email)) {
            refuse(exchange, "This email is already registered.");
        } else if (!params.get("password").equals(params.get("retypePassword"))) {
            refuse(exchange, "The passwords do not match.");
        } else {
            Account account = account("email", email);
            account.email = email;
            account.password = params.get("password");
            open(account, exchange);
        }
    }

    /** Geo-IP: this machine's own address is placed in Singapore. */
    private static void country(HttpExchange exchange) throws IOException {
        // Every caller is placed in Singapore without the request being read at all, whereas a
        // geo-IP service answers from the address the request came from.
        StandInServer.replyJson(exchange, 200, new JSONObject(Map.of("s24", "Singapore", "s25", "SG", "s26", "SG",
                "s27", "en", "s28", "en", "s29", "sg")).toString());
    }

    /** The game's set-up for the country it was sent: banned where the game is not served. */
    private static void bootstrap(Map<String, String> params, HttpExchange exchange) throws IOException {
        String country = params.getOrDefault("s551", "");
        String notice = SERVED.get(country);
        try {
            JSONObject json = new JSONObject()
                    .put("s1091", new JSONObject().put("s1092", notice == null).put("s1090", "The game is not available in " + country + ".")
                            .put("s1093", "Details").put("s1094", "https://pp.sdkvendor.example/availability"))
                    .put("s1090", new JSONObject().put("s1095", notice != null && !notice.isEmpty()).put("s1090", notice == null ? "" : notice))
                    .put("s1096", new JSONObject().put("s1088", channels(ALL_CHANNELS))
                            .put("s1097", new JSONObject().put("s1098", "s566").put("s1088", channels("GU EM"))))
                    .put("s1099", new JSONObject().put("s1100", 1).put("s1101", new JSONArray()
                            .put(new JSONObject().put("s1105", "Your daily reward is waiting.").put("s1106", 3600))))
                    // the login form reads the local pushes' time from its stored copy under two
                    // other placeholders of the same names
                    .put("s596", new JSONObject().put("s597", 1));
            StandInServer.replyJson(exchange, 200, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two channels a row, in the order given. */
    private static JSONArray channels(String types) throws JSONException {
        JSONArray channels = new JSONArray();
        String[] names = types.split(" ");
        for (int i = 0; i < names.length; i++) {
            channels.put(new JSONObject().put("s1104", names[i]).put("s1103", i / 2).put("s142", i / 2).put("s141", i % 2));
        }
        return channels;
    }

    /** The notice page, shown once to each user. */
    private void notice(Map<String, String> params, HttpExchange exchange) throws IOException {
        String user = params.getOrDefault("s614", "");
        boolean show = !user.isEmpty() && noticeSeen.putIfAbsent(user, true) == null;
        String url = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/notice/" + user;
        StandInServer.replyJson(exchange, 200, new JSONObject(Map.of("s1025", show, "s1026", url)).toString());
    }

    /** Binds an email and password to a guest account. */
    private void protect(Map<String, String> params, HttpExchange exchange) throws IOException {
        Account guest = find(a -> a.channel.equals("guest") && a.userID.equals(params.get("s311")));
        String email = params.getOrDefault("s310", "");
        JSONObject answer = new JSONObject(Map.of("s6", 1));
        if (!signed(params, "s313", "s314", "s311", "s310", "s309", "s312")) {
            answer = new JSONObject(Map.of("s6", 0, "s8", "Bad signature."));
        } else if (guest == null) {
            answer = new JSONObject(Map.of("s6", 0, "s8", "Unknown user."));
        } else if (find(a -> a != guest && a.email.equals(email)) != null) {
            // s9 is the mark the SDK looks for in this refusal
            answer = new JSONObject(Map.of("s6", -2, "s8", email + " (s9)"));
        } else {
            guest.email = email;
            guest.password = params.get("s309");
            guest.map = true;
        }
        StandInServer.replyJson(exchange, 200, answer.toString());
    }

    /** A protected guest account, found by its email and password, with a new session. */
    private void recover(Map<String, String> params, HttpExchange exchange) throws IOException {
        Account guest = find(a -> a.channel.equals("guest") && a.map && a.email.equals(params.get("s319")) && a.password.equals(params.get("s318")));
        JSONObject answer;
        if (!signed(params, "s321", "s322", "s319", "s318", "s320")) {
            answer = new JSONObject(Map.of("s634", 0, "s640", "Bad signature."));
        } else if (guest == null) {
            answer = new JSONObject(Map.of("s634", 0, "s640", "Wrong email or password."));
        } else {
            guest.session = UUID.randomUUID().toString();
            answer = new JSONObject(Map.of("s634", 1, "s635", new JSONObject(Map.of("s636", guest.userID, "s637", guest.name,
                    "s638", guest.session, "s639", guest.email))));
        }
        StandInServer.replyJson(exchange, 200, answer.toString());
    }

    /** Sends (here: records) a password reset to an email that an account of the channel uses. */
    private void forgot(Map<String, String> params, String channel, String sig, String game, String mail, String time,
                        String code, String message, HttpExchange exchange) throws IOException {
        String email = params.getOrDefault(mail, "");
        JSONObject answer = new JSONObject(Map.of(code, 1));
        if (!signed(params, sig, game, mail, time)) {
            answer = new JSONObject(Map.of(code, 0, message, "Bad signature."));
        } else if (email.isEmpty() || find(a -> a.channel.equals(channel) && a.email.equals(email)) == null) {
            answer = new JSONObject(Map.of(code, 0, message, "No account uses " + email + "."));
        }
        // On success nothing is sent and nothing is kept; only the answer code is set. A real
        // password-reset service sends a reset message to the address.
        StandInServer.replyJson(exchange, 200, answer.toString());
    }
}
