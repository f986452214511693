package jp.co.weltalin.android.apps.navi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayDeque;

import app.database.AreaPair;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;

/**
 * The launcher activity. It holds the map, the screen (UI) fragment shown over it with a back stack
 * of the screens opened on top of one another, the banners, the side menu in a drawer, and the
 * state of route search and guidance that the screens share.
 */
public class MainActivity extends LifeCycleObservableActivity {

    /** The container of the screen (UI) fragments. */
    public static final int UI_FRAGMENT_CONTAINER = R.id.ui_fragment_container;

    private DrawerLayout mDrawerLayout;
    private View mCoverView;

    /** Guidance is running (from startNavigation until stopNavi). */
    private boolean mNaviRunning = false;
    /** A route search is required before the next guidance (the route points changed). */
    private boolean mRouteSearchRequired = false;
    /** A route calculation was asked for and has not been answered yet. */
    private boolean mRouteCalcPending = false;
    /** Index of the route point (departure, via points, destination) being edited. */
    private int mTargetPointIndex = 0;
    /** Departure or arrival time chosen for the route search (epoch millis, 0 = now). */
    private long mRouteTime = 0;
    /** Whether the route time is the departure, the arrival or now. */
    private RouteTimeType mRouteTimeType = RouteTimeType.CURRENT;
    /** Options of the keyword search (history, suggestions) that the next search screen uses. */
    private SearchOptions mSearchOptions = null;
    /** Areas chosen so far while drilling down the address lists (prefecture, city, ...). */
    private final ArrayDeque<AreaPair> mAddressAreas = new ArrayDeque<>();
    /** The address lists start again from the top the next time they are shown. */
    private boolean mAddressSelectReset = false;
    /** Horizontal scroll of the keyword search's category bar, kept across its screens. */
    private int mScrollX = 0;
    /** The settings screen scrolls back to where it was when it is shown again. */
    private boolean mRestoreConfigScroll = false;
    /** Drive mode (the simplified screen while driving) is on. */
    private boolean mDriveMode = false;
    /** Start time of the guidance chosen on the route select screen (epoch millis, 0 = now). */
    private long mNaviStartTime = 0;
    /** Distance left to the destination in metres; negative when not known. */
    private double mRemainingDistance = -1.;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mCoverView = findViewById(R.id.main_cover_view);
    }

    /* ==============================
     *     Screen (UI) fragments
     * ============================== */

    /**
     * Shows the fragment over the current screen; popFragment() goes back to the current one.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(UI_FRAGMENT_CONTAINER, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Replaces the current screen with the fragment, leaving the back stack as it is.
     */
    public void changeFragment(Fragment fragment) {
        replaceLifecycle(UI_FRAGMENT_CONTAINER, fragment);
    }

    /**
     * Goes back to the screen under the current one, if there is one.
     */
    public void popFragment() {
        if (canPopFragment()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    public boolean canPopFragment() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * The screen (UI) fragment now shown, or null before the first one.
     */
    @Nullable
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(UI_FRAGMENT_CONTAINER);
    }

    @Override
    public void onBackPressed() {
        if (!isDrawerClosed()) {
            closeDrawer();
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /* ==============================
     *        Menu and overlay
     * ============================== */

    public void openMenu() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public boolean isDrawerClosed() {
        return !mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Shows or hides the cover drawn over the screen while the bottom navigation is open.
     */
    public void setOverlayVisible(boolean visible) {
        mCoverView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the cover and dismisses the dialogs shown over the screen, before the app is sent to
     * another screen from outside (an intent or a notification).
     */
    public void dismissOverlays() {
        setOverlayVisible(false);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Opens the URL in the browser (or the app that answers it).
     */
    public void openExternalUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens this URL.
        }
    }

    public boolean isForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    public boolean isBackground() {
        return !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /* ==============================
     *     Route search and guidance
     * ============================== */

    /**
     * Starts guidance on the searched route.
     * @return false when guidance is already running
     */
    public boolean startNavigation() {
        if (mNaviRunning) {
            return false;
        }
        mNaviRunning = true;
        return true;
    }

    /**
     * Stops guidance and forgets the distance left and any pending route calculation.
     */
    public void stopNavi() {
        mNaviRunning = false;
        mRouteCalcPending = false;
        mRemainingDistance = -1.;
    }

    public boolean isNaviRunning() {
        return mNaviRunning;
    }

    public boolean isNavigating() {
        return mNaviRunning;
    }

    /**
     * Marks that the route points changed, so the route is searched again. The screens call it
     * under several names.
     */
    public void setRouteSearchRequired(boolean required) {
        mRouteSearchRequired = required;
    }

    public void setRouteSearchFlag(boolean required) {
        setRouteSearchRequired(required);
    }

    public void setRouteUpdated(boolean updated) {
        setRouteSearchRequired(updated);
    }

    public void setRouteChanged(boolean changed) {
        setRouteSearchRequired(changed);
    }

    /**
     * Forgets the route being prepared: its pending search, the point being edited and the time.
     */
    public void clearRouteState() {
        mRouteSearchRequired = false;
        mRouteCalcPending = false;
        mTargetPointIndex = 0;
        mRouteTime = 0;
        mRouteTimeType = RouteTimeType.CURRENT;
        mNaviStartTime = 0;
    }

    public void setRouteCalcPending(boolean pending) {
        mRouteCalcPending = pending;
    }

    public boolean isRouteCalcPending() {
        return mRouteCalcPending;
    }

    public void setTargetPointIndex(int index) {
        mTargetPointIndex = index;
    }

    public void setSelectedPointIndex(int index) {
        setTargetPointIndex(index);
    }

    public void setRouteTime(long routeTime) {
        mRouteTime = routeTime;
    }

    public void setRouteTimeMillis(long routeTime) {
        setRouteTime(routeTime);
    }

    public long getRouteTime() {
        return mRouteTime;
    }

    public void setRouteTimeType(RouteTimeType routeTimeType) {
        mRouteTimeType = routeTimeType;
    }

    public RouteTimeType getRouteTimeType() {
        return mRouteTimeType;
    }

    /* ==============================
     *     Keyword and address search
     * ============================== */

    public void setSearchOptions(SearchOptions searchOptions) {
        mSearchOptions = searchOptions;
    }

    public void setKeywordSelectCondition(SearchOptions searchOptions) {
        setSearchOptions(searchOptions);
    }

    public SearchOptions getKeywordSelectCondition() {
        return mSearchOptions;
    }

    public void setScrollPosition(int scrollX) {
        mScrollX = scrollX;
    }

    public int getSavedScrollX() {
        return mScrollX;
    }

    public void setShouldRestoreConfigScroll(boolean restore) {
        mRestoreConfigScroll = restore;
    }

    public boolean shouldRestoreConfigScroll() {
        return mRestoreConfigScroll;
    }

    /**
     * Goes one level down the address lists with the chosen area.
     */
    public void pushAddressArea(AreaPair area) {
        mAddressAreas.push(area);
    }

    public void setSelectedArea(AreaPair area) {
        pushAddressArea(area);
    }

    /**
     * The area chosen last, or null at the top of the address lists.
     */
    public AreaPair getAddressArea() {
        return mAddressAreas.peek();
    }

    public AreaPair getAreaPair() {
        return getAddressArea();
    }

    public AreaPair getSelectedArea() {
        return getAddressArea();
    }

    public AreaPair getDomicileAreaPair() {
        return getAddressArea();
    }

    /**
     * Goes one level back up the address lists.
     */
    public void popSelectedArea() {
        mAddressAreas.poll();
    }

    public void setSelectedAddress(AreaPair area) {
        pushAddressArea(area);
    }

    public AreaPair getSelectedAddress() {
        return getAddressArea();
    }

    public void popSelectedAddress() {
        popSelectedArea();
    }

    public void resetAddressSelect() {
        mAddressAreas.clear();
    }

    public void clearAddressSelectHistory() {
        resetAddressSelect();
    }

    public void setAddressSelectReset(boolean reset) {
        mAddressSelectReset = reset;
    }

    public boolean isAddressSelectReset() {
        return mAddressSelectReset;
    }

    public boolean isDriveMode() {
        return mDriveMode;
    }

    /**
     * Turns drive mode on or off.
     * @param enabled drive mode on
     * @param byUser the user asked for it (not restored from the settings)
     */
    public void setDriveModeService(boolean enabled, boolean byUser) {
        mDriveMode = enabled;
    }

    public void setNaviStartTime(long naviStartTime) {
        mNaviStartTime = naviStartTime;
    }

    public long getNaviStartTime() {
        return mNaviStartTime;
    }

    public void setRemainingDistance(double remainingDistance) {
        mRemainingDistance = remainingDistance;
    }

    public double getRemainingDistance() {
        return mRemainingDistance;
    }
}
