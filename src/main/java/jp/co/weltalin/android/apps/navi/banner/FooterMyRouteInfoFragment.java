/*
 * Shows a footer banner for a saved auto-display route and keeps it in step with the clock and
 * with route search results. Each pass of updateActiveMyRoute picks the qualifying route whose
 * start time today passed most recently. If the pick is new, the banner shows a loading text,
 * waits 3 s and then calls calcRoute. Results come back through update(), registered with
 * NaviStateHub, which fills in the estimated time and a jam sign. Three flags link these steps:
 * isCalc marks a pending search, isShown lets update() accept results, and mActiveMyRoute holds
 * the current pick. Both timers run off the UI thread and post their work back to it.
 */
package jp.co.weltalin.android.apps.navi.banner;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.navi.NaviStateHub;
import app.navi.history.NaviController;
import app.observable.RouteObservable;

import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper;
import jp.co.weltalin.android.apps.navi.BaseMainFragment;
import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.RoutingRequestType;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.model.MyRouteDataModel;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.routeSelect.RouteCondition;
import jp.co.weltalin.android.apps.navi.utility.GeoUtils;
import jp.co.weltalin.android.apps.navi.utility.LayoutUtils;
import jp.co.weltalin.android.apps.navi.utility.UiUtils;

public class FooterMyRouteInfoFragment extends BaseMainFragment implements View.OnClickListener, Observer {
    /**
     * Compared with GeoUtils.roundedDistance from departure to final destination; at or below
     * 50*1000 = 50000, a FREEROAD route shows the DISTANCE result instead.
     */
    private static final int CHECK_OVER_50KM =  50*1000;
    private RelativeLayout mViewFlipper = null;
    private MyRouteDataModel mActiveMyRoute = null; // 現在主動待ちのマイルート
    /**
     * Set when the close button is tapped; updateActiveMyRoute then shrinks its selection window
     * to the time since this moment.
     */
    private Calendar mCloseDate = null;
    /**
     * 0 means no jam, 1 means a level-1 entry was found, 2 means a level-2 entry was found;
     * recomputed on every banner draw.
     */
    private int mJamType = 0;
    /**
     * Minutes shown on the banner; keeps its last value while no route results are held.
     */
    private int mRateTime = 0;
    /**
     * One-shot delay before calcRoute; cancelled and replaced whenever a new route is picked, so
     * only one search waits at a time.
     */
    private Timer mCalcWaitTimer = null;
    private Timer mShownInfoUpdateTimer = null;
    private Button mCloseBtn = null;
    private View mBannerView = null;
    /**
     * Last route list delivered to update(); showActiveMyRouteInfoBanner reads it.
     */
    private ArrayList<YNNaviWrapper.RouteData> mRouteInfo = null;
    /**
     * Lets update() accept results; set by showBanner and setCalcRouteTimer, cleared by
     * dismissBanner.
     */
    private boolean isShown = false;
    /**
     * True from showReadyBanner until update() gets or rejects a result; while true, taps are
     * ignored and the banner keeps the loading text.
     */
    private boolean isCalc = false;
    private final ActionLogger mBeaconer = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_footer_myroute_info, container, false);

        // The close button, the flipper and the panel all send clicks to onClick, but a click on
        // the flipper itself matches neither case there.
        final RelativeLayout rsiRelative = (RelativeLayout)view.findViewById(R.id.banner_flipper);
        mCloseBtn = (Button)rsiRelative.findViewById(R.id.closeBtn);
        mCloseBtn.setOnClickListener(this);
        mViewFlipper = rsiRelative;
        mViewFlipper.setOnClickListener(this);
        mBannerView = view.findViewById(R.id.footer_panel_myroute_info);
        mBannerView.setOnClickListener(this);
        // Route results arrive through update() from here on, until the view is destroyed.
        NaviStateHub.getInstance().addRouteListObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed before super so that update() cannot reach this fragment after its views are
        // gone.
        NaviStateHub.getInstance().removeRouteListObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation so mViewFlipper already exists; picks the first route at once and
        // starts the minute timer.
        showBanner();
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity)getMainActivity();
        switch (view.getId()) {
            case R.id.footer_panel_myroute_info:
                if (activity == null) break;
                // Taps are ignored while no route is picked or while a search is still pending.
                if (mActiveMyRoute == null || isCalc) break;
                if (getMainActivity().getCustomLogger() != null) {
                    getMainActivity().getCustomLogger().sendClickWithLabel("", "top", "myroute_info", "");
                }
                // Old route state is cleared first; then departure and condition are set, and only
                // then is route select opened with the destinations.
                activity.clearRouteState();
                activity.setDeparture(mActiveMyRoute.getDeparture(), true);
                // 条件項目
                RouteCondition condition = new RouteCondition(mActiveMyRoute.getRouteCondition());
                activity.setRouteCondition(condition);
                // 行き先指定
                activity.showRouteSelect(mActiveMyRoute.getDeparture(), mActiveMyRoute.getDestinations());
                break;
            case R.id.closeBtn:
                if (activity != null && getMainActivity().getCustomLogger() != null) {
                    getMainActivity().getCustomLogger().sendClickWithLabel("", "top", "myroute_close_btn", "");
                }
                if (activity != null) {
                    // Example: a route started 30 min ago and the user closes it now. Later passes
                    // only accept routes started after this moment, so that route is not picked
                    // again.
                    mCloseDate = Calendar.getInstance();
                    activity.closeMyRouteInfo();
                    activity.refreshUIFragment(activity.getCurrentUIFragmentType());
                }
                break;
        }
    }

    /**
     * 回転したときのバナーサイズ調整
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current resources configuration rather than newConfig.
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Top margin is 40 dp in landscape and 60 dp in portrait, turned into pixels for the
        // banner.
        int dpToPx = isLand ? 40 : 60;
        LayoutUtils.setTopMargin(mBannerView, UiUtils.dpToPx(dpToPx, mBannerView.getContext()));
    }

    // 自動探索開始
    private void calcRoute() {
        if (getMainActivity() == null || mActiveMyRoute == null) return;

        LocationModel currentLocation = mActiveMyRoute.getDeparture();
        ArrayList<LocationModel> passLocationList = mActiveMyRoute.getDestinations();

        YNNaviWrapper.Coordinate2 from = new YNNaviWrapper.Coordinate2();
        // from stays null when the departure is missing or marked as meaning the present location,
        // and null is what searchRoute receives.
        if (currentLocation != null && !currentLocation.getIsMeanPresentLocation()){
            from.latitude = currentLocation.getGuideLat();
            from.longitude = currentLocation.getGuideLng();
            from.attitude = 0;
        } else {
            from = null;
        }

        ArrayList<YNNaviWrapper.Coordinate2> via = new ArrayList<YNNaviWrapper.Coordinate2>();

        // Every destination, the final one included, becomes a via point with its road type as
        // attitude and attitudeFlags 16.
        for (LocationModel locationModel : passLocationList) {
            YNNaviWrapper.Coordinate2 exes = new YNNaviWrapper.Coordinate2();
            LatLng p = locationModel.getGuidePoint().getLocation();
            exes.latitude = p.latitude;
            exes.longitude = p.longitude;
            exes.attitude = locationModel.getGuidePoint().getRoadType();
            exes.attitudeFlags = 16;
            via.add(exes);
        }

        // Assumes the destination list is not empty; the last entry is taken as the final
        // destination.
        LocationModel exitDestination = passLocationList.get(passLocationList.size() - 1);
        // The progress is reset to 0 before it is read into to.attitudeFlags.
        exitDestination.getGuidePoint().setProgress(0);

        YNNaviWrapper.Coordinate2 to = new YNNaviWrapper.Coordinate2();
        to.latitude = exitDestination.getLat();
        to.longitude = exitDestination.getLng();
        to.attitude = exitDestination.getGuidePoint().getRoadType();
        to.attitudeFlags = exitDestination.getGuidePoint().getProgress();

        ((MainActivity)getMainActivity()).searchRoute(
                from,
                via,
                0,
                0,
                false, true, passLocationList,
                currentLocation,
                RoutingRequestType.MY_ROUTE_AUTO, null, null, null, false);
    }

    // マイルートの表示非表示を更新
    private void updateActiveMyRoute() {
        if (getMainActivity() == null) return;
        MainActivity activity = (MainActivity) getMainActivity();
        List<MyRouteDataModel> myRouteDataList = activity.getMyRouteList(20);

        Calendar nowDate = Calendar.getInstance();
        nowDate.setTime(new Date());

        // 前に表示していたマイルートでまだ表示されているか判定して一致しなければ表示も変更する
        // マイルトIDと行き先
        String oldActiveMyRouteId = "";
        LocationModel oldActiveMyRouteFinalDestination = null;
        if (mActiveMyRoute != null) {
            oldActiveMyRouteId = mActiveMyRoute.getRouteId();
            if (mActiveMyRoute.getDestinations() != null) {
                oldActiveMyRouteFinalDestination = mActiveMyRoute.getDestinations().get(mActiveMyRoute.getDestinations().size() - 1);
            }
        }
        // Cleared so that it holds only a route chosen in this pass; the old id and final
        // destination are kept above for comparison.
        mActiveMyRoute = null;

        // Window of 3,600,000 ms; a route qualifies only if its start time passed within it.
        long diffTime = TimeUnit.HOURS.toMillis(1); // ミリ秒に変換する

        // マイルートを閉じて最後に閉じられたのが1時間前の場合は非表示
        if (mCloseDate != null) {
            // Example: closed 20 min ago gives a window of 1,200,000 ms, so only routes started in
            // the last 20 min qualify.
            long closeDiffTime = nowDate.getTimeInMillis() - mCloseDate.getTimeInMillis();
            if (closeDiffTime < diffTime) {
                diffTime = closeDiffTime;
            }
        }

        if (myRouteDataList != null ) {
            for (MyRouteDataModel currentMyRoute : myRouteDataList) {
                if (currentMyRoute == null) continue;

                // 自動表示（手動のものは除外）
                if (currentMyRoute.isAutoDisplay() == false) continue;

                // 1回しか表示していないもの（曜日は無視）か繰り返し＆繰り返しがその曜日のもの
                if (!(currentMyRoute.getRepeat() == 0
                        || (currentMyRoute.getRepeat() != 0 && currentMyRoute.isRepeatData(nowDate.get(Calendar.DAY_OF_WEEK))))) continue;

                Calendar targetDate = Calendar.getInstance();
                // Today's date combined with the route's start hour and minute, seconds set to 0.
                targetDate.set(nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DATE),
                        currentMyRoute.getStartTime().get(Calendar.HOUR_OF_DAY), currentMyRoute.getStartTime().get(Calendar.MINUTE),0);
                // 経過時間計算
                long startTimeDiffrenceTime = nowDate.getTimeInMillis() - targetDate.getTimeInMillis();
                // 開始時刻前のものは対象外
                if (startTimeDiffrenceTime <= 0) continue;
                // 差が小さいものを優先
                if (diffTime < startTimeDiffrenceTime) continue;

                // The window shrinks to this route's elapsed time, so later routes must have
                // started more recently; on a tie the later one in the list wins.
                diffTime = startTimeDiffrenceTime;
                mActiveMyRoute = currentMyRoute;
            }
        }

        // 前回表示していたマイルートと最終目的地が異なっていた場合は再検索が必要
        boolean isDiffFinalDestination = false;
        // A changed final destination counts only when there was an old route; guide points are
        // compared with equals.
        if (mActiveMyRoute != null && mActiveMyRoute.getDestinations() != null) {
            LocationModel nextActiveRouteFinalDestination = mActiveMyRoute.getDestinations().get(mActiveMyRoute.getDestinations().size() - 1);
            if (oldActiveMyRouteFinalDestination != null) {
                isDiffFinalDestination = !(nextActiveRouteFinalDestination.getGuidePoint().equals(oldActiveMyRouteFinalDestination.getGuidePoint()));
            }
        }

        // 前回のマイルートIDと異なる OR 行き先が違うなら再検索も（探索中だとだめなので探索は待つ）
        if (mActiveMyRoute != null && (!oldActiveMyRouteId.equals(mActiveMyRoute.getRouteId()) || isDiffFinalDestination)) {
            setCalcRouteTimer();
            isShown = true;
        } else if (mActiveMyRoute != null) { // 前回のインスタンスとも一致している
            // Same route and same destination: the banner is redrawn from the held results without
            // a new search.
            showActiveMyRouteInfoBanner();
        } else { // 表示しない
            // The UI fragment is refreshed only if a route had been shown and the screen is normal
            // drive or map reading.
            if (!oldActiveMyRouteId.isEmpty()
                    && (activity.getCurrentUIFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_DRIVE || activity.getCurrentUIFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP)) {
                activity.refreshUIFragment(activity.getCurrentUIFragmentType());
            }
            dismissMyRouteInfoBanner();
        }
    }

    // 経路探索タイマを登録
    private void setCalcRouteTimer() {
        MainActivity activity = (MainActivity)getMainActivity();
        if (mCalcWaitTimer != null) {
            // Cancels any search still waiting, so switching routes quickly leaves only the latest
            // one queued.
            mCalcWaitTimer.cancel();
        }
        mCalcWaitTimer = new Timer();
        // Set before the search starts so that update() accepts the coming result.
        isShown = true;
        if (activity.getCurrentUIFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_DRIVE
                || activity.getCurrentUIFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
            activity.refreshUIFragment(activity.getCurrentUIFragmentType());
        }
        ActionLogger actionLogger = LogHelper.newLoggerWithPageData(activity, "2080335747", "view=myroute_info");
        if (actionLogger != null) actionLogger.sendView("");
        // Sets isCalc, so taps and redraws stay on the loading state until update() clears it.
        showReadyBanner();
        // Posts calcRoute to the UI thread, 3000 ms after the ready banner is shown.
        mCalcWaitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    // The TimerTask runs on the Timer's own thread, so calcRoute is posted to the
                    // UI thread.
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calcRoute();
                        }
                    });
                }
            }
        }, 3000);
    }

    // マイルート情報表示バナー
    private void showActiveMyRouteInfoBanner() {
        MainActivity activity = (MainActivity)getMainActivity();
        // 計算中
        if (isCalc) {
            showReadyBanner();
            return;
        }

        if (mViewFlipper != null && mActiveMyRoute != null && activity != null) {
            TextView eta = (TextView) mViewFlipper.findViewById(R.id.myroute_eta);
            TextView name = (TextView) mViewFlipper.findViewById(R.id.myroute_name);
            TextView rateTimeView = (TextView) mViewFlipper.findViewById(R.id.toll_fee);
            if (rateTimeView != null && mRouteInfo != null) { // 取得できている
                // Starts with the first result, and the loop keeps the last route whose routeName
                // equals the saved condition.
                YNNaviWrapper.RouteData r = mRouteInfo.get(0);
                for (YNNaviWrapper.RouteData rd : mRouteInfo) {
                    if (rd.routeName.equals(mActiveMyRoute.getRouteCondition())) {
                        r = rd; // 条件に一致するルートを探す
                    }
                }
                LatLng s = mActiveMyRoute.getDeparture().getGuidePoint().getLocation();
                LatLng g = mActiveMyRoute.getDestinations().get(mActiveMyRoute.getDestinations().size() - 1).getGuidePoint().getLocation();
                long distance = GeoUtils.roundedDistance(s, g);
                // 出発地から目的地までの距離が50km以下かつ、無料優先
                if (distance <= CHECK_OVER_50KM && "FREEROAD".equals(mActiveMyRoute.getRouteCondition())) {
                    for (YNNaviWrapper.RouteData rd : mRouteInfo) { // 無料優先→距離優先
                        if (rd.routeName.equals("DISTANCE")) {
                            r = rd; // 条件に一致するルートを探す
                        }
                    }
                }

                mJamType = 0;
                if (r != null && r.jamList != null) {
                    // Level 2 always sets 2, and level 1 sets 1 only if 2 has not been seen; for
                    // levels [2, 1] the result is 2.
                    for (YNNaviWrapper.JamInfo2 jamInfo2 : r.jamList) {
                        if (jamInfo2.level == 1 && mJamType != 2) {
                            mJamType = 1;
                        }
                        if (jamInfo2.level == 2) {
                            mJamType = 2;
                        }
                    }
                }
                // When offline, an offline icon replaces the jam sign whatever mJamType is.
                if (NaviController.instance.isOnline()) {
                    switch (mJamType) {
                        case 0: // 渋滞なし
                            rateTimeView.setBackgroundResource(0);
                            rateTimeView.setVisibility(View.GONE);
                            break;
                        case 1: // 混雑
                            rateTimeView.setBackgroundResource(R.drawable.banner_jam_sign_yellow);
                            rateTimeView.setVisibility(View.VISIBLE);
                            break;
                        case 2: // 渋滞
                            rateTimeView.setBackgroundResource(R.drawable.banner_jam_sign_red);
                            rateTimeView.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            rateTimeView.setBackgroundResource(0);
                            rateTimeView.setVisibility(View.GONE);
                    }
                } else {
                    // オフライン時
                    rateTimeView.setBackgroundResource(R.drawable.banner_jam_offline_icon);
                    rateTimeView.setVisibility(View.VISIBLE);
                }

                rateTimeView.setText("");
                // totalTime is divided by 60 and floored, so 1799 gives 29.
                mRateTime = (int) Math.floor(r.totalTime / 60.0d);
            }
            if (eta != null && name != null) {
                if (mRateTime >= 0) {
                    eta.setText(Html.fromHtml("<b><small><small>約</small></small>"+UiUtils.formatDurationHtml(mRateTime)+"</b>"));
                }
                name.setText(mActiveMyRoute.getRouteTitle());
            }

            mViewFlipper.setVisibility(View.VISIBLE);
        }
    }

    private void showReadyBanner() {
        if (mViewFlipper != null) {
            TextView eta = (TextView) mViewFlipper.findViewById(R.id.myroute_eta);
            TextView name = (TextView) mViewFlipper.findViewById(R.id.myroute_name);
            TextView rateTimeView = (TextView) mViewFlipper.findViewById(R.id.toll_fee);
            if (name != null && rateTimeView != null && eta != null && mActiveMyRoute != null) {
                // isCalc becomes true only when all three views are found and a route is picked.
                isCalc = true;
                eta.setText("");
                rateTimeView.setText("取得中...");
                rateTimeView.setTextColor(Color.GRAY);
                rateTimeView.setBackgroundResource(0);
                rateTimeView.setVisibility(View.VISIBLE);
                name.setText(mActiveMyRoute.getRouteTitle());
            }
            mViewFlipper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing isShown makes update() drop later results; the minute refresh stops as well.
     */
    public void dismissBanner() {
        isShown = false;
        dismissMyRouteInfoBanner();
        stopUpdate();
    }

    /**
     * Reports whether a route is picked, not the isShown flag.
     */
    public boolean isShown() {
        return mActiveMyRoute != null;
    }

    private void dismissMyRouteInfoBanner() {
        if (mViewFlipper != null) {
            mViewFlipper.setVisibility(View.GONE);
        }
    }

    public void refreshMyRoute() {
        if (getMainActivity() != null) {
            mActiveMyRoute = null;
            // With mActiveMyRoute cleared first, the old id is "", so any route found is treated
            // as new and searched again.
            updateActiveMyRoute();
        }
    }

    public void showBanner() {
        isShown = true;
        updateActiveMyRoute();
        // Selection runs at once here; the timer's first run comes 60 s later.
        startUpdate();
    }

    public void startUpdate() {
        // The previous timer is cancelled so that only one periodic refresh runs.
        if (mShownInfoUpdateTimer != null) {
            mShownInfoUpdateTimer.cancel();
        }

        mShownInfoUpdateTimer = new Timer();
        mShownInfoUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getMainActivity() != null) {
                    getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateActiveMyRoute();
                        }
                    });
                }
            }
        }, 60 * 1000, 60 * 1000); //1分毎
    }

    /**
     * Only the minute refresh stops; a search delay already scheduled in mCalcWaitTimer is left
     * running.
     */
    public void stopUpdate() {
        if (mShownInfoUpdateTimer != null) {
            mShownInfoUpdateTimer.cancel();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // 新規ナビ探索の結果は無視する
        if (observable instanceof RouteObservable && ((RouteObservable)observable).getCalcType() == YNNaviWrapper.YNRouteCalcType.Calc_Navi_New) return;

        MainActivity activity = (MainActivity)getMainActivity();
        // 表示されていない場合は計算結果を排除する
        if (activity == null || !isShown) {
            if (isCalc) {
                isCalc = false;
                mActiveMyRoute = null;
            }
            return;
        }
        // The banner is kept only on the normal drive and map-reading screens, where the
        // pass-point markers are hidden.
        if (activity.getCurrentUIFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_DRIVE || activity.getCurrentUIFragmentType() == UIFragmentManager.UIFragmentType.NORMAL_READ_MAP) {
            MapFacade.hidePassPointMarker();
        } else { // NORMAL以外何もさせない
            if (isCalc) {
                isCalc = false;
                mActiveMyRoute = null;
            }
            dismissBanner(); // 表示されている場合のみ閉じなければならない
            return;
        }

        // Casts without a check; the RouteObservable check above covers only the early return.
        RouteObservable routeObservable = (RouteObservable)observable;
        if (routeObservable.hasRoutes()) {
            isCalc = false;
            mRouteInfo = routeObservable.getRoutes();
            showActiveMyRouteInfoBanner();
        } else {
            // An empty result clears the route, so the next minute pass picks it again as new and
            // repeats the search.
            isCalc = false;
            mActiveMyRoute = null;
        }
    }
}
