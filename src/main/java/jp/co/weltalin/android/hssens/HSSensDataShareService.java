/*
 * Bound service that lets other apps read a stored device id (duid) and its timestamp, or propose
 * a new one, through the IHSSensDataShareService binder. Both calls first require the calling app
 * to pass SdkUtils.hasSameSignature against this package, then use PreferenceStore.
 */
package jp.co.weltalin.android.hssens;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class HSSensDataShareService extends Service {
    private final IHSSensDataShareService.Stub binder = new IHSSensDataShareService.Stub() {

        @Override // jp.co.weltalin.android.hssens.IHSSensDataShareService
        public Map getDuid() {
            return HSSensDataShareService.this.buildDuidMap(HSSensDataShareService.this.getApplicationContext());
        }

        @Override // jp.co.weltalin.android.hssens.IHSSensDataShareService
        public boolean setDuid(String duid, long timestamp) {
            return HSSensDataShareService.this.storeDuid(HSSensDataShareService.this.getApplicationContext(), duid, timestamp);
        }
    };

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    Map<String, String> buildDuidMap(Context context) {
        // A rejected caller, or a store with no id, gets back these defaults: an empty id and the
        // timestamp "0".
        HashMap hashMap = new HashMap();
        hashMap.put("yssens_duid", "");
        hashMap.put("yssens_duid_timestamp", String.valueOf(0));
        if (!isCallerAllowed(context)) {
            return hashMap;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        String duid = preferenceStore.getDuid();
        long duidTimestamp = preferenceStore.getDuidTimestamp();
        if (SdkUtils.isNotEmpty(duid)) {
            hashMap.put("yssens_duid", duid);
            hashMap.put("yssens_duid_timestamp", String.valueOf(duidTimestamp));
        }
        return hashMap;
    }

    public boolean isCallerAllowed(Context context) {
        // Binder.getCallingUid names the other app only while a binder call is being served; only
        // the first package sharing that uid is checked.
        String[] packagesForUid = getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packagesForUid == null || packagesForUid.length == 0) {
            return false;
        }
        return SdkUtils.hasSameSignature(context, packagesForUid[0], context.getPackageName());
    }

    boolean storeDuid(Context context, String duid, long timestamp) {
        if (!isCallerAllowed(context)) {
            return false;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        long duidTimestamp = preferenceStore.getDuidTimestamp();
        // Rejects a null or empty id, a zero timestamp, and any timestamp not older than the
        // stored one. With 1000 stored, 900 is saved while 1000 or 1200 is refused; when nothing
        // is stored, any nonzero timestamp is saved.
        if (duid == null || duid.equals("") || timestamp == 0 || (duidTimestamp != 0 && timestamp >= duidTimestamp)) {
            return false;
        }
        return preferenceStore.saveDuid(duid, timestamp);
    }
}
