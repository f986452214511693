/*
 * Wraps one named, private SharedPreferences file. Each put and remove opens an editor, stages one
 * change and commits it with apply, which writes to disk asynchronously. migratePreferences moves
 * a fixed list of keys out of the app's default preferences into that file, so reads of those keys
 * through this file see migrated values only after it has run.
 */
package jp.co.lorrara.networkreachability.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>
 * PrefernceHelper is utility to handle SharedPreferences
 */
public class PreferenceHelper {
    /**
     * All members work on the private file "jp.co.lorrara.sdk.preference". Write failures are only
     * logged, and only when DebugLog is enabled.
     */
    public static final String TAG = "d";

    /**
     * Opened once per helper; callers read straight through this handle.
     */
    public final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("jp.co.lorrara.sdk.preference", Context.MODE_PRIVATE);
    }

    public void migratePreferences(Context context) {
        // mSettings names the same file as preferences, so the marker flag lands in the target
        // file.
        SharedPreferences mSettings = context.getSharedPreferences("jp.co.lorrara.sdk.preference", Context.MODE_PRIVATE);

        try {
            SharedPreferences.Editor editor = mSettings.edit();
            // The marker is written before the copy below, and whatever the copy does.
            editor.putBoolean("pref_preference_shift", true);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "putBoolean " + e.getMessage());
        }

        SharedPreferences mDefaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Only these keys move; any other key in the default preferences stays untouched.
        ArrayList<String> keys = new ArrayList();
        keys.add("pref_key_lorrara_authentication");
        keys.add("pref_key_lorrara_device_key");
        keys.add("pref_key_lorrara_old_sessionid");
        keys.add("pref_key_fixed_sessionid");
        keys.add("pref_key_session_id");
        keys.add("pref_key_device_type");
        keys.add("PLMN");
        keys.add("CarrierName");
        keys.add("PLMNSIM");
        keys.add("CarrierNameSIM");
        keys.add("pref_key_user_iso_country");
        keys.add("pref_on_network_connectivity_listener_key");
        keys.add("pref_response_redirect_url");
        keys.add("pref_key_background_logging_hours");
        keys.add("pref_key_background_logging_minutes");
        keys.add("pref_key_speed_license_token");
        keys.add("pref_key_speed_country_ver");
        keys.add("pref_key_speed_send_log_appptioninfo");
        keys.add("pref_log_interval_key");
        keys.add("pref_log_unsend_limit");
        keys.add("pref_key_maxbackground_in_onesession");
        keys.add("pref_log_speed_interval_key");
        keys.add("pref_key_foreground_logging_count");
        keys.add("pref_key_session_expire");
        keys.add("pref_key_user_country_expire");
        keys.add("pref_key_switch_expire");
        keys.add("pref_key_foreground_log_runing_time");
        keys.add("pref_key_server_enable_expire");
        keys.add("pref_config_speed_long_time");
        keys.add("pref_config_speed_last_speedtesting_time");
        keys.add("pref_is_start_alarm");
        keys.add("pref_key_enable_network_test");
        keys.add("pref_key_enable_throughput_test");
        keys.add("pref_key_exclude_cleansing_logs");
        keys.add("pref_key_enable_background_logging_test");
        keys.add("pref_key_is_server_enable_network_test");
        keys.add("pref_key_is_server_enable_throughput_test");
        keys.add("pref_key_is_server_enable_logging");
        keys.add("pref_current_country_is_jp");
        keys.add("pref_enable_ping_test");
        keys.add("pref_key_enable_console_logs_output");
        keys.add("pref_is_update_speed_param");

        // Both maps are read once before the loop, so copies made during it don't change which
        // keys count as already present.
        Map<String, ?> defaultPrefs = mDefaultSettings.getAll();
        Map<String, ?> currentPrefs = preferences.getAll();
        // For each listed key: if the named file lacks it, the value is copied with its type kept,
        // and in either case the key is removed from the default file. For example, a default
        // pref_log_interval_key of 30 with no entry in the named file copies 30; if the named file
        // already held 60, 60 stays and the 30 is simply dropped.
        for (Map.Entry<String, ?> item : defaultPrefs.entrySet()) {
            if (!keys.contains(item.getKey())) {
                continue;
            }

            // Values of any other type than String, Integer, Long or Boolean, such as Float or a
            // string set, are neither copied nor removed.
            if (item.getValue() instanceof String) {

                if (!currentPrefs.containsKey(item.getKey())) {
                    putString(item.getKey(), (String) item.getValue());
                }

                removeFromPreferences(mDefaultSettings, item.getKey());
            }
            if (item.getValue() instanceof Integer) {

                if (!currentPrefs.containsKey(item.getKey())) {
                    putInt(item.getKey(), (Integer) item.getValue());
                }
                removeFromPreferences(mDefaultSettings, item.getKey());
            }
            if (item.getValue() instanceof Long) {

                if (!currentPrefs.containsKey(item.getKey())) {
                    putLong(item.getKey(), (Long) item.getValue());
                }
                removeFromPreferences(mDefaultSettings, item.getKey());
            }
            if (item.getValue() instanceof Boolean) {

                if (!currentPrefs.containsKey(item.getKey())) {
                    putBoolean(item.getKey(), (Boolean) item.getValue());
                }
                removeFromPreferences(mDefaultSettings, item.getKey());
            }
        }
    }

    /**
     * @param sharedpreferences SharePreference instance
     * @param key               preferenceKey
     */
    public final void removeFromPreferences(SharedPreferences sharedpreferences, String key) {
        // Takes the file to edit as an argument, so it can clear keys from the default preferences
        // as well as from this helper's own file.
        try {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "remove " + e.getMessage());
        }
    }

    /**
     * @param key Remove the Preference by key
     */
    public void removePreference(String key) {
        // Removing a key that is absent changes nothing.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "remove " + e.getMessage());
        }
    }

    /**
     * @param key   Save data into any Type by key
     * @param value A Data
     */
    public void putInt(String key, int value) {
        // Each put stages one value and applies it at once, so a series of puts makes one
        // asynchronous apply per value. A value read back right afterwards comes from memory.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "putInt " + e.getMessage());
        }
    }

    /**
     * @param key   Save data into any Type by key
     * @param value A Data
     */
    public void putLong(String key, long value) {
        // Callers shown store expiry times here as epoch milliseconds.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "putLong " + e.getMessage());
        }
    }

    /**
     * @param key   Save data into any Type by key
     * @param value A Data
     */
    public void putString(String key, String value) {
        // Passing a null String to the editor removes the key instead of storing a value.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "putString " + e.getMessage());
        }
    }

    /**
     * @param key   Save data into any Type by key
     * @param value A Data
     */
    public void putBoolean(String key, boolean value) {
        // Also used by migratePreferences to copy Boolean values.
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            DebugLog.error(TAG, "putBoolean " + e.getMessage());
        }
    }
}
