package jp.co.weltalin.android.apps.navi;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import app.database.AreaPair;
import app.nav.intent.UrlSchemeRouter;
import app.navi.history.NaviController;
import app.beacon4.BeaconCallbackDispatcher;
import app.beacon4.DriveInsuranceManager;
import app.database.NotificationEntry;
import beacon2.ActionLogger;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.appnativeemg.appnativeemg.EmgViews;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.ui.webView.WebViewConfig;
import jp.co.weltalin.android.customlog.CustomLogMap;
import jp.co.weltalin.android.customlog.CustomLogSender;
import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import tellano.EvnoNixState;
import jp.co.weltalin.android.apps.navi.banner.BannerFragment;
import jp.co.weltalin.android.apps.navi.constant.enums.BannerType;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.map.MapFragment;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.ui.FragmentTypeChangeEvent;
import jp.co.weltalin.android.apps.navi.ui.UIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SearchOptions;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;

import app.database.KeywordHistoryItem;
import app.database.NaviDatabase;
import app.emg.auth.YConnectListener;
import app.navi.NaviStateHub;
import app.navi.bridge.NaviFacade;
import app.observable.RouteObservable;
import navi.settings.NaviEngineUrls;
import app.settings.DisplaySettings;
import app.settings.VehicleClassSetting;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutingRequestType;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.map.figures.RegisterLocationFigures;
import jp.co.weltalin.android.apps.navi.mapbox.dialog.MapBoxModalDialogFragment;
import jp.co.weltalin.android.apps.navi.model.HistoryLocation;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.model.NaviParameterModel;
import jp.co.weltalin.android.apps.navi.model.PersonalLocation;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.PermissionCallback;
import jp.co.weltalin.android.apps.navi.ui.driveRecord.SingleGrantCallback;
import jp.co.weltalin.android.apps.navi.ui.keywordSelect.SuggestItem;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteCondition;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteSelectListener;
import jp.co.weltalin.android.apps.navi.ui.view.button.SpeedLimitListener;
import jp.co.weltalin.android.apps.navi.vicsDetail.VicsDetailFragment;
import jp.co.weltalin.android.apps.navi.notification.PushControl;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuAdapter;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuItem2;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuView;

/**
 * The launcher activity. It holds the map, the screen (UI) fragment shown over it with a back stack
 * of the screens opened on top of one another, the banners, the side menu in a drawer, and the
 * state of route search and guidance that the screens share.
 */
public class MainActivity extends LifeCycleObservableActivity {

    /** The container of the screen (UI) fragments. */
    public static final int UI_FRAGMENT_CONTAINER = R.id.ui_fragment_container;

    private DrawerLayout mDrawerLayout;
    /** The side menu's rows, in the drawer (menu_drawer). */
    private ListView mMenuList;
    @Nullable
    private MenuAdapter mMenuAdapter;
    private View mCoverView;
    /** The emergency (disaster) information shown over the map. */
    private EmgViews mEmgViews;

    /** Guidance is running (from startNavigation until stopNavi). */
    private boolean mNaviRunning = false;
    /**
     * A route search is required: the route points changed, and the route select screen searches
     * again instead of showing the routes it has (set and read under several names).
     */
    private boolean mRouteSearchRequired = false;
    /** Index of the route point (departure, via points, destination) being edited. */
    private int mTargetPointIndex = 0;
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
        NaviController.init(getApplicationContext());
        MainActivityHolder.initialize(this, NaviController.instance);
        loadAppInfo();
        // The navigation engine, with the hub that the screens observe as its listener (the screens
        // reach the same wrapper through YNNaviWrapper.getInstance); its nine URLs are settings.
        NaviFacade.initialize(getApplicationContext(), NaviStateHub.getInstance(), new NaviEngineUrls(
                getString(R.string.navi_url_map_match), getString(R.string.navi_url_guide_info),
                getString(R.string.navi_url_route), getString(R.string.navi_url_guide_image),
                getString(R.string.navi_url_map_version), getString(R.string.navi_url_traffic),
                getString(R.string.navi_url_vics), getString(R.string.navi_url_probe),
                getString(R.string.navi_url_route_traffic)));
        // The engine's map matching follows the device's position: the map and guidance read the
        // matched position, and a route search starts from it.
        YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).startMapMatching();
        // The first matched position sends this activity's "uses=create"/"oncreate" view logs.
        NaviStateHub.getInstance().attachActivity(this);
        // The guidance voice: the hub tells this activity how the speech engine's start ended, and a
        // failure is shown to the user (SoundEngineInitializedDialogFragment).
        NaviStateHub.getInstance().addSoundObserver(mSoundEngineObserver);
        NaviFacade.setSoundEngine(jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_SOUND_ENGINE_TYPE.YN_SOUND_ENGINE_SYNTHESIS,
                "female", new byte[0], new byte[0], new byte[0], new byte[0][]);
        // The layout holds the map under the screens and the banners over them (NaviFragments finds
        // both by id, with their views made).
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mMenuList = findViewById(R.id.menu_list);
        mMenuList.setOnItemClickListener((parent, row, position, id) -> onMenuRowClick(mMenuAdapter.getItem(position)));
        refreshMenu();
        mCoverView = findViewById(R.id.main_cover_view);
        mEmgViews = findViewById(R.id.emg_views);
        // The emergency information that NaviApplication's repository loads, shown over the map.
        app.emg.repository.EmgRepositoryProvider.INSTANCE.getData().observe(this, mEmgViews::bind);

        // The drive insurance SDK tells this activity of its measuring state (updateDriveMeasureState).
        DriveInsuranceManager.INSTANCE.attachActivity(this, NaviController.instance);
        DriveInsuranceManager.INSTANCE.initSdk();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        NaviFragments.initFragments(transaction);
        // The Flutter bottom sheets over the map (NaviFragments makes a new one each time).
        if (NaviFragments.getFlutterMainFragment() != null) {
            transaction.replace(R.id.flutter_fragment, NaviFragments.getFlutterMainFragment());
        }
        // The my route banner at the foot of the main screen (a my route set to show by itself).
        transaction.replace(R.id.footer_myroute_info, mFooterMyRouteInfo);
        transaction.commitNow();
        // The beacon callbacks ask the device check fragment for the permissions they need.
        BeaconCallbackDispatcher.INSTANCE.setDeviceCheckFragment(NaviFragments.getDeviceCheckFragment());
        if (savedInstanceState == null) {
            // The first screen is a dummy that pops itself, which shows the default screen.
            UIFragmentManager.INSTANCE.clearTransitHistory();
            showFragment(UIFragmentType.START_DUMMY);
            // After the dummy has popped to the default screen, so that a link's screen stays on top.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> handleUrlScheme(getIntent()));
            // The link that brought the install, and the app settings (the splash ad reads them).
            app.deeplink.DeepLinkHandler.startDeferredDeepLink(this);
            new app.settings2.AppSettings().load(() -> {
                if (NaviFragments.getDeviceCheckFragment() != null) {
                    NaviFragments.getDeviceCheckFragment().showAdDialog();
                }
            });
        }
    }

    /** app_info is set (from the cache or the server), so the notices' URLs are known. */
    private boolean mAppInfoLoaded = false;

    /**
     * The app_info settings (the servers' URLs, the beacon and local push settings): first those of
     * the last answer, kept in app_info, then the server's answer, which AppInfo keeps in turn.
     * The notices are fetched once it is set.
     */
    private void loadAppInfo() {
        JSONObject cached = NaviController.instance.getAppInfoJson();
        if (cached != null) {
            AppInfo.API.set(getApplicationContext(), cached, true);
            mAppInfoLoaded = true;
        }
        AjaxRequests.execJson(this, AppInfo.API.createDefaultSetting(), new JsonCallback() {
            @Override
            public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig setting) {
                if (result != null) {
                    AppInfo.API.set(getApplicationContext(), result, false);
                    if (!mAppInfoLoaded) {
                        mAppInfoLoaded = true;
                        resumeNotificationCheck();
                    }
                }
            }

            @Override
            public void onCancelledAjax(AjaxConfig setting) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleUrlScheme(intent);
    }

    /**
     * Answers the intent that opened the app (a yjcarnavi: or geo: link, the launcher, or a
     * notification's "send" extra).
     */
    private void handleUrlScheme(Intent intent) {
        // A push's tap (send=notification): its link in "scheme", or the notice's id in "id".
        if ("notification".equals(intent.getStringExtra("send"))) {
            String link = intent.getStringExtra("scheme");
            String noticeId = intent.getStringExtra("id");
            if (link != null && link.startsWith("yjcarnavi://")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            } else if (link != null) {
                openExternalUrl(link);
                return;
            } else if (noticeId != null) {
                // The notice detail fetches the notice of this id.
                setScenarioParam(noticeId);
                showFragment(UIFragmentType.NOTIFICATION_DETAIL);
                return;
            }
        }
        UrlSchemeRouter.createHandler(intent).handle(this);
        // The drive insurance notification's tap.
        if ("start_drive_connect".equals(intent.getStringExtra("send"))) {
            showFragment(UIFragmentType.GOOD_DRIVE_CONNECT);
        } else if ("start_drive_record".equals(intent.getStringExtra("send"))) {
            // The drive result notification's tap (DriveResultReceiver).
            showFragment(UIFragmentType.DRIVE_RECORD);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showScreenOfHistory();
        watchStatusBanners(true);
        if (mAppInfoLoaded) {
            resumeNotificationCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        watchStatusBanners(false);
    }

    /** Fetches the notices (the menu's NOTICE badge, the NOTIFICATION list) and the update check. */
    private void resumeNotificationCheck() {
        if (NaviFragments.getNotificationCheckFragment() != null) {
            NaviFragments.getNotificationCheckFragment().resume();
        }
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
     * Replaces the current screen with the fragment, leaving the back stack as it is (a screen of
     * UIFragmentType is shown as one).
     */
    public void changeFragment(Fragment fragment) {
        if (fragment instanceof UIFragment) {
            showUIFragment((UIFragment) fragment);
            return;
        }
        replaceLifecycle(UI_FRAGMENT_CONTAINER, fragment);
    }

    public boolean canPopFragment() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * The screen (UI) fragment now shown, or null before the first one.
     */
    public Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(UI_FRAGMENT_CONTAINER);
    }

    /**
     * The guidance screen (general or toll road) that the screens shown during guidance go back to.
     */
    public Fragment getCurrentFragment() {
        return UIFragmentManager.INSTANCE.getInstanceFromStack(getNaviFragmentType()).getFragmentInstance();
    }

    /**
     * The class of the screen (UI) fragment now shown, whose name the debug logs write; null
     * before the first one.
     */
    public Class<? extends Fragment> getCurrentLayer() {
        Fragment fragment = getShownFragment();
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

    /** The screens that the menu's item rows open, in the menu's order, with their titles. */
    private static final UIFragmentType[] MENU_SCREENS = {
            UIFragmentType.NOTIFICATION, UIFragmentType.DESTINATION_HISTORY, UIFragmentType.FAVORITE_LOCATION,
            UIFragmentType.DOMICILE_MENU, UIFragmentType.WORKPLACE_MENU, UIFragmentType.MYROUTE_SELECT,
            UIFragmentType.BRANDICON_CONFIG, UIFragmentType.CONFIG};
    private static final int[] MENU_TITLES = {
            R.string.menu_notification, R.string.menu_destination_history, R.string.menu_favorite_location,
            R.string.menu_domicile, R.string.menu_workplace, R.string.menu_myroute,
            R.string.menu_brandicon_config, R.string.menu_config};

    /**
     * Builds the menu's rows again from the app's state: the drive record, the screens (the selected
     * item checked, the unread notices' count), and the sign-in row while nobody is signed in.
     */
    public void refreshMenu() {
        if (mMenuList == null) {
            return;
        }
        List<MenuItem2> items = new ArrayList<>();
        // The drive record's line shows the last drive's score, the one the drive record screen reads.
        MenuItem2 driveRecord = new MenuItem2(this, MenuItem2.ItemType.DRIVE_RECORD);
        int score = app.domain.DomainRegistry.ensureInstance().getConfigRepository().getApplicationConfig().score().get();
        if (score > -1) {
            driveRecord.withHint(String.valueOf(score));
        }
        items.add(driveRecord);
        items.add(new MenuItem2(this, getString(R.string.menu_header), MenuItem2.ItemType.HEADER));
        for (int i = 0; i < MENU_SCREENS.length; i++) {
            MenuItem2 item = new MenuItem2(this, getString(MENU_TITLES[i]), MenuItem2.ItemType.ITEM, 0, null,
                    MENU_SCREENS[i].name());
            if (MENU_SCREENS[i] == menuScreenOf(mSelectedMenuItem)) {
                item.select();
            }
            if (MENU_SCREENS[i] == UIFragmentType.NOTIFICATION && getUnreadNotificationCount() > 0) {
                item.withCaption(String.valueOf(getUnreadNotificationCount()));
            }
            items.add(item);
        }
        if (!isLoggedIn()) {
            items.add(new MenuItem2(this, MenuItem2.ItemType.FOOTER));
        }
        if (mMenuAdapter != null) {
            mMenuAdapter.unregister();
        }
        mMenuAdapter = new MenuAdapter(this, items);
        mMenuList.setAdapter(mMenuAdapter);
    }

    /** An item row shows its screen, the sign-in row signs in; either closes the drawer. */
    private void onMenuRowClick(MenuItem2 item) {
        if (item.getType() == MenuItem2.ItemType.ITEM) {
            closeDrawer();
            showFragment(UIFragmentType.valueOf(item.getKey()));
        } else if (item.getType() == MenuItem2.ItemType.FOOTER) {
            closeDrawer();
            startLogin();
        }
    }

    @Nullable
    private static UIFragmentType menuScreenOf(@Nullable MenuView.MenuItem item) {
        if (item == null) {
            return null;
        }
        switch (item) {
            case NOTICE:
                return UIFragmentType.NOTIFICATION;
            case DOMICILE:
                return UIFragmentType.DOMICILE_MENU;
            default:
                return UIFragmentType.WORKPLACE_MENU;
        }
    }

    /** The guidance speech engine started: guidance announces its start. */
    private boolean mSpeechReady = false;

    private final java.util.Observer mSoundEngineObserver = (observable, arg) -> runOnUiThread(() -> {
        YNNaviWrapper.YNSoundEngineInitResult result = ((app.observable.SoundEngineInitObservable) observable).getInitResult();
        mSpeechReady = result == YNNaviWrapper.YNSoundEngineInitResult.Succeeded;
        if (result != YNNaviWrapper.YNSoundEngineInitResult.Succeeded && !isFinishing()
                && getSupportFragmentManager().findFragmentByTag(jp.co.weltalin.android.apps.navi.deviceCheck.dialog.SoundEngineInitializedDialogFragment.TAG) == null) {
            new jp.co.weltalin.android.apps.navi.deviceCheck.dialog.SoundEngineInitializedDialogFragment()
                    .show(getSupportFragmentManager(), jp.co.weltalin.android.apps.navi.deviceCheck.dialog.SoundEngineInitializedDialogFragment.TAG);
        }
    });

    @Override
    protected void onDestroy() {
        NaviStateHub.getInstance().removeSoundObserver(mSoundEngineObserver);
        if (mMenuAdapter != null) {
            mMenuAdapter.unregister();
        }
        super.onDestroy();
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
     * Starts the engine's guidance on the searched route of the chosen condition; its destination
     * goes into the destination history.
     * @return false when guidance is already running or the engine has no such route
     */
    public boolean startNavigation() {
        if (mNaviRunning) {
            return false;
        }
        YNNaviWrapper navi = YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance());
        YNNaviWrapper.GuidanceSettings settings = new YNNaviWrapper.GuidanceSettings();
        settings.name = mRouteCondition == null ? null : mRouteCondition.conditionName;
        // The start is announced by the speech engine, when it started.
        settings.enabled = mSpeechReady;
        if (!navi.startGuidance(settings)) {
            return false;
        }
        mNaviRunning = true;
        LocationModel destination = getDestination();
        if (destination != null) {
            NaviController.instance.addDestination(new HistoryLocation(destination, System.currentTimeMillis()));
        }
        return true;
    }

    /**
     * Stops guidance (the engine's and the service's) and forgets the distance left and any
     * pending route calculation.
     */
    public void stopNavi() {
        mNaviRunning = false;
        mRouteSearchRequired = false;
        mRemainingDistance = -1.;
        YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).stopGuidance();
        startService(new Intent(this, OnNaviService.class).putExtra("send", "stop_navi"));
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
        mTargetPointIndex = 0;
        mNaviParameter.setRouteTime(0);
        mNaviParameter.setRouteTimeType(RouteTimeType.CURRENT);
        mNaviStartTime = 0;
    }

    public void setRouteCalcPending(boolean pending) {
        setRouteSearchRequired(pending);
    }

    public boolean isRouteCalcPending() {
        return mRouteSearchRequired;
    }

    public void setTargetPointIndex(int index) {
        mTargetPointIndex = index;
    }

    public void setSelectedPointIndex(int index) {
        setTargetPointIndex(index);
    }

    public void setRouteTime(long routeTime) {
        mNaviParameter.setRouteTime(routeTime);
    }

    public void setRouteTimeMillis(long routeTime) {
        setRouteTime(routeTime);
    }

    public long getRouteTime() {
        return mNaviParameter.getRouteTime();
    }

    public void setRouteTimeType(RouteTimeType routeTimeType) {
        mNaviParameter.setRouteTimeType(routeTimeType);
    }

    public RouteTimeType getRouteTimeType() {
        return mNaviParameter.getRouteTimeType();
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
    /** The screen of the route points being changed: MYROUTE_CONFIG for a my route's, else VIA_CONFIG. */
    private UIFragmentType mRoutePointsScreen = UIFragmentType.VIA_CONFIG;

    public void setRoutePointChangeMode(RoutePointChangeMode mode) {
        mRoutePointChangeMode = mode == null ? RoutePointChangeMode.NONE : mode;
        mRoutePointsScreen = mRoutePointChangeMode != RoutePointChangeMode.NONE
                && getCurrentFragmentType() == UIFragmentType.MYROUTE_CONFIG
                ? UIFragmentType.MYROUTE_CONFIG : UIFragmentType.VIA_CONFIG;
    }

    /**
     * The search screens hand the chosen point (or the user going back) to VIA_CONFIG; while a my
     * route's points are being changed, that is the my route's points screen.
     */
    private UIFragmentType routePointsScreen(UIFragmentType type) {
        return type == UIFragmentType.VIA_CONFIG && isSearchMode() ? mRoutePointsScreen : type;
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

    public YNNaviWrapper.GuidanceSnapshot getGuidanceSnapshot() {
        return mGuidanceSnapshot;
    }

    /**
     * The car is on a toll road: the latest guidance (the engine's, as the navi screens are told it)
     * has toll road facility groups.
     */
    public boolean isHighway() {
        YNNaviWrapper.GuidanceSnapshot latest = NaviStateHub.getInstance().getRouteResult();
        return latest != null && latest.groups != null;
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

    public ActionLogger getActionLogger() {
        return mActionLogger;
    }

    public ActionLogger getBeaconer() {
        return getActionLogger();
    }

    public ActionLogger getCustomLogger() {
        return getActionLogger();
    }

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
     * The page-log data that the screens make their loggers with: each page's link data under its
     * space id, as LogHelper.createLinkHolder reads it. The screens pass no space id (""), so it
     * holds no link data, and their views are logged with the page parameters that they pass.
     */
    private final JSONObject mLogParams = new JSONObject();

    public JSONObject getLogParams() {
        return mLogParams;
    }

    public JSONObject getBeaconParams() {
        return getLogParams();
    }

    public JSONObject getPageParams() {
        return getLogParams();
    }

    public JSONObject getLogData() {
        return getLogParams();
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
    /** The ids of the notices read: a list fetched again keeps their read mark. */
    private final java.util.Set<String> mReadNoticeIds = new java.util.HashSet<>();

    public void setNotificationCatalogDatas(@Nullable ArrayList<NotificationEntry> notices) {
        mNotices = notices == null ? new ArrayList<>() : notices;
        for (NotificationEntry notice : mNotices) {
            if (notice != null && mReadNoticeIds.contains(notice.getEntryId())) {
                notice.setFlags(1L);
            }
        }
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
            mReadNoticeIds.add(notice.getEntryId());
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
     * that follow the screen type (FragmentTypeChangeEvent) and the Flutter sheet. The map reading
     * screens let the map move freely (FREE); the drive and guidance screens follow the present
     * position in the configured azimuth mode again.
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
        switch (type) {
            case NORMAL_READ_MAP: case NAVI_READ_MAP: case LOCATION_SEARCH: case DOMICILE_REGISTER: case WORKPLACE_REGISTER:
            case PARKING_AJUSTER:
                MapFacade.setMapAzimuthMode(MapAzimuthMode.FREE);
                break;
            case NORMAL_DRIVE: case NAVI_GENERAL_ROAD: case NAVI_TOLL_ROAD: case NAVI_TOLL_ROAD_ON_SKEWER: case NAVI_SUSPEND:
                MapFacade.setMapAzimuthMode(NaviController.instance.getMapAzimuthMode());
                break;
            default:
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(UI_FRAGMENT_CONTAINER, uiFragment.getFragmentInstance(), type.name())
                .commitAllowingStateLoss();
        EventBus.getDefault().post(new FragmentTypeChangeEvent(type));
        NaviFragments.controlFlutterFragment(type);
        followMyRouteBanner(type);
    }

    /** The my route banner shows on the main screens (drive and map reading) and is dismissed on the others. */
    private void followMyRouteBanner(UIFragmentType type) {
        if (!mFooterMyRouteInfo.isAdded()) {
            return;
        }
        if (type == UIFragmentType.NORMAL_DRIVE || type == UIFragmentType.NORMAL_READ_MAP) {
            mFooterMyRouteInfo.showBanner();
        } else {
            mFooterMyRouteInfo.dismissBanner();
        }
    }

    /**
     * Opens the screen of the type on top of the current one (back returns to the current one).
     */
    public void showFragment(UIFragmentType type) {
        showUIFragment(UIFragmentManager.INSTANCE.getNewInstance(routePointsScreen(type)));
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
        showUIFragment(UIFragmentManager.INSTANCE.getInstanceFromStack(routePointsScreen(type)));
    }

    /**
     * Goes back to the screen of the type where it is in the history before the current one (the
     * screens before it stay, so its back goes on from there), else shows it in the current one's place.
     */
    public void backToFragment(UIFragmentType type) {
        showUIFragment(UIFragmentManager.INSTANCE.getInstanceBackTo(type));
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

    /** Goes back one screen; false on a top screen, where there is none to go back to. */
    public boolean navigateBack() {
        if (UIFragmentManager.INSTANCE.isTopScreen()) {
            return false;
        }
        popFragment();
        return true;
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

    public void refreshUIFragment(UIFragmentType type) {
        reloadFragment(type);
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

    public UIFragmentType getFragmentType() {
        return getCurrentFragmentType();
    }

    public UIFragmentType getCurrentUIFragmentType() {
        return getCurrentFragmentType();
    }

    /** The guidance screen for the guidance state (the navi screens' switch to or from the toll road screen). */
    public UIFragmentType getCurrentUiFragmentType() {
        return getNaviFragmentType();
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

    /* ==============================
     *   Route points (departure, via points, destination)
     * ============================== */

    /**
     * The departure, the destinations (via points first, the goal last), the route time and its kind
     * (departure, arrival or now) of the route being prepared.
     */
    private final NaviParameterModel mNaviParameter = new NaviParameterModel();
    /** The route condition (recommended, toll-free, ...) chosen on the route select screen. */
    @Nullable
    private RouteCondition mRouteCondition = null;
    /** The route condition came from outside (a link) and is kept when the route select screen opens. */
    private boolean mConditionFixed = false;
    /** The route select screen skips its next refresh (it was answered already). */
    public boolean refreshSkipped = false;
    /** When the last route search was asked for (epoch millis, 0 = never). */
    private long mLastRouteSearchTime = 0;
    /** The my route shown on the my route screens (null: a new one). */
    @Nullable
    private MyRouteDataModel mSelectedMyRoute = null;

    /** The route points as the route search takes them (departure, destinations, time). */
    public NaviParameterModel getRouteSetting() {
        return mNaviParameter;
    }

    public NaviParameterModel getRouteSearchSetting() {
        return getRouteSetting();
    }

    /** Forgets the route points and the route time. */
    public void resetNaviParameters() {
        mNaviParameter.resetParameter();
    }

    /** The departure; null means the present location. */
    public LocationModel getDeparture() {
        return mNaviParameter.getDeparture();
    }

    /**
     * Sets the departure (null: the present location).
     * @param append kept for the callers' form: the departure is one point, it replaces the one before
     */
    public void setDeparture(@Nullable LocationModel departure, boolean append) {
        if (departure == null) {
            mNaviParameter.removeDeparture();
        } else {
            mNaviParameter.setDeparture(departure);
        }
    }

    public void setStartLocation(@Nullable LocationModel departure, boolean append) {
        setDeparture(departure, append);
    }

    public void setStartPoint(@Nullable LocationModel departure, boolean append) {
        setDeparture(departure, append);
    }

    /** The destinations in order (via points, then the goal); null before one is chosen. */
    public ArrayList<LocationModel> getDestinations() {
        return mNaviParameter.getDestinations();
    }

    public ArrayList<LocationModel> getRouteLocations() {
        return getDestinations();
    }

    public ArrayList<LocationModel> getRouteLocationList() {
        return getDestinations();
    }

    public ArrayList<LocationModel> getUserWayPoints() {
        return getDestinations();
    }

    /** The via points: the destinations without the goal. */
    public ArrayList<LocationModel> getViaPoints() {
        ArrayList<LocationModel> destinations = getDestinations();
        ArrayList<LocationModel> vias = new ArrayList<>();
        if (destinations != null && destinations.size() > 1) {
            vias.addAll(destinations.subList(0, destinations.size() - 1));
        }
        return vias;
    }

    /** The goal (the last destination), or null. */
    public LocationModel getDestination() {
        return mNaviParameter.getDestination();
    }

    /**
     * Puts the chosen place in the route.
     * @param append true: added after the points chosen so far; false: placed as the route point
     *               being changed says (RoutePointChangeMode; none: the only destination of a new route)
     */
    public void setDestination(@Nullable LocationModel location, boolean append) {
        if (location == null) {
            return;
        }
        ArrayList<LocationModel> destinations = getDestinations();
        int size = destinations == null ? 0 : destinations.size();
        if (append) {
            mNaviParameter.setDestination(location);
            return;
        }
        switch (mRoutePointChangeMode) {
            case START_POINT_OVERRIDE:
                setDeparture(location, false);
                break;
            case VIA_POINT_ADD:
                mNaviParameter.addDestination(location, Math.max(0, Math.min(mTargetPointIndex, size - 1)));
                break;
            case VIA_POINT_OVERRIDE:
            case GOAL_POINT_OVERRIDE:
                if (mTargetPointIndex >= 0 && mTargetPointIndex < size) {
                    mNaviParameter.setDestination(location, mTargetPointIndex);
                } else if (size > 0) {
                    mNaviParameter.setDestination(location, size - 1);
                } else {
                    mNaviParameter.setDestination(location);
                }
                break;
            case GOAL_POINT_ADD:
                mNaviParameter.setDestination(location);
                break;
            case NONE:
            default:
                LocationModel departure = getDeparture();
                mNaviParameter.resetParameter();
                if (departure != null) {
                    mNaviParameter.setDeparture(departure);
                }
                mNaviParameter.setDestination(location);
                setRouteSearchRequired(true);
                break;
        }
    }

    public void setGoalPoint(@Nullable LocationModel location, boolean append) {
        setDestination(location, append);
    }

    public void setGoalLocation(@Nullable LocationModel location, boolean append) {
        setDestination(location, append);
    }

    public void setTargetLocation(@Nullable LocationModel location, boolean append) {
        setDestination(location, append);
    }

    public void setSelectedLocation(@Nullable LocationModel location, boolean append) {
        setDestination(location, append);
    }

    public void setRouteDestination(@Nullable LocationModel location, boolean append) {
        setDestination(location, append);
    }

    public void setGuideRoute(@Nullable LocationModel location, boolean append) {
        setDestination(location, append);
    }

    /** Adds a destination after the ones chosen so far. */
    public void addDestination(@Nullable LocationModel location, boolean searchRequired) {
        setDestination(location, true);
        if (searchRequired) {
            setRouteSearchRequired(true);
        }
    }

    /**
     * Replaces the destinations with the list (via points, then the goal).
     * @param append kept for the callers' form: the list always replaces the destinations
     */
    public void setDestinations(@Nullable ArrayList<LocationModel> destinations, boolean append) {
        LocationModel departure = getDeparture();
        long routeTime = mNaviParameter.getRouteTime();
        RouteTimeType routeTimeType = mNaviParameter.getRouteTimeType();
        String condition = mNaviParameter.getRouteCalculationCondition();
        mNaviParameter.resetParameter();
        if (departure != null) {
            mNaviParameter.setDeparture(departure);
        }
        mNaviParameter.setRouteTime(routeTime);
        mNaviParameter.setRouteTimeType(routeTimeType);
        mNaviParameter.setRouteCalculationCondition(condition);
        if (destinations != null) {
            for (LocationModel destination : new ArrayList<>(destinations)) {
                mNaviParameter.setDestination(destination);
            }
        }
    }

    /**
     * Replaces the destinations with the list.
     * @param searchRequired the route is searched again before the next guidance
     */
    public void setDestinations(@Nullable ArrayList<LocationModel> destinations, boolean append, boolean searchRequired) {
        setDestinations(destinations, append);
        if (searchRequired) {
            setRouteSearchRequired(true);
        }
    }

    public void setRouteLocations(@Nullable ArrayList<LocationModel> destinations, boolean append, boolean searchRequired) {
        setDestinations(destinations, append, searchRequired);
    }

    /**
     * Sets the via points.
     * @param append true: added after the destinations chosen so far; false: placed before the goal
     */
    public void setViaLocations(@Nullable ArrayList<LocationModel> vias, boolean append) {
        if (vias == null) {
            return;
        }
        ArrayList<LocationModel> destinations = getDestinations();
        int position = (append || destinations == null) ? -1 : Math.max(0, destinations.size() - 1);
        for (LocationModel via : vias) {
            if (position < 0) {
                mNaviParameter.setDestination(via);
            } else {
                mNaviParameter.addDestination(via, position++);
            }
        }
    }

    /** The route condition chosen on the route select screen, or null before one. */
    public RouteCondition getRouteSearchCondition() {
        return mRouteCondition;
    }

    public void setConditionSet(@Nullable RouteCondition condition) {
        mRouteCondition = condition;
        if (condition != null) {
            mNaviParameter.setRouteCalculationCondition(condition.conditionName);
            NaviController.instance.saveRouteSelection(condition); // kept for getRouteSelection()
        }
    }

    public void setRouteCondition(@Nullable RouteCondition condition) {
        setConditionSet(condition);
    }

    public void setRouteSelection(@Nullable RouteCondition condition) {
        setConditionSet(condition);
    }

    /** The route condition of a link is kept (true when the link named a valid one). */
    public void setCondition(boolean fixed) {
        mConditionFixed = fixed;
    }

    public boolean isConditionFixed() {
        return mConditionFixed;
    }

    public long getLastRouteSearchTime() {
        return mLastRouteSearchTime;
    }

    /** When the route starts (epoch millis): the chosen departure time, or now. */
    public long getDepartureTime() {
        if (getRouteTimeType() == RouteTimeType.START && getRouteTime() > 0) {
            return getRouteTime();
        }
        return System.currentTimeMillis();
    }

    public long getRouteTimestamp() {
        return getDepartureTime();
    }

    /** A route search is prepared: the via point screen asks for a new search before guidance. */
    public void prepareRouteSearch() {
        setRouteSearchRequired(true);
    }

    /** The via point screen is opened from the route select screen: the points are edited, not searched. */
    public void prepareViaConfig() {
        setRoutePointChangeMode(RoutePointChangeMode.NONE);
        setPassPointEditing(true);
    }

    /** Forgets the route points, the condition and the route time (the via point screen's reset). */
    public void resetRouteSetting() {
        resetNaviParameters();
        mRouteCondition = null;
        mConditionFixed = false;
        clearRouteState();
    }

    /**
     * Asks the engine for a route.
     * @param departure the departure (null: the present location)
     * @param points the via points and the goal last
     * @param timeKind what the time is (0: now)
     * @param timestamp the departure or arrival time in seconds
     * @param multiple several routes (one per condition) rather than one
     * @param vics the route avoids the jams that VICS reports
     * @param conditionName the route condition, or null for the engine's default
     * @param extReg extra registration tag of the request, or null
     * @param listener told whether the engine took the request
     * @param keepRoute kept for the callers' form
     */
    public void calculateRoute(@Nullable YNNaviWrapper.Coordinate2 departure, ArrayList<YNNaviWrapper.Coordinate2> points,
                               int timeKind, long timestamp, boolean multiple, boolean vics, RoutingRequestType type,
                               @Nullable String conditionName, @Nullable String extReg,
                               @Nullable RouteSelectListener listener, boolean keepRoute) {
        YNNaviWrapper.RouteConfig config = new YNNaviWrapper.RouteConfig();
        config.origin = departure;
        if (points != null && !points.isEmpty()) {
            config.destination = points.get(points.size() - 1);
            config.jamPoints = points.subList(0, points.size() - 1).toArray(new YNNaviWrapper.Coordinate2[0]);
        }
        config.timeKind = timeKind;
        config.timestamp = timestamp;
        config.guidanceLevel = multiple ? 1 : 0;
        config.jamEnable = vics ? 1 : 0;
        config.conditionString = conditionName == null ? "" : conditionName;
        config.extReg = extReg == null ? "" : extReg;
        mLastRouteSearchTime = System.currentTimeMillis();
        boolean started = YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).startRoute(config);
        if (started) {
            mRouteSearchRequired = false;
        }
        if (listener != null) {
            if (started) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    /**
     * Sets the route points and asks the engine for the route through them.
     */
    public void calculateRouteWithDestinations(@Nullable YNNaviWrapper.Coordinate2 departurePoint,
                                               ArrayList<YNNaviWrapper.Coordinate2> points, int timeKind, long timestamp,
                                               boolean multiple, boolean vics, @Nullable ArrayList<LocationModel> destinations,
                                               @Nullable LocationModel departure, RoutingRequestType type,
                                               @Nullable String conditionName, @Nullable String extReg,
                                               @Nullable RouteSelectListener listener, boolean keepRoute) {
        setDeparture(departure, false);
        setDestinations(destinations, false);
        calculateRoute(departurePoint, points, timeKind, timestamp, multiple, vics, type, conditionName, extReg, listener, keepRoute);
    }

    /** The route through the points is searched with its condition: the route select screen opens on it. */
    public void searchRoute(@Nullable LocationModel departure, @Nullable ArrayList<LocationModel> destinations) {
        setDeparture(departure, false);
        setDestinations(destinations, false, true);
        changeFragment(UIFragmentType.ROUTE_SELECT);
    }

    /** The my route banner's route search: the points are set and the engine asked for the route. */
    public void searchRoute(@Nullable YNNaviWrapper.Coordinate2 departurePoint, ArrayList<YNNaviWrapper.Coordinate2> points,
                            int timeKind, long timestamp, boolean multiple, boolean vics,
                            @Nullable ArrayList<LocationModel> destinations, @Nullable LocationModel departure,
                            RoutingRequestType type, @Nullable String conditionName, @Nullable String extReg,
                            @Nullable RouteSelectListener listener, boolean keepRoute) {
        calculateRouteWithDestinations(departurePoint, points, timeKind, timestamp, multiple, vics, destinations, departure,
                type, conditionName, extReg, listener, keepRoute);
    }

    public void showRouteSelect(@Nullable LocationModel departure, @Nullable ArrayList<LocationModel> destinations) {
        searchRoute(departure, destinations);
    }

    /** A new route to the place: searched and shown on the route select screen. */
    public void startRoute(@Nullable LocationModel destination, boolean append) {
        setRoutePointChangeMode(RoutePointChangeMode.NONE);
        setDestination(destination, append);
        setRouteSearchRequired(true);
        changeFragment(UIFragmentType.ROUTE_SELECT);
    }

    public void showRoute(@Nullable LocationModel destination, boolean append) {
        startRoute(destination, append);
    }

    public void showRouteRecord(@Nullable LocationModel destination, boolean append) {
        startRoute(destination, append);
    }

    /** Guidance starts on the route of the condition (voice operation). */
    public void startNavi(@Nullable RouteCondition condition) {
        setConditionSet(condition);
        startNavigation();
        changeFragment(getNaviFragmentType());
    }

    /** The route of the condition is chosen on the route select screen (voice operation, Flutter sheet). */
    public void selectRouteTab(@Nullable ConditionTab tab) {
        if (tab != null) {
            RouteCondition condition = new RouteCondition(tab);
            setConditionSet(condition);
            MapFacade.highlightRoute(condition.conditionName);
        }
    }

    /** The route of a tab is chosen on the route select screen: the map highlights it. */
    public void selectRoute(@Nullable YNNaviWrapper.RouteData route) {
        mSelectedRoute = route;
        if (route != null) {
            MapFacade.highlightRoute(route.routeName);
        }
    }

    /** The route chosen on the route select screen, or null. */
    private YNNaviWrapper.RouteData mSelectedRoute = null;

    public YNNaviWrapper.RouteData getSelectedRoute() {
        return mSelectedRoute;
    }

    /**
     * The route condition is changed during guidance (toll or general roads): the route is searched
     * again with it.
     */
    public void changeRouteCondition(@Nullable ConditionTab tab, @Nullable RouteSelectListener listener) {
        selectRouteTab(tab);
        boolean recalculated = YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).recalcRoute();
        if (listener != null) {
            if (recalculated) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }
    }

    /** The screen that guidance shows: the toll road screen on a toll road, else the general road screen. */
    public UIFragmentType getNaviFragmentType() {
        return isHighway() ? UIFragmentType.NAVI_TOLL_ROAD : UIFragmentType.NAVI_GENERAL_ROAD;
    }

    public UIFragmentType getNaviUIFragmentType() {
        return getNaviFragmentType();
    }

    /** 1 while guidance runs (the engine speaks), 0 else. */
    public int getNaviMode() {
        return mNaviRunning ? 1 : 0;
    }

    /** Guidance stopped from the Flutter sheet. */
    public void onGuidanceStopped() {
        stopNavi();
    }

    /** The map shows the toll roads (the highway map) during guidance: the next screen is the toll road one. */
    public void prepareRoadwaySwitch() {
        setRouteSearchRequired(false);
    }

    /** Switches the guidance screen between the toll road and the general road screens. */
    public void switchRoadway() {
        UIFragmentType shown = getCurrentFragmentType();
        changeFragment(shown == UIFragmentType.NAVI_TOLL_ROAD ? UIFragmentType.NAVI_GENERAL_ROAD : UIFragmentType.NAVI_TOLL_ROAD);
    }

    /** The road traffic page (the highway map), through the link that opens it. */
    public void openRoadwayInfo() {
        handleUrlScheme(new Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://highwaymap/")));
    }

    /** The my route just stored (the last of the stored ones) is the one selected, whose detail opens. */
    public void commitMyRoute() {
        ArrayList<MyRouteDataModel> routes = NaviController.instance.getMyRoutes(Integer.MAX_VALUE);
        if (!routes.isEmpty()) {
            mSelectedMyRoute = routes.get(routes.size() - 1);
        }
    }

    /** The my route being edited was saved: the route points become the ones of the my route. */
    public void saveRoute() {
        if (mSelectedMyRoute == null) {
            commitMyRoute();
        }
    }

    public MyRouteDataModel getSelectedMyRoute() {
        return mSelectedMyRoute;
    }

    public MyRouteDataModel getMyRouteData() {
        return getSelectedMyRoute();
    }

    public void setSelectedMyRoute(@Nullable MyRouteDataModel route) {
        mSelectedMyRoute = route;
    }

    /** The newest my routes, at most count. */
    public ArrayList<MyRouteDataModel> getMyRouteList(int count) {
        return NaviController.instance.getMyRoutes(count);
    }

    /** The my route banner at the foot of the main screen (FooterMyRouteInfoFragment). */
    private final jp.co.weltalin.android.apps.navi.banner.FooterMyRouteInfoFragment mFooterMyRouteInfo =
            new jp.co.weltalin.android.apps.navi.banner.FooterMyRouteInfoFragment();

    /** The my route banner shown at the foot of the map is closed. */
    public void closeMyRouteInfo() {
        setSelectedMyRoute(null);
        mFooterMyRouteInfo.dismissBanner();
    }

    /** The VICS button's tap while traffic shows: traffic off, and the my route banner follows. */
    public void refreshMyRouteBanner() {
        MapFacade.disableVics();
        EventBus.getDefault().post(new FragmentTypeChangeEvent(getCurrentFragmentType()));
        followMyRouteBanner(getCurrentFragmentType());
    }

    /* ==============================
     *   Destination history, keyword history, brand icons
     * ============================== */

    /** The newest destinations, at most count. */
    public ArrayList<HistoryLocation> getDestinationHistory(int count) {
        return NaviController.instance.getRecentDestinations(count);
    }

    public ArrayList<HistoryLocation> getHistoryLocations(int count) {
        return getDestinationHistory(count);
    }

    @Nullable
    private NaviDatabase mDatabase = null;

    private NaviDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = new NaviDatabase(getApplicationContext());
        }
        return mDatabase;
    }

    /** The newest keywords searched, at most count. */
    public List<KeywordHistoryItem> getKeywordHistory(int count) {
        return getDatabase().loadPoints(count);
    }

    /** Keeps the keyword (the suggestion chosen or the words typed) in the history, stamped now. */
    public void saveKeywordHistory(SuggestItem item) {
        getDatabase().savePoint(new KeywordHistoryItem(item.name, item.name, item.note, item.type, item.areaName,
                item.address, System.currentTimeMillis()));
    }

    public void clearKeywordHistory() {
        getDatabase().clearPoint();
    }

    /** How many brand icons the database holds (0 before they were first stored). */
    public int getBrandIconCount() {
        return getDatabase().countBrandIcons();
    }

    public int getIconSelectionCount() {
        return getBrandIconCount();
    }

    /** Stores the brand icons for the first time. */
    public void setBrandIcons(List<BrandIcon> icons) {
        getDatabase().saveBrandIcons(icons);
    }

    /** Brings the stored brand icons in line with the list (new ones added, gone ones removed). */
    public void replaceBrandIcons(List<BrandIcon> icons) {
        getDatabase().syncBrandIcons(icons);
    }

    public void updateBrandIcons(List<BrandIcon> icons) {
        replaceBrandIcons(icons);
    }

    /** The codes of the brand icons shown on the map. */
    public List<Long> getSelectedBrandIds() {
        return getDatabase().getSelectedBrandIcons();
    }

    /**
     * Stores which brand icons the map shows.
     * @param shown the codes shown
     * @param pinned the codes pinned
     * @param hidden the codes hidden
     */
    public void saveBrandIcons(List<Long> shown, List<Long> pinned, List<Long> hidden) {
        getDatabase().saveBrandIconStates(shown, hidden, pinned);
    }

    /**
     * Stores the brand icons that a voice command turned on or off.
     * @param shown the codes shown
     * @param pinned the codes neither shown nor hidden (kept as they are)
     * @param hidden the codes hidden
     */
    public void setMapIcons(List<Long> shown, List<Long> pinned, List<Long> hidden) {
        saveBrandIcons(shown, pinned, hidden);
    }

    /* ==============================
     *          Search condition
     * ============================== */

    /** What the search screens search for next (keyword, genre, place, address). */
    @Nullable
    private SearchCondition mSearchCondition = null;

    public void setSearchCondition(@Nullable SearchCondition condition) {
        mSearchCondition = condition;
    }

    public SearchCondition getSearchCondition() {
        return mSearchCondition;
    }

    public SearchCondition getSearchModel() {
        return getSearchCondition();
    }

    /** The keyword search opens with the words of the suggestion (voice operation). */
    public void showKeywordSelect(SuggestItem item) {
        setSearchCondition(new SearchCondition(item.name));
        showFragment(UIFragmentType.KEYWORD_SELECT);
    }

    /** The search results can go back to the location search (a search condition is kept). */
    public boolean canReturnToLocationSearch() {
        return mSearchCondition != null;
    }

    /* ==============================
     *   Address lists
     * ============================== */

    /** The level of the address lists shown (prefecture, city, ...), that the page logs carry. */
    @Nullable
    private String mPageLevel = null;
    /** The address lists show the list (not the search field) of the level. */
    private boolean mAddressListMode = false;

    public void setPageLevel(@Nullable String level) {
        mPageLevel = level;
    }

    public String getAddressLayerCode() {
        return mPageLevel;
    }

    public String getPageParameters() {
        return mPageLevel;
    }

    public void setAddressListMode(boolean listMode) {
        mAddressListMode = listMode;
    }

    public void setAddressSearchFlag(boolean listMode) {
        setAddressListMode(listMode);
    }

    public boolean isAddressListMode() {
        return mAddressListMode;
    }

    /** The address lists start from the top the next time (the presenter prepares them). */
    public void prepareAddressSelect() {
        setAddressSelectReset(true);
    }

    /** Shows the list of the areas (prefectures) of the address search. */
    public void showAreaList() {
        resetAddressSelect();
        showFragment(UIFragmentType.ADDRESS_SELECT);
    }

    /** The address screen could not make its view: back to the screen before. */
    public void handleViewCreateFailed() {
        popFragment();
    }

    /* ==============================
     *   The map and the screen's view
     * ============================== */

    /** The map fills the screen (the screen's bars hidden). */
    private boolean mMapFullscreen = false;
    /** The tab bar (bottom navigation) is hidden. */
    private boolean mTabBarHidden = false;
    /** The map screen shows its compact app bar. */
    private boolean mCompactMode = false;
    /** The map screen shows its toolbar. */
    private boolean mToolbarEnabled = true;
    /** The drive screen shows its sub bar. */
    private boolean mSubBarVisible = true;
    /** Touches on the map buttons are ignored. */
    private boolean mTouchDisabled = false;
    /** The car icon is drawn large. */
    private boolean mLargeIconMode = false;
    /** The map screens that follow the map's gestures. */
    private final List<MapGestureListener> mMapGestureListeners = new ArrayList<>();
    /** The speed limit buttons, told of each guidance update. */
    private final List<SpeedLimitListener> mSpeedLimitListeners = new ArrayList<>();
    /** The route overlay (the segment with the speed limit) is drawn. */
    private boolean mRouteOverlayActive = false;
    /** The drive screen now shown, that the map follows. */
    @Nullable
    private Fragment mRegisteredFragment = null;

    public void setMapFullscreen(boolean fullscreen) {
        mMapFullscreen = fullscreen;
    }

    public boolean isMapFullscreen() {
        return mMapFullscreen;
    }

    public boolean isFullScreen() {
        return isMapFullscreen();
    }

    public boolean isFullscreenMode() {
        return isMapFullscreen();
    }

    public void setTabBarHidden(boolean hidden) {
        mTabBarHidden = hidden;
    }

    public boolean isTabBarHidden() {
        return mTabBarHidden;
    }

    public void setCompactMode(boolean compact) {
        mCompactMode = compact;
    }

    public boolean isCompactMode() {
        return mCompactMode;
    }

    public void setToolbarEnabled(boolean enabled) {
        mToolbarEnabled = enabled;
    }

    public boolean isToolbarEnabled() {
        return mToolbarEnabled;
    }

    public void setSubBarVisible(boolean visible) {
        mSubBarVisible = visible;
    }

    public boolean isSubBarVisible() {
        return mSubBarVisible;
    }

    /** The status bar is hidden (the window is full screen). */
    public boolean isStatusBarHidden() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public void setTouchDisabled(boolean disabled) {
        mTouchDisabled = disabled;
    }

    public boolean isTouchDisabled() {
        return mTouchDisabled;
    }

    public void setLargeIconMode(boolean large) {
        mLargeIconMode = large;
    }

    public boolean isLargeIconMode() {
        return mLargeIconMode;
    }

    /** The car is in a tunnel: the latest guidance point says so. */
    public boolean isInTunnel() {
        return mGuidanceSnapshot != null && mGuidanceSnapshot.currentPoint != null && mGuidanceSnapshot.currentPoint.hasTunnel;
    }

    public boolean isTunnelMode() {
        return isInTunnel();
    }

    /** A dialog is shown over the screen. */
    public boolean isDialogShown() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getShowsDialog() && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    /* ==============================
     *        Status banners
     * ============================== */

    /** How long the reroute banner stays after a reroute. */
    private static final long REROUTE_BANNER_MILLIS = 5000;

    /** Network and location changes bring the out-of-service and GPS-off banners up to date. */
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStatusBanners();
        }
    };

    /** The engine's reroute (a route of the route list searched as Calc_Reroute): the reroute banner for a while. */
    private final java.util.Observer mRerouteObserver = (observable, arg) -> {
        if (((RouteObservable) observable).getCalcType() != YNNaviWrapper.YNRouteCalcType.Calc_Reroute) return;
        runOnUiThread(() -> {
            NaviFragments.showBanner(BannerType.REROUTE_INFO);
            mCoverView.postDelayed(() -> NaviFragments.dismissBanner(BannerType.REROUTE_INFO), REROUTE_BANNER_MILLIS);
        });
    };

    private PowerManager.OnThermalStatusChangedListener mThermalListener;

    /** Starts (while this activity is in front) or stops watching the states that the banners show. */
    private void watchStatusBanners(boolean watch) {
        boolean thermal = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (watch) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(mStatusReceiver, filter);
            NaviStateHub.getInstance().addRouteListObserver(mRerouteObserver);
            if (thermal) {
                mThermalListener = status -> updateStatusBanners();
                getSystemService(PowerManager.class).addThermalStatusListener(mThermalListener);
            }
            updateStatusBanners();
        } else {
            unregisterReceiver(mStatusReceiver);
            NaviStateHub.getInstance().removeRouteListObserver(mRerouteObserver);
            if (thermal) {
                getSystemService(PowerManager.class).removeThermalStatusListener(mThermalListener);
            }
        }
    }

    /** Shows the out-of-service, GPS-off and overheat banners while their states last. */
    private void updateStatusBanners() {
        NetworkInfo network = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setBannerShown(BannerType.NOSERVICE, network == null || !network.isConnected());
        setBannerShown(BannerType.DISABLEGPS,
                !getSystemService(LocationManager.class).isProviderEnabled(LocationManager.GPS_PROVIDER));
        setBannerShown(BannerType.OVERHEAT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && getSystemService(PowerManager.class).getCurrentThermalStatus() >= PowerManager.THERMAL_STATUS_SEVERE);
    }

    private static void setBannerShown(BannerType type, boolean shown) {
        if (shown) {
            NaviFragments.showBanner(type);
        } else {
            NaviFragments.dismissBanner(type);
        }
    }

    /** A banner is shown over the map. */
    public boolean isBannerShown() {
        return Boolean.TRUE.equals(NaviFragments.INSTANCE.getBannerExists().getValue());
    }

    /** The Flutter bottom sheet is open. */
    public boolean isBottomSheetShown() {
        return NaviFragments.isBottomSheetOpen();
    }

    /** Voice operation is listening or answering. */
    public boolean isVoiceOn() {
        return NaviFragments.isVoiceOperating();
    }

    /** The activity is alive (not finishing nor destroyed). */
    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /** The present location, or null before it is known. */
    public LatLng getCurrentLatLng() {
        return MapFacade.getPresentLatLng();
    }

    /** The map's gesture listener of a map screen. */
    public void addMapGestureListener(MapGestureListener listener) {
        if (!mMapGestureListeners.contains(listener)) {
            mMapGestureListeners.add(listener);
        }
        MapFacade.addMapViewListener(listener);
    }

    /** The map is set up for the map screen: the map screens' listeners of an earlier screen are dropped. */
    public void initMapView() {
        for (MapGestureListener listener : mMapGestureListeners) {
            MapFacade.removeMapViewListener(listener);
        }
        mMapGestureListeners.clear();
    }

    public void prepareMap() {
        initMapView();
    }

    /** The drive screen now shown. */
    public void registerFragment(Fragment fragment) {
        mRegisteredFragment = fragment;
    }

    /** Redraws what the map shows of the route points (the route select screen changed them). */
    public void updateMapView() {
        MapFacade.hidePassPointMarker();
        MapFacade.showRegisteredLocation(false);
    }

    public void resetRouteDisplay() {
        updateMapView();
    }

    /** Shows the span of the route points on the map. */
    public void drawRouteFigures(@Nullable YNNaviWrapper.Coordinate2 departure, @Nullable YNNaviWrapper.Coordinate2 goal,
                                 @Nullable ArrayList<YNNaviWrapper.Coordinate2> vias, boolean fit) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (departure != null) {
            points.add(new LatLng(departure.latitude, departure.longitude));
        } else {
            LatLng present = getCurrentLatLng();
            if (present != null) {
                points.add(present);
            }
        }
        if (vias != null) {
            for (YNNaviWrapper.Coordinate2 via : vias) {
                points.add(new LatLng(via.latitude, via.longitude));
            }
        }
        if (goal != null) {
            points.add(new LatLng(goal.latitude, goal.longitude));
        }
        if (fit && points.size() > 1) {
            View map = findViewById(R.id.map_fragment);
            MapFacade.zoomToSpan(points, new Rect(0, 0, map.getWidth(), map.getHeight()), 0.1f, null);
        }
    }

    /** The dimension in dp (the map insets that the route select screen passes on in pixels). */
    public float getDimension(int dimenResId) {
        return getResources().getDimension(dimenResId) / getResources().getDisplayMetrics().density;
    }

    /** The places registered as home and work, for the map's markers. */
    public ArrayList<PersonalLocation> getRegisteredLocations() {
        ArrayList<PersonalLocation> locations = new ArrayList<>();
        LocationModel home = NaviController.instance.getDomicile();
        if (home != null) {
            locations.add(new PersonalLocation(home.getLat(), home.getLng(),
                    RegisterLocationFigures.PersonalLocationMarkerType.DOMICILE_REGISTER_MARKER));
        }
        LocationModel work = NaviController.instance.getWorkplace();
        if (work != null) {
            locations.add(new PersonalLocation(work.getLat(), work.getLng(),
                    RegisterLocationFigures.PersonalLocationMarkerType.WORKPLACE_REGISTER_MARKER));
        }
        return locations;
    }

    /** The map moves freely (FREE), or follows the present position in the configured azimuth mode. */
    public void updateMapMode(boolean free) {
        MapFacade.setMapAzimuthMode(free ? MapAzimuthMode.FREE : NaviController.instance.getMapAzimuthMode());
    }

    /** The Mapbox attribution and terms dialog. */
    public void showMapboxInfo() {
        new MapBoxModalDialogFragment().show(getSupportFragmentManager(), MapBoxModalDialogFragment.TAG);
    }

    /** The Mapbox dialog was answered with OK. */
    private boolean mMapboxInfoAccepted = false;

    public void initialized() {
        mMapboxInfoAccepted = true;
    }

    public boolean isMapboxInfoAccepted() {
        return mMapboxInfoAccepted;
    }

    public void openUrl(String url) {
        openExternalUrl(url);
    }

    private static final String VICS_DETAIL_TAG = "vics_detail";

    /** The (viewless) fragment that shows the VICS jam and regulation details over the map. */
    private VicsDetailFragment getVicsDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VICS_DETAIL_TAG);
        if (fragment instanceof VicsDetailFragment) {
            return (VicsDetailFragment) fragment;
        }
        VicsDetailFragment vicsDetail = new VicsDetailFragment();
        getSupportFragmentManager().beginTransaction().add(vicsDetail, VICS_DETAIL_TAG).commitNow();
        vicsDetail.create();
        return vicsDetail;
    }

    /** The map shows the VICS jam information, whose lines show their detail when tapped. */
    public void openVicsInfo() {
        MapFacade.enableVics();
        getVicsDetailFragment();
    }

    /** A jam or regulation's detail (the regulation and its cause), as the jam layers show it. */
    public void showJamInfo(@Nullable String reg, @Nullable String cause) {
        getVicsDetailFragment().showVicsDetailInfo(reg, cause);
    }

    public void showRegulationDetail(@Nullable String reg, @Nullable String cause) {
        showJamInfo(reg, cause);
    }

    /* ==============================
     *   Drive mode and the map's controller
     * ============================== */

    /**
     * What the drive mode button, the Flutter sheet and the full screen reset button ask of the map.
     */
    public class MapController {
        /** Drive mode begins: the map follows the car. */
        public void enterDriveMode() {
            setDriveModeService(true, true);
            MapFacade.showPresentLocation();
        }

        /** Drive mode ends. */
        public void exitDriveMode() {
            setDriveModeService(false, true);
        }

        public void onDriveModeOn() {
            enterDriveMode();
        }

        public void onDriveModeOff() {
            exitDriveMode();
        }

        public void stop() {
            exitDriveMode();
        }

        /** The map leaves full screen. */
        public void resetFullscreenMap() {
            setMapFullscreen(false);
        }
    }

    private final MapController mMapController = new MapController();

    public MapController getMapController() {
        return mMapController;
    }

    public MapController getDriveModeController() {
        return getMapController();
    }

    public MapController getNaviSession() {
        return getMapController();
    }

    public void setDriveMode(boolean enabled, boolean byUser) {
        setDriveModeService(enabled, byUser);
    }

    /** What the map's full screen reset and the Flutter buttons log. */
    public class ClickLogger {
        public void sendClickLog(String module, Map<String, String> links) {
            for (Map.Entry<String, String> link : links.entrySet()) {
                getClickLogger().logAsyncClick(module, link.getKey(), link.getValue());
            }
        }
    }

    public ClickLogger getLogger() {
        return new ClickLogger();
    }

    /** The Flutter sheet's close. */
    public static class BottomSheetController {
        public void close() {
            NaviFragments.setBottomSheetState(false);
        }
    }

    public BottomSheetController getBottomSheetController() {
        return new BottomSheetController();
    }

    /* ==============================
     *   Guidance screens and speed limits
     * ============================== */

    /** A navi screen gives the latest guidance: kept and told to the speed limit buttons. */
    public void setRouteResult(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setGuidanceSnapshot(snapshot);
        for (SpeedLimitListener listener : new ArrayList<>(mSpeedLimitListeners)) {
            listener.onInfoChanged(snapshot);
        }
    }

    public void updateNaviInfo(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setRouteResult(snapshot);
    }

    public void updateRouteResult(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setRouteResult(snapshot);
    }

    public void updateGuidanceDisplay(@Nullable YNNaviWrapper.GuidanceSnapshot snapshot) {
        setRouteResult(snapshot);
    }

    public void registerSpeedLimitListener(SpeedLimitListener listener) {
        if (!mSpeedLimitListeners.contains(listener)) {
            mSpeedLimitListeners.add(listener);
        }
    }

    public void unregisterSpeedLimitListener(SpeedLimitListener listener) {
        mSpeedLimitListeners.remove(listener);
    }

    public void setRouteOverlayActive(boolean active) {
        mRouteOverlayActive = active;
    }

    /** The speed limit overlay is drawn again: it is active. */
    public void redrawRouteOverlay() {
        mRouteOverlayActive = true;
    }

    /** The speed limit sign may show: guidance runs and the overlay is drawn. */
    public boolean isSpeedLimitReady() {
        return mNaviRunning && mRouteOverlayActive;
    }

    /** Whether the position is matched to a road ("1") or not ("0"), as the parking photo log carries it. */
    public String getMatchingState() {
        return NaviStateHub.getInstance().getNaviMap() != null ? "1" : "0";
    }

    /** The present location is not usable (none yet, or the engine's "unknown" value). */
    public boolean isBlockedLocation(@Nullable LatLng latLng) {
        return latLng == null || Math.abs(latLng.latitude) > 90 || Math.abs(latLng.longitude) > 180;
    }

    /** The toll road count shown with the VICS times: the toll facilities of the latest guidance. */
    public int getTollCount() {
        return mGuidanceSnapshot != null && mGuidanceSnapshot.groups != null && mGuidanceSnapshot.groups.points != null
                ? mGuidanceSnapshot.groups.points.size() : 0;
    }

    /* ==============================
     *   Settings
     * ============================== */

    public void saveSettings(DisplaySettings settings) {
        NaviController.instance.applySettingsSnapshot(settings);
    }

    public void applyVehicleSetting(VehicleClassSetting setting) {
        NaviController.instance.applyVehicleSnapshot(setting);
    }

    /** The settings changed: the map follows them (its speed warning). */
    public void notifySettingsChanged(boolean changed) {
        if (changed) {
            MapFacade.updateSpeedWarning();
        }
    }

    /* ==============================
     *   Logging parameters (names the screens use)
     * ============================== */

    public JSONObject getLoggerJsonObject() {
        return getBeaconParams();
    }

    public JSONObject getBeaconJsonObject() {
        return getBeaconParams();
    }

    public JSONObject getAnalyticsParams() {
        return getBeaconParams();
    }

    public JSONObject getBeaconJson() {
        return getBeaconParams();
    }

    public JSONObject getBeaconPageData() {
        return getBeaconParams();
    }

    public JSONObject getLogTarget() {
        return getBeaconParams();
    }

    public JSONObject getPageLinkMap() {
        return getBeaconParams();
    }

    public JSONObject getParentBeaconData() {
        return getBeaconParams();
    }

    public JSONObject getRemoteLogData() {
        return getBeaconParams();
    }

    public JSONObject getLinkData() {
        return getBeaconParams();
    }

    public boolean getPageParamSource() {
        return isLoggedIn();
    }

    public boolean getPageParamValue() {
        return isLoggedIn();
    }

    public boolean getPageViewState() {
        return isLoggedIn();
    }

    public boolean getUserState() {
        return isLoggedIn();
    }

    public ActionLogger getLoggerBeaconer() {
        return getActionLogger();
    }

    /* ==============================
     *   Sign-in steps
     * ============================== */

    /** The request code of the sign-in, as LoginLauncher.launchLoginForResult and the listeners read it. */
    private static final int REQUEST_LOGIN = 201;
    /** The screen waiting for the sign-in result. */
    @Nullable
    private YConnectListener mYConnectListener = null;

    /** Opens the sign-in; the listener gets the result. */
    public void startLogin(@Nullable YConnectListener listener) {
        mYConnectListener = listener;
        YJLoginManager.getInstance().startSelectAccountLogin(this, REQUEST_LOGIN);
    }

    public void startLogin() {
        startLogin(null);
    }

    /** The request code under which the listeners read a failed token refresh. */
    private static final int REQUEST_REFRESH_TOKEN = 202;
    /** The result code of a refresh that only a new sign-in helps (the server refused the refresh token). */
    private static final int RESULT_INVALID_TOKEN = 104;

    /**
     * Gets a new access token in the background; the listener is told once on the main thread: a new
     * token as onYConnectPostExecute(0, token), a failure as onYConnectActivityResult(202, code, null)
     * (104 where the server refused the refresh, -1 otherwise).
     */
    public void refreshAccessToken(@Nullable YConnectListener listener) {
        final Context context = getApplicationContext();
        new Thread(() -> {
            String token;
            int failure = -1;
            try {
                token = YJLoginManager.getInstance().refreshCurrentAccessToken(context);
            } catch (RefreshTokenException e) {
                // The server refused the refresh (invalid_grant, an expired ID token) or was not reached.
                token = null;
                if (e.needsLogin()) {
                    failure = RESULT_INVALID_TOKEN;
                }
            }
            final String refreshed = token;
            final int resultCode = failure;
            runOnUiThread(() -> {
                if (listener == null) {
                    return;
                }
                if (refreshed != null) {
                    listener.onYConnectPostExecute(0, refreshed);
                } else {
                    listener.onYConnectActivityResult(REQUEST_REFRESH_TOKEN, resultCode, null);
                }
            });
        }).start();
    }

    public void refreshToken(@Nullable YConnectListener listener) {
        refreshAccessToken(listener);
    }

    public void refreshLogin(@Nullable YConnectListener listener) {
        refreshAccessToken(listener);
    }

    /** The sign-in is done (the route select screen's sign-in): the screens follow the new state. */
    public void onLoginSucceeded() {
        refreshUIFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The menu follows a sign-in: this one's or LoginLauncher.launchSsoLogin's (200, the drive record's).
        if (requestCode == REQUEST_LOGIN || requestCode == 200) {
            refreshMenu();
        }
        if (requestCode == REQUEST_LOGIN && mYConnectListener != null) {
            YConnectListener listener = mYConnectListener;
            mYConnectListener = null;
            listener.onYConnectActivityResult(requestCode, resultCode, data);
        }
    }

    /* ==============================
     *   Permissions
     * ============================== */

    private static final int REQUEST_PERMISSIONS = 0x5045;
    @Nullable
    private PermissionCallback mPermissionCallback = null;
    @Nullable
    private SingleGrantCallback mSingleGrantCallback = null;

    /** The location permissions that the insurance's drive measurement needs; the callback gets the answer. */
    public void checkPermissions(PermissionCallback callback) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (hasPermissions(permissions)) {
            callback.onGranted();
            return;
        }
        mPermissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    /**
     * The storage permission that sharing a drive record or a medal's picture needs.
     * @return true when it is granted already; else it is asked for and the callback gets the grant
     */
    public boolean checkStoragePermission(SingleGrantCallback callback) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasPermissions(permissions)) {
            return true;
        }
        mSingleGrantCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        return false;
    }

    public boolean refererText(SingleGrantCallback callback) {
        return checkStoragePermission(callback);
    }

    /** The location permission was refused: the user is told that the car kit search needs it. */
    public void showLocationPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.location_permission_required)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** The location (GPS) is off: the user may open the location settings to turn it on. */
    public void showLocationSettingDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.location_setting_required)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        // No settings screen for the location on this device.
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback callback = mPermissionCallback;
        SingleGrantCallback single = mSingleGrantCallback;
        mPermissionCallback = null;
        mSingleGrantCallback = null;
        if (callback != null) {
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
        if (single != null && granted) {
            single.onGranted();
        }
    }

    /* ==============================
     *   Avoidance routes (the route select screen)
     * ============================== */

    /**
     * The avoidance route dialog was shown: route select, shown again with the answer, searches
     * without asking again.
     */
    private boolean mAvoidanceDialogShown = false;
    /** The route was opened from an event registration link: its requests carry the "eventreg" tag. */
    private boolean mEventRegistration = false;

    /** An avoidance route can be searched: it rests on the VICS jam information. */
    public boolean isAvoidanceRouteAvailable() {
        return NaviController.instance.isVicsEnabled();
    }

    public boolean hasUnreadAvoidance() {
        return mAvoidanceDialogShown;
    }

    /** The dialog that asks whether to use an avoidance route is due before the route search. */
    public boolean shouldShowAvoidanceDialog(@Nullable LocationModel departure, @Nullable ArrayList<LocationModel> destinations) {
        return destinations != null && !destinations.isEmpty() && isAvoidanceRouteAvailable() && !hasUnreadAvoidance();
    }

    /** Asks whether to use an avoidance route; the listener gets the answer. */
    public void showAvoidanceRouteDialog(AvoidanceRouteDialogFragment.AvoidanceRouteDialogListener listener) {
        mAvoidanceDialogShown = true;
        AvoidanceRouteDialogFragment dialog = new AvoidanceRouteDialogFragment();
        dialog.setAvoidanceRouteDialogListener(listener);
        dialog.show(getSupportFragmentManager(), AvoidanceRouteDialogFragment.class.getName());
    }

    /** A searched route passes jams (its jam list), which an avoidance route goes around. */
    public boolean hasAvoidanceRoute(@Nullable List<YNNaviWrapper.RouteData> routes) {
        if (routes == null) {
            return false;
        }
        for (YNNaviWrapper.RouteData route : routes) {
            if (route != null && route.jamList != null && !route.jamList.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** An emergency warning is shown over the map and not closed yet. */
    public boolean hasUnreadWarning() {
        return mEmgViews != null && mEmgViews.getVisibility() == View.VISIBLE;
    }

    /** A snack bar may show: the app is in front and no dialog is up. */
    public boolean canShowSnackBar() {
        return isForeground() && !isDialogShown();
    }

    public void showAvoidanceSnackBar() {
        Toast.makeText(this, R.string.route_select_avoidance_label, Toast.LENGTH_SHORT).show();
    }

    public void setEventRegistration(boolean eventRegistration) {
        mEventRegistration = eventRegistration;
    }

    public boolean isEventRegistration() {
        return mEventRegistration;
    }

    /** A new route is asked for and not searched yet. */
    public boolean isNewRouteRequested() {
        return mRouteSearchRequired;
    }

    public void setRouteSearchRequested(boolean requested) {
        setRouteSearchRequired(requested);
    }

    /** Guidance is being started: a route search is required and guidance is not running yet. */
    public boolean isNaviStarting() {
        return mRouteSearchRequired && !mNaviRunning;
    }

    /** The settings of the route point being guided to (whether it is home). */
    public NaviParameterModel getNaviSetting() {
        return getRouteSetting();
    }

    /** The debug pseudo run: how far the simulated car moves each step. */
    public void setPseudoRunValue(double speed) {
        YNNaviWrapper.getInstance(getApplicationContext(), NaviStateHub.getInstance()).setSimulationMoveLength((int) Math.round(speed));
    }

    /* ==============================
     *   The screens' bars and the menu
     * ============================== */

    /** The close button of the settings and registration screens: back to the top screen. */
    public void closeSettingMenu() {
        resetSearchState();
        showDefaultFragment();
    }

    public void onAppBarOption1Click() {
        closeSettingMenu();
    }

    public void onAppBarOptionClicked() {
        closeSettingMenu();
    }

    public void onOption1Clicked() {
        closeSettingMenu();
    }

    /** The screen's state is reset before the map screen shows again (the drive record's back). */
    public void resetState() {
        resetSearchState();
    }

    /** The location search's footer shows. */
    private boolean mFooterVisible = false;

    public void setFooterVisible(boolean visible) {
        mFooterVisible = visible;
    }

    public boolean isFooterVisible() {
        return mFooterVisible;
    }

    /** The menu item checked in the side menu. */
    @Nullable
    private MenuView.MenuItem mSelectedMenuItem = null;

    public void selectMenuItem(MenuView.MenuItem item) {
        mSelectedMenuItem = item;
        refreshMenu();
    }

    public MenuView.MenuItem getSelectedMenuItem() {
        return mSelectedMenuItem;
    }

    /** The item's state changed (unread notices, a registered place): the menu redraws it. */
    public void updateMenuItem(MenuView.MenuItem item) {
        refreshMenu();
    }

    public void refreshMenuItem(MenuView.MenuItem item) {
        updateMenuItem(item);
    }

    public void updateMenuFlag(MenuView.MenuItem item) {
        updateMenuItem(item);
    }

    /** The favourite places' icons are left off the map in drive mode (the simplified screen). */
    public boolean shouldHideFavorites() {
        return mDriveMode;
    }

    /** The home register chip stays hidden while guidance or drive mode runs. */
    public boolean isRegisterChipSuppressed() {
        return mNaviRunning || mDriveMode;
    }

    /** The home register chip stays hidden while a dialog or the bottom sheet covers the map. */
    public boolean isRegisterChipBlocked() {
        return isDialogShown() || isBottomSheetShown();
    }

    /** The car icon of the menu: 1 means the registered car's photo, else a drawable. */
    private int mMyCarIconResId = 1;

    public void setMyCarIconResId(int resId) {
        mMyCarIconResId = resId;
    }

    public int getMyCarIconResId() {
        return mMyCarIconResId;
    }

    /** The access token that the my car service takes. */
    public String getAuthInfo() {
        return getAccessToken();
    }

    /** The notifications are on again: their push topics follow the settings. */
    public void refreshNotification(boolean force) {
        PushControl.refreshPushTopics(getApplicationContext());
    }

    /** The views that follow the screen (banners, the drive mode button) read their state again. */
    public void updateDriveMeasureState() {
        EventBus.getDefault().post(new FragmentTypeChangeEvent(getCurrentFragmentType()));
    }

    public void onInsuranceContractUpdated() {
        updateDriveMeasureState();
    }

    /** The stop guidance dialog shows the drive record. */
    private boolean mDriveRecordDialogShown = false;

    public void onShowDriveRecordDialog() {
        mDriveRecordDialogShown = true;
    }

    public boolean isDriveRecordDialogShown() {
        return mDriveRecordDialogShown;
    }

    /** Another app (the camera) was opened from a screen; the app comes back to the same screen. */
    private boolean mExternalAppLaunched = false;

    public void onExternalAppLaunched() {
        mExternalAppLaunched = true;
    }

    public boolean isExternalAppLaunched() {
        return mExternalAppLaunched;
    }

    /** The review appeal was closed without a review. */
    private boolean mReviewAppealDismissed = false;

    public void onReviewAppealDismissed() {
        mReviewAppealDismissed = true;
    }

    public boolean isReviewAppealDismissed() {
        return mReviewAppealDismissed;
    }

    /** The push scenario that opened the notice detail (empty: the notice list's index). */
    @Nullable
    private String mScenarioParam = null;

    public void setScenarioParam(@Nullable String param) {
        mScenarioParam = param;
    }

    public String getScenarioParam() {
        return mScenarioParam;
    }

    /** The info text of the transit list rows. */
    private String mInfoText = "";

    public void setInfoText(String text) {
        mInfoText = text;
    }

    public String getInfoText() {
        return mInfoText;
    }

    /** The bitmap scaled so that its longer side is size pixels (null stays null). */
    public Bitmap resizeBitmap(@Nullable Bitmap bitmap, int size) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return bitmap;
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The page parameters that the screen's view logs carry (the names the screens use). */
    public JSONObject getIntentPayload() {
        return getBeaconParams();
    }

    /** The API token with which the first start asks the link service for its deferred deep link. */
    public String getDeferredDeepLinkParameter() {
        return getString(R.string.approach_api_token);
    }

    /** Sends the view beacon of the map style for the shown screen. */
    public class StyleBeaconSender {
        public void sendViewBeacon() {
            CustomLogMap pageData = new CustomLogMap();
            pageData.put("screen", getCurrentFragmentType().name().toLowerCase(java.util.Locale.ROOT));
            pageData.put("night", isNightModeForced() ? "1" : "0");
            getClickLogger().logAsyncView("map_style", pageData);
        }
    }

    private final StyleBeaconSender mStyleBeaconSender = new StyleBeaconSender();

    public StyleBeaconSender getStyleBeaconSender() {
        return mStyleBeaconSender;
    }
}
