/*
 * Locks an activity to its current screen orientation so rotating the device no longer changes it.
 */
package display;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class OrientationLock {

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
