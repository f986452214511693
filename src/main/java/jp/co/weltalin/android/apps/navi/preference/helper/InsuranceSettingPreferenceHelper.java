/*
 * Holds an insurance status, drive-detector and risk-estimation parameters, a token and four
 * upload and frequency integers in the private "insurance_setting" file. The string getters return
 * null when the key is absent. setFrequencies copies four integers out of a SearchParams and
 * writes each one with its own commit.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.apps.navi.model.SearchParams;

public class InsuranceSettingPreferenceHelper extends BasePreferenceHelper {

    private SharedPreferences mPref = null;

    public InsuranceSettingPreferenceHelper(Context context){
        mPref = openPreferences(context, Context.MODE_PRIVATE);
    }

    @Override
    public String getPreferenceName() {
        return "insurance_setting";
    }

    public String getInsuranceStatus() {
        // The getters here call mPref directly, without the null check the setters get from the
        // base helpers, so this class needs a non-null Context at construction.
        return mPref.getString("insurance_status", null);
    }

    public boolean setInsuranceStatus(String value) {
        return putString(mPref, "insurance_status", value);
    }

    public String getDriveDetectorParameter() {
        return mPref.getString("drive_detector_parameter", null);
    }

    public boolean setDriveDetectorParameter(String value) {
        return putString(mPref, "drive_detector_parameter", value);
    }

    public boolean setFrequencies(SearchParams frequencies) {
        // The && chain stops at the first failed commit. Values written before that point stay
        // saved, later ones are not written, and false is returned. For example, if the
        // "freq_high_gyr" write fails, "upload_interval_sec" and "freq_high_acc" are already
        // stored and "freq_middle_mgn" keeps its previous value.
        if (setUploadIntervalSec(frequencies.getUploadIntervalSec())
                && setFreqHighAcc(frequencies.getFreqHighAcc())
                && setFreqHighGyr(frequencies.getFreqHighGyr())
                && setFreqMiddleMgn(frequencies.getFreqMiddleMgn())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These four setters are private, so their keys are written only through setFrequencies.
     */
    private boolean setUploadIntervalSec(int value) {
        return putInt(mPref, "upload_interval_sec", value);
    }

    private boolean setFreqHighAcc(int value) {
        return putInt(mPref, "freq_high_acc", value);
    }

    private boolean setFreqHighGyr(int value) {
        return putInt(mPref, "freq_high_gyr", value);
    }

    private boolean setFreqMiddleMgn(int value) {
        return putInt(mPref, "freq_middle_mgn", value);
    }

    public String getRiskEstimationParameter() {
        return mPref.getString("risk_estimation_parameter", null);
    }

    public boolean setRiskEstimationParameter(String value) {
        return putString(mPref, "risk_estimation_parameter", value);
    }

    public boolean setSonpoToken(String value) {
        return putString(mPref, "sonpo_token",value);
    }

    public String getSonpoToken() {
        return mPref.getString("sonpo_token",null);
    }
}
