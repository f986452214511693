package app.beacon4.stub;

/*
 * Stand-in for the drive insurance server that app.beacon4.InsuranceServerManager talks to, which
 * can't be had here. It runs on this machine (loopback, a free port) and keeps its state in memory:
 * contracts by user (mdid), the SDK's parameter files, the users who linked their sign-in, and the
 * trips uploaded. Point the app at it with InsuranceServerManager.baseUrl = stub.baseUrl() (or the
 * setting insurance.server.url).
 *
 * Replies are JSON {"result":{"code":N,...}}: 20001 success, 40100 no access token, 40402 no session
 * id, 40403 a session id that is already linked to another user, 40400 unknown resource. Parameter
 * files come back as bytes.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class InsuranceServerStub {

    /** One contract of a user: its SDK parameter id, status flag and beacons (major+minor hex). */
    private static final class Contract {
        final String parameterId;
        final int statusFlag;
        final List<String> beacons;

        Contract(String parameterId, int statusFlag, List<String> beacons) {
            this.parameterId = parameterId;
            this.statusFlag = statusFlag;
            this.beacons = beacons;
        }
    }

    private final HttpServer server;
    private final Map<String, List<Contract>> contracts = new HashMap<>();
    private final Map<String, byte[]> riskParameters = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> trips = new LinkedHashSet<>();
    private byte[] driveDetectorParameter = new byte[0];
    private final SecureRandom random = new SecureRandom();

    public InsuranceServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/", this::handle);
    }

    public InsuranceServerStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api/v1";
    }

    /** Adds a contract of the user mdid; beacons as 8 hex digits, major then minor ("0001000a"). */
    public synchronized void addContract(String mdid, String parameterId, int statusFlag, String... beacons) {
        contracts.computeIfAbsent(mdid, k -> new ArrayList<>())
                .add(new Contract(parameterId, statusFlag, List.of(beacons)));
    }

    public synchronized void setDriveDetectorParameter(byte[] bytes) {
        driveDetectorParameter = bytes.clone();
    }

    public synchronized void setRiskParameter(String parameterId, byte[] bytes) {
        riskParameters.put(parameterId, bytes.clone());
    }

    /** The drivingIds uploaded so far, each once, in order. */
    public synchronized List<String> trips() {
        return new ArrayList<>(trips);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/v1".length());
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(query(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String token = bearer(exchange);
            String session = exchange.getRequestHeaders().getFirst("X-Session-Id");
            if (session != null) {
                exchange.getResponseHeaders().set("X-Session-Id", session);
            }

            if (path.equals("/parameters/drive-detector")) {
                send(exchange, 200, driveDetectorParameter);
            } else if (path.startsWith("/parameters/risk-factor/")) {
                byte[] bytes = riskParameters.get(path.substring("/parameters/risk-factor/".length()));
                if (bytes == null) {
                    sendJson(exchange, 404, result(40400));
                } else {
                    send(exchange, 200, bytes);
                }
            } else if (token == null) {
                sendJson(exchange, 401, result(40100));
            } else if (path.equals("/activate")) {
                String id = params.get("sessionId");
                if (id == null || id.isEmpty()) {
                    sendJson(exchange, 200, result(40402));
                } else if (sessions.containsKey(id) && !sessions.get(id).equals(token)) {
                    sendJson(exchange, 200, result(40403));
                } else {
                    sessions.put(id, token);
                    exchange.getResponseHeaders().set("X-Session-Id", id);
                    sendJson(exchange, 200, result(20001));
                }
            } else if (path.equals("/contracts")) {
                sendJson(exchange, 200, contractsJson(params.get("mdid")));
            } else if (path.equals("/encryption-key")) {
                byte[] key = new byte[32];
                random.nextBytes(key);
                String body = "{\"result\":{\"code\":20001},\"encryptedDataKey\":\""
                        + Base64.getEncoder().encodeToString(key) + "\"}";
                sendJson(exchange, 200, body);
            } else if (path.equals("/trips")) {
                String drivingId = params.get("drivingId");
                if (drivingId == null || drivingId.isEmpty()) {
                    sendJson(exchange, 200, result(50000));
                } else {
                    trips.add(drivingId);
                    sendJson(exchange, 200, result(20001));
                }
            } else {
                sendJson(exchange, 404, result(40400));
            }
        } finally {
            exchange.close();
        }
    }

    private String contractsJson(String mdid) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder list = new StringBuilder();
        for (Contract contract : contracts.getOrDefault(mdid == null ? "" : mdid, List.of())) {
            if (list.length() > 0) {
                list.append(',');
            }
            StringBuilder beacons = new StringBuilder();
            for (String beacon : contract.beacons) {
                beacons.append(beacons.length() > 0 ? "," : "").append('"').append(beacon).append('"');
            }
            list.append("{\"sdkParameterId\":\"").append(contract.parameterId).append("\",\"statusFlag\":")
                    .append(contract.statusFlag).append(",\"beaconMm\":[").append(beacons).append("]}");
        }
        return "{\"result\":{\"code\":20001,\"data\":{\"statusCheckDate\":\"" + format.format(new Date())
                + "\",\"contracts\":[" + list + "]}}}";
    }

    private static String result(int code) {
        return "{\"result\":{\"code\":" + code + "}}";
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && auth.length() > 7 ? auth.substring(7) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
