package environment;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the build of the running app.
 */
public final class AppEnvironment {
    private AppEnvironment() {
    }

    /** True when the app was built debuggable. */
    public static boolean isDebugApp(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
