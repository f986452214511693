package voice.server;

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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the velvovik2 speech recognition server and its feedback endpoint, on the
 * loopback interface. The client is pointed here with the system property "velvovik2.endpoint"
 * (VoiceApiCallerProvider) and FeedbackClient's url.
 *
 * It speaks the client's protocol: a JSON config request opens a session (termId, sessionId,
 * uttId, and a session cookie); audio chunks (16-bit little-endian PCM, as the codec stand-in
 * sends them) are analysed for voice energy, reporting START_POINT_DETECTION when voice begins
 * and END_POINT_DETECTION plus a finished result after 300 ms of silence that follows voice;
 * {"command":"terminate"} returns the final result and {"command":"close"} ends the session.
 * It recognizes no words: the transcript tells how long the voice lasted ("voice 1000ms").
 * Audio without a session gets a 400 error body. Feedback uploads are counted per session.
 */
public class RecognitionServerStub implements AutoCloseable {
    private static final double VOICE_RMS = 1000.0;
    private static final int END_SILENCE_MS = 300;

    /** One recognition session, kept by its cookie. */
    static class Session {
        final String termId;
        final String uttId;
        final int sampleRate;
        long heardSamples;
        long voicedSamples;
        long silenceAfterVoice;
        boolean started;
        boolean ended;
        int resultIndex;

        Session(String termId, String uttId, int sampleRate) {
            this.termId = termId;
            this.uttId = uttId;
            this.sampleRate = sampleRate;
        }
    }

    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Integer> feedbackSizes = new ArrayList<>();

    public RecognitionServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/recognize", this::handleRecognize);
        server.createContext("/feedback", this::handleFeedback);
        server.start();
    }

    public String recognizeUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/recognize";
    }

    public String feedbackUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/feedback";
    }

    /** Byte counts of the feedback uploads received so far. */
    public synchronized List<Integer> feedbackSizes() {
        return new ArrayList<>(feedbackSizes);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handleFeedback(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        synchronized (this) {
            feedbackSizes.add(body.length);
        }
        respond(exchange, 200, "{}", null);
    }

    private void handleRecognize(HttpExchange exchange) throws IOException {
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            Session session = sessions.get(sessionCookie(exchange));
            if ("application/octet-stream".equals(contentType)) {
                if (session == null) {
                    error(exchange, 400, "NoSession", "send a config request first");
                    return;
                }
                respond(exchange, 200, hear(session, body).toString(), null);
                return;
            }
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (json.has("config")) {
                JSONObject config = json.getJSONObject("config");
                int rate = config.getJSONObject("audioFormat").getInt("sampleRate");
                JSONObject device = config.optJSONObject("device");
                String termId = device != null && !"*".equals(device.optString("termId", "*"))
                        ? device.getString("termId") : UUID.randomUUID().toString();
                String sessionId = UUID.randomUUID().toString();
                Session created = new Session(termId, UUID.randomUUID().toString(), rate);
                sessions.put(sessionId, created);
                JSONObject reply = new JSONObject()
                        .put("termId", termId).put("sessionId", sessionId).put("uttId", created.uttId);
                respond(exchange, 200, reply.toString(), "session=" + sessionId);
            } else if ("close".equals(json.optString("command"))) {
                // closing is allowed after terminate, which drops the client's session cookie
                sessions.remove(sessionCookie(exchange));
                respond(exchange, 200, "{}", null);
            } else if (session == null) {
                error(exchange, 400, "NoSession", "unknown session");
            } else if ("terminate".equals(json.optString("command"))) {
                session.ended = true;
                respond(exchange, 200, response(session, true, null).toString(), null);
            } else {
                error(exchange, 400, "BadRequest", "unknown request");
            }
        } catch (JSONException e) {
            error(exchange, 400, "BadRequest", e.getMessage());
        }
    }

    /** Analyses one chunk of audio and answers with the session's current result. */
    private JSONObject hear(Session session, byte[] pcm) throws JSONException {
        int samples = pcm.length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = samples > 0 ? Math.sqrt(sum / samples) : 0;
        String event = null;
        double time = session.heardSamples / (double) session.sampleRate;
        session.heardSamples += samples;
        if (rms >= VOICE_RMS) {
            session.voicedSamples += samples;
            session.silenceAfterVoice = 0;
            if (!session.started) {
                session.started = true;
                event = "START_POINT_DETECTION";
            }
        } else if (session.started && !session.ended) {
            session.silenceAfterVoice += samples;
            if (session.silenceAfterVoice * 1000 / session.sampleRate >= END_SILENCE_MS) {
                session.ended = true;
                event = "END_POINT_DETECTION";
            }
        }
        return response(session, session.ended, event == null ? null : new JSONObject().put("time", time).put("event", event));
    }

    private JSONObject response(Session session, boolean finished, JSONObject event) throws JSONException {
        long voicedMs = session.voicedSamples * 1000 / session.sampleRate;
        String text = session.started ? "voice " + voicedMs + "ms" : "";
        JSONObject transcript = new JSONObject()
                .put("results", new JSONArray().put(new JSONObject()
                        .put("text", text).put("pron", text).put("confidence", session.started ? 0.9 : 0.0)));
        JSONObject result = new JSONObject()
                .put("index", session.resultIndex++)
                .put("nBestSize", 1)
                .put("isFinished", finished)
                .put("transcript", transcript);
        if (event != null) {
            result.put("voiceActivityEvents", new JSONArray().put(event));
        }
        return new JSONObject().put("resultIndexNum", session.resultIndex).put("results", new JSONArray().put(result));
    }

    private static String sessionCookie(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return "";
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("session")) {
                return pair[1];
            }
        }
        return "";
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        try {
            JSONObject body = new JSONObject().put("error",
                    new JSONObject().put("status", status).put("code", code).put("message", message));
            respond(exchange, status, body.toString(), null);
        } catch (JSONException e) {
            respond(exchange, status, "{}", null);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body, String cookie) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
        }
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
