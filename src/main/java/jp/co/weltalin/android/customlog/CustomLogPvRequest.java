/*
 * Wraps the Tracker returned by Tracker.getInstance() so that PV and event logging calls never
 * throw to the caller. Each public method forwards to one Tracker call. On any Throwable, it
 * prints the stack trace into a string and hands that string to CustomLogUtil.errorLog. The
 * constructor fixes the context and the test flag that every later call passes along, and adds the
 * configured access token to the tracker when one is set.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;

import app.tracking.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * PV ログ送信部品に対するラッパークラスです。
 *
 */
public class CustomLogPvRequest {
    /**
     * Fetched once when the wrapper is built; every method below delegates to this tracker.
     */
    private final Tracker yjPvLibrary = Tracker.getInstance();

    /**
     * Stays null when both the argument and the config's appContext are null, and is then passed
     * on as null to every tracker call.
     */
    private Context mContext = null;

    /**
     * True unless the configured destination equals CONFIG_VALUE_LOG_DESTINATION_PRODUCTION; it is
     * sent with every page view and event.
     */
    private boolean test = false;

    /**
     * CustomLogPvRequest クラスのインスタンスを構築します。
     *
     * @param context
     *        コンテキスト
     */
    public CustomLogPvRequest(Context context) {
        // If anything in this block throws, the fields keep what was already set (for example,
        // test stays false and no token is added), and the error is only logged.
        try {
            this.mContext = context;

            if (context != null) {
                // The application context replaces the given one, so the wrapper keeps no
                // reference to the context that was passed in.
                this.mContext = context.getApplicationContext();
            } else if (null != CustomLogConfig.getInstance().appContext) {
                this.mContext = CustomLogConfig.getInstance().appContext;
            }

            // configで指定されたログ送信先が本番でなければテスト送信とする
            test = !(CustomLogConfig.getInstance().getLogDestination().equals
                    (CustomLogger.CONFIG_VALUE_LOG_DESTINATION_PRODUCTION));

            // Only a non-empty token reaches addParam; with no token, this wrapper gives the
            // tracker no extra parameter.
            if(CustomLogUtil.isNotEmpty(CustomLogConfig.getInstance().getAccessToken())){
                yjPvLibrary.addParam(CustomLogConfig.getInstance().getAccessToken());
            }
        } catch (Throwable tt) {
            // Renders the full stack trace as text so that errorLog receives it as one string; the
            // same pattern repeats in every method of this class.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }

    }

    /**
     * Package-private; sends an event under the given id with the stored context and test flag.
     */
    void generateEICookie(String eiCallId) {
        try {
            yjPvLibrary.trackEvent(mContext, eiCallId, test);
        } catch (Throwable tt) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }

    }

    /**
     * EI Cookie のセッション ID を取得します。
     *
     *
     * @return EI Cookie のセッションID
     */
    public final String getEICookie() {
        try {
            // When the tracker has no session id, its getAppVersion value is returned in its
            // place; null comes back if either call throws.
            String sessionId = yjPvLibrary.getSessionId();
            if (sessionId == null) {
                sessionId = yjPvLibrary.getAppVersion(mContext);
            }
            return sessionId;
        } catch (Throwable tt) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }
        return null;
    }

    /**
     * PV ログを送信します。
     *
     * @param screenName
     *        スクリーン名
     * @param altName
     *        スクリーン ID
     */
    public final void pvRequest(String screenName, String altName) {
        try {
            // Defaults truncated to false; the three-argument overload already catches everything,
            // so this catch only sees failures of the call itself.
            pvRequest(screenName, altName, false);
        } catch (Throwable t) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            t.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }
    }

    /**
     * PV ログを送信します。
     *
     * @param screenName
     *        スクリーン名
     * @param altName
     *        スクリーン ID
     * @param truncated
     *        切り捨てフラグ
     */
    public final void pvRequest(String screenName, String altName, boolean truncated) {
        try {
            yjPvLibrary.trackPageView(mContext, screenName, altName, truncated, test);
        } catch (Throwable tt) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }
    }

    /**
     * PV ログ送信部品のイベントを扱うためのコールバックを設定します。
     *
     * @param customLogPvRequestListener
     *        PV ログ送信部品からのコールバックを受け取る Listener
     */
    public final void setCustomLogPvRequestListener(CustomLogPvRequestListener customLogPvRequestListener) {
        try {
            // The listener is handed to the tracker as is; its requestFailed converts each
            // TrackingError before calling requestFail.
            yjPvLibrary.setListener(customLogPvRequestListener);
        } catch (Throwable tt) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }
    }

    /**
     * EI Cookie の同期を開始します。
     *
     */
    public final void startEICookieSync() {
        try {
            yjPvLibrary.pauseSession(mContext);
        } catch (Throwable tt) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }
    }

    /**
     * EI Cookie の同期を停止します。
     *
     */
    public final void stopEICookieSync() {
        try {
            yjPvLibrary.stopSession(mContext);
        } catch (Throwable tt) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            tt.printStackTrace(printWriter);
            printWriter.flush();
            CustomLogUtil.errorLog(stringWriter.toString());
        }
    }
}
