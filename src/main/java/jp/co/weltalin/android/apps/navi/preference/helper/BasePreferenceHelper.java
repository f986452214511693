/*
 * Base for the preference helpers: each subclass names its file through getPreferenceName, and
 * these shared methods open that file and read or write typed values. Every put method edits,
 * commits synchronously and returns the commit result, or returns false when given a null
 * SharedPreferences, so subclasses can pass a possibly null handle without checking it. Doubles
 * are kept as strings, which getDouble parses back.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public abstract class BasePreferenceHelper {

    /**
     * Both open methods use this as the file name, so a subclass must return the same value on
     * every call or reads and writes will land in different files.
     */
    public abstract String getPreferenceName();

    /**
     * 設定を開きます。contextがnullの場合はnullを返します
     */
    public SharedPreferences openPreferences(Context context, int mode) {
        SharedPreferences sp = null;
        if (context != null) {
            sp = context.getSharedPreferences(getPreferenceName(), mode);
        }
        return sp;
    }

    /**
     * Same null-Context rule as openPreferences, but the file comes from PreferencesProvider by
     * name instead of Context.getSharedPreferences with a mode.
     */
    public SharedPreferences openDefaultPreferences(Context context) {
        SharedPreferences sp = null;
        if (context != null) {
            sp = prefs.PreferencesProvider.getPreferences(context, getPreferenceName());
        }
        return sp;
    }

    protected double getDouble(SharedPreferences sp, String key, double defValue){
        if (sp == null) {
            return defValue;
        }
        // Read as a string because putDouble writes String.valueOf: for example 16.0 is stored as
        // "16.0" and parsed back by Double.valueOf, which throws NumberFormatException if the
        // stored string is not numeric.
        String value = sp.getString(key, null);
        if (value != null) {
            return Double.valueOf(value);
        }
        return defValue;
    }

    protected Set<String> getStringSetCopy(SharedPreferences sp, String key, Set<String> defValue){
        if (sp == null) {
            return defValue;
        }
        // When the key is absent, the default set's members are copied, so with a non-null sp the
        // result is always a new HashSet that the caller may modify; the set that getStringSet
        // returns must not be changed in place.
        Set<String> set = sp.getStringSet(key, defValue);
        Set<String> copy = new HashSet<String>(set.size());
        for (String q : set) {
            copy.add(q);
        }
        return copy;
    }

    protected boolean putDouble(SharedPreferences sp, String key, double value) {
        if (sp != null) {
            // String.valueOf keeps the full double, so getDouble reads back exactly the value
            // written.
            return sp.edit().putString(key, String.valueOf(value)).commit();
        }
        return false;
    }

    protected boolean putFloat(SharedPreferences sp, String key, float value) {
        if (sp != null) {
            return sp.edit().putFloat(key, value).commit();
        }
        return false;
    }

    protected boolean putInt(SharedPreferences sp, String key, int value) {
        if (sp != null) {
            return sp.edit().putInt(key, value).commit();
        }
        return false;
    }

    protected boolean putLong(SharedPreferences sp, String key, long value) {
        if (sp != null) {
            return sp.edit().putLong(key, value).commit();
        }
        return false;
    }

    protected boolean putString(SharedPreferences sp, String key, String value) {
        if (sp != null) {
            return sp.edit().putString(key, value).commit();
        }
        return false;
    }

    protected boolean putStringSet(SharedPreferences sp, String key, Set<String> value) {
        if (sp != null) {
            return sp.edit().putStringSet(key, value).commit();
        }
        return false;
    }

    protected boolean putBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp != null) {
            return sp.edit().putBoolean(key, value).commit();
        }
        return false;
    }

}
