/*
 * Tracks deep-link ids for the current launch and for the first install, and reports them together
 * as one ApproachEvent. setIntentInfo keeps the launch intent's dlid in memory with a timestamp in
 * seconds. On a deferred launch it also persists that pair as ap_dlidi/ap_tsi.
 * setOrganicInstallDeeplinkId persists a random UUID as ap_dlido/ap_tso instead. Both write only
 * while neither install id is stored, so whichever runs first fixes the install record in the
 * default SharedPreferences.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.UUID;

import jp.co.weltalin.approach.util.IntentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproachInstallDeeplinkIdManager {

    static final private String TAG = "ApproachInstallDeeplinkIdManager";
    private Context mContext = null;
    /**
     * Empty rather than null until setIntentInfo finds a dlid key, so the event never carries null
     * for these two values.
     */
    private String mDlid = "";
    private String mTs = "";

    public ApproachInstallDeeplinkIdManager(Context context) {
        mContext = context;
    }

    public ApproachEvent getInstallDeeplinkIds() {
        final String dlid = mDlid;
        final String ts = mTs;
        final String dlidi = readSharedPreferencesDlidi();
        final String tsi = readSharedPreferencesTsi();
        final String dlido = readSharedPreferencesDlido();
        final String tso = readSharedPreferencesTso();
        // The double-brace map is an anonymous HashMap subclass whose initializer can only read
        // final locals, which is why the values are copied first.
        return new ApproachEvent(new HashMap<String, String>() {{
            put("ap_dlid", dlid);
            put("ap_ts", ts);
            put("ap_dlidi", dlidi);
            put("ap_tsi", tsi);
            put("ap_dlido", dlido);
            put("ap_tso", tso);
        }});
    }

    /**
     * Each read returns "" when the key was never written, and the length checks in the callers
     * treat that as absent.
     */
    public String readSharedPreferencesDlidi() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString("ap_dlidi", "");
    }

    public String readSharedPreferencesDlido() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString("ap_dlido", "");
    }

    public String readSharedPreferencesTsi() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString("ap_tsi", "");
    }

    public String readSharedPreferencesTso() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return preferences.getString("ap_tso", "");
    }

    public void setIntentInfo(Intent intent) {
        try {
            JSONObject jsonObject = IntentUtil.intentToJSONObject(intent);
            if (jsonObject != null) {
                boolean is_first_launch = false;
                // toString makes both the number 1 and the string "1" count as a deferred launch;
                // any other value, or a missing key, does not.
                if (jsonObject.has("is_deferred") && jsonObject.get("is_deferred").toString().equals("1")) {
                    is_first_launch = true;
                }
                
                mDlid = jsonObject.has("dlid") ? jsonObject.get("dlid").toString() : "";
                // The timestamp is whole seconds since the epoch, for example 5250 ms gives "5".
                // It is set whenever the dlid key exists, even if the dlid itself is empty.
                mTs = jsonObject.has("dlid") ? String.valueOf(System.currentTimeMillis()/1000) : "";
    
                if (readSharedPreferencesDlido().length() == 0 && readSharedPreferencesDlidi().length() == 0
                    && is_first_launch) {
                    writeSharedPreferencesNotOrganic(mDlid,mTs);
                }
            }
        } catch (JSONException e) {
            ApproachLogger.d(TAG,"JSON error.");
        }
    }

    public void setOrganicInstallDeeplinkId() {
        String dlidi = readSharedPreferencesDlidi();
        String dlido = readSharedPreferencesDlido();

        if (dlidi.length() == 0 && dlido.length() == 0) {
            writeSharedPreferencesOrganic(UUID.randomUUID().toString(), String.valueOf(System.currentTimeMillis()/1000));
        }
    }

    /**
     * The write methods overwrite unconditionally; the once-only guard lives in their callers.
     */
    public void writeSharedPreferencesNotOrganic(String dlid, String ts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ap_dlidi", dlid);
        editor.putString("ap_tsi", ts);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // later reads see the value immediately.
        editor.apply();
    }

    public void writeSharedPreferencesOrganic(String dlid, String ts) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ap_dlido", dlid);
        editor.putString("ap_tso", ts);
        editor.apply();
    }
}
