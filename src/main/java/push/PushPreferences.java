package push;

import af.PushDeviceInfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the private "pushsdk" file. Missing keys return defaults that PushRegistrar
 * reads as "not registered".
 */
public class PushPreferences {
    /**
     * A convenient method to get the value of consumeruri.
     * @return consumeruri
     */
    public static String getConsumerUri(Context pContext) {
        return pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE).getString("consumeruri", "");
    }

    /**
     * A convenient method to get the value of Android device id.
     * @return device id
     */
    public static String getDeviceId(Context pContext) {
        return pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE).getString("deviceid", "");
    }

    /**
     * A convenient method to get the time of the previous access to PushPF.
     * @return previous access time
     */
    public static Long getAccessTime(Context pContext) {
        // The default of 0 means no access was recorded, and resolveStatus treats that as expired.
        return pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE).getLong("access_time", 0L);
    }

    /**
     * A convenient method to get the application version stored during the registration to PushPF.
     * @return application version
     */
    public static Integer getRegVersion(Context pContext) {
        // MIN_VALUE marks "never registered". Any negative value makes resolveStatus return
        // INIT_START_STATUS.
        return pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE).getInt("regversion", Integer.MIN_VALUE);
    }

    /**
     * A convenient method to store consumeruri into a private SharedPreference for later retrieval.
     * @param pConsumerUri New consumeruri to register to the Push Framework.
     */
    public static void setConsumerUri(Context pContext, String pConsumerUri) {
        SharedPreferences appSharedPrefs = pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putString("consumeruri", pConsumerUri);
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * A convenient method to store Android device id into a private SharedPreference for later retrieval.
     */
    public static void setDeviceId(Context pContext) {
        SharedPreferences appSharedPrefs = pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        // Stores the current device id. resolveStatus compares it with the live one to detect a
        // change.
        editor.putString("deviceid", PushDeviceInfo.getDeviceId(pContext));
        editor.commit();
    }

    /**
     * A convenient method to store the time of the previous access to the Push Framework into a private SharedPreference for later retrieval.
     * @param pAccessTime The value of the current time in millisecond.
     */
    public static void setAccessTime(Context pContext, long pAccessTime) {
        SharedPreferences appSharedPrefs = pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putLong("access_time", pAccessTime);
        editor.commit();
    }

    /**
     * A convenient method to store application version into a private SharedPreference for later retrieval.
     * The purpose of this value is to detect a change during the application update.
     */
    public static void setRegVersion(Context pContext) {
        SharedPreferences appSharedPrefs = pContext.getSharedPreferences("pushsdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putInt("regversion", PushDeviceInfo.getAppVersionCode(pContext));
        editor.commit();
    }
}
