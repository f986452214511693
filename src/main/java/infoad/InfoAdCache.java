package infoad;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded info ads (top-screen ads) are kept: one folder per ad under the app's files.
 */
public final class InfoAdCache {
    private InfoAdCache() {
    }

    public static String getInfoAdCachePath(Context context) {
        return new File(context.getFilesDir(), "infoad").getPath();
    }
}
