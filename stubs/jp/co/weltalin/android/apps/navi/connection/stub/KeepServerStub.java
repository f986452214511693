/*
 * Stands in for the saved spots ("keep") server of the signed-in user (APIKeep's list endpoint, app_info's
 * "keep" entry). It can't be reached from here. It listens on the loopback interface at a free port;
 * GET /v1/keep/list answers the spots saved for the user whose access token comes as
 * "Authorization: Bearer ..", from "start" (1 first) at most "results" of them, as
 * {"resultInfo":{"count":..,"total":..,"start":..},"items":[..]}. The token is checked at the sign-in
 * server's stand-in: one that it does not hold (never issued, or revoked) gets 401 invalid_token.
 */
package jp.co.weltalin.android.apps.navi.connection.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.weltalin.yconnect.stub.SignInServerStub;

public class KeepServerStub implements AutoCloseable {
    private final HttpServer server;
    private final SignInServerStub signIn;
    private final Map<String, List<String>> spots = new ConcurrentHashMap<>();

    public KeepServerStub(SignInServerStub signIn) throws IOException {
        this.signIn = signIn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/keep/list", this::list);
        server.start();
    }

    /** The list URL to give the app (app_info's "keep"). */
    public String listUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/keep/list";
    }

    /** Saves a spot for the user: one item of the list as JSON text ({"name":..,"lat":..,"lng":..,...}). */
    public void keep(String user, String itemJson) {
        spots.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(itemJson);
    }

    private void list(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? signIn.userOf(auth.substring(7)) : null;
        if (user == null) {
            NoticeServerStub.send(exchange, 401, "{\"error\":\"invalid_token\"}");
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
        List<String> all = spots.getOrDefault(user, new ArrayList<>());
        List<String> page = all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + results, all.size()));
        NoticeServerStub.send(exchange, 200, "{\"resultInfo\":{\"count\":" + page.size() + ",\"total\":" + all.size() + ",\"start\":"
                + start + "},\"items\":[" + String.join(",", page) + "]}");
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
