package jp.co.garmeno.patrfsrvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.garmeno.patrfsrvr.struct.PATRF_REQUEST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PATrafficConnectionTest {

    @Test
    public void startedTrafficReportsAFinishedDownloadOnTheMainThread() {
        List<Integer> finished = new ArrayList<>();
        PATrafficConnection connection = new PATrafficConnection(RuntimeEnvironment.getApplication());
        connection.listener = new PATrafficConnectionListener() {
            @Override public void onDownloadFinish(int result) { finished.add(result); }
            @Override public void onDownloadPointFinish() { }
            @Override public void onDeleteData() { }
            @Override public void onDeletePointData() { }
        };
        assertTrue(connection.start(new PATRF_REQUEST()));

        // libpatrfsrvr reports the end of a download so.
        ReflectionHelpers.callInstanceMethod(connection, "finishDownload",
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(0), finished);
        connection.destruct();
    }

    @Test
    public void aStoppedConnectionDownloadsAgainOnceStartedAgain() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trf", exchange -> {
            byte[] body = "JAMDATA".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        PATrafficConnection connection = new PATrafficConnection(RuntimeEnvironment.getApplication());
        try {
            assertTrue(connection.start(new PATRF_REQUEST()));
            connection.stop(); // cancels its HTTP clients
            assertTrue(connection.start(new PATRF_REQUEST()));

            // libpatrfsrvr fetches the probe traffic so, on a thread of its own.
            int port = server.getAddress().getPort();
            byte[][] response = new byte[1][];
            int result = worker.submit(() -> (Integer) ReflectionHelpers.callInstanceMethod(connection, "connectionTrf",
                    ClassParameter.from(byte[].class, "http://127.0.0.1/trf".getBytes()),
                    ClassParameter.from(byte[].class, "area=1".getBytes()),
                    ClassParameter.from(int.class, port),
                    ClassParameter.from(byte[].class, null),
                    ClassParameter.from(byte[].class, null),
                    ClassParameter.from(int.class, 5),
                    ClassParameter.from(byte[][].class, null),
                    ClassParameter.from(byte[][].class, response))).get(20, TimeUnit.SECONDS);

            assertEquals(0, result);
            assertTrue(new String(response[0]).endsWith("JAMDATA"));
        } finally {
            connection.destruct();
            worker.shutdownNow();
            server.stop(0);
        }
    }
}
