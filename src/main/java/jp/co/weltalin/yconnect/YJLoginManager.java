package jp.co.weltalin.yconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.lifecycle.LiveData;

import app.idtoken.IdToken;
import app.network2.LoginUrl;
import app.keystore2.SecureCipherManager;
import app.storage.SecureStorage;
import app.util.CollectionUtils;
import util.IdTokenParser;
import app.util.Logger;
import util.TimeUtils;

import app.token.AccessToken;
import token.TokenRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.api.ApiClientException;
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException;
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject;
import jp.co.weltalin.yconnect.core.oidc.UserInfoRequest;
import jp.co.weltalin.yconnect.core.ult.UltTracker;
import jp.co.weltalin.yconnect.data.util.NetworkChecker;
import jp.co.weltalin.yconnect.data.util.YidChecker;
import jp.co.weltalin.yconnect.sso.AppLoginDataStore;
import jp.co.weltalin.yconnect.sso.ChromeZeroTapLoginActivity;
import jp.co.weltalin.yconnect.sso.CustomizeViewInfo;
import jp.co.weltalin.yconnect.sso.IssueCookieActivity;
import jp.co.weltalin.yconnect.sso.IssueRefreshTokenActivity;
import jp.co.weltalin.yconnect.sso.OneTapLoginViewActivity;
import jp.co.weltalin.yconnect.sso.PromotionLoginActivity;
import jp.co.weltalin.yconnect.sso.PromotionViewConfig;
import jp.co.weltalin.yconnect.sso.SSOEventDispatcher;
import jp.co.weltalin.yconnect.sso.SSOLoginListener;
import jp.co.weltalin.yconnect.sso.SelectAccountLoginActivity;
import jp.co.weltalin.yconnect.sso.ShowPromotionViewActivity;
import jp.co.weltalin.yconnect.sso.TokenExpiryChecker;
import jp.co.weltalin.yconnect.sso.YJLoginException;
import jp.co.weltalin.yconnect.sso.ZeroTapLoginActivity;
import jp.co.weltalin.yconnect.sso.fido.LocalAuthenticationPromotionOptions;
import jp.co.weltalin.yconnect.sso.logout.LogoutInvisibleActivity;
import jp.co.weltalin.yconnect.sso.logout.ShowLogoutDialogActivity;
import jp.co.weltalin.yconnect.sso.update.UpdateToV2TokenActivity;

import logout.LogoutCallback;
import logout.LogoutHelper;

import lombok.SneakyThrows;

import tokenupdate.TokenUpdateChecker;

public class YJLoginManager {

    /**
     * The constant NO_FLAGS.
     */
    public static final int NO_FLAGS = 0;
    private static final String TAG = "YJLoginManager";
    private static final String VERSION = "6.7.3";
    private static final String NON_LOGIN_PROFILE_PICTURE_URL = "http://i.yimg.jp/images/account/sp/img/display_name/user/512/00.png";
    private static YJLoginManager instance = null;
    /**
     * This is set once by initialize and never cleared in this class, so it lasts for the process
     * lifetime.
     */
    private static Boolean sdkInitialized = false;
    private final String COLOR_CHECK = "#[0-9A-Fa-f]{8}";
    private final List<Object> refreshTokenListenerList = new LinkedList<>();
    private SSOEventDispatcher notification;
    private final Object mLockObj = new Object();
    private boolean carrierLogin;
    public String nonce;
    private String scope;
    private String customUriScheme;
    private String clientId;
    public String loginHint;
    private String codeVerifier;
    private LocalAuthenticationPromotionOptions localAuthenticationPromotionOptions;
    private boolean notifyLogin;
    private boolean enableChromeZeroTapLogin;
    /**
     * リフレッシュトークンを実行中か否かのフラグ
     */
    private boolean isRefreshTokenRunning = false;
    private CustomizeViewInfo promotionViewInfo;
    private CustomizeViewInfo selectYidViewInfo;

    private YJLoginManager() {
    }

    /**
     * 渡されたYIDについてログインを許可するかを確認します
     *
     * @param context  このAPIを呼び出す際のコンテキストの指定
     * @param strYdsid YIDの指定
     * @return 【true】 ログインが許可されているユーザの場合<br>【false】 ログインが許可されていないユーザの場合
     */
    public static boolean isLoginAllowed(final Context context, String strYdsid) {
        final Context mThisContext = context.getApplicationContext();

        // 不正なYIDの場合は許可しない
        if (!YJLoginManager.isValidYid(strYdsid)) {
            return false;
        }

        LoginUrl loginUrl = new LoginUrl(strYdsid);

        // Login is refused when disabled for this YID. On a secure device, it also needs secure
        // login enabled. On a device that is not secure, the first condition alone decides.
        return !loginUrl.hasCrumb()
                && (!YJLoginManager.isDeviceSecure(mThisContext) || loginUrl.isKeepAlive());
    }

    /**
     * 本クラスのインスタンスを返します
     *
     * @return this instance
     */
    synchronized public static YJLoginManager getInstance() {
        // Creation is lazy and guarded by the class lock, so all callers share one instance and
        // its settings.
        if (instance == null) {
            instance = new YJLoginManager();
        }

        return instance;
    }

    /**
     * This returns the SDK version constant, which is sent with every token refresh request.
     */
    public static String getVersion() {
        return VERSION;
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    private void setCustomUriScheme(String uriScheme) {
        this.customUriScheme = uriScheme;
    }

    private void setPromotionView(Intent intent) {
        // The value is null until setPromotionViewInfo is called. The receiving activity reads it
        // under the key "customViewInfo".
        intent.putExtra("customViewInfo", promotionViewInfo);
    }

    /**
     * ログイン状態をチェックします<br>
     * <p>
     * Confirm whether the user has logged in.
     *
     * @param context このAPIを呼び出す際のコンテキストの指定
     * @return 【true】 ログインしている場合<br>
     * 【false】 ログインしていない場合
     */
    static public boolean isLoggedIn(final Context context) {

        final Context mThisContext = context.getApplicationContext();

        /**
         * 以下のときログインとみなす
         * ・有効なトークンを保有している
         * ・端末がセキュアな状態に設定されている
         */
        if (hasValidToken(mThisContext) && isDeviceSecure(mThisContext)) {
            Logger.info(TAG, "Status is Login.");
            return true;
        } else {
            Logger.info(TAG, "Status is Logout.");
            return false;
        }
    }

    static public boolean isLoggedInSimple(final Context context) {

        final Context mThisContext = context.getApplicationContext();

        /**
         * 以下のときログインとみなす
         * ・有効なトークンを保有している
         */
        if (hasValidToken(mThisContext)) {
            Logger.info(TAG, "Status is Login.");
            return true;
        } else {
            Logger.info(TAG, "Status is Logout.");
            return false;
        }
    }

    /**
     * strYdsid が 正しいYahoo! ID 形式であるか否かを返します
     *
     * @param strYdsid 指定されたYahoo! ID
     * @return 正しい形式の場合：true または 正しい形式ではない場合：false
     */
    static public boolean isValidYid(String strYdsid) {
        LoginUrl oLoginUrl = new LoginUrl(strYdsid);
        return oLoginUrl.isLoginPage();
    }

    /**
     * 端末がセキュアな状態であるか否かを返します<br>
     *
     * @param context このAPIを呼び出す際のコンテキストの指定<br>
     * @return 【true】指定された端末がセキュアな状態に設定されている場合<br>【false】指定された端末がセキュアな状態に設定されていない場合<br>
     */
    static public boolean isDeviceSecure(final Context context) {
        return NetworkChecker.isSecure(context);
    }

    /**
     * 有効なトークンを保有しているか否かを返します<br>
     * <p>
     * Confirm whether the user has a valid token or not.
     *
     * @param context このAPIを呼び出す際のコンテキストの指定<br>
     * The context when this API is being called.
     * @return 【true】 有効なトークンを保有している場合<br>【false】 有効なトークンを所有していない場合、または、端末に保存されたトークンの有効期限が切れている場合<br>
     */
    static public boolean hasValidToken(final Context context) {

        final Context mThisContext = context.getApplicationContext();

        IdToken idToken = SecureStorage.getInstance().getCurrentIdToken(mThisContext);
        long clock = TimeUtils.getCurrentTime();

        // A missing ID token returns false without an expiry check. Expiry is judged against
        // TimeUtils.getCurrentTime.
        return idToken != null && !TokenExpiryChecker.isIdTokenExpired(mThisContext, clock);
    }

    /**
     * Activity形式でリフレッシュトークンの再発行を行います。<br>
     * <br>
     * Can reissue a refresh token in the form of an activity.
     *
     * @param activity    このAPIを呼び出す際のアクティビティの指定<br>
     * @param requestCode リクエストを識別するためのリクエストコードの指定<br>
     */
    @Deprecated
    public void startIssueRefreshTokenForResult(Activity activity, int requestCode) {
        Intent intent = createIssueRefreshTokenIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * リフレッシュトークン再発行画面を起動するIntentを生成します。<br>
     * <br>
     * Create an Intent to reissue the refresh token.
     *
     * @param context コンテキスト<br>The context.
     * @return リフレッシュトークン再発行用のIntent
     */
    @Deprecated
    public Intent createIssueRefreshTokenIntent(Context context) {
        return IssueRefreshTokenActivity.createIntent(context, null, false, true, "", false);
    }

    /**
     * アプリ内において現在使われている AccessToken を取得します。<br>
     * 取得できない場合は null を返します<br>
     * <p>
     * Can get the Access Token value used in this application. <br>
     * Return null If it cannot be obtained.
     *
     * @param context This API Context when calling<br>
     * @return the current access token
     */
    public String getCurrentAccessToken(final Context context) {
        Context mThisContext = context.getApplicationContext();

        // 現在保有しているAccessTokenを取得
        AccessToken curToken = SecureStorage.getInstance().getCurrentAccessToken(mThisContext);


        // This returns null when no current token is stored, and the stored token is returned
        // without any refresh or expiry check.
        return (curToken != null) ? curToken.getAccessToken() : null;
    }

    /**
     * 指定したYIDのアクセストークンを取得します。
     *
     * @param context このAPIを呼び出す際のコンテキストの指定<br>
     * The context when this API is being called.
     * @param yid     ログインユーザのYID
     * @return AccessToken<br>AccessToken
     */
    public String getAccessTokenForYid(final Context context, String yid) {
        Context mThisContext = context.getApplicationContext();

        // AccessTokenを取得
        AccessToken accessToken = SecureStorage.getInstance().getAccessTokenForYid(mThisContext, yid);

        // The stored token for yid is returned as is, even if expired. Use refreshAccessToken to
        // get a refreshed value.
        return (accessToken != null) ? accessToken.getAccessToken() : null;
    }

    /**
     * 現在保有している IDToken 文字列を取得します。<br>
     * <p>
     * Get the current ID Token value that is used in this application.
     *
     * @param context このAPIを呼び出す際のコンテキストの指定<br>
     *                The context when this API is being called.
     * @return ID Token value<br>ID Token value
     */
    public String getCurrentIdToken(final Context context) {
        Context thisContext = context.getApplicationContext();
        return SecureStorage.getInstance().getCurrentIdTokenString(thisContext);

    }

    /**
     * 現在ログイン中のユーザのユーザ情報を取得します。<br>
     * <p>
     * Can get the current logged-in user information.
     *
     * @param context このAPIを呼び出す際のコンテキストの指定<br>
     *                The context when this API is being called.
     * @return ユーザ情報 UserInfoObject<br>user information UserInfoObject
     */
    public UserInfoObject getCurrentUserInfo(final Context context) {
        Context thisContext = context.getApplicationContext();
        return SecureStorage.getInstance().getCurrentUserInfo(thisContext);


    }

    /**
     * ログイン中のYIDを取得します。<br>
     * <p>
     * Can get current YID value that is logged in.
     *
     * @param context このAPIを呼び出す際のコンテキストの指定<br>
     *                The context when this API is being called.
     * @return YID value<br>YID value
     */
    public String getCurrentYid(final Context context) {
        Context mThisContext = context.getApplicationContext();
        return SecureStorage.getInstance().getLoginYid(mThisContext);
    }

    /**
     * アカウント選択・ログインを開始します。<br>
     * <br>
     * Can start account selection / login.
     *
     * @param activity
     * @param requestCode
     */
    public void startSelectAccountLogin(Activity activity, int requestCode) {
        Intent intent = createSelectAccountLoginIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    public Intent createSelectAccountLoginIntent(Context context) {
        return new Intent(context.getApplicationContext(), SelectAccountLoginActivity.class);
    }

    /**
     * Activity形式でログアウトを行います。
     *
     * @param activity
     * @param requestCode
     */
    public void startLogoutInvisibleForResult(Activity activity, int requestCode) {
        Intent intent = createLogoutInvisibleIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 指定したアカウントをログアウトし、端末に保存された認証情報を削除します。<br>
     * <br>
     * Log out the specified account and remove the authentication information stored locally.
     *
     * @param context  the context
     * @param yid      the yid
     * @param callback the callback
     */
    public void logoutYid(final Context context, final String yid, LogoutCallback callback) {
        logoutYidInternal(context, yid, callback, false);
    }

    /**
     * for Internal only
     *
     * @param context    the context
     * @param yid        the yid
     * @param callback   the callback
     * @param deleteData ログアウト処理に渡すフラグ
     */
    void logoutYidInternal(final Context context, final String yid, final LogoutCallback callback, final boolean deleteData) {

        final Context mThisContext = context.getApplicationContext();

        final SecureStorage dataManager = SecureStorage.getInstance();


        // The match ignores case, so "Abc" logs out the current "abc". yid must not be null. A
        // null current YID never matches and falls through to the other branches.
        boolean isCurrentYid = yid.equalsIgnoreCase(dataManager.getLoginYid(mThisContext));

        // For the current YID, local credentials are deleted and the logout time is recorded only
        // after LogoutHelper reports success. On failure, nothing local is removed.
        if (isCurrentYid) {
            // ログイン中のYIDをログアウト
            LogoutHelper.logout(mThisContext, new LogoutCallback() {
                @Override
                public void onSuccess() {
                    // 端末内の対象YIDの認証情報を破棄
                    dataManager.deleteAccountData(mThisContext, yid);
                    dataManager.deleteLoginYid(mThisContext, yid);

                    AppLoginDataStore appLoginDataStore = new AppLoginDataStore(context);

                    // The logout time is stored as a decimal millisecond string, and
                    // getElapsedLoginSeconds parses it back with Long.parseLong.
                    String logoutMillis = String.valueOf(System.currentTimeMillis());
                    appLoginDataStore.setLastLogoutTime(logoutMillis);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }, deleteData);
        } else if (YidChecker.contains(dataManager.getLoginYidList(context), yid)) {
            // ログイン中のYIDではない

            // 端末内の対象YIDの認証情報を破棄
            dataManager.deleteAccountData(mThisContext, yid);
            dataManager.deleteLoginYid(context, yid);

            if (callback != null) {
                // コールバック
                callback.onSuccess();
            }
        } else {
            Logger.warn(TAG, "Target yid is not login yet.");
            if (callback != null) {
                // コールバック
                callback.onFailure();
            }
        }

    }

    public Intent createLogoutInvisibleIntent(Context context) {
        return new Intent(context.getApplicationContext(), LogoutInvisibleActivity.class);
    }

    /**
     * Activity形式でプロモーションログインを開始します。
     *
     * @param activity
     * @param requestCode
     */
    public void startPromotionLogin(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PromotionLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Every refresh entry point is synchronized on the singleton, so concurrent refreshes run one
     * at a time. The nested calls re-enter the same lock.
     */
    synchronized public String refreshCurrentAccessToken(final Context context) {
        Context mThisContext = context.getApplicationContext();

        String targetYid = SecureStorage.getInstance().getLoginYid(mThisContext);

        // ログインしていない場合はAccessTokenは取得しない
        if (targetYid == null) {
            Logger.warn(TAG, "Failed to refresh AccessToken. Status is Logout.");
            return null;
        }

        return refreshAccessToken(mThisContext, targetYid);
    }

    /**
     * This is equivalent to refreshAccessTokenWithForce with forceRefresh false, which returns the
     * stored token unless it needs a refresh.
     */
    synchronized public String refreshAccessToken(final Context context, String strTargetYid) {
        return refreshAccessTokenWithForce(context, strTargetYid, false);
    }

    /**
     * リフレッシュトークンを利用してYahoo認証サーバにトークンをリクエストします。<br>
     * トークンの更新が不要な場合は保存済みのアクセストークンを返します。
     *
     * @param context this value is instance when calling this API
     * @param strTargetYid YID value which are logged in
     * @param forceRefresh refreshするかどうか
     * @return AccessToken String
     */
    @SneakyThrows
    synchronized public String refreshAccessTokenWithForce(final Context context, String strTargetYid, boolean forceRefresh) {

        final Context mThisContext = context.getApplicationContext();

        Logger.info(TAG, "Refreshing AccessToken and checking token expiration.");

        final SecureStorage dataManager = SecureStorage.getInstance();

        // 起点のYIDが渡されていない
        if (TextUtils.isEmpty(strTargetYid)) {
            Logger.warn(TAG, "Failed to refresh AccessToken. Target YID is empty.");
            return null;
        }

        // 対象YIDがログインしていない
        List<String> loginYidList = dataManager.getLoginYidList(mThisContext);
        // A null login list counts as logged out. contains is an exact, case-sensitive match,
        // unlike the equalsIgnoreCase check in logoutYidInternal.
        if (loginYidList == null || !loginYidList.contains(strTargetYid)) {
            Logger.warn(TAG, "Failed to refresh AccessToken. Target YID is logout.");
            return null;
        }

        // 現在保有しているAccessTokenを取得
        AccessToken curToken = dataManager.getAccessTokenForYid(mThisContext, strTargetYid);

        // forceRefresh skips only the isAccessTokenExpiringSoon test. With no stored token, the method still
        // returns null.
        if (curToken == null) {
            // 保有しているトークンがない
            return null;
        } else if (!forceRefresh && !TokenExpiryChecker.isAccessTokenExpiringSoon(curToken)) {
            // トークンがリフレッシュを必要としていない場合は保有しているトークンをそのまま返す
            return curToken.getAccessToken();
        }

        // リフレッシュトークンを利用してのトークン取得
        String refreshToken = curToken.getRefreshToken();
        String tokenUrl = "https://yjapp.auth.login.weltalin.co.jp/yconnect/v2/token";
        TokenRequest request = new TokenRequest(mThisContext, tokenUrl, refreshToken, clientId, getVersion());
        AccessToken accessToken;
        long clock;

        // The request must run before getResponseTime and getAccessToken are read.
        request.execute();
        // The ID token expiry check below uses the response time reported by the request, not
        // TimeUtils.getCurrentTime as hasValidToken does.
        clock = request.getResponseTime();
        accessToken = request.getAccessToken();

        // トークン取得した直後にトークンが有効期限切れになってないかを判定
        if (TokenExpiryChecker.isIdTokenExpired(mThisContext, clock)) {
            Logger.info(TAG, "error=expired_idToke, error_description=IdToken is expired.");
            throw new RefreshTokenException("expired_idToken", "IdToken is expired. [be thrown by " + TAG + "]", "702");
        }

        // The saved token's expiry comes from the new ID token's expiration, not from a value in
        // the access token response.
        IdTokenParser parser = new IdTokenParser();
        long expiry = parser.getExpiration(accessToken.getIdToken());
        AccessToken newToken = new AccessToken(accessToken.getAccessToken(), expiry);

        // アクセストークンを保存
        dataManager.saveAccessToken(mThisContext, strTargetYid, newToken);

        // The string returned is the one from the response, which is the same value just saved
        // under strTargetYid.
        return accessToken.getAccessToken();
    }

    public void startOneTapLoginViewForResult(Activity activity, int requestCode) {
        Intent intent = createOneTapLoginViewIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    public Intent createOneTapLoginViewIntent(Context context) {
        return new Intent(context.getApplicationContext(), OneTapLoginViewActivity.class);
    }

    /**
     * 指定したYIDのユーザ情報を取得します。<br>
     *
     * @param context このAPIを呼び出す際のアクティビティの指定<br>
     *                The activity when this API is being called.
     * @param yid     ユーザ情報を取得したいYIDの指定<br>
     *                Specify Yahoo! ID in order to get user's infomation.
     * @return ユーザ情報 UserInfoObject<br>/User information UserInfoObject
     * @throws ApiClientException the api client exception
     */
    public UserInfoObject fetchUserInfo(Context context, String yid) throws ApiClientException {
        Context thisContext = context.getApplicationContext();

        UserInfoRequest request = new UserInfoRequest(thisContext, yid);
        request.setUrl("https://userinfo.yahooapis.jp/yconnect/v2/attribute");

        return request.fetch();
    }

    /**
     * AccessTokenからUserInfoObjectを取得します。
     */
    @Deprecated
    public UserInfoObject fetchUserInfoByAccessToken(String accessToken) {
        UserInfoRequest request = new UserInfoRequest(accessToken);

        try {
            request.setUrl("https://userinfo.yahooapis.jp/yconnect/v2/attribute");
        } catch (RefreshTokenException e) {
            // ここでリフレッシュは発生しないので、何もしない
        }
        return request.fetch();
    }

    /**
     * Can add a UserInfoObject to the data store and save it.
     *
     * @param context this value is instance when calling this API
     * @param object  UserInfoObject
     */
    public void saveUserInfo(Context context, UserInfoObject object) {
        final Context mThisContext = context.getApplicationContext();
        SecureStorage.getInstance().saveCurrentUserInfo(mThisContext, object);
    }

    /**
     * キャリアログインを有効にするかを設定する。
     * Can enable or disable carrier login.
     *
     * @param carrierLogin キャリアログイン有効フラグ
     */
    public void setCarrierLogin(boolean carrierLogin) {
        this.carrierLogin = carrierLogin;
    }

    /**
     * ワンタイムトークン（ナンスコード）の設定<br>
     * <br>
     * Set one-time token (nonce code)
     *
     * @param strNonce ワンタイムトークン(ナンスコード)の指定<br>
     *                 Specify one-time token (nonce code).
     */
    public void setNonce(String strNonce) {

        this.nonce = strNonce;

    }

    /**
     * SDKのコールバックを通知するリスナーを登録する。<br>
     * <br>
     * Can register Callback for Listener
     *
     * @param notifySSOLoginListener 通知するリスナー
     */
    public void setLoginNotification(SSOLoginListener notifySSOLoginListener) {
        notification.setListener(notifySSOLoginListener);
    }

    /**
     * 生体認証のプロモーション設定を行う
     *
     * @param localAuthenticationPromotionOptions LocalAuthenticationPromotionOptionsの設定情報
     */
    public void setLocalAuthenticationPromotionOptions(LocalAuthenticationPromotionOptions localAuthenticationPromotionOptions) {

        this.localAuthenticationPromotionOptions = localAuthenticationPromotionOptions;

    }

    /**
     * Can set whether the login should be notified of the callback or not. <br>
     * <p>
     * notifyLogin :(true:にする場合は、Callbackを通知する, false:通知しない)
     *
     * @param notifyLogin Callback通知flag
     */
    public void setNotifyLogin(boolean notifyLogin) {
        this.notifyLogin = notifyLogin;
    }

    /**
     * 前回ログアウトしてから何秒経過してるか
     *
     * @param context アプリケーションコンテキスト
     * @return 前回ログアウトからの経過秒数、記録が無い場合は {@link #getStoredElapsedSeconds(Context)} の値
     */

    public long getElapsedLoginSeconds(Context context) {
        Context mThisContext = context.getApplicationContext();
        AppLoginDataStore appLoginDataStore = new AppLoginDataStore(mThisContext);

        long loginTimeSec;

        String promotionLogoutTimeMs = appLoginDataStore.getLastLogoutTime();

        // A null, empty or whitespace-only value counts as no logout record. Any other value must
        // parse as a long, or Long.parseLong throws NumberFormatException.
        if (!TextUtils.isEmpty(promotionLogoutTimeMs) && promotionLogoutTimeMs.trim().length() != 0) {
            // ログアウト時刻が存在する場合、その値から経過時間を計算する
            long loginTimeMs = Long.parseLong(promotionLogoutTimeMs);

            // Integer division truncates. For example, a logout at 1,000,000 ms read at 1,125,500
            // ms gives 125,500 / 1000 = 125 seconds.
            loginTimeSec = (System.currentTimeMillis() - loginTimeMs) / 1000;
        } else {
            // ログアウト履歴が存在しない場合、保存済みの時刻からの経過時間を取得
            long storeLoginTimeSec = getStoredElapsedSeconds(mThisContext);

            // A result of 0 means no cleared time is stored, so the current time is stored as the
            // new reference and this call returns 0. A stored time less than one second old also
            // yields 0 and is reset to now.
            if (storeLoginTimeSec == 0) {
                // 保存済みの時刻もない場合、今の時刻を保存する
                String logoutMillis = String.valueOf(System.currentTimeMillis());
                // This writes the cleared time, not the logout time, despite the variable name.
                // getStoredElapsedSeconds reads it back.
                appLoginDataStore.setPromotionDialogTime(logoutMillis);
            }

            loginTimeSec = storeLoginTimeSec;
        }

        return loginTimeSec;
    }

    /**
     * プロモーション画面に関する設定を行う
     */

    public void setPromotionViewInfo(PromotionViewConfig config) {

            // config must not be null. Only its CustomizeViewInfo is kept.
            this.promotionViewInfo = config.getViewInfo();

    }

    /**
     * 保存済みの時刻から何秒経過してるか
     *
     * @param context アプリケーションコンテキスト
     * @return 保存済みの時刻からの経過秒数、保存されていない場合は0
     */

    public long getStoredElapsedSeconds(Context context) {
        Context mThisContext = context.getApplicationContext();
        AppLoginDataStore appLoginDataStore = new AppLoginDataStore(mThisContext);

        String promotionLogoutTimeMs = appLoginDataStore.getPromotionDialogTime();
        // A null or blank cleared time gives 0, which getElapsedLoginSeconds treats as nothing
        // stored.
        if (promotionLogoutTimeMs != null && promotionLogoutTimeMs.trim().length() != 0) {
            long logoutTimeMs = Long.parseLong(promotionLogoutTimeMs);

            // For example, a cleared time of 5,000 ms read at 65,999 ms gives 60,999 / 1000 = 60
            // seconds.
            return (System.currentTimeMillis() - logoutTimeMs) / 1000;
        } else {
            return 0;
        }

    }

    /**
     * アプリが認可を求める範囲を指定する。
     *
     * @param scope 要求するscope
     */
    public void setScope(String... scope) {
        // Each call replaces the previous scope with the joined arguments.
        this.scope = CollectionUtils.join(scope);
    }

    /**
     * ChromeZeroTapLoginActivityを使うスタイルでログインを開始する場合はこちらをCallする
     *
     * @param activity    呼び出し元のActivity
     * @param requestCode リクエストコード
     */
    public void startChromeZeroTapLogin(Activity activity, int requestCode) {
        Intent intent = createChromeZeroTapLoginIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * ログインフロー時にデフォルト選択されるYIDの指定
     *
     * @param loginHint Login ID(Email or YID)
     */
    public void setLoginHint(String loginHint) {
        this.loginHint = loginHint;
    }

    public Intent createChromeZeroTapLoginIntent(Context context) {
        return new Intent(context.getApplicationContext(), ChromeZeroTapLoginActivity.class);
    }

    /**
     * ChromeZeroTapLoginを有効にするかを設定する
     *
     * @param enableChromeZeroTapLogin 有効フラグ
     */

    public void setEnableChromeZeroTapLogin(boolean enableChromeZeroTapLogin) {
        this.enableChromeZeroTapLogin = enableChromeZeroTapLogin;
    }

    /**
     * トークンの更新が必要かを返す。
     *
     * @param context アプリケーションコンテキスト
     * @return tokenの更新が必要な場合はtrue、必要ない場合はfalse
     * @throws YJLoginException DataManagerのバージョンが最新ではない場合
     */
    public boolean isTokenUpdateRequired(Context context) throws YJLoginException {

        Context mThisContext = context.getApplicationContext();

        SecureStorage securePrefManager = SecureStorage.getInstance();

        boolean isv2Token = securePrefManager.isV2TokenUpdated(mThisContext);

        // The data version is compared only while the v2 update flag is unset. Once the flag is
        // set, the stored version is never checked here.
        if (!isv2Token) {
            int dataStorageVersion = securePrefManager.getCurrentVersion(mThisContext);
            int latestDataStorageVersion = securePrefManager.getTargetVersion(mThisContext);

            // DataManagerのバージョンが最新ではない場合、トークンとデータを削除してエラーを投げる
            if (dataStorageVersion < latestDataStorageVersion) {
                securePrefManager.clearAllTokens(context);
                securePrefManager.clearSecretKeyCache();

                throw new YJLoginException("update_error", "failed to update DataManager.");
            }
        }

        // 更新済みのflagがtrueの場合、TokenUpdateCheckerを実行しない
        if (isv2Token) {
            return false;
        }

        // This list may be null or empty. How it is handled is up to TokenUpdateChecker.
        List<String> yidList = securePrefManager.getLoginYidList(context);

        boolean checkResult = TokenUpdateChecker.areAllTokensUpdated(mThisContext, yidList);

        // The flag is persisted only when every token is already updated. Until then, each call
        // repeats TokenUpdateChecker and returns true.
        if (checkResult) {
            Logger.debug(TAG, "all tokens already updated.");
            securePrefManager.setV2TokenUpdated(mThisContext, true);

            return false;
        } else {
            return true;
        }

    }

    /**
     * キャリアログインを有効にしているかを取得する。
     * Can confirm if carrier login is enabled.
     *
     * @return if you have enabled carrier login or not
     */
    public boolean isCarrierLogin() {
        return this.carrierLogin;
    }

    public void startShowPromotionView(Activity activity, int requestCode) {
        Intent intent = createShowPromotionViewIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * SDK通知を受け取るLiveDataを返します
     *
     * @return SDK通知を受け取るLiveData
     */

    public LiveData<Map<String, Object>> getLiveData() {

        return notification.getLiveData();
    }

    public String getClientId() {
        return clientId;
    }

    public Intent createShowPromotionViewIntent(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), ShowPromotionViewActivity.class);
        setPromotionView(intent);

        return intent;
    }

    /**
     * Whether the web view holds the sign-in server's login cookie (N), which a token request
     * without user interaction needs.
     */
    public static boolean hasNCookie(Context context) {
        String cookies = CookieManager.getInstance().getCookie("https://login.weltalin.co.jp/");
        if (cookies == null) {
            return false;
        }
        for (String cookie : cookies.split(";")) {
            if (cookie.trim().startsWith("N=")) {
                return true;
            }
        }
        return false;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getNonce() {
        return nonce;
    }

    public void startShowLogoutDialog(Activity activity, int requestCode, boolean enableLoginAnotherAccount) {
        Intent intent = createShowLogoutDialogIntent(activity, enableLoginAnotherAccount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * アクティブアカウントのトークン期限チェック
     *
     * @param context このAPIを呼び出す際のコンテキストの指定 The activity when this API is being called.
     * @return アクティブアカウントのトークン期限切れ状態(　true:期限切れ    false:期限内 )
     * Token expiration state of active account ( true: token expiry     false: in time )
     */
    public boolean isAccessTokenExpired(Context context) {
        return TokenExpiryChecker.isAccessTokenExpired(context.getApplicationContext());
    }

    /**
     * 設定されたアプリのcustom uri schemeを取得する
     * Return the uri scheme that app set.
     *
     * @return the custom uri scheme.
     */
    public String getCustomUriScheme() {
        return customUriScheme;
    }

    public Intent createShowLogoutDialogIntent(Context context, boolean enableLoginAnotherAccount) {
        Intent intent = new Intent(context.getApplicationContext(), ShowLogoutDialogActivity.class);
        // ShowLogoutDialogActivity reads this flag under the key "enableLoginAnotherAccount".
        intent.putExtra("enableLoginAnotherAccount", enableLoginAnotherAccount);

        return intent;
    }

    public boolean isEnableChromeZeroTapLogin() {
        return enableChromeZeroTapLogin;
    }

    public void startUpdateToV2Token(Activity activity, int requestCode) {
        Intent intent = createUpdateToV2TokenIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    public LocalAuthenticationPromotionOptions getLocalAuthenticationPromotionOptions() {
        return localAuthenticationPromotionOptions;
    }

    public Intent createUpdateToV2TokenIntent(Context context) {
        return new Intent(context, UpdateToV2TokenActivity.class);
    }

    public SSOEventDispatcher getNotification() {
        return notification;
    }

    /**
     * ZeroTapLoginActivityを使うスタイルでログインを開始する場合はこちらをCallする
     *
     * @param activity    呼び出し元のActivity
     * @param requestCode リクエストコード
     */
    public void startZeroTapLogin(Activity activity, int requestCode) {
        Intent intent = createZeroTapLoginIntent(activity);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isNotifyLogin() {
        return notifyLogin;
    }

    public Intent createZeroTapLoginIntent(Context context) {
        return new Intent(context.getApplicationContext(), ZeroTapLoginActivity.class);
    }

    public String getScope() {
        return scope;
    }

    /**
     * Yahoo!IDの選択画面のカスタマイズ設定を返す
     *
     * @return 選択画面のCustomizeViewInfoの設定
     */
    public CustomizeViewInfo getSelectYidViewInfo() {
        return selectYidViewInfo;
    }

    public String getLoginHint() {
        return loginHint;
    }

    /**
     * SDKを初期化する。<br>
     * APIの呼び出し前に最初に呼び出しが必須です。<br>
     * <br>
     * Can initialize SDK. <br>
     * The call is required first before calling the API.
     *
     * @param context     The context.
     * @param clientId    the client id
     * @param uriScheme 設定されたアプリのcustom uri scheme
     */
    synchronized public void initialize(final Context context, String clientId, String uriScheme) {
        final Context mThisContext = context.getApplicationContext();

        setClientId(clientId);
        setCustomUriScheme(uriScheme);

        // clientId and uriScheme are overwritten on every call, but the defaults below run only
        // once per process. A second call keeps the existing scope, flags, dispatcher and
        // listeners.
        if (sdkInitialized) {
            return;
        }

        // Default scope: calling setScope later replaces it entirely rather than adding to it.
        setScope("openid", "profile");
        setNotifyLogin(true);
        setCarrierLogin(true);
        setEnableChromeZeroTapLogin(false);
        // The default turns local authentication promotion off, with a 0 value for its second
        // option.
        setLocalAuthenticationPromotionOptions(new LocalAuthenticationPromotionOptions(false, 0L));

        // The dispatcher exists only after the first initialize call, so setLoginNotification,
        // getLiveData and getNotification depend on initialize having run first.
        notification = new SSOEventDispatcher();
        sdkInitialized = true;

        final SecureStorage dataManager = SecureStorage.getInstance();
        dataManager.migrateData(mThisContext);

        // The KeyStore key is created on a background thread, and only on API level 23 and above
        // when no secret key is stored yet. initialize returns without waiting for it.
        if (Build.VERSION.SDK_INT >= 23 && !dataManager.canUseKeyStore(context)) {
            // Android6.0以上 かつ キーが保存されていない場合、別スレッドでKeyStoreキーを生成する

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The logged duration covers only SecureCipherManager.getInstance, which the
                    // log labels as key generation. encryptSecretKey runs after it on the same
                    // thread.
                    long startTime = SystemClock.elapsedRealtime();
                    SecureCipherManager.getInstance(context);
                    long stopTime = SystemClock.elapsedRealtime();
                    Logger.info(TAG, "Generate KeyStore key. Generate time is " + (stopTime - startTime) + "[ms]");
                    SecureStorage.getInstance().encryptSecretKeyWithKeyStore(context);
                }
            });

            // A throwable on this thread goes to this handler instead of the default one. It sends
            // a "YCSecure" log tagged with the current client id.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    new UltTracker(context, getClientId()).sendLog("YCSecure", "error:encrypt SecretKey");
                }
            });

            thread.start();
        }

    }

    /**
     * cookie永続化のためのIntentの生成を行う。<br>
     * <br>
     * Can create an Intent for cookie persistence.
     *
     * @param context アプリケーションコンテキスト
     * @Deprecated {@link YJLoginManager#createIssueCookieIntent(Context)}を利用<br>
     */
    @Deprecated
    public Intent createIssueCookieIntentLegacy(Context context) {
        // This delegates directly, so both methods return the same Intent.
        return createIssueCookieIntent(context);
    }

    /**
     * cookie永続化のためのIntentの生成を行う。<br>
     * <br>
     * Can create an Intent for cookie persistence.
     *
     * @param context アプリケーションコンテキスト
     */
    public Intent createIssueCookieIntent(Context context) {
        return IssueCookieActivity.Companion.createIntent(context);
    }
}
