/*
 * A process-wide singleton that turns received link URLs into app deep links, runs deferred-link
 * lookups, remembers the intent the app was opened with so it can return there, and sends log
 * events. getInstance must run first: it fills the shared context, configuration and
 * collaborators, and several methods use them without null checks. replaceAppScheme checks its
 * input, asks the map manager for a matching entry, and on a match builds, logs and launches the
 * deep link, reporting each outcome through the listener. setApproach stores a received intent as
 * history, which historyBack relaunches once and then clears.
 */
package jp.co.weltalin.approach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.co.weltalin.approach.data.DeeplinkMapData;
import jp.co.weltalin.approach.exception.ApproachException;
import jp.co.weltalin.approach.exception.ApproachNoMatchException;
import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.URLUtil;

/**
 * Approach SDK
 * こんな感じで使えます
 * <p>
 * シチュエーション１：アプリで受け取ったApproachリンクを解決してApproach対応アプリを起動したい
 * <p>
 * => Approach.getInstance(context).replaceAppScheme();
 * <p>
 * シチュエーション２：Deferredリンクを解決してアプリを起動したい
 * <p>
 * => Approach.getInstance(context).execDeferredDeepLinking()
 */
public final class Approach {

    /**
     * ブラウザの履歴を設定しないオプション。
     */
    public static final int OPT_APP_OPEN = 1;

    /**
     * ブラウザの履歴を設定するオプション。
     */
    public static final int OPT_STORE_OPEN = 2;

    /**
     * ブラウザで遷移先のストアに行くオプション。ストア対応URLがある場合はそちらをオープンする。
     */
    public static final int OPT_STORE_DEFERRED_OPEN = 4;

    /**
     * deeplinkのクエリパラメータ名
     */
    public static final String ULT_DEEPLINK_PARAM = "deeplink";

    private static final String TAG = "Approach";
    /**
     * The one shared instance; every field stays null until the first getInstance call fills it.
     */
    private static final Approach INSTANCE = new Approach();
    /**
     * Declared after INSTANCE, so static initialization has already created the instance by the
     * time getClass is called on it here.
     */
    private static final String LOG_TAG = INSTANCE.getClass().getName();
    /**
     * 60 * 60 * 24 = 86400 seconds; used when a caller gives no cache expiry to replaceAppScheme
     * or prepareReplaceAppScheme.
     */
    static final int MAP_CACHE_EXPIRE_DEFAULT_SEC = 60 * 60 * 24; // 24 h.
    private Context mContext;
    private ApproachConfiguration mConfig;
    private ApproachHistory mApproachHistory;
    private ApproachSmartSensorSender mApproachSmartSensorSender;
    private ApproachInstallDeeplinkIdManager mApproachInstallDeeplinkIdManager;
    private DeferredService mDeferredService;
    private DeeplinkMapManager mDeeplinkMapManager;
    private AppLauncher mLauncher;
    private ApproachBrowserDeferredListener mBrowserDeferredListener;

    private Approach() {
        mContext = null;
        mConfig = null;
        mApproachHistory = null;
        mApproachSmartSensorSender = null;
        mApproachInstallDeeplinkIdManager = null;
        mDeferredService = null;
        mDeeplinkMapManager = null;
        mLauncher = null;
    }

    /**
     * Deeplinkを実行する
     *
     * @param srcUrlStr
     * @param res
     * @param opt
     * @param param
     * @param idToken
     * @param refreshToken
     * @param listener
     */
    private void executeDeepLink(final String srcUrlStr, final DeeplinkMapData res, final Integer opt,
                                 final ApproachParam param, final String idToken, final String refreshToken,
                                 final ApproachListener listener) {
        // The URI is built once, so the same value is both logged and launched.
        final Uri deepLinkUri = createDeepLinkUri(res.getDeeplink(), srcUrlStr, param);

        // Collaborators from Injection are null-checked before use here; with no sender the launch
        // still happens without logging.
        if (mApproachSmartSensorSender != null) {
            mApproachSmartSensorSender.sendApproachSrcLogNormalInfo(mContext, opt, param, idToken, refreshToken,
                    res.getIdentifier(), res.getMapId(), deepLinkUri);
        }

        try {
            // Launcher failures of type ApproachException reach the listener instead of
            // propagating; other exception types are not caught here.
            mLauncher.executeDeepLink(deepLinkUri, res, opt, idToken, refreshToken, listener);
        } catch (ApproachException e) {
            listener.onError(e);
        }

    }

    /**
     * Approach SDKの設定値を取得する
     *
     * @return {ApproachConfiguration}
     */
    public static ApproachConfiguration getConfig() {
        // Returns null until getInstance has run at least once.
        return INSTANCE.mConfig;
    }

    public static Approach getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Uri にAppscheme変換用のパラメータが含まれるかを返す。
     *
     * @param uri
     * @return
     */
    public static boolean hasSrc(Uri uri) {
        // True only when the extracted Approach parameters contain a "src" key; its value is not
        // checked.
        final Map<String, String> res = URLUtil.extractApproachQueryParams(uri);
        return res.containsKey("src");
    }

    /**
     * Uri からApproach変換用のクエリパラメータを取り出す。
     *
     * @param uri
     * @return
     */
    @Deprecated
    public static Map<String, String> parseApproachQueryParams(Uri uri) {
        return URLUtil.extractApproachQueryParams(uri);
    }

    /**
     * 履歴が存在するかを返す。
     *
     * @return 履歴が存在する場合はtrue、存在しない場合はfalse
     */
    public boolean canHistoryBack() {
        // No stored history, for example after clearHistory or a completed historyBack, means
        // there is nothing to return to.
        if (mApproachHistory == null) {
            return false;
        }
        // Built with null params only to test it; unlike historyBack, this check leaves the stored
        // history in place.
        final Intent historyBackIntent = mApproachHistory.getHistoryBackIntent(null);
        if (historyBackIntent == null || !IntentUtil.canOpenApp(mContext, historyBackIntent)) {
            return false;
        }
        return true;
    }

    /**
     * 履歴情報を削除する。
     */
    public void clearHistory() {
        // Clears the stored data and then drops the reference, so canHistoryBack and historyBack
        // report no history afterwards.
        if (mApproachHistory != null) {
            // 前回情報を削除する
            mApproachHistory.clearHistoryBackIntentData();
            mApproachHistory = null;
        }
    }

    /**
     * 変換用URIからアプリ起動用のDeepLinkURIを生成
     *
     * @param deepLinkBaseUri
     * @param srcUrlStr
     * @param param
     * @return
     */
    protected Uri createDeepLinkUri(final Uri deepLinkBaseUri, final String srcUrlStr,
                                    final ApproachParam param) {
        String referer = null;
        String doneUrl = null;
        Map<String, String> optParams = null;

        // param may be null when replaceAppScheme had no ApproachParam; then no optional params or
        // done URL are added.
        if (param != null) {
            optParams = param.getOptParams();
            doneUrl = param.getDoneUrl();
        }
        // An empty done URL is turned into null so it is handled the same as an absent one.
        if (TextUtils.isEmpty(doneUrl) == true) {
            doneUrl = null;
        }

        // The configured default referer is used only if it is a valid URL string and an installed
        // app can open it; otherwise referer stays null.
        final String configReferer = mConfig.getDefaultReferer();
        if (URLUtil.isValidURLString(configReferer) && IntentUtil
                .canOpenApp(mContext, Uri.parse(configReferer))) {
            referer = configReferer;
        }

        // URLUtil composes the final URL from the base deep link, the source URL, optional params,
        // done URL, the chosen referer, and the referer IntentUtil reads from the context.
        final String url = URLUtil
                .addQueryStringToDeepLinkUrl(deepLinkBaseUri, srcUrlStr, optParams,
                        doneUrl, referer, 0, IntentUtil.getReferer(mContext));
        return Uri.parse(url);
    }

    /**
     * [Standalone opening]
     * Deferredリンクを解析する。
     *
     * @param expiration タイムスタンプがこの時間より前のものは無視する（秒単位）
     * @param listener   コンプリートコールバック
     */
    public void execDeferredDeepLinking(final String apiToken, Integer expiration,
                                        final ApproachDeferredListener listener) {
        // A null expiration falls back to the configuration default of 600 seconds.
        if (expiration == null) {
            expiration = mConfig.getDeferredDefaultExpiration();
        }
        // The deferred service reports the outcome through the given listener.
        mDeferredService.fetch(apiToken, expiration, listener);
    }

    /**
     * [Browser opening]
     * Deferredリンクを解析する。
     *
     * @param srcUrlStr  フォールバックURL
     * @param expiration タイムスタンプがこの時間より前のものは無視する（秒単位）
     */
    public void execDeferredDeepLinkingWithBrowser(final String srcUrlStr, Integer expiration) {
        // Delegates with an empty referer.
        execDeferredDeepLinkingWithBrowser(srcUrlStr, expiration, "");
    }

    /**
     * インストールに紐づくDeeplinkごとのparamパラメータを取得する。
     *
     * @return deeplinkIds
     */
    public HashMap<String, String> getDeeplinkIds() {

        // Returns null, not an empty map, when no install-ID manager was provided.
        if (mApproachInstallDeeplinkIdManager == null) {
            return null;
        }

        return mApproachInstallDeeplinkIdManager.getInstallDeeplinkIds();
    }

    public boolean historyBack(final Activity activity) {
        return historyBack(activity, null);
    }

    /**
     * 変換のためにリダイレクターからマップ情報をあらかじめ取得しておく
     *
     * @param domains
     */
    public void prepareReplaceAppScheme(List<String> domains) {
        prepareReplaceAppScheme(domains, MAP_CACHE_EXPIRE_DEFAULT_SEC);
    }

    /**
     * API/
     * ApproachParamなし
     * SrcURLを変換して実行
     *
     * @param srcUrlStr
     * @param opt
     * @param listener
     */
    public void replaceAppScheme(final String srcUrlStr, final Integer opt,
                                 final ApproachListener listener) {
        replaceAppScheme(srcUrlStr, opt, null, listener);
    }

    /**
     * リダイレクターのマップ情報キャッシュをクリアする
     */
    public void resetAppSchemeCache() {
        mDeeplinkMapManager.resetMapCache();
    }

    /**
     * ログ送信
     *
     * @param event 送信するイベント
     */
    public void sendEvent(final ApproachEvent event) {
        // Events are dropped silently when there is no install-ID manager or it has no IDs.
        if (mApproachInstallDeeplinkIdManager == null) {
            return;
        }

        final ApproachEvent installDeeplinkIds =
                mApproachInstallDeeplinkIdManager.getInstallDeeplinkIds();
        if (installDeeplinkIds == null) {
            return;
        }

        // Starts from a copy of the install IDs and overlays the caller's event, so the event's
        // keys win: IDs with ap_event "" plus an event with ap_event "purchase" send "purchase".
        final ApproachEvent sendEvent = new ApproachEvent(installDeeplinkIds);
        sendEvent.putAll(event);

        if (mApproachSmartSensorSender != null) {
            mApproachSmartSensorSender.sendApproachCustomLogInfo(sendEvent, mContext);
        }
    }

    /**
     * [Organic Install Logging]
     * Approach経由ではないオーガニック流入でストアからアプリをインストールする際のAPI。
     */
    public void sendOrganicInstallLog() {
        if (mApproachInstallDeeplinkIdManager != null) {
            // The organic install ID is recorded first, so the read on the next line already
            // includes it.
            mApproachInstallDeeplinkIdManager.setOrganicInstallDeeplinkId();

            final ApproachEvent installDeeplinkIds =
                    mApproachInstallDeeplinkIdManager.getInstallDeeplinkIds();
            installDeeplinkIds.setEventName("install");
            // sendEvent reads the install IDs again and overlays this map, whose event name is now
            // "install".
            sendEvent(installDeeplinkIds);
        }
    }

    /**
     * Activityから受け取ったIntentのApproach情報をセットする。
     * このメソッドでApproach情報をIntentにセットし、次回のhistoryBackメソッド呼び出しに備える。
     * <p>
     * AndroidManifestに以下を設定する（[YOUR_SCHEME]には開発者独自のトークンが入る）
     * <intent-filter>
     * <action android:name="android.intent.action.VIEW" />
     * <category android:name="android.intent.category.DEFAULT" />
     * <category android:name="android.intent.category.BROWSABLE" />
     * <data android:scheme="[YOUR_SCHEME]" />
     * </intent-filter>
     *
     * @param intent
     * @return
     */
    public boolean setApproach(final Intent intent) {

        try {
            // Intents without Approach mdl data are ignored and leave the stored history
            // untouched.
            if (!IntentUtil.hasMdlData(intent)) {
                return false;
            }

            // Install data is updated before the DestLog send, so the sender gets the manager
            // after it has taken in this intent.
            if (mApproachInstallDeeplinkIdManager != null) {
                // Deeplink受け取り時にインストールデータを更新する。
                mApproachInstallDeeplinkIdManager.setIntentInfo(intent);
            }

            if (mApproachSmartSensorSender != null) {
                // Activity表示数（DestLog）の送信。
                mApproachSmartSensorSender
                        .sendApproachDestLogInfo(intent, mApproachInstallDeeplinkIdManager);
            }

            // The result comes from the history step, which also returns true when the intent has
            // no JSON form.
            return setApproachIntentHistory(intent);

        } catch (final Exception e) {
            // Any failure in the steps above is logged and reported as false instead of being
            // thrown.
            ApproachLogger.d(TAG, "unexpected error on setApproach().");
            return false;
        }
    }

    /**
     * Activityから受け取ったIntentに記録されているApproachからの遷移機能用情報をセットする。
     * このメソッドでApproachからの遷移に必要な情報をIntentにセットし、
     * 次回のhistoryBackメソッド呼び出しに備える。<br>
     * （設定例）AndroidManifestに以下を設定する（[YOUR_SCHEME]には開発者独自のトークンが入る）<br>
     * < intent-filter><br>
     * < action android:name="android.intent.action.VIEW" /><br>
     * < category android:name="android.intent.category.DEFAULT" /><br>
     * < category android:name="android.intent.category.BROWSABLE" /><br>
     * < data android:scheme="[YOUR_SCHEME]" /><br>
     * < /intent-filter><br>
     *
     * @param intent Activityから受け取ったIntent
     */
    @Deprecated
    public boolean setApproachIntentHistory(final Intent intent) {
        try {
            final Intent receivedIntent = intent;
            // When the intent cannot be converted to JSON, this returns true without replacing
            // anything, so earlier history stays.
            if (IntentUtil.intentToJSONObject(receivedIntent) == null) {
                return true;
            }

            // Replaces any earlier history; only the latest received intent is kept.
            mApproachHistory = new ApproachHistory(mContext, receivedIntent);

        } catch (final Exception e) {
            ApproachLogger.e(TAG, "Failed to set history!", e);
            return false;
        }

        return true;
    }

    public static Approach getInstance(final Context context, Properties config) {

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        // Only the application context is kept, so the singleton does not hold on to the Activity
        // or other short-lived context passed in.
        final Context appContext = context.getApplicationContext();
        // Only the first call initializes; later calls return the same instance and ignore both
        // their context and their config properties.
        if (INSTANCE.mContext == null) {
            INSTANCE.mContext = appContext;
            // A null config yields a configuration made entirely of defaults.
            INSTANCE.mConfig = new ApproachConfiguration(config);
            INSTANCE.mApproachSmartSensorSender =
                    Injection.provideApproachSmartSensorSender(appContext);
            INSTANCE.mApproachInstallDeeplinkIdManager =
                    Injection.provideApproachInstallDeeplinkIdManager(appContext);
            INSTANCE.mDeferredService = Injection.provideDeferredService(appContext);
            INSTANCE.mDeeplinkMapManager = Injection.provideDeeplinkMapManager(appContext);
            INSTANCE.mLauncher = Injection.provideApplauncher(appContext);
        }

        return INSTANCE;
    }

    /**
     * Intent から、deeplinkに変換用のパラメータを取り出す。
     *
     * @param intent
     * @return
     */
    public static Map<String, String> parseApproachQueryParams(Intent intent) {
        if (intent == null) {
            return null;
        }

        // URI data takes precedence; extras are used only when there is no data and an "mdl"
        // string extra exists; otherwise the result is null.
        if (intent.getData() != null) {
            return URLUtil.extractApproachQueryParams(intent.getData());
        }
        if (intent.getStringExtra("mdl") != null) {
            return URLUtil.extractApproachQueryParams(intent.getExtras());
        }
        return null;
    }

    /**
     * [Browser opening]
     * Deferredリンクを解析する。
     *
     * @param apiToken   フォールバックURL
     * @param expiration タイムスタンプがこの時間より前のものは無視する（秒単位）
     * @param referer    リファラとして記録される
     * @throws IllegalArgumentException invalid fallback url.
     */
    public void execDeferredDeepLinkingWithBrowser(final String apiToken, Integer expiration,
                                                   final String referer) {

        // check fallbackUrl
        if (URLUtil.isValidURLString(apiToken) == false) {
            // apiToken must pass URLUtil's URL check, otherwise the call fails before any fetch
            // starts.
            throw new IllegalArgumentException("fallbackUrl is invalid.");
        }

        if (expiration == null) {
            expiration = mConfig.getDeferredDefaultExpiration();
        }

        // This variant passes no listener to the deferred service.
        mDeferredService.fetchWithBrowser(apiToken, expiration, referer);
    }

    /**
     * 履歴戻りを実行する。</br>
     * <p>
     * 事前にcanHistoryBackまたはIntent情報から、履歴戻りが有効かを確認して下さい。</p>
     *
     * @param params 履歴戻りに使用するクエリパラメータ(URLに付与するパラメータを適宜指定します)
     * @return 履歴戻りの成否、履歴（Intent）がなければfalse
     */
    public boolean historyBack(final Activity activity, Map<String, String> params) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }

        // This return comes before the try block, so the finally clause does not run for it.
        if (mApproachHistory == null) {
            ApproachLogger.i(TAG, "No history.");
            return false; // 前回履歴なし
        }

        try {
            // 前回情報を再取得
            final Intent historyBackIntent = mApproachHistory.getHistoryBackIntent(params);
            ApproachLogger.d(TAG, "HistoryBackIntent: " + historyBackIntent.toString());

            // When no app can handle the intent, the finally block still clears history, so a
            // second historyBack call returns false.
            if (!IntentUtil.canOpenApp(mContext, historyBackIntent)) {
                ApproachLogger.i(TAG, "Cannot open app.");
                return false; // intent利用不可
            }

            // A fresh UUID is added as a dlid entry in the mdl parameter; if that fails, it is
            // only logged and the launch goes ahead without it.
            final String dlid = URLUtil.getUUID();
            try {
                Uri data = historyBackIntent.getData();
                data = URLUtil.extendMdlParam(data, "dlid", dlid);
                historyBackIntent.setData(data);
            } catch (final Exception e) {
                ApproachLogger.d(TAG, "Failed to add dlid param.");
            }

            // The history log is sent only when the intent still carries mdl data.
            if (mApproachSmartSensorSender != null &&
                    IntentUtil.hasMdlData(historyBackIntent)) {
                mApproachSmartSensorSender
                        .sendApproachSrcLogHistoryInfo(historyBackIntent, mContext,
                                mApproachHistory);

            }

            // Starts the previous app, then moves the caller's task to the back so that app comes
            // to the front.
            mContext.startActivity(historyBackIntent);
            activity.moveTaskToBack(true);

        } catch (Exception e) {
            ApproachLogger.e(TAG, "Failed to historyBack!", e);
            return false;
        } finally {
            // 一度historyBackを行ったら以後の遷移用にキャッシュは不要。
            clearHistory();
        }
        // Reached only on success; by now the finally block has cleared the history, so each
        // stored history can be used once.
        return true;
    }

    /**
     * 変換のためにリダイレクターからマップ情報をあらかじめ取得しておく
     *
     * @param domains
     */
    public void prepareReplaceAppScheme(List<String> domains, int expireSec) {
        // A null or empty domain list and a zero or negative expiry are rejected before the map
        // manager is called.
        if (domains == null || domains.size() == 0) {
            throw new IllegalArgumentException("domains cannot be empty");
        }
        if (expireSec <= 0) {
            throw new IllegalArgumentException("expireSec should be positive number");
        }

        // Whether a refresh is needed is left to the map manager, using the given expiry.
        mDeeplinkMapManager.refleshCacheIfNeeded(domains, expireSec);
    }

    /**
     * SrcURLをカスタムするため ApproachParam を追加する
     *
     * @param param
     */

    public void replaceAppScheme(final String srcUrlStr, final Integer opt,
                                 final ApproachParam param, final ApproachListener listener) {
        replaceAppScheme(srcUrlStr, opt, param, null, null, listener);
    }

    /**
     * @param srcUrlStr
     * @param opt
     * @param idToken
     * @param refreshToken
     * @param listener
     */
    public void replaceAppScheme(final String srcUrlStr, final Integer opt,
                                 final String idToken, final String refreshToken,
                                 final ApproachListener listener) {
        replaceAppScheme(srcUrlStr, opt, null, idToken, refreshToken, listener);
    }

    /**
     * SrcURLをカスタムするため ApproachParam を追加してDeeplinkを実行
     *
     * @param srcUrlStr
     * @param opt
     * @param params       {ApproachParam}
     * @param idToken
     * @param refreshToken
     * @param listener     {ApproachListener}
     */
    public void replaceAppScheme(final String srcUrlStr, final Integer opt,
                                 final ApproachParam params, final String idToken,
                                 final String refreshToken, final ApproachListener listener) {

        if (TextUtils.isEmpty(srcUrlStr)) {
            throw new IllegalArgumentException("srcUrlStr cannot be empty.");
        }
        if (opt == null) {
            throw new IllegalArgumentException("opt cannot be null.");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null.");
        }
        try {
            // The URL object is built only to check the format and is then discarded.
            new URL(srcUrlStr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("srcUrlStr is invalid format.");
        }

        // A null ApproachParam is replaced by a default one, so the calls on param below need no
        // null check.
        final ApproachParam param = (params == null) ? new ApproachParam() : params;

        // キャッシュコントロールの値をセット
        final ApproachParam.CacheControl cacheControl = (param != null && param.getCacheControl() != null) ?
                param.getCacheControl() : ApproachParam.CacheControl.USE_CACHE;

        // A cache expiry of 0 means unset: getCacheExpireSec() == 0 gives 86400 seconds.
        final int cacheExpireSec =
                (param != null && param.getCacheExpireSec() != 0) ? param.getCacheExpireSec() :
                        MAP_CACHE_EXPIRE_DEFAULT_SEC;

        ApproachLogger.d(TAG, "CACHE_CONTROL :" + cacheControl.name());

        try {
            mDeeplinkMapManager.getMatchDeepLinkMapData(srcUrlStr, param.getTag(), cacheControl,
                    cacheExpireSec, new DeeplinkMapManager.DeeplinkMapListener() {
                        @Override
                        public void OnMapFound(DeeplinkMapData deeplinkMapData) {
                            // Passes the caller's original params, which may be null;
                            // createDeepLinkUri accepts null.
                            executeDeepLink(srcUrlStr, deeplinkMapData, opt, params, idToken, refreshToken,
                                    listener);
                        }

                        @Override
                        public void OnMapNotFound() {
                            // No matching map entry is reported as ApproachNoMatchException
                            // through the listener.
                            listener.onError(new ApproachNoMatchException());
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while starting the lookup are wrapped and sent to the listener
            // instead of being thrown to the caller.
            listener.onError(new ApproachException(e));
        }
    }

    /**
     * [リダイレクターモード]
     * ブラウザで直接リダイレクターを呼び出す。フォールバックURLに直接リダイレクターのURLを指定する。
     *
     * @param fallbackUrl
     * @param expiration
     * @param listener    - 処理結果を受け取るリスナー <br>
     */
    public void execDeferredDeepLinkingWithBrowser(final String fallbackUrl, Integer expiration,
                                                   final ApproachBrowserDeferredListener listener) {
        // Delegates with an empty referer.
        execDeferredDeepLinkingWithBrowser(fallbackUrl, expiration, listener, "");
    }

    /**
     * [リダイレクターモード]
     * ブラウザで直接リダイレクターを呼び出す。フォールバックURLに直接リダイレクターのURLを指定する。
     *
     * @param fallbackUrl
     * @param expiration
     * @param listener
     * @param referer     - リファラを指定する。
     */
    public void execDeferredDeepLinkingWithBrowser(final String fallbackUrl, Integer expiration,
                                                   final ApproachBrowserDeferredListener listener,
                                                   final String referer) {

        // A null expiration falls back to the configuration default of 600 seconds.
        if (expiration == null) {
            expiration = mConfig.getDeferredDefaultExpiration();
        }

        // This overload does no URL check; fallbackUrl goes to the deferred service as given,
        // along with the listener.
        mDeferredService.fetchWithBrowser(fallbackUrl, expiration, referer, listener);
    }
}
