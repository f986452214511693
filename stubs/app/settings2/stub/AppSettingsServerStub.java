/*
 * Stands in for the server of the app settings document (appsettings_v1.json, which
 * app.settings2.AppSettings.load reads at MainActivity's first start and hands each section to its
 * holder: mycar_info to MyCarManager, ...). It can't be reached from here. It listens on the loopback
 * interface at a free port and answers GET /dl/app/appsettings_v1.json with the document it is given;
 * another path gets 404. The app is pointed at it by the system property appsettings.url (see
 * AppSettings.createService).
 */
package app.settings2.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AppSettingsServerStub implements AutoCloseable {
    private static final String PATH = "/dl/app/appsettings_v1.json";

    private final HttpServer server;
    private final String document;

    /** Serves the app settings document (a JSON object as text: {"mycar_info":{"url":..},...}). */
    public AppSettingsServerStub(String document) throws IOException {
        this.document = document;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int status = PATH.equals(exchange.getRequestURI().getPath()) && "GET".equals(exchange.getRequestMethod()) ? 200 : 404;
            byte[] body = (status == 200 ? this.document : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The URL to give the app (appsettings.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
