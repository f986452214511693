package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * What the core logger sends about the app and the device: the common parameters of each query,
 * the User-Agent, the equipment-id headers and the signed-in user's access token.
 */
class ContextInfo {

    static Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", context.getPackageName());
        params.put("app_ver", getAppVersion(context));
        params.put("os", "Android");
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        AdvertisingIdHelper.AdvertisingInfo ad = AdvertisingIdHelper.fetchAdvertisingId(context);
        if (ad.getId() != null && !ad.isLimitAdTrackingEnabled()) {
            params.put("adid", ad.getId());
        }
        params.put("opt_out", ad.isLimitAdTrackingEnabled() ? 1 : 0);
        return params;
    }

    static String getUserAgent(Context context) {
        String agent = "YASCoreLogger-Android (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        if (context != null) {
            agent += " " + context.getPackageName() + "/" + getAppVersion(context);
        }
        return agent;
    }

    static Map<String, String> getExtraHeaders(Context context) {
        return EquipmentIds.buildHeaders(context);
    }

    /**
     * The sign-in SDK is optional to this one, so it is looked up by name; without it there is no
     * token.
     */
    static String getAccessToken(Context context) {
        try {
            Class<?> login = Class.forName("jp.co.weltalin.yconnect.AppLoginExplicit");
            Object instance = login.getMethod("getInstance").invoke(null);
            Method getter = login.getMethod("getAccessToken", Context.class);
            return (String) getter.invoke(instance, context);
        } catch (Throwable e) {
            return null;
        }
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
