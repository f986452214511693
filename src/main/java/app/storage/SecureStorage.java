/*
 * Keeps a signed-in user's credentials on Android in encrypted form: the current login YID, a map
 * from each YID to a generated account key, per-account token stores holding access and refresh
 * tokens, an ID token string and user info, plus shared ID tokens and a FIDO log. Stored secrets
 * pass through CryptoUtil with one symmetric key from getSecretKeyBytes, which caches it after
 * loading it from PreferenceStore (unwrapping it through the KeyStore cipher when possible) or
 * generating a new one. Per-YID calls resolve the account key through getSavedAccountKey, creating
 * and saving one on first use, then open a TokenStore named after that key. migrateData moves
 * stored data from its recorded version to the target version one step at a time, and several read
 * paths delete an entry whose decryption fails.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.token.AccessToken;

import app.util.CollectionUtils;
import app.util.Logger;

import app.storage2.PreferenceStore;
import app.storage2.TokenStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject;
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenException;
import jp.co.weltalin.yconnect.core.ult.UltTracker;
import jp.co.weltalin.yconnect.data.storage.AccountKeyMap;
import jp.co.weltalin.yconnect.data.storage.FidoLogList;
import jp.co.weltalin.yconnect.data.util.CryptoUtil;
import jp.co.weltalin.yconnect.data.util.YidChecker;
import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

import app.keystore2.SecureCipher;
import app.keystore2.SecureCipherManager;

import app.idtoken.IdToken;

/**
 * Used as a process-wide singleton through getInstance; the store and key cache below are shared
 * by every caller, and many public methods synchronize on this one instance.
 */
public final class SecureStorage {

    /**
     * TAG
     */
    private final static String TAG = "a";

    /**
     * Created lazily by getInstance under the class lock and never replaced.
     */
    private static SecureStorage instance;

    /**
     * Built from the first Context passed to getCryptoStore and reused afterwards, so contexts
     * passed to later calls do not change which PreferenceStore is used.
     */
    private PreferenceStore store;

    /**
     * Upper bound on entries in the AccountKeyMap, enforced in saveAccountKeyForYid; with the
     * value 1, storing a key for a second YID evicts the eldest entry and clears that account's
     * tokens.
     */
    private int maxLoginYids = 1;

    /**
     * Symmetric key used for every CryptoUtil encrypt and decrypt here; set by
     * loadOrCreateSecretKey or migrateVersion0 and reset to null by clearSecretKeyCache so the
     * next access reloads it.
     */
    private byte[] secretKeyCache = null;

    /**
     * コンストラクタ
     */
    private SecureStorage() {}

    /**
     * アカウントキーを生成する
     *
     * @return アカウントキー
     */
    private synchronized String generateAccountKey() {
        // The random UUID string becomes both the value stored in the AccountKeyMap and the name
        // of the account's TokenStore.
        return UUID.randomUUID().toString();
    }

    /**
     * YIDに紐づくアカウントキーのTokenStoreを取得
     *
     * @param context コンテキスト
     * @param yid YID
     * @return TokenStore
     */
    private TokenStore getAccountStore(Context context, String yid) {
        // Resolving the key goes through getSavedAccountKey, which creates and saves a new account
        // key when the YID has none, so even a read for an unknown YID writes the account map; the
        // store is opened with mode 2, the same mode migrateVersion5 uses for account-key stores.
        return getTokenStore(context, getSavedAccountKey(context, yid), 2);
    }

    /***
     * YIDごとのTokenStoreを取得
     * @param context コンテキスト
     * @return TokenStore
     */
    private TokenStore getYidStoreForLookup(Context context, String yid) {
        // Returns the older store named after the lowercased YID itself rather than an account
        // key; only the legacy paths deleteAllAccessTokens and migrateVersion1 use it.
        return getYidStore(context, yid);
    }

    /**
     * 暗号化ストレージを取得する
     * @param context Context
     * @return 暗号化ストレージ
     */
    private PreferenceStore getCryptoStore(Context context) {
        // Lazy creation without a lock of its own; callers that reach here from synchronized
        // methods share the instance lock.
        if (store == null) {
            store = new PreferenceStore(context);
        }
        return store;
    }

    /**
     * インスタンス化
     * @return SecureStorage
     */
    public static synchronized SecureStorage getInstance() {
        // The synchronized static method locks the class, so two first calls cannot both create an
        // instance.
        if (instance == null) {
            instance = new SecureStorage();
        }
        return instance;
    }

    /**
     * SecretKeyがKeyStoreで保持されているかどうかを判定する
     * @return SecretKeyがKeyStoreで保持されている場合、trueを返す
     */
    public boolean canUseKeyStore(Context context) {
        // loadOrCreateSecretKey relies on this check to choose the KeyStore unwrap path.
        PreferenceStore store = getCryptoStore(context);
        if (store.isKeyStoreEnabled()) {
            // Requires both the KeyStore flag and a non-empty stored encrypted key; either one
            // missing yields false.
            return !TextUtils.isEmpty(store.getEncryptedSecretKey());
        }
        return false;
    }

    /**
     * 最新アクセストークンを取得する
     *
     * @param context コンテキスト
     * @return 最新のアクセストークン<br>
     *         未ログインや検証エラーの場合は、nullを返す
     */
    public synchronized AccessToken getCurrentAccessToken(Context context) {

        // getLoginYid returns null both when no login YID is stored and when it cannot be
        // decrypted, and both cases stop here with a warning.
        String currentYid = getLoginYid(context);

        if (TextUtils.isEmpty(currentYid)) {
            Logger.warn(TAG, "Failed to load AccessToken. Please login.");
            return null;
        }

        return getAccessTokenForYid(context, currentYid);
    }

    /**
     * 指定YIDのアクセストークンを取得する
     *
     * @param context コンテキスト
     * @param yid YID
     * @return 指定YIDのアクセストークン<br>
     *         未ログインや検証エラーの場合は、nullを返す
     */
    public synchronized AccessToken getAccessTokenForYid(Context context, String yid) {

        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to load AccessToken. YID is empty."); 
            return null;
        }

        // The store is resolved before the key and the load; for a YID with no account key this
        // creates one, which then has no tokens, so the method returns null below.
        TokenStore store = getAccountStore(context, yid);
        byte[] secretKey = getSecretKeyBytes(context);
        // The loaded token carries ciphertext in its token and refresh token fields, as written by
        // saveAccessToken; the expiration is stored in plain form.
        AccessToken token = store.loadTokens();

        if (token == null) {
            return null;
        }

        String accessToken;
        try {
            // BadPaddingException is treated as a key that no longer matches the data, so the
            // session for this YID is cleared and later reads return null at the token == null
            // check instead of failing again.
            accessToken = CryptoUtil.decrypt(token.getToken(), secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load AccessToken. Secret key is invalid.");
            deleteAccessToken(context, yid);
            return null;
        }

        long expiration = token.getExpiration();
        String refreshToken = token.getRefreshToken();

        AccessToken result;
        // saveAccessToken writes null for an empty refresh token, which is why a null here selects
        // the two-argument constructor.
        if (refreshToken != null) {
            try {
                refreshToken = CryptoUtil.decrypt(refreshToken, secretKey);
            } catch (BadPaddingException e) {
                Logger.warn(TAG, "Failed to load AccessToken. Secret key is invalid.");
                deleteAccessToken(context, yid);
                return null;
            }
            result = new AccessToken(accessToken, expiration, refreshToken);
        } else {
            result = new AccessToken(accessToken, expiration);
        }

        return result;
    }

    /**
     * 指定YIDのFidoログ部分を取得する
     *
     * @param context コンテキスト
     * @param yid YID
     * @return FIDOのログ
     */
    public synchronized FidoLogList.FidoLog getFidoLogEntry(Context context, String yid) {
        // FIDO logs are keyed by account key, not by YID, so different spellings that YidChecker
        // matches reach the same entry; an unknown YID gets a newly created account key first.
        String savedAccountKey = getSavedAccountKey(context, yid);
        FidoLogList fidoLogList = loadFidoLogList(context);
        if (fidoLogList == null) {
            return null;
        }
        return fidoLogList.get(savedAccountKey);
    }

    /**
     * The FIDO log JSON is kept in PreferenceStore without CryptoUtil encryption; a missing or
     * empty string gives null rather than an empty list.
     */
    public FidoLogList loadFidoLogList(Context context) {
        String json = getCryptoStore(context).getFidoLogJson();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A new Gson is created for each call; the JSON is the string saveFidoLogList stored.
        return new Gson().fromJson(json, FidoLogList.class);
    }

    /**
     * 最新IDトークンを取得する
     * @param context コンテキスト
     * @return 最新のIDトークン<br>
     *         未ログインや検証エラーの場合は、nullを返す
     */
    public synchronized IdToken getCurrentIdToken(Context context) {
        // No warning is logged here for a missing login YID, unlike getCurrentAccessToken and
        // getCurrentIdTokenString.
        String currentYid = getLoginYid(context);
        if (TextUtils.isEmpty(currentYid)) {
            return null;
        }
        return getIdTokenForYid(context, currentYid);
    }

    /**
     * ログインしている情報から指定YIDに紐づくIDトークンを取得する<br>
     * IDトークン文字列に何らかの問題があり変換に失敗した場合、IDトークンは削除される
     * @param context コンテキスト
     * @param yid YID
     * @return 指定YIDのIDトークン<br>
     *         未ログインや検証エラーの場合は、nullを返す
     */
    public synchronized IdToken getIdTokenForYid(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to load IdToken. YID is empty."); 
            return null;
        }

        // Null covers both a missing string and one that failed to decrypt; the latter has already
        // triggered clearCurrentIdTokenString.
        String idTokenString = getIdTokenStringForYid(context, yid);
        
        if (idTokenString == null) {
            return null;
        }

        IdToken idToken;
        try {
            // The IdToken constructor parses the string; on IdTokenException the stored string for
            // this YID is removed so a malformed token does not fail every later call the same
            // way.
            idToken = new IdToken(idTokenString);
        } catch (IdTokenException e) {
            deleteIdToken(context, yid);
            return null;
        }

        return idToken;
    }

    /**
     * 最新IDトークン文字列を取得する<br>
     * IDトークン文字列に何らかの問題があり変換に失敗した場合、IDトークン文字列は削除される
     * @param context コンテキスト
     * @return IDトークン文字列
     */
    public synchronized String getCurrentIdTokenString(Context context) {

        // Resolves the current YID first, so this returns null before touching any store when no
        // login YID can be read.
        String currentYid = getLoginYid(context);

        if (TextUtils.isEmpty(currentYid)) {
            Logger.warn(TAG, "Failed to load IdTokenString. Please login.");
            return null;
        }

        return getIdTokenStringForYid(context, currentYid);
    }

    /**
     * 指定YIDのIDトークン文字列を取得する<br>
     * 復号に失敗した場合、最新ログインYIDのIDトークン文字列は削除される
     * @param context コンテキスト
     * @param yid YID
     * @return IDトークン文字列
     */
    public synchronized String getIdTokenStringForYid(Context context, String yid) {

        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to load IdTokenString. YID is empty.");
            return null;
        }

        // The ID token string lives in the refresh-token slot of the account's TokenStore, written
        // there by saveIdTokenString, so the local variable name reflects the slot, not the
        // content.
        String refreshToken = getAccountStore(context, yid).getRefreshToken();

        if (TextUtils.isEmpty(refreshToken)) {
            return null;
        }

        // The key is fetched only after a non-empty value is found, so a missing token never
        // triggers key loading or creation here.
        byte[] secretKey = getSecretKeyBytes(context);
        try {
            refreshToken = CryptoUtil.decrypt(refreshToken, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load IdTokenString. Secret key is invalid.");
            clearCurrentIdTokenString(context);
            return null;
        }

        return refreshToken;
    }

    /**
     * 最新ログインyidを取得する<br>
     * 認証直後などyidが保存されていない場合はnullが返る
     * @param context Context
     * @return 最新ログインYid<br>
     *         未ログインや検証エラーの場合は、nullを返す
     */
    public synchronized String getLoginYid(Context context) {
        // The key is loaded before the stored value is checked, so even an empty login YID can
        // trigger key loading or creation.
        PreferenceStore preferences = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);
        String yid = preferences.getEncryptedLoginYid();

        if (TextUtils.isEmpty(yid)) {
            return null;
        }

        try {
            // On failure the encrypted login YID is left in place, unlike the token readers, which
            // delete their entry.
            yid = CryptoUtil.decrypt(yid, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load login yid. Secret key is invalid.");
            return null;
        }

        return yid;
    }

    /**
     * AccountKey保存文字列の取得
     * @param context Context
     * @return AccountKey保存文字列
     */
    public synchronized String getAccountKeyMapString(Context context) {
        // Returns the decrypted serialized AccountKeyMap, or null when none is stored or it fails
        // to decrypt; getSavedAccountKey and deleteLoginYid parse this string.
        PreferenceStore store = getCryptoStore(context);
        return decryptLoginYidString(store, getSecretKeyBytes(context));
    }

    /**
     * ログインしたYIDのリストを取得する
     *
     * @param context Context
     * @return ログインしたYIDのリスト
     */
    public synchronized List<String> getLoginYidList(Context context) {
        // Reads the YIDs from the AccountKeyMap format, not from the comma-separated format that
        // loadYidList reads during migration.
        return loadLoginYidList(getCryptoStore(context), getSecretKeyBytes(context));
    }

    /**
     * バージョンを取得
     * @param context Context
     * @return バージョン
     */
    public int getCurrentVersion(Context context) {
        // This stored data-structure version is what migrateData compares against
        // getTargetVersion.
        return getCryptoStore(context).getVersion();
    }

    /**
     * snonceを取得する
     *
     * @param context コンテキスト
     * @return snonceの値
     */
    public synchronized String getSnonceValue(Context context) {
        // The snonce is stored and returned without passing through CryptoUtil in this class.
        return getCryptoStore(context).getSnonce();
    }

    /**
     * V1形式の共有IDトークンを保存済みかどうか取得する
     */
    public boolean isV1SharedIdTokenStored(Context context) {
        // Only reports the flag from PreferenceStore; it does not read or decrypt the token.
        return getCryptoStore(context).isV1SharedIdTokenStored();
    }

    /**
     * 保存されている最新ログインYidに紐づくユーザー情報を取得する
     * @param context コンテキスト
     * @return ユーザー情報
     */
    public synchronized UserInfoObject getCurrentUserInfo(Context context) {

        // Same current-YID resolution as the other current-user getters; a null YID ends the call
        // with a warning.
        String currentYid = getLoginYid(context);

        if (TextUtils.isEmpty(currentYid)) {
            Logger.warn(TAG, "Failed to load UserInfo. Please login.");
            return null;
        }

        return getUserInfoForYid(context, currentYid);
    }

    /**
     * 指定YIDに紐づくユーザー情報を取得する
     * @param context コンテキスト
     * @param yid YID
     * @return ユーザー情報
     */
    public synchronized UserInfoObject getUserInfoForYid(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to load UserInfo. YID is empty.");
            return null;
        }
        // User info is kept in the TokenStore's extra slot as encrypted Gson JSON, written by
        // saveUserInfo.
        TokenStore store = getAccountStore(context, yid);
        String userInfoObjectString = store.getExtra();

        if (TextUtils.isEmpty(userInfoObjectString)) {
            return null;
        }

        byte[] secretKey = getSecretKeyBytes(context);

        // A wrong key clears only the extra slot for this YID, leaving its tokens as they are.
        try {
            userInfoObjectString = CryptoUtil.decrypt(userInfoObjectString, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load UserInfo. Secret key is invalid.");
            deleteUserInfo(context, yid);
            return null;
        }

        // The decrypted text is expected to be the JSON produced by saveUserInfo with Gson.
        return new Gson().fromJson(userInfoObjectString, UserInfoObject.class);
    }

    /**
     * SDKのバージョンが1系の共通IDトークンを取得する<br>
     * 共通IDトークンが暗号化されている場合は、復号して返す
     *
     * @param context コンテキスト
     * @return SDKのバージョンが1系の共通IDトークン
     */
    public synchronized String getV1SharedIdToken(Context context) {
        PreferenceStore store = getCryptoStore(context);
        // The V1 shared token sits directly in PreferenceStore, not in any per-account TokenStore.
        String xToken = store.getV1SharedIdToken();

        if (TextUtils.isEmpty(xToken)) {
            return null;
        }

        byte[] secretKey = getSecretKeyBytes(context);
        try {
            // A decryption failure deletes the stored V1 token so it is not retried on each call.
            xToken = CryptoUtil.decrypt(xToken, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load v1SharedIdToken. Secret key is invalid.");
            deleteV1SharedIdToken(context);
            return null;
        }

        return xToken;
    }

    /**
     * SDKのバージョンが2系の共通IDトークンを取得する<br>
     * 共通IDトークンが暗号化されている場合は、復号して返す
     *
     * @param context コンテキスト
     * @return SDKのバージョンが2系の共通IDトークン
     */
    public synchronized String getV2SharedIdToken(Context context) {
        PreferenceStore store = getCryptoStore(context);
        // Mirrors getV1SharedIdToken but reads and deletes the V2 slot.
        String xToken = store.getV2SharedIdToken();

        if (TextUtils.isEmpty(xToken)) {
            return null;
        }

        byte[] secretKey = getSecretKeyBytes(context);
        try {
            // A decryption failure deletes the stored V2 token so it is not retried on each call.
            xToken = CryptoUtil.decrypt(xToken, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load v2SharedIdToken. Secret key is invalid.");
            deleteV2SharedIdToken(context);
            return null;
        }

        return xToken;
    }

    /**
     * ログインYidを保存し、そのアカウントキーを用意する
     * @param context コンテキスト
     */
    public void addLoginYid(Context context, String yid) {
        // An empty YID only logs a warning; nothing is stored.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to add loginYIDAccountKey. YID is empty.");
        } else {
            // Saves the YID as the current login YID; the following getSavedAccountKey call is
            // made for its side effect of creating and storing an account key when the YID has
            // none, and its result is discarded.
            saveLoginYid(context, yid);
            getSavedAccountKey(context, yid);
        }
    }

    /**
     * 保存データを最新のデータ構造バージョンへ移行する
     * @param context the target context.
     */
    public synchronized void migrateData(Context context) {
        // Runs under the instance lock, so the nested synchronized calls made by the steps, such
        // as deleteLoginYidEntry in migrateVersion3, re-enter the same lock.
        PreferenceStore store = getCryptoStore(context);
        int ver = store.getVersion();
        int targetVersion = store.getTargetVersion();
        // Already at the target version means nothing to do and nothing is logged.
        if (ver == targetVersion) {
            return;
        }

        Logger.info(TAG, "Migration version : " + ver);

        // 0 to 1
        if (ver == 0) {
            // Each step re-reads the version from the store, since the step itself records the new
            // version through PreferenceStore; a chain starting at 0 can therefore run every later
            // step in one call, e.g. 0 to 1, 1 to 2 and so on up to 6.
            migrateVersion0(context);
            // When migrateVersion0 finds no legacy key it records the target version directly, so
            // the checks below do not match and the remaining steps are skipped.
            ver = store.getVersion();
            Logger.info(TAG, "Data migration completed from " + 0 + " to " + 1);
        }

        // 1 to 2
        if (ver == 1) {
            // Runs only if the store now reports version 1, whether it started there or the
            // previous step set it.
            migrateVersion1(context);
            ver = store.getVersion();
            Logger.info(TAG, "Data migration completed from " + 1 + " to " + 2);
        }

        // 2 to 3
        if (ver == 2) {
            // Runs only if the store now reports version 2.
            migrateVersion2(context);
            ver = store.getVersion();
            Logger.info(TAG, "Data migration completed from " + 2 + " to " + 3);
        }

        if (ver == 3) {
            // Runs only if the store now reports version 3.
            migrateVersion3(context);
            ver = store.getVersion();
            Logger.info(TAG, "Data migration completed from " + 3 + " to " + 4);
        }

        if (ver == 4) {
            // Runs only if the store now reports version 4.
            migrateVersion4(context);
            ver = store.getVersion();
            Logger.info(TAG, "Data migration completed from " + 4 + " to " + 5);
        }

        if (ver == 5) {
            // Runs only if the store now reports version 5.
            migrateVersion5(context);
            ver = store.getVersion();
            Logger.info(TAG, "Data migration completed from " + 5 + " to " + 6);
        }

        // Completion is logged only when the chain ends exactly at the target version; any other
        // end state leaves no message.
        if (ver == targetVersion) {
            Logger.info(TAG, "DataStorage migration completed!!");
        }
    }

    /**
     * SecretKeyのキャッシュをクリアする
     */
    public void clearSecretKeyCache() {
        // Not synchronized; the next getSecretKeyBytes call goes through loadOrCreateSecretKey and
        // reads the stored key again.
        secretKeyCache = null;
    }

    /**
     * 指定YIDのアクセストークンを削除する
     *
     * @param context コンテキスト
     * @param yid YID
     */
    public synchronized void deleteAccessToken(Context context,String yid) {

        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to delete AccessToken. YID is empty.");
            return;
        }

        // An unknown YID still gets an account key created by this lookup before its empty session
        // is cleared.
        TokenStore store = getAccountStore(context, yid);

        // Which fields are removed is decided by TokenStore.clearSession; the ID token string and
        // user info use separate clear methods.
        store.clearSession();
    }

    /**
     * Empty YIDs are ignored silently; saveAccountKeyForYid calls this to clear the tokens of an
     * evicted account.
     */
    public void deleteAccountData(Context context, String yid) {
        if (!TextUtils.isEmpty(yid)) {
            TokenStore store = getAccountStore(context, yid);
            store.clearAllTokens();
        }
    }

    /**
     * 全ログインyidの紐づくアカウントデータを削除する
     * @param context コンテキスト
     */
    public void deleteAllAccountData(Context context) {
        // Iterates the YIDs of the current AccountKeyMap format and clears each account-key store;
        // the map itself is left stored.
        List<String> loginYidList = getLoginYidList(context);
        if (!CollectionUtils.isEmpty(loginYidList)) {
            for (String yid : loginYidList) {
                TokenStore store = getAccountStore(context, yid);
                store.clearAllTokens();
            }
        }
    }

    /**
     * 旧形式で保存された全ログインyidのストアをクリアする
     * @param context コンテキスト
     */
    public synchronized void deleteAllAccessTokens(Context context) {
        // Reads the oldest, IV-based YID list and clears the lowercased YID-named stores, which
        // only exist for data saved before migration.
        List<String> loginYidList = loadYidListFromStore(getCryptoStore(context),
                getSecretKeyBytes(context));
        if (!CollectionUtils.isEmpty(loginYidList)) {
            for (String yid : loginYidList) {
                TokenStore store = getYidStoreForLookup(context, yid);
                store.clearAll();
            }
        }
    }

    /**
     * すべてのトークン情報を削除する
     * @param context コンテキスト
     */
    public synchronized void clearAllTokens(Context context) {
        // Order matters: both deletions read YID lists from PreferenceStore, so clearPreferences
        // has to run last or there would be nothing left to enumerate.
        deleteAllAccessTokens(context);
        deleteAllAccountData(context);
        clearPreferences(context);
    }

    /**
     * 指定YIDのアクセストークンを保存する<br>
     * アクセストークンとリフレッシュトークンは暗号化して保存される
     *
     * @param context コンテキスト
     * @param yid YID
     * @param token アクセストークン
     */
    public synchronized void saveAccessToken(Context context, String yid, AccessToken token)  {
        // An empty YID or a null token makes this a logged no-op.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to save AccessToken. YID is empty.");
            return;
        }

        if (token == null) {
            Logger.warn(TAG, "Failed to save AccessToken. token is null.");
            return;
        }

        TokenStore store = getAccountStore(context, yid);
        byte[] secretKey = getSecretKeyBytes(context);
        // The token is always encrypted; the refresh token is encrypted only when non-empty and
        // otherwise saved as null, which is what getAccessTokenForYid uses to choose its
        // constructor.
        String accessToken = CryptoUtil.encrypt(token.getToken(), secretKey);
        String refreshToken = token.getRefreshToken();
        long expiration = token.getExpiration();

        if (!TextUtils.isEmpty(refreshToken)) {
            refreshToken = CryptoUtil.encrypt(refreshToken, secretKey);
        } else {
            refreshToken = null;
        }

        // The saved object holds ciphertext in place of the plain values; the expiration is copied
        // unchanged.
        AccessToken savedToken = new AccessToken(accessToken, expiration, refreshToken);
        store.saveTokens(savedToken);
    }

    /**
     * FIDOのログ部分を保存する
     *
     * @param context コンテキスト
     * @param fidoLogList FIDOのログ
     */
    public synchronized void saveFidoLogList(Context context, FidoLogList fidoLogList) {
        // Overwrites the whole stored log list with the list's string form; loadFidoLogList later
        // parses that string with Gson.
        getCryptoStore(context).saveFidoLogJson(fidoLogList.toString());
    }

    /**
     * 設定値をリセットする
     * @param context Context
     */
    public void clearPreferences(Context context) {
        // Clears the PreferenceStore as a whole; the TokenStores are separate and are cleared by
        // the two deletion methods in clearAllTokens.
        getCryptoStore(context).clear();
    }

    /**
     *
     * 指定YIDのIDトークン文字列を保存する<br>
     * IDトークン文字列は暗号化されて保存される
     *
     * @param context コンテキスト
     * @param idTokenString IDトークン文字列
     */
    public synchronized void saveIdTokenString(Context context, String yid, String idTokenString)  {

        // Both an empty YID and an empty string are logged and ignored.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to save IdTokenString. YID is empty.");
            return;
        }

        if (TextUtils.isEmpty(idTokenString)) {
            Logger.warn(TAG, "Failed to save idTokenString. idTokenString is null.");
            return;
        }

        TokenStore store = getAccountStore(context, yid);
        byte[] secretKey = getSecretKeyBytes(context);

        // The ID token string is encrypted with the shared key and stored in the refresh-token
        // slot that getIdTokenStringForYid reads.
        idTokenString = CryptoUtil.encrypt(idTokenString, secretKey);

        store.saveRefreshToken(idTokenString);
    }

    /**
     * 指定YIDに紐づいてIDトークンを削除する
     *
     * @param context コンテキスト
     * @param yid YID
     */
    public synchronized void deleteIdToken(Context context, String yid) {

        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to delete IdToken. YID is empty.");
            return;
        }

        TokenStore store = getAccountStore(context, yid);
        // Clears the refresh-token slot, the same slot deleteIdTokenStringForYid clears, so both
        // methods remove the stored ID token string.
        store.clearRefreshToken();
    }

    /**
     * ログインYIDを保存する
     *
     * @param context Context
     * @param yid YID
     */
    public synchronized void saveLoginYid(Context context, String yid) {
        // An empty YID is logged and leaves the current login YID unchanged.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to save login YID. YID is empty.");
            return;
        }

        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);

        // Only the encrypted form is stored; getLoginYid decrypts it with the same key.
        yid = CryptoUtil.encrypt(yid, secretKey);

        store.saveEncryptedLoginYid(yid);
    }

    /**
     * 最新ログインYIDのIDトークン文字列を削除する
     *
     * @param context コンテキスト
     */
    public synchronized void clearCurrentIdTokenString(Context context) {

        // The current YID is decrypted again here; if that fails the call just logs and returns.
        String currentYid = getLoginYid(context);

        if (TextUtils.isEmpty(currentYid)) {
            Logger.warn(TAG, "Failed to delete IdTokenString. Please login.");
            return;
        }

        deleteIdTokenStringForYid(context, currentYid);
    }

    /**
     * 指定YIDのIDトークン文字列を削除する
     *
     * @param context コンテキスト
     * @param yid YID
     */
    public synchronized void deleteIdTokenStringForYid(Context context, String yid) {

        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to delete IdTokenString. YID is empty.");
            return;
        }

        TokenStore store = getAccountStore(context, yid);

        // Clears the same refresh-token slot that saveIdTokenString fills.
        store.clearRefreshToken();
    }

    /**
     * 指定YIDのログインYIDを削除する<br>
     * ログインしたYIDリストから指定YIDを削除した後、<br>
     * 現在のログインYIDが指定YIDと一致した場合、ログインYIDは削除される
     *
     * @param context Context
     * @param yid YID
     */
    public synchronized void deleteLoginYid(Context context, String yid) {

        // The empty check also guarantees yid is non-null for the equalsIgnoreCase call below.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to delete login yid. YID is empty.");
            return;
        }

        // When YidChecker.find returns a value, that value replaces yid. The later comparison with the login
        // YID then uses it.
        String searchYid = YidChecker.find(getLoginYidList(context), yid); 
        // The match is looked up in the AccountKeyMap YID list; when found, that entry is removed
        // from the map and the updated map is encrypted and saved again.
        if (searchYid != null) {
            String amap = getAccountKeyMapString(context);
            // Only the YID-to-key entry is dropped; the account's TokenStore data is not cleared
            // here.
            AccountKeyMap loginYIDAccountKey = new AccountKeyMap(amap);
            loginYIDAccountKey.remove(searchYid);
            yid = searchYid;
            saveLoginYidString(context, loginYIDAccountKey.toString());
        }

        String loginYid = getLoginYid(context);

        // Compared case-insensitively, so a login YID that differs from the argument only in case
        // is also removed.
        if (yid.equalsIgnoreCase(loginYid)) {
            getCryptoStore(context).deleteLoginYid();
        }
    }

    /**
     * snonceの値を保存する
     *
     * @param context コンテキスト
     * @param snonce 保存するsnonce
     */
    public synchronized void saveSnonce(Context context, String snonce) {

        // An empty snonce is logged and not stored.
        if (TextUtils.isEmpty(snonce)) {
            Logger.warn(TAG, "Failed to save snonce. snonce is null."); 
            return;
        }

        getCryptoStore(context).saveSnonce(snonce);
    }

    /**
     * 指定YIDのログインYIDを削除する<br>
     * ログインしたYIDリストから指定YIDを削除した後、<br>
     * 現在のログインYIDが指定YIDと一致した場合、ログインYIDは削除される
     *
     * @param context Context
     * @param yid YID
     */
    public synchronized void deleteLoginYidEntry(Context context, String yid) {

        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to delete login yid. YID is empty.");
            return;
        }

        // Unlike deleteLoginYid, this works on the comma-separated YID list through loadYidList
        // and saveLoginYidList; migrateVersion3 calls it while data is still in that format.
        List<String> loginYIDList = loadYidList(getCryptoStore(context), getSecretKeyBytes(context));
        String searchYid = YidChecker.find(loginYIDList, yid);
        if (searchYid != null) {
            // The matched spelling from the list is removed and then used for the comparison
            // below.
            loginYIDList.remove(searchYid);
            yid = searchYid;
            saveLoginYidList(context, loginYIDList);
        }

        String accountKey = getLoginYid(context);

        // The stored login YID is deleted when it equals the YID, ignoring case.
        if (yid.equalsIgnoreCase(accountKey)) {
            getCryptoStore(context).deleteLoginYid();
        }
    }

    /**
     * 暗号化フラグを保存する
     * @param cxt コンテキスト
     * @param enabled フラグの値
     */
    public void setEncryptionFlag(Context cxt, boolean enabled) {
        // Passes the flag straight through to PreferenceStore without touching any stored data.
        getCryptoStore(cxt).setEncryptionFlag(enabled);
    }

    /**
     * 指定YIDのユーザー情報を削除する
     * @param context コンテキスト
     * @param yid YID
     */
    public synchronized void deleteUserInfo(Context context, String yid) {
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to delete UserInfo. YID is empty.");
            return;
        }

        TokenStore store = getAccountStore(context, yid);
        // Clears the extra slot, where saveUserInfo stores the encrypted user info.
        store.clearExtra();
    }

    /**
     * 指定YIDのユーザー情報を暗号化して保存する
     * @param context コンテキスト
     * @param yid YID
     * @param userInfo ユーザー情報
     */
    public synchronized void saveUserInfo(Context context, String yid, UserInfoObject userInfo) {
        // An empty YID or a null userInfo is logged and ignored.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to save UserInfo. YID is empty.");
            return;
        }

        if (userInfo == null) {
            Logger.warn(TAG, "Failed to save userInfoObject. userInfoObject is null.");
            return;
        }

        TokenStore store = getAccountStore(context, yid);
        byte[] secretKey = getSecretKeyBytes(context);

        // Serialized with Gson and then encrypted, so getUserInfoForYid reverses the steps:
        // decrypt, then parse.
        String userInfoObject = CryptoUtil.encrypt(new Gson().toJson(userInfo), secretKey);
        store.saveExtraValue(userInfoObject);
    }

    /**
     * SDKのバージョンが1系の共通IDトークンを削除する
     *
     * @param context コンテキスト
     */
    public synchronized void deleteV1SharedIdToken(Context context) {
        // Removes the V1 slot whether or not it holds a value.
        getCryptoStore(context).deleteV1SharedIdToken();
    }

    /**
     * 最新ログインyidに紐づくユーザー情報を保存する
     * @param context コンテキスト
     * @param userInfo ユーザー情報
     */
    public synchronized void saveCurrentUserInfo(Context context, UserInfoObject userInfo) {

        // Resolves the current YID first; without one, nothing is stored even for a valid
        // userInfo.
        String currentYid = getLoginYid(context);

        if (TextUtils.isEmpty(currentYid)) {
            Logger.warn(TAG, "Failed to save UserInfo. Please login.");
            return;
        }

        // This null check repeats the one in saveUserInfo, so the warning is logged from whichever
        // method is called.
        if (userInfo == null) {
            Logger.warn(TAG, "Failed to save userInfoObject. userInfoObject is null.");
            return;
        }

        saveUserInfo(context, currentYid, userInfo);
    }

    /**
     * SDKのバージョンが2系の共通IDトークンを削除する
     *
     * @param context コンテキスト
     */
    public synchronized void deleteV2SharedIdToken(Context context) {
        // Removes the V2 slot whether or not it holds a value.
        getCryptoStore(context).deleteV2SharedIdToken();
    }

    /**
     * SDKのバージョンが1系の共通IDトークンを保存する
     *
     * @param context コンテキスト
     * @param xToken SDKのバージョンが1系の共通IDトークン
     */
    public synchronized void saveV1SharedIdToken(Context context, String xToken)  {

        // An empty token is logged and not stored, so an existing V1 token stays.
        if (TextUtils.isEmpty(xToken)) {
            Logger.warn(TAG, "Failed to save v1SharedIdToken. v1SharedIdToken is null."); 
            return;
        }

        byte[] secretKey = getSecretKeyBytes(context);
        // Stored only in encrypted form; getV1SharedIdToken decrypts it with the same key.
        xToken = CryptoUtil.encrypt(xToken, secretKey);

        getCryptoStore(context).saveV1SharedIdToken(xToken);
    }

    /**
     * SecretKeyをKeyStoreで暗号化する
     * @param context Context
     */
    public void encryptSecretKeyWithKeyStore(Context context) {
        // Wraps the current symmetric key with the KeyStore cipher so it can be stored in a form
        // that loadOrCreateSecretKey later unwraps when canUseKeyStore is true.
        SecureCipher cipher = SecureCipherManager.getInstance(context);
        String base64EncryptedSecretKey;
        // Loading the key first may generate a new one when none is stored.
        byte[] secretKey = getSecretKeyBytes(context);
        try {
            base64EncryptedSecretKey = CryptoUtil.wrapKey(secretKey, cipher);
        } catch (YConnectSecureException e) {
            Logger.error(TAG, "Failed to encrypt the SecretKey.");
            String clientId = YJLoginManager.getInstance().getClientId();
            // The error event goes to UltTracker only when a client id is available. Otherwise it is only
            // logged.
            if (!TextUtils.isEmpty(clientId)) {
                new UltTracker(context, clientId).sendLog("encryptLocaleKey_error", e.getMessage()
                );
            }
            // On failure the stored KeyStore-wrapped key is deleted and nothing new is saved, so
            // the method returns without a wrapped copy.
            getCryptoStore(context).deleteKeyStoreSecretKey();
            return;
        }

        // Saved only after wrapping succeeded.
        getCryptoStore(context).saveKeyStoreSecretKey(base64EncryptedSecretKey);
        Logger.debug(TAG, "Complete encrypt SecretKey by KeyStore.");
    }

    /**
     * SDKのバージョンが2系の共通IDトークンを暗号化して保存する
     *
     * @param context コンテキスト
     * @param xToken SDKのバージョンが2系の共通IDトークン
     */
    public synchronized void saveV2SharedIdToken(Context context, String xToken)  {
        // An empty token is logged and not stored, so an existing V2 token stays.
        if (TextUtils.isEmpty(xToken)) {
            Logger.warn(TAG, "Failed to save v2SharedIdToken. v2SharedIdToken is null."); 
            return;
        }

        byte[] secretKey = getSecretKeyBytes(context);
        // Stored only in encrypted form; getV2SharedIdToken decrypts it with the same key.
        xToken = CryptoUtil.encrypt(xToken, secretKey);

        getCryptoStore(context).saveV2SharedIdToken(xToken);
    }

    /**
     * 指定YIDのFidoログを保存する
     *
     * @param context コンテキスト
     * @param yid YID
     * @param fidoLog FIDOのログ
     */
    public synchronized void saveFidoLog(Context context, String yid, FidoLogList.FidoLog fidoLog) {
        // Read-modify-write of the whole list: the stored list is loaded, or a new empty one is
        // made when none exists, the entry for this account key is replaced, and the full list is
        // written back.
        String savedAccountKey = getSavedAccountKey(context, yid);
        FidoLogList fidoLogList = loadFidoLogList(context);
        if(fidoLogList == null) {
            fidoLogList = new FidoLogList();
        }
        fidoLogList.put(savedAccountKey, fidoLog);
        saveFidoLogList(context, fidoLogList);
    }

    /**
     * YIDに紐づくアカウントキーを取得する
     * @param context Context
     * @param yid YID
     * @return アカウントキー
     */
    public String getSavedAccountKey(Context context, String yid) {
        // An empty YID returns null, which callers such as getAccountStore then pass on as the
        // store name.
        if (TextUtils.isEmpty(yid)) {
            Logger.warn(TAG, "Failed to get savedAccountKey. YID is empty.");
            return null;
        } else {
            // The serialized map is parsed fresh on every call; a missing or undecryptable map
            // gives a new AccountKeyMap built from null.
            String amap =  getAccountKeyMapString(context);
            AccountKeyMap ykaMap = new AccountKeyMap(amap);
            // YidChecker.find picks the stored spelling that matches the argument, and the key is
            // read under that spelling.
            String searchYid = YidChecker.find(ykaMap.getLoginYIDList(), yid);
            String savedAccountKey = ykaMap.getAccountKey(searchYid);
            if (TextUtils.isEmpty(savedAccountKey)) {
                // When no key exists one is created and saved. Example with maxLoginYids at 1 and
                // a stored map {abc: k1}: asking for xyz finds no key, creates k2, the map grows
                // to two entries, the eldest entry abc is removed and its tokens cleared, and
                // {xyz: k2} is saved and k2 returned.
                savedAccountKey = saveAccountKeyForYid(context, yid, ykaMap);
            }
            return savedAccountKey;
        }
    }



    /**
     * 指定YIDのアカウントキーを生成し保存する
     * @param loginYIDAccountKey AccountKeyMap
     */
    private synchronized String saveAccountKeyForYid(Context context, String yid, AccountKeyMap  loginYIDAccountKey) {
        String accountKey = generateAccountKey();
        // The new entry is stored under the YID as passed, not under a matched spelling.
        loginYIDAccountKey.setYidAccountKey(yid, accountKey);
        // 最大保存数調整
        if (loginYIDAccountKey.size() > maxLoginYids) {
            String eldestEntryKey = loginYIDAccountKey.getEldestEntryKey();
            loginYIDAccountKey.remove(eldestEntryKey);
            // Deletion happens before saveLoginYidString, so getSavedAccountKey inside
            // deleteAccountData still reads the stored map that contains the evicted entry and
            // finds its account key rather than creating a new one.
            deleteAccountData(context, eldestEntryKey);
        }
        // The whole updated map is encrypted and written back in one value.
        saveLoginYidString(context, loginYIDAccountKey.toString());
        return accountKey;
    }

    /**
     * Fast path without taking the lock; a null cache falls through to the synchronized loader.
     */
    private byte[] getSecretKeyBytes(Context context) {
        if (secretKeyCache != null) {
            return secretKeyCache;
        } else {
            return loadOrCreateSecretKey(context);
        }
    }


    /**
     * 保存済みのSecretKeyを読み込み、無ければ生成する<br>
     * KeyStoreでの復号に失敗した場合は保存データを消去し、新しいSecretKeyを作る
     */
    private synchronized byte[] loadOrCreateSecretKey(Context context) {
        // Checked again under the lock, so a caller that waited while another thread loaded the
        // key reuses it instead of loading again.
        if (secretKeyCache != null) {
            return secretKeyCache;
        }
        PreferenceStore store = getCryptoStore(context);
        String localEncryptedSecretKey = store.getEncryptedSecretKey();
        byte[] secretKey = null;

        if (!TextUtils.isEmpty(localEncryptedSecretKey)) {
            // The KeyStore path needs API level 23 (M) or higher and canUseKeyStore to be true;
            // otherwise the stored string is handled by CryptoUtil.decodeKey below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canUseKeyStore(context)) {
                SecureCipher secureCipher = SecureCipherManager.getInstance(context);
                try {
                    // Unwraps the stored key with the KeyStore cipher; failure throws
                    // YConnectSecureException, handled below.
                    secretKey = store.decryptSecretKey(localEncryptedSecretKey, secureCipher);
                } catch (YConnectSecureException e) {
                    Logger.error(TAG, "Failed to decrypt the SecretKey.");
                    // When the stored key cannot be unwrapped, data encrypted under it can no
                    // longer be read, so the login YID, both shared tokens, the wrapped key and
                    // the login YID list are removed before a new key is made.
                    store.deleteLoginYid();
                    // Key情報をクリア
                    store.deleteV1SharedIdToken();
                    store.deleteV2SharedIdToken();
                    store.deleteKeyStoreSecretKey();
                    store.deleteLoginYidList();
                    String clientId = YJLoginManager.getInstance().getClientId();
                    if (!TextUtils.isEmpty(clientId)) {
                        new UltTracker(context, clientId).sendLog("getSecretKey_error", e.getMessage()
                        );
                    }
                    // The new key is cached first, so it is used for this process even if storing
                    // its wrapped form fails.
                    secretKeyCache = CryptoUtil.generateKey();
                    try {
                        // A failure to wrap is ignored; the key then stays only in the cache and
                        // is lost once the process ends or the cache is cleared.
                        store.saveKeyStoreSecretKey(CryptoUtil.wrapKey(secretKeyCache,
                                secureCipher));
                    } catch (YConnectSecureException ignore) {
                    }
                    // Returns early, skipping the generic fallback steps below.
                    return secretKeyCache;
                }
            }

            // This also runs when the KeyStore path was skipped, either below API 23 or when
            // canUseKeyStore is false. In that case the stored string goes through CryptoUtil.decodeKey instead.
            if (secretKey == null) {
                secretKey = CryptoUtil.decodeKey(localEncryptedSecretKey);
            }
        }

        // Reached when nothing was stored or decoding produced no key.
        if (secretKey == null) {
            secretKey = CryptoUtil.generateKey();
            // Only below API level 23 is the new key persisted here in encoded form; on newer
            // levels this method leaves it in the cache, and encryptSecretKeyWithKeyStore is the
            // method here that stores a wrapped copy.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                store.saveSecretKey(CryptoUtil.encodeKey(secretKey));
            }
        }

        // Every successful path ends by caching the key, so later calls skip PreferenceStore.
        secretKeyCache = secretKey;
        return secretKey;
    }

    /**
     * "default_yid"ストアのデータをYIDごとのストアへ移行する
     */
    private void migrateVersion0(Context context) {
        PreferenceStore store = getCryptoStore(context);
        // Opens the oldest layout, a single TokenStore named default_yid, whose contents are moved
        // into the newer layout.
        TokenStore deprecatedStore = new TokenStore(context, "default_yid");
        byte[] secretKey = store.loadLegacySecretKey(context, deprecatedStore);

        // No legacy key means there is no legacy data, so the store is marked as a fresh install
        // and jumps to the target version, skipping every later step.
        if (secretKey == null) {
            store.setFreshInstall(true);
            store.setVersion(store.getTargetVersion());
            return;
        } else {
            // Caching the legacy key means later migration steps that call getSecretKeyBytes reuse
            // it instead of loading or generating one.
            secretKeyCache = secretKey;
        }
        // The legacy user id is decrypted with the legacy key; an empty result skips the per-YID
        // copy and the legacy list write.
        String deprecatedYid = deprecatedStore.getUserId(secretKey);
        if (!TextUtils.isEmpty(deprecatedYid)) {
            // Data is copied into the YID-named store that getYidStore opens with the lowercased
            // YID.
            TokenStore store2 = getYidStore(context, deprecatedYid);
            store2.migrateFromLegacy(context, deprecatedStore, secretKey);

            // The legacy list is written as two parts from the pair returned by CryptoUtil.encryptWithIv.
            CryptoUtil.Encrypted pair = CryptoUtil.encryptWithIv(deprecatedYid, secretKey);
            store.saveLegacyLoginYidList(pair.getValue(), pair.getIv());
        }
        // The remaining legacy values are moved into PreferenceStore in the same way for both
        // branches above.
        store.migrateFromLegacyStore(context, deprecatedStore, secretKey);
    }

    /**
     * 旧形式のYIDリストに含まれる各ストアを移行する
     */
    private void migrateVersion1(Context context) {
        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);
        // Reads the IV-based legacy YID list; null means no YID stores to migrate, and the version
        // is still advanced below.
        List<String> loginYidList = loadYidListFromStore(store, secretKey);
        if (loginYidList != null) {
            for (String yid : loginYidList) {
                TokenStore yidStore = getYidStoreForLookup(context, yid);
                // Each lowercased YID-named store migrates its own data with the shared key and
                // clears itself.
                yidStore.migrateAndClear(secretKey);
            }
        }
        // Converts the preference data and records version 2.
        store.migrateToVersion2(secretKey);
    }

    /**
     * 指定した名前とモードでTokenStoreを生成する
     */
    public static TokenStore getTokenStore(Context context, String name, int mode) {
        // Static helper, so callers outside the singleton can open a store by name and mode;
        // getAccountStore uses mode 2 for account-key stores.
        return new TokenStore(context, name, mode);
    }

    /**
     * Clears leftover legacy keys in each YID store of the comma-separated list; stores are opened
     * with the YID exactly as listed, without lowercasing.
     */
    private void migrateVersion2(Context context) {
        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);
        List<String> loginYidList = loadYidList(store, secretKey);
        if (loginYidList != null) {
            for (String yid : loginYidList) {
                TokenStore yidStore = new TokenStore(context, yid);
                yidStore.clearLegacyKeys(secretKey);
            }
        }
        // Converts the preference data and records version 3; this runs even when the list is
        // empty or missing.
        store.migrateToVersion3(secretKey);
    }

    /**
     * デフォルトデータを持つ最初のYIDのデータを移し、そのYIDをリストから外す
     */
    private void migrateVersion3(Context context) {
        // Reads the comma-separated YID list, which deleteLoginYidEntry below also edits.
        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);
        List<String> loginYidList = loadYidList(store, secretKey);
        String targetYid = null;
        if (loginYidList != null) {
            for (String yid : loginYidList) {
                TokenStore tokenStore = new TokenStore(context, yid);
                // Stops at the first YID whose store still holds a refresh token, clearing that
                // store's legacy keys; later YIDs are not examined.
                if (!tokenStore.hasNoRefreshToken()) {
                    tokenStore.clearLegacyKeys(secretKey);
                    targetYid = yid;
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(targetYid)) {
            // The chosen YID is removed from the comma-separated list, and from the login YID too
            // when it matches.
            deleteLoginYidEntry(context, targetYid);
        }
        store.migrateToVersion4(secretKey);
        // After the version is recorded as 4, the old default_yid store is cleared.
        new TokenStore(context, "default_yid").clearAll();
    }

    /**
     * Clears all keys in each listed YID-named store, then records version 5; no secret key is
     * needed for that step.
     */
    private void migrateVersion4(Context context) {
        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);

        List<String> loginYidList = loadYidList(store, secretKey);
        if (loginYidList != null) {
            for (String yid : loginYidList) {
                TokenStore tokenStore = new TokenStore(context, yid);
                tokenStore.clearAllKeys();
            }
        }
        store.migrateToVersion5();
    }

    /**
     * YIDごとのストアをアカウントキーごとのストアへ移行し、旧ストアを削除する
     */
    private void migrateVersion5(Context context) {
        // Builds the YID-to-account-key map, copies each YID store into a new account-key store,
        // and then deletes the old YID-named preference files.
        PreferenceStore pref = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);
        List<String> loginYidList = loadYidList(pref, secretKey);
        String loginYidString = decryptLoginYidString(pref, secretKey);
        AccountKeyMap akyMap = new AccountKeyMap();
        if (!TextUtils.isEmpty(loginYidString)) {
            // If the stored list string already parses as a non-empty AccountKeyMap, it is saved
            // as the version 6 data and the per-YID copying is skipped.
            akyMap.setAccountMap(loginYidString);
            if (akyMap.size() > 0) {
                pref.migrateToVersion6(akyMap.toString(), secretKey);
                return;
            }
            // A parse that yields no entries is cleared and falls through to rebuilding the map
            // from the comma-separated list.
            akyMap.clear();
        }
        if (loginYidList != null) {
            for (String yid : loginYidList) {
                // Each YID gets a fresh random account key; its data is copied from the YID-named
                // store into a new store named after that key, opened in mode 2.
                String accountKey = generateAccountKey();
                akyMap.setYidAccountKey(yid, accountKey);
                TokenStore store = new TokenStore(context, yid);
                TokenStore tokenStore = new TokenStore(context, accountKey, 2);
                tokenStore.migrateFrom(store);
            }
        }
        // The map is recorded before the old files are deleted, so the account-key stores are
        // registered before the sources disappear.
        pref.migrateToVersion6(akyMap.toString(), secretKey);
        if (loginYidList != null) {
            for (String yid : loginYidList) {
                // Context.deleteSharedPreferences exists only from API level 24 (N); on older
                // levels the old files are left on disk.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context.deleteSharedPreferences("YConnectSecret4" + yid.toLowerCase());
                }
            }
        }
    }

    /**
     * AccountKeyMap形式で保存されたログインYIDのリストをロードする
     * @param pref PreferenceStore
     * @param secretKey SecretKey
     * @return ログインYIDのリスト
     */
    private List<String> loadLoginYidList(PreferenceStore pref, byte[] secretKey) {
        // Null when nothing is stored or decryption fails; otherwise the YIDs come from the parsed
        // AccountKeyMap.
        String encryptedLoginYidList = decryptLoginYidString(pref, secretKey);
        if (TextUtils.isEmpty(encryptedLoginYidList)) {
            return null;
        }
        return new AccountKeyMap(encryptedLoginYidList).getLoginYIDList();
    }

    /**
     * 暗号化を解除した最新のIDリスト文字列を取得する
     * @param pref PreferenceStore
     * @param secretKey SecretKey
     * @return ログインYIDの復号済み文字列
     */
    private String decryptLoginYidString(PreferenceStore pref, byte[] secretKey) {
        // Shared by getAccountKeyMapString, loadLoginYidList and migrateVersion5; failures are
        // logged but the stored value is kept.
        String encryptedLoginYidList = pref.getEncryptedLoginYidList();
        String decrypted;

        if (TextUtils.isEmpty(encryptedLoginYidList)) {
            return null;
        }

        try {
            decrypted = CryptoUtil.decrypt(encryptedLoginYidList, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load yid list. Secret key is invalid.");
            return null;
        }
        return decrypted;
    }

    /**
     * IDリスト文字列を暗号化して保存する
     * @param context Context
     * @param ykaString AccountKeyMap文字列
     */
    private void saveLoginYidString(Context context, String ykaString) {
        // A null string is logged and nothing is written; an empty string is still encrypted and
        // saved.
        if (ykaString == null) {
            Logger.warn(TAG, "Failed to save loginYIDListString. loginYIDListString is null.");
            return;
        }
        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);

        ykaString = CryptoUtil.encrypt(ykaString, secretKey);

        store.saveEncryptedLoginYidList(ykaString);
    }

    /**
     * ログインYIDのリストをカンマ区切りで暗号化して保存する
     */
    private void saveLoginYidList(Context context, List<String> loginYidList) {
        // Writes the older comma-separated format into the same preference slot that
        // saveLoginYidString uses.
        if (loginYidList == null) {
            Logger.warn(TAG, "Failed to save loginYIDList. loginYIDList is null."); 
            return;
        }
        PreferenceStore store = getCryptoStore(context);
        byte[] secretKey = getSecretKeyBytes(context);

        // Joined with commas and split by loadYidList, so a YID containing a comma would not come
        // back as one entry.
        String loginYidString = TextUtils.join(",", loginYidList);
        loginYidString = CryptoUtil.encrypt(loginYidString, secretKey);

        store.saveEncryptedLoginYidList(loginYidString);
    }

    /**
     * カンマ区切りで保存されたログインYIDのリストを復号して読み込む
     */
    private List<String> loadYidList(PreferenceStore pref, byte[] secretKey) {
        // Reads the same slot as decryptLoginYidString but treats the plaintext as a
        // comma-separated list.
        String encryptedLoginYidList = pref.getEncryptedLoginYidList();
        String decrypted;

        if (TextUtils.isEmpty(encryptedLoginYidList)) {
            return null;
        }

        try {
            decrypted = CryptoUtil.decrypt(encryptedLoginYidList, secretKey);
        } catch (BadPaddingException e) {
            Logger.warn(TAG, "Failed to load yid list. Secret key is invalid.");
            return null;
        }

        // An empty plaintext gives null, not an empty list.
        if (TextUtils.isEmpty(decrypted)) {
            return null;
        }

        // Example: the plaintext a,b yields the list [a, b]; the list is a fresh ArrayList, so
        // callers such as deleteLoginYidEntry can remove entries from it.
        String[] yidArray = decrypted.split(",");
        List<String> list = new ArrayList<String>(yidArray.length);
        Collections.addAll(list, yidArray);
        return list;
    }

    public static TokenStore getYidStore(Context context, String yid) {
        // Lowercasing makes YIDs differing only in case share one store; a null YID would throw
        // here.
        yid = yid.toLowerCase();
        return new TokenStore(context, yid);
    }

    /**
     * IVと共に旧形式で保存されたログインYIDのリストを復号して読み込む
     */
    private List<String> loadYidListFromStore(PreferenceStore pref, byte[] secretKey) {
        // The oldest format keeps the ciphertext and its IV as two separate values, as written by
        // migrateVersion0.
        String encryptedLoginYidList = pref.getLegacyEncryptedLoginYidList();
        String iv;
        String decrypted;

        if (TextUtils.isEmpty(encryptedLoginYidList)) {
            return null;
        }

        iv = pref.getLegacyIv();

        // Both values are required; a missing IV gives null even when ciphertext exists.
        if (TextUtils.isEmpty(iv)) {
            return null;
        }

        try {
            // Decryption failure returns null without logging, unlike loadYidList.
            decrypted = CryptoUtil.decrypt(encryptedLoginYidList, iv, secretKey);
        } catch (BadPaddingException e) {
            return null;
        }
        if (TextUtils.isEmpty(decrypted)) {
            return null;
        }
        // Same split as loadYidList, e.g. a,b becomes [a, b].
        String[] yidArray = decrypted.split(",");
        List<String> list = new ArrayList<String>(yidArray.length);
        Collections.addAll(list, yidArray);
        return list;
    }

    /**
     * データ構造のターゲットバージョン取得
     *
     * @param context コンテキスト
     * @return ターゲットとなるデータ構造バージョン
     */
    public boolean isV2TokenUpdated(Context context) {
        // Returns the V2 token updated flag kept in PreferenceStore, not a version number.
        return getCryptoStore(context).isV2TokenUpdated();
    }

    public void setV2TokenUpdated(Context context, boolean updated) {
        // Stores the flag that isV2TokenUpdated reads back.
        getCryptoStore(context).setV2TokenUpdated(updated);
    }

    public int getTargetVersion(Context context) {
        // migrateData stops once the stored version reaches this value.
        return getCryptoStore(context).getTargetVersion();
    }
}
