/*
 * Shows one notice in detail, with an optional native ad. onCreateView inflates the layout,
 * registers for EventBus events and checks the limit-ad-tracking setting. When tracking is limited
 * it builds the screen without an ad; otherwise fetchAds loads one behind a spinner, and each ad
 * callback ends in inflateViewAfterAdsFetch with the ad or null. That method binds the views,
 * loads notices and hands the chosen entry to showNotificationData, which fills the views and
 * marks the entry read. The route button turns the entry's transition string into a destination
 * for the route screen, and onDestroy unregisters from the bus and releases the ad client.
 */
package jp.co.weltalin.android.apps.navi.ui.notificationDetail;

import org.greenrobot.eventbus.EventBus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import analytics.InstanceCounterF;
import analytics.PageViewLogger;

import ads.AdClient;
import ads.NativeAdCallback;
import ads.OmSdkTracker;
import ads.nativead.NativeAdData;

import app.adsdk.AdSdkErrorInfo;
import app.nav.contract.NavIntentData;
import app.database.NotificationEntry;
import app.domain.DomainRegistry;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import notice2.NoticeListener;
import notice2.NoticeLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.connection.specific.APINotification;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.map.GuidePoint;
import jp.co.weltalin.android.apps.navi.map.LatLng;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.ui.menu.MenuView;
import jp.co.weltalin.android.apps.navi.ui.notification.AdvertisingIdHelper;
import jp.co.weltalin.android.apps.navi.ui.notification.NotificationInfoAdView;
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import jp.co.weltalin.android.apps.navi.utility.PackageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class NotificationDetailFragment extends AbstractUIFragment implements PressAnimationButton.OnClickAnimationEndListener {

    /**
     * Package whose store page is opened from a content link click when that app is not installed.
     */
    private static final String MAP_APP_PACKAGE = "jp.co.weltalin.android.apps.map";
    /**
     * Root view from onCreateView; it must be set before inflateViewAfterAdsFetch or
     * onAdDataResult look up child views.
     */
    private View mView = null;
    private ProgressDialog mSearchDialog = null;
    /**
     * These views stay null until inflateViewAfterAdsFetch finds them, which is why
     * showNotificationData checks each one.
     */
    private TextView mTitleText = null;
    private TextView mTitleDateText = null;
    private UrlLinkTextView mContentText = null;
    private PressAnimationButton mRouteButton = null;

    /**
     * Entry being shown; set in the notice loader callback and read by the route button and the
     * URL click listener.
     */
    private NotificationEntry mNotificationCatalogData = null;
    private EventBus mEventBus = EventBus.getDefault();

    /** 広告ネイティブSDK */
    private AdClient mAdClient;
    /**
     * Ad taken from the client; it is kept even for the no-ad design code, so onAdDataResult and
     * onDestroy can start and finish measurement for it.
     */
    private NativeAdData mAdData;
    /**
     * Counter value at which onAdDataResult starts viewability measurement.
     */
    private final int VIEWABLE_TIME = 2;

    /**
     * 戻る.
     */
    private void back() {
        if (getMainActivity() != null) {
            getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.NOTIFICATION);
        }
    }

    /**
     * 広告をフェッチ.
     */
    private void fetchAds() {
        MainActivity activity = getMainActivity();
        // With no activity the fragment is detached, so no ad is requested and the screen is not
        // built from here.
        if (activity == null) return;

        mAdClient = new AdClient(activity, "");
        mAdClient.setDebugMode(false);

        // The access token is attached only when the user is both logged in and ready; otherwise
        // any earlier token is cleared.
        NavIntentData service = DomainRegistry.getInstance().getAuthService();
        if (service.isLoggedIn() && service.isReady()) {
            mAdClient.setAccessToken(service.getRepository().getToken());
        } else {
            mAdClient.resetAccessToken();
        }

        mAdClient.setAdListener(new NativeAdCallback() {
            @Override
            public void onAdLoadFailed(AdSdkErrorInfo adSdkErrorInfo) {
                // Error code 108 also clears the stored token; every failure falls back to the
                // screen without an ad.
                if (adSdkErrorInfo.getCode() == 108) {
                    mAdClient.resetAccessToken();
                }
                hasNoAd();
            }

            @Override
            public void onAdLoaded() {
                // Each branch below that has no ad to show still builds the screen through
                // hasNoAd, so the notice loads either way.
                if (!mAdClient.hasMoreAds()) {
                    hasNoAd();
                    return;
                }

                mAdData = mAdClient.nextAd();
                // A missing ad or the video design code counts as no ad.
                if (mAdData == null || "randf_video_001".equals(mAdData.getDesignCode())) {
                    hasNoAd();
                    return;
                }

                // The no-ad design code posts a counter event for onAdDataResult, then builds the
                // screen without an ad.
                if ("randf_noad_001".equals(mAdData.getDesignCode())) {
                    InstanceCounterF instanceCounterF = new InstanceCounterF(true);
                    mEventBus.post(instanceCounterF);
                    hasNoAd();
                    return;
                }

                inflateViewAfterAdsFetch(mAdData);
                hideLoadingDialog();
            }
        });
        // The spinner is shown after loading starts and is dismissed by hideLoadingDialog from
        // whichever callback runs.
        mAdClient.loadAd();
        showLoadDialog();
    }

    /**
     * 広告が存在しないときの処理.
     */
    private void hasNoAd() {
        inflateViewAfterAdsFetch(null);
        hideLoadingDialog();
    }

    /**
     * ローディングプログレスを非表示にする.
     */
    private void hideLoadingDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (mSearchDialog != null && mSearchDialog.isShowing()) {
            mSearchDialog.dismiss();
        }
    }

    /**
     * 広告データ取得完了後のレイアウト構築処理.
     * @param adData 広告情報
     */
    private void inflateViewAfterAdsFetch(NativeAdData adData) {
        MainActivity activity = getMainActivity();
        if (activity == null) return;

        mTitleText = mView.findViewById(R.id.notice_detail_title);
        mTitleDateText = mView.findViewById(R.id.notice_detail_title_date);
        mContentText = mView.findViewById(R.id.notice_detail_content);
        mRouteButton = mView.findViewById(R.id.notice_detail_route_btn);
        NotificationInfoAdView adView = mView.findViewById(R.id.notification_info_ad_view);
        // A null adData goes straight to bindAd for the case without an ad.
        adView.bindAd(activity,adData);

        mRouteButton.setOnClickAnimationEndListener(this);
        mRouteButton.setStopClickAnimationEndEvent(true);

        SimpleAppBar topBar = mView.findViewById(R.id.app_bar);
        topBar.setBackClickListener(view -> onBackPressed());

        // A non-empty scenario param selects a single notice fetched by detail; otherwise all
        // notices are fetched and the stored index picks one.
        final String param = activity.getScenarioParam();
        final int index = activity.getNoticeIndex();
        final boolean hasParam = !TextUtils.isEmpty(param);
        activity.setReferer(null);

        NoticeLoader loader = new NoticeLoader(activity);
        loader.setListener(new NoticeListener() {
            @Override
            public void onFetchData(ArrayList<NotificationEntry> items) {
                // The callback may arrive after the fragment detaches, so a null activity or list
                // ends it with nothing shown.
                if (getMainActivity() == null || items == null) {
                    return;
                }

                if (!hasParam) {
                    getMainActivity().setNoticeList(items);
                    // The index must be in 0 to size-1; for example, index 3 with two items leaves
                    // the entry null and the code returns to the list screen.
                    if (items.size() > index && index >= 0) {
                        mNotificationCatalogData = items.get(index);
                    }
                } else if (items.size() > 0) {
                    mNotificationCatalogData = items.get(0);
                }

                // Also reached when a detail fetch returns an empty list.
                if (mNotificationCatalogData == null) {
                    getMainActivity().switchFragment(UIFragmentManager.UIFragmentType.NOTIFICATION);
                    return;
                }
                showNotificationData();
                // Logs the view with the entry id as the page, minus the public notification URL
                // prefix.
                sendViewLogger("notice=", mNotificationCatalogData.getEntryId());
            }

            @Override
            public void onFetchUpdateInfomationData(ArrayList<NotificationEntry> items) {
                // NOP(onFetchUpdateInfomationData)
            }
        });
        if (hasParam) {
            loader.fetchDetail(param);
        } else {
            loader.fetchAll();
        }
    }

    /**
     * お知らせ既読.
     */
    private void makeNoticeRead(NotificationEntry data) {
        // Marks the entry read through the activity and selects the notice menu item; does nothing
        // when detached.
        if (getMainActivity() != null) {
            getMainActivity().markNoticeRead(data);
            getMainActivity().selectMenuItem(MenuView.MenuItem.NOTICE);
        }
    }

    /**
     * GooglePlayを開く.
     * @param packageName 対象アプリのID
     */
    private void openOnPlayStore(String packageName) {
        try {
            // Tries the store app's market scheme first; if no activity handles it, opens the web
            // store page instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * 経路探索ボタンから画面遷移先を解析する
     * @return LocationModel
     */
    private LocationModel parseDestination() {
        // Stays null unless the entry has a transition that matches lat, lon and name.
        LocationModel model = null;
        if (mNotificationCatalogData != null) {
            String transition = mNotificationCatalogData.getNoticeTransition();
            if (transition != null) {
                try {
                    // Percent-decodes first so the pattern sees plain text; UTF-8 is always
                    // supported, so the catch is not expected to run.
                    transition = URLDecoder.decode(transition, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    DebugLog.logException(e);
                }
                // Example: decoded "lat=35.6&lon=139.7&name=Station" gives groups 35.6, 139.7 and
                // Station; find() allows text before "lat=", and the last group takes everything
                // after "name=".
                Matcher matcher = Pattern.compile("lat=(.+)&lon=(.+)&name=(.+)").matcher(transition);
                if (matcher.find() && matcher.groupCount() >= 3) {
                    LatLng latLng = new LatLng(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)));
                    // Only the coordinates and name come from the notice; the other constructor
                    // arguments are fixed values.
                    model = new LocationModel(new GuidePoint(latLng, 0), matcher.group(3), "", "", "", LocationType.PC, "");
                }
            }
        }
        return model;
    }

    /**
     * アナリティクス情報送信.
     * @param key key
     * @param url url
     */
    private void sendViewLogger(String key, String url) {
        // A null or empty url sends nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Example: with the public default URL plus "/42" and key "notice=", the page name becomes
        // "notice=42"; a url without that prefix is used whole.
        String page = url.replace(APINotification.API.getNotificationPublicDefaultUrl() + "/", "");
        if (!TextUtils.isEmpty(page) && getActivity() != null) {
            String pageName = key + page;
            ActionLogger logger = LogHelper.newLoggerWithPageData(getActivity(), "", pageName);
            if (logger != null) {
                logger.sendView("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notification_detail, container, false);

        // Paired with unregister in onDestroy; while registered, onAdDataResult receives
        // InstanceCounterF events.
        mEventBus.register(this);
        PageViewLogger.logPageView(getMainActivity(), "");
        if (getMainActivity() != null) {
            // When the activity carries link log data, a logger is built from it, stored on the
            // activity, and a view event is sent with the link holder and page params.
            JSONObject linkData = getMainActivity().getLogData();
            if (linkData != null) {
                ActionLogger logger = LogHelper.newLogger(getMainActivity(), "", linkData);
                getMainActivity().setActionLogger(logger);
                logger.sendViewWithData("", LogHelper.createLinkHolder("", linkData),
                        LogHelper.buildPageParams("", getMainActivity().isRemoteLogEnabled()));
            }
        }

        // The screen is built inside this callback either way; with limited tracking no ad is
        // requested.
        AdvertisingIdHelper.fetchLimitAdTracking(getActivity(), isLimitEnabled -> {
            if (isLimitEnabled) {
                inflateViewAfterAdsFetch(null);
            } else {
                fetchAds();
            }
        });

        return mView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventBus.unregister(this);

        if (mAdClient != null) {
            mAdClient.release();
        }

        // Mirrors onAdDataResult: for the no-ad design code the shared counter is reset to 0 and
        // measurement is finished.
        if (mAdData != null && "randf_noad_001".equals(mAdData.getDesignCode())) {
            InstanceCounterF.Companion.setCounter(0);
            OmSdkTracker.finishMeasurement(mAdData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a counter event on each resume; onAdDataResult acts only when the counter reaches
        // VIEWABLE_TIME.
        InstanceCounterF instanceCounterF = new InstanceCounterF(true);
        mEventBus.post(instanceCounterF);
    }

    /**
     * NativeAdの表示タイムを計測するリスナー
     */
    @Subscribe
    public void onAdDataResult(InstanceCounterF event) {
        // The counter is static state on InstanceCounterF, shared across instances; measurement
        // starts only for the no-ad design code, with the app bar as the measured view.
        if (InstanceCounterF.Companion.getCounter() == VIEWABLE_TIME) {
            if (mAdData != null
                    && "randf_noad_001".equals(mAdData.getDesignCode())) {
                SimpleAppBar topBar = mView.findViewById(R.id.app_bar);
                OmSdkTracker.startMeasurement(mAdData, topBar);
            }
        }
    }

    @Override
    public void onClickAnimationEnd(View view) {
        MainActivity mainActivity = getMainActivity();
        switch (view.getId()) {
            case R.id.notice_detail_route_btn: {
                // 経路ボタン
                LocationModel model = parseDestination();
                // Nothing happens if the transition can't be parsed or the fragment is detached.
                if (model != null && mainActivity != null) {
                    mainActivity.setDestination(model, false);
                    mainActivity.switchFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 読み込みダイアログの表示.
     */
    private void showLoadDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mSearchDialog = new ProgressDialog(activity);
        mSearchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSearchDialog.setMessage("");
        mSearchDialog.show();
    }

    /**
     * お知らせデータの表示.
     */
    private void showNotificationData() {

        if (mNotificationCatalogData != null) {

            if (mTitleText != null) {
                mTitleText.setText(mNotificationCatalogData.getTitle());
            }
            if (mTitleDateText != null) {
                // The updated time is taken as epoch milliseconds through Date(long); the format
                // prints year, month and day without zero padding, with Japanese unit characters.
                Date updateDate = new Date(mNotificationCatalogData.getUpdatedTime());

                final String dateFormat = "yyyy'年'M'月'd'日'";
                mTitleDateText.setText(DateFormat.format(dateFormat, updateDate));
            }
            if (mContentText != null) {
                // The body text comes from the category term; links are added and then wrapped so
                // that each click also logs the view.
                String content = mNotificationCatalogData.getCategoryTerm();
                if (content != null) {
                    content = content.replaceAll("", "\n");
                    mContentText.setText(content);
                    mContentText.setAutoLinkMask(0);
                    Linkify.addLinks(mContentText, Pattern.compile(""), "");
                    // Must follow setText and Linkify, since it only converts URL spans already in
                    // the text.
                    mContentText.setOnUrlClickListener((textView, url) -> {
                        if (url.startsWith("") && PackageUtils.getApplicationInfo2(getMainActivity(), MAP_APP_PACKAGE) == null) {
                            openOnPlayStore(MAP_APP_PACKAGE);
                        }
                        sendViewLogger("notice_id=", mNotificationCatalogData.getEntryId());
                    });
                }
            }

            // 経路ボタンは経路用データのときのみ表示
            if (mRouteButton != null) {
                // Only category label "4" makes the route button visible.
                if (mNotificationCatalogData.getCategoryLabel().equals("4")) {
                    mRouteButton.setVisibility(View.VISIBLE);
                }
            }

            // アナリティクス
            String link = mNotificationCatalogData.getEntryId();
            // Read status is logged before makeNoticeRead runs, so it shows the state from before
            // this open.
            if (link != null) {
                link = link.replace(APINotification.API.getNotificationPublicDefaultUrl() + "/", "");
                LogHelper.logTopEventParams(getActivity().getApplicationContext(), "notice",
                        "open", mNotificationCatalogData.isRead() ? "already" : "denied", "title", mNotificationCatalogData.getTitle(), "view", link);
            }
             // 既読に変更
            makeNoticeRead(mNotificationCatalogData);
        }
    }

}
