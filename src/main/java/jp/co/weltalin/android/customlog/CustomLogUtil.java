package jp.co.weltalin.android.customlog;

import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Common helpers of the CustomLogger SDK: its console log, its error report and its User-Agent.
 */
class CustomLogUtil {
    /** Who misused the SDK. */
    enum SdkUsageError {
        USAGE
    }

    /** What kind of misuse. */
    enum SdkErrorCategory {
        CONFIG,
        MSTPARAM,
        ORDER
    }

    static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    static boolean hasAccessToken() {
        return isNotEmpty(CustomLogConfig.getInstance().getAccessToken());
    }

    static void debugLog(String message) {
        if (CustomLogConfig.getInstance().isConsoleLogging()) {
            Log.d(CustomLogger.SDK_NAME, message);
        }
    }

    static void errorLog(String message) {
        Log.e(CustomLogger.SDK_NAME, message);
    }

    static void logSdkError(SdkUsageError usage, SdkErrorCategory category, String message) {
        errorLog(usage + " " + category + " " + message);
    }

    static void logException(String method, Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        errorLog(method + ": " + trace);
    }

    /** The app's User-Agent (CONFIG_KEY_CUSTOMUSERAGENT, if given) followed by the SDK's name. */
    static String getUserAgent() {
        String custom = CustomLogConfig.getInstance().getCustomUserAgent();
        String sdk = CustomLogger.SDK_NAME + "/" + CustomLogger.SDK_RELEASE_VER
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        return isNotEmpty(custom) ? custom + " " + sdk : sdk;
    }
}
