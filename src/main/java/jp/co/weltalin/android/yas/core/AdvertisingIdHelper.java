/*
 * Reads the advertising ID and the limit-ad-tracking flag from Google Play services and returns
 * them in a small holder. The lookup is synchronous and is refused on the main thread. Any
 * failure, including a call from the main thread, returns a holder with a null id and tracking not
 * limited instead of throwing, so callers must check the id for null.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

/**
 * 広告IDを取得するクラス。
 * {@link AdvertisingIdClient#getAdvertisingIdInfo(Context)}の結果をラップする。
 */
class AdvertisingIdHelper {

    /**
     * 広告IDを同期的に取得する。メインスレッドからは取得できない。
     *
     * @param context アプリのコンテキスト
     * @return 広告IDと広告トラッキング制限の情報。取得に失敗すると空の情報
     */
    static AdvertisingInfo fetchAdvertisingId(Context context) {
        AdvertisingInfo returnInfo = new AdvertisingInfo();
        // The current thread's looper equals the main looper only on the main thread; a worker
        // thread that has no looper gets null here and continues to the lookup.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.logWarning("広告IDの取得に失敗しました。広告ID取得メソッドはメインスレッドからは呼べません。");
            return returnInfo;
        }
        AdvertisingIdClient.Info info = null;
        String errMsg = "広告IDの取得に失敗しました。不明なエラーです。";
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException io) {
            errMsg = "広告IDの取得に失敗しました。バージョンが古い可能性があります。";
            Logger.logWarning(errMsg);
            Logger.logStackTrace(io);
        } catch (GooglePlayServicesNotAvailableException gp) {
            errMsg = "広告IDの取得に失敗しました。必要なライブラリが存在しない可能性があります。";
            Logger.logWarning(errMsg);
            Logger.logStackTrace(gp);
        } catch (Throwable t) {
            Logger.logWarning(errMsg);
            Logger.logStackTrace(t);
        }
        // Only a successful lookup fills the holder; otherwise the defaults of AdvertisingInfo are
        // returned.
        if (info != null) {
            returnInfo.setId(info.getId());
            returnInfo.setLimitAdTracking(info.isLimitAdTrackingEnabled());
        }
        return returnInfo;
    }

    /**
     * Because a null id and a false flag are the defaults, an untouched instance means the lookup
     * did not succeed.
     */
    static class AdvertisingInfo {

        private String id = null;
        private boolean limitAdTracking = false;

        String getId() {
            return id;
        }

        void setId(String id) {
            this.id = id;
        }

        void setLimitAdTracking(boolean limitAdTracking) {
            this.limitAdTracking = limitAdTracking;
        }

        boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

}
