/*
 * Builds the beacon storage directory path beneath the app's internal files directory.
 */
package app.beacon2;

import android.content.Context;

public class BeaconPaths {

    public static String getBeaconDirectory(Context context) {
        return context.getFilesDir().getPath() + "/carnavi/beacon";
    }
}
