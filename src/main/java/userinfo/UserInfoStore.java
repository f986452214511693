package userinfo;

import android.content.Context;
import android.content.SharedPreferences;

import model.LabeledRecord;

/**
 * Keeps the record of the last sign-in (its login hint as key, the ID token as value, the FIDO
 * log as tag) for the next sign-in to start from.
 */
public class UserInfoStore {

    static final String PREFS = "YConnectUserInfoRecord";

    private final SharedPreferences prefs;

    public UserInfoStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(LabeledRecord record, UserInfoSaveCallback callback) {
        prefs.edit()
                .putString("label", record.getLabel())
                .putString("key", record.getKey())
                .putString("value", record.getValue())
                .putString("tag", record.getTag())
                .apply();
        if (callback != null) {
            callback.onSaved();
        }
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public LabeledRecord load() {
        if (!prefs.contains("key")) {
            return null;
        }
        return new LabeledRecord(prefs.getString("label", ""), prefs.getString("key", null),
                prefs.getString("value", null), prefs.getString("tag", ""));
    }
}
