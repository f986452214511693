/*
 * Stores drive-analysis flags, a car type, departure and destination strings and a run distance in
 * the private "AnalyzeDrive" preference file. The constructor opens the file once into mPref. Each
 * getter falls back to its default when mPref is null, and each setter hands mPref to the base put
 * helpers, which commit synchronously and return false when no file is open.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class AnalyzeDrivePreferenceHelper extends BasePreferenceHelper {
    /**
     * Null when the constructor was given a null Context; the getters check it and the base put
     * helpers return false for it, so that case yields defaults and failed writes.
     */
    protected SharedPreferences mPref = null;

    public AnalyzeDrivePreferenceHelper(Context context) {
        mPref = openPreferences(context, Context.MODE_PRIVATE);
        return;
    }

    @Override
    public String getPreferenceName() {
        return "AnalyzeDrive";
    }

    public boolean isAnalyzeSatisfied() {
        return (mPref != null)?mPref.getBoolean("analyze_satisfy", false):false;
    }

    public boolean setAnalyzeSatisfied(boolean flag) {
        return putBoolean(mPref, "analyze_satisfy", flag);
    }

    public int getCarType() {
        // Defaults to 1, not 0, both when the key is absent and when no file is open.
        return (mPref != null)?mPref.getInt("car_type", 1):1;
    }

    public boolean setDeparture(String sCarType) {
        return putString(mPref, "depareture", sCarType);
    }

    public boolean setDestination(String sCarType) {
        return putString(mPref, "destination", sCarType);
    }

    public boolean isNewRecordFlag() {
        return (mPref != null)?mPref.getBoolean("new_record_flag", false):false;
    }

    public boolean setNewRecordFlag(boolean flag) {
        return putBoolean(mPref, "new_record_flag", flag);
    }

    public boolean setNewResultFlag(boolean flag) {
        return putBoolean(mPref, "new_result_flag", flag);
    }

    public int getRunDistance() {
        // Defaults to 0 when the key is absent or no file is open.
        return (mPref != null)?mPref.getInt("run_distance", 0):0;
    }

    public boolean setRunDistance(int meter) {
        return putInt(mPref, "run_distance", meter);
    }
}
