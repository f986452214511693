/*
 * Stands in for the emergency-information server (the "emg" data API that
 * app.emg.data.HttpDataSource reads), which can't be reached from here. It listens on the loopback
 * interface at a free port and answers GET /v1/data/emg?appid=... with the bulletins published to
 * it, each section (EMG earthquake, EMG2 evacuation, EMG3 news) under {"Result": ...}; a request
 * without appid gets 400. The app is pointed at it by the system property emg.url (see
 * EmgRepositoryProvider).
 */
package app.emg.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class EmgServerStub implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, String> sections = new LinkedHashMap<>();
    private final AtomicInteger requestCount = new AtomicInteger();

    public EmgServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/data/emg", exchange -> {
            requestCount.incrementAndGet();
            String query = exchange.getRequestURI().getRawQuery();
            boolean hasAppId = query != null && query.matches("(.*&)?appid=[^&]+.*");
            byte[] body;
            int status;
            if (!"GET".equals(exchange.getRequestMethod()) || !hasAppId) {
                status = 400;
                body = "{\"Error\":{\"Message\":\"appid required\"}}".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 200;
                body = document().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL to give the app (emg.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/data/emg?appid=navi";
    }

    /** Publishes (or, with null, withdraws) one section: "EMG", "EMG2" or "EMG3"; result is a JSON object. */
    public synchronized void publish(String section, String resultJson) {
        if (resultJson == null) {
            sections.remove(section);
        } else {
            sections.put(section, resultJson);
        }
    }

    public int requestCount() {
        return requestCount.get();
    }

    private synchronized String document() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : sections.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(e.getKey()).append("\":{\"Result\":").append(e.getValue()).append('}');
        }
        return sb.append('}').toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
