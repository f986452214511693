/*
 * Debug helpers that write a path's type and length to AppLogger, either for one path or for a
 * whole directory tree walked depth-first.
 */
package jp.co.weltalin.android.apps.navi.utility;

import java.io.File;

public class FileUtils {

    /**
     * ファイルの状態をログ出力
     */
    public static void logFile(String aFileName) {
        File file = new File(aFileName);
        if (file.isFile()) {
            AppLogger.writeDebug("FILE", aFileName + "is file : " + file.length());
        } else if (file.isDirectory()) {
            AppLogger.writeDebug("FILE", aFileName + "is dir : " + file.length());
        } else {
            // Covers paths that exist but are neither file nor directory, as well as paths that do
            // not exist; File.length reports 0 for a missing path.
            AppLogger.writeDebug("FILE", aFileName + "is other : " + file.length());
        }
    }

    /**
     * ディレクトリのツリーを再帰的にログ出力
     */
    public static void logDirectoryRecursive(String aFileName) {
        logFile(aFileName);
        File file = new File(aFileName);
        if (file.isDirectory()) {
            String[] arr = file.list();
            // 読み取れないディレクトリではnullになる
            if (arr != null) {
                for (int i = 0; i < arr.length; i++) {
                    // Child paths are built with "/" and each entry is logged before its own
                    // children.
                    logDirectoryRecursive(aFileName + "/" + arr[i]);
                }
            }
        }
    }
}
