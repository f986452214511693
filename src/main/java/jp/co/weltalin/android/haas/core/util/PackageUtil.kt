/*
 * Tells whether installed packages are signed with one pinned certificate, by hashing each
 * package's first signature and comparing it with a stored digest. Lookups by package name, by UID
 * and over all installed apps end in that one check.
 */
package jp.co.weltalin.android.haas.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Upper-case hex SHA-256 of the signing certificate; the match is exact, so case matters.
 */
private const val YAHOO_APP_SIG_HASH =
    "C0D9FE65AE0C2D761DA830418CF3B68F6D23C349D912BCABA9C2B1174D99CF04"

internal fun Context.getInstalledYahooApps(): List<String> {
    return with(this.packageManager) {
        getInstalledApplications(PackageManager.GET_META_DATA)
            .map(ApplicationInfo::packageName)
            .filter(this@getInstalledYahooApps::isYahooApp)
            .toList()
    }
}

internal fun Context.isYahooApp(packageName: String): Boolean {
    return this.isYahooAppSignature(packageName)
}

internal fun Context.isYahooAppForUid(uid: Int): Boolean {
    return with(this.packageManager) {
        // Only the UID's first package is checked; with none, the empty name fails lookup and
        // yields false.
        val packageName = (getPackagesForUid(uid)?.getOrNull(0)) ?: ""
        this@isYahooAppForUid.isYahooApp(packageName)
    }
}

@SuppressLint("PackageManagerGetSignatures")
private fun Context.isYahooAppSignature(packageName: String): Boolean {
    try {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            .signatures!![0].toByteArray()
            .let {
                MessageDigest.getInstance("SHA-256")
                    .digest(it)
            }.joinToString("") {
                // Each byte becomes two upper-case hex digits, e.g. byte -1 gives "FF".
                java.lang.String.format("%02X", it)
            }.let {
                YAHOO_APP_SIG_HASH == it
            }
    } catch (e: PackageManager.NameNotFoundException) {
        return false
    } catch (nsae: NoSuchAlgorithmException) {
        return false
    }
}
