/*
 * Finds a Chrome build that offers the Custom Tabs service, decides whether Custom Tabs should be
 * used, and opens URLs in it. The decision rests on the Chrome version, the Android release and
 * whether the preinstalled Chrome has been updated. isChromeEnabled and isChromeVersionSupported
 * each start from findChromePackage, whose result is cached in a static field for the process, so
 * all checks look at the same package. warmUp binds to that package's service, stores the new
 * session on the shared instance and unbinds at once. launchWithFlags builds its intent on that
 * stored session, so calling warmUp before launching lets the launch reuse the warmed-up session.
 */
package app.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.browser.customtabs.CustomTabsCallback;

public class CustomTabsHelper {
    /**
     * Created on the first getInstance call and returned by later calls, so customTabsSession and
     * the pending listener are shared by every caller.
     */
    private static CustomTabsHelper instance;
    private static final String TAG = "a";
    /**
     * Only these three package names are accepted, even when other installed browsers also serve
     * Custom Tabs.
     */
    private static final String[] CHROME_PACKAGES = {
            "com.android.chrome",
            "com.chrome.beta",
            "com.chrome.dev"
    };
    /**
     * Set only when a package is found; a failed lookup leaves it null, so the next call queries
     * the PackageManager again.
     */
    private static String cachedPackageName = null;

    /**
     * Session from the last warm-up that connected; null until then, and launchWithFlags builds on
     * whatever value it holds.
     */
    private CustomTabsSession customTabsSession;
    private WeakReference<Context> contextRef;
    private WarmUpListener listener;

    public static CustomTabsHelper getInstance() {
        if (instance == null) {
            instance = new CustomTabsHelper();
        }
        return instance;
    }

    public static String findChromePackage(Context context) {
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        }
        // Every installed service declaring this action answers the query, and the loop below
        // keeps the first result whose package is in the set. For example, a list holding another
        // browser and then "com.chrome.beta" yields "com.chrome.beta".
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        List<ResolveInfo> resolveInfoList =
                context.getPackageManager().queryIntentServices(intent, 0);
        if (resolveInfoList == null) {
            return null;
        }

        Set<String> chromePackageNameSet = new HashSet<>(Arrays.asList(CHROME_PACKAGES));
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ServiceInfo serviceInfo = resolveInfo.serviceInfo;
            // Results without service info are skipped rather than ending the lookup.
            if (serviceInfo == null) {
                continue;
            }
            if (chromePackageNameSet.contains(serviceInfo.packageName)) {
                final String packageNameToUse = serviceInfo.packageName;
                Logger.log(TAG, "packageNameToUse: " + packageNameToUse);
                cachedPackageName = packageNameToUse;
                return packageNameToUse;
            }
        }
        return null;
    }

    public static boolean isChromeEnabled(Context context) {
        String packageName = findChromePackage(context);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Only the stable package gets an extra check: it counts as enabled when its preinstalled
        // system copy has been updated, which FLAG_UPDATED_SYSTEM_APP marks. Beta and dev builds
        // are accepted as they are.
        if (packageName.equals("com.android.chrome")) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(packageName, 0);
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                        != 0) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is logged and treated like a non-updated one, so the method
                // ends in false.
                Logger.log(TAG, "failed to get status.");
            }
            Logger.log(TAG, "\"" + packageName + "\" has not updated.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The version check runs first, so an old Chrome is refused even on Android 8.0 and later.
     * Below that release, the update check in isChromeEnabled decides.
     */
    public static boolean isCustomTabsSupported(Context context) {
        //System Chromeのバージョンが45以上あるか所定のバージョン情報をもとに判定
        if (!isChromeVersionSupported(context)) {
            return false;
        }
        //Android8.0以上は無条件でChromeを認める
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        }
        return isChromeEnabled(context);
    }

    /**
     * optimizeBrowsing short-circuits to true without looking at any package, so the result can be
     * true even when no Chrome is installed.
     */
    public static boolean shouldUseCustomTabs(Context context, boolean optimizeBrowsing) {
        if (optimizeBrowsing) {
            return true;
        }
        return isCustomTabsSupported(context);
    }

    public static boolean isChromeVersionSupported(Context context) {
        String packageName = findChromePackage(context);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            Logger.log(TAG, "versionName: " + versionName);
            // The major version is the text before the first dot. For example, "45.0.2454.94"
            // gives 45 and passes, while "44.0.2403.133" gives 44 and fails.
            final int majorVersionNumber = Integer.parseInt(versionName.split("\\.", 0)[0]);
            if (45 <= majorVersionNumber) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.log(TAG, "failed get app version.");
        }
        return false;
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the launched activity out of the history stack once the user
     * leaves it.
     */
    public void launchUrl(Context context,
                          String packageName, Uri url) {
        launchWithFlags(context, packageName, url,
                Arrays.asList(Intent.FLAG_ACTIVITY_NO_HISTORY));
    }

    public void launchWithFlags(Context context,
            String packageName, Uri url, List<Integer> flags) {
        Logger.logDebug(TAG, "perform ChromeCustomTabs.");
        // Passing customTabsSession ties the tab to the last warm-up's connection when one has
        // completed.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsSession);
        CustomTabsIntent customTabIntent = builder.build();
        // setPackage sends the intent only to the given package instead of letting the system pick
        // a browser.
        customTabIntent.intent.setPackage(packageName);
        // With null flags none are added; otherwise each listed value is ORed onto the intent's
        // flags.
        if (flags != null) {
            for (Integer option : flags) {
                customTabIntent.intent.addFlags(option);
            }
        }
        customTabIntent.launchUrl(context, url);
    }

    /**
     * listener must not be null. It gets onReady or onFailure once: here when no package is found
     * or binding fails, otherwise after connection. A second call before the first connects
     * replaces the pending listener, so the first listener is never called; each connection is
     * unbound through the context it was bound with.
     */
    public void warmUp(Context context, Uri url, WarmUpListener listener) {
        Logger.log(TAG, "Start ChromeCustomTabs warming up.");
        String packageName = findChromePackage(context);
        if (packageName == null) {
            Logger.log(TAG, "Chrome's packageName is not found.");
            listener.onFailure();
            return;
        }

        // contextRef is replaced on every call, while boundContextRef keeps this call's reference
        // for its own connection's unbind.
        contextRef = new WeakReference<>(context);
        final WeakReference<Context> boundContextRef = contextRef;
        this.listener = listener;
        boolean result = CustomTabsClient.bindCustomTabsService(context, packageName, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // Warm-up and session creation come before notifyListener, because mayLaunchUrl
                // needs the session.
                client.warmup(0L);
                customTabsSession = client.newSession(new CustomTabsCallback() {
                    @Override
                    public void onNavigationEvent(int navigationEvent, Bundle extras) {
                    }

                    @Override
                    public void extraCallback(String callbackName, Bundle args) {
                    }
                });
                // The listener is told before the connection is unbound; customTabsSession stays
                // stored for later launches.
                notifyListener();
                unbind();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            private void notifyListener() {
                if (CustomTabsHelper.this.listener == null) {
                    Logger.logWarning(TAG, "listener has been released.");
                    return;
                }
                boolean isMayLaunchUrlSuccessful = false;
                // If newSession returned null, mayLaunchUrl is not attempted and the listener gets
                // onFailure. The two null arguments pass no extras and no other likely URLs, so
                // only url is hinted.
                if (customTabsSession != null) {
                    isMayLaunchUrlSuccessful = customTabsSession.mayLaunchUrl(url, null, null);
                }
                if (isMayLaunchUrlSuccessful) {
                    CustomTabsHelper.this.listener.onReady();
                } else {
                    CustomTabsHelper.this.listener.onFailure();
                }
                // Clearing the listener makes a later connection skip notifying until warmUp sets
                // a new one.
                CustomTabsHelper.this.listener = null;
            }

            private void unbind() {
                if (boundContextRef == null) {
                    Logger.logDebug(TAG, "weakContext has been released.");
                    return;
                }
                Context context = boundContextRef.get();
                if (context == null) {
                    Logger.logDebug(TAG, "context has been released.");
                    return;
                }
                try {
                    // unbindService throws a RuntimeException when the connection is not
                    // registered with that context; the exception is logged and clean-up
                    // continues.
                    context.unbindService(this);
                } catch (RuntimeException exception) {
                    Logger.logDebug(TAG, "Failed to unbind CustomTabsServiceConnection");
                }
                // contextRef is cleared only if no later warmUp has replaced it, so a newer call's
                // reference survives this connection's unbind.
                if (CustomTabsHelper.this.contextRef == boundContextRef) {
                    CustomTabsHelper.this.contextRef = null;
                }
            }
        });

        // bindCustomTabsService returns false when the service cannot be bound; the connection
        // callbacks then do not run, so the failure is reported here.
        if (!result) {
            Logger.log(TAG, "Failed to bind CustomTabsService.");
            listener.onFailure();
        }
    }
}
