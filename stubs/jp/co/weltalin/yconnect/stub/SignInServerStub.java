package jp.co.weltalin.yconnect.stub;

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
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the sign-in server (authorization, token, UserInfo, slogin and browser sync
 * endpoints), on loopback, for this machine only. Point the SDK at it with
 * YConnectServer.setBaseUrl(server.baseUrl()) or the system property "yconnect.server".
 * Nobody is signed in until {@link #signIn} names a user; then the authorization endpoint
 * redirects with a code and ID token for that user, and the token endpoint exchanges codes and
 * refresh tokens it issued. ID tokens are unsigned JWTs.
 */
public final class SignInServerStub implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private volatile String signedInUser;
    private volatile long expiresIn = 3600L;
    private final AtomicInteger refusedGrants = new AtomicInteger();

    public SignInServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/yconnect/v2/authorization", this::authorization);
        server.createContext("/yconnect/v2/token", this::token);
        server.createContext("/yconnect/v2/attribute", this::userInfo);
        server.createContext("/yconnect/v2/browsersync/token", this::browserSyncToken);
        server.createContext("/slogin/v1/token", this::sloginToken);
        server.createContext("/slogin/v1/cookie", this::sloginCookie);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The user the authorization endpoint signs in (null: nobody, login_required). */
    public void signIn(String user) {
        signedInUser = user;
    }

    public void setExpiresIn(long seconds) {
        expiresIn = seconds;
    }

    /** An authorization code for the user, as the authorization endpoint would redirect with it. */
    public String issueCode(String user) {
        String code = "code-" + UUID.randomUUID();
        codes.put(code, user);
        return code;
    }

    /** A refresh token for the user, as a sign-in would have issued it. */
    public String issueRefreshToken(String user) {
        String token = "rt-" + UUID.randomUUID();
        refreshTokens.put(token, user);
        return token;
    }

    /** The user whose access token this is (null: not one that this server holds). */
    public String userOf(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    /**
     * Withdraws the user's sign-in, as a password change or a sign-out on another device does: the
     * user's access and refresh tokens are refused from now on.
     */
    public void revoke(String user) {
        accessTokens.values().removeIf(user::equals);
        refreshTokens.values().removeIf(user::equals);
    }

    /** How many grants the token endpoint refused (invalid_grant). */
    public int refusedGrants() {
        return refusedGrants.get();
    }

    /** An unsigned ID token for the user. */
    public static String idToken(String user, String nonce, long expiry) {
        String header = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}");
        String payload = b64("{\"iss\":\"https://auth.login.weltalin.co.jp/yconnect/v2\",\"sub\":\"" + user
                + "\",\"login_id\":\"" + user + "\",\"aud\":[\"client\"],\"exp\":" + expiry + ",\"iat\":"
                + (System.currentTimeMillis() / 1000L) + ",\"nonce\":\"" + (nonce == null ? "" : nonce) + "\"}");
        return header + "." + payload + ".";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void authorization(HttpExchange exchange) throws IOException {
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        String state = q.get("state");
        String user = signedInUser;
        String location;
        if (user == null) {
            location = redirect + "?error=login_required&state=" + state;
        } else {
            String code = "code-" + UUID.randomUUID();
            codes.put(code, user);
            location = redirect + "?code=" + code + "&state=" + state + "&id_token="
                    + idToken(user, q.get("nonce"), now() + expiresIn);
        }
        exchange.getResponseHeaders().add("Location", location);
        send(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(body(exchange));
        String grant = form.get("grant_type");
        String user = null;
        String refresh = null;
        if ("authorization_code".equals(grant)) {
            user = codes.remove(String.valueOf(form.get("code")));
            refresh = user == null ? null : issueRefreshToken(user);
        } else if ("refresh_token".equals(grant)) {
            refresh = form.get("refresh_token");
            user = refresh == null ? null : refreshTokens.get(refresh);
        }
        if (user == null) {
            refusedGrants.incrementAndGet();
            send(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"unknown code or token\"}");
            return;
        }
        String access = "at-" + UUID.randomUUID();
        accessTokens.put(access, user);
        send(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":"
                + expiresIn + ",\"refresh_token\":\"" + refresh + "\",\"id_token\":\""
                + idToken(user, null, now() + expiresIn) + "\"}");
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? userOf(auth.substring(7)) : null;
        if (user == null) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        send(exchange, 200, "{\"sub\":\"" + user + "\",\"name\":\"" + user + "\",\"nickname\":\"" + user + "\"}");
    }

    private void browserSyncToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(body(exchange));
        send(exchange, form.get("id_token") == null ? 400 : 200,
                "{\"token\":\"bs-" + UUID.randomUUID() + "\"}");
    }

    private void sloginToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(body(exchange));
        if (form.get("id_token") == null || form.get("snonce") == null) {
            send(exchange, 200, "{\"error\":{\"status\":10001}}");
            return;
        }
        send(exchange, 200, "{\"slogin_token\":\"sl-" + UUID.randomUUID() + "\"}");
    }

    private void sloginCookie(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(body(exchange));
        if (form.get("token") == null) {
            send(exchange, 400, "{}");
            return;
        }
        send(exchange, 200, "{\"cookies\":[\"N=" + UUID.randomUUID()
                + "; Domain=.weltalin.co.jp; Path=/\"]}");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
