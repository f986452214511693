package jp.co.weltalin.android.apps.navi.notificationCheck;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.connection.stub.NoticeServerStub;

/**
 * At the app's start the notice check (added by MainActivity) loads the notices from the notice
 * endpoint that app_info names, hands them to MainActivity and asks for an update when one is announced.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCheckFragmentTest {

    private static JSONObject notice(String id, String title, String term, String content) throws Exception {
        return new JSONObject().put("title", title).put("id", id)
                .put("updated", "2026-12-01T09:00:00+09:00").put("notice:notice_id", id).put("notice:expire_date", "")
                .put("category", new JSONObject().put("@label", term).put("@term", term))
                .put("content", content).put("notice:transition", "");
    }

    @Test
    public void noticesOfTheStartReachTheActivityAndAnUpdateOpensTheUpdateDialog() throws Exception {
        try (NoticeServerStub notices = new NoticeServerStub()) {
            notices.publish(1, notice("n1", "Map data updated", "info", "New roads"));
            notices.publish(3, notice("u1", "New version", "update", "99.0.0"));
            JSONArray urls = new JSONArray().put(new JSONObject().put("Type", "notice").put("Url", notices.listUrl()));
            String appInfo = new JSONObject().put("Result", new JSONArray().put(
                    new JSONObject().put("Category", "app_url").put("Urls", urls))).toString();
            try (AppInfoServerStub server = new AppInfoServerStub(appInfo)) {
                System.setProperty("appinfo.url", server.url());
                MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
                long deadline = System.currentTimeMillis() + 10000;
                while ((activity.getNotificationCatalogDatas().isEmpty()
                        || activity.getSupportFragmentManager().findFragmentByTag(UpdateCheckDialogFragment.TAG_UPDATE_CHECK) == null)
                        && System.currentTimeMillis() < deadline) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }

                assertEquals("Map data updated", activity.getNotificationCatalogDatas().get(0).getTitle());
                DialogFragment update = (DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(UpdateCheckDialogFragment.TAG_UPDATE_CHECK);
                Taps.assertOnScreen(update.getDialog().getWindow().getDecorView());
            } finally {
                System.clearProperty("appinfo.url");
            }
        }
    }
}
