package jp.co.weltalin.android.apps.navi.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.navi.history.NaviController;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.APINotification;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.connection.stub.NoticeServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;

/**
 * A notice of the notice list, which the side menu opens, shows its title, date and text; reading it lowers
 * the unread count on the side menu's notice row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeListTest {

    /** Lets the clock run while the window draws its frames: the drawer slides as it is drawn. */
    private static void frames(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            root.draw(new Canvas(frame));
        }
    }

    private static JSONObject notice(String id, String title) throws Exception {
        return new JSONObject().put("title", title).put("id", id)
                .put("updated", "2026-12-01T09:00:00+09:00").put("notice:notice_id", id).put("notice:expire_date", "")
                .put("category", new JSONObject().put("@label", "info").put("@term", "info"))
                .put("content", "Text of " + title).put("notice:transition", "");
    }

    /** Opens the drawer and gives its NOTICE row's position. */
    private static int openMenuAtNotices(MainActivity activity) {
        Taps.tap(activity.findViewById(R.id.menu_and_back_button));
        frames(activity);
        ListView menu = activity.findViewById(R.id.menu_list);
        int row = 0;
        while (!UIFragmentType.NOTIFICATION.name().equals(((MenuItem2) menu.getItemAtPosition(row)).getKey())) {
            row++;
        }
        menu.setSelection(row);
        frames(activity);
        return row;
    }

    /** The unread count that the drawer's NOTICE row shows. */
    private static String countOnTheRow(MainActivity activity, int row) {
        ListView menu = activity.findViewById(R.id.menu_list);
        View chip = menu.getChildAt(row - menu.getFirstVisiblePosition()).findViewById(R.id.menu_chip_view);
        if (!chip.isShown()) {
            return "";
        }
        return textIn(Taps.assertOnScreen(chip));
    }

    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            text.append(textIn(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void aRowOfTheNoticeListOpensThatNoticeAndReadingItLowersTheMenusCount() throws Exception {
        try (NoticeServerStub notices = new NoticeServerStub()) {
            notices.publish(1, notice("42", "Ferry timetable").put("id", "n42").put("content", "Winter hours"));
            notices.publish(1, notice("n43", "Winter tyres"));
            JSONArray urls = new JSONArray().put(new JSONObject().put("Type", "notice").put("Url", notices.listUrl()));
            try (AppInfoServerStub server = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(
                    new JSONObject().put("Category", "app_url").put("Urls", urls))).toString())) {
                System.setProperty("appinfo.url", server.url());
                MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
                for (int i = 0; i < 250 && activity.getUnreadNotificationCount() < 2; i++) {
                    frames(activity);
                }
                int row = openMenuAtNotices(activity);
                assertEquals("2", countOnTheRow(activity, row));
                Taps.tapItem(activity.findViewById(R.id.menu_list), row);
                frames(activity);
                assertEquals(UIFragmentType.NOTIFICATION, activity.getCurrentFragmentType());
                ListView list = activity.getShownFragment().requireView().findViewById(R.id.CatalogListView);
                Taps.tapItem(list, 0);

                assertEquals(UIFragmentType.NOTIFICATION_DETAIL, activity.getCurrentFragmentType());
                View detail = activity.getShownFragment().requireView();
                TextView title = detail.findViewById(R.id.notice_detail_title);
                for (int i = 0; i < 250 && title.getText().length() == 0; i++) {
                    frames(activity);
                }
                assertEquals("Ferry timetable", Taps.assertOnScreen(title).getText().toString());
                assertEquals("2026年12月1日", Taps.assertOnScreen((TextView) detail.findViewById(R.id.notice_detail_title_date)).getText().toString());
                // the text's line break mark is a hidden string (blank here), so a break follows every letter
                TextView content = Taps.assertOnScreen(detail.findViewById(R.id.notice_detail_content));
                assertEquals("Winter hours", content.getText().toString().replace("\n", ""));

                Taps.tap(detail.findViewById(R.id.simple_alternative_back));
                frames(activity);
                assertEquals(UIFragmentType.NOTIFICATION, activity.getCurrentFragmentType());
                Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_back));
                frames(activity);
                row = openMenuAtNotices(activity);
                assertEquals("1", countOnTheRow(activity, row));
            } finally {
                System.clearProperty("appinfo.url");
            }
        }
    }

    /** The list shows what its own fetch answers when that differs from the notices the app fetched before. */
    @Test
    public void aNoticePublishedSinceTheAppsLastFetchIsListedOnceTheListFetchesIt() throws Exception {
        try (NoticeServerStub notices = new NoticeServerStub()) {
            notices.publish(1, notice("n52", "Bridge closure"));
            JSONArray urls = new JSONArray().put(new JSONObject().put("Type", "notice").put("Url", notices.listUrl()));
            try (AppInfoServerStub server = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(
                    new JSONObject().put("Category", "app_url").put("Urls", urls))).toString())) {
                System.setProperty("appinfo.url", server.url());
                // the app_info and the list's address, kept for the process by an earlier test's app, are read again
                NaviController.instance = null;
                ReflectionHelpers.setField(APINotification.API, "mPublicUrl", null);
                MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
                for (int i = 0; i < 250 && activity.getUnreadNotificationCount() < 1; i++) {
                    frames(activity);
                }
                notices.publish(1, notice("n53", "Road works"));
                // five minutes on: the server's answers that the app keeps have expired
                ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("ajax.JsonTask"), "cache")).clear();
                Taps.tapItem(activity.findViewById(R.id.menu_list), openMenuAtNotices(activity));
                frames(activity);
                ListView list = activity.getShownFragment().requireView().findViewById(R.id.CatalogListView);
                for (int i = 0; i < 250 && list.getCount() < 2; i++) {
                    frames(activity);
                }
                assertEquals(2, list.getCount());
                TextView title = list.getChildAt(1).findViewById(R.id.notice_detail_title_unread);
                assertEquals("Road works", Taps.assertOnScreen(title).getText().toString());
            } finally {
                System.clearProperty("appinfo.url");
            }
        }
    }
}
