/*
 * Lets the user edit a route's start point, up to three via points and a goal, and choose a
 * departure or arrival time, then leaves for route selection or back to the map. onCreateView
 * copies the departure, the destination list and the route time from MainActivity and wires every
 * row and button to this fragment. The destination list holds the via points followed by the goal
 * as its last entry, and setViaText redraws all rows from it after each change. Tapping a row or a
 * plus button only records a change mode and a target index on the activity before switching to
 * keyword search. Swaps, deletes and start resets change the lists in place, and back() decides
 * whether a fresh route search is needed before navigating away.
 */
package jp.co.weltalin.android.apps.navi.ui.viaConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import analytics.PageViewLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APIReverseGeocoder;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutePointChangeMode;
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.SearchCondition;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog;
import jp.co.weltalin.android.apps.navi.ui.dialog.NetworkErrorDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.StartGoalTimeDialogFragment;
import jp.co.weltalin.android.apps.navi.ui.dialog.DialogResultListener;
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;

public class ViaConfigFragment extends AbstractUIFragment implements View.OnClickListener, PressAnimationButton.OnClickAnimationEndListener, JsonCallback, DialogResultListener {
    /**
     * Formats the chosen route time for the time row; it is used only for the START and GOAL time
     * types.
     */
    private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("");
    /**
     * Formats the route time into the "timed=" page data that back() logs when a timed route is
     * confirmed.
     */
    private static final SimpleDateFormat FORMATTER_LOGGER = new SimpleDateFormat("");
    /**
     * Tappable time row; a click opens StartGoalTimeDialogFragment with the current type and time.
     */
    private View mTimeSetting;
    private TextView mTimeText;
    /**
     * Current time choice. CURRENT means depart now, and mRouteTime is then ignored both by the
     * label and by back()'s staleness checks.
     */
    private RouteTimeType mRouteTimeType = RouteTimeType.CURRENT;
    /**
     * Chosen time in epoch milliseconds; 0 after resetTimeStatus, and setRouteTimeStatus treats
     * any value that is not positive as "use now".
     */
    private long mRouteTime = 0;
    /**
     * Snapshot of the time type at entry. Field initializers run in order, so this copies the
     * CURRENT default, and onCreateView overwrites it with the activity's value when page params
     * exist.
     */
    private RouteTimeType mOldRouteTimeType = this.mRouteTimeType;
    /**
     * Snapshot of the route time at entry; back() compares it with mRouteTime to decide whether a
     * new route search is required.
     */
    private long mOldRouteTime = 0;
    private TextView mGoalText = null;
    private TextView mVia1Text = null;
    private TextView mVia2Text = null;
    private TextView mVia3Text = null;
    private TextView mStartText = null;
    private RelativeLayout mStartPoint = null;
    private RelativeLayout mVia1Point = null;
    private RelativeLayout mVia2Point = null;
    private RelativeLayout mVia3Point = null;
    private RelativeLayout mGoalPoint = null;
    private PressAnimationButton mVia1Button = null;
    private PressAnimationButton mVia2Button = null;
    private PressAnimationButton mVia3Button = null;
    private ImageButton mStartClearButton = null;
    private ImageButton mVia1ClearButton = null;
    private ImageButton mVia2ClearButton = null;
    private ImageButton mVia3ClearButton = null;
    private ImageButton mGoalClearButton = null;
    private PressAnimationButton mViaSwapS1Button = null;
    private PressAnimationButton mViaSwap12Button = null;
    private PressAnimationButton mViaSwap23Button = null;
    private PressAnimationButton mViaSwap3GButton = null;
    private PressAnimationButton mViaSwapAllButton = null;
    /**
     * Connector shown in place of mVias1line when no destination exists yet; setViaText toggles
     * the two so exactly one is visible.
     */
    private View mVias1line_initial = null;
    private View mVias1line = null;
    private View mVia12line = null;
    private View mVia23line = null;
    private View mVia3gline = null;
    private LinearLayout mStartPointContent = null;
    private LinearLayout mGoalPointContent = null;
    private PressAnimationButton mViaOKButton = null;
    private PressAnimationButton mViaCancelButton = null;
    /**
     * Start of the route. When the activity has none, onCreateView builds a present-location
     * model, which hides the start clear button and seeds an empty search keyword.
     */
    private LocationModel mDeparture = null;
    /**
     * Via points in order followed by the goal as the last entry, or null when no goal is set.
     * setViaText draws rows only for the first three entries before the goal.
     */
    private ArrayList<LocationModel> mDestinations = null;
    /**
     * Holds the first place name returned by the reverse-geocoding callback; only onCallbackAjax
     * writes it.
     */
    private String mCurrentAddressName = null;
    /**
     * Action logger created in onCreateView only when the activity supplies page params; every
     * click handler checks it for null before logging.
     */
    private ActionLogger mBeaconer = null;
    /**
     * Created anew in each onCreateView with this fragment as its listener, so its negative button
     * leads to onNegativeClick and a retry of back().
     */
    private NetworkErrorDialogFragment mNetworkErrorDialog = null;

    /**
     * Alert telling the user that the route contains the same point twice in a row. The message
     * and a negative button that does nothing are set only when the host is MainActivity; any
     * other host gets a dialog with neither.
     */
    private class MessageDialogBuilder extends AlertDialog.Builder {
        public MessageDialogBuilder(Context context) {
            super(context);

            if (ViaConfigFragment.this.getActivity() instanceof MainActivity) {
                setMessage(((MainActivity) ViaConfigFragment.this.getActivity()).getResources().getString(R.string.message_via_point_the_same_point));
                setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    /**
     * Returns true when the start equals the first destination, or when any two neighbouring
     * destinations share guide latitude and longitude. The coordinates are compared with ==, so
     * they must match exactly. For [A, B, B] the pass at i = 2 compares B with B and returns true,
     * while [A, B, A] passes because only neighbours are compared. When the list is not null it
     * must have at least one entry, since get(0) is read first.
     */
    private boolean isSamePointSequence() {
        if (this.mDeparture != null && this.mDestinations != null) {
            if (this.mDeparture.getGuideLat() == this.mDestinations.get(0).getGuideLat() && this.mDeparture.getGuideLng() == this.mDestinations.get(0).getGuideLng()) {
                return true;
            }
            // Starts at 1 so each entry is compared with the one before it.
            for (int i = 1; i < this.mDestinations.size(); i++) {
                if (this.mDestinations.get(i - 1).getGuideLat() == this.mDestinations.get(i).getGuideLat() && this.mDestinations.get(i - 1).getGuideLng() == this.mDestinations.get(i).getGuideLng()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        getMainActivity();
        // Detaches this fragment from the network error dialog so the dialog cannot call back into
        // a fragment whose views are gone.
        NetworkErrorDialogFragment networkErrorDialogFragment = this.mNetworkErrorDialog;
        if (networkErrorDialogFragment != null) {
            networkErrorDialogFragment.removeDialogListener();
        }
        super.onDestroyView();
    }

    /**
     * The network error dialog's positive button needs no action here.
     */
    @Override
    public void onPositiveClick(String tag) {
    }

    /**
     * The network error dialog's negative button retries leaving, which runs the connectivity
     * check again.
     */
    @Override
    public void onNegativeClick(String tag) {
        back();
    }

    /**
     * Back presses, including the app bar's back arrow, go through back() so the duplicate and
     * network checks always apply.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Leaves the screen in a fixed order. First a duplicate-point alert keeps the user here, then
     * a failed network check keeps the user here behind an error dialog, then the
     * route-search-required flag is decided, and only then does navigation happen.
     */
    private void back() {
        jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType uIFragmentType;
        MainActivity activity = getMainActivity();
        // Consecutive identical points would give a route with a zero-length leg, so leaving is
        // refused until the user changes one of them.
        if (isSamePointSequence()) {
            new MessageDialogBuilder(getActivity()).show();
            return;
        }
        String pageName = "";
        // Without a connection the route search that follows could not run, so the user stays here
        // while the error dialog is shown.
        if (!networkCheck()) {
            return;
        }
        if (activity != null) {
            // A change of time type always forces a new search, for example from CURRENT to START.
            if (this.mOldRouteTimeType != this.mRouteTimeType) {
                activity.setRouteSearchRequired(true);
            }
            // For a timed route, a new search is needed when the time changed or when it is more
            // than 60000 ms in the past. Example: time 10:00 and now 10:02 gives 10:00 < 10:01, so
            // the flag is set.
            if (this.mRouteTimeType != RouteTimeType.CURRENT) {
                if (this.mOldRouteTime != this.mRouteTime) {
                    activity.setRouteSearchRequired(true);
                }
                if (this.mRouteTime < Calendar.getInstance().getTimeInMillis() - 60000) {
                    activity.setRouteSearchRequired(true);
                }
            } else if (Calendar.getInstance().getTimeInMillis() - activity.getLastRouteSearchTime() > 600000) {
                activity.setRouteSearchRequired(true);
            }
        }
        if (activity != null) {
            // The point change mode is cleared before either exit so keyword search is no longer
            // treated as editing a route point.
            activity.setRoutePointChangeMode(RoutePointChangeMode.NONE);
            // With a goal set, the screen proceeds to route selection; without one, route settings
            // are reset and the map screen is restored.
            if (this.mDestinations != null) {
                if (this.mRouteTimeType != RouteTimeType.CURRENT) {
                    // Timed routes log two page views, one with the formatted time and one with
                    // the start or goal flag.
                    ActionLogger beaconer = LogHelper.newLoggerWithPageData(activity, "", "timed=" + FORMATTER_LOGGER.format(new Date(this.mRouteTime)));
                    if (beaconer != null) {
                        beaconer.sendView(pageName);
                    }
                    String biRouteTimeFlag = "timedflg=" + (this.mRouteTimeType == RouteTimeType.START ? "start" : "goal");
                    ActionLogger beaconer2 = LogHelper.newLoggerWithPageData(activity, "", biRouteTimeFlag);
                    if (beaconer2 != null) {
                        beaconer2.sendView(pageName);
                    }
                }
                // These flags are set before prepareRouteSearch and the switch to ROUTE_SELECT so
                // the next screen sees them.
                activity.setRouteSelectRequested(true);
                activity.getRouteSearchSetting().setIsGoToHome();
                activity.prepareRouteSearch();
                activity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                return;
            }
            // No goal means nothing to route, so the route settings are cleared before returning
            // to the map.
            activity.resetRouteSetting();
            // FREE azimuth returns to the read-map screen and every other mode returns to driving.
            // A null mode leaves the user on this screen.
            MapAzimuthMode state = MapFacade.getMapAzimuthMode();
            if (state != null) {
                switch (state) {
                    case FREE:
                        uIFragmentType = UIFragmentManager.UIFragmentType.NORMAL_READ_MAP;
                        break;
                    default:
                        uIFragmentType = UIFragmentManager.UIFragmentType.NORMAL_DRIVE;
                        break;
                }
                activity.changeFragment(uIFragmentType);
            }
        }
    }

    /**
     * Returns true only when an active network is connected. Any showing error dialog is dismissed
     * first so a second failure does not stack two copies, and a failure shows the dialog again.
     */
    private boolean networkCheck() {
        NetworkErrorDialogFragment networkErrorDialogFragment = this.mNetworkErrorDialog;
        if (networkErrorDialogFragment != null && networkErrorDialogFragment.isAdded()) {
            this.mNetworkErrorDialog.dismiss();
        }
        Activity activity = getMainActivity();
        // No host activity means the system service cannot be reached, so the check fails.
        if (activity == null) {
            return false;
        }

        // "connectivity" is the system service name for ConnectivityManager. A null NetworkInfo
        // means no active network and counts as offline.
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService("connectivity")).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        NetworkErrorDialogFragment networkErrorDialogFragment2 = this.mNetworkErrorDialog;
        if (networkErrorDialogFragment2 != null) {
            networkErrorDialogFragment2.show(getFragmentManager(), "");
        }
        return false;
    }

    /**
     * Sets up logging and the time state, inflates the layout, binds and wires every view, then
     * loads the route points. Point rows, clear buttons and the time row use plain clicks, while
     * the plus, swap, OK and Cancel buttons act on animation end. The route time is copied only
     * inside the page-params block, so without page params it stays at CURRENT and 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            PageViewLogger.logPageView(mainActivity, "");
            JSONObject pageParams = mainActivity.getPageParams();
            if (pageParams != null) {
                // The logger is shared with the activity and immediately sends this screen's page
                // view with its link and page data.
                this.mBeaconer = LogHelper.newLogger(mainActivity, "", pageParams);
                ActionLogger actionLogger = this.mBeaconer;
                if (actionLogger != null) {
                    mainActivity.setActionLogger(actionLogger);
                    actionLogger.sendViewWithData("", LogHelper.createLinkHolder("", pageParams), LogHelper.buildPageParams("", getMainActivity().getPageLogData()));
                }
                this.mRouteTime = mainActivity.getRouteTime();
                this.mRouteTimeType = mainActivity.getRouteTimeType();
                // Snapshots of the time settings taken at entry, which back() compares against
                // later edits.
                this.mOldRouteTime = this.mRouteTime;
                this.mOldRouteTimeType = this.mRouteTimeType;
                // A timed route more than a minute in the past is reset to depart now. The
                // snapshots keep the old type, so back() then sees a type change and requires a
                // new search. Example: old type START reset to CURRENT gives START != CURRENT.
                if (this.mRouteTimeType != RouteTimeType.CURRENT && this.mOldRouteTime < Calendar.getInstance().getTimeInMillis() - 60000) {
                    resetTimeStatus();
                }
            }
        }
        // A fresh dialog per view, wired to this fragment so its buttons reach onPositiveClick and
        // onNegativeClick.
        this.mNetworkErrorDialog = new NetworkErrorDialogFragment();
        this.mNetworkErrorDialog.setDialogListener(this);
        View view2 = inflater.inflate(R.layout.fragment_via_config, container, false);
        this.mGoalText = (TextView) view2.findViewById(R.id.fragment_via_config_GoalPoint_Text);
        this.mVia1Text = (TextView) view2.findViewById(R.id.fragment_via_config_Via1Point_Text);
        this.mVia2Text = (TextView) view2.findViewById(R.id.fragment_via_config_Via2Point_Text);
        this.mVia3Text = (TextView) view2.findViewById(R.id.fragment_via_config_Via3Point_Text);
        this.mStartText = (TextView) view2.findViewById(R.id.fragment_via_config_StartPoint_Text);
        this.mStartPoint = (RelativeLayout) view2.findViewById(R.id.fragment_via_config_StartPoint);
        this.mVia1Point = (RelativeLayout) view2.findViewById(R.id.fragment_via_config_Via1Point);
        this.mVia2Point = (RelativeLayout) view2.findViewById(R.id.fragment_via_config_Via2Point);
        this.mVia3Point = (RelativeLayout) view2.findViewById(R.id.fragment_via_config_Via3Point);
        this.mGoalPoint = (RelativeLayout) view2.findViewById(R.id.fragment_via_config_GoalPoint);
        this.mVia1Button = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Via1Button);
        this.mVia2Button = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Via2Button);
        this.mVia3Button = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Via3Button);
        this.mStartClearButton = (ImageButton) view2.findViewById(R.id.fragment_via_config_StartPoint_Clear);
        this.mVia1ClearButton = (ImageButton) view2.findViewById(R.id.fragment_via_config_Via1Point_Clear);
        this.mVia2ClearButton = (ImageButton) view2.findViewById(R.id.fragment_via_config_Via2Point_Clear);
        this.mVia3ClearButton = (ImageButton) view2.findViewById(R.id.fragment_via_config_Via3Point_Clear);
        this.mGoalClearButton = (ImageButton) view2.findViewById(R.id.fragment_via_config_GoalPoint_Clear);
        this.mViaSwapS1Button = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Swap_s1);
        this.mViaSwap12Button = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Swap_12);
        this.mViaSwap23Button = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Swap_23);
        this.mViaSwap3GButton = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Swap_3g);
        this.mViaSwapAllButton = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_Swap_All);
        this.mVias1line_initial = view2.findViewById(R.id.fragment_via_config_s1ViaLine_initial);
        this.mVias1line = view2.findViewById(R.id.fragment_via_config_s1ViaLine);
        this.mVia12line = view2.findViewById(R.id.fragment_via_config_12ViaLine);
        this.mVia23line = view2.findViewById(R.id.fragment_via_config_23ViaLine);
        this.mVia3gline = view2.findViewById(R.id.fragment_via_config_3gViaLine);
        this.mStartPointContent = (LinearLayout) view2.findViewById(R.id.fragment_via_config_StartPointContent);
        this.mGoalPointContent = (LinearLayout) view2.findViewById(R.id.fragment_via_config_GoalPointContent);
        this.mViaOKButton = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_ViaOKButton);
        this.mViaCancelButton = (PressAnimationButton) view2.findViewById(R.id.fragment_via_config_ViaCancelButton);
        this.mTimeText = (TextView) view2.findViewById(R.id.fragment_via_config_Time_text);
        this.mTimeSetting = view2.findViewById(R.id.time);
        // The time row is always shown on this screen.
        this.mTimeSetting.setVisibility(View.VISIBLE);
        // Point rows open keyword search for their point through onClick.
        this.mStartPoint.setClickable(true);
        this.mStartPoint.setOnClickListener(this);
        this.mGoalPoint.setClickable(true);
        this.mGoalPoint.setOnClickListener(this);
        this.mVia1Point.setClickable(true);
        this.mVia1Point.setOnClickListener(this);
        this.mVia2Point.setClickable(true);
        this.mVia2Point.setOnClickListener(this);
        this.mVia3Point.setClickable(true);
        this.mVia3Point.setOnClickListener(this);
        this.mStartClearButton.setOnClickListener(this);
        this.mVia1ClearButton.setOnClickListener(this);
        this.mVia2ClearButton.setOnClickListener(this);
        this.mVia3ClearButton.setOnClickListener(this);
        this.mGoalClearButton.setOnClickListener(this);
        // Plus, swap, OK and Cancel buttons report through onClickAnimationEnd, after their press
        // animation finishes.
        this.mVia1Button.setOnClickAnimationEndListener(this);
        this.mVia2Button.setOnClickAnimationEndListener(this);
        this.mVia3Button.setOnClickAnimationEndListener(this);
        this.mViaSwapS1Button.setOnClickAnimationEndListener(this);
        this.mViaSwap12Button.setOnClickAnimationEndListener(this);
        this.mViaSwap23Button.setOnClickAnimationEndListener(this);
        this.mViaSwap3GButton.setOnClickAnimationEndListener(this);
        this.mViaSwapAllButton.setOnClickAnimationEndListener(this);
        this.mViaOKButton.setOnClickAnimationEndListener(this);
        this.mViaCancelButton.setOnClickAnimationEndListener(this);
        ((SimpleAppBar) view2.findViewById(R.id.common_app_bar)).setBackClickListener(view -> onBackPressed());
        this.mTimeSetting.setOnClickListener(this);
        // The label is drawn here because a resetTimeStatus call above runs before mTimeText is
        // bound on the first creation, and its null check then skips the text.
        setRouteTimeStatus();
        if (mainActivity != null) {
            // Both values come from the activity; the swap handlers later push edits back with
            // setDeparture and setDestinations.
            this.mDeparture = mainActivity.getDeparture();
            this.mDestinations = mainActivity.getDestinations();
            if (this.mDeparture == null) {
                // With no stored start, the present map position becomes the start. It is marked
                // as present location so the start clear button stays hidden and search starts
                // with an empty keyword.
                this.mDeparture = new LocationModel(new GuidePoint(MapFacade.getPresentLatLng(), 0), "", null, null, null, LocationType.CURRENT, null);
                this.mDeparture.setIsMeanPresentLocation(true);
            }
            // Row drawing needs the points loaded above, so it runs only when the activity was
            // available.
            setViaText();
        }
        return view2;
    }

    /**
     * Resets the time to depart now in both this fragment and the activity, tells the user that
     * the chosen time had passed, and redraws the label.
     */
    private void resetTimeStatus() {
        this.mRouteTime = 0;
        this.mRouteTimeType = RouteTimeType.CURRENT;
        if (getMainActivity() != null) {
            getMainActivity().setRouteTimeType(this.mRouteTimeType);
            getMainActivity().setRouteTime(this.mRouteTime);
        }
        showToast("指定された時刻が過去になっているため、設定を現在時刻に戻します。");
        setRouteTimeStatus();
    }

    /**
     * Draws the time label. The calendar starts at now and takes mRouteTime only for a positive,
     * non-CURRENT time, so a START with time 0 shows the present moment. START and GOAL use the
     * same formatter, and CURRENT shows a fixed depart-now label.
     */
    private void setRouteTimeStatus() {
        TextView textView = this.mTimeText;
        if (textView != null && this.mRouteTimeType != null) {
            Calendar calendar = Calendar.getInstance();
            if (this.mRouteTime > 0 && this.mRouteTimeType != RouteTimeType.CURRENT) {
                calendar.setTimeInMillis(this.mRouteTime);
            }
            switch (this.mRouteTimeType) {
                case START:
                    this.mTimeText.setText(FORMATTER.format(calendar.getTime()) + "");
                    return;
                case GOAL:
                    this.mTimeText.setText(FORMATTER.format(calendar.getTime()) + "");
                    return;
                case CURRENT:
                    this.mTimeText.setText("現在時刻　出発");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Redraws all point rows from mDeparture and mDestinations. Everything is hidden first and
     * then revealed by the number of destinations. Example: [V1, G] shows the V1 row, the plus
     * button for via 2, the 1-2 swap and connector, goal G and the goal clear button. [G] shows
     * only the plus button for via 1 and the start swap. null shows Cancel and a "not set" goal.
     */
    private void setViaText() {
        int result;
        if (this.mVia1Point != null && this.mVia2Point != null && this.mVia3Point != null && this.mVia1Button != null && this.mVia2Button != null && this.mVia3Button != null && this.mVia1Text != null && this.mVia2Text != null && this.mVia3Text != null && this.mGoalText != null) {
            // Resetting to GONE first ensures that rows left over from a longer list disappear
            // after a delete or swap.
            if (this.mStartText != null) {
                this.mVia1Point.setVisibility(View.GONE);
                this.mVia2Point.setVisibility(View.GONE);
                this.mVia3Point.setVisibility(View.GONE);
                this.mVia1Button.setVisibility(View.GONE);
                this.mVia2Button.setVisibility(View.GONE);
                this.mVia3Button.setVisibility(View.GONE);
                this.mViaSwapS1Button.setVisibility(View.GONE);
                this.mViaSwap12Button.setVisibility(View.GONE);
                this.mViaSwap23Button.setVisibility(View.GONE);
                this.mViaSwap3GButton.setVisibility(View.GONE);
                this.mViaSwapAllButton.setVisibility(View.GONE);
                this.mVias1line_initial.setVisibility(View.GONE);
                this.mVias1line.setVisibility(View.GONE);
                this.mVia12line.setVisibility(View.GONE);
                this.mVia23line.setVisibility(View.GONE);
                this.mVia3gline.setVisibility(View.GONE);
                this.mStartClearButton.setVisibility(View.GONE);
                this.mGoalClearButton.setVisibility(View.GONE);
                this.mViaOKButton.setVisibility(View.GONE);
                this.mViaCancelButton.setVisibility(View.GONE);
                // Any destination list switches to the wider indent, shows OK and the
                // start-to-first connector. The cancel layout is used only while no goal is set.
                if (this.mDestinations != null) {
                    result = this.mDestinations.size();
                    this.mVia1Button.setVisibility(View.VISIBLE);
                    this.mViaSwapS1Button.setVisibility(View.VISIBLE);
                    this.mViaOKButton.setVisibility(View.VISIBLE);
                    // Both content blocks are indented by the same amount so the start and goal
                    // text line up with the via rows.
                    this.mStartPointContent.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_left80), 0, 0, 0);
                    this.mGoalPointContent.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_left80), 0, 0, 0);
                    this.mVias1line.setVisibility(View.VISIBLE);
                    this.mVias1line_initial.setVisibility(View.GONE);
                } else {
                    // A count of zero skips the via loop and selects the "not set" goal text
                    // below.
                    result = 0;
                    this.mViaCancelButton.setVisibility(View.VISIBLE);
                    this.mStartPointContent.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_left), 0, 0, 0);
                    this.mGoalPointContent.setPadding(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_left), 0, 0, 0);
                    this.mVias1line.setVisibility(View.GONE);
                    this.mVias1line_initial.setVisibility(View.VISIBLE);
                }
                // The last destination is the goal, so only the entries before it are via points
                for (int i = 0; i < result - 1; i++) {
                    // Each via index reveals its own row plus the controls for the next gap and
                    // hides the earlier plus buttons. With three via points no plus button
                    // remains, so at most three via points can be added.
                    LocationModel location = this.mDestinations.get(i);
                    if (i == 0) {
                        this.mVia1Text.setText(location.getName());
                        this.mVia1Point.setVisibility(View.VISIBLE);
                        this.mVia2Button.setVisibility(View.VISIBLE);
                        this.mViaSwap12Button.setVisibility(View.VISIBLE);
                        this.mVia12line.setVisibility(View.VISIBLE);
                        this.mVia1Button.setVisibility(View.GONE);
                    } else if (i == 1) {
                        this.mVia2Text.setText(location.getName());
                        this.mVia2Point.setVisibility(View.VISIBLE);
                        this.mVia3Button.setVisibility(View.VISIBLE);
                        this.mViaSwap23Button.setVisibility(View.VISIBLE);
                        this.mVia23line.setVisibility(View.VISIBLE);
                        this.mVia1Button.setVisibility(View.GONE);
                        this.mVia2Button.setVisibility(View.GONE);
                    } else if (i == 2) {
                        this.mVia3Text.setText(location.getName());
                        this.mVia3Point.setVisibility(View.VISIBLE);
                        this.mViaSwap3GButton.setVisibility(View.VISIBLE);
                        this.mVia3gline.setVisibility(View.VISIBLE);
                        this.mVia1Button.setVisibility(View.GONE);
                        this.mVia2Button.setVisibility(View.GONE);
                        this.mVia3Button.setVisibility(View.GONE);
                    }
                }
                if (this.mDeparture != null) {
                    // Names go through Html.fromHtml, so markup inside a location name is rendered
                    // rather than shown as text.
                    this.mStartText.setText(Html.fromHtml(this.mDeparture.getName()));
                }
                // The start clear button is shown only for a chosen start, because clearing a
                // present-location start would change nothing.
                if (!(this.mDeparture == null || this.mDeparture.getIsMeanPresentLocation())) {
                    this.mStartClearButton.setVisibility(View.VISIBLE);
                }
                if (result == 0) {
                    this.mGoalText.setText(Html.fromHtml(getString(R.string.via_config_fragment_not_set_point)));
                } else {
                    // The goal is always the last entry of the destination list.
                    this.mGoalText.setText(Html.fromHtml(this.mDestinations.get(this.mDestinations.size() - 1).getName()));
                }
                // The goal can be cleared only while via points remain. The delete dialog also
                // refuses to remove the final entry, so a route never loses its last point this
                // way.
                if (result > 1) {
                    this.mGoalClearButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses the application context and centres the toast on screen.
     */
    private void showToast(String message) {
        if (getActivity() != null) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Row taps tell the activity which point to change: a target index, a change mode and a search
     * keyword seeded with the current name, then a switch to keyword search. Clear buttons log the
     * tap and open a confirmation dialog. The time row opens the time picker. Nothing happens
     * without a MainActivity.
     */
    @Override
    public void onClick(View view) {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            String typeName = "";
            String eventTarget = "";
            String pageName = "";
            switch (view.getId()) {
                case R.id.time:
                    if (this.mBeaconer != null) {
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "timed", eventTarget);
                    }
                    // The picker starts from the current type and time. Its listener writes a
                    // confirmed choice to both this fragment and the activity.
                    StartGoalTimeDialogFragment startGoalTimeDialogFragment = new StartGoalTimeDialogFragment();
                    startGoalTimeDialogFragment.setRouteTimeType(this.mRouteTimeType);
                    startGoalTimeDialogFragment.setRouteTime(this.mRouteTime);
                    startGoalTimeDialogFragment.setDialogListener(new StartGoalTimeDialogFragment.TimeSelectListener() {
                        @Override
                        public void onTimeExpired() {
                            // The picker reports a past time through this callback, and only a
                            // toast saying it cannot be chosen is shown.
                            showToast("過去の時刻を設定することはできません。");
                        }

                        @Override
                        public void onNegativeClick(String tag) {
                        }

                        @Override
                        public void onTimeConfirmed(String dateTime, RouteTimeType routeTimeType, long time) {
                            // The fragment keeps its own copy so back() can compare it with the
                            // entry snapshot.
                            ViaConfigFragment.this.mRouteTimeType = routeTimeType;
                            ViaConfigFragment.this.mRouteTime = time;
                            if (mainActivity != null) {
                                mainActivity.setRouteTimeType(routeTimeType);
                                mainActivity.setRouteTime(time);
                            }
                            ViaConfigFragment.this.setRouteTimeStatus();
                        }
                    });
                    startGoalTimeDialogFragment.show(getFragmentManager(), "start_goal_time");
                    return;
                // Via clear buttons map to destination indices 0, 1 and 2, matching the order of
                // the rows.
                case R.id.fragment_via_config_Via1Point_Clear:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > via1_clear_btn " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "delete_btn", eventTarget);
                    }
                    if (this.mDestinations != null) {
                        showViaDeleteCheckDialog(0);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_Via2Point_Clear:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > via2_clear_btn " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "delete_btn", eventTarget);
                    }
                    if (this.mDestinations != null) {
                        showViaDeleteCheckDialog(1);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_Via3Point_Clear:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > via3_clear_btn " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "delete_btn", eventTarget);
                    }
                    if (this.mDestinations != null) {
                        showViaDeleteCheckDialog(2);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_StartPoint_Clear:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > start_clear_btn " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "delete_btn", eventTarget);
                    }
                    // Mirrors the visibility rule in setViaText: only a chosen start can be reset
                    // to the present location.
                    if (!(this.mDeparture == null || this.mDeparture.getIsMeanPresentLocation())) {
                        showViaResetStartPointCheckDialog();
                        return;
                    }
                    return;
                case R.id.fragment_via_config_GoalPoint_Clear:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > goal_clear_btn " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "delete_btn", eventTarget);
                    }
                    // The goal is the last entry, so its index is size - 1. Example: [V1, G]
                    // deletes index 1.
                    if (this.mDestinations != null) {
                        showViaDeleteCheckDialog(this.mDestinations.size() - 1);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_StartPoint:
                    // Changing the start always invalidates the current route, so a new search is
                    // required.
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.START_POINT_OVERRIDE);
                    if (this.mDeparture != null) {
                        // A present-location start seeds keyword search with typeName instead of
                        // its own name.
                        if (this.mDeparture.getIsMeanPresentLocation()) {
                            mainActivity.setSearchCondition(new SearchCondition(typeName));
                        } else {
                            mainActivity.setSearchCondition(new SearchCondition(this.mDeparture.getName()));
                        }
                    }
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                case R.id.fragment_via_config_Via1Point:
                    mainActivity.setTargetPointIndex(0);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_OVERRIDE);
                    // Index 0 is a via point only when a goal follows it, so size must exceed 1.
                    // Otherwise no search condition is set before the switch.
                    if (this.mDestinations != null && this.mDestinations.size() > 1) {
                        if (this.mDestinations.get(0).getIsMeanPresentLocation()) {
                            mainActivity.setSearchCondition(new SearchCondition(typeName));
                        } else {
                            mainActivity.setSearchCondition(new SearchCondition(this.mDestinations.get(0).getName()));
                        }
                    }
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                case R.id.fragment_via_config_Via2Point:
                    mainActivity.setTargetPointIndex(1);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_OVERRIDE);
                    // The same rule for via 2: it exists only when size exceeds 2.
                    if (this.mDestinations != null && this.mDestinations.size() > 2) {
                        if (this.mDestinations.get(1).getIsMeanPresentLocation()) {
                            mainActivity.setSearchCondition(new SearchCondition(typeName));
                        } else {
                            mainActivity.setSearchCondition(new SearchCondition(this.mDestinations.get(1).getName()));
                        }
                    }
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                case R.id.fragment_via_config_Via3Point:
                    mainActivity.setTargetPointIndex(2);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_OVERRIDE);
                    // Via 3 exists only when a goal follows it, which needs a size above 3.
                    if (this.mDestinations != null && this.mDestinations.size() > 3) {
                        if (this.mDestinations.get(2).getIsMeanPresentLocation()) {
                            mainActivity.setSearchCondition(new SearchCondition(typeName));
                        } else {
                            mainActivity.setSearchCondition(new SearchCondition(this.mDestinations.get(2).getName()));
                        }
                    }
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                case R.id.fragment_via_config_GoalPoint:
                    // With no goal yet, the tap adds one at index 0 with an empty keyword instead
                    // of overriding an entry.
                    if (this.mDestinations == null || this.mDestinations.size() <= 0) {
                        mainActivity.setTargetPointIndex(0);
                        mainActivity.setRouteSearchRequired(true);
                        mainActivity.setRoutePointChangeMode(RoutePointChangeMode.GOAL_POINT_ADD);
                        mainActivity.setSearchCondition(new SearchCondition(typeName));
                        mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                        return;
                    }
                    // Otherwise the last entry is overridden. Example: [V1, G] targets index 1.
                    int lastIndex = this.mDestinations.size() - 1;
                    mainActivity.setTargetPointIndex(lastIndex);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.GOAL_POINT_OVERRIDE);
                    if (this.mDestinations.get(lastIndex).getIsMeanPresentLocation()) {
                        mainActivity.setSearchCondition(new SearchCondition(typeName));
                    } else {
                        mainActivity.setSearchCondition(new SearchCondition(this.mDestinations.get(lastIndex).getName()));
                    }
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Handles the buttons that act after their press animation: plus buttons add a via point at
     * index 0, 1 or 2, swap buttons reorder the route in place, and OK and Cancel both leave
     * through back(). Each reorder redraws the rows, pushes the new lists to the activity and
     * marks the route for a new search.
     */
    @Override
    public void onClickAnimationEnd(View view) {
        String pageName = "";
        String eventTarget = "";
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            switch (view.getId()) {
                case R.id.fragment_via_config_Via1Button:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > via1_button " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "plus_btn", eventTarget);
                    }
                    // The index is where the new via point is inserted, and VIA_POINT_ADD tells
                    // keyword search to insert rather than replace.
                    mainActivity.setTargetPointIndex(0);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);
                    mainActivity.setSearchCondition(new SearchCondition(""));
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                case R.id.fragment_via_config_Via2Button:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > via2_button " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "plus_btn", eventTarget);
                    }
                    mainActivity.setTargetPointIndex(1);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);
                    mainActivity.setSearchCondition(new SearchCondition(""));
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                case R.id.fragment_via_config_Via3Button:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > via3_button " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "plus_btn", eventTarget);
                    }
                    mainActivity.setTargetPointIndex(2);
                    mainActivity.setRouteSearchRequired(true);
                    mainActivity.setRoutePointChangeMode(RoutePointChangeMode.VIA_POINT_ADD);
                    mainActivity.setSearchCondition(new SearchCondition(""));
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.KEYWORD_SELECT);
                    return;
                // Exchanges the start with the first destination. Example: start S with [V1, G]
                // becomes start V1 with [S, G]. With no destinations nothing moves.
                case R.id.fragment_via_config_Swap_s1:
                    if (this.mDestinations != null && this.mDestinations.size() > 0) {
                        if (this.mBeaconer != null) {
                            AppLogger.writeDebug("devuser", "viaConfig > swap_s1 " + this.mBeaconer);
                            this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "replace_btn", eventTarget);
                        }
                        LocationModel tmpLocationModel = this.mDeparture;
                        this.mDeparture = this.mDestinations.get(0);
                        this.mDestinations.set(0, tmpLocationModel);
                        setViaText();
                        // The activity receives both changed values because the start and a list
                        // entry swapped places.
                        mainActivity.setDeparture(this.mDeparture, true);
                        mainActivity.setDestinations(this.mDestinations, true);
                        mainActivity.setRouteSearchRequired(true);
                    }
                    // The route is flagged for a new search even when the list was empty and
                    // nothing moved.
                    mainActivity.setRouteSearchRequired(true);
                    return;
                case R.id.fragment_via_config_Swap_12:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > swap_12 " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "replace_btn", eventTarget);
                    }
                    // Swaps list indices 0 and 1. With [V1, G] this exchanges via 1 and the goal,
                    // giving [G, V1].
                    if (this.mDestinations != null && this.mDestinations.size() > 1) {
                        Collections.swap(this.mDestinations, 0, 1);
                        setViaText();
                        mainActivity.setDestinations(this.mDestinations, true);
                        mainActivity.setRouteSearchRequired(true);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_Swap_23:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > swap_23 " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "replace_btn", eventTarget);
                    }
                    // Swaps indices 1 and 2, which exchanges via 2 with the goal when the list
                    // holds exactly three entries.
                    if (this.mDestinations != null && this.mDestinations.size() > 2) {
                        Collections.swap(this.mDestinations, 1, 2);
                        setViaText();
                        mainActivity.setDestinations(this.mDestinations, true);
                        mainActivity.setRouteSearchRequired(true);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_Swap_3g:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > swap_3g " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "replace_btn", eventTarget);
                    }
                    // Swaps indices 2 and 3, which is via 3 and the goal, and needs all four
                    // entries.
                    if (this.mDestinations != null && this.mDestinations.size() > 3) {
                        Collections.swap(this.mDestinations, 2, 3);
                        setViaText();
                        mainActivity.setDestinations(this.mDestinations, true);
                        mainActivity.setRouteSearchRequired(true);
                        return;
                    }
                    return;
                case R.id.fragment_via_config_Swap_All:
                    if (this.mBeaconer != null) {
                        AppLogger.writeDebug("devuser", "viaConfig > swap_all " + this.mBeaconer);
                        this.mBeaconer.sendClickWithLabel(pageName, "route_plan", "replace_btn", eventTarget);
                    }
                    if (this.mDestinations != null && this.mDestinations.size() > 0) {
                        // Reverse the whole route: swap start and goal, then reverse the via points
                        LocationModel tmpLocationModel = this.mDeparture;
                        // Traces: start S with [V1, V2, G] becomes start G with [V1, V2, S], and
                        // swapping 0 and 1 gives [V2, V1, S]. With four entries, swapping 0 and 2
                        // gives [V3, V2, V1, S]. With two entries the single via point stays, and
                        // [G] becomes start G with [S].
                        int lastPoint = this.mDestinations.size() - 1;
                        this.mDeparture = this.mDestinations.get(lastPoint);
                        this.mDestinations.set(lastPoint, tmpLocationModel);
                        if (this.mDestinations.size() == 3) {
                            Collections.swap(this.mDestinations, 0, 1);
                        } else if (this.mDestinations.size() == 4) {
                            Collections.swap(this.mDestinations, 0, 2);
                        }
                        setViaText();
                        mainActivity.setDeparture(this.mDeparture, true);
                        mainActivity.setDestinations(this.mDestinations, true);
                        mainActivity.setRouteSearchRequired(true);
                        return;
                    }
                    return;
                // OK and Cancel share back(), so both go through the duplicate and network checks
                // and the same navigation.
                case R.id.fragment_via_config_ViaOKButton:
                case R.id.fragment_via_config_ViaCancelButton:
                    back();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Asks for confirmation before removing destination delete_no. The callback given to
     * setDialogBase marks the route for a new search and removes the entry only while more than
     * one remains, so the final goal is kept. Example: [V1, V2, G] with delete_no 1 becomes [V1,
     * G]. Deleting the goal from [V1, G] leaves [V1], and V1 becomes the goal.
     */
    public void showViaDeleteCheckDialog(final int delete_no) {
        // The cast requires the host to be MainActivity; the callback uses this reference for the
        // route search flag.
        final MainActivity activity = (MainActivity) getActivity();
        SimpleDialog dialogFragment = new SimpleDialog(activity);
        dialogFragment.setDialogBase(2, R.string.alert_title_delete, R.string.btn_ok, R.string.btn_cancel, null, view -> {
            if (this.mDestinations == null) {
                return;
            }
            activity.setRouteSearchRequired(true);
            if (this.mDestinations.size() > 1) {
                this.mDestinations.remove(delete_no);
                setViaText();
            }
        });
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Asks for confirmation, then replaces the start with the present map position marked as
     * present location and pushes it to the activity. The callback returns without change when the
     * activity is gone or no present position is known.
     */
    public void showViaResetStartPointCheckDialog() {
        final FragmentActivity activity = (MainActivity) getActivity();
        SimpleDialog dialogFragment = new SimpleDialog(activity);
        dialogFragment.setDialogBase(1, R.string.alert_title_reset_setting, R.string.btn_ok, R.string.btn_cancel, null, view -> {
            MainActivity psa = getMainActivity();
            if (psa == null) {
                return;
            }
            LatLng latlng = MapFacade.getPresentLatLng();
            if (latlng == null) {
                return;
            }
            // Built from raw coordinates of the present position, unlike onCreateView, which wraps
            // them in a GuidePoint.
            this.mDeparture = new LocationModel(latlng.latitude, latlng.longitude, "", null, null, null, LocationType.CURRENT, null);
            this.mDeparture.setIsMeanPresentLocation(true);
            setViaText();
            psa.setDeparture(this.mDeparture, true);
            psa.setRouteSearchRequired(true);
        });
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Starts a reverse-geocoding request for the present map position that asks for one JSON
     * result. The response arrives in onCallbackAjax. Without a known position no request is sent.
     */
    private void searchAddress() {
        LatLng coordinate = MapFacade.getPresentLatLng();
        if (coordinate != null) {
            AjaxConfig ajaxConfig = APIReverseGeocoder.API.createDefaultSetting();
            ajaxConfig.addQueryParam("lat", "" + coordinate.latitude);
            ajaxConfig.addQueryParam("lon", "" + coordinate.longitude);
            ajaxConfig.addQueryParam("results", "1");
            ajaxConfig.addQueryParam("output", "json");
            AjaxRequests.execJson(getActivity(), ajaxConfig, this);
        }
    }

    /**
     * Turns the geocoding response into a place name. A null result shows the send error and a
     * response without a "Feature" array shows the receive error. Otherwise the first feature's
     * name is stored, and an empty name shows a toast saying the point cannot be chosen. Nothing
     * happens once the fragment is detached.
     */
    @Override
    public void onCallbackAjax(JSONObject result, Exception e, AjaxConfig config) {
        if (getActivity() != null) {
            if (result != null) {
                JSONArray facilityArray = result.optJSONArray("Feature");
                if (facilityArray != null) {
                    ArrayList<SearchedData> searchedDataList = new ArrayList<>();
                    // Features that fail to parse are logged and skipped, so one bad entry does
                    // not discard the rest.
                    for (int i = 0; i < facilityArray.length(); i++) {
                        try {
                            searchedDataList.add(new SearchedData(facilityArray.getJSONObject(i)));
                        } catch (JSONException e2) {
                            AppLogger.logException(e2);
                        }
                    }
                    String address = "";
                    if (searchedDataList.size() > 0) {
                        address = searchedDataList.get(0).getName();
                    }
                    if (address.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "指定された地点は選べません", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        this.mCurrentAddressName = address;
                        return;
                    }
                }
                Toast.makeText(getActivity().getApplicationContext(), R.string.err_receive_data, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.err_send_request, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A cancelled request leaves all state unchanged.
     */
    @Override
    public void onCancelledAjax(AjaxConfig config) {
    }
}
