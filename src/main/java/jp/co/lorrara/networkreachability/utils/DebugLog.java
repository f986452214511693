/*
 * Gates Android logging behind one flag. The four log methods do nothing until init reads true for
 * the console-log preference, and the flag keeps the value read until init is called again.
 */
package jp.co.lorrara.networkreachability.utils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Debug log utility. By default log doing nothing, Use init(Context)
 * to shown logs
 */
public class DebugLog {
    public boolean enabled = false;
    public static final DebugLog INSTANCE = new DebugLog();

    public static void init(Context context) {
        // A context that is not an Application is swapped for its application context before the
        // preferences are opened.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        WeakReference<Context> contextWeakRef = new WeakReference<>(context);
        PreferenceHelper prefs = new PreferenceHelper(contextWeakRef.get());
        // A missing preference leaves logging off; the flag is read once here, not on each log
        // call.
        INSTANCE.enabled = prefs.preferences.getBoolean("pref_key_enable_console_logs_output", false);
    }

    public static void debug(String tag, String msg) {
        if (INSTANCE.enabled) Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (INSTANCE.enabled) Log.e(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (INSTANCE.enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (INSTANCE.enabled) Log.w(tag, msg);
    }

}
