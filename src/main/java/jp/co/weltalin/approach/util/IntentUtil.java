/*
 * Builds Intents that open an app link, a store page or a browser, and asks the PackageManager
 * whether any activity can handle an Intent. It also inspects incoming Intents. A login is
 * detected from the `dltoken` and `snonce` values. The `mdl` JSON payload is read from the extras
 * or the data URI. `hasHistory` and `hasMdlData` both rely on `intentToJSONObject` to obtain that
 * payload.
 */
package jp.co.weltalin.approach.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import jp.co.weltalin.approach.ApproachLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtil {
    private static final String TAG = "IntentUtil";

    /**
     * The Intent carries only data and no action, and is resolved through `isAppInstalled`.
     */
    public static boolean canOpenApp(Context context, Uri appUri) {
        Intent intent = new Intent();
        intent.setData(appUri);
        return isAppInstalled(context, intent);
    }

    public static boolean canOpenApp(Context context, Intent intent) {
        return isAppInstalled(context, intent);
    }

    public static Intent getAppIntent(Context context, String packageName) {
        // Returns null when the package has no launchable activity or is not installed.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static Intent getAppIntent(Uri appUri) {
        Intent intent = new Intent();
        intent.setData(appUri);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }

    public static Intent getAppStoreIntent(Uri storeUri) {
        if (storeUri == null) {
            throw new IllegalArgumentException("Invalid storeUri has given!");
        }
        return new Intent(Intent.ACTION_VIEW, storeUri);
    }

    public static Intent getBrowserIntent(Uri uri) {
        if (uri == null)  {
            throw new IllegalArgumentException("Invalid uri has given!");
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Intent getGooglePlayAppStoreIntent(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("Invalid storeId has given!");
        }
        // Uses the `market:` scheme, so it resolves only if a store app handles that scheme.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Both values must come from the same source. The extras are checked first, then the data
     * URI's query; a pair split across the two sources does not count.
     */
    public static boolean getLogin(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object dlToken = bundle.get("dltoken");
                Object snonce = bundle.get("snonce");
                if (dlToken != null && snonce != null) {
                    return true;
                }
            }
            Uri uri = intent.getData();
            if (uri != null) {
                String dlToken = uri.getQueryParameter("dltoken");
                String snonce = uri.getQueryParameter("snonce");
                if (dlToken != null && snonce != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getReferer(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns true unless `history` is missing, empty or exactly "0". `optString` yields "" for a
     * missing key, and `{"history":1}` gives "1", so the result is true. If the try block throws,
     * the method still falls through to true.
     */
    public static boolean hasHistory(Intent intent) {
        JSONObject jsonObject = intentToJSONObject(intent);
        if(jsonObject != null) {
            try {
                if (jsonObject.optString("history").isEmpty()) {
                    return false;
                }

                if (jsonObject.optString("history").equals("0")) {
                    return false;
                }
            } catch (Exception e) {
                ApproachLogger.d(TAG, "hasHistory() failed.");
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasMdlData(Intent intent) {
        // True exactly when `intentToJSONObject` yields an object, meaning `mdl` exists and
        // parses.
        boolean hasMdl = false;
        try {
            JSONObject jsonObject = intentToJSONObject(intent);
            if (jsonObject != null) {
                hasMdl = true;
            }
        } catch (Exception exception) {
            // Do nothing.
        }
        return hasMdl;
    }

    public static JSONObject intentToJSONObject(Intent intent){
        String jsonString = "";
        if (intent != null) {
            Bundle extras = intent.getExtras();
            Uri uri = intent.getData();
            // An `mdl` extra takes precedence over an `mdl` query parameter on the data URI.
            if(extras != null && extras.get("mdl") != null) {
                jsonString = extras.get("mdl").toString();
            } else if(uri != null && uri.getQueryParameter("mdl") != null) {
                jsonString = uri.getQueryParameter("mdl");
            }

            JSONObject jsonObject = null;
            try {
                // With no `mdl` found, the empty string fails to parse and the method returns
                // null.
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                ApproachLogger.d(TAG,"json parse failed.");
            }
            return jsonObject;
        } else {
            return null;
        }
    }

    public static boolean isAppInstalled(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Any matching activity counts as success, and flags 0 apply no extra filtering to the
        // query.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        if (apps != null && apps.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isInstalledPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        // Linear scan over all installed applications; a null `packageName` throws
        // NullPointerException here.
        for (ApplicationInfo packageInfo : packages) {
            if (packageName.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void openInBrowser(Uri uri, Context context) {
        openInBrowser(uri, context, "");
    }

    /**
     * An empty `packageName` means no browser is pinned.
     */
    public static void openInBrowser(Uri uri, Context context, String packageName) {
        try {
            Intent intent = getBrowserIntent(uri);
            if (!packageName.equals("")) {
                intent.setPackage(packageName);
            }
            // NEW_TASK is required when starting an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the pinned package cannot handle the URI, the method retries without a package so
            // that any handler may open it. This second start is not caught.
            Intent intent = getBrowserIntent(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the URI with ACTION_VIEW and no prior check, so ActivityNotFoundException reaches the
     * caller.
     */
    public static void startAppActivity(Uri uri, Context context) {
        Intent intent = getAppIntent(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
