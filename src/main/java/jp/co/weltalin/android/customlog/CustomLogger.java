/*
 * Acts as the SDK's singleton front end. start() binds the shared CustomLogConfig and starts it.
 * The logging, flush and common-data methods then first check isStarted(), which needs that config
 * to exist and to report running. Public methods such as flush() and start() catch failures, log
 * them through CustomLogUtil and return false, null or an empty string. The package-private log
 * methods add click, event and view entries through addLog. Overloads without a hierarchy id use
 * the app-wide id as a numeric syncTime when it is numeric, and pass 0 otherwise.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.util.Log;

import jp.co.weltalin.android.customlog.CustomLogUtil.SdkErrorCategory;
import jp.co.weltalin.android.customlog.CustomLogUtil.SdkUsageError;
import jp.co.weltalin.android.customlog.LogEntry.LogType;

import java.util.Observer;
import java.util.Properties;

/**
 * ロガーSDKのエントリーポイントとなるクラスです。
 *
 * <p>
 * <ul>
 * <li>ログ呼び出し時に isStarted() = true になっていない場合呼び出した内容のログが取得できませんのでご注意ください。</li>
 * </ul>
 * </p>
 */
public class CustomLogger {

    /**
     * アクセストークンが存在するかを返します。
     *
     * @return 存在する場合はtrue それ以外はfalse
     */
    public boolean isLogin() {
        // Does not require start(); any Throwable from the token check is read as not logged in.
        try {
            return CustomLogUtil.hasAccessToken();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * logにaccesstokenをセットします。
     */
    public void setAccessToken(String accessToken) {
        // Before start(), the token is dropped without any message, whereas flush() logs the
        // ordering error.
        try {
            // ログイン情報をlogにセットする
            if (isStarted()) {
                customLogPrivate.setAccessToken(accessToken);
            }
        } catch (Throwable tt) {
            CustomLogUtil.logException("CustomLogger.setAccessToken", tt);
        }
    }

    /**
     * logからaccesstokenを削除します。
     */
    public void unsetAccessToken() {
        // Follows the same rule as setAccessToken: the call is ignored silently until the SDK is
        // started.
        try {
            // logからログイン情報を削除する
            if (isStarted()) {
                customLogPrivate.unsetAccessToken();
            }
        } catch (Throwable tt) {
            CustomLogUtil.logException("CustomLogger.unsetAccessToken", tt);
        }
    }

    /**
     * CustomLogger のバージョンを表す文字列です。
     */
    public static final String SDK_RELEASE_VER = "1.2.3";

    /**
     * CustomLogger を識別するための int 型値です。
     */
    public static final int SDK_RELEASE_VERCODE = 10203;

    /**
     * ADVIEW 送信先切り替えのためのFlag。
     */
    public static final Boolean ADVIEW_TESTING = false;

    /**
     * SDK名。
     */
    public static final String SDK_NAME = "CustomLogger";

    // start()_Config_KEY
    @Deprecated
    public static final String CONFIG_KEY_APP_HIERARCHYID = "CONFIG_KEY_APP_HIERARCHYID";
    @Deprecated
    public static final String CONFIG_KEY_APP_NAME = "CONFIG_KEY_APP_NAME";
    @Deprecated
    public static final String CONFIG_KEY_APP_VERSION = "CONFIG_KEY_APP_VERSION";
    public static final String CONFIG_KEY_CUSTOMUSERAGENT = "CONFIG_KEY_CUSTOMUSERAGENT";
    public static final String CONFIG_KEY_LOG_REPORT = "CONFIG_KEY_LOG_REPORT";
    public static final String CONFIG_KEY_LOG_DESTINATION_PRODUCTION = "CONFIG_KEY_LOG_DESTINATION_PRODUCTION";
    public static final String CONFIG_KEY_COMPRESSION = "CONFIG_KEY_COMPRESSION";
    public static final String CONFIG_KEY_SECURE_TRANSPORT = "CONFIG_KEY_SECURE_TRANSPORT";
    public static final String CONFIG_KEY_CONSOLE_LOG = "CONFIG_KEY_CONSOLE_LOG";
    public static final String CONFIG_KEY_FLUSH_INTERVAL_SECONDS = "CONFIG_KEY_FLUSH_INTERVAL_SECONDS";
    public static final String CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS = "CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS";

    // start()_Config_VALUE_
    public static final String CONFIG_VALUE_LOG_DESTINATION_TEST = "test";
    /**
     * CustomLogPvRequest compares the configured destination with this value; any other
     * destination puts its tracker calls in test mode.
     */
    public static final String CONFIG_VALUE_LOG_DESTINATION_PRODUCTION = "production";

    // Log Key/Value
    @Deprecated
    public static final String KEY_HIERARCHYID = "hierarchyId";
    public static final String KEY_LINKDATA = "linkData";
    public static final String KEY_LINKS = "links";

    public static final String KEY_PAGEDATA = "pageData";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_NAME = "name";
    /**
     * These three keys name the entries of each link map built by CustomLogSender.logInView and
     * logOutView.
     */
    public static final String KEY_MODULE = "_cl_module";
    public static final String KEY_LINK = "_cl_link";
    public static final String KEY_POSITION = "_cl_position";
    public static final String KEY_INDEX = "_cl_index";

    /**
     * Not volatile; only the synchronized getInstance() creates it in this class.
     */
    protected static CustomLogger _instance = null;
    /**
     * Static, so every CustomLogger shares it. It is set on the first start() call and is never
     * cleared in this class, so isStarted() and the getters read the same config for all
     * instances.
     */
    private static volatile CustomLogConfig customLogPrivate;

    protected CustomLogger() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances.
     */
    public synchronized static CustomLogger getInstance() {
        if (_instance == null) _instance = new CustomLogger();
        return _instance;
    }

    /**
     * SDK のバージョン文字列を返します。
     *
     * @return SDK のバージョン文字列
     */
    public static String getSdkVersion() {
        return SDK_RELEASE_VER;
    }

    /**
     * SDK のバージョンコードを返します。
     *
     * @return SDK のバージョンコード
     */
    public static int getSdkVersionCode() {
        return SDK_RELEASE_VERCODE;
    }


    /**
     * Returns true for null or a zero-length string; whitespace counts as non-empty.
     */
    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Writes straight to Log.e as two messages: the usage error, and a notice that no logs will be
     * collected.
     */
    private void logActivityEmpty() {
        Log.e(CustomLogger.SDK_NAME, SdkUsageError.USAGE + " " + SdkErrorCategory.MSTPARAM
                + " メソッド start() のパラメータ Context activity は指定必須です。");
        Log.e(CustomLogger.SDK_NAME, "start() メソッドが完了しなかったため、全てのログが取得・送信されません。");
    }

    private void logMustParamEmpty(String tag, String param) {
        CustomLogUtil.logSdkError(SdkUsageError.USAGE, SdkErrorCategory.MSTPARAM, "メソッド " + tag + " のパラメータ "
                + param + " は指定必須です");
    }

    private void logNoHierarchyId(String tag) {
        CustomLogUtil.logSdkError(SdkUsageError.USAGE, SdkErrorCategory.CONFIG, "アプリ共通のHierarchyIdを設定しなかった場合、"
                + "HierarchyIdを引数で指定しない " + tag + " は実行できません。");
    }

    /**
     * Used by every not-started guard below; it builds the message from SDK_NAME and the caller's
     * method tag.
     */
    private void logNotStarted(String tag) {
        Log.e(CustomLogger.SDK_NAME, SdkUsageError.USAGE + " " + SdkErrorCategory.ORDER + " " + CustomLogger.SDK_NAME
                + ".start() を実行してからメソッド " + tag + " を呼んで下さい。");
    }

    /**
     * Observer を登録します。start() 実行前は登録されません。
     *
     * @param observer 登録する Observer
     */
    public void addObserver(Observer observer) {
        // This method has no try/catch, so an exception from the config's addObserver reaches the
        // caller.
        if (!isStarted()) {
            logNotStarted("addObserver()");
            return;
        }
        customLogPrivate.addObserver(observer);
    }

    /**
     * 蓄積されたログを送信します。
     *
     * @return true: 成功時 false: 失敗時
     */
    public boolean flush() {
        try {
            CustomLogUtil.debugLog(SDK_NAME + "のメソッド flush() が呼ばれました。");
            if (!isStarted()) {
                logNotStarted("flush()");
                return false;
            }
            // Sending is left to the config, and its boolean result is returned unchanged.
            return customLogPrivate.flush();
        } catch (Throwable t) {
            CustomLogUtil.logException("CustomLogger.flush", t);
            return false;
        }
    }

    /**
     * デバッグ表示(コンソールログ)状態を返します。
     *
     * @return true: デバッグ表示 ON / false: デバッグ表示 OFF
     */
    public boolean getConsoleLogging() {
        try {
            // Checks the field rather than isStarted(), so the setting can be read once start()
            // has bound the config, even if the config is not running.
            if (customLogPrivate != null) {
                return customLogPrivate.isConsoleLogging();
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * 保持している Application Context を取得します。
     *
     * @return Application Context / 保持していない場合はnull
     */
    public Context getAppContext() {
        try {
            if (customLogPrivate != null) {
                // Reads the config's appContext field directly, without checking isStarted().
                return customLogPrivate.appContext;
            }
        } catch (Throwable t) { }
        return null;
    }

    /**
     * ユーザーエージェントを返します。
     *
     * @return start()実行後はユーザーエージェント / 実行前は空文字
     */
    public String getUserAgent() {
        try {
            if (isStarted()) {
                // The user agent is returned only after start(); before that, and on failure, the
                // result is an empty string.
                return CustomLogUtil.getUserAgent();
            }
        } catch (Throwable t) { }
        return "";
    }

    /**
     * 動作しているCustomLoggerインスタンスのステータスを返します。
     *
     * @return true: CustomLogger現在起動中 / false: CustomLogger現在未起動
     */
    public boolean isStarted() {
        // Started means the shared config exists and its isRunning() returns true.
        if (customLogPrivate == null)
            return false;
        return customLogPrivate.isRunning();
    }

    /**
     * クリックログを追加します。
     *
     * @param syncTime 数値の階層ID
     * @param hierarchyId 階層ID
     * @param pageData ログにセットする追加情報
     * @param params パラメータ
     * @return true: 成功時 false: 失敗時
     */
    boolean logClick(long syncTime, String hierarchyId, CustomLogPageData pageData, CustomLogParamData params) {
        if (!isStarted()) {
            logNotStarted("logClick()");
            return false;
        }

        // These package-private methods have no try/catch, so exceptions from addLog reach the
        // caller; a click passes no links to addLog.
        return customLogPrivate.addLog(LogType.CLICK, syncTime, hierarchyId, pageData, null, params, false);
    }

    /**
     * クリックログを追加します。
     *
     * @param syncTime 数値の階層ID
     * @param pageData ログにセットする追加情報
     * @param params パラメータ
     * @return true: 成功時 false: 失敗時
     */
    boolean logClick(long syncTime, CustomLogPageData pageData, CustomLogParamData params) {
        // Each overload repeats the started check, so the not-started message carries this
        // method's tag before the call is delegated.
        if (!isStarted()) {
            logNotStarted("logClick()");
            return false;
        }
        // Passes null, so addLog gets no explicit hierarchy id and only the syncTime.
        return logClick(syncTime, null, pageData, params);
    }

    /**
     * クリックログを追加します。アプリ共通の階層IDが数値の場合はその値を使います。
     *
     * @param pageData ログにセットする追加情報
     * @param params パラメータ
     * @return true: 成功時 false: 失敗時
     */
    boolean logClick(CustomLogPageData pageData, CustomLogParamData params) {
        if (!isStarted()) {
            logNotStarted("logClick()");
            return false;
        }
        // Example: an app-wide hierarchy id of "2080" gives a syncTime of 2080, while a
        // non-numeric id leaves it at 0.
        long syncTime = 0;
        if (customLogPrivate.isHierarchyIdNumeric()) {
            syncTime = Long.valueOf(customLogPrivate.getHierarchyId()).longValue();
        }

        return logClick(syncTime, pageData, params);
    }

    /**
     * イベントログを追加します。
     *
     * @param eventName ログにセットするイベント名。_cl_action にセットされます。
     * @param syncTime 数値の階層ID
     * @param hierarchyId 階層ID
     * @param pageData ログにセットする追加情報
     * @return true: 成功時 false: 失敗時
     */
    boolean logEvent(String eventName, long syncTime, String hierarchyId, CustomLogPageData pageData) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        }

        // Only null is rejected; an empty event name is still stored as the action.
        if (eventName == null) {
            logMustParamEmpty("logEvent()", "String name");
            return false;
        }

        // A supplied pageData is modified in place, so the caller's object gains the _cl_action
        // entry.
        CustomLogPageData pd = ( pageData == null) ? new CustomLogPageData() : pageData;

        pd._put("_cl_action",eventName);

        // Events pass neither links nor params to addLog.
        return customLogPrivate.addLog(LogType.EVENT, syncTime, hierarchyId, pd, null, null, false);

    }

    /**
     * イベントログを追加します。
     *
     * @param eventName ログにセットするイベント名。
     * @param syncTime 数値の階層ID
     * @param pageData ログにセットする追加情報
     * @return true: 成功時 false: 失敗時
     */
    boolean logEvent(String eventName, long syncTime, CustomLogPageData pageData) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        }
        return logEvent(eventName, syncTime, null, pageData);
    }

    /**
     * イベントログを追加します。アプリ共通の階層IDが数値の場合はその値を使います。
     *
     * @param eventName ログにセットするイベント名。
     * @param pageData ログにセットする追加情報
     * @return true: 成功時 false: 失敗時
     */
    boolean logEvent(String eventName, CustomLogPageData pageData) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        }
        long syncTime = 0;
        // Uses the same rule as logClick: a numeric app-wide id becomes the syncTime, and
        // otherwise it stays 0.
        if (customLogPrivate.isHierarchyIdNumeric()) {
            syncTime = Long.valueOf(customLogPrivate.getHierarchyId()).longValue();
        }

        return logEvent(eventName, syncTime, pageData);
    }

    /**
     * ビューログを追加します。
     *
     * @param name 画面名。空文字でなければ _sn にセットされます。
     * @param syncTime 数値の階層ID
     * @param hierarchyId 階層ID
     * @param pageData ログにセットする追加情報
     * @param links リンク情報
     * @return true: 成功時 false: 失敗時
     */
    boolean logView(String name, long syncTime, String hierarchyId, CustomLogPageData pageData, CustomLogViewList links) {
        if (!isStarted()) {
            logNotStarted("logView()");
            return false;
        }

        // Null is rejected, but an empty name is accepted and simply leaves _sn unset.
        if(name == null) {
            logMustParamEmpty("logView()","String name");
            return false;
        }

        // As in logEvent, a caller's pageData is changed in place when _sn is added.
        CustomLogPageData pd = (pageData == null) ? new CustomLogPageData() : pageData;

        if (!name.equals("")) pd._put("_sn",name);

        // Stored as LINKVIEWS together with the links list; views pass no params.
        return customLogPrivate.addLog(LogType.LINKVIEWS, syncTime, hierarchyId, pd, links, null, false);
    }

    /**
     * ビューログを追加します。
     *
     * @param name 画面名
     * @param syncTime 数値の階層ID
     * @param pageData ログにセットする追加情報
     * @param links リンク情報
     * @return true: 成功時 false: 失敗時
     */
    boolean logView(String name, long syncTime, CustomLogPageData pageData, CustomLogViewList links) {
        if (!isStarted()) {
            logNotStarted("logView()");
            return false;
        }
        return logView(name, syncTime, null, pageData, links);
    }

    /**
     * ビューログを追加します。アプリ共通の階層IDが数値の場合はその値を使います。
     *
     * @param name 画面名
     * @param pageData ログにセットする追加情報
     * @param links リンク情報
     * @return true: 成功時 false: 失敗時
     */
    boolean logView(String name, CustomLogPageData pageData, CustomLogViewList links) {
        if (!isStarted()) {
            logNotStarted("logView()");
            return false;
        }
        long syncTime = 0;
        // A numeric app-wide id becomes the syncTime; any other id gives 0.
        if (customLogPrivate.isHierarchyIdNumeric()) {
            syncTime = Long.valueOf(customLogPrivate.getHierarchyId()).longValue();
        }

        return logView(name, syncTime, pageData, links);
    }

    /**
     * アプリ共通の HierarchyId を返します。
     *
     * @return アプリ共通の HierarchyId / 未起動時は空文字
     */
    @Deprecated
    public String getAppHierarchyId() {
        try {
            // Returns the config's id without checking isStarted(); before the config is bound, or
            // on failure, the result is an empty string.
            if (customLogPrivate != null) return customLogPrivate.getHierarchyId();
        } catch (Throwable t) {}
        return "";
    }

    /**
     * 共通データエリアに値をセットします。
     * 共通データエリアに値をセットすることによって、値セット後の全てのログにそのKey/Value がセットされるようになります。
     *
     * @param key 利用するKey。
     * @param value セットするValue。
     * @return true: セット成功 / false: セットされず(SDKが起動していない/無効なkey)
     */
    public boolean setValueToCommonData(String key, String value) {
        try {
            CustomLogUtil.debugLog("CustomLoggerのメソッド setValueToCommonData() が呼ばれました");
            if (!isStarted()) {
                this.logNotStarted("setValueToCommonData()");
                return false;
            }

            // A key that CustomLogKeyFilter rejects returns false without any log message.
            if (!CustomLogKeyFilter.isValidKey(key)) return false; //invalid keyの判定

            return customLogPrivate.setValueToCommonData(key, value);
        } catch (Exception ex) {
            // Only Exception is caught here, so an Error thrown in the try block reaches the
            // caller, unlike the Throwable catches in the other methods.
            CustomLogUtil.logException("CustomLogger.setValueToCommonData", ex);
            return false;
        }
    }

    /**
     * 共通データエリアから値を削除します。
     *
     * @param key 削除するKey
     * @return true: 削除成功 / false: 削除されず
     */
    public boolean unsetValueFromCommonData(String key) {
        try {
            CustomLogUtil.debugLog("CustomLoggerのメソッド unsetValueFromCommonData() が呼ばれました");
            if (!isStarted()) {
                this.logNotStarted("unsetValueFromCommonData()");
                return false;
            }

            // Unlike setValueToCommonData, the key is not checked by CustomLogKeyFilter before
            // removal.
            return customLogPrivate.unsetValueFromCommonData(key);
        } catch (Throwable t) {
            CustomLogUtil.logException("CustomLogger.unsetValueFromCommonData", t);
            return false;
        }
    }

    /**
     * config を読み込み、ロガーの動作を開始します。アプリから1度だけ実行して下さい。
     *
     * @param activity Context。nullの場合は開始しません。
     * @param config 設定
     * @return true: 成功時 false: 失敗時
     */
    public boolean start(Context activity, Properties config) {

        try {

            // The config is bound before the null-context check, so even a call that fails there
            // leaves customLogPrivate set for the getters.
            if (customLogPrivate == null) {
              customLogPrivate = CustomLogConfig.getInstance();
            }

            // 2重起動をチェック
            if (!customLogPrivate.isRunning()) {

                // The context is checked only when the SDK is not already running; a second call
                // reports the ordering error even when the context is null.
                if (null == activity) {
                    this.logActivityEmpty();
                    return false;
                }

                // Any exception from this call is logged and gives false; otherwise start()
                // returns true.
                customLogPrivate.start(activity, config);
            } else {
                CustomLogUtil.logSdkError(SdkUsageError.USAGE, SdkErrorCategory.ORDER, "CustomLogger.start()"
                        + " はアプリから1度だけ実行して下さい。");
                // A second call while the SDK is running changes nothing and returns false.
                return false;
            }

        } catch (Throwable t) {
            CustomLogUtil.logException("CustomLogger.start", t);
            return false;
        }
        return true;
    }

}
