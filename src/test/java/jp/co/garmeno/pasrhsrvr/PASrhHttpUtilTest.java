package jp.co.garmeno.pasrhsrvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.garmeno.pasrhHttpsClient.PAHttpConnectionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PASrhHttpUtilTest {

    @Test
    public void aClientCancelledEarlierStillGetsTheNextSearchResult() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/srh", exchange -> {
            byte[] body = "RESULT".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            int port = server.getAddress().getPort();
            byte[][] response = new byte[1][];
            PAHttpConnectionClient client = new PAHttpConnectionClient();
            client.cancel();

            int result = worker.submit(() -> PASrhHttpUtil.connectionGet("http://127.0.0.1/srh".getBytes(),
                    "word=station".getBytes(), port, null, null, 5, null, response, client)).get(20, TimeUnit.SECONDS);
            assertEquals(0, result);
            assertTrue(new String(response[0]).endsWith("RESULT"));
        } finally {
            worker.shutdownNow();
            server.stop(0);
        }
    }
}
