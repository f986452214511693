package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.AdDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app settings that MainActivity loads at its start (from loopback here, appsettings.url) give a
 * special ad: the device check shows the start's ad dialog, whose search button shows the splash image
 * once it has loaded and searches for the ad's keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdControllerTest {

    @Test
    public void theStartShowsTheSpecialAdWhoseButtonSearchesItsKeyword() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] settings = ("{\"special_ad\":{\"btn_image_url\":\"" + base + "/splash.png\",\"search_keyword\":\"秋の行楽\","
                + "\"lp_url\":\"https://lp.example/autumn\",\"pin_image_url\":\"" + base + "/pin.png\"}}").getBytes(StandardCharsets.UTF_8);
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
            MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            View search = null;
            for (int i = 0; i < 100 && (search == null || SplashAdController.splashImage == null); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                DialogFragment ad = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AdDialogFragment.TAG);
                Dialog dialog = ad == null ? null : ad.getDialog();
                search = dialog == null ? null : dialog.findViewById(R.id.search_button);
            }
            assertNotNull(search);
            assertEquals(4, SplashAdController.splashImage.getWidth());

            Taps.tap(search);
            assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
            assertEquals("秋の行楽", activity.getSearchCondition().getLabel());
        } finally {
            System.clearProperty("appsettings.url");
            server.stop(0);
        }
    }

    /**
     * The splash image's server fails the three tries of one start, so that start shows the default
     * image; the next start of the app asks for the image again and shows it.
     */
    @Test
    public void aLaterStartLoadsTheSplashImageAfterAnEarlierStartsTriesFailed() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicBoolean imageUp = new AtomicBoolean(false);
        AtomicInteger splashRequests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] settings = ("{\"special_ad\":{\"btn_image_url\":\"" + base + "/splash.png\",\"search_keyword\":\"秋の行楽\","
                + "\"lp_url\":\"https://lp.example/autumn\"}}").getBytes(StandardCharsets.UTF_8);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean splash = path.endsWith("/splash.png");
            // the splash controller's tries (the ad dialog fetches its own copy through OkHttp)
            if (splash && exchange.getRequestHeaders().getFirst("User-agent").startsWith("Java/")) {
                splashRequests.incrementAndGet();
            }
            int status = splash && !imageUp.get() ? 404 : 200;
            byte[] body = path.endsWith(".json") ? settings : status == 404 ? "gone".getBytes(StandardCharsets.UTF_8) : png.toByteArray();
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            System.setProperty("appsettings.url", base + "/dl/app/appsettings_v1.json");
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Robolectric.buildActivity(MainActivity.class, launcher).setup();
            for (int i = 0; i < 400 && splashRequests.get() < 3; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(3, splashRequests.get());
            // a second after the third failure the default image is set, and no fourth try is made
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(3, splashRequests.get());

            imageUp.set(true);
            Robolectric.buildActivity(MainActivity.class, launcher).setup();
            for (int i = 0; i < 400 && (splashRequests.get() < 4 || SplashAdController.splashImage == null
                    || SplashAdController.splashImage.getWidth() != 4); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(4, splashRequests.get());
            assertEquals(4, SplashAdController.splashImage.getWidth());
        } finally {
            System.clearProperty("appsettings.url");
            server.stop(0);
        }
    }
}
