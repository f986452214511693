package ads.stub;

/*
 * Stand-in for the ad server (AAG, "app ad gateway") that the ad SDK's ads.aag.AdFetcher asks for
 * native ads, and for the beacon servers that its impressions and tracking URLs hit. It can't be had
 * here, so it runs on this machine (loopback, a free port) with its inventory in memory. Point the
 * SDK at it with the setting aag.endpoint = stub.endpoint().
 *
 * GET /aag?adunit_id=U answers {"adunit_id","adtype","response_code","message","request_id",
 * "ad_num","status","ads","mimps","latency_log_url"}: response_code 20000 with the ads held for U,
 * 40400 for a unit it has no ads for, and HTTP 400 without adunit_id. Each ad gets imps_url
 * /beacon/imps/<id> on this server, and each answer's mimps names /beacon/mimps/<request id>.
 * GET /beacon/... answers 200 and is kept, so callers can see which beacons arrived. An answer with
 * ads names /latency as its latency_log_url; the body of each POST /latency is kept.
 *
 * It reads HTTP/1.1 itself (one request a connection) rather than through the JDK's HttpServer:
 * the SDK's RequestHeaders puts some headers under blank names (the sources have them blank),
 * which Android's HTTP stack refuses and skips, while the JVM's HttpURLConnection sends them as
 * ": value" lines that HttpServer answers with 400. Lines with a blank name are skipped here, as
 * Android would not send them.
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AdServerStub {
    private final ServerSocket server;
    private final Thread acceptor;
    private final Map<String, List<JSONObject>> inventory = new HashMap<>();
    private final Map<String, String> adTypes = new HashMap<>();
    private final List<String> beacons = Collections.synchronizedList(new ArrayList<String>());
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> latencyLogs = Collections.synchronizedList(new ArrayList<String>());

    public AdServerStub() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "AdServerStub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "AdServerStub-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String line;
            int length = 0;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers: only Content-Length is needed; a line with a blank name is skipped like the others
                if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                send(s.getOutputStream(), 400, "");
                return;
            }
            URI uri = URI.create(parts[1]);
            String path = uri.getPath();
            if ("/aag".equals(path)) {
                handleAd(uri, s.getOutputStream());
            } else if ("/latency".equals(path)) {
                char[] body = new char[length];
                int read = 0;
                for (int n; read < length && (n = in.read(body, read, length - read)) > 0; ) {
                    read += n;
                }
                latencyLogs.add(new String(body, 0, read));
                send(s.getOutputStream(), 200, "");
            } else if (path.startsWith("/beacon/")) {
                beacons.add(path);
                send(s.getOutputStream(), 200, "");
            } else {
                send(s.getOutputStream(), 404, "");
            }
        } catch (IOException | IllegalArgumentException e) {
            // the client went away or sent a request line that is no URI
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public String endpoint() {
        return baseUrl() + "/aag";
    }

    /** Adds a native ad (its JSON as the ad server sends it) to an ad unit of the given ad type. */
    public synchronized void addAd(String adUnitId, String adType, JSONObject ad) {
        adTypes.put(adUnitId, adType);
        List<JSONObject> ads = inventory.get(adUnitId);
        if (ads == null) {
            ads = new ArrayList<>();
            inventory.put(adUnitId, ads);
        }
        ads.add(ad);
    }

    /** Paths of the beacons received, in order. */
    public List<String> beacons() {
        synchronized (beacons) {
            return new ArrayList<>(beacons);
        }
    }

    /** The bodies of the latency logs received, in order. */
    public List<String> latencyLogs() {
        synchronized (latencyLogs) {
            return new ArrayList<>(latencyLogs);
        }
    }

    /** The query parameters of each ad request received, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void handleAd(URI uri, OutputStream out) throws IOException {
        Map<String, String> query = parseQuery(uri.getRawQuery());
        requests.add(query);
        String adUnitId = query.get("adunit_id");
        if (adUnitId == null || adUnitId.isEmpty()) {
            send(out, 400, "{\"message\":\"adunit_id is required\"}");
            return;
        }
        try {
            send(out, 200, answer(adUnitId).toString());
        } catch (JSONException e) {
            send(out, 500, "{\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private synchronized JSONObject answer(String adUnitId) throws JSONException {
        String requestId = UUID.randomUUID().toString();
        JSONObject body = new JSONObject();
        body.put("adunit_id", adUnitId);
        body.put("request_id", requestId);
        List<JSONObject> ads = inventory.get(adUnitId);
        if (ads == null || ads.isEmpty()) {
            body.put("response_code", 40400);
            body.put("message", "no ads for this ad unit");
            body.put("ad_num", 0);
            return body;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < ads.size(); i++) {
            JSONObject ad = new JSONObject(ads.get(i).toString());
            ad.put("imps_url", baseUrl() + "/beacon/imps/" + requestId + "-" + i);
            array.put(ad);
        }
        body.put("adtype", adTypes.get(adUnitId));
        body.put("response_code", 20000);
        body.put("message", "OK");
        body.put("status", "native");
        body.put("ad_num", array.length());
        body.put("ads", array);
        body.put("mimps", new JSONArray().put(baseUrl() + "/beacon/mimps/" + requestId));
        body.put("latency_log_url", baseUrl() + "/latency");
        return body;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(OutputStream out, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
