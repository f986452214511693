/*
 * Static helpers for one app-private SharedPreferences file: getPrefs opens it and clearAll
 * removes every key through an asynchronous apply. A null Context gives null or false instead of
 * throwing.
 */
package video.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class VideoAdPrefs {

    public static SharedPreferences getPrefs(final Context c) {
        if (c == null) {
            return null;
        }
        return c.getSharedPreferences("video_adsdk", Context.MODE_PRIVATE);
    }

    public static boolean clearAll(final Context c) {
        if (c == null) {
            return false;
        }
        getPrefs(c).edit().clear().apply();
        return true;
    }
}
