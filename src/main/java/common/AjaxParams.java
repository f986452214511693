package common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Whether the push SDK writes its log: only in a debuggable build of the app. */
public final class AjaxParams {
    private AjaxParams() {
    }

    public static boolean isLogEnabled(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
