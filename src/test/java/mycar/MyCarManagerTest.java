package mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.settings2.AppSettings;
import app.settings2.AppSettingsData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The my-car information with the fuel price, as the menu loads it: the app settings name the
 * my-car service (here a loopback server), and loadMyCar asks it for the cars and the link info.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCarManagerTest {

    private HttpServer server;

    @After
    public void tearDown() {
        MyCarManager.INSTANCE.clearCache();
        if (server != null) {
            server.stop(0);
        }
    }

    private void answer(String path, String json) {
        server.createContext(path, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Test
    public void loadsTheFuelPriceFromTheServiceTheSettingsName() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/mycar/mycarlinkinfo", "{\"gasolinePrice\":{\"japaneseAveragePrice\":174.5},"
                + "\"message\":{\"alertMessage\":null,\"noticeMessage\":\"price updated\"}}");
        answer("/mycar", "{\"totalResultsAvailable\":0,\"myCars\":[]}");
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mycar";
        new AppSettings().apply(new Gson().fromJson(
                "{\"mycar_info\":{\"url\":\"" + url + "\",\"emergencyStopSwitch\":false}}", AppSettingsData.class));

        GasolinePriceResponse[] loaded = new GasolinePriceResponse[1];
        MyCarManager.INSTANCE.loadMyCar("token", new MyCarManager.MyCarListener() {
            @Override
            public void onLoaded(MyCarList list, GasolinePriceResponse price) {
                loaded[0] = price;
            }

            @Override
            public void onError() {
            }
        });
        for (int i = 0; i < 600 && loaded[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(loaded[0]);
        assertEquals(174.5, loaded[0].getJapaneseAveragePrice(), 0.0);
        assertEquals("price updated", loaded[0].getNoticeMessage());
        // Kept for the screens that read it later.
        assertSame(loaded[0], MyCarManager.INSTANCE.getLinkInfo());
    }

    @Test
    public void aLoadWhileTheServiceIsStoppedDoesNotHoldBackTheLoadAfterItRestarts() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/mycar/mycarlinkinfo", "{\"gasolinePrice\":{\"japaneseAveragePrice\":170.0}}");
        answer("/mycar", "{\"totalResultsAvailable\":0,\"myCars\":[]}");
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mycar";
        String settings = "{\"mycar_info\":{\"url\":\"" + url + "\",\"emergencyStopSwitch\":%s}}";
        GasolinePriceResponse[] loaded = new GasolinePriceResponse[1];
        MyCarManager.MyCarListener listener = new MyCarManager.MyCarListener() {
            @Override
            public void onLoaded(MyCarList list, GasolinePriceResponse price) {
                loaded[0] = price;
            }

            @Override
            public void onError() {
            }
        };

        new AppSettings().apply(new Gson().fromJson(String.format(settings, "true"), AppSettingsData.class));
        MyCarManager.INSTANCE.loadMyCar("token", listener);
        new AppSettings().apply(new Gson().fromJson(String.format(settings, "false"), AppSettingsData.class));
        MyCarManager.INSTANCE.loadMyCar("token", listener);
        for (int i = 0; i < 600 && loaded[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(loaded[0]);
        assertEquals(170.0, loaded[0].getJapaneseAveragePrice(), 0.0);
    }
}
