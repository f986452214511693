/*
 * Holds two process-wide flags, contractant and guidance, and rebuilds them from either a settings
 * list or a JSON object whose "Android" array has one entry per flag at positions 0 and 1. Both
 * update paths store each flag as true exactly when its source value is false. They then announce
 * the change through the ChangeNotifier observable so registered observers can re-read the
 * getters. The flags are static, so every caller sees the same values, and both start false until
 * an update runs.
 */
package app.beacon4;

import java.util.List;
import java.util.Observable;

import jp.co.weltalin.android.apps.navi.utility.DebugLog;
import app.settings2.AppSettingsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuidanceStatus {
    private static final boolean defaultFlag = false;
    private static boolean isContractantEnabled;
    private static boolean isGuidanceEnabled;
    public static final GuidanceStatus INSTANCE;
    private static final String app = "Android";
    private static final int contractantIndex = 0;
    private static final String contractantKey = "contractant";
    private static final String guidanceKey = "guidance";
    private static final int guidanceIndex = 1;

    private GuidanceStatus() {
    }

    public final boolean isContractantEnabled() {
        return isContractantEnabled;
    }

    public final boolean isGuidanceEnabled() {
        return isGuidanceEnabled;
    }

    public final void updateFromOsSupport(List<AppSettingsData.OS> list) {
        // A null list leaves both flags unchanged but still notifies observers. A one-entry list
        // sets the contractant flag and then throws IndexOutOfBoundsException at index 1 before
        // guidance changes.
        if (list != null) {
            isContractantEnabled = list.get(contractantIndex).getContractant() == defaultFlag;
            isGuidanceEnabled = list.get(guidanceIndex).getGuidance() == defaultFlag;
        }
        ChangeNotifier.INSTANCE.getInstance().notifyChanged();
    }

    public final void updateFromJson(JSONObject jSONObject) {
        JSONObject contractantEntry;
        boolean contractantValue;
        // Starts true so that, with no guidance entry, the guidance flag ends up false.
        boolean guidanceValue = true;
        try {
            // org.json's getJSONArray throws JSONException when the key is missing or is not an
            // array, so that case ends in the catch block without any notification.
            JSONArray jSONArray = jSONObject != null ? jSONObject.getJSONArray(app) : null;
            if (jSONArray == null) {
                ChangeNotifier.INSTANCE.getInstance().notifyChanged();
                return;
            }
            contractantEntry = jSONArray.getJSONObject(contractantIndex);
            if (contractantEntry != null) {
                contractantValue = contractantEntry.getBoolean(contractantKey);
            } else {
                contractantValue = !defaultFlag;
            }
            JSONObject guidanceEntry = jSONArray.getJSONObject(guidanceIndex);
            if (guidanceEntry != null) {
                guidanceValue = guidanceEntry.getBoolean(guidanceKey);
            } else if (defaultFlag) {
                guidanceValue = defaultFlag;
            }
            // Both flags are assigned only after both entries are read, so a JSONException from
            // either getBoolean keeps the previous pair and skips the notification. For example,
            // {"Android":[{"contractant":false},{"guidance":true}]} gives contractant enabled and
            // guidance disabled.
            isContractantEnabled = contractantValue == defaultFlag;
            isGuidanceEnabled = guidanceValue == defaultFlag;
            ChangeNotifier.INSTANCE.getInstance().notifyChanged();
        } catch (JSONException e) {
            DebugLog.logInfo(e);
        }
    }

    static {
        INSTANCE = new GuidanceStatus();
        isGuidanceEnabled = false;
        isContractantEnabled = false;
    }

    public static final class ChangeNotifier extends Observable {

        private static ChangeNotifier customInstance;
        public static final ChangeNotifier INSTANCE = new ChangeNotifier();

        private ChangeNotifier() {
        }

        /**
         * Returns customInstance when it is set, otherwise the shared INSTANCE; every
         * GuidanceStatus update notifies through this call.
         */
        public final ChangeNotifier getInstance() {
            ChangeNotifier notifier = customInstance;
            return notifier == null ? INSTANCE : notifier;
        }

        /**
         * setChanged is required because Observable.notifyObservers does nothing unless the
         * changed flag is set; notifyObservers then clears it and passes null as the argument to
         * each observer.
         */
        public final void notifyChanged() {
            super.setChanged();
            super.notifyObservers();
        }
    }
}
