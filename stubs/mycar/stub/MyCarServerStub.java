/*
 * Stands in for the car service, where a signed-in user registers the cars that mycar.MyCarManager
 * reads (the side menu's car, the route's fuel cost). It can't be reached from here. It listens on the
 * loopback interface at a free port and answers for the user whose access token comes as
 * "Authorization: Bearer ..", checked at the sign-in server's stand-in: a token that it does not hold
 * gets 401 invalid_token.
 * - POST /v1/users/self/mycar/search/app: the user's cars as MyCarList reads them,
 *   {"totalResultsAvailable":n,"editUrl":..,"myCars":[{"carData":{..}},..]}, each carData as it was
 *   given (carId, gradeId, curbWeight, fuelCostWltcMode / fuelCostJc08Mode / fuelCost1015Mode,
 *   powerSourceId, isKeicar, image[]).
 * - POST /v1/users/self/mycar/search/app/mycarlinkinfo: the gasoline price and the messages given,
 *   {"gasolinePrice":{"japaneseAveragePrice":..},"message":{"alertMessage":..,"noticeMessage":..},
 *   "linkMessage":{"text":..,"linkurl":..}} (no price given: no gasolinePrice).
 * - GET /v2/resale?carId=1,2: {"updatedDate":..,"resale":[..]}, the resale prices given for the car ids
 *   asked (carId, resaleType, popularGrade, maxPrice, minPrice).
 * - GET /images/N: an image given to it (image(bytes) gives its URL, for a car's image[]).
 * The app is pointed at it by the app settings' mycar_info.url (url()) and the system property
 * mycar.resale.url (resaleUrl()).
 */
package mycar.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.weltalin.yconnect.stub.SignInServerStub;

public class MyCarServerStub implements AutoCloseable {
    private static final String SEARCH_PATH = "/v1/users/self/mycar/search/app";

    private final HttpServer server;
    private final SignInServerStub signIn;
    private final Map<String, JSONObject> lists = new ConcurrentHashMap<>();
    private final Map<Integer, JSONObject> resale = new ConcurrentHashMap<>();
    private final List<byte[]> images = new CopyOnWriteArrayList<>();
    private volatile JSONObject linkInfo = new JSONObject();

    public MyCarServerStub(SignInServerStub signIn) throws IOException {
        this.signIn = signIn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(SEARCH_PATH, this::search);
        server.createContext("/v2/resale", this::resale);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The URL to give the app (the app settings' mycar_info.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + SEARCH_PATH;
    }

    /** The resale API's base URL to give the app (mycar.resale.url). */
    public String resaleUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2";
    }

    /** The user's cars: the page where they are edited, and each car's carData as JSON text. */
    public void setCars(String user, String editUrl, String... carData) {
        try {
            JSONArray cars = new JSONArray();
            for (String car : carData) {
                cars.put(new JSONObject().put("carData", new JSONObject(car)));
            }
            lists.put(user, new JSONObject().put("totalResultsAvailable", cars.length()).put("editUrl", editUrl).put("myCars", cars));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The average gasoline price in Japan (yen a litre) and the messages that come with it (null: none). */
    public void setLinkInfo(double japaneseAveragePrice, String alertMessage, String noticeMessage, String linkText, String linkUrl) {
        try {
            linkInfo = new JSONObject()
                    .put("gasolinePrice", new JSONObject().put("japaneseAveragePrice", japaneseAveragePrice))
                    .put("message", new JSONObject().put("alertMessage", orNull(alertMessage)).put("noticeMessage", orNull(noticeMessage)))
                    .put("linkMessage", new JSONObject().put("text", orNull(linkText)).put("linkurl", orNull(linkUrl)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The resale prices of a car id. */
    public void setResale(int carId, String resaleType, String popularGrade, long maxPrice, long minPrice) {
        try {
            resale.put(carId, new JSONObject().put("carId", carId).put("resaleType", resaleType)
                    .put("popularGrade", popularGrade).put("maxPrice", maxPrice).put("minPrice", minPrice));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Keeps an image (its bytes, e.g. a PNG) and gives the URL that serves it. */
    public String image(byte[] bytes) {
        images.add(bytes.clone());
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + (images.size() - 1);
    }

    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    private String userOf(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? signIn.userOf(auth.substring(7)) : null;
        if (user == null) {
            send(exchange, 401, "application/json; charset=UTF-8", "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
        }
        return user;
    }

    private void search(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String user = userOf(exchange);
        if (user == null) {
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, "{\"error\":\"method_not_allowed\"}");
        } else if (exchange.getRequestURI().getPath().equals(SEARCH_PATH + "/mycarlinkinfo")) {
            sendJson(exchange, 200, linkInfo.toString());
        } else if (exchange.getRequestURI().getPath().equals(SEARCH_PATH)) {
            JSONObject list = lists.get(user);
            sendJson(exchange, 200, list != null ? list.toString() : "{\"totalResultsAvailable\":0,\"myCars\":[]}");
        } else {
            sendJson(exchange, 404, "{\"error\":\"not_found\"}");
        }
    }

    private void resale(HttpExchange exchange) throws IOException {
        if (userOf(exchange) == null) {
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        List<String> items = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (!pair.startsWith("carId=")) {
                continue;
            }
            for (String id : pair.substring(6).split(",")) {
                try {
                    JSONObject price = resale.get(Integer.parseInt(id.trim()));
                    if (price != null) {
                        items.add(price.toString());
                    }
                } catch (NumberFormatException e) {
                    sendJson(exchange, 400, "{\"error\":\"invalid_request\"}");
                    return;
                }
            }
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        sendJson(exchange, 200, "{\"updatedDate\":\"" + today + "\",\"resale\":[" + String.join(",", items) + "]}");
    }

    private void image(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes = images.get(Integer.parseInt(exchange.getRequestURI().getPath().substring("/images/".length())));
            send(exchange, 200, "image/png", bytes);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            sendJson(exchange, 404, "{\"error\":\"not_found\"}");
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
