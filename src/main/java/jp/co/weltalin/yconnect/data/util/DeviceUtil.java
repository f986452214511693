package jp.co.weltalin.yconnect.data.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id (Settings.Secure.ANDROID_ID), kept encrypted with the first SDK versions' data.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
