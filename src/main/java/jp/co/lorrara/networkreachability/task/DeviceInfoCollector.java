/*
 * Gathers a snapshot of device, locale, battery, network and app-state values into the caller's
 * payload map when the task runs. run() reads the values in a fixed order and writes a key only
 * when it gets a value. It can end early when AppPrefs.isCleansingLogsExcluded is set and the
 * device is in airplane mode, has mobile data off, is in the rare standby bucket or bucket value
 * 50, or has Wi-Fi as its active network. In those cases it calls cleanseAndStop on the listener
 * and returns, and keys already written stay in the map. The session ID lives in shared
 * preferences and is rotated daily, and hasPermission backs the location-status check.
 */
package jp.co.lorrara.networkreachability.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Currency;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.co.lorrara.networkreachability.listener.TestStateListener;
import jp.co.lorrara.networkreachability.process.NetworkTestController;
import jp.co.lorrara.networkreachability.utils.AppPrefs;
import jp.co.lorrara.networkreachability.utils.CommonUtils;
import jp.co.lorrara.networkreachability.utils.DebugLog;
import jp.co.lorrara.networkreachability.utils.PreferenceHelper;
import jp.co.lorrara.networkreachability.utils.ReflectUtil;

/**
 * Lint's MissingPermission and NewApi checks are turned off for the whole class, so every SDK_INT
 * guard and runtime permission check inside run() has to be kept by hand when this code is edited.
 */
@SuppressLint({"MissingPermission", "NewApi"})
public class DeviceInfoCollector extends StoppableTask {

    public static final String TAG = DeviceInfoCollector.class.getSimpleName();
    
    public Context context;
    // Holds the caller's map by reference, so run() fills that same map in place.
    public Map<String, Object> payload;
    // Receives cleanseAndStop() on the early-exit paths, so it must be a NetworkTestController
    // whenever cleansing can trigger; otherwise the casts in run() throw ClassCastException.
    public TestStateListener listener;


    public DeviceInfoCollector(Context context, Map<String, Object> payload, TestStateListener listener) {
        this.context = context;
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    public void run() {
        // stopped comes from StoppableTask, and a task stopped before it runs writes nothing.
        if (stopped) {
            return;
        }

        DebugLog.debug(TAG, "run");

        final Map<String, Object> payload = this.payload;

        // アプリバージョン
        String appVersion = "";
        // Any failure while reading package info still writes applicationVersion, as an empty
        // string, rather than leaving the key out.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DebugLog.error(TAG, "Version not found. " + e.getMessage());
        }
        payload.put("applicationVersion", appVersion);
        payload.put("moduleVersion", "5.15014");

        // デバイスタイプ
        payload.put("deviceType", Build.MODEL);

        // OSバージョン
        payload.put("osVersion", Build.VERSION.RELEASE);

        // ファームウェアNo ?
        payload.put("firmwareNo", CommonUtils.truncate(Build.ID, 50));

        // 機内モードフラグ
        boolean isAirMode = false;
        // JELLY_BEAN_MR1 moved the airplane-mode flag from Settings.System to Settings.Global, so
        // this branch reads whichever table holds it; a missing value defaults to 0, meaning off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirMode =
                    Settings.Global.getInt(context.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } else {
            isAirMode =
                    Settings.System.getInt(context.getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        
        // ユーザ設定による送信除外データのクレンジング
        if (AppPrefs.isCleansingLogsExcluded(context) && isAirMode) {
            // 機内モードの場合はセッションをキャンセルして次の計測待ちへ。
            ((NetworkTestController) this.listener).cleanseAndStop(); // stop self
            // Returning here keeps airplaneMode and every later key out of the payload, while the
            // version and device keys already put stay in the map.
            return;
        }
        
        payload.put("airplaneMode", isAirMode ? 1 : 0);

        // セキュリティパッチ
        if (Build.VERSION.SDK_INT >= 23) {
            String sp = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sp = Build.VERSION.SECURITY_PATCH;
            }
            // The key is left out when the platform reports no patch level.
            if (sp != null) {
                payload.put("securityPatch", CommonUtils.truncate(sp, 20));
            }
        }
        
        // セッションID
        String sid = null;
        PreferenceHelper prefHelper = new PreferenceHelper(context);
        sid = prefHelper.preferences.getString("pref_key_session_id", null);
        long expireSid = prefHelper.preferences.getLong("pref_key_session_expire", 0L);
        // A stored ID is reused until its expiry passes; an empty ID or the default expiry of 0
        // forces a new one.
        if (TextUtils.isEmpty(sid) || expireSid < System.currentTimeMillis()) {
            // セッションがないか期限切れなら生成
            if (! TextUtils.isEmpty(sid)) {
                PreferenceHelper ph = new PreferenceHelper(context);
                // The expiring ID is saved under pref_key_lorrara_old_sessionid before it is
                // overwritten, so the single previous ID stays available.
                ph.putString("pref_key_lorrara_old_sessionid", sid);
            }
            sid = UUID.randomUUID().toString();
            PreferenceHelper ph = new PreferenceHelper(context);
            ph.putString("pref_key_session_id", sid);
            // The expiry is the end of the current local day: an ID made at 10:15 expires at
            // 23:59:59.999 that day, so the first run after midnight rotates it.
            Calendar setExpire = new GregorianCalendar();
            setExpire.set(Calendar.HOUR_OF_DAY, 23);
            setExpire.set(Calendar.MINUTE, 59);
            setExpire.set(Calendar.SECOND, 59);
            setExpire.set(Calendar.MILLISECOND, 999); 
            ph.putLong("pref_key_session_expire", setExpire.getTimeInMillis());
        }
        payload.put("sessionID", sid);
        
        // モバイルデータ通信OFFフラグ
        Boolean mobileDataValue = null;
        // Mobile-data state is read only when ACCESS_NETWORK_STATE is granted. Android O and later
        // ask TelephonyManager, and older versions call getMobileDataEnabled by reflection through
        // ReflectUtil.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mobileDataValue = telephonyManager.isDataEnabled();
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    mobileDataValue = ReflectUtil.callMethod(
                            Boolean.class, ConnectivityManager.class, "getMobileDataEnabled", cm, new Object[0]);
                }
            }
        }
        // Null means the state could not be read, so neither the cleansing check nor
        // mobileDataOffFlag applies.
        if (null != mobileDataValue) {
            
            // ユーザ設定による送信除外データのクレンジング
            if (AppPrefs.isCleansingLogsExcluded(context) && !mobileDataValue) {
                ((NetworkTestController) this.listener).cleanseAndStop(); // stop self
                return;
            }
            
            // The flag is inverted: data enabled stores 0 and data off stores 1.
            payload.put("mobileDataOffFlag", (mobileDataValue ? 0 : 1));
            DebugLog.debug(TAG, "mobileDataOffFlag:" + payload.get("mobileDataOffFlag"));
        }


        // 地域コード
        String localeCountry = Locale.getDefault().getCountry();
        // A country value that is not purely ASCII letters, such as an empty string or a numeric
        // region like 419, is dropped instead of sent.
        localeCountry = TaskUtils.isAlphabetic(localeCountry) ? localeCountry : null;
        if (localeCountry != null) {
            payload.put("localeCountryCode", localeCountry);
            DebugLog.debug(TAG, "localeCountryCode:" + payload.get("localeCountryCode"));
        }

        // 言語コード
        String localeLang = Locale.getDefault().getLanguage();
        localeLang = TaskUtils.isAlphabetic(localeLang) ? localeLang : null;
        if (localeLang != null) {
            localeLang = Locale.getDefault().getLanguage();
            localeLang = TaskUtils.isAlphabetic(localeLang) ? localeLang : null;
            payload.put("localeLangCode", localeLang);
            DebugLog.debug(TAG, "localeLangCode:" + payload.get("localeLangCode"));
        }

        // デバイスに設定された通貨単位
        String localeCurrency = null;
        // Any exception from Currency.getInstance, or a code that is not purely letters, leaves
        // localeCurrencyCode out.
        try {
            localeCurrency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            localeCurrency = TaskUtils.isAlphabetic(localeCurrency) ? localeCurrency : null;   
        } catch (Exception e) {
            DebugLog.error(TAG, "getLocaleCurrency " + e.getMessage());
        }
        if (localeCurrency != null) {
            payload.put("localeCurrencyCode", localeCurrency);
            DebugLog.debug(TAG, "localeCurrencyCode:" + payload.get("localeCurrencyCode"));
        }

        // バッテリレベル(取得できない場合はnull)
        Integer battLevel = null;
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
        // last Intent without subscribing to anything.
        Intent battInt = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battInt != null) {
            int level = battInt.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battInt.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The percentage uses integer division and truncates: level 2 of scale 3 gives 66, and
            // level 45 of scale 100 gives 45. Missing extras (-1) or a scale of 0 leave the key
            // out.
            if (level != -1 && scale != -1 && scale != 0) {
                battLevel = level * 100 / scale; 
            }
        }
        if (battLevel != null) {
            payload.put("batteryLevel", battLevel);
            DebugLog.debug(TAG, "batteryLevel:" + payload.get("batteryLevel"));
        }

        // バッテリ充電中状態
        Integer battPlgd = null;
        Intent ibp = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED holds the charger type, where 0 means running on battery and is still
        // stored; -1 marks an absent extra and becomes null, so the key is skipped.
        battPlgd = ibp.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (battPlgd == -1) {
            battPlgd = null;
        }
        if (battPlgd != null) {
            payload.put("batteryPluggedType", battPlgd);
            DebugLog.debug(TAG, "batteryPluggedType:" + payload.get("batteryPluggedType"));
        }

        // バッテリ充電状態
        Integer battStt = null;
        Intent ibs = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_STATUS holds a BatteryManager.BATTERY_STATUS_* value; -1 means the extra is absent
        // and leaves the key out.
        battStt = ibs.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (battStt == -1) {
            battStt = null;
        }
        if (battStt != null) {
            payload.put("batteryChargeType", battStt);
            DebugLog.debug(TAG, "batteryChargeType:" + payload.get("batteryChargeType"));
        }

        // 位置情報設定
        int id = 0;
        // From KitKat on, the mode is read directly. A SettingNotFoundException leaves id at 0,
        // which equals LOCATION_MODE_OFF, so location is reported as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                id = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat, the mode is inferred from the allowed-providers list: gps plus
            // network gives HIGH_ACCURACY, gps alone SENSORS_ONLY and network alone
            // BATTERY_SAVING; anything else keeps 0, meaning off.
            if (null != locationProviders && ! TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains(LocationManager.GPS_PROVIDER) &&
                        locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    id = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                    id = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (locationProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    id = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                }
            }
        }
        int loc = 0;
        // locationStatus is 1 when location is off. Otherwise it is 0 if both coarse and fine
        // permission are granted and 2 if not; for example, location on with only coarse granted
        // gives 2.
        switch (id) {
            case Settings.Secure.LOCATION_MODE_OFF:
                loc = 1;
                break;
            default:
                loc = (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        && hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ? 0 : 2);
                break;
        }
        payload.put("locationStatus", loc);
        DebugLog.debug(TAG, "locationStatus:" + payload.get("locationStatus"));

        // タイムゾーン
        payload.put("timeZone", TimeZone.getDefault().getID());
        // getRawOffset leaves out daylight saving, so this is the standard offset: +09:00 is
        // 32400000 ms, stored as the long 32400 seconds.
        payload.put("timeZoneOffset", TimeUnit.MILLISECONDS.toSeconds(TimeZone.getDefault().getRawOffset()));

        // データセーバーモード
        Integer dataSaverMode = null;
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && Build.VERSION.SDK_INT >= 24) {
                // Data saver maps to 0 when it is off or this app is exempted, and to 1 when
                // background data is restricted for the app. Any other status, an API level below
                // 24 or a missing permission leaves the key out.
                switch (cm.getRestrictBackgroundStatus()) {
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                        dataSaverMode = 0;
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                        // disabled for app
                        dataSaverMode = 0;
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                        // background data restricted for this app
                        dataSaverMode = 1;
                        break;
                    default:
                        // Nothing to do
                        break;
                }
            }
        }
        if (dataSaverMode != null) {
            payload.put("dataSaverMode", dataSaverMode);
        }

        // APN
        String apn = null;
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // An APN name is taken only when the active network is mobile and reports non-empty
            // extra info; Wi-Fi or no active network leaves networkApn out.
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE &&
                    ! TextUtils.isEmpty(ni.getExtraInfo())) {
                apn = CommonUtils.truncate(ni.getExtraInfo(), 30);
            }
        }
        if (apn != null) {
            payload.put("networkApn", apn);
        }

        // standbyBucketType
        Integer standbyBucket = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // App standby buckets exist from Android P on; on older versions both the key and its
            // cleansing check are skipped.
            standbyBucket = usm.getAppStandbyBucket();
        }
        if (standbyBucket != null) {
            
            // ユーザ設定による送信除外データのクレンジング
            if (AppPrefs.isCleansingLogsExcluded(context) && 
                    (standbyBucket == UsageStatsManager.STANDBY_BUCKET_RARE || standbyBucket == 50)) {
                ((NetworkTestController) this.listener).cleanseAndStop(); // stop self
                return;
            }
            
            payload.put("standbyBucketType", standbyBucket);
        }

        // Only the active network is checked, so isWifiOnly is true whenever Wi-Fi is the active
        // network, even if mobile data is also up. This exit comes after standbyBucketType is put,
        // so that key stays in the map.
        cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiOnly = false;
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            isWifiOnly = ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
        }
        
        // ユーザ設定による送信除外データのクレンジング
        if (AppPrefs.isCleansingLogsExcluded(context) && isWifiOnly) {
            // WiFi接続のみの場合はセッションをキャンセルして次の計測待ちへ。
            ((NetworkTestController) this.listener).cleanseAndStop(); // stop self
            return;
        }        
        
        // inactiveStatus
        Integer inactiveStatus = null;
        // isAppInactive exists from Android M on; 1 means the system considers this app inactive
        // and 0 means active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            inactiveStatus = usm.isAppInactive(context.getPackageName()) ? 1 : 0;
        }
        if (inactiveStatus != null) {
            payload.put("inactiveStatus", inactiveStatus);
        }

        // アプリケーションステート
        Integer state = null;
        ActivityManager moduleManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (moduleManager == null) {
            DebugLog.debug(TAG, "activityManager is null!");
        } else {
            // The loop does not break, so if several processes carry this package's name, the last
            // match decides. Foreground importance gives 0, anything else 2, and no match leaves
            // applicationState out.
            List<RunningAppProcessInfo> apps = moduleManager.getRunningAppProcesses();
            if (apps != null) {
                for (ActivityManager.RunningAppProcessInfo app : apps) {
                    if (app.processName.equals(context.getPackageName())) {
                        state = app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                ? 0
                                : 2;
                    }
                }
            } else {
                DebugLog.debug(TAG, "running app process is null!");
            }
        }
        if (state != null) {
            payload.put("applicationState", state);
        }

    }

    // From M on, it checks with checkCallingOrSelfPermission, which also passes when an IPC caller
    // holds the permission; older versions ask PackageManager whether this package was granted it.
    public final boolean hasPermission(Context context, String permission) {
        int result =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context
                        .checkCallingOrSelfPermission(permission) : context.getPackageManager()
                        .checkPermission(permission, context.getPackageName());
        return (result == PackageManager.PERMISSION_GRANTED);
    }

}
