/*
 * Stands in for the app_info server (the document that AppInfo.API.createDefaultSetting() requests at
 * the app's start: the servers' URLs under "app_url", the app's configs, the beacon, local push,
 * voice navi and parking settings, each a "Category" of "Result"). It can't be reached from here. It
 * listens on the loopback interface at a free port and answers GET /sdk/v3/appInfo with the document
 * it is given; another method gets 405. The app is pointed at it by the system property appinfo.url
 * (see AppInfo.createDefaultSetting).
 */
package jp.co.weltalin.android.apps.navi.connection.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class AppInfoServerStub implements AutoCloseable {
    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();
    private volatile String document;

    /** Serves the app_info document (a JSON object as text: {"ResultInfo":..., "Result":[...]}). */
    public AppInfoServerStub(String document) throws IOException {
        this.document = document;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/v3/appInfo", exchange -> {
            requestCount.incrementAndGet();
            int status = "GET".equals(exchange.getRequestMethod()) ? 200 : 405;
            byte[] body = (status == 200 ? this.document : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL to give the app (appinfo.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/v3/appInfo?type=carnavi&v=2";
    }

    /** Replaces the document served from the next request on. */
    public void setDocument(String document) {
        this.document = document;
    }

    public int requestCount() {
        return requestCount.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
