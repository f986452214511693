/*
 * Keeps one process-wide Config in a static field and exposes it through a singleton facade.
 * start() creates the Config on first use and starts it once with an Android Context and
 * Properties. The view, event and click methods check their inputs, build a YSSensPageParams with
 * marker keys, and take the space ID from the Config when none is passed. They then hand the
 * result to Config.dispatch with an EventDispatcher.EventType. Token, batch-parameter, flush and
 * observer calls are guarded hand-offs to the same Config. Most failures are logged and turned
 * into false, "" or null rather than thrown.
 */
package jp.co.weltalin.android.yssens;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

/**
 * Instances hold no state of their own; everything lives in the static yssp, so every instance,
 * including ones built by subclasses through the protected constructor, works on the same Config.
 */
public class YSmartSensor
{
    /**
     * Key names meant for the Properties given to start(); the value of each constant is identical
     * to its own name.
     */
    public static final String CONFIG_KEY_LOG_REPORT        = "CONFIG_KEY_LOG_REPORT";
    public static final String CONFIG_KEY_CONSOLE_LOG       = "CONFIG_KEY_CONSOLE_LOG";
    public static final String CONFIG_KEY_CUSTOMUSERAGENT   = "CONFIG_KEY_CUSTOMUSERAGENT";
    public static final String CONFIG_KEY_COMPRESSION       = "CONFIG_KEY_COMPRESSION";
    public static final String CONFIG_KEY_YQL_SERVER_PRODUCTION
                                                            = "CONFIG_KEY_YQL_SERVER_PRODUCTION";
    /**
     * Values paired by name with CONFIG_KEY_YQL_SERVER_PRODUCTION; nothing in this class reads
     * them.
     */
    public static final String CONFIG_VALUE_YQL_SERVER_PRODUCTION
                                                            = "production";
    public static final String CONFIG_VALUE_YQL_SERVER_STAGING
                                                            = "staging";

    @Deprecated
    public static final String CONFIG_KEY_APP_NAME          = "CONFIG_KEY_APP_NAME";

    @Deprecated
    public static final String CONFIG_KEY_APP_VERSION       = "CONFIG_KEY_APP_VERSION";
    public static final String CONFIG_KEY_APP_SPACEID       = "CONFIG_KEY_APP_SPACEID";
    public static final String CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS
                                                            = "CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS";
    public static final String CONFIG_KEY_FLUSH_FREQUENCY_SECONDS
                                                            = "CONFIG_KEY_FLUSH_FREQUENCY_SECONDS";
    public static final String CONFIG_KEY_YQL_DEBUG         = "CONFIG_KEY_YQL_DEBUG";
    public static final String CONFIG_KEY_SECURE_TRANSPORT  = "CONFIG_KEY_SECURE_TRANSPORT";

    @Deprecated
    public static final String CONFIG_VALUE_YQL_SERVER_DEVELOPMENT
                                                            = "development";

    /**
     * Some keys share a value: KEY_SEC and KEY_SECTION are both "sec", and KEY_SECTION_LINK and
     * KEY_SLK are both "slk", so either name yields the same map key.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_SPACEID = "spaceId";
    public static final String KEY_SEC = "sec";
    public static final String KEY_LINKS = "links";
    public static final String KEY_POS = "pos";
    public static final String KEY_MOD = "mod";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_KEYS = "keys";
    public static final String KEY_SECTION = "sec";
    public static final String KEY_SECTION_LINK = "slk";
    public static final String KEY_SECTION_LINK_PARAM = "_p";
    public static final String KEY_LINKDATA = "linkData";
    public static final String KEY_SLK = "slk";

    /**
     * Null until the first start() call; volatile so threads that only read it through isStarted()
     * or the getters see the reference once it is set.
     */
    private static volatile Config yssp;
    /**
     * Written only inside the synchronized getInstance(), so concurrent first calls cannot create
     * two instances through that path.
     */
    protected static YSmartSensor _instance;

    /**
     * シングルトンインスタンスを生成および取得します。
     * @return YSmartSensor
     */
	public static synchronized YSmartSensor getInstance()
	{
		if (null == _instance) {
			_instance = new YSmartSensor();
		}
		
    	return _instance;
	}

    protected YSmartSensor(){}

    /**
     * SDKバージョン名
     */
    public static final String SDK_RELEASE_VER = "3.17.2";

    /**
     * SDKバージョンコード
     */
    public static final int SDK_RELEASE_VERCODE = 46;

    /**
     * SDK名
     */
    public static final String SDK_NAME = "SmartSensor";

    /**
     * SDKバージョン取得します。
     * @return String (SDKバージョン)
     */
    public static String getSdkVersion()
    {
        return YSmartSensor.SDK_RELEASE_VER;
    } 

    /**
     * SDKバージョンコードを取得します。
     * @return int (SDKバージョンコード)
     */
    public static int getSdkVersionCode()
    {
        return YSmartSensor.SDK_RELEASE_VERCODE;
    } 

    public static final Boolean ADVIEW_TESTING = false;

    /**
     * SmartSensorを開始します。アプリから1度だけ実行してください。
     * @param context Context（必須）
     * @param config アプリ共通のConfiguration
     * @return boolean（true-開始した）
     */
    public boolean start(Context context, Properties config)
    {
        try
        {
            // The Config is created at most once per process. If a start fails on a null context,
            // yssp stays non-null but not started, so a later start() with a real Context goes on
            // to start it.
            if (null == yssp)
            {
                yssp = Config.create();
            }

            if (!yssp.isStarted())
            {
                // The null check comes after the started check, so a second call with a null
                // context still gets the "call start only once" message and returns false.
                if(context == null) {
                    logActivityEmpty();
                    return false;
                }
                yssp.start(context, config);
                return true;

            } else {
                SensorUtil.log(SensorUtil.LogLevel.USAGE, SensorUtil.LogCategory.ORDER,
                        "YSmartSensor.start() はアプリから1度だけ実行して下さい。");
                return false;
            }
        }
        catch (Throwable e)
        {
            // Any Throwable, including an Error thrown from Config.start, is logged here and ends
            // in false.
            SensorUtil.log("YSmartSensor.start", e);
        }
        return false;
    }

    /**
     * @return 初期化が終わってるか
     */
    public boolean isStarted()
    {
        // Before the first start() there is no Config to ask, so this is the only way the facade
        // reports "not started" without touching yssp.
        if (yssp == null) return false;
        
        return yssp.isStarted();
    }

    /**
     * ページ送信（ページビューの送信）<br>
     * アプリ共通のSpaceIDを使います。
     *
     * @param screenName String（画面の固有名）
     * @param params ページビュー送信の拡張オプション（nullなら無視する）
     * @param listener ビュー送信のリスナー
     * @return 送信完了
     */
    boolean logView(String screenName, YSSensPageParams params, ViewTracker listener)
    {
        if (!isStarted())
        {
            logNotStarted("logView()");
            return false;
        }
        // The shared ID is stored as a String; it is turned into a long and unboxed for the
        // overload below, which checks isStarted() again before dispatching.
        if (!yssp.hasSpaceId()) {
            logNoSpaceID("logView()");
            return false;
        }
        return logView(screenName, Long.valueOf(yssp.getSpaceId()), params, listener);
    }

    /**
     * ページ送信（ページビューの送信）
     *
     * @param screenName String（画面の固有名）
     * @param spaceId long（対象アプリ固有のSpace ID）
     * @param params ページビュー送信の拡張オプション（nullなら無視する）
     * @param listener ビュー送信のリスナー
     * @return boolean（true-送信完了）
     */
    boolean logView(String screenName, long spaceId, YSSensPageParams params, ViewTracker listener)
    {
        if (!isStarted())
        {
            logNotStarted("logView()");
            return false;
        }
        if (screenName == null) {
            logMustParamEmpty("logView()", "String name");
            return false;
        }
        // A null params is replaced by a fresh object; a caller-supplied object is itself the one
        // passed to _put below.
        if (params == null) {
            params = new YSSensPageParams();
        }
        // A null name is rejected above, but an empty one is accepted and simply adds no "_sn"
        // entry. For example, logView("", id, null, l) dispatches an otherwise empty params.
        if (!screenName.equals(""))
        {
        	params._put("_sn", screenName);
        }
        // The view listener goes in the view slot and the click slot is null; the final argument
        // is false here, unlike logEventRealtimeLogin, which passes true.
        return yssp.dispatch(EventDispatcher.EventType.LINKVIEWS, spaceId, params, listener, null, false);
    }
    /**
     * イベント送信。<br>
     * アプリ共通のSpaceIDを使います。
     * @param name String（操作内容の固有名）
     * @param ysp ページビュー送信の拡張オプション（nullなら無視する）
     * @return boolean（true-送信完了）
     */
    boolean logEvent(String name, YSSensPageParams ysp)
    {
        if (!isStarted())
        {
            logNotStarted("logEvent()");
            return false;
        }
        
        if (!yssp.hasSpaceId()) {
            logNoSpaceID("logEvent()");
            return false;
        }
        return logEvent(name,  Long.valueOf(yssp.getSpaceId()), ysp);
    }

    /**
     * イベント（アクション送信）
     * @param name String（操作内容の固有名）
     * @param spaceId long（対象アプリ固有のSpace ID）
     * @param ysp ページビュー送信の拡張オプション（nullなら無視する）
     * @return boolean（true-送信完了）
     */
    boolean logEvent(String name, long spaceId, YSSensPageParams ysp)
    {
        if (!isStarted())
        {
            logNotStarted("logEvent()");
            return false;
        }
        if (name == null) {
            logMustParamEmpty("logEvent()", "String name");
            return false;
        }
        if (ysp == null) {
            ysp = new YSSensPageParams();
        }

        // "_E" is always set, even to an empty name, because only null is rejected above.
        ysp._put("_E", name);
        // Events carry no listener, so both listener slots are null.
        return yssp.dispatch(EventDispatcher.EventType.EVENT, spaceId, ysp, null, null, false);
    }
    /**
     * 一括送信イベント（アクション送信）<br>
     * 一括送信が必要な場合に使います。
     * @param name String（操作内容の固有名）
     * @param array Map(各パラメーターを格納する配列)
     * @return boolean（true-送信完了）
     */
    public boolean logEventRealtime(String name, List<Map<String,String>> array) {
        // There is no isStarted check here. Before start, yssp is null and the resulting exception
        // is logged, and false is returned. A SpaceID that Long.parseLong cannot
        // read also ends in false.
        try {
            List<BaseParams> paramlist = new ArrayList<BaseParams>();
            // A null or empty list still sends one item carrying only "_E".
            if (array == null || array.size() == 0) {
                    BaseParams bpItem = new YSSensPageParams();
                    bpItem._put("_E", name);
                    paramlist.add(bpItem);
                    return yssp.dispatch(EventDispatcher.EventType.EVENT, Long.parseLong(yssp.getSpaceId()), paramlist);
            }
            // Each map becomes its own params item with "_E" added before the map entries. For
            // example, two maps give a list of two items dispatched in one call through the list
            // overload. A null map in the list throws inside the loop and ends in false.
            int cnt = array.size();
            for (int pos=0; pos<cnt; pos++) {
                BaseParams bpItem = new YSSensPageParams();
                bpItem._put("_E", name);
                for (Map.Entry<String, String> entry : array.get(pos).entrySet()) {
                    bpItem._put(entry.getKey(), entry.getValue());
                }
                paramlist.add(bpItem);
            }
            return yssp.dispatch(EventDispatcher.EventType.EVENT, Long.parseLong(yssp.getSpaceId()), paramlist);

        } catch (Throwable e) {
            SensorUtil.log("YSmartSensor.logEventRealtime", e);
            return false;
        }
    }

    /**
     * リアルタイムイベント（アクション送信）
     * @param name String（操作内容の固有名）
     * @param cookieparam パラメーターを格納する配列
     * @return boolean（true-送信完了）
     */
    public boolean logEventRealtimeLogin(String name, HashMap<String, String> cookieparam) {
        try {
            YSSensPageParams bpItem = new YSSensPageParams();
            bpItem._put("_E", name);
            // A null cookieparam throws here, and the catch below turns that into false.
            for (Map.Entry<String, String> entry : cookieparam.entrySet()) {
                bpItem._put(entry.getKey(), entry.getValue());
            }
            // Sends a single params item rather than a list, and is the one dispatch in this class
            // whose final argument is true.
            return yssp.dispatch(EventDispatcher.EventType.EVENT, Long.parseLong(yssp.getSpaceId()), bpItem, null, null, true);

        } catch (Throwable e) {
            SensorUtil.log("YSmartSensor.logEventRealtimeLogin", e);
            return false;
        }
    }

    /**
     * ログイン状態か確認する。
     * @return true: ログイン中
     */
    public boolean isLogin() {
        try {
            // Does not depend on start(); any Throwable from SensorUtil is swallowed and reported
            // as not logged in.
            return SensorUtil.isLogin();
        }
        catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * ログイン情報を設定してください。
     * 
     * @param accessToken アクセストークン
     */
    public void setAccessToken(String accessToken) {
        try {
            // Before start() the token is silently dropped, with no "not started" log, unlike
            // flush() or setBatchParam().
            if (isStarted())
                yssp.setAccessToken(accessToken);
        }
        catch (Throwable e) {
            SensorUtil.log("YSmartSensor.setAccessToken", e);
        }
    } 
    /**
     * ログイン情報を解除してください。
     */
    public void unsetAccessToken() {
        try {
            if (isStarted()) 
                yssp.unsetAccessToken();
        }
        catch (Throwable e) {
            SensorUtil.log("YSmartSensor.unsetAccessToken", e);
        }
    }

    /**
     * ログ送信を行います。
     * @return true: フラッシュ成功
     */
    public boolean flush() 
    {
        try 
        {
            // Logged before the started check, so every call is recorded even when it then fails.
            SensorUtil.log("YSmartSensorのメソッド flush() が呼ばれました。");
            if (isStarted()) {
                return yssp.flush();
            } else {
                logNotStarted("flush()");
            }
        }
        catch (Throwable e) 
        {
            SensorUtil.log("YSmartSensor.flush", e);
        }
        return false;
    }

    /**
     * User-Agentを取得してください。
     *
     * @return User-Agentの値が帰ります事前にstart()を実行してください。
     */
    public String getUserAgent() 
    {
        try
        {
            if (isStarted()) {
                // Both the not-started path and a failure give "", so callers never get null from
                // this method.
                return SensorUtil.getUserAgent();
            } else {
                return "";
            }
        } 
        catch (Throwable e)
        {
        }
        return "";
    }

    public Context getAppContext()
    {
        try
        {
            // Reads the field directly and only needs yssp to exist, not to be started, so after a
            // start() that failed on a null context this can still return the Config's value.
            if (yssp != null) return yssp.appContext;
        }
        catch (Throwable e) {}
        return null;
    }

    /**
     * @return アプリ共通のSpaceID
     */
    public String getAppSpaceId()
    {
        try
        {
            // Returns "" when no Config exists; otherwise it returns whatever the Config holds,
            // without checking hasSpaceId().
            if (yssp != null) return yssp.getSpaceId();
        }
        catch (Throwable e) {}
        return "";
    }

    /**
     * @return コンソールログ出力の設定
     */
    public boolean getConsoleLogging()
    {
        try
        {
            if (yssp != null) return yssp.getConsoleLogging();
        }
        catch (Throwable e) {}
        return false;
    }
    /**
     * 端末共通一括送信パラメーター情報を設定してください。
     *   @return true: セット完了
     */
    public boolean setBatchParam(String key, String value) {
        try {
            SensorUtil.log("YSmartSensorのメソッド setBatchParam() が呼ばれました");
            if (isStarted()) {
                return yssp.setBatchParam(key,value);
            } else {
                logNotStarted("setBatchParam()");
            }
        } catch (Exception e) {
            SensorUtil.log("YSmartSensor.setBatchParam", e);
        }
        return false;
    }

    /**
     * セットされた端末共通一括送信パラメーター情報を解除してください。
     * @param key キーを設定
     * @return true: 削除完了
     */
    public boolean unsetBatchParam(String key) {
        try {
            SensorUtil.log("YSmartSensorのメソッド unsetBatchParam() が呼ばれました");
            if (isStarted()) {
                return yssp.unsetBatchParam(key);
            } else {
                logNotStarted("unsetBatchParam()");
            }
        } catch (Throwable e) {
            SensorUtil.log("YSmartSensor.unsetBatchParam", e);
        }
        return false;
    }

    /**
     * Observerを登録します。
     * @param observer observerを実装したclass
     */
    public void addObserver(Observer observer)
    {
        // No try/catch: anything thrown by Config.addObserver reaches the caller.
        if (!isStarted())
        {
            logNotStarted("addObserver()");
            return;
        }
        
        yssp.addObserver(observer);
    }

    /**
     * リンククリック送信
     * @param spaceId long（対象アプリ固有のSpace ID）
     * @param ysp ページビュー送信の拡張オプション
     * @param listener クリック送信のリスナー
     * @return boolean（true-送信完了）
     */
    boolean logClick(long spaceId, YSSensPageParams ysp, ClickTracker listener) {
        if (!isStarted())
        {
            logNotStarted("logClick()");
            return false;
        }
        
        // ysp is passed on unchanged, including null, because this path does not create a default
        // params the way logView and logEvent do.
        return yssp.dispatch(EventDispatcher.EventType.CLICK, spaceId, ysp, null, listener, false);
    }

    /**
     * リンククリック送信（アプリ共通のSpaceIDを使います）
     * @param ysp ページビュー送信の拡張オプション
     * @param listener クリック送信のリスナー
     * @return boolean（true-送信完了）
     */
    boolean logClick(YSSensPageParams ysp, ClickTracker listener) {
        if (!isStarted())
        {
            logNotStarted("logClick()");
            return false;
        }
        
        if (!yssp.hasSpaceId()) {
            logNoSpaceID("logClick()");
            return false;
        }

        // Uses the shared space ID and goes through the overload above, so the started check runs
        // twice.
        return logClick(Long.valueOf(yssp.getSpaceId()), ysp, listener);
    }
    /**
     * True for null or "", so callers can test both cases with one call.
     */
    static boolean isEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Written with Log.e directly under the "YSmartSensor" tag, followed by a second line saying
     * that no logs will be collected or sent because start() did not finish.
     */
    private void logActivityEmpty() {
        Log.e("YSmartSensor", SensorUtil.LogLevel.USAGE + " " + SensorUtil.LogCategory.MSTPARAM
                + " メソッド start() のパラメータ Context activity は指定必須です。");
        Log.e("YSmartSensor", "start() メソッドが完了しなかったため、全てのログが取得・送信されません。");
    }

    private void logMustParamEmpty(String methodName, String field) {
        SensorUtil.log(SensorUtil.LogLevel.USAGE, SensorUtil.LogCategory.MSTPARAM,
                "メソッド " + methodName + " のパラメータ " + field + " は指定必須です");
    }

    private void logNoSpaceID(String methodName) {
        SensorUtil.log(SensorUtil.LogLevel.USAGE, SensorUtil.LogCategory.CONFIG,
                "アプリ共通のSpaceIDを設定しなかった場合、SpaceIDを引数で指定しない " + methodName
                + " は実行できません。");
    }
    /**
     * Also goes straight to Log.e, and names the method that was called before start() so the
     * message points at the misordered call.
     */
    private void logNotStarted(String methodName) {
        Log.e("YSmartSensor", SensorUtil.LogLevel.USAGE + " " + SensorUtil.LogCategory.ORDER
                + " YSmartSensor.start() を実行してからメソッド " + methodName + " を呼んで下さい。");
    }
}
