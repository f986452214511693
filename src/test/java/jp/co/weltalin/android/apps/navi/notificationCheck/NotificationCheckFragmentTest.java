package jp.co.weltalin.android.apps.navi.notificationCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;

/**
 * The notice check loads the notices (NoticeLoader over the app's web API calls) from the notice
 * endpoint that app_info names, hands them to MainActivity and asks for an update when one is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCheckFragmentTest {

    @Test
    public void noticesReachTheActivityAndAnUpdateOpensTheUpdateDialog() throws Exception {
        JSONObject entry = new JSONObject().put("title", "New version").put("id", "n1")
                .put("updated", "2026-12-01T09:00:00+09:00").put("notice:notice_id", "1").put("notice:expire_date", "")
                .put("category", new JSONObject().put("@label", "update").put("@term", "update"))
                .put("content", "3.2.1").put("notice:transition", "");
        byte[] notices = new JSONObject().put("entry", new JSONArray().put(entry)).toString().getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notice", exchange -> {
            exchange.sendResponseHeaders(200, notices.length);
            exchange.getResponseBody().write(notices);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notice";
        AppInfo.API.setAppUrl(new JSONObject().put("Urls", new JSONArray().put(new JSONObject().put("Type", "notice").put("Url", url))));
        try {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            NotificationCheckFragment fragment = new NotificationCheckFragment();
            activity.getSupportFragmentManager().beginTransaction().add(fragment, "notification_check").commitNow();

            fragment.resume();
            long deadline = System.currentTimeMillis() + 10000;
            while ((activity.getNotificationCatalogDatas().isEmpty()
                    || activity.getSupportFragmentManager().findFragmentByTag(UpdateCheckDialogFragment.TAG_UPDATE_CHECK) == null)
                    && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            assertEquals("New version", activity.getNotificationCatalogDatas().get(0).getTitle());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(UpdateCheckDialogFragment.TAG_UPDATE_CHECK));
        } finally {
            server.stop(0);
        }
    }
}
