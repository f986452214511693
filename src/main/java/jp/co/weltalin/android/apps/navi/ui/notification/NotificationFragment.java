/*
 * Shows the notification list screen with an optional native ad above it. onCreateView either
 * reuses the ad cached in NotificationAdHolder or checks the limit-ad-tracking flag and, if
 * tracking is allowed, loads an ad through AdClient. The ad paths converge on
 * inflateViewAfterAdsFetch, which binds the ad view, builds the filtered list and starts
 * NoticeLoader; the loader's onFetchData then refreshes the list from MainActivity's stored
 * entries. The fragment is registered on the default EventBus from onCreateView to onDestroyView,
 * and InstanceCounterE events decide when viewability measurement starts for the noad design.
 * Leaving via back or opening an item clears the cached ad, so the next visit fetches again.
 */
package jp.co.weltalin.android.apps.navi.ui.notification;

import org.greenrobot.eventbus.EventBus;

import ads.AdClient;
import ads.NativeAdCallback;
import ads.OmSdkTracker;
import ads.nativead.NativeAdData;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import analytics.InstanceCounterE;
import analytics.PageViewLogger;

import app.adsdk.AdSdkErrorInfo;
import app.database.NotificationEntry;
import app.domain.DomainRegistry;
import app.nav.contract.NavIntentData;

import beacon2.ActionLogger;
import beacon2.LogHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.ui.components.SimpleAppBar;
import jp.co.weltalin.android.apps.navi.utility.DebugLog;

import notice2.NoticeAdapter;
import notice2.NoticeFilter;
import notice2.NoticeListener;
import notice2.NoticeLoader;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 通知一覧画面を制御する Fragment
 */
public class NotificationFragment extends AbstractUIFragment implements AdapterView.OnItemClickListener, NoticeListener {
    private View mView;

    private ProgressDialog mSearchDialog;

    private ListView mNotificationListView = null;
    private NoticeAdapter mNotificationListAdapter = null;
    /**
     * This is the object handed to NoticeAdapter in initListView, and it stays null until then;
     * showNotificationDatas clears and refills it rather than replacing it.
     */
    private List<NotificationEntry> mNotificationListAdapterDataList = null;
    /**
     * Full, unfiltered entries. List positions refer to the filtered view of this list, so
     * onItemClick maps them back through indexOf.
     */
    private List<NotificationEntry> mNotificationCatalogDatas = new ArrayList<NotificationEntry>();

    /**
     * The ad loaded by this fragment's own AdClient. It stays null when the cached ad from
     * NotificationAdHolder is reused, so the measurement code here only covers freshly loaded ads.
     */
    private NativeAdData mAdData;

    // 広告機能
    private AdClient mAdClient;

    private ActionLogger mBeaconer = null;

    private EventBus mEventBus = EventBus.getDefault();

    /**
     * Counter value at which onAdDataResult starts viewability measurement for the noad design.
     */
    private final int VIEWABLE_TIME = 2;


    public NotificationFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notificationinfo, container, false);
        // Registered before any ad work so that InstanceCounterE posts reach onAdDataResult;
        // onDestroyView undoes this.
        mEventBus.register(this);

        final NotificationAdHolder adHolder = NotificationAdHolder.Singleton;
        // True on the first visit or after unset. After an earlier set, even set(null), the
        // tracking check and the network fetch are skipped.
        if (adHolder.isNeedFetch()) {
            // Runs on the UI thread because AdvertisingIdHelper posts through runOnUiThread.
            // onCreateView has already returned the view by then, so the list is filled later.
            final AdvertisingIdHelper.AdvertisingIdCallback adCallback = limitAdTracking -> {
                if (limitAdTracking) {
                    // 広告トラッキングが制限されている場合は広告なし
                    inflateViewAfterAdsFetch(null);
                } else {
                    fetchAds();
                }
            };
            AdvertisingIdHelper.fetchLimitAdTracking(getActivity(), adCallback);
        } else {
            inflateViewAfterAdsFetch(adHolder.get());
        }

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mEventBus.unregister(this);

        if (mAdClient != null) {
            // Releases the client created in fetchAds. The client is null when the cached ad was
            // reused or tracking was limited.
            mAdClient.release();
        }

        // Stores the current time in seconds as the cache cutoff, as back() also does.
        putTimeStamp();

        // 表示計測のカウンタを戻して計測を終了する
        if (mAdData != null && "randf_noad_001".equals(mAdData.getDesignCode())) {
            InstanceCounterE.Companion.setCounter(0);
            OmSdkTracker.finishMeasurement(mAdData);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onFetchData(final ArrayList<NotificationEntry> entries) {
        // Called by the NoticeLoader started in fetchNotificationData. The entries are stored in
        // MainActivity first, and the list then rereads them from there. The entries are dropped
        // when the fragment has no MainActivity.
        final MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.setNotificationCatalogDatas(entries);
            showNotificationDatas();
        }
    }

    @Override
    public void onFetchUpdateInfomationData(final ArrayList<NotificationEntry> entries) {
        // not used
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mBeaconer != null) {
            DebugLog.writeDebug("navidev", "notification > list");
            // Sent only when measureEffect created a logger, which needs beacon extras from
            // MainActivity.
            mBeaconer.sendClickWithLabel("", "message", "line_item", "1");
        }

        if (getMainActivity() != null) {
            // Rows exclude category 4, so position indexes the filtered list; indexOf maps it back
            // to the index in the full list that the detail screen uses. Example: the full list
            // [A(cat 4), B, C] shows [B, C], so tapping position 1 picks C and stores index 2.
            List<NotificationEntry> catalogDatas = NoticeFilter.excludeCategory4(mNotificationCatalogDatas);
            // Ignores positions past the end of the filtered list.
            if (catalogDatas.size() - 1 >= position) {
                int index = mNotificationCatalogDatas.indexOf(catalogDatas.get(position));
                getMainActivity().setNotificationDetailIndex(index);
                getMainActivity().showFragment(UIFragmentManager.UIFragmentType.NOTIFICATION_DETAIL);
                // Clears the cached ad so that returning to this screen fetches a new one.
                NotificationAdHolder.Singleton.unset();
            }
        }

    }

    private void showNotificationDatas() {
        // Takes MainActivity's current entries and refills the adapter's list object in place with
        // the filtered copy before notifying the adapter.
        mNotificationCatalogDatas = getMainActivity().getNotificationCatalogDatas();
        mNotificationListAdapterDataList.clear();
        mNotificationListAdapterDataList.addAll(NoticeFilter.excludeCategory4(mNotificationCatalogDatas));
        mNotificationListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts an InstanceCounterE. This fragment also receives it through its own
        // subscription in onAdDataResult.
        final InstanceCounterE event = new InstanceCounterE(true);
        mEventBus.post(event);
    }

    /**
     * 通知を閉じる
     */
    private void back() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // FREE mode returns to the read-map screen and any other mode to the driving screen.
            // With a null mode no screen is shown, but the ad cache and timestamp are still
            // handled.
            MapAzimuthMode mode = MapFacade.getMapAzimuthMode();
            if (mode != null) {
                switch (mode) {
                    case FREE:
                        mainActivity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_READ_MAP);
                        break;
                    default:
                        mainActivity.showFragment(UIFragmentManager.UIFragmentType.NORMAL_DRIVE);
                        break;
                }
            }

            NotificationAdHolder.Singleton.unset();
            putTimeStamp();
        }
    }

    /**
     * 広告データを取得
     */
    private void fetchAds() {
        MainActivity activity = getMainActivity();
        if (activity == null) {
            return;
        }

        // A new client is created for each fetch and released in onDestroyView.
        mAdClient = new AdClient(activity, "");
        mAdClient.setDebugMode(false);

        NavIntentData service = DomainRegistry.getInstance().getNavIntentData();
        // The user's token is attached only when logged in and the service is ready. Otherwise any
        // earlier token is cleared, so the request goes without one.
        if (service.isLoggedIn() && service.isReady()) {
            String yid = service.getRepository().getToken();
            mAdClient.setAccessToken(yid);
        } else {
            mAdClient.resetAccessToken();
        }

        // 広告取得完了コールバック設定
        mAdClient.setAdListener(new NativeAdCallback() {
            @Override
            public void onAdLoadFailed(AdSdkErrorInfo errorInfo) {
                // Error code 108 also clears this client's token. Every failure then lays out the
                // screen with no ad and unsets the cache, so the next visit tries again.
                if (errorInfo.getCode() == 108) {
                    mAdClient.resetAccessToken();
                }
                inflateViewAfterAdsFetch(null);
                NotificationAdHolder.Singleton.unset();
                hideLoadingDialog();
            }

            @Override
            public void onAdLoaded() {
                // 広告受け取り
                if (!mAdClient.hasMoreAds()) {
                    // 広告なし
                    hasNoAd();
                    return;
                }

                // Only the first ad from the client is used.
                mAdData = mAdClient.nextAd();

                // 動画は非対応
                if (mAdData == null || "randf_video_001".equals(mAdData.getDesignCode())) {
                    hasNoAd();
                    return;
                }

                // randf_noad_001 は広告なしとして扱う
                if ("randf_noad_001".equals(mAdData.getDesignCode())) {
                    // For the noad design the screen is laid out as ad-free, but mAdData keeps the
                    // ad so that onAdDataResult and onDestroyView can start and finish its
                    // measurement.
                    InstanceCounterE event = new InstanceCounterE(true);
                    mEventBus.post(event);
                    hasNoAd();
                    return;
                }

                // 広告あり
                inflateViewAfterAdsFetch(mAdData);
                // With the ad cached, the next onCreateView skips the fetch until back or an item
                // click calls unset.
                NotificationAdHolder.Singleton.set(mAdData);
                hideLoadingDialog();
            }

        });

        // hideLoadingDialog is reached on every path of the listener above.
        mAdClient.loadAd();
        showLoadingDialog();
    }

    /**
     * 広告を利用できないことの処理
     */
    private void hasNoAd() {
        inflateViewAfterAdsFetch(null);
        // Unlike unset, set(null) marks the fetch as done, so later visits show no ad without
        // asking again until unset is called.
        NotificationAdHolder.Singleton.set(null);
        hideLoadingDialog();
    }

    private void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Spinner with an empty message. Nothing is created when the fragment has no activity.
        mSearchDialog = new ProgressDialog(activity);
        mSearchDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mSearchDialog.setMessage("");
        mSearchDialog.show();
    }

    private void hideLoadingDialog() {
        if (mSearchDialog != null && mSearchDialog.isShowing()) {
            mSearchDialog.dismiss();
        }
    }

    /**
     * 取得した広告データをもとに View を描画する
     * @param ad 広告データ
     */
    private void inflateViewAfterAdsFetch(final NativeAdData ad) {
        // Logs the page view and creates the beacon logger before the list exists, so onItemClick
        // can send clicks.
        measureEffect();

        final MainActivity mainActivity = getMainActivity();

        mNotificationListView = (ListView) mView.findViewById(R.id.CatalogListView);
        // 広告 View に広告データを設定
        final NotificationInfoAdView adView = (NotificationInfoAdView) mView.findViewById(R.id.adview_container);
        // bindAd does nothing when mainActivity is null, and a null ad hides the ad view.
        adView.bindAd(mainActivity, ad);

        SimpleAppBar appBar = (SimpleAppBar) mView.findViewById(R.id.appbar);
        // The app bar button and the system back both go through back().
        appBar.setBackClickListener(view -> onBackPressed());

        if (mainActivity != null) {
            mNotificationCatalogDatas = mainActivity.getNotificationCatalogDatas();
            initListView();
            showNotificationDatas();
        }

        // Loads the notifications anew. Results come back through onFetchData and replace the
        // entries shown just above.
        fetchNotificationData();

        if (mainActivity != null) {
            // 通知領域の通知を消す
            ((NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
        }
    }

    private void measureEffect() {
        // The page view is logged even without a MainActivity. The beacon logger is created only
        // when MainActivity supplies extras, and it is also handed to MainActivity.
        PageViewLogger.logPageView(getMainActivity(), "");

        if (getMainActivity() != null ) {
            JSONObject extra = getMainActivity().getBeaconExtra();
            if (extra != null) {
                mBeaconer = LogHelper.newLogger(getMainActivity(), "", extra);
                getMainActivity().setBeaconer(mBeaconer);

                NavIntentData service = DomainRegistry.getInstance().getNavIntentData();

                mBeaconer.sendViewWithData("", LogHelper.createLinkHolder("", extra),
                        LogHelper.buildPageParams("", service.isLoggedIn()));
                DebugLog.writeDebug("navidev", "notification " + mBeaconer);
            }
        }
    }

    private void putTimeStamp() {
        if (getMainActivity() != null) {
            // Milliseconds are truncated to seconds; for example, 123456789 ms becomes 123456.
            long now = System.currentTimeMillis() / 1000;
            DomainRegistry.getInstance().getServiceLocator().getCacheService().getCutoffTime().set(now);
        }
    }

    private void initListView() {
        List<NotificationEntry> listData = NoticeFilter.excludeCategory4(mNotificationCatalogDatas);
        mNotificationListAdapterDataList = listData;
        NoticeAdapter adapter = new NoticeAdapter(getActivity(), R.layout.rowview_notificationinfo_cell, listData);
        mNotificationListAdapter = adapter;
        // Without the ListView the adapter is still created, so showNotificationDatas can update
        // it.
        if (mNotificationListView != null)
        {
            mNotificationListView.setAdapter(adapter);
            mNotificationListView.setOnItemClickListener(NotificationFragment.this);
        }
    }

    private void fetchNotificationData() {
        MainActivity mainActivity = getMainActivity();
        if (mainActivity != null) {
            // A new loader is created per call, with this fragment as its listener for
            // onFetchData.
            NoticeLoader loader = new NoticeLoader(mainActivity);
            loader.setListener(NotificationFragment.this);
            loader.fetchAll();
        }
    }

    @Subscribe
    public void onAdDataResult(InstanceCounterE event) {
        // Measurement on the app bar starts only for the noad design, and only when the shared
        // counter equals VIEWABLE_TIME; other counter values are ignored. onDestroyView resets the
        // counter to 0 and finishes the measurement.
        if (InstanceCounterE.Companion.getCounter() == VIEWABLE_TIME && mAdData != null
                && "randf_noad_001".equals(mAdData.getDesignCode())) {
            SimpleAppBar appBar = (SimpleAppBar) mView.findViewById(R.id.appbar);
            OmSdkTracker.startMeasurement(mAdData, appBar);
        }
    }
}
