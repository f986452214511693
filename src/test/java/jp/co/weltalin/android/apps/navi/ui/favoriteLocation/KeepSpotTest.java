package jp.co.weltalin.android.apps.navi.ui.favoriteLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.APIKeep;
import jp.co.weltalin.android.apps.navi.connection.specific.APILocalSuggest;
import jp.co.weltalin.android.apps.navi.connection.specific.APIPoiInfo;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.connection.stub.AppInfoServerStub;
import jp.co.weltalin.android.apps.navi.connection.stub.KeepServerStub;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.components.InputAppbar;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.KeywordSearchTest;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest;
import jp.co.weltalin.yconnect.core.http.YConnectServer;
import jp.co.weltalin.yconnect.stub.SignInServerStub;
import webapi.LocalSearchStub;
import webapi.LocalSearchStub.Place;

/**
 * A signed-in user keeps a searched place from its detail, then finds, renames, routes to and deletes it in
 * favourites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeepSpotTest {

    @After
    public void forget() {
        System.clearProperty("appinfo.url");
        YConnectServer.setBaseUrl(null);
        // the servers' addresses are kept for the process once read: the next test's servers, not this one's
        ReflectionHelpers.setField(APISearch.API, "mUrl", null);
        ReflectionHelpers.setField(APILocalSuggest.API, "mUrl", null);
        ReflectionHelpers.setField(APIPoiInfo.API, "mUrl", null);
        ReflectionHelpers.setField(APIKeep.API, "mUrl", null);
        ReflectionHelpers.setField(APIKeep.API, "mCompatUrl", null);
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void openMenuRow(MainActivity activity, java.util.function.Predicate<MenuItem2> which) {
        ListView list = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (which.test((MenuItem2) list.getItemAtPosition(i))) {
                Taps.tapItem(SideMenuTest.openMenuAt(activity, i), i);
                SideMenuTest.frames(activity);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    private static String text(View view) {
        return ((TextView) Taps.assertOnScreen(view)).getText().toString();
    }

    /** Searches the words from the main screen's search bar and opens the detail of the second place found. */
    private static View searchAndOpenTheSecond(MainActivity activity, String words) throws InterruptedException {
        Taps.tap(activity.findViewById(R.id.input_text_area));
        InputAppbar bar = activity.getShownFragment().requireView().findViewById(R.id.keywordSelectHeader);
        EditText box = Taps.assertOnScreen(bar.getInputBox().getEditView());
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        View results = activity.getShownFragment().requireView();
        ListView list = results.findViewById(R.id.location_search_result_list).findViewById(R.id.list_item);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
        Taps.tapItem(list, 1);
        KeywordSearchTest.slideUp(Taps.assertOnScreen(results.findViewById(R.id.ysnMiniView)));
        assertEquals(UIFragmentType.POI_DETAIL, activity.getCurrentFragmentType());
        return activity.getShownFragment().requireView();
    }

    /** The back key until the main screen shows. */
    private static void backToTheMap(MainActivity activity) {
        for (int i = 0; i < 5 && activity.getCurrentFragmentType() != UIFragmentType.NORMAL_DRIVE; i++) {
            activity.onBackPressed();
            SideMenuTest.frames(activity);
        }
    }

    @Test
    public void aSearchedPlaceIsKeptFromItsDetailThenRenamedRoutedToAndDeletedInFavourites() throws Exception {
        try (SignInServerStub signIn = new SignInServerStub();
             KeepServerStub keep = new KeepServerStub(signIn);
             LocalSearchStub search = new LocalSearchStub()
                     .add(new Place("Ramen Taro", "らーめんたろう", "東京都千代田区丸の内1-1", "13101", "0101", 35.6812, 139.7671))
                     .add(new Place("Ramen Jiro", "らーめんじろう", "東京都港区三田2-16", "13103", "0101", 35.6480, 139.7410));
             AppInfoServerStub appInfo = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(new JSONObject()
                     .put("Category", "app_url").put("Urls", new JSONArray()
                             .put(new JSONObject().put("Type", "search").put("Url", search.searchUrl()))
                             .put(new JSONObject().put("Type", "localsuggest").put("Url", search.suggestUrl()))
                             .put(new JSONObject().put("Type", "keep").put("Url", keep.listUrl()))
                             .put(new JSONObject().put("Type", "yolp_keep_v4").put("Url", keep.listUrl()))
                             .put(new JSONObject().put("Type", "keepitem").put("Url", keep.itemUrl()))))).toString())) {
            // The token expires within the hour, so the app refreshes it before it uses it again.
            signIn.setExpiresIn(600);
            YConnectServer.setBaseUrl(signIn.baseUrl());
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = SideMenuTest.start();
            idleUntil(() -> keep.itemUrl().equals(AppInfo.API.getUrl("keepitem")));

            // the user signs in from the menu's sign-in row
            openMenuRow(activity, row -> row.getType() == MenuItem2.ItemType.FOOTER);
            SideMenuTest.signInOnThePage(activity, signIn);
            assertTrue(activity.isLoggedIn());

            // searches "ramen" and opens the detail of Ramen Jiro
            View detail = searchAndOpenTheSecond(activity, "ramen");
            assertEquals("Ramen Jiro", text(detail.findViewById(R.id.detail_textview_name)));

            // keeps it: the server holds it, the app says so and its button now removes it
            View keepButton = detail.findViewById(R.id.favoriteView);
            idleUntil(keepButton::isShown);
            Taps.tap(keepButton);
            idleUntil(() -> "スポットの登録に成功しました".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Ramen Jiro", keep.spotsOf("hanako").get(0).getString("name"));
            assertEquals("スポットの登録に成功しました", ShadowToast.getTextOfLatestToast());
            assertEquals(activity.getString(R.string.spot_keep_delete), text(keepButton.findViewById(R.id.text)));

            // searched again, the detail asks the server and shows the place kept
            backToTheMap(activity);
            searchAndOpenTheSecond(activity, "ramen");
            View again = activity.getShownFragment().requireView().findViewById(R.id.favoriteView);
            idleUntil(() -> again.isShown() && activity.getString(R.string.spot_keep_delete).equals(
                    ((TextView) again.findViewById(R.id.text)).getText().toString()));
            assertEquals(activity.getString(R.string.spot_keep_delete), text(again.findViewById(R.id.text)));
            Taps.screenshot(again, "poi_detail_kept");

            // back on the map, favourites list it
            backToTheMap(activity);
            openMenuRow(activity, row -> UIFragmentType.FAVORITE_LOCATION.name().equals(row.getKey()));
            ListView spots = activity.findViewById(R.id.listViewRegisteredSpot);
            idleUntil(() -> spots.getChildCount() > 0);
            assertEquals("Ramen Jiro", text(spots.getChildAt(0).findViewById(R.id.marker_name)));
            Taps.screenshot(spots, "favourites_kept");

            // renames it in the edit mode: the row's name area opens the name dialog
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationTxtEdit));
            ShadowLooper.idleMainLooper();
            Taps.screenshot(spots, "favourites_edit");
            Taps.tap(spots.getChildAt(0).findViewById(R.id.item_area_frame));
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText name = findEditText(rename.getWindow().getDecorView());
            assertEquals("Ramen Jiro", name.getText().toString());
            name.setText("Ramen Jiro Mita");
            // its buttons' labels are hidden strings (blank), so the dialog hides them: clicked as a tap would
            rename.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleUntil(() -> "Ramen Jiro Mita".equals(keep.spotsOf("hanako").get(0).optString("name"))
                    && "登録スポットの編集に成功しました".equals(ShadowToast.getTextOfLatestToast()));
            SideMenuTest.frames(activity);
            assertEquals("Ramen Jiro Mita", text(spots.getChildAt(0).findViewById(R.id.marker_name)));

            // out of the edit mode, the row routes to it
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationTxtEdit));
            Taps.tap(spots.getChildAt(0).findViewById(R.id.item_area_frame));
            assertEquals(UIFragmentType.ROUTE_SELECT, activity.getCurrentFragmentType());
            assertEquals("Ramen Jiro Mita", activity.getDestinations().get(activity.getDestinations().size() - 1).getName());
            backToTheMap(activity);
            openMenuRow(activity, row -> UIFragmentType.FAVORITE_LOCATION.name().equals(row.getKey()));
            ListView favourites = activity.findViewById(R.id.listViewRegisteredSpot);
            idleUntil(() -> favourites.getChildCount() > 0);
            assertFalse(activity.findViewById(R.id.fragmentFavoriteLocationBtnLogin).isShown()); // signed in
            Taps.tap(activity.findViewById(R.id.fragmentFavoriteLocationTxtEdit));

            // deletes it: the row's delete area, then the dialog (titled with its name)'s delete button
            Taps.tap(favourites.getChildAt(0).findViewById(R.id.garbage_container));
            AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(delete).getTitle()).contains("Ramen Jiro Mita"));
            delete.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleUntil(() -> keep.spotsOf("hanako").isEmpty() && !favourites.isShown());
            SideMenuTest.frames(activity);
            assertTrue(keep.spotsOf("hanako").isEmpty());
            Taps.assertOnScreen(activity.findViewById(R.id.fragmentFavoriteLocationTxtNoDataMessage));

            // the server withdraws the sign-in: the detail's keep is refused, and the app says so once
            signIn.revoke("hanako");
            backToTheMap(activity);
            View refused = searchAndOpenTheSecond(activity, "ramen").findViewById(R.id.favoriteView);
            String failed = "Sorry, Refreshing YConnect token is FAILED.";
            idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast())); // the detail's check of the spot
            int notices = ShadowToast.shownToastCount();
            Taps.tap(refused);
            idleUntil(() -> signIn.refusedGrants() == 2 && ShadowToast.shownToastCount() > notices);
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(2, signIn.refusedGrants());
            assertEquals(notices + 1, ShadowToast.shownToastCount());
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
            assertTrue(keep.spotsOf("hanako").isEmpty());
        }
    }

    @Test
    public void aSearchedPlaceWithAGidButNoUidIsKeptFromItsDetailAndShowsKeptWhenOpenedAgain() throws Exception {
        try (SignInServerStub signIn = new SignInServerStub();
             KeepServerStub keep = new KeepServerStub(signIn);
             LocalSearchStub search = new LocalSearchStub()
                     .add(new Place("Ramen Taro", "らーめんたろう", "東京都千代田区丸の内1-1", "13101", "0101", 35.6812, 139.7671))
                     .add(new Place("Ramen Jiro", "らーめんじろう", "東京都港区三田2-16", "13103", "0101", 35.6480, 139.7410).withGid("jiro01"));
             AppInfoServerStub appInfo = new AppInfoServerStub(new JSONObject().put("Result", new JSONArray().put(new JSONObject()
                     .put("Category", "app_url").put("Urls", new JSONArray()
                             .put(new JSONObject().put("Type", "search").put("Url", search.searchUrl()))
                             .put(new JSONObject().put("Type", "poiinfo").put("Url", search.poiInfoUrl()))
                             .put(new JSONObject().put("Type", "keep").put("Url", keep.listUrl()))
                             .put(new JSONObject().put("Type", "yolp_keep_v4").put("Url", keep.listUrl()))
                             .put(new JSONObject().put("Type", "keepitem").put("Url", keep.itemUrl()))))).toString())) {
            YConnectServer.setBaseUrl(signIn.baseUrl());
            System.setProperty("appinfo.url", appInfo.url());
            MainActivity activity = SideMenuTest.start();
            idleUntil(() -> keep.itemUrl().equals(AppInfo.API.getUrl("keepitem")));
            openMenuRow(activity, row -> row.getType() == MenuItem2.ItemType.FOOTER);
            SideMenuTest.signInOnThePage(activity, signIn);

            // the detail of Ramen Jiro (a gid, no uid) shows its image; kept, it shows kept when opened again
            View detail = searchAndOpenTheSecond(activity, "ramen");
            ViewGroup images = detail.findViewById(R.id.imgScrollLayout);
            idleUntil(() -> images.getChildCount() == 1 && images.isShown());
            Taps.screenshot(Taps.assertOnScreen(images.getChildAt(0)), "poi_detail_image");
            Taps.tap(detail.findViewById(R.id.favoriteView));
            idleUntil(() -> "スポットの登録に成功しました".equals(ShadowToast.getTextOfLatestToast()));
            backToTheMap(activity);
            View again = searchAndOpenTheSecond(activity, "ramen").findViewById(R.id.favoriteView);
            idleUntil(() -> again.isShown() && activity.getString(R.string.spot_keep_delete).equals(
                    ((TextView) again.findViewById(R.id.text)).getText().toString()));
            assertEquals(activity.getString(R.string.spot_keep_delete), text(again.findViewById(R.id.text)));
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
