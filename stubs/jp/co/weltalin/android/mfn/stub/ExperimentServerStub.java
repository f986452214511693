/*
 * Stands in for the A/B test (experiment) server that jp.co.weltalin.android.mfn.ExperimentClient
 * asks for the buckets of the app's experiments, which can't be reached from here. It listens on
 * the loopback interface at a free port and answers POST {"experiments": [{"experiment_id",
 * "bucket_id"}], "apptype", "os", "app_version"} with the user id in the header Mf-User-Id:
 * {"experiments": [{"experiment_id", "bucket_id", "status": "200", "retry_duration"}]}.
 * It is given each experiment's buckets; a user gets the bucket that the hash of the user id and
 * the experiment id picks, the same one each time. An experiment it was not given is answered
 * without a bucket (status "404"); a request without a user id gets 400. The app is pointed at it
 * by the system property mfn.url (ExperimentClient's full URL).
 */
package jp.co.weltalin.android.mfn.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExperimentServerStub implements AutoCloseable {
    private static final long RETRY_DURATION_SECONDS = 24L * 60 * 60;

    private final HttpServer server;
    private final Map<String, List<String>> buckets = new HashMap<>();
    private final List<String> userIds = new ArrayList<>();
    private final List<String> clientVersions = new ArrayList<>();

    public ExperimentServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/experiment", this::handle);
        server.start();
    }

    /** The address to give the app (mfn.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/experiment";
    }

    /** Runs the experiment with these buckets. */
    public synchronized void experiment(String experimentId, String... bucketIds) {
        List<String> list = new ArrayList<>();
        for (String bucketId : bucketIds) {
            list.add(bucketId);
        }
        buckets.put(experimentId, list);
    }

    /** The bucket that a user gets in an experiment, or null when it is not run. */
    public synchronized String bucketOf(String userId, String experimentId) {
        List<String> list = buckets.get(experimentId);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(Math.floorMod((userId + "/" + experimentId).hashCode(), list.size()));
    }

    /** The user ids of the requests received so far, in order. */
    public synchronized List<String> userIds() {
        return new ArrayList<>(userIds);
    }

    /** The client versions (header Mf-Client-Version) of the requests received so far, in order. */
    public synchronized List<String> clientVersions() {
        return new ArrayList<>(clientVersions);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String userId = exchange.getRequestHeaders().getFirst("Mf-User-Id");
        if (!"POST".equals(exchange.getRequestMethod()) || userId == null || userId.isEmpty()) {
            respond(exchange, 400, "{}");
            return;
        }
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONArray asked = request.getJSONArray("experiments");
            JSONArray results = new JSONArray();
            synchronized (this) {
                userIds.add(userId);
                clientVersions.add(exchange.getRequestHeaders().getFirst("Mf-Client-Version"));
            }
            for (int i = 0; i < asked.length(); i++) {
                String experimentId = asked.getJSONObject(i).getString("experiment_id");
                String bucketId = bucketOf(userId, experimentId);
                JSONObject result = new JSONObject()
                        .put("experiment_id", experimentId)
                        .put("status", bucketId == null ? "404" : "200")
                        .put("retry_duration", RETRY_DURATION_SECONDS);
                if (bucketId != null) {
                    result.put("bucket_id", bucketId);
                }
                results.put(result);
            }
            respond(exchange, 200, new JSONObject().put("experiments", results).toString());
        } catch (JSONException e) {
            respond(exchange, 400, "{}");
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
