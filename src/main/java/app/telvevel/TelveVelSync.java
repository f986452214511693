/*
 * Keeps a TelveVel value in the private YJADSDK preferences under a shared key, an app key and a
 * timestamp, and copies the shared value into the WebView cookie store as a B cookie. saveTelveVel
 * writes all three keys at once. startSync and syncOnce read only the shared key, keep it in the
 * instance field and set the cookie for a fixed host, and they do nothing when no value is stored.
 * The static CookieSyncManager is shared by every instance, so stopSync on one instance stops a
 * manager that another instance started.
 */
package app.telvevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class TelveVelSync {
    /**
     * Holds the last value loaded by startSync or syncOnce or given to setTelveVel; it is null
     * after construction or resetTelveVel.
     */
    private String telvevel;
    private static CookieSyncManager syncManager;

    public TelveVelSync() {
        resetTelveVel();
    }

    /**
     * This never overwrites an app TelveVel that already exists. It copies only when the shared
     * value is present and the app value is absent.
     */
    public static void migrateSharedCookie(final Context context) {
        final SharedPreferences sharedPrefs = context
                .getSharedPreferences("YJADSDK", Context.MODE_PRIVATE);
        final String prevTelveVel = sharedPrefs
                .getString("SHAREDBCOOKIE", null);
        final String appTelveVel = sharedPrefs
                .getString("APPBCOOKIE", null);

        // Copy the shared TelveVel to the app TelveVel when no app TelveVel is stored yet
        if (prevTelveVel != null && appTelveVel == null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("APPBCOOKIE", prevTelveVel);
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
        }
    }

    public static String getAppTelveVel(final Context context) {
        final SharedPreferences sharedPrefs = context
                .getSharedPreferences("YJADSDK", Context.MODE_PRIVATE);
        return sharedPrefs
                .getString("APPBCOOKIE", null);
    }

    public static String getSharedTelveVel(final Context context) {
        final SharedPreferences sharedPrefs = context
                .getSharedPreferences("YJADSDK", Context.MODE_PRIVATE);
        return sharedPrefs
                .getString("SHAREDBCOOKIE", null);
    }

    public static long getSharedTelveVelTimestamp(final Context context) {
        final SharedPreferences sharedPrefs = context
                .getSharedPreferences("YJADSDK", Context.MODE_PRIVATE);
        // Returns 0 when no timestamp has been saved.
        return sharedPrefs
                .getLong("SHAREDBCOOKIETIMESTAMP", 0);
    }

    public static void saveTelveVel(final Context context, final String telvevel,
                                   final long timestamp) {
        // The same value goes to both the shared and app keys, so afterwards getAppTelveVel and
        // getSharedTelveVel agree; a null telvevel removes both string keys.
        final SharedPreferences sharedPrefs = context
                .getSharedPreferences("YJADSDK", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("SHAREDBCOOKIE", telvevel);
        editor.putLong("SHAREDBCOOKIETIMESTAMP", timestamp);
        editor.putString("APPBCOOKIE", telvevel);
        editor.commit();
    }

    public void resetTelveVel() {
        setTelveVel(null);
    }

    public String getTelveVel() {
        return telvevel;
    }

    /**
     * Returns a freshly generated hash and leaves the stored TelveVel untouched.
     */
    public String getHashedAdId(final Context context) {
        return TelveVelGenerator.generateTelveVel(context);
    }

    public void setTelveVel(String telvevel) {
        this.telvevel = telvevel;
    }

    public void startSync(final Context context) {
        // This reloads from preferences and replaces any value passed to setTelveVel.
        this.telvevel = getSharedTelveVel(context);
        if (this.telvevel == null) {

            DebugLog.debug("Sync failed because TelveVel is null");
            return;
        }

        try {
            syncManager = CookieSyncManager.createInstance(context);
            // Begins the manager's background syncing, which continues until stopSync is called.
            syncManager.startSync();

            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeExpiredCookie();

            // The value is inserted unescaped, so a ';' in it would split into extra cookie
            // attributes.
            final String cookie = String.format(
                    "B=%s; expires=Tue, 02-Jun-2037 20:00:00 GMT; path=/; domain=.portal.example; Secure",
                    this.telvevel);

            cookieManager.setCookie("https://portal.example", cookie);

            syncManager.sync();
            DebugLog.debug("Sync Telvevel: " + cookie);
            DebugLog.debug("Sync TelveVel start");
        } catch (Throwable ex) {
            DebugLog.debug("SyncOnce failed because webview not found");
            return;
        }
    }

    /**
     * Only stops a manager that startSync or syncOnce has created.
     */
    public void stopSync() {
        String log = "Not sync TelveVel";
        if (syncManager != null) {
            syncManager.stopSync();
            log = "Sync TelveVel stop";
        }

        DebugLog.debug(log);
    }

    public void syncOnce(final Context context) {

        this.telvevel = getSharedTelveVel(context);
        if (this.telvevel == null) {
            DebugLog.debug("SyncOnce failed because TelveVel is null");
            return;
        }

        try {
            // Before Lollipop, cookies persist through a CookieSyncManager, which is created once
            // here and reused. From Lollipop on, CookieManager.flush persists them and no manager
            // is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && syncManager == null) {
                syncManager = CookieSyncManager.createInstance(context);
            }

            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            final String cookie = String.format(
                    "B=%s; expires=Tue, 02-Jun-2037 20:00:00 GMT; path=/; domain=.portal.example; Secure",
                    this.telvevel);

            cookieManager.setCookie("https://portal.example", cookie);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeExpiredCookie();
                // syncManager is non-null here because the block above created it on the same
                // pre-Lollipop path.
                syncManager.sync();
            } else {
                cookieManager.flush();
            }

            DebugLog.debug("SyncOnce Telvevel: " + cookie);
        } catch (Throwable ex) {
            DebugLog.debug("SyncOnce failed because webview not found");
            return;
        }
    }
}
