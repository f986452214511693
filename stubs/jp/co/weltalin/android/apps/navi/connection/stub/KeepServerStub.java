/*
 * Stands in for the saved spots ("keep") server of the signed-in user (APIKeep: app_info's "keep" entry,
 * the list, and "keepitem", one spot). It can't be reached from here. It listens on the loopback
 * interface at a free port and answers for the user whose access token comes as "Authorization: Bearer ..";
 * the token is checked at the sign-in server's stand-in: one that it does not hold (never issued, or
 * revoked) gets 401 invalid_token.
 * - GET /v1/keep/list: the user's spots, from "start" (1 first) at most "results" of them, as
 *   {"resultInfo":{"count":..,"total":..,"start":..},"items":[..]}; GET /v1/keep/list/items answers the same
 *   (the map's favourites, FavoriteListApi: app_info's "yolp_keep_v4" entry and "items").
 * - POST /v1/keep/item/{targetId} with name, lat, lng (and uid), as JSON or a form: saves the spot (201)
 *   under that targetId (none in the path: the uid when given, else "pos:" and the MD5 of the position in
 *   1/3600000 degrees, "lat,lng" as whole numbers, as the app names a spot by its position); a spot
 *   already saved: 500 with <Code>500328</Code>.
 * - GET /v1/keep/item/{targetId}: {"resultInfo":{"count":1 or 0}}, whether the user saved that spot.
 * - PUT /v1/keep/item/{targetId} with name, lat, lng: renames and moves the spot; DELETE: removes it;
 *   an unknown targetId gets 404.
 * Each spot of the list carries its itemId, targetId, name, lat, lng and geometry.coordinates ("lng,lat").
 */
package jp.co.weltalin.android.apps.navi.connection.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.yconnect.stub.SignInServerStub;

public class KeepServerStub implements AutoCloseable {
    private static final String ITEM_PATH = "/v1/keep/item";

    private final HttpServer server;
    private final SignInServerStub signIn;
    private final Map<String, List<JSONObject>> spots = new ConcurrentHashMap<>();
    private final AtomicInteger itemIds = new AtomicInteger();

    public KeepServerStub(SignInServerStub signIn) throws IOException {
        this.signIn = signIn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/keep/list", this::list);
        server.createContext(ITEM_PATH, this::item);
        server.start();
    }

    /** The list URL to give the app (app_info's "keep"). */
    public String listUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/keep/list";
    }

    /** The URL of one spot, less its "/targetId", to give the app (app_info's "keepitem"). */
    public String itemUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ITEM_PATH;
    }

    /** Saves a spot for the user: one item of the list as JSON text ({"name":..,"lat":..,"lng":..,...}). */
    public void keep(String user, String itemJson) {
        try {
            JSONObject item = new JSONObject(itemJson);
            if (!item.has("targetId")) {
                item.put("targetId", targetIdOf(item.optString("uid"), item.optDouble("lat"), item.optDouble("lng")));
            }
            spots.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(complete(item));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The user's spots as the list answers them. */
    public List<JSONObject> spotsOf(String user) {
        return new ArrayList<>(spots.getOrDefault(user, new ArrayList<>()));
    }

    private String userOf(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? signIn.userOf(auth.substring(7)) : null;
        if (user == null) {
            NoticeServerStub.send(exchange, 401, "{\"error\":\"invalid_token\"}");
        }
        return user;
    }

    private void list(HttpExchange exchange) throws IOException {
        String user = userOf(exchange);
        if (user == null) {
            return;
        }
        int start = 1;
        int results = 10;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("start=")) {
                start = Integer.parseInt(pair.substring(6));
            } else if (pair.startsWith("results=")) {
                results = Integer.parseInt(pair.substring(8));
            }
        }
        List<JSONObject> all = spots.getOrDefault(user, new ArrayList<>());
        List<JSONObject> page = all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + results, all.size()));
        List<String> items = new ArrayList<>();
        for (JSONObject item : page) {
            items.add(item.toString());
        }
        NoticeServerStub.send(exchange, 200, "{\"resultInfo\":{\"count\":" + page.size() + ",\"total\":" + all.size() + ",\"start\":"
                + start + "},\"items\":[" + String.join(",", items) + "]}");
    }

    private void item(HttpExchange exchange) throws IOException {
        String user = userOf(exchange);
        if (user == null) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String targetId = path.length() > ITEM_PATH.length() + 1 ? path.substring(ITEM_PATH.length() + 1) : "";
        List<JSONObject> own = spots.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>());
        JSONObject spot = null;
        for (JSONObject item : own) {
            if (!targetId.isEmpty() && targetId.equals(item.optString("targetId"))) {
                spot = item;
            }
        }
        try {
            switch (exchange.getRequestMethod()) {
                case "GET":
                    NoticeServerStub.send(exchange, 200, "{\"resultInfo\":{\"count\":" + (spot != null ? 1 : 0) + "}}");
                    return;
                case "POST": {
                    Map<String, String> given = bodyOf(exchange);
                    if (!given.containsKey("name") || !given.containsKey("lat") || !given.containsKey("lng")) {
                        NoticeServerStub.send(exchange, 400, "{\"error\":\"invalid_request\"}");
                        return;
                    }
                    double lat = Double.parseDouble(given.get("lat"));
                    double lng = Double.parseDouble(given.get("lng"));
                    String id = targetId.isEmpty() ? targetIdOf(given.get("uid"), lat, lng) : targetId;
                    for (JSONObject item : own) {
                        if (id.equals(item.optString("targetId"))) {
                            NoticeServerStub.send(exchange, 500, "<Error><Code>500328</Code></Error>");
                            return;
                        }
                    }
                    JSONObject item = new JSONObject().put("targetId", id).put("name", given.get("name")).put("lat", lat).put("lng", lng);
                    own.add(complete(item));
                    NoticeServerStub.send(exchange, 201, item.toString());
                    return;
                }
                case "PUT": {
                    Map<String, String> given = bodyOf(exchange);
                    if (spot == null) {
                        NoticeServerStub.send(exchange, 404, "{\"error\":\"not_found\"}");
                        return;
                    }
                    if (given.containsKey("name")) {
                        spot.put("name", given.get("name"));
                    }
                    if (given.containsKey("lat") && given.containsKey("lng")) {
                        spot.put("lat", Double.parseDouble(given.get("lat"))).put("lng", Double.parseDouble(given.get("lng")));
                        spot.remove("geometry");
                        complete(spot);
                    }
                    NoticeServerStub.send(exchange, 200, spot.toString());
                    return;
                }
                case "DELETE":
                    if (spot == null) {
                        NoticeServerStub.send(exchange, 404, "{\"error\":\"not_found\"}");
                        return;
                    }
                    own.remove(spot);
                    NoticeServerStub.send(exchange, 200, "{}");
                    return;
                default:
                    NoticeServerStub.send(exchange, 405, "{\"error\":\"method_not_allowed\"}");
            }
        } catch (JSONException | NumberFormatException e) {
            NoticeServerStub.send(exchange, 400, "{\"error\":\"invalid_request\"}");
        }
    }

    /** Gives a spot its itemId and its geometry (from lat and lng) where it has none. */
    private JSONObject complete(JSONObject item) throws JSONException {
        if (!item.has("itemId")) {
            item.put("itemId", itemIds.incrementAndGet());
        }
        if (!item.has("geometry") && item.has("lat") && item.has("lng")) {
            item.put("geometry", new JSONObject().put("coordinates", item.getDouble("lng") + "," + item.getDouble("lat")));
        }
        return item;
    }

    /** The body's values: a JSON object, or a form. */
    private static Map<String, String> bodyOf(HttpExchange exchange) throws IOException, JSONException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (!body.startsWith("{")) {
            return NoticeServerStub.parse(body);
        }
        JSONObject json = new JSONObject(body);
        Map<String, String> values = new HashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }

    private static String targetIdOf(String uid, double lat, double lng) {
        if (uid != null && !uid.isEmpty()) {
            return uid;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(((int) (lat * 3.6E06) + "," + (int) (lng * 3.6E06)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("pos:");
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
