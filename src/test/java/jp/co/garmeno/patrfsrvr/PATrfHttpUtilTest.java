package jp.co.garmeno.patrfsrvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.garmeno.patrfHttpsClient.PAHttpConnectionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PATrfHttpUtilTest {

    @Test
    public void downloadsHeaderAndBodyOffTheMainThreadOnly() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trf", exchange -> {
            byte[] body = "JAMDATA".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            int port = server.getAddress().getPort();
            byte[] url = "http://127.0.0.1/trf".getBytes(); // the port goes apart
            byte[][] response = new byte[1][];

            assertEquals(-1, PATrfHttpUtil.connectionGet(url, "area=1".getBytes(), port, null, null, 5,
                    null, response, new PAHttpConnectionClient()));

            int result = worker.submit(() -> PATrfHttpUtil.connectionGet(url, "area=1".getBytes(), port, null, null, 5,
                    null, response, new PAHttpConnectionClient())).get(20, TimeUnit.SECONDS);
            assertEquals(0, result);
            assertTrue(new String(response[0]).endsWith("JAMDATA"));

            // a negative port: the one the URL names
            byte[] urlWithPort = ("http://127.0.0.1:" + port + "/trf").getBytes();
            response[0] = null;
            result = worker.submit(() -> PATrfHttpUtil.connectionGet(urlWithPort, "area=1".getBytes(), -1, null, null, 5,
                    null, response, new PAHttpConnectionClient())).get(20, TimeUnit.SECONDS);
            assertEquals(0, result);
            assertTrue(new String(response[0]).endsWith("JAMDATA"));
        } finally {
            worker.shutdownNow();
            server.stop(0);
        }
    }
}
