package app.storage2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.BadPaddingException;

import app.keystore2.SecureCipher;
import jp.co.weltalin.yconnect.data.util.CryptoUtil;
import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

/**
 * The sign-in SDK's own preferences: its data version, its secret key (plain below API 23,
 * sealed by the key store above), the encrypted login YID and YID list, the shared ID tokens, the
 * snonce and the FIDO log. Values given to it encrypted are stored as given.
 */
public class PreferenceStore extends PrefsStore {

    static final int TARGET_VERSION = 6;

    private static final String PREFS = "YConnectSecretData";
    private static final String VERSION = "data_version";
    private static final String FRESH_INSTALL = "fresh_install";
    private static final String SECRET_KEY = "secret_key";
    private static final String KEYSTORE_ENABLED = "keystore_enabled";
    private static final String LOGIN_YID = "login_yid";
    private static final String LOGIN_YID_LIST = "login_yid_list";
    private static final String LEGACY_LOGIN_YID_LIST = "legacy_login_yid_list";
    private static final String LEGACY_IV = "legacy_iv";
    private static final String V1_SHARED_ID_TOKEN = "v1_shared_id_token";
    private static final String V2_SHARED_ID_TOKEN = "v2_shared_id_token";
    private static final String SNONCE = "snonce";
    private static final String FIDO_LOG = "fido_log";
    private static final String V2_TOKEN_UPDATED = "v2_token_updated";
    /** Where the first SDK versions kept their key, in the "default_yid" token store. */
    private static final String LEGACY_SECRET_KEY = "a6648809e6705a1899439223cf3697b25b297af8b707ea7500893a2ecd5a5b9f";

    public PreferenceStore(Context context) {
        open(context, PREFS);
    }

    public int getVersion() {
        return prefs.getInt(VERSION, 0);
    }

    public void setVersion(int version) {
        prefs.edit().putInt(VERSION, version).apply();
    }

    public int getTargetVersion() {
        return TARGET_VERSION;
    }

    public void setFreshInstall(boolean freshInstall) {
        prefs.edit().putBoolean(FRESH_INSTALL, freshInstall).apply();
    }

    public void clear() {
        clearAll();
    }

    // secret key

    public String getEncryptedSecretKey() {
        return getString(SECRET_KEY);
    }

    public boolean isKeyStoreEnabled() {
        return prefs.getBoolean(KEYSTORE_ENABLED, false);
    }

    public void setEncryptionFlag(boolean enabled) {
        prefs.edit().putBoolean(KEYSTORE_ENABLED, enabled).apply();
    }

    public void saveSecretKey(String encodedKey) {
        prefs.edit().putString(SECRET_KEY, encodedKey).putBoolean(KEYSTORE_ENABLED, false).apply();
    }

    public void saveKeyStoreSecretKey(String sealedKey) {
        prefs.edit().putString(SECRET_KEY, sealedKey).putBoolean(KEYSTORE_ENABLED, true).apply();
    }

    public void deleteKeyStoreSecretKey() {
        if (isKeyStoreEnabled()) {
            prefs.edit().remove(SECRET_KEY).remove(KEYSTORE_ENABLED).apply();
        }
    }

    public byte[] decryptSecretKey(String sealedKey, SecureCipher cipher) throws YConnectSecureException {
        byte[] sealed;
        try {
            sealed = Base64.decode(sealedKey, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new YConnectSecureException(e);
        }
        return cipher.decrypt(sealed);
    }

    /** The key of the first SDK versions, or null when this is no upgrade from them. */
    public byte[] loadLegacySecretKey(Context context, TokenStore legacyStore) {
        String legacy = legacyStore.getString(LEGACY_SECRET_KEY);
        if (TextUtils.isEmpty(legacy)) {
            return null;
        }
        return CryptoUtil.decodeKey(legacy);
    }

    // login YID and YID list

    public String getEncryptedLoginYid() {
        return getString(LOGIN_YID);
    }

    public void saveEncryptedLoginYid(String encryptedYid) {
        putString(LOGIN_YID, encryptedYid);
    }

    public void deleteLoginYid() {
        removePref(LOGIN_YID);
    }

    public String getEncryptedLoginYidList() {
        return getString(LOGIN_YID_LIST);
    }

    public void saveEncryptedLoginYidList(String encryptedList) {
        putString(LOGIN_YID_LIST, encryptedList);
    }

    public void deleteLoginYidList() {
        removePref(LOGIN_YID_LIST);
    }

    public String getLegacyEncryptedLoginYidList() {
        return getString(LEGACY_LOGIN_YID_LIST);
    }

    public String getLegacyIv() {
        return getString(LEGACY_IV);
    }

    public void saveLegacyLoginYidList(String encryptedList, String iv) {
        prefs.edit().putString(LEGACY_LOGIN_YID_LIST, encryptedList).putString(LEGACY_IV, iv).apply();
    }

    // shared ID tokens, snonce, FIDO log

    public String getV1SharedIdToken() {
        return getString(V1_SHARED_ID_TOKEN);
    }

    public boolean isV1SharedIdTokenStored() {
        return !TextUtils.isEmpty(getV1SharedIdToken());
    }

    public void saveV1SharedIdToken(String encryptedToken) {
        putString(V1_SHARED_ID_TOKEN, encryptedToken);
    }

    public void deleteV1SharedIdToken() {
        removePref(V1_SHARED_ID_TOKEN);
    }

    public String getV2SharedIdToken() {
        return getString(V2_SHARED_ID_TOKEN);
    }

    public void saveV2SharedIdToken(String encryptedToken) {
        putString(V2_SHARED_ID_TOKEN, encryptedToken);
    }

    public void deleteV2SharedIdToken() {
        removePref(V2_SHARED_ID_TOKEN);
    }

    public String getSnonce() {
        return getString(SNONCE);
    }

    public void saveSnonce(String snonce) {
        putString(SNONCE, snonce);
    }

    public String getFidoLogJson() {
        return getString(FIDO_LOG);
    }

    public void saveFidoLogJson(String json) {
        putString(FIDO_LOG, json);
    }

    public boolean isV2TokenUpdated() {
        return prefs.getBoolean(V2_TOKEN_UPDATED, false);
    }

    public void setV2TokenUpdated(boolean updated) {
        prefs.edit().putBoolean(V2_TOKEN_UPDATED, updated).apply();
    }

    // migrations between data versions

    /** Version 0 to 1: the key of the first versions is kept as this store's secret key. */
    public void migrateFromLegacyStore(Context context, TokenStore legacyStore, byte[] secretKey) {
        saveSecretKey(CryptoUtil.encodeKey(secretKey));
        legacyStore.clearLegacyKey();
        setVersion(1);
    }

    /** Version 1 to 2: the YID list moves from its own IV to the one-string form. */
    public void migrateToVersion2(byte[] secretKey) {
        String list = getLegacyEncryptedLoginYidList();
        String iv = getLegacyIv();
        if (!TextUtils.isEmpty(list) && !TextUtils.isEmpty(iv)) {
            try {
                saveEncryptedLoginYidList(CryptoUtil.encrypt(CryptoUtil.decrypt(list, iv, secretKey), secretKey));
            } catch (BadPaddingException ignored) {
                // an unreadable list is dropped
            }
        }
        prefs.edit().remove(LEGACY_LOGIN_YID_LIST).remove(LEGACY_IV).apply();
        setVersion(2);
    }

    public void migrateToVersion3(byte[] secretKey) {
        setVersion(3);
    }

    public void migrateToVersion4(byte[] secretKey) {
        setVersion(4);
    }

    public void migrateToVersion5() {
        setVersion(5);
    }

    /** Version 5 to 6: the YID list becomes the account key map. */
    public void migrateToVersion6(String accountKeyMap, byte[] secretKey) {
        saveEncryptedLoginYidList(CryptoUtil.encrypt(accountKeyMap, secretKey));
        setVersion(6);
    }
}
