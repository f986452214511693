package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Common helpers of the yssens SDK.
 */
class SensorUtil {
    private static final String TAG = "YSmartSensor";

    static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Whether both packages are signed by the same key (the same vendor). Any lookup failure, such
     * as an unknown package, gives false.
     */
    static boolean isSameVendor(Context context, String package1, String package2) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info1 = manager.getPackageInfo(package1, PackageManager.GET_SIGNATURES);
            PackageInfo info2 = manager.getPackageInfo(package2, PackageManager.GET_SIGNATURES);
            return info1.signatures[0].toCharsString().equals(info2.signatures[0].toCharsString());
        } catch (Exception e) {
            return false;
        }
    }

    static void log(String message) {
        Log.d(TAG, message);
    }

    static void logWarning(String message) {
        Log.w(TAG, message);
    }

    static void logError(String method, Throwable t) {
        Log.e(TAG, method, t);
    }

    static String stackTraceToString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
