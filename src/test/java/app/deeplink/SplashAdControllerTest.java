package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import app.settings2.AppSettings;
import app.settings2.AppSettingsData;
import jp.co.weltalin.android.apps.navi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The special (splash) ad of the app settings: applying the settings loads its images, and the
 * splash image's load tells the waiting listener (the ad dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdControllerTest {

    @Test
    public void appliedSettingsLoadTheSplashImageAndTellTheListener() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            AppSettingsData settings = new Gson().fromJson("{\"special_ad\":{\"btn_image_url\":\"" + base
                    + "/splash.png\",\"search_keyword\":\"秋の行楽\",\"pin_image_url\":\"" + base + "/pin.png\"}}",
                    AppSettingsData.class);
            boolean[] told = {false};
            SplashAdController.addCompletionListener(() -> told[0] = true);

            new AppSettings().apply(settings);
            for (int i = 0; i < 100 && !told[0]; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(told[0]);
            assertEquals(4, SplashAdController.splashImage.getWidth());
            assertEquals("秋の行楽", SplashAdController.adName);
        } finally {
            server.stop(0);
        }
    }
}
