package jp.co.lorrara.networkreachability.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the reachability SDK's servers (measurement, speed parameters, geo-IP and log
 * servers), which can't be had here: a small HTTP/1.1 server on loopback. Point the SDK at it with
 * the SDK preference ServerSettings.KEY_SERVER_BASE_URL = baseUrl().
 * <ul>
 * <li>GET .../down and GET .../download: downloadSize bytes (what a throughput test downloads)</li>
 * <li>POST .../up: takes the upload; GET .../test.gif and .../latency_test/...: a small body</li>
 * <li>GET /speed/parameter?country=CC: the speed parameters of a country, pointing here</li>
 * <li>GET /v1/geoip/is-eu: {"countryIsoCode": country}</li>
 * <li>GET /v1/authentication: whether logging and both tests are enabled (loggingEnabled), and country</li>
 * <li>POST /mobile/log/action: takes a log (gzip is unpacked) and answers logStatus (201)</li>
 * </ul>
 * Every request is kept in requests().
 */
public class LocalLorraraServer implements AutoCloseable {

    /** One request as received: method, path with query, headers (lower-case names), body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final ServerSocket serverSocket;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile int downloadSize = 512 * 1024;
    public volatile int logStatus = 201;
    public volatile String country = "JP";
    public volatile boolean loggingEnabled = true;
    /** Lower speed limit (Mbps) of the parameters served; above the measured speed, the SDK measures again by file download. */
    public volatile String lowerLimitSpeed = "0.1";

    public LocalLorraraServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "LocalLorraraServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> handle(socket), "LocalLorraraServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            if ("gzip".equalsIgnoreCase(headers.get("content-encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            Request request = new Request(parts[0], parts.length > 1 ? parts[1] : "/", headers, body);
            requests.add(request);
            respond(s.getOutputStream(), request);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void respond(OutputStream out, Request request) throws IOException {
        String path = request.path;
        String pathOnly = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        if ("POST".equals(request.method) && pathOnly.endsWith("/log/action")) {
            write(out, logStatus, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(request.method) && pathOnly.endsWith("/up")) {
            write(out, 200, "text/plain", new byte[0]);
        } else if (pathOnly.endsWith("/down") || pathOnly.endsWith("/download")) {
            writeSlowly(out, downloadSize);
        } else if (pathOnly.endsWith("/test.gif") || pathOnly.contains("/latency_test/")) {
            write(out, 200, "image/gif", new byte[43]);
        } else if (pathOnly.endsWith("/geoip/is-eu")) {
            write(out, 200, "application/json", ("{\"countryIsoCode\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (pathOnly.endsWith("/v1/authentication")) {
            write(out, 200, "application/json", ("{\"isNetworkTest\":true,\"isThroughputTest\":true,\"isAvailable\":"
                    + loggingEnabled + ",\"currentIsoCc\":\"" + country + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (pathOnly.endsWith("/speed/parameter")) {
            String cc = path.contains("country=") ? path.substring(path.indexOf("country=") + 8) : "JP";
            write(out, 200, "application/json", speedParameters(cc).getBytes(StandardCharsets.UTF_8));
        } else {
            write(out, 404, "text/plain", new byte[0]);
        }
    }

    /** One parameter row and, for network types 0 and 1 and modes 0 and 1, a first and a retry detail. */
    private String speedParameters(String cc) {
        StringBuilder details = new StringBuilder();
        int key = 1;
        for (int networkType = 0; networkType <= 1; networkType++) {
            for (int mode = 0; mode <= 1; mode++) {
                for (int retryType = 0; retryType <= 1; retryType++) {
                    if (details.length() > 0) {
                        details.append(',');
                    }
                    details.append(String.format(Locale.US, "{\"measureKey\":%d,\"networkType\":%d,\"mode\":%d,\"retryType\":%d,"
                            + "\"lowerLimitSpeed\":\"%s\",\"downloadUrl\":\"%s/file/download\","
                            + "\"minAveElapsedTime\":1,\"maxAveElapsedTime\":2,\"bottomElapsedTime\":0.5,\"tcpOverHead\":1.1,"
                            + "\"thresholdRetioMin\":0.2,\"thresholdRetioMax\":0.8,\"pctNextRetio\":0.5,\"packetLossPctRetio\":0.1}",
                            key++, networkType, mode, retryType, lowerLimitSpeed, baseUrl()));
                }
            }
        }
        return "{\"parameter\":{\"countryCode\":\"" + cc + "\",\"destNDSAddress\":\"" + baseUrl() + "/spms\","
                + "\"destNECAddress\":\"" + baseUrl() + "/spms\",\"downParameterType\":0,\"upParameterType\":1,"
                + "\"speedCnt\":3,\"foregroundSpeedCnt\":5,\"interval\":600,\"morningSpeedCnt\":1,"
                + "\"middleSpeedHour\":12,\"afternoonSpeedCnt\":2},\"details\":[" + details + "]}";
    }

    private static void write(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + " X\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** The download body in 16 KB pieces 2 ms apart, so a measurement never takes zero time. */
    private static void writeSlowly(OutputStream out, int size) throws IOException {
        out.write(("HTTP/1.1 200 X\r\nContent-Type: application/octet-stream\r\nContent-Length: " + size
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        byte[] piece = new byte[16 * 1024];
        for (int sent = 0; sent < size; sent += piece.length) {
            out.write(piece, 0, Math.min(piece.length, size - sent));
            out.flush();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (String size; (size = readLine(in)) != null; ) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readLine(in);
                    break;
                }
                body.write(readExactly(in, n));
                readLine(in);
            }
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readExactly(in, Integer.parseInt(length));
    }

    private static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                throw new IOException("short body");
            }
            off += r;
        }
        return buf;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}
