/*
 * Finds installed apps whose first signing certificate has a SHA-256 digest equal to a fixed hex
 * constant. The package list from getInstalledYahooApps is filtered through isYahooApp, which
 * delegates to the signature check; isYahooAppForUid applies the same check to a uid's first
 * package. A missing package or unavailable digest algorithm yields false rather than an
 * exception.
 */
package jp.co.weltalin.android.haas.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

private const val YAHOO_APP_SIG_HASH =
        "C0D9FE65AE0C2D761DA830418CF3B68F6D23C349D912BCABA9C2B1174D99CF04"

@Suppress("DEPRECATION")
fun getInstalledYahooApps(context: Context): List<String> =
        context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                .map(ApplicationInfo::packageName)
                .filter { isYahooApp(context, it) }
                .toList()

private fun isYahooApp(context: Context, packageName: String): Boolean =
        isYahooAppSignature(context, packageName)

@Suppress("unused")
fun isYahooAppForUid(context: Context, uid: Int): Boolean =
        isYahooApp(context, context.packageManager.getPackagesForUid(uid)?.getOrNull(0).orEmpty())

@SuppressLint("PackageManagerGetSignatures")
@Suppress("DEPRECATION")
private fun isYahooAppSignature(context: Context, packageName: String): Boolean =
        try {
            // Only the first entry of the signatures array is hashed; any further signatures are
            // ignored.
            val signature = context.packageManager.getPackageInfo(
                            packageName, PackageManager.GET_SIGNATURES)
                            .signatures!![0]
                            .toByteArray()
            val digest = MessageDigest.getInstance("SHA-256").digest(signature)
            // Each byte becomes two uppercase hex digits, so the case-sensitive comparison matches
            // the uppercase constant.
            digest.joinToString("") { String.format("%02X", it) } == YAHOO_APP_SIG_HASH
        } catch (e: PackageManager.NameNotFoundException) {
            false
        } catch (e: NoSuchAlgorithmException) {
            false
        }
