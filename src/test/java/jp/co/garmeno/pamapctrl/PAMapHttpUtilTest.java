package jp.co.garmeno.pamapctrl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.garmeno.pamapHttpsClient.PAHttpConnectionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain Application, without NaviApplication's start
public class PAMapHttpUtilTest {

    @Test
    public void aClientCancelledEarlierStillDownloadsTheNextMapData() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/map", exchange -> {
            byte[] body = "MAPDATA".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            byte[] url = ("http://127.0.0.1:" + server.getAddress().getPort() + "/map").getBytes();
            byte[][] status = new byte[1][];
            byte[][] body = new byte[1][];
            PAHttpConnectionClient client = new PAHttpConnectionClient();
            client.cancel();

            int result = worker.submit(() -> PAMapHttpUtil.connectionGet(url, null, 0, null, null, 5000,
                    status, body, client)).get(20, TimeUnit.SECONDS);
            assertEquals(0, result);
            assertEquals("MAPDATA", new String(body[0]));
        } finally {
            worker.shutdownNow();
            server.stop(0);
        }
    }
}
