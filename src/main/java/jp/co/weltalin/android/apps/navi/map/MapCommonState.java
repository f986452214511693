/*
 * Single process-wide holder of shared map state: the VICS time as minutes of the day, the
 * listeners told about it, and a Jartic service with its disposable. startCheckGeneratedTime posts
 * a runnable on a Handler. While a MapFragment is set, that runnable requests generated_time
 * through AjaxRequests, and updateTime converts the answer into hour*60+minute. The internal
 * listener then stores vicsTime and vicsLastUpdateTime and calls each VicsListener, and the
 * runnable reposts itself every five minutes. addCheckGeneratedTime must supply the Context before
 * polling starts, and stopCheckGeneratedTime clears the fragment and removes pending runs.
 */
package jp.co.weltalin.android.apps.navi.map;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;

import ajax.AjaxConfig;
import ajax.AjaxRequests;
import ajax.JsonCallback;
import app.domain.DomainRegistry;
import jartic.JarticService;
import jp.co.weltalin.android.apps.navi.connection.specific.APIMbxGeneratedTime;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * マップに関連する共通の状態を保持
 */
public enum MapCommonState {
    /**
     * As the enum's only constant, this is the one instance; it is created when the enum class is
     * initialised.
     */
    SINGLETON;

    /**
     * generated_timeをチェックする間隔（ミリ秒）
     */
    private static final long GENERATED_TIME_CHECK_INTERVAL = 1000L * 60 * 5;

    /**
     * Set by addCheckGeneratedTime and used for every request; any removeCheckGeneratedTime call
     * clears it, even if other listeners remain.
     */
    private Context mContext;
    /**
     * new Handler() binds to the Looper of the thread that initialises this enum, and every posted
     * run executes on that thread; initialising it on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();
    /**
     * Non-null only between startCheckGeneratedTime and stopCheckGeneratedTime, and acts as the
     * on/off switch of the polling loop.
     */
    private MapFragment mMapFragment;

    private Runnable mUpdateTimeRunnable = new Runnable() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void run() {
            // mapがnullの場合は更新しない
            if (mMapFragment == null) {
                // Keeps the loop alive while no fragment is attached: it retries after the
                // interval without sending a request.
                mHandler.postDelayed(mUpdateTimeRunnable, GENERATED_TIME_CHECK_INTERVAL);
                return;
            }

            // mapviewのgenerated_timeを取得
            final AjaxConfig config = APIMbxGeneratedTime.API.createDefaultSetting();
            // Success, error and cancel all reschedule unless stopCheckGeneratedTime ran meanwhile,
            // so one failed request does not end the five-minute loop.
            AjaxRequests.execJson(mContext, config, new JsonCallback() {
                @Override
                public void onCallbackAjax(JSONObject jsonObj, Exception ex, AjaxConfig config) {
                    // The exception argument is not inspected; an error delivers a null object,
                    // which updateTime ignores, so the only effect is the reschedule.
                    MapCommonState.this.updateTime(jsonObj);
                    if (mMapFragment != null) {
                        mHandler.postDelayed(mUpdateTimeRunnable, GENERATED_TIME_CHECK_INTERVAL);
                    }
                }

                @Override
                public void onCancelledAjax(AjaxConfig config) {
                    if (mMapFragment != null) {
                        mHandler.postDelayed(mUpdateTimeRunnable, GENERATED_TIME_CHECK_INTERVAL);
                    }
                }
            });
        }
    };
    private OnUpdateTimeListener mOnUpdateTimeListener = new OnUpdateTimeListener() {
        @Override
        public short onTimeUpdate(short updateTime) {
            // vicsTime takes every value, including -1 for missing, while vicsLastUpdateTime keeps
            // only the last non-negative one.
            MapCommonState.this.vicsTime = updateTime;
            if (updateTime >= 0) {
                vicsLastUpdateTime = updateTime;
            }
            // If a listener adds or removes listeners during this loop, the ArrayList iterator
            // throws ConcurrentModificationException.
            for (VicsListener v : MapCommonState.this.vicsListeners) {
                v.onVicsTimeChanged(updateTime);
            }
            return 0;
        }
    };

    // jartic通信用
    public Disposable jarticDisposable = Disposables.empty();
    /**
     * Null until vicsInit runs; each vicsInit call replaces it with a new JarticService built from
     * DomainRegistry.getInstance().
     */
    public JarticService jarticService;

    /**
     * マップのVicsの時刻を保持<br>
     * 欠測状態: -1
     */
    public short vicsTime = -1;
    /**
     * 最後に更新された時刻を保持
     */
    public short vicsLastUpdateTime = -1;
    /**
     * マップのVicsの時刻が変更された時にコールバックされるリスナー
     */
    private final ArrayList<VicsListener> vicsListeners = new ArrayList<>();

    private void updateTime(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // 取得したjsonからgenerated_timeを取得。失敗した場合終了する
        long time = jsonObject.optInt("generated_time", -1);
        // optInt gives -1 when the key is missing or not numeric, and zero or negative values are
        // rejected as well, so only a positive seconds timestamp goes on.
        if (time <= 0) {
            return;
        }

        // 1970/1/1 00:00:00からの秒数の時刻をCalendarに変換
        Calendar cal = Calendar.getInstance();
        // The seconds value is already a long, so multiplying by 1000 to get milliseconds cannot
        // overflow int arithmetic.
        cal.setTimeInMillis(time * 1000);
        // Minutes since local midnight in the default time zone; for example 09:30 gives 9*60+30 =
        // 570, and the range 0 to 1439 fits in a short.
        final short updateTime = (short) (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));

        this.mOnUpdateTimeListener.onTimeUpdate(updateTime);

    }

    /**
     * VicsListenerが登録されていなければ、追加を行います
     *
     * @param listener 変更された時にコールバックされるリスナー
     */
    public void addCheckGeneratedTime(Context context, VicsListener listener) {
        mContext = context;
        // contains compares by equals, so registering the same listener twice is ignored and it is
        // called once per update.
        if (!vicsListeners.contains(listener)) {
            vicsListeners.add(listener);
        }
    }

    /**
     * VicsListenerの削除を行います
     *
     * @param listener 変更された時にコールバックされるリスナー
     */
    public void removeCheckGeneratedTime(VicsListener listener) {
        // The Context is cleared on every removal, whether or not other listeners are still
        // registered.
        mContext = null;
        vicsListeners.remove(listener);

    }

    /**
     * generated_timeのチェックを開始する<br>
     * 必ず一度addCheckGeneratedTime()で必ずContextが保持された後に呼び出してください
     */
    public void startCheckGeneratedTime(MapFragment mapFragment) {
        mMapFragment = mapFragment;
        // Drops any queued run before posting one that runs immediately, so the first check
        // happens now instead of after the interval.
        mHandler.removeCallbacks(mUpdateTimeRunnable);
        mHandler.post(mUpdateTimeRunnable);
    }

    /**
     * generated_timeのチェックを終了する
     */
    public void stopCheckGeneratedTime(MapFragment mapFragment) {
        mMapFragment = null;
        // Pending runs are dropped; a request already in flight finds the fragment null in its
        // callback and does not reschedule.
        mHandler.removeCallbacks(mUpdateTimeRunnable);

    }

    /**
     * jartic情報取得をキャンセルする<br>
     */
    public void vicsCancel() {
        // jarticDisposable starts as an empty, not yet disposed Disposable, so cancelling before
        // any request only disposes that placeholder, and repeated calls do nothing.
        if (!this.jarticDisposable.isDisposed()) {
            this.jarticDisposable.dispose();
        }
    }

    /**
     * jartic通信用のサービスを初期化します。
     */
    public void vicsInit() {
        this.jarticService = new JarticService(DomainRegistry.getInstance());
    }

    /**
     * マップのVicsの時刻が変更された時にコールバックされるリスナー<br>
     * <br>
     * 使わなくなったオブジェクトのリスナーは削除すること
     */
    public interface VicsListener {
        /**
         * @param messageTime 新しいVICS情報を示す時刻 -1の場合はvicsTimeが欠測
         */
        void onVicsTimeChanged(short messageTime);
    }
}
