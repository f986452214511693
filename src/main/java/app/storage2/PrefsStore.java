/*
 * Base for stores backed by one private SharedPreferences file. open must run before any other
 * method, since every read and write goes through prefs. Subclasses get plain string get, put and
 * remove, encrypted reads and writes through CryptoUtil, and static helpers that copy values from
 * an old store into an editor of a new one, trying the new key first and then an old key.
 */
package app.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import javax.crypto.BadPaddingException;

import jp.co.weltalin.yconnect.data.util.CryptoUtil;

/**
 * Shared Preferencesのキーと値を保存する基底クラス
 */
public abstract class PrefsStore {
    /**
     * Null until open is called.
     */
    SharedPreferences prefs;

    /**
     * Shared preferencesを開く
     */
    void open(Context context, String pathPref) {
        prefs = context.getSharedPreferences(pathPref, Context.MODE_PRIVATE);
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    protected void encryptAndPut(String decrypted, byte[] encryption_key, String encryptedKey) {

        // 復号した値を暗号化し、保存する
        if (decrypted != null && encryption_key != null) {
            // Nothing is written when the value or the key is null, so an entry stored earlier
            // stays in place.
            putString(encryptedKey, CryptoUtil.encrypt(decrypted, encryption_key));
        }
    }

    void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);
        editor.apply();
    }

    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();

        // Each key is removed in one editor, so all of them disappear with a single apply.
        for (String key : prefs.getAll().keySet()) {
            editor.remove(key);
        }

        editor.apply();
    }

    void removePref(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 暗号化された値を復号化して取得する
     *
     * @param encryptedKey 暗号化された値を保持しているキー
     * @param ivKey        復号化の際に必要なivを保持しているキー
     * @param encryptionKey 暗号化のためのキー
     * @return 復号化された値
     */
    protected String decryptPref(String encryptedKey, String ivKey, byte[] encryptionKey) {

        String encrypted = getString(encryptedKey);

        // A missing value or a missing iv returns null before any decryption is tried.
        if (TextUtils.isEmpty(encrypted)) {
            return null;
        }

        String iv = getString(ivKey);

        if (TextUtils.isEmpty(iv)) {
            return null;
        }

        String decrypted = null;

        // Only BadPaddingException is caught; a failed decryption then returns null, the same as
        // an empty result.
        try {
            decrypted = CryptoUtil.decrypt(encrypted, iv, encryptionKey);
        } catch (BadPaddingException e) {
            // 復号に失敗した場合はnullを返す
        }

        if (TextUtils.isEmpty(decrypted)) {
            return null;
        }

        return decrypted;
    }

    /**
     * 暗号化された値とivをペアで移行する。値が旧キーにしか無い場合は暗号化してから保存する
     *
     * @param key           暗号化された値のキー
     * @param key_old       暗号化前の値を保持している旧キー
     * @param ivKey         ivのキー
     * @param encryptionKey 暗号化のためのキー
     */
    static void copyEncryptedPref(SharedPreferences.Editor editor, PrefsStore pref_old, String key, String key_old, String ivKey, byte[] encryptionKey) {

        // An already encrypted value under key is preferred. The plaintext under key_old is
        // encrypted whenever it is used, and a fresh iv is produced with it.
        String encrypted = pref_old.getString(key);
        String iv_nonce = pref_old.getString(ivKey);

        if (TextUtils.isEmpty(encrypted)) {
            encrypted = pref_old.getString(key_old);

            // Any leftover iv is replaced by the one produced for the old-key value.
            if (!TextUtils.isEmpty(encrypted)) {
                CryptoUtil.Encrypted encryptResult = CryptoUtil.encryptWithIv(encrypted, encryptionKey);
                iv_nonce = encryptResult.getIv();
                encrypted = encryptResult.getValue();
            }
        }

        // SharedPreferences treats putString(key, null) like remove, so when neither source key
        // has a value, key and ivKey are cleared in the target.
        editor.putString(key, encrypted);
        editor.putString(ivKey, iv_nonce);
    }

    static void copyStringPref(SharedPreferences.Editor editor, PrefsStore pref_old, String key, String key_old) {
        // The same rule applies here: a value missing under both keys removes key from the target.
        editor.putString(key, getStringWithFallback(pref_old, key, key_old));
    }

    static String getStringWithFallback(PrefsStore pref_old, String key, String key_old) {
        String value = pref_old.getString(key);
        // The old key is read only when the new key is absent (null), not when it holds an empty
        // string; a null key_old skips the fallback.
        if (value == null && key_old != null) {
            value = pref_old.getString(key_old);
        }

        return value;
    }

    static void copyLongPref(SharedPreferences.Editor editor, PrefsStore pref_old, String key, String key_old) {
        // -1 marks a missing value, so a stored -1 counts as absent. If both keys lack a value,
        // the target is left as it was instead of cleared, unlike the string helpers; e.g. key
        // missing and key_old holding 1700 writes 1700 under key.
        long value = pref_old.prefs.getLong(key, -1);
        if (value == -1 && key_old != null) {
            value = pref_old.prefs.getLong(key_old, -1);
        }

        if (value == -1) {
            return;
        }

        editor.putLong(key, value);
    }
}
