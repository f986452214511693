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
}
