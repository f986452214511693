package jp.co.lorrara.networkreachability.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.lorrara.networkreachability.task.TaskUtils;

public class AppPrefs {

    /**
     * Gets auth_string
     */
    public static String getAuthentication(Context context) {
        // The stored value is Base64 of the XOR-ed text. If decoding throws, authentication keeps
        // the raw stored string, which is what setAuthentication writes when its own encoding
        // fails.
        PreferenceHelper mPreferenceHelper = new PreferenceHelper(context);
        String authentication = null;
        try {
            authentication = mPreferenceHelper.preferences.getString("pref_key_lorrara_authentication", null);
            if (!TextUtils.isEmpty(authentication)) {
                // Must equal the key in setAuthentication, or previously stored values decode to
                // wrong text.
                final String CONTENT_URI = "0123456789012345";//XorEncodeKey: APIキー(暗号化用)
                if (TextUtils.isEmpty(CONTENT_URI)) {
                    throw new IllegalArgumentException();
                }
                byte[] content = TaskUtils.xorBytes(Base64.decode(authentication, Base64.DEFAULT), CONTENT_URI.getBytes(TaskUtils.getUtf8Charset()));
                authentication = new String(content, TaskUtils.getUtf8Charset());
            }
        } catch (IllegalArgumentException e) {
            DebugLog.warn(PreferenceHelper.TAG, "Decrypt error: " + e.getMessage());
        }
        // Reached when nothing is stored, or when decoding yields empty text. An absent preference
        // returns the default string.
        if (TextUtils.isEmpty(authentication)) {
            authentication = mPreferenceHelper.preferences.getString("pref_key_lorrara_authentication", "DEFAULT_AUTHENTICATION_PLACEHOLDER");
        }
        return authentication;
    }

    /**
     * @param context Context
     * @return Saved device country, or null if not set or expired
     */
    public static String getUserIsoCountry(Context context) {
        PreferenceHelper helper = new PreferenceHelper(context);
        // An expiry of 0 means it was never set, and the value never expires. On expiry, the
        // country, the JP flag and the shared expiry key are removed together.
        long limitTime = helper.preferences.getLong("pref_key_user_country_expire", 0);
        if (limitTime != 0 && limitTime < System.currentTimeMillis()) {
            helper.removePreference("pref_key_user_iso_country");
            helper.removePreference("pref_key_user_country_expire");
            helper.removePreference("pref_current_country_is_jp");
        }

        String country = null;
        if (helper.preferences.contains("pref_key_user_iso_country")) {
            // The default is unused here, because contains() was checked first.
            country = helper.preferences.getString("pref_key_user_iso_country", "UNKNOW");
        }
        return country;
    }

    /**
     * Get alarm logging runing or not
     *
     * @param context Context
     */
    public static boolean isStartAlarm(Context context) {
        return new PreferenceHelper(context).preferences.getBoolean("pref_is_start_alarm", false);
    }

    /**
     * @param context Context
     * @return Background logging test setting, or null if not set
     */
    public static Boolean getBackgroundLoggingTest(Context context) {
        PreferenceHelper mPreferenceHelper = new PreferenceHelper(context);
        Boolean isBgTest = null;
        // null means never set, which is different from false.
        if (mPreferenceHelper.preferences.contains("pref_key_enable_background_logging_test")) {
            isBgTest = mPreferenceHelper.preferences.getBoolean("pref_key_enable_background_logging_test", true);
        }
        return isBgTest;
    }

    /**
     * @param context Context
     * @return true if the session expire time is unset or has passed
     */
    public static boolean isSessionExpired(Context context) {
        // Expired when no expiry is stored or it has passed. As a side effect,
        // pref_key_switch_expire is set to the end of today. pref_key_session_expire itself is not
        // changed here.
        PreferenceHelper helper = new PreferenceHelper(context);
        long limitTime = helper.preferences.getLong("pref_key_session_expire", 0);
        if (limitTime == 0 || limitTime < System.currentTimeMillis()) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            helper.putLong("pref_key_switch_expire", calendar.getTimeInMillis());
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param context Context
     * @return The function about switch network excute or not
     */
    public static boolean isNetworkTestEnabled(Context context) {
        // Defaults to enabled when unset, unlike the throughput and cleansing switches.
        return new PreferenceHelper(context).preferences.getBoolean("pref_key_enable_network_test", true);
    }

    /**
     * @param context Context
     * @return The function about switch throughput excute or not
     */
    public static boolean isThroughputTestEnabled(Context context) {
        return new PreferenceHelper(context).preferences.getBoolean("pref_key_enable_throughput_test", false);
    }

    /**
     * @param context Context
     * @return true if cleansing logs are excluded
     */
    public static boolean isCleansingLogsExcluded(Context context) {
        return new PreferenceHelper(context).preferences.getBoolean("pref_key_exclude_cleansing_logs", false);
    }

    /**
     * @param context Context
     * @return Whether the current country is Japan, or null if not set or expired
     */
    public static Boolean isCurrentCountryJp(Context context) {
        // Same expiry handling as getUserIsoCountry, since both read pref_key_user_country_expire.
        PreferenceHelper helper = new PreferenceHelper(context);
        long limitTime = helper.preferences.getLong("pref_key_user_country_expire", 0);
        if (limitTime != 0 && limitTime < System.currentTimeMillis()) {
            helper.removePreference("pref_key_user_iso_country");
            helper.removePreference("pref_key_user_country_expire");
            helper.removePreference("pref_current_country_is_jp");
        }

        Boolean isJP = null;
        if (helper.preferences.contains("pref_current_country_is_jp")) {
            isJP = helper.preferences.getBoolean("pref_current_country_is_jp", true);
        }
        return isJP;
    }

    /**
     * Sets Authentication, encode if necessary.
     *
     * @param auth Authentication plaintext
     */
    public static void setAuthentication(Context context, final String auth) {
        // Stores Base64 of the XOR-ed UTF-8 bytes. When auth is empty or encoding throws, auth is
        // stored as given.
        PreferenceHelper mPreferenceHelper = new PreferenceHelper(context);
        String authentication = null;
        try {
            if (!TextUtils.isEmpty(auth)) {
                // Must equal the key in getAuthentication.
                final String CONTENT_URI = "0123456789012345";
                if (TextUtils.isEmpty(CONTENT_URI)) {
                    throw new IllegalArgumentException();
                }
                byte[] content = Base64.encode(TaskUtils.xorBytes(auth.getBytes(TaskUtils.getUtf8Charset()),
                    CONTENT_URI.getBytes(TaskUtils.getUtf8Charset())), Base64.DEFAULT);
                authentication = new String(content, TaskUtils.getUtf8Charset());
            }
        } catch (IllegalArgumentException e) {
            DebugLog.warn(PreferenceHelper.TAG, "Encrypt error: " + e.getMessage());
        }

        mPreferenceHelper.putString("pref_key_lorrara_authentication", TextUtils.isEmpty(authentication) ? auth : authentication);
    }

    /**
     * @param context Context
     * @param count   Sets digit of background in one session logging count
     */
    public static void setMaxBackgroundInOneSession(Context context, int count) {
        new PreferenceHelper(context).putInt("pref_key_maxbackground_in_onesession", count);
    }

    /**
     * @param context Context
     * @param on      Sets the start execute timing of alarm logging
     */
    public static void setStartAlarm(Context context, Boolean on) {
        // A null Boolean throws on unboxing.
        new PreferenceHelper(context).putBoolean("pref_is_start_alarm", on);
    }

    /**
     * @param context Context
     * @param on      true if enabled
     */
    public static void setCurrentCountryIsJp(Context context, boolean on) {
        // Expires one calendar day from now, while setUserIsoCountry expires at the end of today.
        // Both write the same expiry key, so the last call decides when both cached values are
        // cleared.
        PreferenceHelper helper = new PreferenceHelper(context);
        helper.putBoolean("pref_current_country_is_jp", on);
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DATE, 1);
        helper.putLong("pref_key_user_country_expire", calendar.getTimeInMillis());
    }

    /**
     * @param context        Context
     * @param isNetworkEnble network test isenabled
     * @param isThroughputEnble throughput test isenabled
     * @param isLoggingEnable Sets server-side switch of function temporary
     */
    public static void setServerEnable(Context context, boolean isNetworkEnble, boolean isThroughputEnble,
                                       boolean isLoggingEnable) {
        PreferenceHelper mPreferenceHelper = new PreferenceHelper(context);
        mPreferenceHelper.putBoolean("pref_key_is_server_enable_network_test", isNetworkEnble);
        mPreferenceHelper.putBoolean("pref_key_is_server_enable_throughput_test", isThroughputEnble);
        mPreferenceHelper.putBoolean("pref_key_is_server_enable_logging", isLoggingEnable);
        // End of the current local day, 23:59:59.999.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        mPreferenceHelper.putLong("pref_key_server_enable_expire", calendar.getTimeInMillis());
    }

    /**
     * @param context    Context
     * @param ISOCountry Sets temporarily saved device countries
     */
    public static void setUserIsoCountry(Context context, String ISOCountry) {
        PreferenceHelper mPreferenceHelper = new PreferenceHelper(context);
        mPreferenceHelper.putString("pref_key_user_iso_country", ISOCountry);
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        mPreferenceHelper.putLong("pref_key_user_country_expire", calendar.getTimeInMillis());
    }

}
