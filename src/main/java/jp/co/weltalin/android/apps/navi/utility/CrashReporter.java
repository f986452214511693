/*
 * Forwards free-form text to the Crashlytics log attached to crash reports through one static
 * method; the private constructor prevents instances.
 */
package jp.co.weltalin.android.apps.navi.utility;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Firebase#Crashlyticsへログを送るためのクラス
 */
public final class CrashReporter {

    private CrashReporter() {}

    /**
     * Firebase#Crashlyticsへ任意のログを送信する
     *
     * @param aLogMessage ログメッセージ
     */
    public static final void log(final String aLogMessage) {
        final String message = aLogMessage;
        // Null messages are skipped.
        if (null != message) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

}
