/*
 * Main parking-place screen: it shows the saved spot on the map with a live elapsed-time label and
 * offers a camera, walking navigation in a separate map app, delete, adjust and a shortcut menu.
 * onCreateView either shows the already registered parking info or, when none exists, registers
 * the present location as the new spot through the promo coordinator. After that it offers a home
 * shortcut once and resets the parking flag. While the screen is resumed, mRunnable reposts itself
 * every second to refresh the time label; onPause removes it and dismisses the delete dialog. The
 * app bar's third option toggles a small overlay menu built in code, whose single item creates the
 * shortcut again.
 */
package jp.co.weltalin.android.apps.navi.ui.parkingPlace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import analytics.PageViewLogger;

import app.domain.DomainRegistry;
import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.notification.PromoCoordinator;
import app.shortcut.ShortcutFactory;
import app.shortcut.ShortcutTask;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import storage.ApplicationConfig;

import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.AppInfo;
import jp.co.weltalin.android.apps.navi.domain.model.ProbeUserEvent;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionAdapter;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionItem;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationImageButton;
import jp.co.weltalin.android.apps.navi.utility.PackageUtils;
import jp.co.weltalin.android.apps.navi.utility.ProbeEventSender;

import navi.model.CongestionInfo;

import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

public class ParkingPlaceFragment extends AbstractUIFragment implements
        PressAnimationButton.OnClickAnimationEndListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * The inflated root, used as the parent of the overlay menu views; hideMenu and toggleMenu
     * skip adding or removing views while it is null.
     */
    private RelativeLayout mRootViewGroup;
    private View mCurrentGeoOutButton;
    private PressAnimationImageButton mCameraButton;
    private PressAnimationImageButton mGotoParkingPlaceButton;

    private SimpleAppBar mAppbar;

    /**
     * Visible only in portrait, as set by setOrientation.
     */
    private View mZoomButtonGroup = null;

    /**
     * Assigned at the end of onCreateView and written by updateTimeTextView on each tick of
     * mRunnable.
     */
    private TextView mTimeTextView = null;

    /**
     * toggleMenu treats a non-null value as an open menu and closes it instead of building
     * another.
     */
    private ListView mBarMenuList = null;
    private View mBarMenuBackView = null;

    private ActionLogger mBeaconer = null;

    /**
     * Created once per onCreateView and reused for every delete tap; its state is checked before
     * show.
     */
    private ParkingInfoDeleteDialogFragment mDialogFragment;

    /**
     * The same Handler must both post and remove mRunnable, or onPause could not stop the loop.
     */
    private Handler mHandler = new Handler();

    /**
     * Refreshes the elapsed time only while an activity is attached and parking info is
     * registered, but it always reposts itself, so the loop keeps running until onPause removes
     * it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getMainActivity() != null
                    && NaviController.instance.isParkingInfoRegistered()) {
                CongestionInfo congestionInfo = NaviController.instance.getParkingInfo();
                updateTimeTextView(congestionInfo);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Request code for the camera intent; onActivityResult ignores the result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * The span covers the whole string, from 0 to str.length(), so the style applies to every
     * character.
     */
    private static SpannableString formatString(Context context, String str, int style) {
        SpannableString spannableString = new SpannableString(str);
        TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(context, style);
        spannableString.setSpan(appearanceSpan, 0, str.length(), 0);
        return spannableString;
    }

    /**
     * The persisted shortcut-shown flag makes this a one-time offer; the flag is set only when
     * makeShortcut's delayed task runs.
     */
    private void makeShortcutOnce(MainActivity mainActivity) {

        ApplicationConfig applicationConfig =
                DomainRegistry.getInstance().getServiceC().getServiceD();

        if (applicationConfig.getShortcutShown().get()) {
            return;
        }

        makeShortcut(mainActivity);
    }

    /**
     * Builds a shortcut task with a view intent and R.drawable.icon_carcafe, placed at the top
     * with a y offset taken from a dimension resource. It creates the shortcut after a one second
     * delay and then marks it as shown. Called from the menu it skips the once-only check.
     */
    private void makeShortcut(MainActivity mainActivity) {

        ApplicationConfig applicationConfig =
                DomainRegistry.getInstance().getServiceC().getServiceD();

        String url = "";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        final ShortcutTask shortcutTask = ShortcutFactory.create(mainActivity, "",
                getString(R.string.parkplace_shortcut_app_name),
                R.drawable.icon_carcafe, intent);
        shortcutTask.setGravity(Gravity.TOP);
        shortcutTask.setYOffset(getResources().getDimensionPixelSize(R.dimen.shortcut_toast_yoffset));
        shortcutTask.setMessage(getString(R.string.shortcut_toast_description));

        // 1秒後にショートカットのトーストを出現させる
        new Handler().postDelayed(() ->
        {
            // The flag is set after creation on both paths, including the menu path that never
            // read it.
            shortcutTask.createShortcut();
            applicationConfig.getShortcutShown().set(true);
        }, 1000);
    }

    /**
     * startActivity throws ActivityNotFoundException when nothing handles the URI;
     * openMapAppWithWalkingNavi catches that only around its second call.
     */
    private void openUri(String uriStr) {
        MainActivity mainActivity = this.getMainActivity();
        if (mainActivity == null) {
            return;
        }
        final Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(uriStr)
        );
        mainActivity.startActivity(intent);
        mainActivity.onExternalAppLaunched();
    }

    /**
     * Clears both references even when the root is null, so the next toggleMenu builds a fresh
     * menu.
     */
    private void hideMenu() {
        if (mRootViewGroup != null) {
            mRootViewGroup.removeView(mBarMenuList);
            mRootViewGroup.removeView(mBarMenuBackView);
        }
        mBarMenuList = null;
        mBarMenuBackView = null;
    }

    private void toggleMenu() {
        // An open menu or a detached fragment leads to closing, not building.
        if (mBarMenuList != null || getActivity() == null) {
            hideMenu();
            return;
        }

        // 幅の計算
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts the dp sizes below into pixels.
        float density = getActivity().getResources().getDisplayMetrics().density;

        // メニュー項目の動的作成
        ArrayList<ConditionItem> itemList = new ArrayList<ConditionItem>() {{
            add(new ConditionItem(R.drawable.parkplace_line, getString(R.string.parkplace_menu_line)));
        }};

        // The adapter holds one item, the shortcut entry, which onItemClick matches by its label.
        mBarMenuList = new ListView(getActivity());
        mBarMenuList.setDivider(getResources().getDrawable(R.color.gray32));
        mBarMenuList.setDividerHeight(1);
        mBarMenuList.setAdapter(new ConditionAdapter(itemList));
        mBarMenuList.setOnItemClickListener(this);

        mBarMenuBackView = new View(getActivity());
        mBarMenuBackView.setBackgroundColor(getResources().getColor(R.color.blackLight));
        // At alpha 0 the backdrop is invisible but still catches touches outside the list.
        mBarMenuBackView.setAlpha(0f);
        // Any touch on the backdrop closes the menu; returning false leaves the event unconsumed.
        mBarMenuBackView.setOnTouchListener((View view, MotionEvent event) -> {
            hideMenu();
            return false;
        });
        // Width is 192 dp, and height is (45 × items − 1) dp because multiplication binds first.
        // With one item and density 2.0 that gives 384 × 88 px.
        RelativeLayout.LayoutParams barMenuParam = new RelativeLayout.LayoutParams((int) (192 * density), (int) ((45 * itemList.size() - 1) * density));
        barMenuParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Anchors the list at the right edge, just under the app bar.
        barMenuParam.addRule(RelativeLayout.BELOW, R.id.appbar);
        RelativeLayout.LayoutParams backViewparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Checked only after the views are built: with no root, mBarMenuList stays non-null but
        // unattached, so the next toggle goes to hideMenu.
        if (mRootViewGroup == null) {
            return;
        }
        // The backdrop is added first so the list sits above it and gets its own touches.
        mRootViewGroup.addView(mBarMenuBackView, backViewparam);
        mRootViewGroup.addView(mBarMenuList, barMenuParam);
    }

    /**
     * Opens the separate map app with a walking route to the saved parking spot, or its store page
     * when that package is missing; without a saved spot it does nothing.
     */
    private void openMapAppWithWalkingNavi() {
        Activity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        if (activity.getApplicationContext() == null) {
            return;
        }

        String packageName = "jp.co.weltalin.android.apps.map";

        // A null result from getApplicationInfo2 is read as not installed.
        boolean isAppInstalled = PackageUtils.getApplicationInfo2(activity, packageName) != null;
        if (isAppInstalled == false) {
            String uri = "https://play.google.com/store/apps/details?id=jp.co.weltalin.android.apps.map";
            openUri(uri);
            return;
        }

        CongestionInfo crInfo = NaviController.instance.getParkingInfo();

        if (crInfo == null) {
            return;
        }

        double lat = crInfo.getLatitude();
        double lng = crInfo.getLongitude();
        try {
            Uri.Builder builder = new Uri.Builder();

            // The parking coordinates go into lat1 and lon1 as decimal strings from
            // Double.toString, with trans=walk and a fixed client id.
            builder = builder.scheme("").authority("route")
                    .path("/")
                    .appendQueryParameter("lat1", Double.toString(lat))

                    .appendQueryParameter("lon1", Double.toString(lng))

                    .appendQueryParameter("", "")

                    .appendQueryParameter("trans", "walk")
                    .appendQueryParameter("client", "jp.co.weltalin.carnavi.app.parkingplace");

            String uri = builder.build().toString();
            // If no app handles the built URI, the exception is swallowed and nothing opens.
            openUri(uri);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Option1 opens the delete dialog, option2 the position adjuster and option3 the menu.
     * mainActivity is captured once here, at onCreateView time, and reused by the option2 lambda.
     */
    private void setListener() {
        MainActivity mainActivity = this.getMainActivity();
        mAppbar.setBackClickListener(v -> onBackPressed());

        mAppbar.setOption1ClickListener(v -> {

            if (null != mBeaconer) {
                mBeaconer.sendClickWithLabel("", "pkplace", "", "0");
            }

            // Showing only when the dialog is neither visible nor added keeps fast repeated taps
            // from adding the same fragment instance twice.
            if ((mDialogFragment.getDialog() == null || !mDialogFragment.getDialog().isShowing()) && !mDialogFragment.isAdded()) {
                mDialogFragment.show(getFragmentManager(), "ParkingInfoDelete");
            }

        });
        mAppbar.setOption2ClickListener(v -> {

            if (mainActivity == null) {
                return;
            }
            mainActivity.showFragment(UIFragmentManager.UIFragmentType.PARKING_AJUSTER);

        });
        mAppbar.setOption3ClickListener(v -> toggleMenu());
    }

    /**
     * In landscape the zoom buttons use GONE, so they take up no layout space.
     */
    private void setOrientation() {
        int orientation = getResources().getConfiguration().orientation;

        int visibility = (Configuration.ORIENTATION_PORTRAIT == orientation)
                ? View.VISIBLE
                : View.GONE;

        if (mZoomButtonGroup != null) {
            mZoomButtonGroup.setVisibility(visibility);
        }
    }

    @Override
    public void onBackPressed() {
        MainActivity mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.popFragment();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.parkingplace_present_location_button) {
            MapFacade.showPresentLocation();
        }
    }

    @Override
    public void onClickAnimationEnd(View v) {
        // Ignores animation-end callbacks that arrive while this fragment is not the visible one.
        if (!getIsVisibleFragment()) {
            return;
        }

        MainActivity mainActivity = this.getMainActivity();

        switch (v.getId()) {
            case R.id.parkingplace_shooting_button:
                if (null != mBeaconer) {
                    mBeaconer.sendClickWithLabel("", "pkplace", "cambtn", "0");
                }

                if (mainActivity == null) {
                    return;
                }

                // The wrapper supplies the route status logged with the shooting event; a null
                // instance aborts before the camera is launched.
                YNNaviWrapper instance = YNNaviWrapper.getInstance(mainActivity.getApplicationContext(), NaviStateHub.getInstance());
                if (instance == null) {
                    return;
                }
                LogHelper.logTopEventParams(mainActivity.getApplicationContext(), "shooting", "matching", mainActivity.getMatchingState(), "gpsprec", String.valueOf(instance.getRouteStatus()));
                Intent takePictureIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                // resolveActivity returns null on devices with no still-camera handler; skipping
                // there prevents ActivityNotFoundException.
                if (takePictureIntent.resolveActivity(getMainActivity().getApplicationContext().getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
                break;
            case R.id.parkingplace_goto_mapapp_button:
                if (null != mBeaconer) {
                    mBeaconer.sendClickWithLabel("", "pkplace", "", "0");
                }
                openMapAppWithWalkingNavi();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies zoom visibility when a rotation is handled without recreating the view.
        setOrientation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = getMainActivity();
        View view = null;

        // With no activity, the method returns a null view and sets nothing up.
        if (mainActivity != null) {
            view = inflater.inflate(R.layout.fragment_parkingplace, container, false);

            PageViewLogger.logPageView(mainActivity, "");

            JSONObject dicLog = mainActivity.getBeaconParams();
            if (dicLog != null) {
                mBeaconer = LogHelper.newLogger(mainActivity, "", dicLog);
                mainActivity.setBeaconer(mBeaconer);

                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", dicLog),
                        LogHelper.buildPageParams("", mainActivity.getBeaconPageInfo()));
            }

            // The layout root must be a RelativeLayout; toggleMenu adds the menu to it with
            // RelativeLayout rules.
            mRootViewGroup = (RelativeLayout) view;
            mCurrentGeoOutButton = view.findViewById(R.id.parkingplace_present_location_button);
            mCameraButton = (PressAnimationImageButton) view.findViewById(R.id.parkingplace_shooting_button);
            mAppbar = view.findViewById(R.id.appbar);
            mGotoParkingPlaceButton = view.findViewById(R.id.parkingplace_goto_mapapp_button);
            mZoomButtonGroup = view.findViewById(R.id.button_add);
            mDialogFragment = new ParkingInfoDeleteDialogFragment();

            //イベント付与
            mCurrentGeoOutButton.setOnClickListener(this);
            mCameraButton.setOnClickAnimationEndListener(this);
            mGotoParkingPlaceButton.setOnClickAnimationEndListener(this);

            setListener();
            setOrientation();


            AppInfo appInfo = AppInfo.API;
            // The countup is copied into the function appeal config only when app info has
            // parking-place data.
            if (null != appInfo.getAppinfoParkingPlace()) {
                DomainRegistry.getInstance().getServiceC().getFunctionAppealConfig().getCountup()
                        .set(appInfo.getAppinfoParkingPlace().getCount());
            }

            if (NaviController.instance.isParkingInfoRegistered()) {
                //ナビセッションが開始されているか否かで挙動を決める。
                CongestionInfo congestionInfo = NaviController.instance.getParkingInfo();
                // Registered spot: the marker goes to the stored coordinates, the usage log has
                // mode refer with minutesSince(now) and autosave "yes" when isCongested, and the
                // probe value is "1".
                if (congestionInfo != null) {
                    MapFacade.showSelectedParkingMarker(
                            new LatLng(congestionInfo.getLatitude(), congestionInfo.getLongitude()));
                    LogHelper.logTopEventParams(mainActivity, "usage",
                            "scheme", "", "mode", "refer", "time",
                            String.valueOf(congestionInfo.minutesSince(LocalDateTime.now())),
                            "autosave", congestionInfo.isCongested() ? "yes" : "");
                    ProbeEventSender.sendProbeEvent(mainActivity.getApplicationContext(), ProbeUserEvent.PARKING_PLACE, "1");
                }
            } else {
                // A new registration needs a present location; without one nothing is recorded and
                // no marker is shown.
                LatLng pos = MapFacade.getPresentLatLng();

                if (pos != null) {
                    //ここにきた時点で新規でマークする場合。
                    PromoCoordinator promoCoordinator = (PromoCoordinator) DomainRegistry.getInstance().getServiceD();
                    // Registers pos through the promo coordinator; the log uses mode reg with time
                    // 0 and the probe value "0", which tells it apart from the refer path.
                    NaviController naviController = NaviController.instance;
                    promoCoordinator.recordStartPoint(pos, naviController, false);
                    NaviController.instance.getParkingInfo();
                    MapFacade.showSelectedParkingMarker(pos);
                    LogHelper.logTopEventParams(mainActivity, "usage", "scheme",
                            "", "mode", "reg", "time", "0", "autosave", "");
                    ProbeEventSender.sendProbeEvent(mainActivity.getApplicationContext(), ProbeUserEvent.PARKING_PLACE, "0");
                }
            }

            // Runs on both branches, including when no location was available.
            makeShortcutOnce(mainActivity);

            // フラグ初期化
            DomainRegistry.getInstance().getServiceC().getServiceD()
                    .getParkingPlaceFlag().set(Boolean.FALSE);

            // Assigned last; mRunnable is first posted in onResume, which runs after onCreateView,
            // so the first tick finds this set.
            mTimeTextView = view.findViewById(R.id.parkingplace_posted_time_view);

        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MainActivity mainActivity = this.getMainActivity();
        if (mainActivity == null) {
            return;
        }

        if (parent.equals(mBarMenuList)) {
            ConditionAdapter adapter = (ConditionAdapter) mBarMenuList.getAdapter();
            ConditionItem item = adapter.getItem(position);
            if (item.getLabel().equals(getString(R.string.parkplace_menu_line))) {
                mainActivity.getBeaconer().sendClickWithLabel("", "pkplace", "", "0");
                // Calls makeShortcut directly, bypassing the shown flag, so the shortcut can be
                // added again from the menu.
                makeShortcut(mainActivity);
            }
        }
        hideMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
        // The dialog is dismissed so it does not stay up across the pause, and removing mRunnable
        // stops the one-second loop until onResume posts it again.
        if (mDialogFragment != null) {
            if ((mDialogFragment.getDialog() != null) && mDialogFragment.getDialog().isShowing()) {
                mDialogFragment.dismiss();
            }
        }

        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // post runs the first tick right away; after that the runnable reposts itself every 1000
        // ms.
        mHandler.post(mRunnable);
    }

    /**
     * Splits the elapsed text on the unit words 時間, 分 and 日以上, styles the number parts large and
     * adds small-style spans after them. For example, "2時間15分" splits into ["2","15"], because
     * split drops trailing empties, and takes the two-number branch, while "15分" yields ["15"] and
     * takes the one-number branch.
     */
    private void updateTimeTextView(CongestionInfo congestionInfo) {
        TextView timeView = mTimeTextView;
        String timeText = congestionInfo.formatElapsed(LocalDateTime.now());
        String[] timeNumbers = (Pattern.compile("時間|分|日以上")).split(timeText);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (timeNumbers.length > 1) {
            ssb.append(formatString(getMainActivity(), timeNumbers[0], R.style.ParkingPlaceLargeTextShape))
                    .append(formatString(getMainActivity(), "", R.style.ParkingPlaceSmallTextShape))
                    .append(formatString(getMainActivity(), timeNumbers[1], R.style.ParkingPlaceLargeTextShape))
                    .append(formatString(getMainActivity(), "", R.style.ParkingPlaceSmallTextShape));
            // subSequence over the full length passes every styled span to the view.
            timeView.setText(ssb.subSequence(0, ssb.length()));
        } else if (timeNumbers.length > 0) {
            ssb.append(formatString(getMainActivity(), timeNumbers[0], R.style.ParkingPlaceLargeTextShape))
                    .append(formatString(getMainActivity(), "", R.style.ParkingPlaceSmallTextShape));
            timeView.setText(ssb.subSequence(0, ssb.length()));
        } else {
            // An empty split result falls back to the raw text without styling.
            timeView.setText(timeText);
        }
    }
}
