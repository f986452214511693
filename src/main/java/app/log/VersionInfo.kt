/*
 * Reads the version code and version name of the app's own installed package. When the package
 * lookup fails it logs the exception and falls back to a default.
 */
package app.log

import android.content.Context
import android.content.pm.PackageManager

object VersionInfo {

    fun getVersionCode(context: Context): Int {
        try {
            return context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logException(e)
        }
        // Reached only after NameNotFoundException, so 0 stands for an unknown version code.
        return 0
    }

    fun getVersionName(context: Context): String {
        try {
            return context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logException(e)
        }
        // A null versionName and a failed lookup both yield the empty string.
        return ""
    }
}
