/*
 * Keeps an app-info string and a navigation start time in the private "app_info" preference file,
 * opened once by the constructor.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfoPreferenceHelper extends BasePreferenceHelper {

    private SharedPreferences mPref = null;

    public AppInfoPreferenceHelper(Context context){
        mPref = openPreferences(context, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreferenceName() {
        return "app_info";
    }

    public String getAppInfo() {
        String appInfo = "";
        // Returns the empty string both when no file is open and when the key has never been
        // written, so callers cannot tell the two apart.
        if(null == mPref){
            return appInfo;
        }
        appInfo = mPref.getString("app_info", "");

        return appInfo;
    }

    public boolean setAppInfo(String appInfo) {
        return putString(mPref, "app_info", appInfo);
    }

    public boolean setAppInfoNaviStartTime(long startNaviTime) {
        // Stored as a long through putLong; returns the commit result, or false if mPref is null.
        return putLong(mPref, "app_info_navi_start_time", startNaviTime);
    }

}
