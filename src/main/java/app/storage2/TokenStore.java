/*
 * Keeps authentication tokens, their expiry, and user and device values in a SharedPreferences
 * file under fixed key strings. The two-argument constructor opens a file per user identifier. The
 * three-argument form with from_app_screen 2 opens one shared file instead and appends "_" plus
 * the user id to each token key, so several users fit in one file. Save, load and clear methods
 * work on these token keys, while migrateFromLegacy, migrateFrom and migrateAndClear copy or
 * re-encrypt values from older key layouts and stores.
 */
package app.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.token.AccessToken;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.data.util.CryptoUtil;
import jp.co.weltalin.yconnect.data.util.DeviceUtil;

/**
 * 認証に使われるキーや値を保持する
 */
public class TokenStore extends PrefsStore {

    /**
     * キー達
     */
    private String suffix = "";

    /**
     * These key fields are not final because openForSuffix appends the suffix to each one; the
     * constructors do this before any read or write.
     */
    private String expKey = "bd6ef9abb44b3e967a4d47b390af5c1cd34d8956a660b041e3773db78a9e75d6";

    private String accessTokenKey = "60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771";

    private String idTokenKey = "9d9ba333493245abd5fdb28dbfeb1e2d5bce6eca1ddd21097a314295ba44e61c";

    private String refreshTokenKey = "e0d2d2afac0065e465784b88d4a47a49d71606e6196f72b565e774328fc6d49d";

    private String extraKey = "f713c51b10784570d39c32960d245cf23814a9fd17e82f081361bc09df727530";

    /**
     * identifier must not be null, since openForUser lowercases it.
     */
    public TokenStore(Context context, String identifier) {
        openForUser(context, identifier);
    }

    public TokenStore(Context context, String identifer, int from_app_screen) {
        // Only 2 selects the shared file with suffixed keys; any other value opens the per-user
        // file, the same as the two-argument constructor.
        if (from_app_screen == 2) {
            openForSuffix(context, identifer);
            return;
        }

        openForUser(context, identifer);
    }

    /**
     * ログインユーザーのデータを保存管理するファイルを指定する
     */
    private void openForUser(Context context, String identifer) {
        // Lowercasing makes identifiers that differ only in case, such as "AbC" and "abc", use the
        // same file.
        String identifierPrefs = "YConnectSecret4" + identifer.toLowerCase();
        open(context, identifierPrefs);
    }

    private void openForSuffix(Context context, String user_id) {
        String storedKey = "d9e396d683af4a394e2a36d34b930c071eb653395296d6b204e893b76941728";
        // Every user opened this way shares this one file, and only the suffixed key names keep
        // their entries apart; for user id "42" each key gets "_42" on the end.
        open(context, storedKey);

        // ユーザー毎に固有のキーを取得する
        suffix = "_" + user_id;
        // 使用するキーを編集する
        expKey = expKey + suffix;
        accessTokenKey = accessTokenKey + suffix;
        idTokenKey = idTokenKey + suffix;
        refreshTokenKey = refreshTokenKey + suffix;
        extraKey = extraKey + suffix;

    }

    private void saveDeviceKeys(Context cont,byte[] key,SharedPreferences.Editor editor){
        // With no device id nothing is written, so any earlier device pair stays as it was.
        String device_id = DeviceUtil.getDeviceId(cont);
        if(TextUtils.isEmpty(device_id)) {return;}

        // encryptWithIv gives the ciphertext and a fresh iv together; migrateAndClear later reads
        // both back as a pair through decryptPref.
        CryptoUtil.Encrypted encrypted = CryptoUtil.encryptWithIv(device_id, key);
        // ivとキーの保存
        String iv_device_key = "d7e83e28a04b537e64424546b14caf9b67bad2f28dabce68116e0d372319fa00";
        String device_key = "a82d98fdc9e6d4512035f81e8a10974358d08a2b0df3884a9350ec57af1b0fac";

        // These go into the caller's editor and are saved by the caller's apply.
        editor.putString(device_key, encrypted.getValue());
        editor.putString(iv_device_key, encrypted.getIv());
    }

    public void clearLegacyKey() {
        SharedPreferences.Editor editor = prefs.edit();
        // This is the key that migrateAndClear writes the re-encrypted device id to.
        editor.remove("a6648809e6705a1899439223cf3697b25b297af8b707ea7500893a2ecd5a5b9f");
        editor.apply();
    }

    /**
     * 複合化が不要な項目を保存する(移植用)
     */
    public void migrateFrom(final TokenStore exKeyPref) {
        // Reads the other store under the base keys, with no suffix, and writes under this store's
        // keys, which carry the suffix in shared mode. Empty or missing values, and an expiry of
        // -1, are skipped, so existing entries here are not replaced by blanks; nothing is removed
        // from the source.
        SharedPreferences.Editor editor = prefs.edit();

        // expKeyの移行
        long expMili = exKeyPref.prefs.getLong("bd6ef9abb44b3e967a4d47b390af5c1cd34d8956a660b041e3773db78a9e75d6", -1);
        if (expMili != -1) {
            editor.putLong(expKey, expMili);
        }

        // accessTokenKeyの移行
        String accessToken = exKeyPref.getString("60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771");
        if (!TextUtils.isEmpty(accessToken)) {
            editor.putString(accessTokenKey, accessToken);
        }

        // idTokenKeyの移行
        String idToken = exKeyPref.getString("9d9ba333493245abd5fdb28dbfeb1e2d5bce6eca1ddd21097a314295ba44e61c");
        if (!TextUtils.isEmpty(idToken)) {
            editor.putString(idTokenKey, idToken);
        }

        // refreshTokenKeyの移行
        String refreshToken = exKeyPref.getString("e0d2d2afac0065e465784b88d4a47a49d71606e6196f72b565e774328fc6d49d");
        if (!TextUtils.isEmpty(refreshToken)) {
            editor.putString(refreshTokenKey, refreshToken);
        }

        // ユーザー情報の移行
        String userInfo = exKeyPref.getString("f713c51b10784570d39c32960d245cf23814a9fd17e82f081361bc09df727530");
        if (!TextUtils.isEmpty(userInfo)) {
            editor.putString(extraKey, userInfo);
        }

        editor.apply();

    }

    public boolean hasNoRefreshToken() {
        // A missing refresh token and an empty one both count as none.
        return TextUtils.isEmpty(getRefreshToken());
    }

    /**
     * アクセストークンと有効期限を保存する
     */
    public void saveTokens(AccessToken token) {
        // The access token and expiry are always overwritten, and a null access token removes the
        // entry, after which loadTokens returns null; the idTokenKey entry is written only when
        // the value is non-empty, so otherwise the earlier one stays.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(accessTokenKey, token.getAccessToken());
        editor.putLong(expKey, token.getExpiration());

        String idTokenString = token.getRefreshToken();
        if (!TextUtils.isEmpty(idTokenString)) {
            editor.putString(idTokenKey, idTokenString);
        }
        editor.apply();
    }

    /**
     * リフレッシュトークンを保存する
     */
    public void saveRefreshToken(String refreshToken) {
        // putString applies on its own; a null argument removes the entry.
        putString(refreshTokenKey, refreshToken);
    }

    /**
     * ユーザーの情報を保存する
     * @param userInfo String
     */
    public void saveExtraValue(String userInfo){
        putString(extraKey, userInfo);
    }

    /**
     * アクセストークン、idToken、有効期限を削除する
     */
    public void clearSession() {

        // Keeps the refresh token and extra value; clearAllTokens removes those as well.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(accessTokenKey);
        editor.remove(expKey);
        editor.remove(idTokenKey);

        editor.apply();
    }

    /**
     * 不要な鍵を削除する
     */
    public void clearAllKeys() {

        // Removes the iss, aud, exp and iat entries and the nonce that migrateFromLegacy copies,
        // plus the key that migrateAndClear writes the encrypted user id to; none of these is
        // suffixed.
        SharedPreferences.Editor editor = prefs.edit();

        // issKey
        editor.remove("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06");
        // audKey
        editor.remove("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654");
        // userIdKey
        editor.remove("d0f3f382b3d0f6d3db67b02a71c6cfe5500c1b78bd078d890ed3495ac393273e");
        // nonceKey
        editor.remove("nonce");
        // expKey
        editor.remove("dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07");
        // iatKey
        editor.remove("3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae");

        editor.apply();
    }


    /**
     * リフレッシュトークンを削除する
     */
    public void clearRefreshToken() {
        removePref(refreshTokenKey);
    }

    /**
     * リフレッシュトークン、アクセストークン、idToken、有効期限、ユーザーの追加情報を削除する
     */
    public void clearAllTokens() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(accessTokenKey);
        editor.remove(expKey);
        editor.remove(idTokenKey);
        editor.remove(refreshTokenKey);
        editor.remove(extraKey);

        editor.apply();
    }

    /**
     * ユーザーの追加情報を削除する
     */
    public void clearExtra() { removePref(extraKey); }

    /**
     * 保存されたToken情報を読み込む
     *
     * @return アクセストークン・有効期限・idTokenのセット
     */
    public AccessToken loadTokens() {

        // Null comes back when either the access token or the expiry is missing, and a stored -1
        // expiry counts as missing; the id token may be null.
        String accessToken = getString(accessTokenKey);
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }

        long exp = prefs.getLong(expKey, -1);
        if (exp == -1) {
            return null;
        }

        String idTokenString = getString(idTokenKey);

        AccessToken token = new AccessToken(accessToken, exp, idTokenString);
        return token;
    }

    /**
     * リフレッシュトークンを取得する
     *
     * @return リフレッシュトークン
     */
    public String getRefreshToken() {
        return getString(refreshTokenKey);
    }

    /**
     * ユーザーのIDを取得する
     * @param encryption_key byte[]
     * @return String
     */
    public String getUserId(byte[] encryption_key){
        String userId_key = "f89d6b6960453241bc5b09b4d0d8ad86d53769e051473350c2bf94e39077967b";
        // This is the same key that migrateFromLegacy fills from "iv_id_token", which matches the
        // fallback below.
        String userId_iv = "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6";

        // Reads the value from the new key or, if that is absent, from the plain "user_id" key;
        // the iv falls back to "iv_id_token" the same way.
        String userId = getStringWithFallback(this, userId_key, "user_id");

        // A missing or empty user id comes back as it is, without decryption; a
        // BadPaddingException gives null.
        if(!TextUtils.isEmpty(userId)){
            String iv = getStringWithFallback(this, userId_iv, "iv_id_token");
            try {
                userId = CryptoUtil.decrypt(userId, iv, encryption_key);
            } catch (BadPaddingException e) {
                return null;
            }
        }

        return userId;
    }

    /**
     * ユーザーの追加情報を取得する
     * @return String
     */
    public String getExtra(){
        return getString(extraKey);
    }

    /**
     * 旧ストアの値を新しいキーへ移行し、端末情報を暗号化して保存する
     */
    public void migrateFromLegacy(Context cont, PrefsStore prefEx, byte[] encryption_key) {
        // Every copy goes into one editor and is written by the single apply at the end. Each copy
        // takes the new key from prefEx first and then the named old key; a value missing under
        // both is removed here for strings and left alone for longs.
        SharedPreferences.Editor editor = prefs.edit();

        // ivの保存(アクセストークン)
        String iv_access_token = "4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653";
        copyStringPref(editor, prefEx, iv_access_token, "iv_access_token");

        // ivの保存(リフレッシュトークン)
        String iv_refresh_token = "460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21";
        copyStringPref(editor, prefEx, iv_refresh_token, "iv_refresh_token");

        // ivの保存(iDToken)
        String iv_id_token = "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6";
        copyStringPref(editor, prefEx, iv_id_token, "iv_id_token");

        // 暗号化した値とivのペア(iDToken)
        String id_token = "f8507253488ca335239ffe03c63a484877c8eca9cfabc3784ab4db4cf3a50d79";
        String id_token_iv = "775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3";
        // The id token and user info go through copyEncryptedPref, which encrypts a plaintext
        // found only under the old key and stores its fresh iv beside it.
        copyEncryptedPref(editor, prefEx, id_token, "id_token_string", id_token_iv, encryption_key);

        // 暗号化した値とivのペア(ユーザー情報)
        String user_info_json = "9af1a1abdd3e01cca8cb6c1fbf549e51247b139c950decbfed123d006330491b";
        String user_info_iv = "47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9";
        copyEncryptedPref(editor, prefEx, user_info_json, "user_info_json", user_info_iv, encryption_key);

        // トークン(アクセストークン)
        String access_token = "4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4";
        copyStringPref(editor, prefEx, access_token,"access_token");

        // トークン(リフレッシュトークン)
        String refresh_token = "6c8a7d4aa21708a432174e4cb5c6cfaf0218f5f3e52f9a76a7d95d2aaade2c83";
        copyStringPref(editor, prefEx, refresh_token, "refresh_token");

        // expの時間
        String expKeyPref = "bd6ef9abb44b3e967a4d47b390af5c1cd34d8956a660b041e3773db78a9e75d6";
        // This is the base key that expKey starts with, so loadTokens reads it in an unsuffixed
        // store.
        copyLongPref(editor, prefEx, expKeyPref, "access_token_exp");

        // JWTのクレーム
        String issKey = "f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06";
        copyStringPref(editor, prefEx, issKey, "iss");

        String audKey = "4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654";
        copyStringPref(editor, prefEx, audKey, "aud");

        // userIdKey
        String userIdKey = "f89d6b6960453241bc5b09b4d0d8ad86d53769e051473350c2bf94e39077967b";
        copyStringPref(editor, prefEx, userIdKey, "user_id");

        String expIvKey = "dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07";
        copyLongPref(editor, prefEx, expIvKey, "exp");

        String iatIvKey = "3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae";
        copyLongPref(editor, prefEx, iatIvKey, "iat");

        // nonceKey
        copyStringPref(editor, prefEx, "nonce", null);

        // encrypted id
        this.saveDeviceKeys(cont,encryption_key,editor);

        // saveDeviceKeys writes into this same editor, so it has to run before this apply.
        editor.apply();
    }

    /**
     * 復号化した値を再び暗号化して保存し直す
     */
    public void migrateAndClear(byte[] encryption_key) {
        // This editor only removes entries; encryptAndPut writes the re-encrypted values through
        // putString, each with its own apply.
        SharedPreferences.Editor editor = prefs.edit();

        // Each old value is decrypted with its stored iv; a missing value, a missing iv or a
        // failed decryption gives null.
        String access_token = decryptPref("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4", "4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653", encryption_key);
        String refresh_token = decryptPref("6c8a7d4aa21708a432174e4cb5c6cfaf0218f5f3e52f9a76a7d95d2aaade2c83", "460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21", encryption_key);
        String id_token_string = decryptPref("f8507253488ca335239ffe03c63a484877c8eca9cfabc3784ab4db4cf3a50d79", "775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3", encryption_key);
        String user_id = decryptPref("f89d6b6960453241bc5b09b4d0d8ad86d53769e051473350c2bf94e39077967b", "e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6", encryption_key);
        String user_info_json = decryptPref("9af1a1abdd3e01cca8cb6c1fbf549e51247b139c950decbfed123d006330491b", "47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9", encryption_key);

        // 暗号用の情報
        String device_key = "a82d98fdc9e6d4512035f81e8a10974358d08a2b0df3884a9350ec57af1b0fac";
        String device_iv = "d7e83e28a04b537e64424546b14caf9b67bad2f28dabce68116e0d372319fa00";
        String device = decryptPref(device_key, device_iv, encryption_key);

        // encryptAndPut skips null, so a value that did not decrypt is not written again, but its
        // old pair is still removed below.
        encryptAndPut(access_token, encryption_key, "60deb2098e8f80def80e84adb7938f6526478a8d8d9ee2452bc2f674a3150771");
        encryptAndPut(refresh_token, encryption_key, "9d9ba333493245abd5fdb28dbfeb1e2d5bce6eca1ddd21097a314295ba44e61c");
        encryptAndPut(id_token_string, encryption_key, "e0d2d2afac0065e465784b88d4a47a49d71606e6196f72b565e774328fc6d49d");
        encryptAndPut(user_id, encryption_key, "d0f3f382b3d0f6d3db67b02a71c6cfe5500c1b78bd078d890ed3495ac393273e");
        encryptAndPut(user_info_json, encryption_key, "f713c51b10784570d39c32960d245cf23814a9fd17e82f081361bc09df727530");
        encryptAndPut(device, encryption_key, "a6648809e6705a1899439223cf3697b25b297af8b707ea7500893a2ecd5a5b9f");

        // Removes every old value and iv pair read above, including the device pair.
        editor.remove("4ba602b5a685df15fca8c6e049c0550bf668b431e9758e944b48f3e76bc3ecd4");
        editor.remove("4e60513eaf92e2958d0739df1c3957c12e6f2a24844147094a2ba3bac574b653");
        editor.remove("6c8a7d4aa21708a432174e4cb5c6cfaf0218f5f3e52f9a76a7d95d2aaade2c83");
        editor.remove("460cdf97911ec3e89b2c45d814c3b037f98066c298d02bfd1a52a458c5d7ad21");
        editor.remove("f8507253488ca335239ffe03c63a484877c8eca9cfabc3784ab4db4cf3a50d79");
        editor.remove("775a52c0fb4aad4e3fa1b568ff8b6edb61192caecbf8552cf3873711fb69c8d3");
        editor.remove("f89d6b6960453241bc5b09b4d0d8ad86d53769e051473350c2bf94e39077967b");
        editor.remove("e9f569e1fcbe513b9320dc93f348e7ab9bf15ed949f2bfe9fd59f4ccce19a8c6");
        editor.remove("9af1a1abdd3e01cca8cb6c1fbf549e51247b139c950decbfed123d006330491b");
        editor.remove("47b705993617d4f96073ec87b1d920baee27fadd4323690359ce79b85a7eb8e9");
        editor.remove(device_iv);
        editor.remove(device_key);

        editor.apply();
    }

    /**
     * nonce、ユーザーID、iss、aud、exp、iatを削除する
     */
    public void clearLegacyKeys(byte[] encryptioone_key) {
        // Removes the same six keys as clearAllKeys.
        SharedPreferences.Editor editor = prefs.edit();

        String nonceKey = "nonce";
        editor.remove(nonceKey);
        editor.remove("d0f3f382b3d0f6d3db67b02a71c6cfe5500c1b78bd078d890ed3495ac393273e");
        editor.remove("f029e50fcd09f511f8ca991cde2a36568dd18f8e021939e4ddbd46079e021e06");
        editor.remove("4275d71e90f7f09f9dcbba2aeeaafb3f30576780bc4d5419ff086d1c6f02a654");
        editor.remove("dd7a946de80abf41797036335be60bf207f3262c6429f4993005d91f174ecf07");
        editor.remove("3df05ba6053db552571d26c662c79f7363a804a352f6e0187c1d9a9382cdbaae");

        editor.apply();
    }

    /**
     * リフレッシュトークンが無い場合は保存内容を全て削除する
     */
    public void clearIfNoToken(byte[] encryptionKey) {
        // clear removes every key in the file, not only this user's suffixed keys, while the check
        // reads only this store's refresh-token key.
        if (hasNoRefreshToken()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }


}
