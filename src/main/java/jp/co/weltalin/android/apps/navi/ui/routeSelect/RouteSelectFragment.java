package jp.co.weltalin.android.apps.navi.ui.routeSelect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapboxMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.weltalin.android.apps.mic.navi.model.VehicleClassification;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.RouteParams;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YN_ROUTECALC_ERR_CAUSE;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.OnNaviService;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.evnonix.EvnoNixActionHandler;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutingRequestType;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.map.MapGestureListener;
import jp.co.weltalin.android.apps.navi.map.figures.OnRouteLocationFigures;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.RouteSelectTab;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleToolChip;
import jp.co.weltalin.android.apps.navi.ui.components.ThemeUtils;
import jp.co.weltalin.android.apps.navi.ui.dialog.AvoidanceRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.dialog.NetworkErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.JalbeLixControlDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.ShareRouteDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.MapControllerStyles;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import jp.co.weltalin.android.apps.navi.utility.ScreenUtils;
import jp.co.weltalin.android.apps.navi.utility.ShareIntentFactory;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import analytics.PageViewLogger;
import app.login2.AuthResultEvent;
import beacon2.ActionLogger;
import beacon2.LogHelper;
import tellano.EvnoNixState;
import storage.ApplicationConfig;
import app.navi.history.NaviController;
import navi.settings2.DebugBuildChecker;
import org.greenrobot.eventbus.EventBus;
import app.nav.contract.NavIntentData;
import app.map.MapUtilsKt;
import mycar.MyCarManager;
import app.navi.NaviStateHub;
import app.domain.DomainRegistry;
import app.navi.bridge.RouteError;
import app.navi.bridge.RouteResult;
import app.observable.RouteObservable;
import app.shortcut.ShortcutFactory;
import app.shortcut.ShortcutTask;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteSelectFragment extends AbstractUIFragment implements AddPassPointDialogFragment.AddPassPointListener, EtcConfigDialogFragment.EtcConfigListener, MapGestureListener, Observer, View.OnClickListener, View.OnLongClickListener, PressAnimationButton.OnClickAnimationEndListener, AdapterView.OnItemClickListener, JsonCallback, DialogResultListener, GoNaviListener {
    static final String ADJUST_URL_ROOT_SHARE = "";
    /**
     * Keys and values for the my-car request chip event log; the chip handlers also pass the same
     * words as literals, so a change here has to be made there as well.
     */
    private static final String EVENT_LOG_KEY_EVENT = "event";
    private static final String EVENT_LOG_KEY_TYPE = "type";
    private static final String EVENT_LOG_VALUE_EVENT_CLOSE = "close";
    private static final String EVENT_LOG_VALUE_EVENT_REGISTER = "register";
    private static final String EVENT_LOG_VALUE_EVENT_SHOW = "show";
    private static final String EVENT_LOG_VALUE_TYPE = "routehw";
    private static final String EVENT_LOG_VALUE_TYPE_GAS = "routegas";
    /**
     * Menu labels that onItemClick compares with the clicked adapter item's label; each must equal
     * the label toggleMenu gives the matching ConditionItem, or the tap does nothing.
     */
    private static final String MENU_HOME = "ホーム画面に追加";
    private static final String MENU_MY = "";
    private static final String MENU_SEND = "このルートを送る";
    private static final String MY_CAR_PAGE_URL = "https://mycar.example/?from=navi&key=regist&navi_posi=highwaybubble";
    private static final String MY_CAR_PAGE_URL_GAS = "https://mycar.example/?from=navi&key=regist&navi_posi=routegasfeebubble";
    /**
     * Delay in milliseconds before redisplayRouteSelectFragment reopens this screen, so the screen
     * comes back one second after the avoidance choice.
     */
    private static final int REDISPLAY_DELAY_TIME = 1000;
    /**
     * Event-log name shared by every show, close and register event of the my-car request chip.
     */
    private static final String RESISTER_MY_CAR_REQUEST_TAG = "mycar_encouragement_bubble";
    private static final String ROUTE_ERROR_HELPURL = "https://support.example/SccCarnavi/s/article/H000010661";
    private static final String ROUTE_ERROR_HELPURL_TAGEND = "";
    private static final String ROUTE_ERROR_HELPURL_TAGSTART = "";
    private EvnoNixActionHandler mEvnoNixHandler;
    private RelativeLayout mMapControllerView;
    private AlertDialog mMyRouteOverDialog;
    private Dialog mMyRouteSaveDialog;
    private AlertDialog mMyRouteSendCheckDialog;
    private AlertDialog mNoRouteCheckDialog;
    private RelativeLayout mRootViewGroup;
    private ShareRouteDialogFragment mShareRouteDialogFragment;
    private Dialog mViaAddCheckDialog;
    private Dialog mViaAllDeleteCheckAlertDialog;
    private Dialog mViaDeleteCheckDialog;
    private Dialog mViaResetStartPointCheckDialog;
    /**
     * Wall-clock time in milliseconds of the latest successful result in update(); while it is 0,
     * updateNaviStartTime falls back to MainActivity's stored start time.
     */
    private long mCurrentRouteCalcTime = 0;
    /**
     * Start time in milliseconds derived by updateNaviStartTime for the selected route; it is
     * pushed to the tab view and to MainActivity.
     */
    private long mNaviStartTime = 0;
    private RouteSelectTab mTab = null;
    private LinearLayout mTimeSetting = null;
    private SimpleAppBar mAppbar = null;
    private ListView mBarMenuList = null;
    private View mBarMenuBackView = null;
    private Button mViaMapButton = null;
    private Button mRouetAllButton = null;
    private Button mAvoidanceRouteLabel = null;
    private RouteSelectTabView mTabView = null;
    private View mTabViewWrapper = null;
    private SimpleToolChip mRequestRegistrationMyCar = null;
    /**
     * Departure chosen by the user; null, or a model flagged as the present location, means the
     * search and the links start from the current position.
     */
    private LocationModel mDeparture = null;
    /**
     * Route points in order, via points first and the goal last: code that adds a via point
     * inserts at size - 1, and code that wants the goal reads the last entry.
     */
    private ArrayList<LocationModel> mDestinations = null;
    /**
     * Routes of the latest search after duplicate removal and priority sorting; its order sets the
     * tab order, the fallback route and the layer index used when a route line is tapped.
     */
    private ArrayList<YNNaviWrapper.RouteData> mRouteInfo = null;
    /**
     * Condition of the selected tab, rebuilt from mConditionTab whenever the selection changes and
     * handed to MainActivity before leaving for other screens or navigation.
     */
    private RouteCondition mConditionSet = null;
    /**
     * Tab to select; onCreateView overwrites it with the tab saved in NaviController.
     */
    private ConditionTab mConditionTab = ConditionTab.RECOMMEND;
    /**
     * One route per condition, filled by tabUpdate from the route names; a field keeps its old
     * value when the latest search has no route of that name.
     */
    private YNNaviWrapper.RouteData mRecommendRouteInfo = null;
    private YNNaviWrapper.RouteData mShortRouteInfo = null;
    private YNNaviWrapper.RouteData mCheapRouteInfo = null;
    private YNNaviWrapper.RouteData mDistanceRouteInfo = null;
    private YNNaviWrapper.RouteData mHwyNoUseRouteInfo = null;
    private YNNaviWrapper.RouteData mCityHwyNoUseRouteInfo = null;
    /**
     * Map point picked last by long press, the map-center button or the save-route menu;
     * serachAddress reverse-geocodes it and addPassPoint inserts it.
     */
    private LatLng mLongPressedLatLng = null;
    /**
     * Coordinates of the pass-point pin tapped last; deletePassPoint() compares them exactly with
     * each destination's guide coordinates.
     */
    private LatLng mSinglePressedMarkerLatLng = null;
    private String mLongPressedName = null;
    private ImageView mSighter = null;
    /**
     * Result of getIsLongRoute for the current routes; the beacon helpers and getConditionStr pick
     * their labels from it.
     */
    private boolean mIs50over = false;
    private boolean isEtcEnabled = false;
    /**
     * Copied from MainActivity.isRouteCalcPending in onCreateView; false lets onCreateView reuse
     * the routes stored in NaviStateHub instead of searching.
     */
    private boolean mIsRouteSearch = true;
    /**
     * Set in onPause and cleared again in onStart.
     */
    private boolean mIsPause = false;
    /**
     * Cleared only when the time-setting control opens the via configuration, so onDestroy then
     * leaves MainActivity's pass-point editing state alone.
     */
    private boolean mIsSaveConditionReset = true;
    private ActionLogger mBeaconer = null;
    /**
     * Single timer for the delayed redisplay; each new schedule cancels the previous timer so only
     * one redisplay is pending.
     */
    private Timer mTimer = null;
    /**
     * Set when the start-navigation path runs the search, which makes calcRoute send the selected
     * condition name; update() clears it when starting navigation fails.
     */
    private boolean mIsNaviRouteSearch = false;
    /**
     * Snapshot of MainActivity's destinations, taken in onCreateView and after adding a via point;
     * the no-route dialog rebuilds the route from it.
     */
    private ArrayList<LocationModel> mDestinationClone = null;
    private NetworkErrorDialogFragment mNetworkErrorDialog = null;
    /**
     * Departure or arrival time in milliseconds, used only when mRouteTimeType is START or GOAL,
     * and divided by 1000 when handed to the route calculation.
     */
    private long mRouteTime = 0;
    private RouteTimeType mRouteTimeType = RouteTimeType.CURRENT;
    private ImageView mPopupImage = null;
    private final String ERROR_DIALOG_DELETE_TAG = "delete";
    private final String ERROR_DIALOG_ADD_TAG = "add";
    private final String ERROR_DIALOG_LONGPRESS_TAG = "long_press";
    /**
     * Tag of the network error dialog shown last; onNegativeClick reads it to know which action to
     * retry.
     */
    private String mErrorDialogTag = "";
    private final String SHARE_DIALOG_TAG = "share";
    /**
     * Set by the save-route menu so that the next reverse-geocode result opens the save dialog
     * instead of the add-via dialog; onCallbackAjax clears it once used.
     */
    private boolean mIsRouteAdd = false;
    /**
     * True while a reverse-geocode request started from this screen is running; onItemClick
     * ignores menu taps until onCallbackAjax or onCancelledAjax clears it.
     */
    private boolean mWaitFlag = false;

    private final NavIntentData mLoginService = DomainRegistry.getInstance().getLoginService();

    private final EventBus mEventBus = EventBus.getDefault();

    /**
     * Cause of the last failed search, chosen in update() and read by NoRouteDialogBuilder to pick
     * the dialog message.
     */
    private YN_ROUTECALC_ERR_CAUSE mRouteCalcErrCause = YN_ROUTECALC_ERR_CAUSE.OTHER;

    private final ApplicationConfig mApplicationConfig = DomainRegistry.getInstance().getConfigs().getApplicationConfig();

    /**
     * Maps external action callbacks onto this fragment's left tab, right tab, back, start and
     * clear operations; each handler first checks that the fragment is still available, and the
     * back and clear handlers raise EvnoNixState.handlingEvnoNixAction so the called method skips
     * its confirmation dialog.
     */
    private static class RouteSelectEvnoNixHandler extends EvnoNixActionHandler {
        RouteSelectEvnoNixHandler(MainActivity mainActivity, AbstractUIFragment abstractUIFragment) {
            super(mainActivity, abstractUIFragment);
        }

        /**
         * Casts the base handler's fragment to this type; every caller checks the result for null
         * before using it.
         */
        RouteSelectFragment getRouteSelectFragment() {
            return (RouteSelectFragment) getFragment();
        }

        @Override
        public void handleAction65() {
            if (getRouteSelectFragment() != null) {
                getRouteSelectFragment().moveLeftTab();
            }
        }

        @Override
        public void handleAction67() {
            if (getRouteSelectFragment() != null) {
                getRouteSelectFragment().moveRightTab();
            }
        }

        @Override
        public void handleAction72() {
            if (getRouteSelectFragment() != null) {
                // With the flag raised, back() deletes all via points at once instead of opening
                // the delete-all dialog; the flag is lowered as soon as back() returns.
                EvnoNixState.handlingEvnoNixAction = true;
                getRouteSelectFragment().back();
                EvnoNixState.handlingEvnoNixAction = false;
            }
        }

        @Override
        public void handleAction69() {
            if (getRouteSelectFragment() != null) {
                EvnoNixState.handlingEvnoNixAction = true;
                // Starts the same path as the start-navigation button, including the reset dialog
                // when the departure or time requires it.
                getRouteSelectFragment().onTapStartNavi();
            }
        }

        @Override
        public void handleAction104() {
            if (getRouteSelectFragment() != null) {
                // With the flag raised, onTapClear clears the route and returns to the map without
                // showing the cancel dialog.
                EvnoNixState.handlingEvnoNixAction = true;
                getRouteSelectFragment().onTapClear();
                EvnoNixState.handlingEvnoNixAction = false;
            }
        }
    }

    /**
     * Radio-button ids of the condition tabs, numbered from 1; setListener turns a checked id back
     * into a tab, and updateSelectRoute checks a button by the same number.
     */
    private enum TabItem {
        RECOMMEND(1),
        HIGHWAY(2),
        LOCAL(3),
        DISTANCE(4),
        HWYNOUSE(5),
        CITYHWYNOUSE(6);

        private final int item;

        TabItem(int i) {
            this.item = i;
        }

        public int getInt() {
            return this.item;
        }

        /**
         * Linear search by number; an id outside 1 to 6 gives null, which the tab listener
         * ignores.
         */
        public static TabItem getTabItem(int i) {
            TabItem[] values = values();
            for (TabItem tabItem : values) {
                if (tabItem.getInt() == i) {
                    return tabItem;
                }
            }
            return null;
        }
    }

    /**
     * Dialog shown when a search finds no route; the message depends on mRouteCalcErrCause, and
     * both buttons take the user to where the route can be edited or back.
     */
    private class NoRouteDialogBuilder extends AlertDialog.Builder {
        public NoRouteDialogBuilder(Context context) {
            super(context);
            // The dialog is only filled in when hosted by MainActivity; otherwise the builder
            // stays empty.
            if (RouteSelectFragment.this.getActivity() instanceof MainActivity) {
                final MainActivity mainActivity = RouteSelectFragment.this.getMainActivity();
                String string = RouteSelectFragment.this.getString(R.string.route_confirm_dialog_nopoint_text);
                String helpUrl = ROUTE_ERROR_HELPURL;
                // START_LINK and END_LINK select the messages about the departure or the
                // destination; every other cause keeps the general message.
                if (RouteSelectFragment.this.mRouteCalcErrCause == YN_ROUTECALC_ERR_CAUSE.START_LINK) {
                    string = RouteSelectFragment.this.getString(R.string.route_confirm_dialog_nopointstart_text);
                    helpUrl = new StringBuilder().append(ROUTE_ERROR_HELPURL).append("").toString();
                } else if (RouteSelectFragment.this.mRouteCalcErrCause == YN_ROUTECALC_ERR_CAUSE.END_LINK) {
                    string = RouteSelectFragment.this.getString(R.string.route_confirm_dialog_nopointend_text);
                    helpUrl = new StringBuilder().append(ROUTE_ERROR_HELPURL).append("").toString();
                }
                final String uRLtoStrData = helpUrl;
                setTitle(RouteSelectFragment.this.getString(R.string.route_confirm_dialog_title));
                setMessage(string);
                setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mainActivity != null) {
                            LogHelper.logTopEventParams(mainActivity, "RouteSearch", "button", "");
                            // With more than one entry in the snapshot, the route is rebuilt from
                            // mDestinationClone and the via configuration opens; with one entry
                            // the user goes to the via configuration from the normal drive screen,
                            // or back from anywhere else.
                            if (RouteSelectFragment.this.mDestinationClone.size() > 1) {
                                mainActivity.clearRouteState();
                                for (LocationModel locationModel : RouteSelectFragment.this.mDestinationClone) {
                                    mainActivity.addDestination(locationModel, true);
                                }
                                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                            } else if (mainActivity.getCurrentFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_DRIVE) {
                                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                            } else {
                                RouteSelectFragment.this.back();
                            }
                        }
                    }
                });
                setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the help page with a VIEW intent first, then takes the same
                        // navigation path as the other button.
                        Intent intent = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(uRLtoStrData));
                        RouteSelectFragment.this.startActivity(intent);
                        if (mainActivity != null) {
                            LogHelper.logTopEventParams(mainActivity, "RouteSearch", "button", "help");
                            if (RouteSelectFragment.this.mDestinationClone.size() > 1) {
                                mainActivity.clearRouteState();
                                for (LocationModel locationModel : RouteSelectFragment.this.mDestinationClone) {
                                    mainActivity.addDestination(locationModel, true);
                                }
                                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                            } else if (mainActivity.getCurrentFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_DRIVE) {
                                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                            } else {
                                RouteSelectFragment.this.back();
                            }
                        }
                    }
                });
                // Not cancelable, so the user must choose one of the two buttons and leave through
                // one of those paths.
                setCancelable(false);
            }
        }
    }

    /**
     * Notice shown when the saved-route list is full; its only button closes it without further
     * action.
     */
    private class MyRouteOverDialogBuilder extends AlertDialog.Builder {
        public MyRouteOverDialogBuilder(Context context) {
            super(context);
            if (RouteSelectFragment.this.getActivity() instanceof MainActivity) {
                setTitle("");
                setMessage("");
                setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        }
    }

    /**
     * Shown after a route is saved; one button commits the saved route and opens its detail
     * screen, the other only closes the dialog.
     */
    private class MyRouteSendCheckDialogBuilder extends AlertDialog.Builder {
        public MyRouteSendCheckDialogBuilder(Context context) {
            super(context);
            if (RouteSelectFragment.this.getActivity() instanceof MainActivity) {
                setTitle("");
                setMessage("");
                setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity mainActivity = RouteSelectFragment.this.getMainActivity();
                        if (mainActivity != null) {
                            mainActivity.commitMyRoute();
                            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.MYROUTE_DETAIL);
                        }
                    }
                });
                setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
            }
        }
    }

    /**
     * Back handling: without via points the route is discarded and the screen popped; with via
     * points the user is asked before all of them are deleted.
     */
    private void back() {
        if (this.mBeaconer != null) {
            DebugLog.writeDebug("devtag1", "route_select > back " + this.mBeaconer);
            this.mBeaconer.sendClickWithLabel("", "route_list", "return", "");
        }
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // No destinations, a single destination, or a visit from the saved-route list: clear
            // the shared route state, reset the condition to the first tab and pop. Example:
            // [goal] pops, [via, goal] goes to the delete-all branch.
            if (this.mDestinations == null || this.mDestinations.size() <= 1 || mainActivity.getCurrentFragmentType() == UIFragmentManager.UIFragmentType.MYROUTE_SELECT) {
                mainActivity.clearRouteState();
                mainActivity.setConditionSet(new RouteCondition(ConditionTab.tab(0), ""));
                mainActivity.popFragment();
            } else if (this.mViaAllDeleteCheckAlertDialog == null || !this.mViaAllDeleteCheckAlertDialog.isShowing()) {
                if (EvnoNixState.handlingEvnoNixAction) {
                    deleteAllPassPoint();
                } else {
                    this.mViaAllDeleteCheckAlertDialog = makeViaAllDeleteCheckDialog();
                    this.mViaAllDeleteCheckAlertDialog.show();
                }
            }
        }
    }

    /**
     * Reverse-geocodes the present position into the departure address held by NaviController,
     * which describes the start when no named departure is set.
     */
    private void calcDepartureAddress() {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // With a departure set, no lookup runs and the stored address is left unchanged.
            if (this.mDeparture != null) {
                this.mDeparture.getName();
            } else {
                final LatLng presentLatLng = MapFacade.getPresentLatLng();
                if (presentLatLng != null) {
                    AjaxConfig createDefaultSetting = APIReverseGeocoder.API.createDefaultSetting();
                    createDefaultSetting.addQueryParam("lat", "" + presentLatLng.latitude);
                    createDefaultSetting.addQueryParam("lon", "" + presentLatLng.longitude);
                    createDefaultSetting.addQueryParam("results", "1");
                    createDefaultSetting.addQueryParam("output", "json");
                    // Cleared before the request so that a failed or slow lookup leaves an empty
                    // address rather than the one from an earlier route.
                    NaviController.instance.setDepartureAddress("");
                    AjaxRequests.execJson(mainActivity, createDefaultSetting, new JsonCallback() {
                        @Override
                        public void onCallbackAjax(JSONObject jSONObject, Exception exc, AjaxConfig ajaxConfig) {
                            if (jSONObject != null) {
                                try {
                                    JSONArray jSONArray = jSONObject.getJSONArray("Feature").getJSONObject(0).getJSONObject("Property").getJSONArray("AddressElement");
                                    int length = jSONArray.length();
                                    StringBuilder sb = new StringBuilder();
                                    // Joins at most the first three AddressElement names with no
                                    // separator; a list of five names gives the first three run
                                    // together.
                                    for (int i = 0; i < length && i < 3; i++) {
                                        sb.append(jSONArray.getJSONObject(i).getString("Name"));
                                    }
                                    DebugLog.writeDebug("devtag2", "" + sb.toString());
                                    // The address is stored only while the fragment still has its
                                    // activity.
                                    if (RouteSelectFragment.this.getMainActivity() != null) {
                                        NaviController.instance.setDepartureAddress(sb.toString());
                                    }
                                } catch (JSONException e) {
                                    DebugLog.logException(e);
                                    DebugLog.writeDebug("devtag2", ".");
                                }
                            }
                        }

                        @Override
                        public void onCancelledAjax(AjaxConfig ajaxConfig) {
                        }
                    });
                }
            }
        }
    }

    /**
     * True for 50 of the 100 possible values, so about half of the chip displays on results with a
     * highway route use the highway message.
     */
    private boolean calcHighwayTollToolChipVisibilityProbability() {
        return new Random().nextInt(100) < 50;
    }

    /**
     * True for the values 0 to 19 out of 100, so the my-car chip is offered after about one result
     * in five.
     */
    private boolean calcResisterMyCarRequestVisibilityProbability() {
        return new Random().nextInt(100) < 20;
    }

    /**
     * Starts the route search for mDestinations once every destination has a name, fetching
     * missing names by reverse geocoding first; routingRequestType is only carried into the retry.
     */
    private void calcRoute(final RoutingRequestType routingRequestType) {
        boolean namePending = false;
        if (this.mDestinations != null && getMainActivity() != null) {
            for (final LocationModel next : this.mDestinations) {
                // An unnamed destination starts a lookup and blocks the search in this pass; the
                // callback names it and calls calcRoute again, so the search starts in the first
                // pass that finds no empty name.
                if (next.getName().equals("")) {
                    LatLng location = next.getGuidePoint().getLocation();
                    AjaxConfig createDefaultSetting = APIReverseGeocoder.API.createDefaultSetting();
                    createDefaultSetting.addQueryParam("lat", "" + location.latitude);
                    createDefaultSetting.addQueryParam("lon", "" + location.longitude);
                    createDefaultSetting.addQueryParam("results", "1");
                    createDefaultSetting.addQueryParam("output", "json");
                    AjaxRequests.execJson(getActivity(), createDefaultSetting, new JsonCallback() {
                        @Override
                        public void onCallbackAjax(JSONObject jSONObject, Exception exc, AjaxConfig ajaxConfig) {
                            String name;
                            if (RouteSelectFragment.this.getActivity() != null) {
                                if (jSONObject != null) {
                                    JSONArray optJSONArray = jSONObject.optJSONArray("Feature");
                                    if (optJSONArray == null) {
                                        Toast.makeText(RouteSelectFragment.this.getActivity().getApplicationContext(), R.string.error_no_location, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    ArrayList<SearchedData> arrayList = new ArrayList<>();
                                    for (int i = 0; i < optJSONArray.length(); i++) {
                                        try {
                                            arrayList.add(new SearchedData(optJSONArray.getJSONObject(i)));
                                        } catch (JSONException e) {
                                            DebugLog.logException(e);
                                        }
                                    }
                                    if (arrayList.size() > 0) {
                                        name = arrayList.get(0).getName();
                                    } else {
                                        name = "";
                                    }
                                    // An empty name, a response without Feature or a network error
                                    // shows a toast and leaves the search unstarted.
                                    if (!name.isEmpty()) {
                                        next.setName(name);
                                        calcRoute(routingRequestType);
                                    } else {
                                        Toast.makeText(RouteSelectFragment.this.getActivity().getApplicationContext(), "指定された地点は選べません", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RouteSelectFragment.this.getActivity().getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onCancelledAjax(AjaxConfig ajaxConfig) {
                        }
                    });
                    namePending = true;
                }
            }
            if (!namePending) {
                // mIsNaviRouteSearch decides whether the selected condition name goes with the
                // request; a cancelled search returns to the previous screen, and keepRoute is
                // passed as true.
                startRouteCalcAddParam(this.mIsNaviRouteSearch, true, true);
                hideAllRouteButton();
                // The goal's name is kept in NaviController as the last destination name.
                LocationModel locationModel = this.mDestinations.get(this.mDestinations.size() - 1);
                String name = locationModel.getName();
                NaviController.instance.setLastDestinationName(name);
                DebugLog.writeDebug("devtag2", "" + name + " で保存したよ");
            }
        }
    }

    /**
     * Asks whether to switch to the current time when a departure or arrival time set by the user
     * lies more than a minute in the past, and searches in either case.
     */
    private void calcRoutePastCheck(final RoutingRequestType routingRequestType) {
        final MainActivity mainActivity = getMainActivity();
        // One minute of grace: a time set to 10:00:00 passes at 10:00:59 and triggers the question
        // at 10:01:01; CURRENT never asks.
        if (mainActivity != null && this.mRouteTimeType != RouteTimeType.CURRENT && this.mRouteTime < Calendar.getInstance().getTimeInMillis() - 60000L) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setTitle("");
            builder.setMessage("出発時刻が過去になっています。現在時刻にしてルート探索を行いますか？");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Resets the time both here and in MainActivity so the search and later
                    // screens use the same time.
                    mRouteTime = 0;
                    mRouteTimeType = RouteTimeType.CURRENT;
                    mainActivity.setRouteTime(mRouteTime);
                    mainActivity.setRouteTimeType(mRouteTimeType);
                    calcRoute(routingRequestType);
                }
            });
            // Declining keeps the past time and searches with it.
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    calcRoute(routingRequestType);
                }
            });
            builder.show();
        } else {
            calcRoute(routingRequestType);
        }
    }

    /**
     * Either shows the avoidance dialog, which reopens this screen later, or searches right away
     * and fetches the departure address.
     */
    private void checkDisplayAvoidanceRouteDialog(final RoutingRequestType routingRequestType) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            if (mainActivity.shouldShowAvoidanceDialog(this.mDeparture, this.mDestinations)) {
                displayAvoidanceRouteDialog(routingRequestType, false);
                return;
            }
            calcRoutePastCheck(routingRequestType);
            calcDepartureAddress();
        }
    }

    /**
     * Rebuilds mDestinationClone as a new list with a new LocationModel per destination, so adding
     * or removing entries in mDestinations leaves the snapshot unchanged; without an activity the
     * snapshot is empty.
     */
    private void cloneDestinations() {
        MainActivity mainActivity = getMainActivity();
        this.mDestinationClone = new ArrayList<>();
        if (mainActivity != null && mainActivity.getDestinations() != null) {
            Iterator<LocationModel> it = mainActivity.getDestinations().iterator();
            while (it.hasNext()) {
                this.mDestinationClone.add(new LocationModel(it.next()));
            }
        }
    }

    /**
     * Shows the avoidance-route choice, stores the answer in the application config and reopens
     * this screen after a delay; fromRouteSelect tells whether the label on this screen opened it.
     */
    private void displayAvoidanceRouteDialog(final RoutingRequestType routingRequestType, final boolean fromRouteSelect) {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // Setting as it was before the dialog, used both for a cancel and to detect a change.
            final boolean avoidanceEnabled = this.mApplicationConfig.getAvoidanceSetting().get();
            mainActivity.showAvoidanceRouteDialog(new AvoidanceRouteDialogFragment.AvoidanceRouteDialogListener() {
                @Override
                public void onAction(AvoidanceRouteDialogFragment.Action action) {
                    String closeLabel;
                    boolean useAvoidance;
                    // USE turns avoidance on and NOT_USE off; any other action, such as cancel,
                    // keeps the previous setting.
                    if (action == AvoidanceRouteDialogFragment.Action.USE) {
                        closeLabel = "yes";
                        useAvoidance = true;
                    } else if (action == AvoidanceRouteDialogFragment.Action.NOT_USE) {
                        closeLabel = "";
                        useAvoidance = false;
                    } else {
                        closeLabel = "cancel";
                        useAvoidance = avoidanceEnabled;
                    }
                    mApplicationConfig.getAvoidanceSetting().setAvoidanceEnabled(useAvoidance);
                    // A new search is requested unless the dialog came from this screen and the
                    // setting did not change. Example: opened from the label with avoidance on and
                    // USE chosen, pending is false, the tab is saved and onCreateView reuses the
                    // stored routes.
                    mainActivity.setRouteCalcPending(!fromRouteSelect || useAvoidance != avoidanceEnabled);
                    if (!mainActivity.isRouteCalcPending()) {
                        NaviController.instance.saveConditionTab(mConditionTab);
                    }
                    redisplayRouteSelectFragment(routingRequestType);
                    if (mBeaconer != null) RouteSelectBeaconTracker.instance.sendDialogClose(mBeaconer, closeLabel);
                }
            });
            // The open event is logged after the dialog is requested, labelled by where it came
            // from.
            sendDialogOpenEvent(fromRouteSelect);
        }
    }

    /**
     * Time kind for the calculation: 1 for START, 2 for GOAL, and 0 for CURRENT or no type.
     */
    private int getCalcTimeKind() {
        if (this.mRouteTimeType != null) {
            switch (this.mRouteTimeType) {
                case START:
                    return 1;
                case GOAL:
                    return 2;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Route-set label for the summary beacon. Example: FREEROAD gives generalroad when mIs50over
     * is true and recommend when false, DISTANCE is the reverse, TOLLROAD gives hiway and unknown
     * names give recommend.
     */
    private String getConditionStr() {
        String conditionName = this.mConditionSet.conditionName;
        switch (conditionName) {
            case "FREEROAD":
                return this.mIs50over ? "generalroad" : "recommend";
            case "DISTANCE":
                return !this.mIs50over ? "generalroad" : "recommend";
            case "TOLLROAD":
                return "hiway";
            default:
                return "recommend";
        }
    }

    /**
     * Condition part of a shared link: HIGHWAY and LOCAL add their own cond parameter; tabs other
     * than HIGHWAY, LOCAL and RECOMMEND return null.
     */
    private String getConditionUrl() {
        switch (this.mConditionTab) {
            case HIGHWAY:
                return "cond=highway&";
            case LOCAL:
                return "cond=local&";
            case RECOMMEND:
                return "";
            default:
                return null;
        }
    }

    /**
     * Walks back from pointIndex and returns the first non-null from name; index 0 is never
     * checked. Example: pointIndex 4 with names only on points 2 and 0 gives point 2's name; no
     * name found gives an empty string.
     */
    private String getCrossName(YNNaviWrapper.RouteData routeData, int pointIndex) {
        int index = pointIndex;
        while (index > 0) {
            if (!(routeData.points == null || routeData.points.size() <= index || routeData.points.get(index).from == null)) {
                return routeData.points.get(index).from;
            }
            index--;
        }
        return "";
    }

    /**
     * Departure first, or the present location when none is set, then each destination's guide
     * point; the list is empty when there are no destinations or no activity.
     */
    private ArrayList<LatLng> getDepartureToDestinationList() {
        ArrayList<LatLng> arrayList = new ArrayList<>();
        if (getMainActivity() != null) {
            if (!(this.mDestinations == null || this.mDestinations.isEmpty())) {
                if (this.mDeparture != null) {
                    arrayList.add(new LatLng(this.mDeparture.getGuideLat(), this.mDeparture.getGuideLng()));
                } else {
                    arrayList.add(MapFacade.getPresentLatLng());
                }
                Iterator<LocationModel> it = this.mDestinations.iterator();
                while (it.hasNext()) {
                    LocationModel next = it.next();
                    arrayList.add(new LatLng(next.getGuideLat(), next.getGuideLng()));
                }
            }
        }
        return arrayList;
    }

    /**
     * Keeps a highway name already known; otherwise takes via from points whose limit is 0, 1, 9,
     * 10, 26 or 17 to 21, and gives an empty name for any other limit.
     */
    private String getHighwayName(RouteParams routeParams, String currentName) {
        if (!currentName.equals("")) {
            return currentName;
        }
        if (routeParams.limit == 0 || routeParams.limit == 1 || routeParams.limit == 9 || routeParams.limit == 10 || routeParams.limit == 26) {
            return routeParams.via;
        }
        switch (routeParams.limit) {
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                return routeParams.via;
            default:
                return "";
        }
    }

    /**
     * True as soon as a non-null route named RECOMMEND is found; false for no route list or when
     * none carries that name.
     */
    private boolean getIsLongRoute() {
        if (this.mRouteInfo == null) {
            return false;
        }
        Iterator<YNNaviWrapper.RouteData> it = this.mRouteInfo.iterator();
        while (true) {
            if (!it.hasNext()) {
                return false;
            }
            YNNaviWrapper.RouteData next = it.next();
            if (next != null && next.routeName.equals("RECOMMEND")) {
                return true;
            }
        }
    }

    /**
     * Builds one point parameter from latitude and longitude, adds the UTF-8 URL-encoded name when
     * a non-empty name is given, and ends with '&' so parameters can be chained.
     */
    private String getLocationUrl(double lat, double lon, String name) {
        StringBuilder sb = new StringBuilder();
        sb.append("point=").append(lat).append("").append(lon);
        if (!(name == null || name.equals(""))) {
            sb.append("");
            try {
                sb.append(URLEncoder.encode(name, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException(e);
            }
        }
        sb.append("&");
        return sb.toString();
    }

    /**
     * Area name for click beacons from the current condition and mIs50over. Example: FREEROAD
     * gives recommend_tab when mIs50over is false and generalroad_priority_tab when true; TOLLROAD
     * gives hiway_priority_tab.
     */
    private String getLoggerLevel2Config() {
        String conditionName = this.mConditionSet.conditionName;
        switch (conditionName) {
            case "DISTANCE":
                return !this.mIs50over ? "generalroad_priority_tab" : "";
            case "FREEROAD":
                return !this.mIs50over ? "recommend_tab" : "generalroad_priority_tab";
            case "TOLLROAD":
                return "hiway_priority_tab";
            case "RECOMMEND":
                return "recommend_tab";
            default:
                return "";
        }
    }

    /**
     * Request type from MainActivity's flags, checked in order: Jtis on/off, add via point, manual
     * saved route, otherwise NORMAL; without an activity the result is NORMAL.
     */
    private RoutingRequestType getRoutingRequestType() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return RoutingRequestType.NORMAL;
        }
        return mainActivity.isJtisOnOffRequested() ? RoutingRequestType.JTIS_ON_OFF : mainActivity.isAddViaPointRequested() ? RoutingRequestType.ADD_VIA_POINT : mainActivity.isMyRouteManualRequested() ? RoutingRequestType.MY_ROUTE_MANUAL : RoutingRequestType.NORMAL;
    }

    /**
     * First non-null via among the route points, or an empty string; makeRouteDetailText uses it
     * for the start point when that point has no via.
     */
    private String getStartRouteName(YNNaviWrapper.RouteData routeData) {
        Iterator<RouteParams> it = routeData.points.iterator();
        while (it.hasNext()) {
            String via = it.next().via;
            if (via != null) {
                return via;
            }
        }
        return "";
    }

    /**
     * Time part of a shared link: START and GOAL add time=start or time=goal with mRouteTime
     * formatted; CURRENT adds nothing.
     */
    private String getTimeUrl() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
        switch (this.mRouteTimeType) {
            case START:
                return "time=start," + simpleDateFormat.format(new Date(this.mRouteTime)) + "&";
            case GOAL:
                return "time=goal," + simpleDateFormat.format(new Date(this.mRouteTime)) + "&";
            default:
                return "";
        }
    }

    /**
     * Hides the whole-route button, the map-center add button and the sighter while a search or
     * whole-route view runs; showAllRouteButton brings them back on a map touch or tap.
     */
    private void hideAllRouteButton() {
        if (this.mRouetAllButton != null) {
            this.mRouetAllButton.setVisibility(View.GONE);
        }
        if (this.mViaMapButton != null) {
            this.mViaMapButton.setVisibility(View.GONE);
        }
        if (this.mSighter != null) {
            this.mSighter.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the overflow menu and its backdrop; nulling the fields lets toggleMenu build a fresh
     * menu on the next tap.
     */
    private void hideMenu() {
        if (this.mRootViewGroup != null) {
            this.mRootViewGroup.removeView(this.mBarMenuList);
            this.mRootViewGroup.removeView(this.mBarMenuBackView);
        }
        this.mBarMenuList = null;
        this.mBarMenuBackView = null;
    }

    /**
     * Records in NaviController that the popup was dismissed, so onCreateView no longer shows it.
     */
    private void hidePopupImage() {
        if (getMainActivity() != null) {
            NaviController.instance.setCookieIssued(true);
            if (this.mPopupImage != null) {
                this.mPopupImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when MainActivity has no unread avoidance notice and an avoidance route is
     * available.
     */
    private boolean isDisplayAvoidanceRouteDialog() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return false;
        }
        if (mainActivity.hasUnreadAvoidance() || !mainActivity.isAvoidanceRouteAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * START and GOAL count as a user-set time; CURRENT or no type does not.
     */
    private boolean isTimeChanged() {
        if (this.mRouteTimeType == null) {
            return false;
        }
        switch (this.mRouteTimeType) {
            case START:
            case GOAL:
                return true;
            default:
                return false;
        }
    }

    /**
     * A non-zero distance field, which makeText shows as the non-ETC toll, marks a toll route;
     * otherwise any point with limit 0, 10 or 11 does. A route with 0 there and only other limits
     * is not a toll route.
     */
    private boolean isTollRoad(YNNaviWrapper.RouteData routeData) {
        boolean tollRoad = routeData.distance != 0;
        if (!tollRoad) {
            Iterator<RouteParams> it = routeData.points.iterator();
            while (true) {
                if (it.hasNext()) {
                    int limit = it.next().limit;
                    if (limit == 0 || limit == 10 || limit == 11) {
                        tollRoad = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return tollRoad;
    }

    /**
     * Traffic info is requested when enabled in NaviController or when a start or goal time is
     * set; without an activity it is off.
     */
    private boolean isVicsOn() {
        return getMainActivity() != null && (NaviController.instance.isVicsEnabled() || isTimeChanged());
    }

    /**
     * Shows the failure toast and, when transitBack is true, also pops this screen.
     */
    private void makeFailureToastAndTransitBack(boolean transitBack) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            Toast.makeText(mainActivity.getApplicationContext(), "経路探索に失敗", Toast.LENGTH_SHORT).show();
            if (transitBack) {
                mainActivity.popFragment();
            }
        }
    }

    /**
     * Four lines for one highway passage: the clock time, the highway name, the entrance or exit
     * name from routeParams.from, and the clock time again; the caller's calendar is read but not
     * advanced here.
     */
    private String makeHighwayDetail(Calendar calendar, SimpleDateFormat simpleDateFormat, String highwayName, RouteParams routeParams, boolean entrance) {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(simpleDateFormat.format(calendar.getTime())).append("\n");
        sb.append("").append(highwayName).append("\n");
        sb.append("").append(entrance ? routeParams.from != null ? routeParams.from : "" : routeParams.from != null ? routeParams.from : "").append("\n");
        sb.append("").append(simpleDateFormat.format(calendar.getTime()));
        return sb.toString();
    }

    /**
     * Turns the route's point list into text, advancing the calendar by each point's priority in
     * seconds so printed times follow the trip. Limit 10 and 11 points print highway entrance and
     * exit blocks, 100 the start, 101 the goal, and 8 takes the next destination's name. Edits go
     * to a clone of each point, and routeParams holds the previous clone for later points to read
     * or change.
     */
    private String makeRouteDetailText(YNNaviWrapper.RouteData routeData, Calendar calendar, SimpleDateFormat simpleDateFormat, String address) {
        StringBuilder sb = new StringBuilder();
        int size = routeData.points.size();
        String startRouteName = getStartRouteName(routeData);
        String highwayName = "";
        RouteParams routeParams = null;
        int index = -1;
        boolean onHighway = false;
        int destinationIndex = 0;
        for (RouteParams routeParams2 : routeData.points) {
            index++;
            RouteParams cloned = (RouteParams) routeParams2.clone();
            // Inside a highway section, a limit 0 point that is not the last one borrows the next
            // point's via.
            if (onHighway && routeParams2.limit == 0 && index < size - 1) {
                cloned.via = routeData.points.get(index + 1).via;
            }
            switch (routeParams2.limit) {
                case 7:
                    cloned.via = "航路（フェリー）";
                    routeParams = cloned;
                    break;
                // Each limit 8 point takes the next destination name in order, so the route may
                // not hold more such points than mDestinations has entries; a point without its
                // own via inherits the previous point's.
                case 8:
                    String name = this.mDestinations.get(destinationIndex).getName();
                    destinationIndex++;
                    cloned.from = name;
                    if (cloned.via == null) {
                        cloned.via = routeParams.via;
                    }
                    routeParams = cloned;
                    break;
                // Entrance: print with the name gathered so far, then remember this point's via as
                // the highway name and enter highway mode.
                case 10:
                    sb.append(makeHighwayDetail(calendar, simpleDateFormat, highwayName, cloned, true));
                    highwayName = cloned.via;
                    routeParams = cloned;
                    onHighway = true;
                    break;
                // Exit: name it after the nearest earlier crossing, print it, then leave highway
                // mode and clear the highway name.
                case 11:
                    cloned.from = getCrossName(routeData, index);
                    sb.append(makeHighwayDetail(calendar, simpleDateFormat, highwayName, cloned, false));
                    highwayName = "";
                    routeParams = cloned;
                    onHighway = false;
                    break;
                case 25:
                    cloned.via = "";
                    routeParams = cloned;
                    break;
                case 100:
                    // The start line shows the address when the departure is absent or unnamed,
                    // and the departure's name otherwise.
                    if (this.mDeparture == null || this.mDeparture.getName().isEmpty()) {
                        cloned.from = address;
                    } else {
                        cloned.from = this.mDeparture.getName();
                    }
                    if (cloned.via == null) {
                        cloned.via = startRouteName;
                    }
                    sb.append("").append(cloned.from).append("\n");
                    sb.append("").append(simpleDateFormat.format(calendar.getTime()));
                    routeParams = cloned;
                    break;
                case 101:
                    // The goal block uses the last destination's name, or the address when that
                    // destination means the present location.
                    LocationModel locationModel = this.mDestinations.get(this.mDestinations.size() - 1);
                    sb.append("").append(simpleDateFormat.format(calendar.getTime())).append("\n");
                    sb.append("").append(highwayName).append("\n");
                    sb.append("").append(!locationModel.getIsMeanPresentLocation() ? locationModel.getName() : address).append("\n");
                    break;
                default:
                    // Points inside a highway section without a name only advance the clock
                    if (onHighway && routeParams2.from == null) {
                        calendar.add(Calendar.SECOND, cloned.priority);
                        // continue skips the clock advance at the end of the loop, so the point's
                        // seconds are added exactly once.
                        continue;
                    }
                    if (cloned.via == null) {
                        cloned.via = "";
                    }
                    // A road point right after an exit gives its via to the exit clone that
                    // routeParams still holds.
                    if ((cloned.limit == 1 || cloned.limit == 9) && routeParams.limit == 11) {
                        routeParams.via = cloned.via;
                    }
                    highwayName = getHighwayName(cloned, highwayName);
                    routeParams = cloned;
                    break;
            }
            // Example: a start point with priority 300 makes the times printed for later points
            // five minutes later.
            calendar.add(Calendar.SECOND, cloned.priority);
        }
        return sb.toString();
    }

    /**
     * Adds a home-screen shortcut whose VIEW intent opens a ShortCut link, which carries the
     * condition and every point but no time; the label names the goal.
     */
    private void makeShortcut() {
        LatLng naviMap = NaviStateHub.getInstance().getNaviMap();
        Uri parse = Uri.parse(makeUrl("", UrlType.ShortCut, naviMap));
        ShortcutTask create = ShortcutFactory.create(getMainActivity(), parse.toString(), getString(R.string.save_route_shortcut_message, new Object[]{this.mDestinations.get(this.mDestinations.size() - 1).getName()}), R.drawable.ic_launcher_foreground, new Intent("android.intent.action.VIEW", parse));
        create.setGravity(17);
        create.createShortcut();
    }

    /**
     * Builds the share message for the selected tab's route: point names, departure date,
     * departure and arrival times, duration, traffic and toll-count text, toll, vehicle class, ETC
     * note, jam distance, the point-by-point detail, both links and fixed notices.
     */
    private String makeText(final long time, final String url, final String transmitUrl, final String address) {
        YNNaviWrapper.RouteData routeData;
        // Picks the first route whose name maps to the selected tab.
        Iterator<YNNaviWrapper.RouteData> it = this.mRouteInfo.iterator();
        while (true) {
            if (!it.hasNext()) {
                routeData = null;
                break;
            }
            routeData = it.next();
            if (ConditionTab.tabCondition(routeData.routeName).equals(this.mConditionTab)) {
                break;
            }
        }
        String formatDistance = UiUtils.formatDistance(routeData.jamDistance);
        String jamText = "";
        String tollCountText = "";
        boolean hasJamLevel1 = false;
        boolean hasJamLevel2 = false;
        // A level 2 jam takes precedence over level 1 when both appear in the list.
        if (routeData.jamList != null) {
            for (YNNaviWrapper.JamInfo2 next : routeData.jamList) {
                if (next.level == 2) {
                    hasJamLevel2 = true;
                }
                if (next.level == 1) {
                    hasJamLevel1 = true;
                }
            }
        }
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // The toll count and jam text are filled only with traffic info enabled.
            if (!NaviController.instance.isVicsEnabled()) {
                jamText = "";
            } else {
                tollCountText = "" + getMainActivity().getTollCount() + "";
                jamText = hasJamLevel2 ? "" : hasJamLevel1 ? "" : "";
            }
        }
        // Only the STANDARD and LIGHT vehicle classes have a text.
        VehicleClassification vehicleClassification = NaviController.instance.buildSettingsSnapshot().getVehicleClassification();
        String vehicleText = vehicleClassification == VehicleClassification.STANDARD ? "" : vehicleClassification == VehicleClassification.LIGHT ? "" : null;
        String etcText = "";
        if (isTollRoad(routeData)) {
            etcText = this.isEtcEnabled ? "" : "";
        }
        String formatDurationFromSeconds = UiUtils.formatDurationFromSeconds(routeData.totalTime);
        // ETC on shows etcToll and off shows the distance field; a negative amount leaves the toll
        // text empty. Example: ETC on and etcToll 1200 gives 1200 formatted by formatNumber.
        int toll = this.isEtcEnabled ? routeData.etcToll : routeData.distance;
        String tollText = toll >= 0 ? UiUtils.formatNumber(toll) + "" : "";
        StringBuilder sb = new StringBuilder();
        // The departure's name is used only when set, non-empty and not the present location;
        // otherwise the reverse-geocoded address is printed.
        if (this.mDeparture == null || this.mDeparture.getName().isEmpty() || this.mDeparture.getIsMeanPresentLocation()) {
            sb.append(address);
        } else {
            sb.append(this.mDeparture.getName());
        }
        for (LocationModel next2 : this.mDestinations) {
            sb.append("");
            if (!next2.getIsMeanPresentLocation()) {
                sb.append(next2.getName());
            } else {
                sb.append(address);
            }
        }
        sb.append("\n");
        // Departure and arrival clocks start from the same time, and arrival moves by totalTime
        // seconds; 5400 s gives an arrival 1 h 30 min later.
        Calendar departureTime = Calendar.getInstance();
        departureTime.setTime(new Date(time));
        Calendar arrivalTime = Calendar.getInstance();
        arrivalTime.setTime(new Date(time));
        arrivalTime.add(Calendar.SECOND, routeData.totalTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("");
        sb.append(simpleDateFormat.format(departureTime.getTime())).append("\n");
        sb.append(simpleDateFormat2.format(departureTime.getTime())).append("").append(simpleDateFormat2.format(arrivalTime.getTime())).append("").append("").append(formatDurationFromSeconds).append("").append(jamText).append("").append(tollCountText).append("\n");
        sb.append("").append(tollText).append("").append(vehicleText).append(etcText).append("").append("").append(formatDistance).append("");
        if (NaviController.instance.isVicsEnabled()) {
            sb.append("");
        }
        // makeRouteDetailText advances departureTime, so this call comes after every other use of
        // the departure clock.
        sb.append("\n").append(makeRouteDetailText(routeData, departureTime, simpleDateFormat2, address)).append("\n\n");
        sb.append("").append(transmitUrl).append("\n\n");
        sb.append("").append("目的地までのルートを探索(アプリが開きます)\n").append(url).append("\n\n");
        sb.append("※目的地が正しい事を確認してから出発して下さい。\n");
        sb.append("※最新バージョンをインストールしてご利用ください。\n");
        sb.append("※所要時間、料金などが送信元と受取先で一致しない場合がございますのでご注意ください。\n");
        sb.append("\n");
        sb.append("アプリのダウンロードはこちらから\n").append("");
        return sb.toString();
    }

    /**
     * Builds the query of a route link. ShortCut carries the condition and all points without
     * time; Transmit adds the time and real coordinates even for present-location points; Receive
     * carries only the departure and the goal.
     */
    private String makeUrl(String prefix, UrlType urlType, LatLng latLng) {
        boolean withTime;
        boolean withCurrentLatLng;
        boolean withConditionAndVias;
        switch (urlType) {
            case ShortCut:
                withTime = false;
                withCurrentLatLng = false;
                withConditionAndVias = true;
                break;
            case Transmit:
                withTime = true;
                withCurrentLatLng = true;
                withConditionAndVias = true;
                break;
            case Receive:
                withTime = false;
                withCurrentLatLng = false;
                withConditionAndVias = false;
                break;
            default:
                withCurrentLatLng = false;
                withTime = true;
                withConditionAndVias = true;
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        if (withConditionAndVias) {
            sb.append(getConditionUrl());
        }
        if (withTime) {
            sb.append(getTimeUrl());
        }
        // Example: with no departure, a Transmit link with a known latLng gives that position
        // without a name, while ShortCut and Receive give point=current; a present-location
        // departure in a Transmit link uses its own coordinates and name.
        if (this.mDeparture == null || (this.mDeparture.getIsMeanPresentLocation() && !withCurrentLatLng)) {
            if (!withCurrentLatLng || latLng == null) {
                sb.append("point=current&");
            } else {
                sb.append(getLocationUrl(latLng.latitude, latLng.longitude, ""));
            }
        } else {
            sb.append(getLocationUrl(this.mDeparture.getGuideLat(), this.mDeparture.getGuideLng(), this.mDeparture.getName()));
        }
        if (withConditionAndVias) {
            for (LocationModel next : this.mDestinations) {
                // A present-location destination becomes point=current unless real coordinates are
                // wanted.
                if (!next.getIsMeanPresentLocation() || withCurrentLatLng) {
                    sb.append(getLocationUrl(next.getGuideLat(), next.getGuideLng(), next.getName()));
                } else {
                    sb.append("point=current&");
                }
            }
        } else {
            // Receive links carry only the last destination; an empty destination list adds no
            // point.
            int size = this.mDestinations.size();
            if (size > 0) {
                LocationModel locationModel = this.mDestinations.get(size - 1);
                if (!locationModel.getIsMeanPresentLocation() || withCurrentLatLng) {
                    sb.append(getLocationUrl(locationModel.getGuideLat(), locationModel.getGuideLng(), locationModel.getName()));
                } else {
                    sb.append("point=current&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Selects the tab before the current one, using the tracker value minus 2 as the list index.
     * Example: a value of 3 selects mRouteInfo[1]; values below 2 do nothing.
     */
    private void moveLeftTab() {
        int rootSelect = RouteSelectBeaconTracker.instance.getRootSelect() - 2;
        if (rootSelect < 0) {
            return;
        }
        updateSelectRoute(ConditionTab.tabCondition(this.mRouteInfo.get(rootSelect).routeName));
        RouteSelectBeaconTracker.instance.countLabelSwitch();
    }

    /**
     * Selects mRouteInfo at the tracker value; when the value equals the route count there is no
     * next tab and nothing changes.
     */
    private void moveRightTab() {
        int rootSelect = RouteSelectBeaconTracker.instance.getRootSelect();
        if (rootSelect != this.mRouteInfo.size()) {
            updateSelectRoute(ConditionTab.tabCondition(this.mRouteInfo.get(rootSelect).routeName));
            RouteSelectBeaconTracker.instance.countLabelSwitch();
        }
    }

    /**
     * Returns true with an active, connected network; otherwise shows the network error dialog
     * under dialogTag and remembers the tag so onNegativeClick can retry the same action.
     */
    private boolean networkCheck(String dialogTag) {
        Activity mainActivity = getMainActivity();
        if (mainActivity != null) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) mainActivity.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
            if (this.mNetworkErrorDialog != null) {
                this.mErrorDialogTag = dialogTag;
                this.mNetworkErrorDialog.show(getFragmentManager(), dialogTag);
            }
        }
        return false;
    }

    private void onTapClear() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            if (EvnoNixState.handlingEvnoNixAction) {
                mainActivity.clearRouteState();
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
            } else {
                try {
                    // Skips creating the cancel dialog while one with the same tag exists, so
                    // repeated taps give a single dialog.
                    if (getFragmentManager().findFragmentByTag(RouteCancelDialogFragment.TAG) != null) {
                        DebugLog.writeDebug("devtag2", "既にある場合は作成しない");
                    } else {
                        getMainActivity().getSupportFragmentManager().beginTransaction().add(new RouteCancelDialogFragment(), RouteCancelDialogFragment.TAG).commit();
                    }
                } catch (IllegalStateException e) {
                    DebugLog.logException(e);
                }
            }
            // The overflow menu is closed in both branches.
            hideMenu();
        }
    }

    private void onTapStartNavi() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // A set departure other than the present location opens the reset dialog instead of
            // starting navigation.
            if (this.mDeparture != null && !this.mDeparture.getIsMeanPresentLocation()) {
                this.mViaResetStartPointCheckDialog = makeViaResetStartPointCheckDialog();
                this.mViaResetStartPointCheckDialog.show();
            } else if (this.mRouteTimeType == RouteTimeType.CURRENT || Math.abs(Calendar.getInstance().getTimeInMillis() - mainActivity.getNaviStartTime()) <= 600000) {
                this.mIsNaviRouteSearch = true;
                calcRoutePastCheck(RoutingRequestType.NORMAL);
            } else {
                this.mViaResetStartPointCheckDialog = makeViaResetStartPointCheckDialog();
                this.mViaResetStartPointCheckDialog.show();
            }
        }
    }

    /**
     * Zooms the map to the departure and destinations and continues with the avoidance check once
     * the camera animation ends or is cancelled; with fewer than two points nothing further runs.
     */
    private void preparationBeforeEventAreaCheck(final RoutingRequestType routingRequestType) {
        final MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            ArrayList<LatLng> departureToDestinationList = getDepartureToDestinationList();
            if (!departureToDestinationList.isEmpty() && departureToDestinationList.size() >= 2) {
                // The target rectangle keeps the map insets clear: right and bottom are the screen
                // width and height minus their insets, so a 1080 px wide screen with a 48 px right
                // inset gives a right edge of 1032.
                MapFacade.zoomToSpan(departureToDestinationList, new Rect(UiUtils.dpToPx(mainActivity.getDimension(R.dimen.map_inset_left), mainActivity), UiUtils.dpToPx(mainActivity.getDimension(R.dimen.map_inset_top), mainActivity), ScreenUtils.getScreenWidth(mainActivity) - UiUtils.dpToPx(mainActivity.getDimension(R.dimen.map_inset_right), mainActivity), ScreenUtils.getScreenHeight(mainActivity) - UiUtils.dpToPx(mainActivity.getDimension(R.dimen.map_inset_bottom), mainActivity)), 0.0f, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        checkDisplayAvoidanceRouteDialog(routingRequestType);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        checkDisplayAvoidanceRouteDialog(routingRequestType);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });
            }
        }
    }

    /**
     * After REDISPLAY_DELAY_TIME ms, on the UI thread, raises the request flag for the given type
     * and reopens this screen; onCreateView reads the flags through getRoutingRequestType and then
     * clears all of them, so they must be set again for each redisplay.
     */
    private void redisplayRouteSelectFragment(final RoutingRequestType routingRequestType) {
        // Cancelling first keeps at most one redisplay pending.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        this.mTimer = new Timer();
        this.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final MainActivity mainActivity = RouteSelectFragment.this.getMainActivity();
                // The task runs on the timer's thread, so the screen switch is posted to the UI
                // thread and skipped when no activity is left.
                if (mainActivity != null) {
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (routingRequestType) {
                                case JTIS_ON_OFF:
                                    mainActivity.setJtisOnOffRequest(true);
                                    break;
                                case ADD_VIA_POINT:
                                    mainActivity.setAddViaPointRequest(true);
                                    break;
                                case MY_ROUTE_MANUAL:
                                    mainActivity.setMyRouteManualRequest(true);
                                    break;
                                default:
                                    break;
                            }
                            mainActivity.switchFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                        }
                    });
                }
            }
        }, REDISPLAY_DELAY_TIME);
    }

    /**
     * Saves the route as a MyRouteDataModel named after the goal, using the present position with
     * the address as departure when none is set, then shows the send-check dialog.
     */
    private void saveMyRoute(String address) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null && this.mDestinations != null) {
            LocationModel locationModel = this.mDeparture != null ? this.mDeparture : new LocationModel(new GuidePoint(MapFacade.getPresentLatLng(), 0), address, null, null, null, null, null);
            String name = locationModel.getName();
            // Unnamed points take the reverse-geocoded address, both in the stored models and in
            // the joined name.
            if (name.equals("")) {
                this.mDeparture.setName(address);
                name = address;
            }
            // Example: departure Home and destinations [Park, unnamed] with address X give the
            // joined name Home - Park - X, and the unnamed destination is renamed X.
            for (LocationModel next : this.mDestinations) {
                if (next.getName().equals("")) {
                    name = name + " - " + address;
                    next.setName(address);
                } else {
                    name = name + " - " + next.getName();
                }
            }
            // The getIsLongRoute flag and the current condition name are stored with the route.
            MyRouteDataModel myRouteDataModel = new MyRouteDataModel(this.mDestinations.get(this.mDestinations.size() - 1).getName() + "", locationModel, this.mDestinations, getIsLongRoute());
            myRouteDataModel.setRouteCondition(this.mConditionSet.conditionName);
            NaviController.instance.addMyRoute(myRouteDataModel);
            this.mMyRouteSendCheckDialog = new MyRouteSendCheckDialogBuilder(mainActivity).create();
            this.mMyRouteSendCheckDialog.show();
        }
    }

    /**
     * Dispatches the tab-switch beacon for HIGHWAY, LOCAL and RECOMMEND; switches to other tabs
     * send nothing.
     */
    private void sendBeacon(ConditionTab conditionTab) {
        switch (conditionTab) {
            case HIGHWAY:
                sendHighwayBeacon();
                return;
            case LOCAL:
                sendLocalBeacon();
                return;
            case RECOMMEND:
                sendRecommendBeacon();
                return;
            default:
                return;
        }
    }

    private void sendChooser(String text) {
        startActivity(ShareIntentFactory.createShareIntent(getActivity(), text));
    }

    /**
     * Nothing is sent without a logger or with a null or empty area name.
     */
    private void sendClickBeacon(String areaName, String label) {
        if (this.mBeaconer != null && !TextUtils.isEmpty(areaName)) {
            this.mBeaconer.sendClickWithLabel("", "route_list", areaName, label);
        }
    }

    /**
     * Labels the opening of the avoidance dialog by origin: this screen, the search results (or a
     * mini POI when the fragment argument says so), or POI detail; other screens send the default
     * label.
     */
    private void sendDialogOpenEvent(boolean fromRouteSelect) {
        Bundle arguments;
        boolean fromMiniPoi;
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            if (fromRouteSelect) {
                if (this.mBeaconer != null) RouteSelectBeaconTracker.instance.sendDialogOpen(this.mBeaconer, "fromrlst");
                return;
            }
            UIFragmentManager.UIFragmentType currentFragmentType = mainActivity.getCurrentFragmentType();
            if (currentFragmentType != null) {
                String openLabel = "";
                switch (currentFragmentType) {
                    case LOCATION_SEARCH:
                        arguments = getArguments();
                        if (arguments == null || !arguments.getBoolean("bundle_from_mini_poi", false)) {
                            fromMiniPoi = false;
                        } else {
                            fromMiniPoi = true;
                        }
                        openLabel = fromMiniPoi ? "frommpoi" : "fromrslt";
                        break;
                    case POI_DETAIL:
                        openLabel = "frompoi";
                        break;
                    default:
                        break;
                }
                if (this.mBeaconer != null) RouteSelectBeaconTracker.instance.sendDialogOpen(this.mBeaconer, openLabel);
            }
        }
    }

    /**
     * Logs a switch to the highway tab only from some conditions: with mIs50over, from RECOMMEND
     * or FREEROAD; without it, from FREEROAD or DISTANCE, each under its own area name.
     */
    private void sendHighwayBeacon() {
        if (this.mIs50over) {
            if (this.mConditionSet.conditionName.equals("RECOMMEND")) {
                sendClickBeacon("recommend_tab", "3");
            } else if (this.mConditionSet.conditionName.equals("FREEROAD")) {
                sendClickBeacon("generalroad_priority_tab", "3");
            }
        } else if (this.mConditionSet.conditionName.equals("FREEROAD")) {
            sendClickBeacon("recommend_tab", "3");
        } else if (this.mConditionSet.conditionName.equals("DISTANCE")) {
            sendClickBeacon("generalroad_priority_tab", "3");
        }
    }

    /**
     * TOLLROAD logs in every case; RECOMMEND logs with mIs50over and FREEROAD without it.
     */
    private void sendLocalBeacon() {
        if (this.mConditionSet.conditionName.equals("TOLLROAD")) {
            sendClickBeacon("hiway_priority_tab", "3");
        }
        if (this.mIs50over) {
            if (this.mConditionSet.conditionName.equals("RECOMMEND")) {
                sendClickBeacon("recommend_tab", "3");
            }
        } else if (this.mConditionSet.conditionName.equals("FREEROAD")) {
            sendClickBeacon("recommend_tab", "3");
        }
    }

    /**
     * TOLLROAD logs in every case; FREEROAD logs with mIs50over and DISTANCE without it.
     */
    private void sendRecommendBeacon() {
        if (this.mConditionSet.conditionName.equals("TOLLROAD")) {
            sendClickBeacon("hiway_priority_tab", "3");
        }
        if (this.mIs50over) {
            if (this.mConditionSet.conditionName.equals("FREEROAD")) {
                sendClickBeacon("generalroad_priority_tab", "3");
            }
        } else if (this.mConditionSet.conditionName.equals("DISTANCE")) {
            sendClickBeacon("generalroad_priority_tab", "3");
        }
    }

    /**
     * Reverse-geocodes mLongPressedLatLng with this fragment as the callback; mWaitFlag stays true
     * until onCallbackAjax or onCancelledAjax, and offline the network dialog is shown instead.
     */
    private void serachAddress() {
        if (networkCheck("long_press")) {
            this.mWaitFlag = true;
            LatLng latLng = this.mLongPressedLatLng;
            AjaxConfig createDefaultSetting = APIReverseGeocoder.API.createDefaultSetting();
            createDefaultSetting.addQueryParam("lat", "" + latLng.latitude);
            createDefaultSetting.addQueryParam("lon", "" + latLng.longitude);
            createDefaultSetting.addQueryParam("results", "1");
            createDefaultSetting.addQueryParam("output", "json");
            AjaxRequests.execJson(getActivity(), createDefaultSetting, this);
        }
    }

    /**
     * The avoidance label shows only when asked for and an avoidance route is available; outside
     * event registration it also gets the standard text and theme color.
     */
    private void setAvoidanceRouteLabelVisibility(boolean visible) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null && this.mAvoidanceRouteLabel != null) {
            if (!visible || !mainActivity.isAvoidanceRouteAvailable()) {
                this.mAvoidanceRouteLabel.setVisibility(View.GONE);
                return;
            }
            this.mAvoidanceRouteLabel.setVisibility(View.VISIBLE);
            if (!mainActivity.isEventRegistration()) {
                this.mAvoidanceRouteLabel.setText(getString(R.string.route_select_avoidance_label));
                this.mAvoidanceRouteLabel.setTextColor(ThemeUtils.resolveThemeAttr(R.attr.colorOnPrimary, mainActivity));
            }
        }
    }

    /**
     * Wires the app bar buttons and the condition tabs; mainActivity is read once here, so the
     * click handlers act on the activity present when onCreateView ran.
     */
    private void setListener() {
        final MainActivity mainActivity = getMainActivity();
        this.mAppbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.mAppbar.setOption1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBeaconer != null) {
                    DebugLog.writeDebug("devtag1", "route_select > clear " + mBeaconer);
                    mBeaconer.sendClickWithLabel("", "route_list", "clear_btn", "");
                }
                onTapClear();
            }
        });
        this.mAppbar.setOption2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity != null) {
                    // Clearing the pending flag makes the next creation of this screen reuse the
                    // stored routes unless a later step sets it again.
                    mainActivity.setRouteCalcPending(false);
                    mainActivity.setConditionSet(mConditionSet);
                    mainActivity.prepareViaConfig();
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                    hideMenu();
                }
            }
        });
        this.mAppbar.setOption3ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity != null) {
                    toggleMenu();
                    mainActivity.updateMapView();
                }
            }
        });
        this.mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Turns the checked radio id into a tab; unknown ids do nothing and are not
                // counted.
                TabItem tabItem = TabItem.getTabItem(i);
                if (tabItem != null) {
                    switch (tabItem) {
                        case RECOMMEND:
                            updateSelectRoute(ConditionTab.RECOMMEND);
                            sendBeacon(ConditionTab.RECOMMEND);
                            break;
                        case HIGHWAY:
                            updateSelectRoute(ConditionTab.HIGHWAY);
                            sendBeacon(ConditionTab.HIGHWAY);
                            break;
                        case LOCAL:
                            updateSelectRoute(ConditionTab.LOCAL);
                            sendBeacon(ConditionTab.LOCAL);
                            break;
                        case DISTANCE:
                            updateSelectRoute(ConditionTab.DISTANCE);
                            sendBeacon(ConditionTab.DISTANCE);
                            break;
                        case HWYNOUSE:
                            updateSelectRoute(ConditionTab.HWYNOUSE);
                            sendBeacon(ConditionTab.HWYNOUSE);
                            break;
                        case CITYHWYNOUSE:
                            updateSelectRoute(ConditionTab.CITYHWYNOUSE);
                            sendBeacon(ConditionTab.CITYHWYNOUSE);
                            break;
                        default:
                            break;
                    }
                    // Counts every recognised tab switch for the tracker.
                    RouteSelectBeaconTracker.instance.countLabelSwitch();
                }
            }
        });
    }

    /**
     * The chip's label text tells which variant is shown, so both handlers compare it with the
     * highway and fuel-cost strings to pick the log type and the page to open.
     */
    private void setMyCarToolChip() {
        this.mRequestRegistrationMyCar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the chip first, then logs which variant was closed.
                mRequestRegistrationMyCar.setVisibility(View.GONE);
                MainActivity mainActivity = RouteSelectFragment.this.getMainActivity();
                if (mainActivity != null) {
                    String labelText = mRequestRegistrationMyCar.getLabelText();
                    if (labelText.equals(RouteSelectFragment.this.getString(R.string.request_resister_my_car_message_route_select_highway))) {
                        LogHelper.logTopEventParams(mainActivity, RouteSelectFragment.RESISTER_MY_CAR_REQUEST_TAG, "event", "close", "type", "routehw");
                    } else if (labelText.equals(RouteSelectFragment.this.getString(R.string.request_resister_my_car_message_route_select_fuel_cost))) {
                        LogHelper.logTopEventParams(mainActivity, RouteSelectFragment.RESISTER_MY_CAR_REQUEST_TAG, "event", "close", "type", "routegas");
                    }
                }
            }
        });
        this.mRequestRegistrationMyCar.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = RouteSelectFragment.this.getMainActivity();
                if (mainActivity != null) {
                    String labelText = mRequestRegistrationMyCar.getLabelText();
                    if (labelText.equals(RouteSelectFragment.this.getString(R.string.request_resister_my_car_message_route_select_highway))) {
                        mainActivity.openWebView(WebViewType.STANDARD, 0, mainActivity.getString(R.string.my_car_web_title), RouteSelectFragment.MY_CAR_PAGE_URL);
                        mainActivity.switchFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
                        LogHelper.logTopEventParams(mainActivity, RouteSelectFragment.RESISTER_MY_CAR_REQUEST_TAG, "event", "register", "type", "routehw");
                    } else if (labelText.equals(RouteSelectFragment.this.getString(R.string.request_resister_my_car_message_route_select_fuel_cost))) {
                        mainActivity.openWebView(WebViewType.STANDARD, 0, mainActivity.getString(R.string.my_car_web_title), RouteSelectFragment.MY_CAR_PAGE_URL_GAS);
                        mainActivity.switchFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
                        LogHelper.logTopEventParams(mainActivity, RouteSelectFragment.RESISTER_MY_CAR_REQUEST_TAG, "event", "register", "type", "routegas");
                    }
                }
            }
        });
    }

    /**
     * Shows the route buttons again; the whole-route button is placed above the avoidance label
     * when that is visible, otherwise above the tab area. With more than three destinations, e.g.
     * three via points and a goal, the via-add button and sighter stay hidden.
     */
    private void showAllRouteButton() {
        if (this.mRouetAllButton != null) {
            this.mRouetAllButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mRouetAllButton.getLayoutParams();
            if (this.mAvoidanceRouteLabel == null || this.mAvoidanceRouteLabel.getVisibility() != View.VISIBLE) {
                layoutParams.addRule(RelativeLayout.ABOVE, this.mTabViewWrapper.getId());
            } else {
                layoutParams.addRule(RelativeLayout.ABOVE, this.mAvoidanceRouteLabel.getId());
            }
        }
        if (this.mViaMapButton != null) {
            this.mViaMapButton.setVisibility(View.VISIBLE);
            if (this.mDestinations != null && this.mDestinations.size() > 3) {
                this.mViaMapButton.setVisibility(View.GONE);
            }
        }
        if (this.mSighter != null) {
            this.mSighter.setVisibility(View.VISIBLE);
            if (this.mDestinations != null && this.mDestinations.size() > 3) {
                this.mSighter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The snackbar needs no unread warning, a free snackbar slot and an avoidance route among the
     * current routes.
     */
    private void showAvoidanceRouteSnackBar() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null && !mainActivity.hasUnreadWarning() && mainActivity.canShowSnackBar() && mainActivity.hasAvoidanceRoute(this.mRouteInfo)) {
            mainActivity.showAvoidanceSnackBar();
        }
    }

    /**
     * Zooms the map to the guide points of all routes together, skipping null routes and null
     * points, with no follow-up callback.
     */
    private void showEntireRoute(ArrayList<YNNaviWrapper.RouteData> arrayList) {
        if (arrayList != null && getMainActivity() != null) {
            ArrayList<LatLng> arrayList2 = new ArrayList<>();
            for (YNNaviWrapper.RouteData next : arrayList) {
                if (!(next == null || next.guidePoints == null)) {
                    for (YNNaviWrapper.GuidePoint next2 : next.guidePoints) {
                        if (!(next2 == null || next2.coordinate == null)) {
                            arrayList2.add(new LatLng(next2.coordinate.latitude, next2.coordinate.longitude));
                        }
                    }
                }
            }
            MapFacade.zoomToSpan(arrayList2, new Rect(UiUtils.dpToPx(getMainActivity().getDimension(R.dimen.map_inset_left), getMainActivity()), UiUtils.dpToPx(getMainActivity().getDimension(R.dimen.map_inset_top), getMainActivity()), ScreenUtils.getScreenWidth(getMainActivity()) - UiUtils.dpToPx(getMainActivity().getDimension(R.dimen.map_inset_right), getMainActivity()), ScreenUtils.getScreenHeight(getMainActivity()) - UiUtils.dpToPx(getMainActivity().getDimension(R.dimen.map_inset_bottom), getMainActivity())), 0.0f, null);
        }
    }

    private void showRouteFigures(YNNaviWrapper.Coordinate2 coordinate2, YNNaviWrapper.Coordinate2 coordinate22, ArrayList<YNNaviWrapper.Coordinate2> arrayList) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.drawRouteFigures(coordinate2, coordinate22, arrayList, true);
        }
    }

    /**
     * Turns the departure and destinations into coordinates and asks MainActivity for a search
     * with the current time kind and traffic setting; the listener draws the route figures on
     * confirm or shows the failure toast on cancel.
     */
    private void startRouteCalcAddParam(boolean withCondition, final boolean transitBackOnCancel, boolean keepRoute) {
        if (getMainActivity() != null) {
            MainActivity mainActivity = getMainActivity();
            YNNaviWrapper.Coordinate2 coordinate2 = null;
            // The departure coordinate stays null for no departure or the present location.
            if (!(this.mDeparture == null || this.mDeparture.getIsMeanPresentLocation())) {
                coordinate2 = new YNNaviWrapper.Coordinate2();
                LatLng location = this.mDeparture.getGuidePoint().getLocation();
                coordinate2.latitude = location.latitude;
                coordinate2.longitude = location.longitude;
                coordinate2.attitude = this.mDeparture.getGuidePoint().getRoadType();
                coordinate2.attitudeFlags = this.mDeparture.getGuidePoint().getProgress();
            }
            final YNNaviWrapper.Coordinate2 coordinate22 = coordinate2;
            final ArrayList<YNNaviWrapper.Coordinate2> arrayList = new ArrayList<>();
            for (LocationModel next : this.mDestinations) {
                YNNaviWrapper.Coordinate2 coordinate23 = new YNNaviWrapper.Coordinate2();
                LatLng location2 = next.getGuidePoint().getLocation();
                coordinate23.latitude = location2.latitude;
                coordinate23.longitude = location2.longitude;
                coordinate23.attitude = next.getGuidePoint().getRoadType();
                coordinate23.attitudeFlags = next.getGuidePoint().getProgress();
                arrayList.add(coordinate23);
            }
            // The goal coordinate uses the model's own lat/lng instead of its guide point, and its
            // progress flags are 0.
            LocationModel locationModel3 = this.mDestinations.get(this.mDestinations.size() - 1);
            final YNNaviWrapper.Coordinate2 coordinate24 = new YNNaviWrapper.Coordinate2();
            coordinate24.latitude = locationModel3.getLat();
            coordinate24.longitude = locationModel3.getLng();
            coordinate24.attitude = locationModel3.getGuidePoint().getRoadType();
            coordinate24.attitudeFlags = 0;
            RouteSelectListener listener = new RouteSelectListener() {
                @Override
                public void onCancel() {
                    makeFailureToastAndTransitBack(transitBackOnCancel);
                }

                @Override
                public void onConfirm() {
                    showRouteFigures(coordinate22, coordinate24, arrayList);
                }
            };
            // mRouteTime goes in seconds, e.g. 90000 ms becomes 90; the request type is
            // ADD_VIA_POINT on every call, and the condition name is sent only when withCondition
            // is true.
            mainActivity.calculateRouteWithDestinations(coordinate22, arrayList, getCalcTimeKind(), mRouteTime / 1000, true, isVicsOn(), this.mDestinations, this.mDeparture, RoutingRequestType.ADD_VIA_POINT, withCondition ? this.mConditionSet.conditionName : null, mainActivity.isEventRegistration() ? "eventreg" : null, listener, keepRoute);
        }
    }

    /**
     * Sorts the routes into the per-condition fields by name, then selects the saved tab when some
     * route carries its condition name, falling back to RECOMMEND.
     */
    private void tabUpdate() {
        if (this.mRouteInfo != null && this.mRouteInfo.size() > 0) {
            boolean conditionFound = false;
            this.mIs50over = getIsLongRoute();
            this.mConditionSet = new RouteCondition(this.mConditionTab);
            Iterator<YNNaviWrapper.RouteData> it = this.mRouteInfo.iterator();
            while (true) {
                if (it.hasNext()) {
                    YNNaviWrapper.RouteData next = it.next();
                    // A null entry ends the method before any tab is selected.
                    if (next == null) {
                        return;
                    }
                    if (next.routeName.equals("DISTANCE")) {
                        this.mDistanceRouteInfo = next;
                        updateNaviStartTime(next);
                    } else if (next.routeName.equals("TOLLROAD")) {
                        this.mShortRouteInfo = next;
                        updateNaviStartTime(next);
                    } else if (next.routeName.equals("FREEROAD")) {
                        this.mCheapRouteInfo = next;
                        updateNaviStartTime(next);
                    } else if (next.routeName.equals("RECOMMEND")) {
                        this.mRecommendRouteInfo = next;
                        updateNaviStartTime(next);
                    } else if (next.routeName.equals("")) {
                        this.mHwyNoUseRouteInfo = next;
                        updateNaviStartTime(next);
                    } else if (next.routeName.equals("CITYHWYNOUSE")) {
                        this.mCityHwyNoUseRouteInfo = next;
                        updateNaviStartTime(next);
                    }
                    // The route names are compared with the condition name of the saved tab, built
                    // just above.
                    if (next.routeName.equals(this.mConditionSet.conditionName)) {
                        conditionFound = true;
                    }
                } else if (conditionFound) {
                    updateSelectRoute(this.mConditionTab);
                    return;
                } else {
                    updateSelectRoute(ConditionTab.RECOMMEND);
                    return;
                }
            }
        }
    }

    /**
     * Opens the overflow menu with its three items over a full-screen backdrop, or closes it when
     * it is already open.
     */
    private void toggleMenu() {
        if (this.mBarMenuList == null && getActivity() != null) {
            ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getMetrics(new DisplayMetrics());
            float density = getActivity().getResources().getDisplayMetrics().density;
            ArrayList<ConditionItem> arrayList = new ArrayList<ConditionItem>() {
                {
                    add(new ConditionItem(R.drawable.ic_send_white_24dp, "このルートを送る"));
                    add(new ConditionItem(R.drawable.ic_star_border_white_24dp, ""));
                    add(new ConditionItem(R.drawable.ic_add_to_home_screen_white_24dp, "ホーム画面に追加"));
                }
            };
            this.mBarMenuList = new ListView(getActivity());
            this.mBarMenuList.setDivider(getResources().getDrawable(R.color.list_divider));
            this.mBarMenuList.setDividerHeight(1);
            this.mBarMenuList.setAdapter(new ConditionAdapter(arrayList));
            this.mBarMenuList.setOnItemClickListener(this);
            this.mBarMenuBackView = new View(getActivity());
            this.mBarMenuBackView.setBackgroundColor(getResources().getColor(R.color.transparent_back));
            this.mBarMenuBackView.setAlpha(0.0f);
            // Any touch on the backdrop closes the menu; returning false leaves the touch
            // unconsumed.
            this.mBarMenuBackView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideMenu();
                    return false;
                }
            });
            // 192 dp wide and 45 dp per item minus 1 for the divider: three items give 134 dp,
            // which is 268 px at density 2.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (192.0f * density), (int) ((arrayList.size() * 45 - 1) * density));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.route_select_toolbar);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (this.mRootViewGroup != null) {
                // The backdrop is added first so the list lies above it.
                this.mRootViewGroup.addView(this.mBarMenuBackView, layoutParams2);
                this.mRootViewGroup.addView(this.mBarMenuList, layoutParams);
            }
        } else {
            hideMenu();
        }
    }

    /**
     * Derives the navigation start time for a route from the time type and mirrors it into
     * MainActivity; a null route changes nothing.
     */
    private void updateNaviStartTime(YNNaviWrapper.RouteData routeData) {
        if (routeData != null) {
            switch (this.mRouteTimeType) {
                case CURRENT:
                    // CURRENT uses the time of the latest result, or MainActivity's stored time
                    // before any result arrived.
                    if (this.mCurrentRouteCalcTime == 0) {
                        this.mNaviStartTime = getMainActivity().getNaviStartTime();
                        break;
                    } else {
                        this.mNaviStartTime = this.mCurrentRouteCalcTime;
                        break;
                    }
                case START:
                    this.mNaviStartTime = this.mRouteTime;
                    break;
                case GOAL:
                    // GOAL counts back from the arrival time: arrival at 12:00 with totalTime 3600
                    // s gives a start at 11:00.
                    this.mNaviStartTime = this.mRouteTime - ((long) (routeData.totalTime * 1000));
                    break;
                default:
                    break;
            }
            if (getMainActivity() != null) {
                getMainActivity().setNaviStartTime(this.mNaviStartTime);
            }
        }
    }

    /**
     * Inserts the long-pressed point as a via point just before the goal and searches again: [A,
     * Goal] becomes [A, new, Goal].
     */
    @Override
    public void addPassPoint() {
        if (networkCheck("add")) {
            MainActivity mainActivity = getMainActivity();
            if (!(this.mDestinations == null || mainActivity == null || this.mLongPressedLatLng == null)) {
                GuidePoint guidePoint = new GuidePoint(this.mLongPressedLatLng, 0);
                guidePoint.setProgress(16);
                // Falls back to a fixed map-point label when the reverse geocoder gave no name.
                LocationModel locationModel = new LocationModel(guidePoint, this.mLongPressedName != null ? this.mLongPressedName : "地図上の地点", null, null, null, LocationType.MAP, null);
                this.mDestinations.add(this.mDestinations.size() - 1, locationModel);
                // The snapshot is refreshed so the no-route dialog restores the list with the new
                // point.
                cloneDestinations();
                // Searched without the condition name; a cancelled search only shows the toast and
                // stays on this screen.
                startRouteCalcAddParam(false, false, false);
                hideAllRouteButton();
                mainActivity.setPassPointEditing(true);
            }
        }
    }

    /**
     * Removes every entry but the last and searches again. Trace with [V1, V2, V3, G]: size 3
     * removes index 2, size 2 index 1, size 1 index 0, leaving [G].
     */
    public void deleteAllPassPoint() {
        if (!(this.mDestinations == null || getMainActivity() == null)) {
            for (int size = this.mDestinations.size() - 1; size > 0; size--) {
                this.mDestinations.remove(size - 1);
            }
            startRouteCalcAddParam(false, false, false);
            hideAllRouteButton();
        }
    }

    /**
     * Finds the destination whose guide coordinates equal the tapped pin exactly; with several
     * matches the last one wins, and no match passes -1, which searches again without removing
     * anything.
     */
    public void deletePassPoint() {
        if (networkCheck("delete")) {
            MapFacade.hidePassPointMarker();
            if (this.mDestinations != null && getMainActivity() != null) {
                LatLng latLng = this.mSinglePressedMarkerLatLng;
                int index = 0;
                int pointIndex = -1;
                for (LocationModel next : this.mDestinations) {
                    if (next.getGuideLat() == latLng.latitude && next.getGuideLng() == latLng.longitude) {
                        pointIndex = index;
                    }
                    index++;
                }
                deletePassPoint(pointIndex);
            }
        }
    }

    /**
     * True when any route has isHighway set; used to choose the my-car chip message.
     */
    public boolean getExistenceHighwayRoute() {
        for (int i = 0; i < this.mRouteInfo.size(); i++) {
            if (this.mRouteInfo.get(i).isHighway) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the closing animation on the tab area; when it ends the tab area and avoidance label
     * are hidden and the general-road navigation screen opens.
     */
    @Override
    public void goNavi() {
        AnimatorSet loadAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getMainActivity(), R.animator.route_select_go_navi);
        loadAnimator.setTarget(this.mTabViewWrapper);
        loadAnimator.start();
        if (getView() != null) {
            getView().findViewById(R.id.toolbar_transparent).setVisibility(View.GONE);
        }
        loadAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mTabViewWrapper.setVisibility(View.GONE);
                setAvoidanceRouteLabelVisibility(false);
                MainActivity mainActivity = RouteSelectFragment.this.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NAVI_GENERAL_ROAD);
                    OnNaviService.backgroundNoticeShown = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
    }

    /**
     * Confirmation showing the address; confirming runs saveMyRoute with it. The dialog is shown
     * here, and the returned dialog is kept so onDestroy can dismiss it.
     */
    public Dialog makeMyRouteSaveDialog(final String address) {
        FragmentActivity mainActivity = (MainActivity) getActivity();
        SimpleDialog simpleDialog = new SimpleDialog(mainActivity);
        simpleDialog.setDialogBase(1, R.string.common_notice_mydatasave, R.string.common_send_ok, R.string.common_dialog_cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMyRoute(address);
            }
        });
        simpleDialog.addComment(getResources().getString(R.string.common_notice_myroutesave, address));
        simpleDialog.show(mainActivity.getSupportFragmentManager(), null);
        return simpleDialog.getDialog();
    }

    /**
     * Via-add confirmation: exactly four destinations give the over-limit message, none or one the
     * plain message, and two or three a message with the count, e.g. 3. At four or more only a
     * close button is offered.
     */
    public Dialog makeViaAddCheckDialog() {
        MainActivity mainActivity = (MainActivity) getActivity();
        SimpleDialog simpleDialog = new SimpleDialog(mainActivity);
        String message = (this.mDestinations == null || this.mDestinations.size() != 4) ? (this.mDestinations == null || this.mDestinations.size() <= 1) ? mainActivity.getResources().getString(R.string.route_select_addpoint_text) : mainActivity.getResources().getString(R.string.route_select_addpoint_count_label, Integer.valueOf(this.mDestinations.size())) : mainActivity.getResources().getString(R.string.route_select_addpoint_over_text);
        String positiveLabel = null;
        String negativeLabel;
        View.OnClickListener onClickListener = null;
        if (this.mDestinations == null || this.mDestinations.size() >= 4) {
            negativeLabel = getResources().getString(R.string.common_dialog_close);
        } else {
            negativeLabel = getResources().getString(R.string.common_dialog_cancel);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-checked at click time, since the list can change while the dialog is
                    // open.
                    if (mDestinations != null && mDestinations.size() < 4) {
                        addPassPoint();
                    }
                }
            };
            positiveLabel = getResources().getString(R.string.common_send_ok);
        }
        simpleDialog.setDialogBase(1, message, positiveLabel, negativeLabel, null, onClickListener);
        simpleDialog.show(mainActivity.getSupportFragmentManager(), null);
        return simpleDialog.getDialog();
    }

    /**
     * Confirming deletes every via point and searches again; closing keeps them.
     */
    public Dialog makeViaAllDeleteCheckDialog() {
        FragmentActivity mainActivity = (MainActivity) getActivity();
        SimpleDialog simpleDialog = new SimpleDialog(mainActivity);
        simpleDialog.setDialogBase(1, R.string.route_select_all_deletepoint_text, R.string.common_dialog_ng, R.string.common_dialog_close, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllPassPoint();
            }
        });
        simpleDialog.show(mainActivity.getSupportFragmentManager(), null);
        return simpleDialog.getDialog();
    }

    /**
     * pointIndex is zero-based; the message shows it plus one, so the first pin reads 1.
     */
    public Dialog makeViaDeleteCheckDialog(int pointIndex) {
        FragmentActivity mainActivity = (MainActivity) getActivity();
        SimpleDialog simpleDialog = new SimpleDialog(mainActivity);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePassPoint();
            }
        };
        simpleDialog.setDialogBase(1, getResources().getString(R.string.route_select_deletepoint_text, Integer.valueOf(pointIndex + 1)), getResources().getString(R.string.common_send_ok), getResources().getString(R.string.common_dialog_cancel), null, listener);
        simpleDialog.show(mainActivity.getSupportFragmentManager(), null);
        return simpleDialog.getDialog();
    }

    /**
     * Confirming resets the time to the current time both here and in MainActivity, clears the
     * route display and reopens this screen for a new search.
     */
    public Dialog makeViaResetStartPointCheckDialog() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        SimpleDialog simpleDialog = new SimpleDialog(mainActivity);
        simpleDialog.setDialogBase(1, R.string.route_select_navi_checkpoint_title, R.string.common_send_ok, R.string.common_dialog_cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRouteTime = 0;
                mRouteTimeType = RouteTimeType.CURRENT;
                if (mainActivity != null) {
                    mainActivity.setRouteTimeType(mRouteTimeType);
                    mainActivity.setRouteTime(mRouteTime);
                    mainActivity.resetRouteDisplay();
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                }
            }
        });
        simpleDialog.addComment(getResources().getString(R.string.route_select_navi_checkpoint_text));
        simpleDialog.show(mainActivity.getSupportFragmentManager(), null);
        return simpleDialog.getDialog();
    }

    /**
     * EventBus delivers this only between onStart and onStop; replacing the timer drops any
     * pending redisplay before the login is reported to MainActivity.
     */
    @Subscribe
    public void onAuthResult(AuthResultEvent authResultEvent) {
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        this.mTimer = new Timer();
        if (getMainActivity() != null) {
            getMainActivity().onLoginSucceeded();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Result of serachAddress: the first feature's name becomes mLongPressedName, then the save
     * dialog opens for the save-route menu or the add-via dialog otherwise.
     */
    @Override
    public void onCallbackAjax(JSONObject jSONObject, Exception exc, AjaxConfig ajaxConfig) {
        String name;
        // Cleared first so the menu is usable again on every outcome, including errors.
        this.mWaitFlag = false;
        if (getActivity() != null) {
            if (jSONObject != null) {
                JSONArray optJSONArray = jSONObject.optJSONArray("Feature");
                if (optJSONArray == null) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.error_no_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<SearchedData> arrayList = new ArrayList<>();
                for (int i = 0; i < optJSONArray.length(); i++) {
                    try {
                        arrayList.add(new SearchedData(optJSONArray.getJSONObject(i)));
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                }
                if (arrayList.size() > 0) {
                    name = arrayList.get(0).getName();
                } else {
                    name = "";
                }
                if (name.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "指定された地点は選べません", Toast.LENGTH_SHORT).show();
                } else {
                    this.mLongPressedName = name;
                    if (this.mIsRouteAdd) {
                        this.mMyRouteSaveDialog = makeMyRouteSaveDialog(name);
                        this.mMyRouteSaveDialog.show();
                        // Only the save path resets mIsRouteAdd; the add-via path leaves it false
                        // as it was.
                        this.mIsRouteAdd = false;
                    } else {
                        this.mViaAddCheckDialog = makeViaAddCheckDialog();
                        this.mViaAddCheckDialog.show();
                    }
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCancelledAjax(AjaxConfig ajaxConfig) {
        this.mWaitFlag = false;
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            switch (view.getId()) {
                case R.id.route_select_avoidance_route_label:
                    // Opened from this screen, so an unchanged setting reuses the stored routes.
                    displayAvoidanceRouteDialog(getRoutingRequestType(), true);
                    mainActivity.updateMapView();
                    return;
                case R.id.route_select_navi_start:
                    // The chip is hidden and the click, route set and summary are logged before
                    // the start path runs.
                    this.mRequestRegistrationMyCar.setVisibility(View.GONE);
                    sendClickBeacon(getLoggerLevel2Config(), "1");
                    RouteSelectBeaconTracker.instance.setRouteSet(getConditionStr());
                    if (this.mBeaconer != null) RouteSelectBeaconTracker.instance.sendSummary(this.mBeaconer);
                    onTapStartNavi();
                    return;
                case R.id.route_select_init:
                    sendClickBeacon("route_info_btn", "");
                    // Shows all routes together and hides the buttons until the next map touch.
                    showEntireRoute(this.mRouteInfo);
                    hideAllRouteButton();
                    hideMenu();
                    return;
                case R.id.route_select_popup_image:
                    hidePopupImage();
                    return;
                case R.id.route_select_time_setting:
                    sendClickBeacon(getLoggerLevel2Config(), "4");
                    mainActivity.setConditionSet(this.mConditionSet);
                    mainActivity.setPassPointEditing(true);
                    // Keeps the pass-point editing state when onDestroy runs while the via
                    // configuration is open.
                    this.mIsSaveConditionReset = false;
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.VIA_CONFIG);
                    return;
                case R.id.route_select_via_map_btn:
                    // The map center is treated like a long-pressed point and goes through the
                    // same reverse-geocode and add-via dialog.
                    this.mLongPressedLatLng = MapFacade.getCenterLatLng();
                    sendClickBeacon("target_circle_btn", "");
                    serachAddress();
                    hideMenu();
                    return;
                // Toll detail does not ask for a new search when this screen is shown again.
                case R.id.route_select_toll_detail:
                    if (this.mBeaconer != null) RouteSelectBeaconTracker.instance.onDetailClicked(this.mBeaconer);
                    mainActivity.setRouteCalcPending(false);
                    mainActivity.setConditionSet(this.mConditionSet);
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.TOLL_ROAD_DETAIL);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The toll-detail button acts after its press animation; HIGHWAY, LOCAL and RECOMMEND log
     * under their area names, other tabs only navigate.
     */
    @Override
    public void onClickAnimationEnd(View view) {
        MainActivity mainActivity = getMainActivity();
        if (view.getId() == R.id.route_select_toll_detail_button) {
            switch (this.mConditionTab) {
                case HIGHWAY:
                    if (this.mBeaconer != null) {
                        DebugLog.writeDebug("devtag1", "route_select > highway_tollroad_detail " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel("", "route_list", "hiway_priority_tab", "2");
                    }
                    break;
                case LOCAL:
                    if (this.mBeaconer != null) {
                        DebugLog.writeDebug("devtag1", "route_select > general_tollroad_detail " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel("", "route_list", "generalroad_priority_tab", "2");
                    }
                    break;
                case RECOMMEND:
                    if (this.mBeaconer != null) {
                        DebugLog.writeDebug("devtag1", "route_select > recom_tollroad_detail " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel("", "route_list", "recommend_tab", "2");
                    }
                    break;
                default:
                    break;
            }
            if (mainActivity != null) {
                mainActivity.setRouteCalcPending(false);
                mainActivity.setConditionSet(this.mConditionSet);
                mainActivity.switchFragment(UIFragmentManager.UIFragmentType.TOLL_ROAD_DETAIL);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Styling needs the views from onCreateView, so nothing runs while the fragment is not
        // added.
        if (isAdded()) {
            MapControllerStyles.styleControllers(this.mMapControllerView);
            MapControllerStyles.setTopIconDrawableAlt(this.mViaMapButton);
            MapControllerStyles.setTopIconDrawable(this.mRouetAllButton);
            super.onConfigurationChanged(configuration);
        }
    }

    /**
     * Sets up logging, views and observers, then either shows the stored routes or starts a
     * search.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getMainActivity() != null) {
            PageViewLogger.logPageView(getMainActivity(), "");
            JSONObject beaconParams = getMainActivity().getBeaconParams();
            if (beaconParams != null) {
                this.mBeaconer = LogHelper.newLogger(getMainActivity(), "", beaconParams);
                getMainActivity().setBeaconer(this.mBeaconer);
                this.mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", beaconParams), LogHelper.buildPageParams("", this.mLoginService.isLoggedIn()));
            }
        }
        // The handler is installed on the base fragment in onResume.
        this.mEvnoNixHandler = new RouteSelectEvnoNixHandler(getMainActivity(), this);
        View inflate = layoutInflater.inflate(R.layout.route_select_layout, viewGroup, false);
        this.mRootViewGroup = (RelativeLayout) inflate;
        this.mMapControllerView = (RelativeLayout) inflate.findViewById(R.id.controller_layout);
        this.mNetworkErrorDialog = new NetworkErrorDialogFragment();
        this.mNetworkErrorDialog.setDialogListener(this);
        if (getMainActivity() != null) {
            // Registered here and removed in onDestroyView, so map and route events reach this
            // screen only while its view exists.
            MapFacade.addMapViewListener(this);
            NaviStateHub.getInstance().addRouteListObserver(this);
            this.mDeparture = getMainActivity().getDeparture();
            this.mDestinations = getMainActivity().getDestinations();
            cloneDestinations();
            this.isEtcEnabled = NaviController.instance.isEtcUsed();
            this.mIsRouteSearch = getMainActivity().isRouteCalcPending();
            // Without destinations the screen switches to normal drive but still finishes building
            // its view.
            if (this.mDestinations == null) {
                getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
            }
            this.mRouteTime = getMainActivity().getRouteTime();
            this.mRouteTimeType = getMainActivity().getRouteTimeType();
        }
        this.mTab = (RouteSelectTab) inflate.findViewById(R.id.route_select_tab);
        this.mTabViewWrapper = inflate.findViewById(R.id.route_select_tab_view_wrapper);
        this.mAppbar = (SimpleAppBar) inflate.findViewById(R.id.route_select_toolbar);
        this.mRouetAllButton = (Button) inflate.findViewById(R.id.route_select_init);
        this.mAvoidanceRouteLabel = (Button) inflate.findViewById(R.id.route_select_avoidance_route_label);
        this.mSighter = (ImageView) inflate.findViewById(R.id.route_select_sighter);
        View findViewById = inflate.findViewById(R.id.route_select_intersection_layout);
        findViewById.setVisibility(View.GONE);
        View findViewById2 = inflate.findViewById(R.id.route_select_intersection);
        findViewById2.setVisibility(View.GONE);
        this.mPopupImage = (ImageView) inflate.findViewById(R.id.route_select_popup_image);
        // The popup stays until hidePopupImage records it as dismissed.
        if (!(getMainActivity() == null || NaviController.instance.isCookieIssued())) {
            this.mPopupImage.setVisibility(View.VISIBLE);
        }
        this.mViaMapButton = (Button) inflate.findViewById(R.id.route_select_via_map_btn);
        this.mTabView = (RouteSelectTabView) inflate.findViewById(R.id.route_select_tab_view);
        if (this.mTabView != null) {
            this.mTabView.setETC(this.isEtcEnabled);
            this.mTimeSetting = this.mTabView.getRouteSettings();
        }
        this.mRequestRegistrationMyCar = (SimpleToolChip) inflate.findViewById(R.id.route_select_request_resister_my_car);
        setMyCarToolChip();
        this.mPopupImage.setOnClickListener(this);
        this.mTimeSetting.setOnClickListener(this);
        this.mRouetAllButton.setOnClickListener(this);
        this.mViaMapButton.setOnClickListener(this);
        this.mTabView.setOnClickListener(this);
        this.mTabView.setOnLongClickListener(this);
        this.mAvoidanceRouteLabel.setOnClickListener(this);
        setListener();
        if (getMainActivity() != null) {
            this.mConditionTab = NaviController.instance.getConditionTab();
            // Reuse the routes already calculated when no new search was requested
            if (!this.mIsRouteSearch && (this.mRouteInfo = NaviStateHub.getInstance().getRoutes()) != null) {
                // mIs50over is computed before duplicates are removed and the list is sorted.
                this.mIs50over = getIsLongRoute();
                this.mRouteInfo = RouteListUtils.removeDuplicateRoutes(this.mRouteInfo);
                this.mRouteInfo = RouteListUtils.sortByPriority(this.mRouteInfo);
                this.mTab.setItems(this.mRouteInfo, NaviController.instance.isEtcUsed());
                // setDefaultChecked gets the condition's type plus one, the same offset update()
                // uses.
                this.mTab.setDefaultChecked(this.mConditionTab.type + 1);
                tabUpdate();
                updateResisterMyCarRequestVisibility();
                updateSelectRoute(this.mConditionTab);
                this.mTabView.setVisibility(View.VISIBLE);
                this.mTabViewWrapper.setVisibility(View.VISIBLE);
                setAvoidanceRouteLabelVisibility(true);
                // A search is marked pending so the next creation of this screen searches unless
                // something clears the flag.
                getMainActivity().setRouteCalcPending(true);
                return inflate;
            }
        }
        // Options stay partly disabled until update() enables them when a result arrives.
        this.mAppbar.setOptionsEnabled(false, true, true);
        // The zoom and avoidance dialog are skipped during voice operation or when no avoidance
        // check is needed.
        if (isDisplayAvoidanceRouteDialog() && !NaviFragments.isVoiceOperating()) {
            preparationBeforeEventAreaCheck(getRoutingRequestType());
        } else {
            calcRoutePastCheck(getRoutingRequestType());
            calcDepartureAddress();
        }
        // The request flags are cleared after getRoutingRequestType has read them, so each
        // redisplay must set them again.
        getMainActivity().setNormalRouteRequest(false);
        getMainActivity().setJtisOnOffRequest(false);
        getMainActivity().setAddViaPointRequest(false);
        getMainActivity().setMyRouteManualRequest(false);
        this.mWaitFlag = false;
        // Clears a flag left raised by an external action, such as the start handler.
        EvnoNixState.handlingEvnoNixAction = false;
        MapFacade.addOrbisIcon();
        return inflate;
    }

    @Override
    public void onDestroy() {
        // Dismisses every dialog still held in a field so none outlives the fragment.
        if (this.mViaAllDeleteCheckAlertDialog != null && this.mViaAllDeleteCheckAlertDialog.isShowing()) {
            this.mViaAllDeleteCheckAlertDialog.dismiss();
        }
        if (this.mViaDeleteCheckDialog != null && this.mViaDeleteCheckDialog.isShowing()) {
            this.mViaDeleteCheckDialog.dismiss();
        }
        if (this.mViaResetStartPointCheckDialog != null && this.mViaResetStartPointCheckDialog.isShowing()) {
            this.mViaResetStartPointCheckDialog.dismiss();
        }
        if (this.mViaAddCheckDialog != null && this.mViaAddCheckDialog.isShowing()) {
            this.mViaAddCheckDialog.dismiss();
        }
        if (this.mNoRouteCheckDialog != null && this.mNoRouteCheckDialog.isShowing()) {
            this.mNoRouteCheckDialog.dismiss();
        }
        if (this.mMyRouteOverDialog != null && this.mMyRouteOverDialog.isShowing()) {
            this.mMyRouteOverDialog.dismiss();
        }
        if (this.mMyRouteSaveDialog != null && this.mMyRouteSaveDialog.isShowing()) {
            this.mMyRouteSaveDialog.dismiss();
        }
        if (this.mMyRouteSendCheckDialog != null && this.mMyRouteSendCheckDialog.isShowing()) {
            this.mMyRouteSendCheckDialog.dismiss();
        }
        // False only after the time-setting path, which keeps pass-point editing on for the via
        // configuration.
        if (this.mIsSaveConditionReset) {
            getMainActivity().setPassPointEditing(false);
        }
        // The tracker is shared, so its per-screen counts are reset when this screen ends.
        RouteSelectBeaconTracker.instance.reset();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getMainActivity() != null) {
            // Undoes the registrations made in onCreateView and refreshes the map once.
            MapFacade.removeMapViewListener(this);
            NaviStateHub.getInstance().removeRouteListObserver(this);
            getMainActivity().updateMapView();
        }
        if (this.mNetworkErrorDialog != null) {
            this.mNetworkErrorDialog.removeDialogListener();
        }
        MapFacade.addOrbisIcon();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Menu taps are ignored while a reverse-geocode request from this screen is running.
        if (getMainActivity() != null && !this.mWaitFlag) {
            if (adapterView.equals(this.mBarMenuList)) {
                String label = ((ConditionAdapter) this.mBarMenuList.getAdapter()).getItem(position).getLabel();
                if (label.equals(MENU_SEND)) {
                    this.mWaitFlag = true;
                    if (this.mBeaconer != null) {
                        this.mBeaconer.sendClickWithLabel("", "route_list", "route_share_btn", "");
                    }
                    // The send path reverse-geocodes the present position and hands the result to
                    // ReceiveRouteCallback, which builds the shared text.
                    AjaxConfig createDefaultSetting = APIReverseGeocoder.API.createDefaultSetting();
                    LatLng presentLatLng = MapFacade.getPresentLatLng();
                    if (presentLatLng != null) {
                        createDefaultSetting.addQueryParam("lat", "" + presentLatLng.latitude);
                        createDefaultSetting.addQueryParam("lon", "" + presentLatLng.longitude);
                        createDefaultSetting.addQueryParam("results", "1");
                        createDefaultSetting.addQueryParam("output", "json");
                        AjaxRequests.execJson(getActivity(), createDefaultSetting, new ReceiveRouteCallback(this));
                    }
                } else if (label.equals(MENU_MY)) {
                    if (getMainActivity() != null) {
                        if (this.mBeaconer != null) {
                            this.mBeaconer.sendClickWithLabel("", "route_list", "myroute_save_btn", "");
                        }
                        // At 20 saved routes the over-limit notice opens instead of saving.
                        if (getMainActivity().getMyRouteList(20).size() >= 20) {
                            this.mMyRouteOverDialog = new MyRouteOverDialogBuilder(getMainActivity()).create();
                            this.mMyRouteOverDialog.show();
                        } else {
                            // The save path reverse-geocodes the present position; onCallbackAjax
                            // then opens the save dialog because mIsRouteAdd is set.
                            this.mIsRouteAdd = true;
                            this.mLongPressedLatLng = MapFacade.getPresentLatLng();
                            serachAddress();
                        }
                    }
                } else if (label.equals(MENU_HOME)) {
                    makeShortcut();
                }
            }
            // The menu closes after any item when taps are accepted.
            hideMenu();
        }
    }

    /**
     * Only in debug-signed builds: opens the control dialog with the selected tab's guide points,
     * and returns true once the debug check passes even without route data.
     */
    @Override
    public boolean onLongClick(View view) {
        FragmentActivity mainActivity = getMainActivity();
        if (mainActivity == null) {
            return false;
        }
        if (!DebugBuildChecker.hasDebugSignature(mainActivity)) {
            return false;
        }
        YNNaviWrapper.RouteData routeData = null;
        switch (this.mConditionTab) {
            case HIGHWAY:
                routeData = this.mShortRouteInfo;
                break;
            case LOCAL:
                routeData = this.mCheapRouteInfo;
                break;
            case RECOMMEND:
                routeData = this.mRecommendRouteInfo;
                break;
            case HWYNOUSE:
                routeData = this.mHwyNoUseRouteInfo;
                break;
            case CITYHWYNOUSE:
                routeData = this.mCityHwyNoUseRouteInfo;
                break;
            case DISTANCE:
                routeData = this.mDistanceRouteInfo;
                break;
            default:
                break;
        }
        if (routeData != null) {
            JalbeLixControlDialogFragment jalbeLixControlDialogFragment = new JalbeLixControlDialogFragment(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pointList", (ArrayList) routeData.guidePoints);
            jalbeLixControlDialogFragment.setArguments(bundle);
            jalbeLixControlDialogFragment.show(mainActivity.getSupportFragmentManager(), "jalbelix");
        }
        return true;
    }

    @Override
    public void onLongPress(LatLng latLng) {
        // Long presses count only with a map; offline the network dialog is shown under the
        // long_press tag.
        if (getMainActivity() != null && MapFacade.getMapboxMap() != null) {
            if (this.mBeaconer != null) {
                this.mBeaconer.sendClickWithLabel("", "route_list", "map_area", "2");
            }
            this.mLongPressedLatLng = latLng;
            if (networkCheck("long_press")) {
                serachAddress();
            }
        }
    }

    /**
     * The network error dialog's negative button retries the action named by mErrorDialogTag; an
     * unknown tag does nothing.
     */
    @Override
    public void onNegativeClick(String tag) {
        if (this.mErrorDialogTag != null) {
            if (this.mErrorDialogTag.equals("add")) {
                addPassPoint();
            } else if (this.mErrorDialogTag.equals("delete")) {
                deletePassPoint();
            } else if (this.mErrorDialogTag.equals("long_press")) {
                serachAddress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mIsPause = true;
    }

    @Override
    public void onPositiveClick(String tag) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installs the external action handler each time the screen resumes, then reapplies the
        // map controller styling.
        setEvnoNixHandler(this.mEvnoNixHandler);
        MapControllerStyles.applyDefaultColorScheme();
        MapControllerStyles.styleControllers(this.mMapControllerView);
        MapControllerStyles.setTopIconDrawableAlt(this.mViaMapButton);
        MapControllerStyles.setTopIconDrawable(this.mRouetAllButton);
    }

    @Override
    public void onRotate(double d) {
    }

    /**
     * A tap either selects the route whose line was hit or asks to delete a tapped pass-point pin,
     * then shows the route buttons again.
     */
    @Override
    public void onSingleTap(LatLng latLng) {
        if (this.mBeaconer != null) {
            DebugLog.writeDebug("devtag1", "route_select > double_tap " + this.mBeaconer);
            this.mBeaconer.sendClickWithLabel("", "route_list", "route_line", "");
        }
        if (getMainActivity() != null) {
            if (MapFacade.getMapboxMap() != null) {
                MapboxMap mapboxMap = MapFacade.getMapboxMap();
                Point point = latLng.toPoint();
                int size = this.mRouteInfo != null ? this.mRouteInfo.size() : 0;
                for (int i = 0; i < size; i++) {
                    // Layers are named route_line_layer plus the route's index, so i covers the
                    // current routes; the first hit with a non-empty routeCondition selects that
                    // route and ends the search.
                    List<Feature> queryRenderedFeaturesAtPoint = MapUtilsKt.queryRenderedFeaturesAtPoint(mapboxMap, point, Collections.singletonList("route_line_layer" + i));
                    if (!queryRenderedFeaturesAtPoint.isEmpty()) {
                        String stringProperty = queryRenderedFeaturesAtPoint.get(0).getStringProperty("routeCondition");
                        if (!stringProperty.isEmpty()) {
                            updateSelectRoute(stringProperty);
                            RouteSelectBeaconTracker.instance.countRouteSwitch();
                            break;
                        }
                    }
                }
                // Pass-point pins 1 to 3 map to indexes 0 to 2; a hit reads the pin's "lat,lon"
                // property and opens the delete dialog, other marker types are not queried.
                for (OnRouteLocationFigures.OnRouteMarkerType next : OnRouteLocationFigures.OnRouteMarkerType.values()) {
                    int pointIndex = 0;
                    List arrayList = new ArrayList();
                    switch (next) {
                        case PASSPOINT_1_PIN:
                            arrayList = MapUtilsKt.queryRenderedFeaturesAtPoint(mapboxMap, point, Collections.singletonList(next.name() + "on_route_location_layer"));
                            pointIndex = 0;
                            break;
                        case PASSPOINT_2_PIN:
                            arrayList = MapUtilsKt.queryRenderedFeaturesAtPoint(mapboxMap, point, Collections.singletonList(next.name() + "on_route_location_layer"));
                            pointIndex = 1;
                            break;
                        case PASSPOINT_3_PIN:
                            arrayList = MapUtilsKt.queryRenderedFeaturesAtPoint(mapboxMap, point, Collections.singletonList(next.name() + "on_route_location_layer"));
                            pointIndex = 2;
                            break;
                        default:
                            break;
                    }
                    if (!arrayList.isEmpty()) {
                        String[] split = ((Feature) arrayList.get(0)).getStringProperty("onRouteMarkerLatLng").split(",");
                        try {
                            this.mSinglePressedMarkerLatLng = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                            this.mViaDeleteCheckDialog = makeViaDeleteCheckDialog(pointIndex);
                            this.mViaDeleteCheckDialog.show();
                        } catch (NumberFormatException e) {
                            DebugLog.logDebug(e);
                        }
                    }
                }
                // Runs after every tap, including taps on a line or pin.
                showAllRouteButton();
                getMainActivity().updateMapView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.mIsPause) {
            this.mIsPause = false;
        }
        // Registered here and unregistered in onStop, so onAuthResult only runs while the screen
        // is started.
        this.mEventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mEventBus.unregister(this);
    }

    @Override
    public void onTilted(double d) {
    }

    @Override
    public void onTouch() {
        // Any map touch brings back the buttons hidden during a search.
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            showAllRouteButton();
            mainActivity.updateMapView();
        }
    }

    @Override
    public void onTouchMove(LatLng latLng, double d, double d2, double d3) {
    }

    @Override
    public void onZoomChange(double d) {
    }

    /**
     * Reloads the ETC setting into the tab view and searches again so tolls match it.
     */
    @Override
    public void sendEtcConfig() {
        if (getMainActivity() != null) {
            if (this.mTabView != null) {
                this.isEtcEnabled = NaviController.instance.isEtcUsed();
                this.mTabView.setETC(this.isEtcEnabled);
            }
            calcRoute(RoutingRequestType.NORMAL_REROUTE);
        }
    }

    /**
     * Hands the destinations and condition to MainActivity, runs the closing animation through the
     * listener, and starts OnNaviService with the destinations and the background voice setting.
     */
    public void startNavi(GoNaviListener goNaviListener) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            mainActivity.setDestinations(this.mDestinations, true);
            mainActivity.setConditionSet(this.mConditionSet);
            goNaviListener.goNavi();
            NaviController.instance.setEnableSuspendNavi(false);
            boolean isBackgroundVoiceEnabled = NaviController.instance.isBackgroundVoiceEnabled();
            Intent intent = new Intent(mainActivity, OnNaviService.class);
            intent.putExtra("send", "start_navi");
            intent.putExtra("background_voice_enabled", isBackgroundVoiceEnabled);
            intent.putExtra("destination_name", (Parcelable[]) this.mDestinations.toArray(new LocationModel[this.mDestinations.size()]));
            mainActivity.startService(intent);
            NaviController.instance.clearParkingInfo();
        }
    }

    /**
     * Receives route results from NaviStateHub: routes refresh the list or start navigation, no
     * route with at most one destination opens the no-route dialog, and no route with more
     * destinations drops the via point before the goal and searches again.
     */
    @Override
    public void update(Observable observable, Object obj) {
        if (observable instanceof RouteObservable) {
            RouteObservable routeObservable = (RouteObservable) observable;
            if (routeObservable.hasRoutes()) {
                // A navigation search result starts navigation instead of refreshing the list.
                if (routeObservable.getCalcType() == YNNaviWrapper.YNRouteCalcType.Calc_Navi_New) {
                    startNavi(this);
                    return;
                }
                // The result time later feeds updateNaviStartTime for CURRENT time.
                this.mCurrentRouteCalcTime = Calendar.getInstance().getTimeInMillis();
                this.mRouteInfo = routeObservable.getRoutes();
                this.mIs50over = getIsLongRoute();
                this.mRouteInfo = RouteListUtils.removeDuplicateRoutes(this.mRouteInfo);
                this.mRouteInfo = RouteListUtils.sortByPriority(this.mRouteInfo);
                showEntireRoute(this.mRouteInfo);
                updateResisterMyCarRequestVisibility();
                // Unless the condition is fixed or a refresh was skipped, the first route after
                // sorting becomes the selected tab.
                if (!getMainActivity().isConditionFixed() && !getMainActivity().refreshSkipped) {
                    this.mConditionTab = ConditionTab.tabCondition(this.mRouteInfo.get(0).routeName);
                }
                // Tabs are rebuilt from the new list before the saved selection is applied.
                this.mTab.setMoveInitNum(1);
                this.mTab.setItems(this.mRouteInfo, NaviController.instance.isEtcUsed());
                this.mTab.setDefaultChecked(this.mConditionTab.type + 1);
                tabUpdate();
                updateSelectRoute(this.mConditionTab);
                this.mTabView.trackFuelDialog();
                this.mTabViewWrapper.setVisibility(View.VISIBLE);
                setAvoidanceRouteLabelVisibility(true);
                showAvoidanceRouteSnackBar();
                getMainActivity().refreshSkipped = false;
            } else if (this.mDestinations == null || this.mDestinations.size() < 2) {
                if (routeObservable.getCalcType() == YNNaviWrapper.YNRouteCalcType.Calc_Navi_New) {
                    Toast.makeText(getActivity(), "ナビ開始失敗", Toast.LENGTH_SHORT).show();
                    this.mIsNaviRouteSearch = false;
                    return;
                }
                this.mRouteCalcErrCause = YN_ROUTECALC_ERR_CAUSE.OTHER;
                ArrayList<RouteError> errors = null;
                RouteResult result = routeObservable.getResult();
                if (result != null) {
                    errors = result.errors;
                }
                String resultLabel = "ErrorUnknown";
                if (errors != null) {
                    // The first START_LINK or END_LINK error decides the cause and log label;
                    // other causes keep OTHER and ErrorUnknown.
                    for (RouteError error : errors) {
                        YN_ROUTECALC_ERR_CAUSE cause = error.cause;
                        if (cause == YN_ROUTECALC_ERR_CAUSE.START_LINK) {
                            this.mRouteCalcErrCause = YN_ROUTECALC_ERR_CAUSE.START_LINK;
                            resultLabel = "ErrorNoStart";
                            break;
                        }
                        if (cause == YN_ROUTECALC_ERR_CAUSE.END_LINK) {
                            this.mRouteCalcErrCause = YN_ROUTECALC_ERR_CAUSE.END_LINK;
                            resultLabel = "ErrorNoEnd";
                            break;
                        }
                    }
                }
                if (getMainActivity() != null) {
                    LogHelper.logTopEventParams(getMainActivity(), "RouteSearch", "result", resultLabel);
                    if (this.mDeparture != null) {
                        this.mDeparture.getGuideLat();
                        this.mDeparture.getGuideLng();
                    }
                    if (this.mDestinations != null) {
                        for (LocationModel next : this.mDestinations) {
                            next.getGuideLat();
                            next.getGuideLng();
                        }
                    }
                    Objects.toString(this.mRouteTimeType);
                }
                this.mNoRouteCheckDialog = new NoRouteDialogBuilder(getActivity()).create();
                this.mNoRouteCheckDialog.show();
            } else if (routeObservable.getCalcType() == YNNaviWrapper.YNRouteCalcType.Calc_Navi_New) {
                Toast.makeText(getActivity(), "ナビ開始失敗", Toast.LENGTH_SHORT).show();
                this.mIsNaviRouteSearch = false;
                return;
            } else {
                // The newly added via point cannot be routed, so drop it and search again
                Toast.makeText(getActivity().getApplicationContext(), "指定された地点は選べません", Toast.LENGTH_LONG).show();
                // Removes the entry just before the goal, where addPassPoint inserts; e.g. [A, B,
                // new, Goal] becomes [A, B, Goal].
                this.mDestinations.remove(this.mDestinations.size() - 2);
                calcRoute(RoutingRequestType.NORMAL_REROUTE);
            }
            // Reached by the refresh, no-route and via-removal paths; the navigation-search paths
            // return before it.
            this.mAppbar.setOptionsEnabled(true, true, true);
        }
    }

    /**
     * Shows the my-car chip only without a registered car and on a 20% draw; with a highway route
     * half of those use the highway message, otherwise the fuel-cost one. Example: with a highway
     * route about 10% of results show each message, without one about 20% show fuel-cost.
     */
    public void updateResisterMyCarRequestVisibility() {
        MainActivity mainActivity = getMainActivity();
        if (!MyCarManager.instance.hasMyCar() && calcResisterMyCarRequestVisibilityProbability()) {
            this.mRequestRegistrationMyCar.setVisibility(View.VISIBLE);
            if (getExistenceHighwayRoute() && calcHighwayTollToolChipVisibilityProbability()) {
                this.mRequestRegistrationMyCar.setLabelText(getString(R.string.request_resister_my_car_message_route_select_highway));
                if (mainActivity != null) {
                    LogHelper.logTopEventParams(mainActivity, RESISTER_MY_CAR_REQUEST_TAG, "event", EVENT_LOG_VALUE_EVENT_SHOW, "type", "routehw");
                }
            } else {
                this.mRequestRegistrationMyCar.setLabelText(getString(R.string.request_resister_my_car_message_route_select_fuel_cost));
                if (mainActivity != null) {
                    LogHelper.logTopEventParams(mainActivity, RESISTER_MY_CAR_REQUEST_TAG, "event", EVENT_LOG_VALUE_EVENT_SHOW, "type", "routegas");
                }
            }
        } else {
            this.mRequestRegistrationMyCar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a route's condition name to its tab and selects that tab.
     */
    private boolean updateSelectRoute(String conditionName) {
        return updateSelectRoute(new RouteCondition(conditionName).condition);
    }

    /**
     * Selects the route of the given tab, or the first route when none matches, then updates the
     * start time, tab view, radio check and map highlight; returns false only when there are no
     * routes.
     */
    public boolean updateSelectRoute(ConditionTab conditionTab) {
        if (this.mRouteInfo == null || this.mRouteInfo.isEmpty()) {
            return false;
        }
        boolean found = false;
        Iterator<YNNaviWrapper.RouteData> it = this.mRouteInfo.iterator();
        while (true) {
            if (it.hasNext()) {
                YNNaviWrapper.RouteData next = it.next();
                if (next != null && ConditionTab.tabCondition(next.routeName) == conditionTab) {
                    found = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (!found) {
            // Fallback example: asking for DISTANCE when only RECOMMEND and TOLLROAD routes exist
            // selects whichever of them is first in mRouteInfo.
            this.mConditionTab = ConditionTab.tabCondition(this.mRouteInfo.get(0).routeName);
        } else {
            this.mConditionTab = conditionTab;
        }
        this.mConditionSet = new RouteCondition(this.mConditionTab);
        switch (this.mConditionTab) {
            case HIGHWAY:
                updateNaviStartTime(this.mShortRouteInfo);
                this.mTabView.setNaviStartTime(this.mNaviStartTime);
                this.mTabView.setRouteInfo(this.mShortRouteInfo);
                this.mTab.setCheck(TabItem.HIGHWAY.getInt());
                break;
            case LOCAL:
                updateNaviStartTime(this.mCheapRouteInfo);
                this.mTabView.setNaviStartTime(this.mNaviStartTime);
                this.mTabView.setRouteInfo(this.mCheapRouteInfo);
                this.mTab.setCheck(TabItem.LOCAL.getInt());
                break;
            case RECOMMEND:
                updateNaviStartTime(this.mRecommendRouteInfo);
                this.mTabView.setNaviStartTime(this.mNaviStartTime);
                this.mTabView.setRouteInfo(this.mRecommendRouteInfo);
                this.mTab.setCheck(TabItem.RECOMMEND.getInt());
                break;
            case DISTANCE:
                updateNaviStartTime(this.mDistanceRouteInfo);
                this.mTabView.setNaviStartTime(this.mNaviStartTime);
                this.mTabView.setRouteInfo(this.mDistanceRouteInfo);
                this.mTab.setCheck(TabItem.DISTANCE.getInt());
                break;
            case HWYNOUSE:
                updateNaviStartTime(this.mHwyNoUseRouteInfo);
                this.mTabView.setNaviStartTime(this.mNaviStartTime);
                this.mTabView.setRouteInfo(this.mHwyNoUseRouteInfo);
                this.mTab.setCheck(TabItem.HWYNOUSE.getInt());
                break;
            case CITYHWYNOUSE:
                updateNaviStartTime(this.mCityHwyNoUseRouteInfo);
                this.mTabView.setNaviStartTime(this.mNaviStartTime);
                this.mTabView.setRouteInfo(this.mCityHwyNoUseRouteInfo);
                this.mTab.setCheck(TabItem.CITYHWYNOUSE.getInt());
                break;
            default:
                break;
        }
        // The map highlights the selected route by condition name, the same property onSingleTap
        // reads back.
        MapFacade.highlightRoute(this.mConditionSet.conditionName);
        return true;
    }

    /**
     * Removes the entry at index when it is non-negative and searches again with the remaining
     * points; the departure coordinate carries no road type, and a cancelled search only shows the
     * toast.
     */
    public void deletePassPoint(int index) {
        if (index >= 0) {
            this.mDestinations.remove(index);
        }
        YNNaviWrapper.Coordinate2 coordinate2 = new YNNaviWrapper.Coordinate2();
        if (this.mDeparture != null && !this.mDeparture.getIsMeanPresentLocation()) {
            coordinate2.latitude = this.mDeparture.getGuideLat();
            coordinate2.longitude = this.mDeparture.getGuideLng();
            coordinate2.attitude = 0;
        } else {
            coordinate2 = null;
        }
        final YNNaviWrapper.Coordinate2 departurePoint = coordinate2;
        final ArrayList<YNNaviWrapper.Coordinate2> arrayList = new ArrayList<>();
        for (LocationModel next : this.mDestinations) {
            YNNaviWrapper.Coordinate2 viaPoint = new YNNaviWrapper.Coordinate2();
            LatLng location = next.getGuidePoint().getLocation();
            viaPoint.latitude = location.latitude;
            viaPoint.longitude = location.longitude;
            viaPoint.attitude = next.getGuidePoint().getRoadType();
            viaPoint.attitudeFlags = next.getGuidePoint().getProgress();
            arrayList.add(viaPoint);
        }
        // The goal is the last entry, so the list must still hold at least one point after
        // removal.
        LocationModel locationModel = this.mDestinations.get(this.mDestinations.size() - 1);
        final YNNaviWrapper.Coordinate2 goalPoint = new YNNaviWrapper.Coordinate2();
        goalPoint.latitude = locationModel.getLat();
        goalPoint.longitude = locationModel.getLng();
        goalPoint.attitude = locationModel.getGuidePoint().getRoadType();
        goalPoint.attitudeFlags = locationModel.getGuidePoint().getProgress();
        MainActivity mainActivity = getMainActivity();
        mainActivity.calculateRoute(departurePoint, arrayList, getCalcTimeKind(), this.mRouteTime / 1000, true, isVicsOn(), RoutingRequestType.ADD_VIA_POINT, null, getMainActivity().isEventRegistration() ? "eventreg" : null, new RouteSelectListener() {
            @Override
            public void onConfirm() {
                showRouteFigures(departurePoint, goalPoint, arrayList);
            }

            @Override
            public void onCancel() {
                makeFailureToastAndTransitBack(false);
            }
        }, false);
        // Buttons stay hidden until the next map touch.
        hideAllRouteButton();
    }

    /**
     * Confirmation for discarding the route; it is static with a no-argument constructor so the
     * framework can recreate it, and it works through the activity rather than the fragment's
     * fields.
     */
    public static class RouteCancelDialogFragment extends DialogFragment {
        private static final String TAG = "route_cancel_dialog_fragment";

        @Override
        public Dialog onCreateDialog(Bundle bundle) {
            final MainActivity mainActivity = (MainActivity) getActivity();
            SimpleDialog simpleDialog = new SimpleDialog(mainActivity);
            // Confirming clears the shared route state and returns to the map screen.
            simpleDialog.setDialogBase(1, R.string.route_select_cancel_target, R.string.common_dialog_ng, R.string.common_dialog_close, null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.clearRouteState();
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
                }
            });
            return simpleDialog.getDialog();
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
        }
    }

    /**
     * Link kinds for makeUrl: makeShortcut uses ShortCut, and the other kinds reach makeUrl
     * through buildShareUrl.
     */
    enum UrlType {
        ShortCut,
        Transmit,
        Receive
    }

    // Accessors of the share callbacks (ReceiveRouteCallback, TransmitRouteCallback, ShareUrlCallback, ShareDialogListener).
    static void setWaitFlag(RouteSelectFragment f, boolean wait) { f.mWaitFlag = wait; }
    static ShareRouteDialogFragment getShareRouteDialogFragment(RouteSelectFragment f) { return f.mShareRouteDialogFragment; }
    static void setShareRouteDialogFragment(RouteSelectFragment f, ShareRouteDialogFragment d) { f.mShareRouteDialogFragment = d; }
    /**
     * Lets the share callbacks build links from this fragment's current departure, destinations,
     * condition and time.
     */
    static String buildShareUrl(RouteSelectFragment f, String base, UrlType type, LatLng location) { return f.makeUrl(base, type, location); }
    /**
     * Share text is built from the route of the tab selected when the callback runs.
     */
    static String runMakeText(RouteSelectFragment f, long time, String url, String transmitUrl, String address) { return f.makeText(time, url, transmitUrl, address); }
    static void runSendChooser(RouteSelectFragment f, String message) { f.sendChooser(message); }
}
