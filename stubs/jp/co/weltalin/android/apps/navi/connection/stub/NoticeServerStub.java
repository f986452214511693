/*
 * Stands in for the notice server (the list and detail endpoints that app_info names "notice" and
 * "noticedetail", which notice2.NoticeLoader reads through APINotification). It can't be reached from
 * here. It listens on the loopback interface at a free port. GET /v1/notice?client=...&category=N&results=M
 * answers {"entry":[...]} with the notices published under category N (at most M; client is required,
 * else 400); GET /v1/notice/detail?uuid=ID answers {"entry":[...]} with the published notice whose "id" is
 * ID (none: an empty list). The app reaches it through the app_info document that AppInfoServerStub
 * serves (its Urls "notice" and "noticedetail").
 */
package jp.co.weltalin.android.apps.navi.connection.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeServerStub implements AutoCloseable {
    private final HttpServer server;
    /** The published notices (entries as JSON objects) by category number. */
    private final Map<String, List<JSONObject>> notices = new HashMap<>();

    public NoticeServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/notice", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            boolean detail = exchange.getRequestURI().getPath().equals("/v1/notice/detail");
            if (!"GET".equals(exchange.getRequestMethod()) || (detail ? query.get("uuid") == null : query.get("client") == null)) {
                send(exchange, 400, "{\"Error\":{\"Message\":\"bad request\"}}");
                return;
            }
            JSONArray entries = new JSONArray();
            synchronized (this) {
                if (detail) {
                    for (List<JSONObject> list : notices.values()) {
                        for (JSONObject entry : list) {
                            if (query.get("uuid").equals(entry.optString("id"))) {
                                entries.put(entry);
                            }
                        }
                    }
                } else {
                    List<JSONObject> list = notices.getOrDefault(query.get("category"), new ArrayList<>());
                    int results = query.get("results") == null ? list.size() : Integer.parseInt(query.get("results"));
                    for (int i = 0; i < list.size() && i < results; i++) {
                        entries.put(list.get(i));
                    }
                }
            }
            try {
                send(exchange, 200, new JSONObject().put("entry", entries).toString());
            } catch (JSONException e) {
                send(exchange, 500, "{}");
            }
        });
        server.start();
    }

    /** The list endpoint's URL (app_info's "notice"). */
    public String listUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/notice";
    }

    /** The detail endpoint's URL (app_info's "noticedetail"). */
    public String detailUrl() {
        return listUrl() + "/detail";
    }

    /** Publishes a notice (an entry: title, id, updated, notice:*, category, content) under the category number. */
    public synchronized void publish(int category, JSONObject entry) {
        notices.computeIfAbsent(String.valueOf(category), k -> new ArrayList<>()).add(entry);
    }

    static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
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
