package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.Taps;
import jp.co.weltalin.android.apps.navi.connection.specific.APISearch;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIconRepository;
import jp.co.weltalin.android.apps.navi.ui.components.InputAppbar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleLabel;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleList;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.json.JSONObject;
import tellano.EvnoNixState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

/**
 * The search, place, notice and settings screens open from the launched MainActivity as the app
 * opens them: showFragment with their UIFragmentType puts the screen, with its view, on top.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPlaceScreensTest {

    private static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View open(UIFragmentType type) {
        return shown(launch(), type);
    }

    private static View shown(MainActivity activity, UIFragmentType type) {
        activity.showFragment(type);
        ShadowLooper.idleMainLooper();
        return activity.getCurrentFragmentType() == type ? activity.getShownFragment().getView() : null;
    }

    @Test public void addressSelect() { assertNotNull(open(UIFragmentType.ADDRESS_SELECT)); }
    @Test public void locationSearch() { assertNotNull(open(UIFragmentType.LOCATION_SEARCH)); }
    @Test public void notificationDetail() { assertNotNull(open(UIFragmentType.NOTIFICATION_DETAIL)); }
    @Test public void domicileRegister() { assertNotNull(open(UIFragmentType.DOMICILE_REGISTER)); }
    @Test public void domicileAddressSelect() { assertNotNull(open(UIFragmentType.DOMICILE_ADDRESS_SELECT)); }
    @Test public void workPlaceRegister() { assertNotNull(open(UIFragmentType.WORKPLACE_REGISTER)); }
    @Test public void workPlaceMenu() { assertNotNull(open(UIFragmentType.WORKPLACE_MENU)); }
    @Test public void workPlaceAddressSelect() { assertNotNull(open(UIFragmentType.WORKPLACE_ADDRESS_SELECT)); }
    @Test public void brandIconConfig() { assertNotNull(open(UIFragmentType.BRANDICON_CONFIG)); }

    @Test public void debugMenuListsItsSwitchesAndScores() {
        ListView list = open(UIFragmentType.DEBUG_MENU).findViewById(R.id.itemList);
        assertEquals(15, list.getAdapter().getCount());
    }

    /** A result picked on the search screen: the search condition holds the results and the position. */
    @Test public void poiDetailShowsThePickedResult() throws Exception {
        MainActivity activity = launch();
        ArrayList<SearchedData> results = new ArrayList<>();
        results.add(new SearchedData(new JSONObject(
                "{\"name\":\"Tower\",\"address\":\"Minato\",\"coordinates\":{\"lat\":35.65,\"lon\":139.74}}"), true));
        SearchCondition condition = new SearchCondition();
        condition.setResults(results);
        condition.setPosition(0);
        activity.setSearchCondition(condition);
        TextView name = shown(activity, UIFragmentType.POI_DETAIL).findViewById(R.id.detail_textview_name);
        assertEquals("Tower", name.getText().toString());
    }

    /** A place that was closed yesterday (no hours that day) reads today's hours. */
    @Test public void placeClosedYesterdayReadsTodaysHours() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        JSONObject hours = new JSONObject()
                .put(APISearch.API.formatDateStr(yesterday.getTimeInMillis()), new JSONObject("{\"time\":[],\"businessHoliday\":true}"))
                .put(APISearch.API.formatDateStr(System.currentTimeMillis()), new JSONObject("{\"time\":[],\"openTwentyFourHours\":true}"));
        SearchedData place = new SearchedData(new JSONObject().put("name", "Cafe").put("businessHour", hours), true);
        assertEquals(SearchedData.BusinessOpenType.BUSINESS_OPEN_24_HOURS, place.getOpenType());
    }

    /** A tap on a brand group of the first layer opens its icons (assets/icon.json). */
    @Test public void brandIconSecondLayerShowsTheTappedGroup() {
        MainActivity activity = launch();
        ListView groups = shown(activity, UIFragmentType.BRANDICON_CONFIG).findViewById(R.id.brand_icon_list_view);
        Taps.tapItem(groups, 0);
        assertEquals(UIFragmentType.BRANDICON_CONFIG_SECOND, activity.getCurrentFragmentType());
        SimpleAppBar bar = activity.getShownFragment().requireView().findViewById(R.id.app_bar);
        SimpleLabel title = bar.findViewById(R.id.simple_alternative_label);
        assertEquals("ガソリンスタンド", title.getText());
    }

    /** A group whose icons are all shown (here by a voice command) opens with the button that hides them. */
    @Test public void brandIconSecondLayerOffersToHideAGroupAllShown() {
        MainActivity activity = launch();
        ListView groups = shown(activity, UIFragmentType.BRANDICON_CONFIG).findViewById(R.id.brand_icon_list_view);
        ArrayList<Long> codes = new ArrayList<>();
        for (BrandIcon icon : BrandIconRepository.getInstance(activity.getAssets()).getAllIconItems()) {
            codes.add(Long.parseLong(icon.getCode()));
        }
        activity.setMapIcons(codes, new ArrayList<>(), new ArrayList<>());
        Taps.tapItem(groups, 0);
        SimpleButton button = activity.getShownFragment().requireView().findViewById(R.id.hole_item);
        assertEquals(activity.getString(R.string.hide_icon), button.getText());
    }

    /** Its rows come from ItemListAdapter; the second registers home by address. */
    @Test public void domicileMenuByAddressOpensTheAddressSelect() {
        MainActivity activity = launch();
        SimpleList list = shown(activity, UIFragmentType.DOMICILE_MENU).findViewById(R.id.search_id_01f9);
        ListView rows = list.getListView();
        Taps.tapItem(rows, 1);
        assertEquals(UIFragmentType.DOMICILE_ADDRESS_SELECT, activity.getCurrentFragmentType());
    }

    /** The search key of the keyboard searches the typed word on the results screen. */
    @Test public void keywordSelectSearchesTheTypedWord() {
        MainActivity activity = launch();
        InputAppbar bar = shown(activity, UIFragmentType.KEYWORD_SELECT).findViewById(R.id.keywordSelectHeader);
        android.widget.EditText box = bar.getInputBox().getEditView();
        box.setText("ramen");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.LOCATION_SEARCH, activity.getCurrentFragmentType());
        assertEquals("ramen", activity.getSearchCondition().getLabel());
    }

    @Test public void destinationHistorySaysWhenThereIsNone() {
        View view = open(UIFragmentType.DESTINATION_HISTORY);
        assertEquals(View.VISIBLE, view.findViewById(R.id.destinationhistory_nohistory).getVisibility());
    }

    /** The window moved (a change that keeps the activity) while the car kit is connected and there is no history. */
    @Test public void destinationHistoryWithNoneStaysWhenTheWindowMovesWithTheCarKitConnected() {
        EvnoNixState.connected = true;
        try {
            MainActivity activity = launch();
            shown(activity, UIFragmentType.DESTINATION_HISTORY);
            moveWindow(activity);
            assertEquals(UIFragmentType.DESTINATION_HISTORY, activity.getCurrentFragmentType());
        } finally {
            EvnoNixState.connected = false;
        }
    }

    /** The app's window moved in multi-window: a window-only change, which the activity takes without being made again. */
    private static void moveWindow(MainActivity activity) {
        Configuration moved = new Configuration(activity.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(moved, "windowConfiguration"), "setBounds",
                ReflectionHelpers.ClassParameter.from(Rect.class, new Rect(10, 10, 490, 790)));
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.configurationChange(moved);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Signed out, the saved spots ask for a login. */
    @Test public void favoriteLocationAsksToLogIn() {
        View view = open(UIFragmentType.FAVORITE_LOCATION);
        assertEquals(View.VISIBLE, view.findViewById(R.id.fragmentFavoriteLocationBtnLogin).getVisibility());
    }

    /** Signed out, so no spots are listed, the window moved while the car kit is connected. */
    @Test public void favoriteLocationUnlistedStaysWhenTheWindowMovesWithTheCarKitConnected() {
        EvnoNixState.connected = true;
        try {
            MainActivity activity = launch();
            shown(activity, UIFragmentType.FAVORITE_LOCATION);
            moveWindow(activity);
            assertEquals(UIFragmentType.FAVORITE_LOCATION, activity.getCurrentFragmentType());
        } finally {
            EvnoNixState.connected = false;
        }
    }

    /** The drive record switch, turned on its row, is saved where the drive SDK reads it when the settings screen is left. */
    @Test public void configSavesTheDriveRecordSwitchOnLeaving() {
        MainActivity activity = launch();
        ListView list = shown(activity, UIFragmentType.CONFIG).findViewById(R.id.configuration_list);
        String title = activity.getString(R.string.drive_record_title);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            ShadowLooper.idleMainLooper();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            TextView text = row.findViewById(R.id.text);
            if (text != null && title.contentEquals(text.getText())) {
                Taps.tap(row.findViewById(R.id.item_check));
                break;
            }
        }
        Taps.tap(activity.findViewById(R.id.simple_alternative_back));
        assertEquals(UIFragmentType.NORMAL_DRIVE, activity.getCurrentFragmentType());
        assertEquals(true, app.beacon4.DriveInsuranceManager.INSTANCE.getApplicationConfig().enableDriveRecord().get());
    }
}
