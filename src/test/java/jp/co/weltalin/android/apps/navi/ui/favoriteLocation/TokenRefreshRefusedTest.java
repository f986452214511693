package jp.co.weltalin.android.apps.navi.ui.favoriteLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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

/** Favourites of a user whose sign-in the server withdrew: the list and the token refresh are refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TokenRefreshRefusedTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void openFavourites(MainActivity activity) {
        ListView list = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (UIFragmentType.FAVORITE_LOCATION.name().equals(((MenuItem2) list.getItemAtPosition(i)).getKey())) {
                Taps.tapItem(SideMenuTest.openMenuAt(activity, i), i);
                SideMenuTest.frames(activity);
                return;
            }
        }
    }

    @Test
    public void aRefusedRefreshLeavesTheAppRunningOnFavourites() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        try (SignInServerStub signIn = new SignInServerStub();
             KeepServerStub keep = new KeepServerStub(signIn);
             AppInfoServerStub appInfo = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray()
                     .put(new JSONObject().put("Category", "app_url").put("Urls", new JSONArray()
                             .put(new JSONObject().put("Type", "keep").put("Url", keep.listUrl()))))).toString())) {
            // The token expires within the hour, so the app refreshes it before it uses it again.
            signIn.setExpiresIn(600);
            keep.keep("hanako", "{\"itemId\":1,\"name\":\"Home\",\"lat\":35.6812,\"lng\":139.7671}");
            YConnectServer.setBaseUrl(signIn.baseUrl());
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = SideMenuTest.start();
            idleUntil(() -> AppInfo.API.getUrl("keep") != null);
            openFavourites(activity);
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationBtnLogin));
            SideMenuTest.signInOnThePage(activity, signIn);
            ListView spots = activity.findViewById(R.id.listViewRegisteredSpot);
            idleUntil(() -> spots.getCount() > 0);
            assertEquals("Home", ((TextView) spots.getChildAt(0).findViewById(R.id.marker_name)).getText().toString());

            // On a device a thread's uncaught exception ends the app.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.set(e));
            signIn.revoke("hanako");
            Taps.tap(activity.getShownFragment().requireView().findViewById(R.id.simple_alternative_back));
            SideMenuTest.frames(activity);
            openFavourites(activity);
            idleUntil(() -> signIn.refusedGrants() > 0);
            // The refresh's thread reads the refusal after the server counted it: it ends (and an exception
            // that escaped it has reached the handler) before the checks.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getMethodName().contains("refreshAccessToken"))) {
                    thread.join(10000);
                }
            }
            SideMenuTest.frames(activity);

            assertEquals(1, signIn.refusedGrants());
            assertNull(escaped.get());
            assertEquals(UIFragmentType.FAVORITE_LOCATION, activity.getCurrentFragmentType());
            assertTrue(activity.isLoggedIn());

            // the screen asks the user to sign in again; signed in, it lists the spots
            Taps.assertOnScreen(activity.findViewById(R.id.fragmentFavoriteLocationTxtLoginMessage));
            Taps.screenshot(activity.getWindow().getDecorView(), "favourites_token_refused");
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationBtnLogin));
            SideMenuTest.signInOnThePage(activity, signIn);
            ListView again = activity.findViewById(R.id.listViewRegisteredSpot);
            idleUntil(() -> again.getChildCount() > 0);
            assertEquals("Home", ((TextView) Taps.assertOnScreen(again.getChildAt(0).findViewById(R.id.marker_name))).getText().toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            System.clearProperty("appinfo.url");
            YConnectServer.setBaseUrl(null);
        }
    }
}
