package app.util3;

import android.content.Context;

public final class PermissionUtil {
    private static boolean hasPermission(Context context, String permission) {
        // Zero is PackageManager.PERMISSION_GRANTED; this checks both the calling process and this
        // app.
        return context.checkCallingOrSelfPermission(permission) == 0;
    }

    public static boolean hasInternetPermission(Context context) {
        return hasPermission(context, "android.permission.INTERNET");
    }
}
