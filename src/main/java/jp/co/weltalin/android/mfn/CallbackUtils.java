/*
 * Static helpers for the experiment client. They deliver the ID list to an ExperimentCallback on
 * the chosen thread, and they read one SharedPreferences string and the app's version name, each
 * falling back to an empty string.
 */
package jp.co.weltalin.android.mfn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

final class CallbackUtils {

    /**
     * A null callback is skipped. Otherwise the callback gets a fresh ArrayList copy of the IDs,
     * so changes it makes to that list do not reach the caller's list.
     */
    static void notifyCallback(final ExperimentCallback callback, final List<String> experimentIds) {
        if (callback == null) {
            return;
        }
        // When MFN.getChangeThreadFlg() is true, the callback runs at once on the calling thread.
        // Otherwise it is posted to run later on the main looper.
        if (MFN.getChangeThreadFlg()) {
            callback.onResult(new ArrayList<>(experimentIds));
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new ArrayList<>(experimentIds));
                }
            });
        }
    }

    static String getAppTelveVel(Context context) {
        if (context == null) {
            return "";
        }
        String yjadsdkPref = "YJADSDK";
        String appbcookieKey = "APPBCOOKIE";
        SharedPreferences pref = context
                .getSharedPreferences(yjadsdkPref, Context.MODE_PRIVATE);
        return pref.getString(appbcookieKey, "");
    }

    static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        String appVersion = "";

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 無視して空文字を返す
        }

        return appVersion;
    }
}
