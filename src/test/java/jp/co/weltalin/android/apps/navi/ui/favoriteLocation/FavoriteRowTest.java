package jp.co.weltalin.android.apps.navi.ui.favoriteLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.connection.stub.KeepServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.stub.SignInServerStub;

/** A signed-in user's favourite, from its row: renamed and deleted in the edit mode, routed to out of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoriteRowTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aFavouriteIsRenamedDeletedAndRoutedToFromItsRow() throws Exception {
        try (SignInServerStub signIn = new SignInServerStub();
             KeepServerStub keep = new KeepServerStub(signIn);
             AppInfoServerStub appInfo = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray()
                     .put(new JSONObject().put("Category", "app_url").put("Urls", new JSONArray()
                             .put(new JSONObject().put("Type", "keep").put("Url", keep.listUrl()))))).toString())) {
            keep.keep("hanako", "{\"itemId\":1,\"name\":\"Home\",\"lat\":35.6812,\"lng\":139.7671,"
                    + "\"geometry\":{\"coordinates\":\"139.7671,35.6812\"}}");
            YConnectServer.setBaseUrl(signIn.baseUrl());
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = SideMenuTest.start();
            idleUntil(() -> AppInfo.API.getUrl("keep") != null);
            ListView menu = activity.findViewById(R.id.menu_list);
            for (int i = 0; i < menu.getCount(); i++) {
                if (UIFragmentType.FAVORITE_LOCATION.name().equals(((MenuItem2) menu.getItemAtPosition(i)).getKey())) {
                    Taps.tapItem(SideMenuTest.openMenuAt(activity, i), i);
                    SideMenuTest.frames(activity);
                }
            }
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationBtnLogin));
            SideMenuTest.signInOnThePage(activity, signIn);
            ListView spots = activity.findViewById(R.id.listViewRegisteredSpot);
            idleUntil(() -> spots.getChildCount() > 0);
            View screen = activity.getShownFragment().requireView();
            Taps.screenshot(screen, "favorite_location");

            Taps.tap(screen.findViewById(R.id.fragmentFavoriteLocationTxtEdit));
            View row = spots.getChildAt(0);
            Taps.screenshot(screen, "favorite_location_edit");
            Taps.tap(row.findViewById(R.id.item_area_frame));
            AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(rename.isShowing());
            EditText name = findEdit(rename.getWindow().getDecorView());
            assertEquals("Home", name.getText().toString());
            rename.dismiss();
            Taps.tap(spots.getChildAt(0).findViewById(R.id.garbage_container));
            AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(delete != rename && delete.isShowing());
            assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(delete).getTitle()).contains("Home"));
            delete.dismiss();

            Taps.tap(screen.findViewById(R.id.fragmentFavoriteLocationTxtEdit));
            Taps.tap(spots.getChildAt(0).findViewById(R.id.item_area_frame));
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            assertEquals("Home", activity.getDestinations().get(activity.getDestinations().size() - 1).getName());
        } finally {
            System.clearProperty("appinfo.url");
            YConnectServer.setBaseUrl(null);
        }
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
