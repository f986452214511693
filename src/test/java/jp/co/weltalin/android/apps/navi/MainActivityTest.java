package jp.co.weltalin.android.apps.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.database.AreaPair;
import app.database.NotificationEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void launchesWithMapScreenContainersAndClosedMenu() {
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.map_fragment));
        assertNotNull(activity.findViewById(R.id.ui_fragment_container));
        assertNotNull(activity.findViewById(R.id.banner_fragment));
        assertTrue(activity.isDrawerClosed());
        assertTrue(activity.isForeground());
        assertFalse(activity.isNaviRunning());
    }

    @Test
    public void showFragmentStacksAndPopFragmentGoesBack() {
        MainActivity activity = launch();
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        activity.changeFragment(first);
        ShadowLooper.idleMainLooper();
        assertSame(first, activity.getShownFragment());
        assertFalse(activity.canPopFragment());

        activity.showFragment(second);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(second, activity.getShownFragment());
        assertTrue(activity.canPopFragment());

        activity.popFragment();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(first, activity.getShownFragment());
        assertFalse(activity.canPopFragment());
    }

    @Test
    public void startNavigationRefusesWithoutASearchedRouteAndStopNaviEndsIt() {
        MainActivity activity = launch();
        // No route searched: the engine has none to guide on.
        assertFalse(activity.startNavigation());
        assertFalse(activity.isNavigating());
        activity.stopNavi();
        assertFalse(activity.isNaviRunning());
    }

    @Test
    public void addressListsGoDownAndBackUpTheChosenAreas() {
        MainActivity activity = launch();
        AreaPair prefecture = new AreaPair("13", null);
        AreaPair city = new AreaPair("13101", null);
        activity.pushAddressArea(prefecture);
        activity.pushAddressArea(city);
        assertSame(city, activity.getAreaPair());
        activity.popSelectedArea();
        assertSame(prefecture, activity.getAddressArea());
        activity.resetAddressSelect();
        assertNull(activity.getSelectedArea());
    }

    @Test
    public void unreadNoticesAreCountedUntilMarkedRead() {
        MainActivity activity = launch();
        NotificationEntry read = new NotificationEntry("a", "1", 0L, null, null, null, null, null, 1L);
        NotificationEntry unread = new NotificationEntry("b", "2", 0L, null, null, null, null, null, 0L);
        activity.setNoticeList(new ArrayList<>(Arrays.asList(read, unread)));
        assertEquals(1, activity.getUnreadNotificationCount());
        activity.markNoticeRead(unread);
        assertEquals(0, activity.getUnreadNotificationCount());
    }

    @Test
    public void resetSearchStateEndsThePointChangeAndTheAddressLists() {
        MainActivity activity = launch();
        activity.setRoutePointChangeMode(jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode.GOAL_POINT_ADD);
        activity.pushAddressArea(new AreaPair("13", null));
        assertTrue(activity.isSearchMode());
        activity.resetSearchState();
        assertFalse(activity.isSearchMode());
        assertNull(activity.getAddressArea());
    }
}
