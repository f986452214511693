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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.database.AreaPair;
import app.nav.intent.UrlSchemeRouter;
import app.navi.history.NaviController;
import app.database.NotificationEntry;
import beacon2.ActionLogger;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgViews;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.ui.webView.WebViewConfig;
import jp.co.weltalin.android.customlog.CustomLogSender;
import jp.co.weltalin.yconnect.YJLoginManager;
import tellano.EvnoNixState;
import jp.co.weltalin.android.apps.navi.banner.BannerFragment;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.map.MapFragment;
import jp.co.weltalin.android.apps.navi.ui.FragmentTypeChangeEvent;
import jp.co.weltalin.android.apps.navi.ui.UIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;

import org.greenrobot.eventbus.EventBus;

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
    /** The emergency (disaster) information shown over the map. */
    private EmgViews mEmgViews;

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
        mEmgViews = findViewById(R.id.emg_views);

        NaviController.init(getApplicationContext());
        MainActivityHolder.initialize(this, NaviController.instance);
        if (savedInstanceState == null) {
            // The map under the screens and the banners over them, then the fragments that
            // NaviFragments keeps (voice operation, device check) in the same transaction.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_fragment, new MapFragment())
                    .replace(R.id.banner_fragment, new BannerFragment())
                    .commitNow();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NaviFragments.initFragments(transaction);
        transaction.commitNow();
        if (savedInstanceState == null) {
            // The first screen is a dummy that pops itself, which shows the default screen.
            UIFragmentManager.INSTANCE.clearTransitHistory();
            showFragment(UIFragmentType.START_DUMMY);
            handleUrlScheme(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleUrlScheme(intent);
    }

    /**
     * Answers the intent that opened the app (a yjcarnavi: or geo: link, or the launcher).
     */
    private void handleUrlScheme(Intent intent) {
        UrlSchemeRouter.createHandler(intent).handle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showScreenOfHistory();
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

    /**
     * The class of the screen (UI) fragment now shown, whose name the debug logs write; null
     * before the first one.
     */
    @Nullable
    public Class<? extends Fragment> getCurrentLayer() {
        Fragment fragment = getCurrentFragment();
        return fragment == null ? null : fragment.getClass();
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
        } else if (mCurrentUIFragment != null) {
            // Each screen decides where back goes (most pop to the screen before them).
            mCurrentUIFragment.onBackPressed();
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

    /** Opens the side menu (the name the brand icon settings use). */
    public void showMenu() {
        openMenu();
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

    public void popAddressArea() {
        popSelectedArea();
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

    /* ==============================
     *     Route points being edited
     * ============================== */

    /** Which route point the search screens change when a place is chosen (none: a new route). */
    private RoutePointChangeMode mRoutePointChangeMode = RoutePointChangeMode.NONE;

    public void setRoutePointChangeMode(RoutePointChangeMode mode) {
        mRoutePointChangeMode = mode == null ? RoutePointChangeMode.NONE : mode;
    }

    public RoutePointChangeMode getRoutePointChangeMode() {
        return mRoutePointChangeMode;
    }

    /**
     * A search for a place is under way: a route point is being chosen or changed.
     */
    public boolean isSearchMode() {
        return mRoutePointChangeMode != RoutePointChangeMode.NONE;
    }

    /**
     * Forgets the search being prepared before a new one starts from a menu: no route point is
     * being changed, no keyword search options, the address lists from the top.
     */
    public void resetSearchState() {
        setRoutePointChangeMode(RoutePointChangeMode.NONE);
        mSearchOptions = null;
        resetAddressSelect();
    }

    /* ==============================
     *  Requests that the route select screen answers when it is shown
     * ============================== */

    private boolean mAddViaPointRequested = false;
    private boolean mJtisOnOffRequested = false;
    private boolean mMyRouteManualRequested = false;
    private boolean mNormalRouteRequested = false;
    private boolean mPassPointEditing = false;
    private boolean mRouteSelectRequested = false;
    private boolean mRouteSelectMode = false;

    public void setAddViaPointRequest(boolean requested) {
        mAddViaPointRequested = requested;
    }

    public boolean isAddViaPointRequested() {
        return mAddViaPointRequested;
    }

    public void setJtisOnOffRequest(boolean requested) {
        mJtisOnOffRequested = requested;
    }

    public boolean isJtisOnOffRequested() {
        return mJtisOnOffRequested;
    }

    public void setMyRouteManualRequest(boolean requested) {
        mMyRouteManualRequested = requested;
    }

    public boolean isMyRouteManualRequested() {
        return mMyRouteManualRequested;
    }

    public void setNormalRouteRequest(boolean requested) {
        mNormalRouteRequested = requested;
    }

    public boolean isNormalRouteRequested() {
        return mNormalRouteRequested;
    }

    public void setPassPointEditing(boolean editing) {
        mPassPointEditing = editing;
    }

    public boolean isPassPointEditing() {
        return mPassPointEditing;
    }

    /** The route select screen is asked for (the screens set it under several names). */
    public void setRouteSelectRequested(boolean requested) {
        mRouteSelectRequested = requested;
    }

    public void setRouteRequested(boolean requested) {
        setRouteSelectRequested(requested);
    }

    public boolean isRouteSelectRequested() {
        return mRouteSelectRequested;
    }

    /** The map shows the route being chosen rather than the plain map. */
    public void setRouteSelectMode(boolean routeSelectMode) {
        mRouteSelectMode = routeSelectMode;
    }

    public boolean isRouteSelectMode() {
        return mRouteSelectMode;
    }

    /** The route select screen is up (the VICS button asked it to show the jam times). */
    private boolean mRouteSelectShown = false;
    /** The time that the VICS jam information is given for, as the VICS button shows it. */
    @Nullable
    private String mRouteTimeText = null;

    public void setRouteSelectShown(boolean shown) {
        mRouteSelectShown = shown;
    }

    public boolean isRouteSelectShown() {
        return mRouteSelectShown;
    }

    public void setRouteTimeText(@Nullable String text) {
        mRouteTimeText = text;
    }

    @Nullable
    public String getRouteTimeText() {
        return mRouteTimeText;
    }

    /**
     * The map is drawn in its night colours whatever the place and time: the app shows in dark mode.
     */
    public boolean isNightModeForced() {
        return DarkModeUtil.INSTANCE.isDarkMode();
    }

    /** The route is searched again before the next guidance (names the screens use). */
    public void setNeedsRouteSearch(boolean needed) {
        setRouteSearchRequired(needed);
    }

    public void setRouteSearchPending(boolean pending) {
        setRouteSearchRequired(pending);
    }

    public boolean isRouteSearchRequired() {
        return mRouteSearchRequired;
    }

    /* ==============================
     *            Guidance
     * ============================== */

    /** The latest guidance state that the navigation screens were given. */
    @Nullable
    private YNNaviWrapper.GuidanceSnapshot mGuidanceSnapshot = null;

    public void setGuidanceSnapshot(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        mGuidanceSnapshot = snapshot;
    }

    public void updateGuidance(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setGuidanceSnapshot(snapshot);
    }

    public void updateGuidanceInfo(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setGuidanceSnapshot(snapshot);
    }

    public void updateGuidanceState(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setGuidanceSnapshot(snapshot);
    }

    public void applyGuidance(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setGuidanceSnapshot(snapshot);
    }

    @Nullable
    public YNNaviWrapper.GuidanceSnapshot getGuidanceSnapshot() {
        return mGuidanceSnapshot;
    }

    /**
     * The car is on a toll road: the latest guidance has toll road facility groups.
     */
    public boolean isHighway() {
        return mGuidanceSnapshot != null && mGuidanceSnapshot.groups != null;
    }

    /**
     * A search around a place may start: not while guidance runs.
     */
    public boolean isSearchAllowed() {
        return !mNaviRunning;
    }

    /* ==============================
     *         Web view screen
     * ============================== */

    /** The page that the web view screen (COMMON_WEB_VIEW) shows next. */
    private WebViewConfig mWebViewConfig = new WebViewConfig(WebViewType.STANDARD, 0, null, null);

    /**
     * Sets the page that the web view screen shows. A title resource is used when no title is given.
     */
    public void setupWebView(WebViewType type, int titleResId, @Nullable String title, @Nullable String url) {
        String shownTitle = title;
        if (shownTitle == null && titleResId != 0) {
            shownTitle = getString(titleResId);
        }
        mWebViewConfig = new WebViewConfig(type, titleResId, url, shownTitle);
    }

    public void openWebView(WebViewType type, int titleResId, @Nullable String title, @Nullable String url) {
        setupWebView(type, titleResId, title, url);
    }

    public void setWebViewContent(WebViewType type, int titleResId, @Nullable String title, @Nullable String url) {
        setupWebView(type, titleResId, title, url);
    }

    public void prepareWebView(WebViewType type, int titleResId, @Nullable String title, @Nullable String url) {
        setupWebView(type, titleResId, title, url);
    }

    public WebViewConfig getWebViewInfo() {
        return mWebViewConfig;
    }

    /* ==============================
     *   Referer (the app that opened this one)
     * ============================== */

    @Nullable
    private String mReferer = null;
    private boolean mBackToReferer = false;

    public void setReferer(@Nullable String referer) {
        mReferer = referer;
    }

    @Nullable
    public String getReferer() {
        return mReferer;
    }

    /**
     * Whether the back key returns to the app that opened this one.
     * @param referer the referer to go back to; null keeps the one set by setReferer
     */
    public void setBackToReferer(boolean backToReferer, @Nullable String referer) {
        mBackToReferer = backToReferer;
        if (referer != null) {
            mReferer = referer;
        }
    }

    public boolean isBackToReferer() {
        return mBackToReferer;
    }

    /* ==============================
     *        Sign-in
     * ============================== */

    /**
     * The signed-in user's access token, or null when nobody is signed in.
     */
    @Nullable
    public String getAccessToken() {
        return YJLoginManager.getInstance().getCurrentAccessToken(getApplicationContext());
    }

    public boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    /* ==============================
     *     Logging of the shown screen
     * ============================== */

    /** The action logger of the screen shown now; the screens set it under several names. */
    @Nullable
    private ActionLogger mActionLogger = null;
    @Nullable
    private CustomLogSender mClickLogger = null;

    public void setActionLogger(@Nullable ActionLogger logger) {
        mActionLogger = logger;
    }

    public void setBeaconer(@Nullable ActionLogger logger) {
        setActionLogger(logger);
    }

    public void setBeaconLogger(@Nullable ActionLogger logger) {
        setActionLogger(logger);
    }

    public void setCurrentBeaconer(@Nullable ActionLogger logger) {
        setActionLogger(logger);
    }

    public void registerBeaconer(@Nullable ActionLogger logger) {
        setActionLogger(logger);
    }

    public void registerActionLogger(@Nullable ActionLogger logger) {
        setActionLogger(logger);
    }

    @Nullable
    public ActionLogger getActionLogger() {
        return mActionLogger;
    }

    @Nullable
    public ActionLogger getBeaconer() {
        return getActionLogger();
    }

    @Nullable
    public ActionLogger getCustomLogger() {
        return getActionLogger();
    }

    @Nullable
    public ActionLogger getActiveActionLogger() {
        return getActionLogger();
    }

    /**
     * The logger of clicks on the parts that every screen shares (the menu button).
     */
    public CustomLogSender getClickLogger() {
        if (mClickLogger == null) {
            mClickLogger = new CustomLogSender(getApplicationContext());
        }
        return mClickLogger;
    }

    /**
     * The page parameters that every screen's view and click logs carry: whether a user is signed
     * in and whether guidance is running.
     */
    public JSONObject getBeaconParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("login", isLoggedIn() ? "1" : "0");
            params.put("navi", mNaviRunning ? "1" : "0");
            params.put("drvmode", mDriveMode ? "1" : "0");
        } catch (JSONException e) {
            // put() only fails on a null key or a non-finite number.
        }
        return params;
    }

    public JSONObject getLogParams() {
        return getBeaconParams();
    }

    public JSONObject getPageParams() {
        return getBeaconParams();
    }

    public JSONObject getLogData() {
        return getBeaconParams();
    }

    public JSONObject getBeaconExtra() {
        return getBeaconParams();
    }

    public JSONObject getBeaconConfig() {
        return getBeaconParams();
    }

    /**
     * Whether the user is signed in, as LogHelper.buildPageParams takes it (names the screens use).
     */
    public boolean getPageInfo() {
        return isLoggedIn();
    }

    public boolean getBeaconPageInfo() {
        return isLoggedIn();
    }

    public boolean getPageData() {
        return isLoggedIn();
    }

    public boolean getPageLogData() {
        return isLoggedIn();
    }

    public boolean getLogPageParam() {
        return isLoggedIn();
    }

    public boolean isLogEnabled() {
        return isLoggedIn();
    }

    public boolean isRemoteLogEnabled() {
        return isLoggedIn();
    }

    public boolean isTrackingEnabled() {
        return isLoggedIn();
    }

    public boolean isPageReady() {
        return isLoggedIn();
    }

    public boolean isPageFromMap() {
        return isLoggedIn();
    }

    /**
     * What the in-app web pages add to the browser's user agent: the app and its version.
     */
    public String getUserAgentSuffix() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // This app's own package is always installed.
        }
        return " " + getPackageName() + "/" + (version == null ? "" : version);
    }

    /* ==============================
     *   Car kit (EvnoNix remote) link
     * ============================== */

    /**
     * A car kit is connected: its remote moves the highlight through the lists and picks from them.
     */
    public boolean isEvnoNixConnected() {
        return EvnoNixState.connected;
    }

    public boolean isEvnoNixEnabled() {
        return isEvnoNixConnected();
    }

    public boolean isEvnoNixMode() {
        return isEvnoNixConnected();
    }

    public boolean isEvnoNixHighlightEnabled() {
        return isEvnoNixConnected();
    }

    /* ==============================
     *          Notices
     * ============================== */

    /** The notices that the notice list shows, and the one whose detail is open. */
    private ArrayList<NotificationEntry> mNotices = new ArrayList<>();
    private int mNoticeIndex = 0;

    public void setNotificationCatalogDatas(@Nullable ArrayList<NotificationEntry> notices) {
        mNotices = notices == null ? new ArrayList<>() : notices;
    }

    public void setNoticeList(@Nullable ArrayList<NotificationEntry> notices) {
        setNotificationCatalogDatas(notices);
    }

    public ArrayList<NotificationEntry> getNotificationCatalogDatas() {
        return mNotices;
    }

    public void setNotificationDetailIndex(int index) {
        mNoticeIndex = index;
    }

    public int getNoticeIndex() {
        return mNoticeIndex;
    }

    /**
     * Marks the notice read (its detail was opened): the lowest flag bit is the read mark.
     */
    public void markNoticeRead(NotificationEntry notice) {
        if (notice != null) {
            notice.setFlags(1L);
        }
    }

    /**
     * How many of the notices are unread.
     */
    public int getUnreadNotificationCount() {
        int unread = 0;
        for (NotificationEntry notice : mNotices) {
            if (notice != null && !notice.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    /* ==============================
     *     Settings screen and others
     * ============================== */

    /** Position of the settings list, restored when the settings screen is shown again. */
    private int mConfigScrollIndex = 0;
    private int mConfigScrollTop = 0;

    public void setConfigScrollIndex(int index) {
        mConfigScrollIndex = index;
    }

    public int getConfigScrollIndex() {
        return mConfigScrollIndex;
    }

    public void setConfigScrollTop(int top) {
        mConfigScrollTop = top;
    }

    public int getConfigScrollTop() {
        return mConfigScrollTop;
    }

    /** The brand category chosen on the brand icon settings, which its second layer lists. */
    @Nullable
    private String mSelectedBrandCode = null;

    public void setSelectedBrandCode(@Nullable String code) {
        mSelectedBrandCode = code;
    }

    @Nullable
    public String getSelectedBrandCode() {
        return mSelectedBrandCode;
    }

    /** The arrival screen shows an ad area; the map feedback panel is open. */
    private boolean mAdAreaShown = false;
    private boolean mMapFeedbackShown = false;

    public void setAdAreaShown(boolean shown) {
        mAdAreaShown = shown;
    }

    public boolean isAdAreaShown() {
        return mAdAreaShown;
    }

    public void setMapFeedbackShown(boolean shown) {
        mMapFeedbackShown = shown;
    }

    public void setFbPanelShown(boolean shown) {
        setMapFeedbackShown(shown);
    }

    public void setFeedbackShowing(boolean shown) {
        setMapFeedbackShown(shown);
    }

    public boolean isMapFeedbackShown() {
        return mMapFeedbackShown;
    }

    /** Hides or shows the cover over the screen (the name a screen uses). */
    public void setOverlayHidden(boolean hidden) {
        setOverlayVisible(!hidden);
    }

    public EmgViews getEmgViews() {
        return mEmgViews;
    }

    public boolean isOverlayShown() {
        return mCoverView.getVisibility() == View.VISIBLE;
    }

    /* ==============================
     *   Screens through UIFragmentManager
     * ============================== */

    /** The screen (UI) fragment shown now; UIFragmentManager keeps the history of their types. */
    @Nullable
    private UIFragment mCurrentUIFragment = null;
    /** The type of the screen shown before the current one (INVALID before the second screen). */
    private UIFragmentType mLastFragmentType = UIFragmentType.INVALID;

    /**
     * Shows the screen in the screen container, in place of the current one, and tells the views
     * that follow the screen type (FragmentTypeChangeEvent) and the Flutter sheet.
     */
    private void showUIFragment(@Nullable UIFragment uiFragment) {
        if (uiFragment == null) {
            return;
        }
        if (mCurrentUIFragment != null) {
            mLastFragmentType = mCurrentUIFragment.getFragmentType();
        }
        mCurrentUIFragment = uiFragment;
        UIFragmentType type = uiFragment.getFragmentType();
        getSupportFragmentManager().beginTransaction()
                .replace(UI_FRAGMENT_CONTAINER, uiFragment.getFragmentInstance(), type.name())
                .commitAllowingStateLoss();
        EventBus.getDefault().post(new FragmentTypeChangeEvent(type));
        NaviFragments.controlFlutterFragment(type);
    }

    /**
     * Opens the screen of the type on top of the current one (back returns to the current one).
     */
    public void showFragment(UIFragmentType type) {
        showUIFragment(UIFragmentManager.INSTANCE.getNewInstance(type));
    }

    public void pushFragment(UIFragmentType type) {
        showFragment(type);
    }

    public void showUIFragment(UIFragmentType type) {
        showFragment(type);
    }

    /**
     * Goes to the screen of the type: back to it when it is in the history (the screens opened
     * after it are forgotten), else opened on top.
     */
    public void changeFragment(UIFragmentType type) {
        showUIFragment(UIFragmentManager.INSTANCE.getInstanceFromStack(type));
    }

    public void switchFragment(UIFragmentType type) {
        changeFragment(type);
    }

    public void changeUIFragment(UIFragmentType type) {
        changeFragment(type);
    }

    public void changeUiFragment(UIFragmentType type) {
        changeFragment(type);
    }

    /**
     * Goes back to the screen before the current one (the default screen when there is none). A
     * plain fragment shown with showFragment(Fragment) is popped first.
     */
    public void popFragment() {
        if (canPopFragment()) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        showUIFragment(UIFragmentManager.INSTANCE.getPrevUIFragmentTypeInterface());
    }

    public void popBackFragment() {
        popFragment();
    }

    public void popScreen() {
        popFragment();
    }

    public void navigateBack() {
        popFragment();
    }

    public void closeFragment() {
        popFragment();
    }

    /**
     * Shows a new screen of the type in place of the current one, keeping the history (after a
     * change of orientation or of what the screen shows).
     */
    public void reloadFragment(UIFragmentType type) {
        showUIFragment(UIFragmentManager.INSTANCE.getNewInstance(type));
    }

    public void reloadFragment(UIFragment fragment) {
        reloadFragment(fragment.getFragmentType());
    }

    public void reloadCurrentFragment() {
        reloadFragment(getCurrentFragmentType());
    }

    public void refreshUIFragment() {
        reloadCurrentFragment();
    }

    /**
     * Forgets the history and shows the default (top) screen.
     */
    public void showDefaultFragment() {
        UIFragmentManager.INSTANCE.clearTransitHistory();
        showFragment(UIFragmentManager.DEFAULT_START_UI_FRAGMENT_TYPE);
    }

    public void showMainScreen() {
        showDefaultFragment();
    }

    public void returnToTop() {
        showDefaultFragment();
    }

    @Nullable
    public UIFragment getCurrentUIFragment() {
        return mCurrentUIFragment;
    }

    /**
     * The type of the screen shown now (the last of the history while none is shown; INVALID
     * before the first).
     */
    public UIFragmentType getCurrentFragmentType() {
        if (mCurrentUIFragment != null) {
            return mCurrentUIFragment.getFragmentType();
        }
        UIFragmentType shown = UIFragmentManager.INSTANCE.getShownType();
        return shown != null ? shown : UIFragmentType.INVALID;
    }

    public UIFragmentType getCurrentUIFragmentType() {
        return getCurrentFragmentType();
    }

    public UIFragmentType getCurrentUiFragmentType() {
        return getCurrentFragmentType();
    }

    public UIFragmentType getShownUIFragmentType() {
        return getCurrentFragmentType();
    }

    public UIFragmentType getLastFragmentType() {
        return mLastFragmentType;
    }

    public UIFragmentType getPreviousFragmentType() {
        return getLastFragmentType();
    }

    /**
     * Shows the screen that the history ends with when it differs from the one shown (guidance
     * moved on while the app was in the background: OnNaviService records the screens there).
     */
    private void showScreenOfHistory() {
        UIFragmentType shown = UIFragmentManager.INSTANCE.getShownType();
        if (shown != null && mCurrentUIFragment != null && shown != mCurrentUIFragment.getFragmentType()) {
            showUIFragment(UIFragmentManager.INSTANCE.getNewInstance(shown));
        }
    }

    /**
     * Opens the road traffic page in the web view screen.
     */
    public void openWebPage(String url) {
        setupWebView(WebViewType.ROADWAY, 0, null, url);
        showFragment(UIFragmentType.COMMON_WEB_VIEW);
    }
}
