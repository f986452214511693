package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import app.settings2.AppSettings;
import jp.co.weltalin.android.apps.navi.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app settings that MainActivity loads at its start (from loopback here, appsettings.url): their
 * special (splash) ad loads its images, and the splash image's load tells the waiting listener (the
 * ad dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdControllerTest {

    @Test
    public void theStartLoadsTheSettingsWhoseSplashAdLoadsItsImageAndTellsTheListener() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] settings = ("{\"special_ad\":{\"btn_image_url\":\"" + base + "/splash.png\",\"search_keyword\":\"秋の行楽\","
                + "\"pin_image_url\":\"" + base + "/pin.png\"}}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".json") ? settings : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            System.setProperty("appsettings.url", base + "/dl/app/appsettings_v1.json");
            boolean[] told = {false};
            SplashAdController.addCompletionListener(() -> told[0] = true);

            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            for (int i = 0; i < 100 && !(told[0] && SplashAdController.splashImage != null
                    && SplashAdController.splashImage.getWidth() == 4); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(told[0]);
            assertEquals(4, SplashAdController.splashImage.getWidth());
            assertEquals("秋の行楽", AppSettings.Companion.current().getSpecialAd().getSearchKeyword());
        } finally {
            System.clearProperty("appsettings.url");
            server.stop(0);
        }
    }
}
