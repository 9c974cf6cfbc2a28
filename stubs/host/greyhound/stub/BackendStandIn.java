// Stand-in for the game's REST backend (the server is not rebuilt here): a plain HTTP server on this
// machine at the app's main_url that answers the six RestInterface calls by reading and writing the
// in-memory database stand-in. Replies are the SrvMsg JSON {success, msg, id}; id names a string resource.
package greyhound.stub;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendStandIn {

    private static HttpServer server;
    private static long ticketSeq;

    public static synchronized void start(String mainUrl) throws IOException {
        if (server != null) return;
        URI uri = URI.create(mainUrl);
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        String base = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        server.createContext(base, ex -> handle(ex, ex.getRequestURI().getPath().substring(base.length())));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex, String call) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply;
        int code = 200;
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            synchronized (BackendStandIn.class) {
                reply = "POST".equals(ex.getRequestMethod()) ? answer(call, f) : null;
            }
            if (reply == null) {
                code = 404;
                reply = msg(false, "err_user", "Unknown call");
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = msg(false, "err_user", "Bad request: " + e.getMessage());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One reply per call; null for an unknown path. */
    static Map<String, Object> answer(String call, Map<String, String> f) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        String uid = f.getOrDefault("uid", ""), nick = f.getOrDefault("nickname", "");
        long now = System.currentTimeMillis();
        switch (call) {
            case "validateNickname":
            case "registerUser": {
                if (nick.trim().length() < 6) return msg(false, "err_nickname_short", "The nickname needs at least 6 characters");
                if (!key(nick) || db.read("nicknames/" + nick) != null) return msg(false, "err_nickname_taken", "This nickname is taken");
                if (call.equals("validateNickname")) return msg(true, "ok_nickname", "The nickname is free");
                if (uid.isEmpty()) return msg(false, "err_user", "Unknown user");
                Map<String, Object> user = new HashMap<>();
                user.put("uid", uid);
                user.put("fullname", f.get("fullname"));
                user.put("email", f.get("email"));
                user.put("nickname", nick);
                user.put("photoPath", f.get("photo_path"));
                user.put("dateBirth", f.get("dateBirth"));
                user.put("credits", 0L);
                user.put("activ", true);
                user.put("created_date", now);
                Map<String, Object> profile = new HashMap<>();
                profile.put("uid", uid);
                profile.put("nickname", nick);
                profile.put("photo_path", f.get("photo_path"));
                profile.put("credits", 0L);
                profile.put("date", now);
                db.write("nicknames/" + nick, profile);
                db.write("users/" + uid, user);
                return msg(true, "ok_register", "Registration complete");
            }
            case "dailyBonusTransaction": {
                if (!known(db, nick, uid)) return msg(false, "err_user", "Unknown user");
                String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
                if (day.equals(db.read("usersBonus/" + uid))) return msg(false, "err80", "The daily bonus is already taken today");
                db.write("usersBonus/" + uid, day);
                addCredits(db, nick, 50);
                return msg(true, "ok_credits", "50 credits added");
            }
            case "videoAdsTransaction":
            case "createGooglePayTransaction": {
                if (!known(db, nick, uid)) return msg(false, "err_user", "Unknown user");
                double coins = 0;
                if (call.equals("videoAdsTransaction")) {
                    coins = Double.parseDouble(f.getOrDefault("coins", "0"));
                } else {
                    Object packs = db.read("configurations/purchaseData");
                    if (packs instanceof Map) packs = ((Map<?, ?>) packs).values();
                    if (packs instanceof Collection) for (Object p : (Collection<?>) packs)
                        if (p instanceof Map && f.getOrDefault("purchaseID", "").equals(((Map<?, ?>) p).get("id")))
                            coins = ((Number) ((Map<?, ?>) p).get("credits")).doubleValue();
                    if (coins <= 0) return msg(false, "err_purchase", "Unknown purchase");
                }
                addCredits(db, nick, coins);
                return msg(true, "ok_credits", num(coins) + " credits added");
            }
            case "addTickets": {
                String type = f.getOrDefault("type", "");
                Object user = db.read("users/" + uid);
                Object nickO = user instanceof Map ? ((Map<?, ?>) user).get("nickname") : null;
                if (!(nickO instanceof String) || !known(db, (String) nickO, uid)) return msg(false, "err_user", "Unknown user");
                nick = (String) nickO;
                Object gameO = key(type) ? db.read("games/currentsGames/" + type) : null;
                Map<?, ?> game = gameO instanceof Map ? (Map<?, ?>) gameO : null;
                if (game == null || !"ready".equals(game.get("status")) || !(game.get("time") instanceof Number)
                        || ((Number) game.get("time")).longValue() <= now || !(game.get("id") instanceof String))
                    return msg(false, "err_game_closed", "Betting on this game is closed");
                List<Map<String, Object>> bets;
                long stake;
                try {
                    bets = new Gson().fromJson(f.get("list"), new TypeToken<List<Map<String, Object>>>() { }.getType());
                    stake = Long.parseLong(f.getOrDefault("credits", "0"));
                } catch (RuntimeException e) {
                    bets = null;
                    stake = 0;
                }
                if (bets == null || bets.isEmpty() || stake <= 0) return msg(false, "err_credits", "No bets or no stake");
                double credits = credits(db, nick);
                if (bets.size() * stake > credits) return msg(false, "err_credits", "Not enough credits");
                String gameId = (String) game.get("id");
                Object gameNo = game.get("gameNo");
                for (Map<String, Object> b : bets) {
                    String id = String.format("t%013d%04d", now, ticketSeq++ % 10000);
                    Map<String, Object> t = new HashMap<>();
                    t.put("id", id);
                    t.put("uid", uid);
                    t.put("nickname", nick);
                    t.put("no", num(b.get("no")));
                    t.put("type", b.get("type"));
                    t.put("value", b.get("value"));
                    t.put("koef", num(b.get("koef")));
                    t.put("val", stake);
                    t.put("gameNo", num(gameNo));
                    t.put("gameid", gameId);
                    t.put("gametype", type);
                    t.put("time", now);
                    t.put("status", "pending");
                    t.put("win", false);
                    t.put("winVal", 0L);
                    t.put("completed", false);
                    db.write("usersTickets/" + uid + "/" + type + "/" + gameId + "/" + id, t);
                }
                db.write("nicknames/" + nick + "/credits", num(credits - bets.size() * stake));
                return msg(true, "ok_ticket", bets.size() + " tickets added");
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> msg(boolean success, String id, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("success", success);
        m.put("msg", text);
        m.put("id", id);
        return m;
    }

    /** A database key: non-empty and free of the characters Firebase keys refuse. */
    private static boolean key(String s) {
        return !s.isEmpty() && !s.matches(".*[.#$\\[\\]/].*");
    }

    /** The nickname exists and, when its profile names an owner, belongs to uid. */
    private static boolean known(FirebaseDatabase db, String nick, String uid) {
        Object p = key(nick) ? db.read("nicknames/" + nick) : null;
        Object owner = p instanceof Map ? ((Map<?, ?>) p).get("uid") : null;
        return p instanceof Map && (owner == null || owner.equals(uid));
    }

    private static double credits(FirebaseDatabase db, String nick) {
        Object c = db.read("nicknames/" + nick + "/credits");
        return c instanceof Number ? ((Number) c).doubleValue() : 0;
    }

    private static void addCredits(FirebaseDatabase db, String nick, double add) {
        db.write("nicknames/" + nick + "/credits", num(credits(db, nick) + add));
    }

    /** Numbers as Firebase gives them: Long when integral, else Double. */
    private static Object num(Object v) {
        if (!(v instanceof Number)) return v;
        double d = ((Number) v).doubleValue();
        return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
    }
}
