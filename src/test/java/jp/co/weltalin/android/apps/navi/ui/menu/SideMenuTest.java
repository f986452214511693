package jp.co.weltalin.android.apps.navi.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.sso.SelectAccountLoginActivity;
import jp.co.weltalin.yconnect.stub.SignInServerStub;

/** The side menu as a user opens it from the main screen: its rows, their screens, its sign-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SideMenuTest {

    @After
    public void forgetServer() {
        YConnectServer.setBaseUrl(null);
    }

    public static MainActivity start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the clock run while the window draws its frames, as the screen does: the drawer slides as it is drawn. */
    public static void frames(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            root.draw(new Canvas(frame));
        }
    }

    /** Opens the drawer with the main screen's menu button and scrolls its list to the row, as a user would. */
    public static ListView openMenuAt(MainActivity activity, int position) {
        Taps.tap(activity.findViewById(R.id.menu_and_back_button));
        frames(activity);
        ListView list = activity.findViewById(R.id.menu_list);
        list.setSelection(position);
        frames(activity);
        return list;
    }

    public static int rowOf(ListView list, MenuItem2.ItemType type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem2) list.getItemAtPosition(i)).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void eachRowOfTheMenuOpensItsScreenAndClosesTheMenu() throws Exception {
        MainActivity activity = start();
        ListView list = openMenuAt(activity, 0);
        Taps.screenshot(list, "side_menu");
        // No score stored: the drive record's line asks the user to sign in.
        assertFalse(activity.findViewById(R.id.menu_drive_record_last_score_score_text).isShown());
        assertEquals(activity.getString(R.string.menu_drive_record_footer_text),
                ((TextView) activity.findViewById(R.id.menu_drive_record_last_score_add_button)).getText().toString());
        Taps.tap(activity.findViewById(R.id.menu_drive_record_last_score_text)); // the summary's title
        frames(activity);
        assertEquals(UIFragmentType.DRIVE_RECORD, activity.getCurrentFragmentType());
        assertTrue(activity.isDrawerClosed());

        int items = 0;
        for (int i = 0; i < list.getCount(); i++) {
            MenuItem2 item = (MenuItem2) list.getItemAtPosition(i);
            if (item.getType() != MenuItem2.ItemType.ITEM) {
                continue;
            }
            activity = start();
            Taps.tapItem(openMenuAt(activity, i), i);
            frames(activity);
            assertEquals(item.getTitle(), UIFragmentType.valueOf(item.getKey()), activity.getCurrentFragmentType());
            assertTrue(activity.isDrawerClosed());
            items++;
        }
        assertEquals(8, items);
    }

    /** Signs the user in on the sign-in page that the app opened, as the browser and the user do. */
    public static void signInOnThePage(MainActivity activity, SignInServerStub server) throws Exception {
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectAccountLoginActivity page = Robolectric.buildActivity(SelectAccountLoginActivity.class, login).setup().get();
        idle();
        WebView webView = page.findViewById(jp.co.weltalin.yconnect.sdk.R.id.m);
        server.signIn("hanako");
        // The browser asks the page from the sign-in server (its stand-in) and follows its redirect back to the app.
        URL url = new URL(YConnectServer.resolve(shadowOf(webView).getLastLoadedUrl()));
        HttpURLConnection authorization = (HttpURLConnection) url.openConnection();
        authorization.setInstanceFollowRedirects(false);
        String redirect = authorization.getHeaderField("Location");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        for (int i = 0; i < 1500 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(page.isFinishing());
        shadowOf(activity).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
    }

    @Test
    public void signingInFromTheMenusFooterLeavesTheMenuSignedIn() throws Exception {
        try (SignInServerStub server = new SignInServerStub()) {
            YConnectServer.setBaseUrl(server.baseUrl());
            MainActivity activity = start();
            ListView list = activity.findViewById(R.id.menu_list);
            int footer = rowOf(list, MenuItem2.ItemType.FOOTER);
            Taps.tapItem(openMenuAt(activity, footer), footer);
            frames(activity);
            assertTrue(activity.isDrawerClosed());

            signInOnThePage(activity, server);

            assertTrue(activity.isLoggedIn());
            list = openMenuAt(activity, list.getCount() - 1);
            assertEquals(-1, rowOf(list, MenuItem2.ItemType.FOOTER));
        }
    }

    @Test
    public void signingInFromFavouritesShowsTheirEditButton() throws Exception {
        try (SignInServerStub server = new SignInServerStub()) {
            YConnectServer.setBaseUrl(server.baseUrl());
            MainActivity activity = start();
            ListView list = activity.findViewById(R.id.menu_list);
            int favourites = -1;
            for (int i = 0; i < list.getCount(); i++) {
                if (UIFragmentType.FAVORITE_LOCATION.name().equals(((MenuItem2) list.getItemAtPosition(i)).getKey())) {
                    favourites = i;
                }
            }
            Taps.tapItem(openMenuAt(activity, favourites), favourites);
            frames(activity); // the menu closes
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationBtnLogin));

            signInOnThePage(activity, server);

            assertFalse(activity.findViewById(R.id.fragmentFavoriteLocationBtnLogin).isShown());
            Taps.assertOnScreen(activity.findViewById(R.id.fragmentFavoriteLocationTxtEdit));
        }
    }
}
