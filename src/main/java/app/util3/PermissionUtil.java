/*
 * Reports whether the INTERNET permission is granted, returning true only when
 * checkCallingOrSelfPermission answers PERMISSION_GRANTED.
 */
package app.util3;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {
    private static boolean hasPermission(Context context, String permission) {
        // This checks both the calling process and this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasInternetPermission(Context context) {
        return hasPermission(context, "android.permission.INTERNET");
    }
}
