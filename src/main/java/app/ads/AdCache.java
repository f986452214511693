package app.ads;

import android.content.Context;

/**
 * Location of the cached advertisement files.
 */
public class AdCache {

    public static String getAdCachePath(Context context) {
        // Lies inside the app's private files directory. This method does not create the folder.
        return context.getFilesDir().getPath() + "/carnavi/adv";
    }

}
