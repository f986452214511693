/*
 * Stands in for the push framework's subscription server (the endpoints that
 * subscription.SubscriptionClient calls), which can't be reached from here. It listens on the
 * loopback interface at a free port and keeps, per consumer URI, the topics and their subscription
 * flag:
 *   GET  /push/v1/usersTopicid/{auth,noauth,otherauth}/     the consumer's topics (ResultSet JSON)
 *   POST /push/v1/unSub/...                                  drops the given topic_id list, or all
 *   PUT  /push/v1/subUpdateToken/...                         moves old_consumeruri's topics to consumeruri
 *   PUT  /push/v1/subUpdateTopics/...                        sets subflag of topic_id (replacing old_topic_id)
 * Errors answer JSON {"Error":{"Code","Message","Detail"}}: -1005 a missing parameter, -1009 no
 * record. The app is pointed at it by the system property pushpf.endpoint (see http.HttpRequest).
 */
package push.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushServerStub implements AutoCloseable {
    private final HttpServer server;
    /** consumer URI to (topic id to subscribed). */
    private final Map<String, Map<String, Boolean>> consumers = new HashMap<>();

    public PushServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/push/v1/", this::handle);
        server.start();
    }

    /** Scheme and host to give the app (pushpf.endpoint). */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers a consumer with its topics, as an earlier subscription from elsewhere would. */
    public synchronized void subscribe(String consumerUri, String topicId, boolean subscribed) {
        consumers.computeIfAbsent(consumerUri, k -> new LinkedHashMap<>()).put(topicId, subscribed);
    }

    public synchronized Map<String, Boolean> topicsOf(String consumerUri) {
        Map<String, Boolean> topics = consumers.get(consumerUri);
        return topics == null ? null : new LinkedHashMap<>(topics);
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String error(int code, String message) {
        return "{\"Error\":{\"Code\":" + code + ",\"Message\":" + quote(message) + ",\"Detail\":" + quote(message) + "}}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> p = params("GET".equals(method) ? exchange.getRequestURI().getRawQuery() : body(exchange));
        int status = 200;
        String answer;
        synchronized (this) {
            String consumer = p.get("consumeruri");
            if (consumer == null || consumer.isEmpty() || p.get("prod_id") == null) {
                status = 400;
                answer = error(-1005, "consumeruri and prod_id are required");
            } else if (path.startsWith("/push/v1/usersTopicid/") && "GET".equals(method)) {
                Map<String, Boolean> topics = consumers.getOrDefault(consumer, new LinkedHashMap<>());
                StringBuilder results = new StringBuilder();
                for (Map.Entry<String, Boolean> e : topics.entrySet()) {
                    results.append(results.length() == 0 ? "" : ",").append("{\"topic_id\":").append(quote(e.getKey()))
                            .append(",\"subflag\":").append(quote(e.getValue() ? "1" : "0")).append('}');
                }
                answer = "{\"ResultSet\":{\"@totalResultsAvailable\":" + topics.size() + "},\"Result\":[" + results + "]}";
            } else if (path.startsWith("/push/v1/unSub/") && "POST".equals(method)) {
                Map<String, Boolean> topics = consumers.get(consumer);
                if (topics != null) {
                    if (p.get("topic_id") == null) {
                        topics.clear();
                    } else {
                        for (String id : p.get("topic_id").split(",")) {
                            topics.remove(id);
                        }
                    }
                }
                answer = "{\"ResultSet\":{\"@totalResultsAvailable\":0}}";
            } else if (path.startsWith("/push/v1/subUpdateToken/") && "PUT".equals(method)) {
                Map<String, Boolean> topics = consumers.remove(p.get("old_consumeruri"));
                if (topics == null) {
                    status = 404;
                    answer = error(-1009, "no record for old_consumeruri");
                } else {
                    consumers.put(consumer, topics);
                    answer = "{\"ResultSet\":{\"@totalResultsAvailable\":0}}";
                }
            } else if (path.startsWith("/push/v1/subUpdateTopics/") && "PUT".equals(method)) {
                Map<String, Boolean> topics = consumers.computeIfAbsent(consumer, k -> new LinkedHashMap<>());
                if (p.get("old_topic_id") != null && !p.get("old_topic_id").equals(p.get("topic_id"))) {
                    for (String id : p.get("old_topic_id").split(",")) {
                        topics.remove(id);
                    }
                }
                if (p.get("topic_id") != null) {
                    for (String id : p.get("topic_id").split(",")) {
                        if (!id.isEmpty()) {
                            topics.put(id, "1".equals(p.get("subflag")));
                        }
                    }
                }
                answer = "{\"ResultSet\":{\"@totalResultsAvailable\":0}}";
            } else {
                status = 404;
                answer = error(-1005, "unknown endpoint " + method + " " + path);
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
