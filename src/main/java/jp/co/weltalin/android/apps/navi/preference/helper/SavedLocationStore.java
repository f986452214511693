/*
 * Persists a home location (keys prefixed domicile), a workplace, a parked position and an ordered
 * list of destinations as separate keys in a plain preferences store. It can refill the home,
 * workplace and parking keys from an encrypted store that uses the same key names. Each
 * single-location entry has a registered flag: save methods set it last, clear methods only reset
 * it, and the readers return null unless it is true, so coordinates left behind after a clear are
 * not returned. The restore methods read from the encrypted store and write through the matching
 * save method, so the plain store ends up in the same layout a normal save produces.
 */
package jp.co.weltalin.android.apps.navi.preference.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import app.settings.IndexedLocation;
import jp.co.weltalin.android.apps.navi.constant.enums.LocationType;
import jp.co.weltalin.android.apps.navi.model.GuideLocationModel;
import jp.co.weltalin.android.apps.navi.model.LocationModel;
import jp.co.weltalin.android.apps.navi.utility.RouteListUtils;
import app.keystore.LocalKeyStore;
import navi.model.CongestionInfo;
import app.navi.history.EncryptedPreferences;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class SavedLocationStore extends BasePreferenceHelper {
    private SharedPreferences prefs = null;
    /**
     * Encrypted store opened under the name saved_location_data with the given key store; it is
     * only read, as the source for the restore methods.
     */
    private EncryptedPreferences savedLocations = null;

    @Override
    public String getPreferenceName() {
        return "secured_saved_location_data";
    }

    public SavedLocationStore(Context context, LocalKeyStore localKeyStore) {
        this.prefs = openDefaultPreferences(context);
        this.savedLocations = new EncryptedPreferences(context, "saved_location_data", localKeyStore);
    }

    /**
     * Returns false and leaves the stored set untouched for a null or empty list, so removing all
     * destinations needs clearDestinations. A Set keeps no order, so each entry is serialized
     * together with its list position. Entries whose serialization is null or empty are skipped,
     * which can leave gaps, for example positions 0 and 2 only.
     */
    public boolean saveDestinations(ArrayList<LocationModel> arrayList) {
        if (arrayList == null || arrayList.size() <= 0) {
            return false;
        }
        TreeSet treeSet = new TreeSet();
        for (int i = 0; i < arrayList.size(); i++) {
            String serialize = IndexedLocation.serialize(i, arrayList.get(i));
            if (!RouteListUtils.isNullOrEmpty(serialize)) {
                treeSet.add(serialize);
            }
        }
        return putStringSet(this.prefs, "destination_set_data", treeSet);
    }

    public boolean saveDomicile(GuideLocationModel guideLocationModel) {
        // The puts run in sequence and stop at the first failure. Because the registered flag is
        // written last, it only becomes true after every field was written, although fields
        // written before a failure stay overwritten. The guide text goes under the prefecture-code
        // key.
        if (guideLocationModel == null || !putDouble(this.prefs, "domicile_latitude", guideLocationModel.getGuideLat()) || !putDouble(this.prefs, "domicile_longitude", guideLocationModel.getGuideLng()) || !putString(this.prefs, "domicile_name", guideLocationModel.getName()) || !putString(this.prefs, "domicile_gid", guideLocationModel.getGID()) || !putString(this.prefs, "domicile_uid", guideLocationModel.getUID()) || !putString(this.prefs, "domicile_brand_code", guideLocationModel.getBrandCode()) || !putString(this.prefs, "domicile_prefecture_code", guideLocationModel.getGuideText()) || !putBoolean(this.prefs, "domicile_registered_flag", true)) {
            return false;
        }
        return true;
    }

    public boolean saveParkingInfo(CongestionInfo congestionInfo) {
        if (congestionInfo == null) {
            return false;
        }
        // The LocalDateTime start time is turned into epoch milliseconds in the device's current
        // zone; getParkingInfo converts back with the same zone, so the value round-trips only
        // while the zone stays the same.
        long epochMilli = congestionInfo.getStartTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The congestion flag is stored under the autosave key and handed back as the last
        // constructor argument on read.
        if (!putDouble(this.prefs, "parkinginfo_latitude", congestionInfo.getLatitude()) || !putDouble(this.prefs, "parkinginfo_longitude", congestionInfo.getLongitude()) || !putLong(this.prefs, "parkinginfo_time", epochMilli) || !putBoolean(this.prefs, "parkinginfo_registered_flag", true) || !putBoolean(this.prefs, "parkinginfo_autosave_flag", congestionInfo.isCongested())) {
            return false;
        }
        return true;
    }

    public boolean saveWorkplace(GuideLocationModel guideLocationModel) {
        if (guideLocationModel == null || !putDouble(this.prefs, "workplace_latitude", guideLocationModel.getGuideLat()) || !putDouble(this.prefs, "workplace_longitude", guideLocationModel.getGuideLng()) || !putString(this.prefs, "workplace_name", guideLocationModel.getName()) || !putString(this.prefs, "workplace_gid", guideLocationModel.getGID()) || !putString(this.prefs, "workplace_uid", guideLocationModel.getUID()) || !putString(this.prefs, "workplace_brand_code", guideLocationModel.getBrandCode()) || !putString(this.prefs, "workplace_prefecture_code", guideLocationModel.getGuideText()) || !putBoolean(this.prefs, "workplace_registered_flag", true)) {
            return false;
        }
        return true;
    }

    public boolean clearDestinations() {
        // The registered flag is only written when storing the null set succeeds.
        return putStringSet(this.prefs, "destination_set_data", null) && putBoolean(this.prefs, "destination_set_registered_flag", false);
    }

    // Writes false to the registered flag.
    public boolean clearDomicile() {
        return putBoolean(this.prefs, "domicile_registered_flag", false);
    }

    // Writes false to the registered flag.
    public boolean clearParkingInfo() {
        return putBoolean(this.prefs, "parkinginfo_registered_flag", false);
    }

    // Writes false to the registered flag.
    public boolean clearWorkplace() {
        return putBoolean(this.prefs, "workplace_registered_flag", false);
    }

    /**
     * False both when no preferences are available and when the flag was never written.
     */
    public boolean isDomicileRegistered() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null && sharedPreferences.getBoolean("domicile_registered_flag", false);
    }

    public boolean isParkingInfoRegistered() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null && sharedPreferences.getBoolean("parkinginfo_registered_flag", false);
    }

    public boolean isWorkplaceRegistered() {
        SharedPreferences sharedPreferences = this.prefs;
        return sharedPreferences != null && sharedPreferences.getBoolean("workplace_registered_flag", false);
    }

    public ArrayList<LocationModel> getDestinations() {
        Set<String> stringSet = this.prefs.getStringSet("destination_set_data", null);
        ArrayList<LocationModel> arrayList = new ArrayList<>();
        if (stringSet != null) {
            // Each stored string is parsed into an IndexedLocation and ordered by that type's own
            // comparison in a TreeSet; entries that compare equal collapse into one. An absent set
            // yields an empty list rather than null.
            TreeSet treeSet = new TreeSet();
            for (String str : stringSet) {
                treeSet.add(new IndexedLocation(str));
            }
            Iterator it = treeSet.iterator();
            while (it.hasNext()) {
                arrayList.add(((IndexedLocation) it.next()).getLocation());
            }
        }
        return arrayList;
    }

    public GuideLocationModel getDomicile() {
        // Missing fields fall back to 0.0 for coordinates and to empty strings for text, so a
        // registered entry with some fields never written yields zeros and blanks rather than
        // null.
        if (!isDomicileRegistered() || this.prefs == null) {
            return null;
        }
        return new GuideLocationModel(getDouble(this.prefs, "domicile_latitude", 0.0d), getDouble(this.prefs, "domicile_longitude", 0.0d), this.prefs.getString("domicile_name", ""), this.prefs.getString("domicile_gid", ""), this.prefs.getString("domicile_uid", ""), this.prefs.getString("domicile_brand_code", ""), this.prefs.getString("domicile_prefecture_code", ""), LocationType.HOME);
    }

    public CongestionInfo getParkingInfo() {
        if (!isParkingInfoRegistered() || this.prefs == null) {
            return null;
        }
        return new CongestionInfo(getDouble(this.prefs, "parkinginfo_latitude", 0.0d), getDouble(this.prefs, "parkinginfo_longitude", 0.0d), LocalDateTime.ofInstant(Instant.ofEpochMilli(this.prefs.getLong("parkinginfo_time", 0)), ZoneId.systemDefault()), this.prefs.getBoolean("parkinginfo_autosave_flag", false));
    }

    public GuideLocationModel getWorkplace() {
        if (!isWorkplaceRegistered() || this.prefs == null) {
            return null;
        }
        return new GuideLocationModel(getDouble(this.prefs, "workplace_latitude", 0.0d), getDouble(this.prefs, "workplace_longitude", 0.0d), this.prefs.getString("workplace_name", ""), this.prefs.getString("workplace_gid", ""), this.prefs.getString("workplace_uid", ""), this.prefs.getString("workplace_brand_code", ""), this.prefs.getString("workplace_prefecture_code", ""), LocationType.HOME);
    }

    public boolean restoreDomicile() {
        // The gating flag is taken from the encrypted store, not the plain one, so restoring still
        // works after clearDomicile has reset the plain flag.
        if (!this.savedLocations.getBoolean("domicile_registered_flag", false) || this.prefs == null) {
            return false;
        }
        try {
            EncryptedPreferences encryptedPreferences = this.savedLocations;
            if (encryptedPreferences != null) {
                // The values are read into a GuideLocationModel and written with saveDomicile,
                // which also sets the plain registered flag; a NumberFormatException raised here
                // ends the method with false.
                saveDomicile(new GuideLocationModel(encryptedPreferences.getDouble("domicile_latitude", 0.0d), this.savedLocations.getDouble("domicile_longitude", 0.0d), this.savedLocations.getString("domicile_name", ""), this.savedLocations.getString("domicile_gid", ""), this.savedLocations.getString("domicile_uid", ""), this.savedLocations.getString("domicile_brand_code", ""), this.savedLocations.getString("domicile_prefecture_code", ""), LocationType.HOME));
                return true;
            }
            return false;
        } catch (NumberFormatException unused) {
            return false;
        }
    }

    public boolean restoreParkingInfo() {
        // Follows restoreDomicile: the encrypted flag gates it, and the time is rebuilt from
        // stored epoch milliseconds in the current zone before saveParkingInfo converts it back.
        if (!this.savedLocations.getBoolean("parkinginfo_registered_flag", false) || this.prefs == null) {
            return false;
        }
        try {
            EncryptedPreferences encryptedPreferences = this.savedLocations;
            if (encryptedPreferences != null) {
                saveParkingInfo(new CongestionInfo(encryptedPreferences.getDouble("parkinginfo_latitude", 0.0d), this.savedLocations.getDouble("parkinginfo_longitude", 0.0d), LocalDateTime.ofInstant(Instant.ofEpochMilli(this.savedLocations.getLong("parkinginfo_time", 0)), ZoneId.systemDefault()), this.savedLocations.getBoolean("parkinginfo_autosave_flag", false)));
                return true;
            }
            return false;
        } catch (NumberFormatException unused) {
            return false;
        }
    }

    public boolean restoreWorkplace() {
        // Same steps as restoreDomicile, using the workplace keys and saveWorkplace.
        if (!this.savedLocations.getBoolean("workplace_registered_flag", false) || this.prefs == null) {
            return false;
        }
        try {
            EncryptedPreferences encryptedPreferences = this.savedLocations;
            if (encryptedPreferences != null) {
                saveWorkplace(new GuideLocationModel(encryptedPreferences.getDouble("workplace_latitude", 0.0d), this.savedLocations.getDouble("workplace_longitude", 0.0d), this.savedLocations.getString("workplace_name", ""), this.savedLocations.getString("workplace_gid", ""), this.savedLocations.getString("workplace_uid", ""), this.savedLocations.getString("workplace_brand_code", ""), this.savedLocations.getString("workplace_prefecture_code", ""), LocationType.HOME));
                return true;
            }
            return false;
        } catch (NumberFormatException unused) {
            return false;
        }
    }
}
