package jp.co.weltalin.yconnect.data.util;

import android.content.Context;

/** The app's own identity as the sign-in server sees it. */
public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }
}
