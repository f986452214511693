/*
 * Supplies file-sharing paths and the FileProvider authority. fileProviderAuthority and
 * shareImagePath are built from the public Pictures directory, so they are file paths.
 * getAuthority instead returns the package name plus ".fileprovider".
 */
package navi.settings2;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class FileProviderPaths {
    private static final File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    public static final String fileProviderAuthority = picturesDirectory + "/jp.co.weltalin.android.apps.navi.fileprovider";
    public static final String shareImagePath = fileProviderAuthority + "/drive_record_share.png";

    public static String getAuthority(Activity context) {
        if (context == null) {
            // Fixed fallback name used when no activity is given.
            return "jp.co.weltalin.android.apps.navi.fileprovider";
        }
        String packageName = context.getPackageName();
        return packageName + ".fileprovider";
    }
}
