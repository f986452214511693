/*
 * Stores one boolean under issue_cookie in a preferences store opened by the constructor. The
 * reader defaults to false, and both methods return false when no preferences were opened.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class YconnectStateStore extends BasePreferenceHelper {
    private SharedPreferences prefs = null;

    @Override
    public String getPreferenceName() {
        return "yconnect_state";
    }

    public YconnectStateStore(Context context) {
        this.prefs = openPreferences(context, 0);
    }

    public boolean isCookieIssued() {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences == null) {
            return false;
        }
        return sharedPreferences.getBoolean("issue_cookie", false);
    }

    /**
     * Returns the result of the inherited putBoolean, so false can mean either that no preferences
     * were opened or that the write failed.
     */
    public boolean setCookieIssued(boolean issued) {
        SharedPreferences sharedPreferences = this.prefs;
        if (sharedPreferences == null) {
            return false;
        }
        return putBoolean(sharedPreferences, "issue_cookie", issued);
    }
}
