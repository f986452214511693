package app.navi.history;

import android.content.Context;
import android.content.SharedPreferences;

import app.keystore.LocalKeyStore;

/**
 * A preference file whose values were written encrypted (Base64 of AES, as LocalKeyStore
 * decrypts them). The stores read their old values from it to move them into plain preferences.
 * A missing value, or one that does not decrypt or parse, gives the default.
 */
public class EncryptedPreferences {

    private final SharedPreferences preferences;

    private final LocalKeyStore keyStore;

    public EncryptedPreferences(Context context, String name, LocalKeyStore keyStore) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.keyStore = keyStore;
    }

    private String read(String key) {
        String stored = preferences.getString(key, null);
        return stored == null ? null : keyStore.decrypt(stored);
    }

    public String getString(String key, String defValue) {
        String value = read(key);
        return value == null ? defValue : value;
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = read(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public double getDouble(String key, double defValue) {
        String value = read(key);
        try {
            return value == null ? defValue : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        String value = read(key);
        try {
            return value == null ? defValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
