/*
 * Bound service that lets other apps read and write a stored device ID and its timestamp over a
 * binder interface. Both binder methods resolve the calling app from Binder.getCallingUid and
 * check it against this app with SensorUtil.isSameVendor. Only then do they touch a fresh
 * DuidStore; a rejected caller gets defaults or false.
 */
package jp.co.weltalin.android.yssens;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * DataShareクラス
 */
public class YSSensDataShareService extends Service {

    /**
     * Binder
     */
    private final IYSSensDataShareService.Stub mBinder = new IYSSensDataShareService.Stub() {
        @Override
        public Map<String, String> getDuid() {
            return getDuidImpl(YSSensDataShareService.this.getApplicationContext());
        }

        @Override
        public boolean setDuid(final String pDuid, final long pDuidTimestamp) {
            return setDuidImpl(YSSensDataShareService.this.getApplicationContext(), pDuid, pDuidTimestamp);
        }
    };

    /**
     * getDuid
     * @param context コンテキスト
     * @return yssens_duid と yssens_duid_timestamp を格納したMap
     */
    Map<String, String> getDuidImpl(Context context) {
        // These defaults, an empty ID and timestamp "0", are what a rejected caller, or one asking
        // before any ID is stored, receives.
        Map<String, String> bundle = new HashMap<String, String>();
        bundle.put("yssens_duid", "");
        bundle.put("yssens_duid_timestamp", String.valueOf(0));

        // 呼び出し元判定
        if (!isCalledFromSameVendorApp(context)) {
            return bundle;
        }

        // yssensDuid取得処理
        DuidStore duidStore = new DuidStore(context);
        String yssensDuid = duidStore.getDuid();
        long yssensDuidTimestamp = duidStore.getDuidTimestamp();

        // The stored timestamp is reported only together with a non-empty ID.
        if (SensorUtil.isNotEmpty(yssensDuid)) {
            bundle.put("yssens_duid", yssensDuid);
            bundle.put("yssens_duid_timestamp", String.valueOf(yssensDuidTimestamp));
        }
        return bundle;
    }

    /**
     * 呼び出し元パッケージがセルフヴェンダーか判定
     * @param context コンテキスト
     * @return 同一ベンダーのアプリから呼び出された場合 true
     */
    public boolean isCalledFromSameVendorApp(Context context) {
        // Inside a binder call this is the UID of the remote caller, not of this process.
        int myUid = Binder.getCallingUid();

        PackageManager packageManager = this.getPackageManager();
        String[] packageNames = packageManager.getPackagesForUid(myUid);

        if (packageNames == null || packageNames.length == 0) {
            return false;
        }
        // Apps sharing one UID report several packages; only the first is compared.
        String remoteAppPackageName = packageNames[0];
        String localAppPackageName = context.getPackageName();

        return SensorUtil.isSameVendor(context, remoteAppPackageName, localAppPackageName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        return;
    }

    boolean setDuidImpl(Context context, String pDuid, long pDuidTimestamp) {

        // 呼び出し元判定
        if(!isCalledFromSameVendorApp(context)) {
            return false;
        }

        // yssensDuid保存処理
        DuidStore duidStore = new DuidStore(context);
        long yssensDuidTimestamp = duidStore.getDuidTimestamp();

        // Rejects before writing: a null or empty ID, or a zero timestamp, which would read as
        // "nothing stored".
        if (pDuid == null || pDuid.equals("") || pDuidTimestamp == 0L) {
            return false;
        }

        // Keeps the earliest ID. With 2000 stored, an incoming 1500 is written, while 2000 or 2500
        // returns false; with nothing stored (0), any valid pair is written.
        if (yssensDuidTimestamp == 0L || pDuidTimestamp < yssensDuidTimestamp) {
            return duidStore.setDuid(pDuid, pDuidTimestamp);
        }
        return false;
    }
}
