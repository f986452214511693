package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleLabel;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleList;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        return activity.getCurrentFragmentType() == type ? activity.getCurrentFragment().getView() : null;
    }

    @Test public void keywordSelect() { assertNotNull(open(UIFragmentType.KEYWORD_SELECT)); }
    @Test public void addressSelect() { assertNotNull(open(UIFragmentType.ADDRESS_SELECT)); }
    @Test public void locationSearch() { assertNotNull(open(UIFragmentType.LOCATION_SEARCH)); }
    @Test public void notification() { assertNotNull(open(UIFragmentType.NOTIFICATION)); }
    @Test public void notificationDetail() { assertNotNull(open(UIFragmentType.NOTIFICATION_DETAIL)); }
    @Test public void config() { assertNotNull(open(UIFragmentType.CONFIG)); }
    @Test public void destinationHistory() { assertNotNull(open(UIFragmentType.DESTINATION_HISTORY)); }
    @Test public void favoriteLocation() { assertNotNull(open(UIFragmentType.FAVORITE_LOCATION)); }
    @Test public void domicileRegister() { assertNotNull(open(UIFragmentType.DOMICILE_REGISTER)); }
    @Test public void domicileAddressSelect() { assertNotNull(open(UIFragmentType.DOMICILE_ADDRESS_SELECT)); }
    @Test public void workPlaceRegister() { assertNotNull(open(UIFragmentType.WORKPLACE_REGISTER)); }
    @Test public void workPlaceMenu() { assertNotNull(open(UIFragmentType.WORKPLACE_MENU)); }
    @Test public void workPlaceAddressSelect() { assertNotNull(open(UIFragmentType.WORKPLACE_ADDRESS_SELECT)); }
    @Test public void brandIconConfig() { assertNotNull(open(UIFragmentType.BRANDICON_CONFIG)); }
    @Test public void selectStandardCarIcon() { assertNotNull(open(UIFragmentType.SELECT_STANDARD_CAR_ICON)); }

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

    /** A tap on a brand group of the first layer opens its icons (assets/icon.json). */
    @Test public void brandIconSecondLayerShowsTheTappedGroup() {
        MainActivity activity = launch();
        ListView groups = shown(activity, UIFragmentType.BRANDICON_CONFIG).findViewById(R.id.brand_icon_list_view);
        groups.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.BRANDICON_CONFIG_SECOND, activity.getCurrentFragmentType());
        SimpleAppBar bar = activity.getCurrentFragment().requireView().findViewById(R.id.app_bar);
        SimpleLabel title = bar.findViewById(R.id.simple_alternative_label);
        assertEquals("ガソリンスタンド", title.getText());
    }

    /** Its rows come from ItemListAdapter; the second registers home by address. */
    @Test public void domicileMenuByAddressOpensTheAddressSelect() {
        MainActivity activity = launch();
        SimpleList list = shown(activity, UIFragmentType.DOMICILE_MENU).findViewById(R.id.search_id_01f9);
        ListView rows = list.getListView();
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(UIFragmentType.DOMICILE_ADDRESS_SELECT, activity.getCurrentFragmentType());
    }
}
