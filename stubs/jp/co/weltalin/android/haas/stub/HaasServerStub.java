/*
 * Stands in for the HaaS / store-visit SDK's servers, which can't be reached from here: the polygon
 * CDN (GET /{lat}/{lng}/shape.gz), the public-key server (GET /pubkey.json) and the key server
 * (GET /{key name}, as "hs" for the location rows' key), the store-visit front
 * (GET /v1/myspot), the configuration that decides which jobs run (GET /force_stop/v1/...json,
 * GET /optin) and the stream APIs that take what is sent (POST). It listens on the loopback
 * interface at a free port; the SDK is pointed at it by the setting `haas.api.url` (system
 * property, read by ApiBuilder). It answers from the data it is given and keeps every request.
 */
package jp.co.weltalin.android.haas.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class HaasServerStub implements AutoCloseable {

    /** One request as received: method, path and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private static final String LAST_MODIFIED = "Mon, 01 Jan 2024 00:00:00 GMT";

    private final HttpServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** "lat/lng" of a mesh -> its polygons, gid -> WKT. */
    private final Map<String, Map<String, String>> polygons = new ConcurrentHashMap<>();
    private volatile String publicKeyJson;
    /** Key name -> its key as the key server gives it. */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private volatile String myspotJson = "[]";
    private volatile String forceStopJson = "{\"enableMinVersion\":\"\",\"disable\":[]}";
    private volatile boolean optIn = true;

    public HaasServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Scheme, host and port, the value for `haas.api.url`. */
    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Holds a store polygon (WKT, x = longitude) of the mesh lat/lng, as the CDN path names it. */
    public void putPolygon(String lat, String lng, String gid, String wkt) {
        polygons.computeIfAbsent(lat + "/" + lng, k -> new LinkedHashMap<>()).put(gid, wkt);
    }

    /** The public key that /pubkey.json gives: its version and the Base64 X.509 certificate. */
    public void setPublicKey(int version, String base64Certificate) {
        publicKeyJson = "{\"ver\":" + version + ",\"val\":\"" + base64Certificate + "\"}";
    }

    /** The key that the key server gives under its name: its version and the Base64 X.509 certificate. */
    public void putKey(String name, int version, String base64Certificate) {
        keys.put("/" + name, "{\"ver\":" + version + ",\"val\":\"" + base64Certificate + "\"}");
    }

    public void setMyspotJson(String json) {
        myspotJson = json;
    }

    public void setForceStopJson(String json) {
        forceStopJson = json;
    }

    public void setOptIn(boolean optIn) {
        this.optIn = optIn;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(method, path, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (!"GET".equals(method)) {
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] segments = path.substring(1).split("/");
        if (segments.length == 3 && "shape.gz".equals(segments[2])) {
            Map<String, String> mesh = polygons.get(segments[0] + "/" + segments[1]);
            if (mesh == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (LAST_MODIFIED.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
                exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                send(exchange, 304, null, null);
            } else {
                exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
                send(exchange, 200, "application/gzip", gzip(shapesJson(mesh)));
            }
        } else if (path.equals("/pubkey.json")) {
            String key = publicKeyJson;
            send(exchange, key == null ? 404 : 200, "application/json", (key == null ? "{}" : key).getBytes(StandardCharsets.UTF_8));
        } else if (keys.containsKey(path)) {
            send(exchange, 200, "application/json", keys.get(path).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/v1/myspot")) {
            send(exchange, 200, "application/json", myspotJson.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/force_stop/")) {
            exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
            send(exchange, 200, "application/json", forceStopJson.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/optin")) {
            send(exchange, 200, "application/json", ("{\"optin\":" + optIn + "}").getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String shapesJson(Map<String, String> mesh) {
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<String, String> entry : mesh.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append("{\"gid\":\"").append(entry.getKey()).append("\",\"shape\":\"").append(entry.getValue()).append("\"}");
        }
        return json.append(']').toString();
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
