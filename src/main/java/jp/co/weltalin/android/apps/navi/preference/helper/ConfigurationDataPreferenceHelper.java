/*
 * Persists the last map azimuth, the last position and the route-selection choices in the private
 * "ConfigurationData" file. Latitude and longitude are kept as decimal strings and parsed with
 * Double.valueOf, so they keep full double precision. The route tab index is stored as a float and
 * cast back to int.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationDataPreferenceHelper extends BasePreferenceHelper {

    private SharedPreferences mPref = null;

    public ConfigurationDataPreferenceHelper(Context context){
        mPref = openPreferences(context, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreferenceName() {
        return "ConfigurationData";
    }

    public float getLatestAzimuth() {
        float azmimuth = 0;
        if(null == mPref){
            return azmimuth;
        }

        // Defaults to 0 when the key was never written.
        azmimuth = mPref.getFloat("latest_azimuth", 0);

        return azmimuth;
    }

    public boolean setLatestAzimuth(float azimuth) {
        return putFloat(mPref, "latest_azimuth", azimuth);
    }

    public double getLatestPositionLatitude() {
        // The no-file branch parses the same default string as the missing-key case, so both paths
        // return the same value.
        return (mPref != null)
                ? Double.valueOf(mPref.getString("latest_position_latitude", "35.681382"))
                : Double.valueOf("35.681382");
    }

    public boolean setLatestPositionLatitude(double latitude) {
        // Double.toString keeps every digit, so the value reads back exactly through
        // getLatestPositionLatitude.
        return putString(mPref, "latest_position_latitude", Double.toString(latitude));
    }

    public double getLatestPositionLongitude() {
        return (mPref != null)
                ? Double.valueOf(mPref.getString("latest_position_longitude", "139.766084"))
                : Double.valueOf("139.766084");
    }

    public boolean setLatestPositionLongitude(double longitude) {
        return putString(mPref, "latest_position_longitude", Double.toString(longitude));
    }

    public String getRouteSelectConditionSet() {
        // Empty string when the key is unset or no file is open.
        return (mPref != null)?mPref.getString("route_select_condition_set", ""):"";
    }

    public boolean setRouteSelectConditionSet(String conditionSet) {
        return putString(mPref, "route_select_condition_set", conditionSet);
    }

    public int getRouteSelectConditionTab() {
        // The cast truncates, but setRouteSelectConditionTab only ever writes ints widened to
        // float, so a small index such as 2 is stored as 2.0F and read back as 2.
        return (mPref != null)?(int)mPref.getFloat("route_select_condition_tab", 0):0;
    }

    public boolean setRouteSelectConditionTab(int type) {
        return putFloat(mPref, "route_select_condition_tab", type);
    }
}
