/*
 * Stands in for the A-cookie lookup server (lookup-api.example) that app.cookie.AcookieRequester
 * asks for the device's A-cookie, which can't be reached from here. It listens on the loopback
 * interface at a free port and answers GET /v2/acookie/lookup (needs appid) and
 * /v2/acookie/elookup (needs "Authorization: Bearer ..."), each with type (0, 1 or 2) and output=json.
 * The A-cookie the app sends (X-Z-YahooJ-A-Cookie) is kept when this server issued it (20001),
 * else a new one is issued (20000); the pre-id the app sends is kept, else a new one is made.
 * The answer: {"response_code", "message", "status", "expire" (seconds), "acookie": {"name",
 * "value", "webview" (the cookies to set), "pre_id"}}; a bad request gets 400 (40000), a missing
 * token 401 (40100). The app is pointed at it by the system property acookie.url (scheme, host, port).
 */
package app.cookie.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcookieLookupServerStub implements AutoCloseable {
    private static final long LIFETIME_SECONDS = 7L * 24 * 60 * 60;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> issued = new ArrayList<>();

    public AcookieLookupServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/acookie/", this::handle);
        server.start();
    }

    /** The address to give the app (acookie.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The A-cookie values issued so far, in order. */
    public synchronized List<String> issued() {
        return new ArrayList<>(issued);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String type = query.getOrDefault("type", "");
        if (!"GET".equals(exchange.getRequestMethod()) || !"json".equals(query.get("output"))
                || !type.matches("[012]")
                || !(path.equals("/v2/acookie/lookup") || path.equals("/v2/acookie/elookup"))
                || (path.endsWith("/lookup") && query.getOrDefault("appid", "").isEmpty())) {
            send(exchange, 400, error(40000, "Bad Request"));
            return;
        }
        if (path.endsWith("/elookup") && (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7)) {
            send(exchange, 401, error(40100, "Unauthorized"));
            return;
        }
        String sent = exchange.getRequestHeaders().getFirst("X-Z-YahooJ-A-Cookie");
        boolean known = sent != null && issued.contains(sent);
        String value = known ? sent : token(24);
        if (!known) issued.add(value);
        String preId = exchange.getRequestHeaders().getFirst("X-YahooJ-A-Cookie-Pre-ID");
        if (preId == null || preId.isEmpty()) preId = token(12);
        String cookie = "A=" + value + "; Path=/; Max-Age=" + LIFETIME_SECONDS;
        long expire = System.currentTimeMillis() / 1000 + LIFETIME_SECONDS;
        send(exchange, 200, "{\"response_code\":" + (known ? 20001 : 20000) + ",\"message\":\"OK\",\"status\":0"
                + ",\"expire\":" + expire + ",\"acookie\":{\"name\":\"A\",\"value\":\"" + value
                + "\",\"webview\":[\"" + cookie + "\"],\"pre_id\":\"" + preId + "\"}}");
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String error(int code, String message) {
        return "{\"response_code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
