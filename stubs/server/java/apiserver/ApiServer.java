/*
 * Stand-in for the app's own API server, which is not part of this project: a small working
 * server (JDK HttpServer + Gson) with its state in memory and its content (lessons and their
 * exercises, places, pin categories, comments) read from data.json beside it. It answers every
 * "method" that the app's managers call, in the shapes they parse: {"code":0,"data":...} or
 * {"code":N,"errorText":"..."}, with 2 for "nothing found" and 4 for "already ordered".
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request is answered from in-memory state only: users, balances, place answers and bought
 * lessons exist for the life of one ApiServer, and new comments are appended to the parsed copy of
 * data.json, never written back.
 */
public class ApiServer {

    /**
     * passwordSha1 is set only by register and social only by socialLogin, so a user has one or
     * the other; balance is in coins, starts at 0, rises through placeOrder and falls through
     * lessonOrder.
     */
    private static class User {
        long id;
        String email;
        String passwordSha1;
        String social;
        String token;
        String name;
        String photo;
        String phone;
        int balance;
        /**
         * lessonIDs in purchase order; ordersOf lists them in this order and lessonOrder uses it
         * to refuse a second purchase.
         */
        final List<Long> lessons = new ArrayList<>();
        /**
         * Each entry records placeID, date in seconds, bonustext and typeBonus; placeOrder scans
         * it to refuse a second answer for one place.
         */
        final JsonArray placeOrders = new JsonArray();
    }

    private final HttpServer mServer;
    private final JsonObject mData;
    /**
     * Never shrinks, so a user's id (its position plus one) and token stay valid until the server
     * stops.
     */
    private final List<User> mUsers = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        // data.json is read from the classpath beside this class; if it is absent,
        // getResourceAsStream gives null and the constructor fails.
        mData = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Bound to the loopback address only, so just this machine can connect; backlog 0 lets the
        // system choose.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // HttpServer matches contexts by path prefix, so "/api" and any path below it reach
        // handle; the method name comes from parameters, not from the path.
        mServer.createContext("/api", this::handle);
        mServer.start();
    }

    /**
     * Starts a server on this machine; port 0 takes a free one.
     */
    public static ApiServer start(int port) throws IOException {
        // The server is already accepting requests when this returns.
        return new ApiServer(port);
    }

    /**
     * The address for the app's "francaisandfood.api" setting.
     */
    public String getUrl() {
        // Reads the port actually bound, so after start(0) the URL carries the free port that was
        // chosen rather than 0.
        return "http://" + InetAddress.getLoopbackAddress().getHostName() + ":" + mServer.getAddress().getPort() + "/api";
    }

    public void stop() {
        // A delay of 0 stops without waiting for exchanges still in progress.
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Default port 8080; a non-numeric argument throws NumberFormatException before any server
        // starts.
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in at " + server.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Query parameters are read first and body parameters second, so a name given in both
        // places takes the body's value.
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JsonObject reply;
        try {
            reply = answer(params.getOrDefault("method", ""), params);
        } catch (RuntimeException e) {
            reply = error(1, "Bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is always 200; success or failure is carried only by "code" in the JSON
        // body.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Form-style decoding: "a=1&b=x%20y" gives a→"1" and b→"x y", and "+" decodes to a space.
     */
    private static void readParams(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no "=" and pairs with an empty name such as "=5"; "k=" still
            // stores k as an empty string.
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * Synchronized so that concurrent requests cannot interleave changes to mUsers, balances,
     * orders and the comment list.
     */
    private synchronized JsonObject answer(String method, Map<String, String> p) {
        // This first switch holds the methods that need no token; every other name falls through
        // to the token check.
        switch (method) {
            case "catPlace":
                return ok("catplace", mData.get("catplace"));
            case "place":
                return ok("place", mData.get("place"));
            case "lessons":
                // parentID defaults to 0; offset and limit have no default, so leaving either out
                // yields code 1.
                return lessons(Long.parseLong(p.getOrDefault("parentID", "0")),
                        Integer.parseInt(p.get("offset")), Integer.parseInt(p.get("limit")));
            case "lesson":
                return single(findLesson("lessonID", p.get("lessonID")));
            case "lessonKey":
                return single(findLesson(p.get("keyType"), p.get("key")));
            case "exercises": {
                // "parentID" here names the lesson whose exercises are wanted and is matched
                // against lessonID.
                JsonObject lesson = findLesson("lessonID", p.get("parentID"));
                return lesson == null || !lesson.has("exercises") ? error(2, "No exercises for this lesson")
                        : ok("exercise", lesson.get("exercises"));
            }
            case "comment":
                return comments(Long.parseLong(p.get("placeID")));
            case "login":
                return login(p.get("login"), p.get("password"));
            case "register":
                return register(p.get("email"), p.get("password"));
            case "userlogin":
                return socialLogin(p);
            case "forgot":
                return forgot(p.get("email"));
        }
        // Because the token is checked before the name, an unknown method sent without a valid
        // token gets code 3, and only with a valid token does it reach code 1 below.
        User user = findUser(p.get("usertoken"));
        if (user == null)
            return error(3, "Please sign in again");
        switch (method) {
            case "getBalance":
                return balance(user);
            case "placeOrder":
                return placeOrder(user, Long.parseLong(p.get("placeID")), p.get("bonustext"), p.get("typeBonus"));
            case "placeOrderUser":
                return user.placeOrders.size() == 0 ? error(2, "No answered places")
                        : ok("ordersplace", user.placeOrders);
            case "lessonOrder":
                return lessonOrder(user, findLesson("lessonID", p.get("lessonID")));
            case "orderUser":
                return ordersOf(user);
            case "addcomment":
                return addComment(user, Long.parseLong(p.get("placeID")), p.get("text"),
                        Integer.parseInt(p.get("rating")));
        }
        return error(1, "Unknown method " + method);
    }

    private JsonObject lessons(long parentID, int offset, int limit) {
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonElement lesson : mData.getAsJsonArray("lessons")) {
            // index++ runs only for lessons with the wanted parent, so offset counts those alone:
            // with five matches and offset 2, limit 2, the third and fourth are returned and the
            // fifth is skipped because the page is full.
            if (lesson.getAsJsonObject().get("parentID").getAsLong() == parentID
                    && index++ >= offset && page.size() < limit)
                page.add(withoutExercises(lesson.getAsJsonObject()));
        }
        // An empty page, whether from no children or an offset past the end, is code 2 rather than
        // an empty list.
        return page.size() == 0 ? error(2, "No more lessons") : ok("lessons", page);
    }

    private JsonObject single(JsonObject lesson) {
        return lesson == null ? error(2, "No such lesson") : ok(withoutExercises(lesson));
    }

    /**
     * Returns the first lesson whose field, compared as a string, equals value; lessonKey lets the
     * client choose the field name, and a null value never matches.
     */
    private JsonObject findLesson(String field, String value) {
        for (JsonElement lesson : mData.getAsJsonArray("lessons")) {
            JsonElement own = lesson.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equals(value))
                return lesson.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject withoutExercises(JsonObject lesson) {
        // Copied so that removing "exercises" for a reply does not strip them from mData, where
        // the exercises method still needs them.
        JsonObject copy = lesson.deepCopy();
        copy.remove("exercises");
        return copy;
    }

    private JsonObject comments(long placeID) {
        JsonArray found = new JsonArray();
        // The stored comment objects themselves go into the reply, including ones added by
        // addComment.
        for (JsonElement comment : mData.getAsJsonArray("comment")) {
            if (comment.getAsJsonObject().get("placeID").getAsLong() == placeID)
                found.add(comment);
        }
        return found.size() == 0 ? error(2, "No reviews yet") : ok("comment", found);
    }

    private JsonObject login(String email, String passwordSha1) {
        for (User user : mUsers) {
            // The password parameter is compared with the stored hex digest as given, so it
            // matches only when the caller sends the 40-digit lowercase SHA-1 of the password, not
            // the password itself.
            if (email != null && email.equalsIgnoreCase(user.email) && user.passwordSha1.equals(passwordSha1))
                return ok(profile(user));
        }
        return error(1, "Wrong e-mail or password");
    }

    private JsonObject register(String email, String password) {
        if (findByEmail(email) != null)
            return error(1, "This e-mail is already registered");
        User user = newUser(email.substring(0, email.indexOf('@')), "");
        user.email = email;
        user.passwordSha1 = sha1(password);
        return ok(profile(user));
    }

    /**
     * One user per social network and social id: created on the first sign-in, found afterwards.
     */
    private JsonObject socialLogin(Map<String, String> p) {
        // The key joins network and id, e.g. "vk:42", so the same id on two networks gives two
        // users.
        String social = p.get("socialName") + ":" + p.get("socialID");
        for (User user : mUsers) {
            if (social.equals(user.social))
                return ok(profile(user));
        }
        // Underscores in the name become spaces: "Jean_Dupont" is stored as "Jean Dupont"; a
        // returning user keeps the stored name and photo, since this line is reached only for a
        // first sign-in.
        User user = newUser(p.get("name").replace('_', ' '), p.get("photo"));
        user.social = social;
        user.email = p.get("email");
        user.phone = p.get("phone");
        return ok(profile(user));
    }

    private JsonObject forgot(String email) {
        // Only checks that the account exists; no password is changed or sent, and data is a plain
        // string.
        return findByEmail(email) == null ? error(2, "No account with this e-mail")
                : ok(new JsonPrimitive("A new password has been sent to " + email));
    }

    private JsonObject balance(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("balance", user.balance);
        return ok(data);
    }

    /**
     * The place's coins are added once per user.
     */
    private JsonObject placeOrder(User user, long placeID, String bonusText, String typeBonus) {
        // There is no break, so if data.json repeated a placeID the last entry would be used.
        JsonObject place = null;
        for (JsonElement p : mData.getAsJsonArray("place")) {
            if (p.getAsJsonObject().get("placeID").getAsLong() == placeID)
                place = p.getAsJsonObject();
        }
        if (place == null)
            return error(2, "No such place");
        for (JsonElement order : user.placeOrders) {
            if (order.getAsJsonObject().get("placeID").getAsLong() == placeID)
                return error(4, "This place is already answered");
        }
        // coinsText is stored as a string and parsed here: balance 0 and coinsText "15" give 15,
        // and a second answer for the same place is refused above with code 4 and leaves 15.
        user.balance += Integer.parseInt(place.get("coinsText").getAsString());
        JsonObject order = new JsonObject();
        order.addProperty("placeID", placeID);
        // Seconds since the epoch, as addComment also uses.
        order.addProperty("date", System.currentTimeMillis() / 1000);
        order.addProperty("bonustext", bonusText);
        order.addProperty("typeBonus", typeBonus);
        user.placeOrders.add(order);
        // Replies in the same {"balance":N} shape as getBalance, so the client can take the new
        // balance directly.
        return balance(user);
    }

    /**
     * The lesson's own cost is taken from the balance once.
     */
    private JsonObject lessonOrder(User user, JsonObject lesson) {
        if (lesson == null)
            return error(2, "No such lesson");
        long id = lesson.get("lessonID").getAsLong();
        if (user.lessons.contains(id))
            return error(4, "You already have this lesson");
        int cost = lesson.get("cost").getAsInt();
        // A balance equal to the cost is enough: balance 10 and cost 10 leave 0, while cost 20
        // gives code 5 and changes nothing.
        if (user.balance < cost)
            return error(5, "Not enough points: this lesson costs " + cost);
        user.balance -= cost;
        user.lessons.add(id);
        return balance(user);
    }

    private JsonObject ordersOf(User user) {
        JsonArray lessons = new JsonArray();
        // Each owned id is looked up again in mData so the reply carries the lesson's current
        // fields without its exercises.
        for (long id : user.lessons) {
            lessons.add(withoutExercises(findLesson("lessonID", String.valueOf(id))));
        }
        if (lessons.size() == 0)
            return error(2, "No lessons bought");
        JsonObject orders = new JsonObject();
        orders.add("lessons", lessons);
        // Nested as {"orders":{"lessons":[...]}}, one level deeper than the lessons method's
        // reply.
        return ok("orders", orders);
    }

    private JsonObject addComment(User user, long placeID, String text, int rating) {
        JsonArray comments = mData.getAsJsonArray("comment");
        JsonObject comment = new JsonObject();
        // Numbered by count, so with three comments loaded the new one is 4; name and photo come
        // from the signed-in user, not from the request.
        comment.addProperty("commentID", comments.size() + 1);
        comment.addProperty("placeID", placeID);
        comment.addProperty("text", text);
        comment.addProperty("rating", rating);
        comment.addProperty("name", user.name);
        comment.addProperty("photo", user.photo);
        comment.addProperty("date", System.currentTimeMillis() / 1000);
        comments.add(comment);
        return ok(comment);
    }

    private User newUser(String name, String photo) {
        User user = new User();
        // Ids start at 1 and follow creation order.
        user.id = mUsers.size() + 1;
        // A random UUID per user; findUser matches it exactly, and a null token matches no one,
        // giving code 3.
        user.token = UUID.randomUUID().toString();
        user.name = name;
        user.photo = photo;
        mUsers.add(user);
        return user;
    }

    private User findUser(String token) {
        for (User user : mUsers) {
            if (user.token.equals(token))
                return user;
        }
        return null;
    }

    private User findByEmail(String email) {
        for (User user : mUsers) {
            if (email != null && email.equalsIgnoreCase(user.email))
                return user;
        }
        return null;
    }

    private static JsonObject profile(User user) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        // Social users without an e-mail get their "network:id" key as login.
        profile.addProperty("login", user.email != null ? user.email : user.social);
        profile.addProperty("activated", 1);
        profile.addProperty("email", user.email);
        profile.addProperty("token", user.token);
        profile.addProperty("name", user.name);
        profile.addProperty("photo", user.photo);
        profile.addProperty("phone", user.phone);
        // Sent as a string here, whereas balance() sends a number under the same key.
        profile.addProperty("balance", String.valueOf(user.balance));
        return profile;
    }

    private static String sha1(String text) {
        try {
            // BigInteger(1, ...) reads the digest as positive, and %040x pads leading zeros so the
            // result is always 40 lowercase hex digits.
            return String.format("%040x", new BigInteger(1,
                    MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Wraps value as {"code":0,"data":{key:value}}, the shape for list replies such as lessons or
     * comment.
     */
    private static JsonObject ok(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return ok(data);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    /**
     * Error replies carry no "data"; codes used are 1 bad request or credentials, 2 nothing found,
     * 3 unknown token, 4 already done, 5 too few coins.
     */
    private static JsonObject error(int code, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("errorText", text);
        return reply;
    }
}
