package jp.co.weltalin.android.apps.navi.connection.specific;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.selectCarIcon.CarIconMode;
import app.navi.history.NaviController;

/**
 * MainActivity loads app_info at its start (appinfo.url points it at the loopback stand-in): the event
 * beacon's config that it names brings the car icon row into the settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppInfoStartTest {

    @Test
    public void appInfoOfTheStartShowsTheCarIconRowInTheSettings() throws Exception {
        String document = "{\"Result\":[{\"Category\":\"event_beacon\",\"Configs\":[{\"id\":\"car1\","
                + "\"RequiredVersion\":{\"Android\":1}}]}]}";
        try (AppInfoServerStub server = new AppInfoServerStub(document)) {
            System.setProperty("appinfo.url", server.url());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
            long deadline = System.currentTimeMillis() + 10000;
            while (AppInfo.API.getBeacon() == null && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://conf")));
            ShadowLooper.idleMainLooper();
            MainActivity activity = controller.get();
            ListView list = activity.getShownFragment().requireView().findViewById(R.id.configuration_list);
            String title = activity.getString(R.string.config_car_icon_title);
            int row = 0;
            while (row < list.getCount() && !shows(list.getAdapter().getView(row, null, list), title)) {
                row++;
            }
            list.setSelection(row);
            ShadowLooper.idleMainLooper();
            Taps.tapItem(list, row);
            activity.getSupportFragmentManager().executePendingTransactions();

            assertEquals(UIFragmentType.SELECT_STANDARD_CAR_ICON, activity.getCurrentFragmentType());
            // the icons' rows lie inside the list; the third one, tapped, becomes the car icon
            ListView icons = activity.getShownFragment().requireView().findViewById(R.id.select_car_icon_list);
            ShadowLooper.idleMainLooper();
            Taps.screenshot(icons, "select_car_icon");
            Taps.assertOnScreen(icons.getChildAt(0).findViewById(R.id.title));
            Taps.tapItem(icons, 2);
            assertEquals(CarIconMode.VELLFIRE_3D, NaviController.instance.getCarIcon());
            assertEquals(UIFragmentType.CONFIG, activity.getCurrentFragmentType());
        } finally {
            System.clearProperty("appinfo.url");
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
