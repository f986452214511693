/*
 * Reads the Google Play Services limit-ad-tracking flag on a worker thread and hands the result to
 * a callback on the UI thread. fetchLimitAdTracking starts a new thread that runs
 * queryLimitAdTracking. That method turns any lookup failure into "limited" and then posts
 * notifyCallback through the Activity's runOnUiThread, so callers can touch views inside the
 * callback.
 */
package jp.co.weltalin.android.apps.navi.ui.notification;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Google Play Services から広告トラッキング制限の設定を取得する補助クラス
 */
public class AdvertisingIdHelper {

    /**
     * 広告トラッキング制限の設定を別スレッドで取得し、callback に返す
     * @param activity 取得に使う Activity
     * @param callback 広告トラッキング制限の設定を受け取る
     */
    public static void fetchLimitAdTracking(final Activity activity, final AdvertisingIdCallback callback) {
        // A null Activity returns before any thread starts, so the callback is never called.
        if (activity == null) {
            return;
        }
        Thread thread = new Thread(() -> queryLimitAdTracking(activity, callback)
        );
        thread.start();
    }

    /**
     * 広告トラッキング制限の設定を取得し、UI スレッドで callback に渡す
     * 取得に失敗した場合は制限ありとして扱う
     */
    private static void queryLimitAdTracking(final Activity activity, final AdvertisingIdCallback callback) {
        // Starts as true, so each caught failure below reports tracking as limited.
        boolean result = true;
        try {
            // This Play Services call blocks and must not run on the main thread, which is why it
            // runs on the worker thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            result = adInfo.isLimitAdTrackingEnabled();
        } catch (GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException
                | IOException
                | IllegalStateException unused) {
        }

        final boolean finalResult = result;
        activity.runOnUiThread(() -> notifyCallback(callback, finalResult));
    }

    /**
     * 広告トラッキング制限の設定を callback に渡す
     * @param limitAdTracking 広告トラッキングが制限されていれば true
     */
    private static void notifyCallback(final AdvertisingIdCallback callback, final boolean limitAdTracking) {
        callback.onResult(limitAdTracking);
    }

    /**
     * 広告トラッキング制限の設定を受け取るコールバック
     */
    public interface AdvertisingIdCallback {
        void onResult(boolean limitAdTracking);
    }
}
