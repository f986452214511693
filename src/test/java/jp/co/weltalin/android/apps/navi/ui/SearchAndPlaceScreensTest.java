package jp.co.weltalin.android.apps.navi.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;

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

    private static View open(UIFragmentType type) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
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
    @Test public void domicileMenu() { assertNotNull(open(UIFragmentType.DOMICILE_MENU)); }
    @Test public void domicileAddressSelect() { assertNotNull(open(UIFragmentType.DOMICILE_ADDRESS_SELECT)); }
    @Test public void workPlaceRegister() { assertNotNull(open(UIFragmentType.WORKPLACE_REGISTER)); }
    @Test public void workPlaceAddressSelect() { assertNotNull(open(UIFragmentType.WORKPLACE_ADDRESS_SELECT)); }
    @Test public void brandIconConfig() { assertNotNull(open(UIFragmentType.BRANDICON_CONFIG)); }
    @Test public void selectStandardCarIcon() { assertNotNull(open(UIFragmentType.SELECT_STANDARD_CAR_ICON)); }
}
