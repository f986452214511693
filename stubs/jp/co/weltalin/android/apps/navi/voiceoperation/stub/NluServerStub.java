/*
 * Stands in for the natural-language understanding server that the voice operation
 * (voiceoperation.NluRequestTask) asks what a recognized utterance means, which can't be reached
 * from here. It listens on the loopback interface at a free port and answers the JSON-RPC 2.0
 * method "nlu.face.carnavi" (POST, {"id", "jsonrpc", "method", "params": {"q", "context"}}).
 * It answers the meanings it is given (mean(pattern, meaning)): an utterance that matches a
 * pattern (a java.util.regex pattern of the whole utterance; the recognizer stand-in's transcripts
 * tell how long the voice lasted, "voice 1500ms") gets that meaning, the first given first: its
 * METHOD, PARAM_METHOD_SUBCAT and PARAM_* values (those NluRequestTask reads: PARAM_QUERY, _TO,
 * _PRIORITY, _INTENT, _ONOFF, _COMPASS, _INTERVAL, _TEXT, and METHOD_EX), with a fresh UID; a
 * CLOCK meaning without PARAM_TEXT gets the present time as its PARAM_TEXT ("8時5分").
 * An utterance that matches none is read as a facility search: the command words "search" and
 * "検索" are dropped and the words left are the query, answered as {"result": {"METHOD": "FIND",
 * "PARAM_METHOD_SUBCAT": "FACILITIES", "PARAM_QUERY", "UID"}}; an utterance with no words left
 * is answered with METHOD "SAY" (nothing to do). Another method gets a JSON-RPC error -32601,
 * a body that is not JSON-RPC gets -32700. The app is pointed at it by app_info's URL
 * nlu_api_jsonrpc_url (AppInfo.getUrl).
 */
package jp.co.weltalin.android.apps.navi.voiceoperation.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NluServerStub implements AutoCloseable {
    private final HttpServer server;
    private final List<String> utterances = new ArrayList<>();
    private final Map<String, JSONObject> meanings = new LinkedHashMap<>();

    public NluServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app (app_info's nlu_api_jsonrpc_url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/jsonrpc";
    }

    /**
     * Utterances that match the pattern (the whole utterance) mean this: a JSON object with METHOD,
     * PARAM_METHOD_SUBCAT and the PARAM_* values, e.g. {"METHOD":"MAP","PARAM_METHOD_SUBCAT":"SCALE_LARGE"}.
     */
    public synchronized NluServerStub mean(String pattern, String meaning) throws JSONException {
        meanings.put(pattern, new JSONObject(meaning));
        return this;
    }

    /** The utterances received so far, in order. */
    public synchronized List<String> utterances() {
        return new ArrayList<>(utterances);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{}");
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        try {
            JSONObject reply = answer(body);
            respond(exchange, 200, reply.toString());
        } catch (JSONException e) {
            respond(exchange, 500, "{}");
        }
    }

    private JSONObject answer(String body) throws JSONException {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return error(null, -32700, "Parse error");
        }
        Object id = request.opt("id");
        JSONObject params = request.optJSONObject("params");
        if (!"2.0".equals(request.optString("jsonrpc")) || params == null || !params.has("q")) {
            return error(id, -32600, "Invalid Request");
        }
        if (!"nlu.face.carnavi".equals(request.optString("method"))) {
            return error(id, -32601, "Method not found");
        }
        String q = params.getString("q");
        JSONObject meaning = null;
        synchronized (this) {
            utterances.add(q);
            for (Map.Entry<String, JSONObject> entry : meanings.entrySet()) {
                if (q.matches(entry.getKey())) {
                    meaning = new JSONObject(entry.getValue().toString());
                    break;
                }
            }
        }
        if (meaning != null) {
            if ("CLOCK".equals(meaning.optString("METHOD")) && !meaning.has("PARAM_TEXT")) {
                // the time asked for is the server's present time, as words to speak
                java.util.Calendar now = java.util.Calendar.getInstance();
                meaning.put("PARAM_TEXT", now.get(java.util.Calendar.HOUR_OF_DAY) + "時" + now.get(java.util.Calendar.MINUTE) + "分");
            }
            meaning.put("UID", UUID.randomUUID().toString().replace("-", ""));
            return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id).put("result", meaning);
        }
        StringBuilder query = new StringBuilder();
        for (String word : q.trim().split("\\s+")) {
            if (word.isEmpty() || word.equalsIgnoreCase("search") || word.equals("検索")) {
                continue;
            }
            query.append(query.length() > 0 ? " " : "").append(word);
        }
        JSONObject result = new JSONObject().put("UID", UUID.randomUUID().toString().replace("-", ""));
        if (query.length() == 0) {
            result.put("METHOD", "SAY").put("PARAM_TEXT", q);
        } else {
            result.put("METHOD", "FIND").put("PARAM_METHOD_SUBCAT", "FACILITIES").put("PARAM_QUERY", query.toString());
        }
        return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id).put("result", result);
    }

    private static JSONObject error(Object id, int code, String message) throws JSONException {
        return new JSONObject().put("jsonrpc", "2.0").put("id", id == null ? JSONObject.NULL : id)
                .put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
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
