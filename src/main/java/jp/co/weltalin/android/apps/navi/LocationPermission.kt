/*
 * Checks whether the app holds only approximate location on Android 12 and later, and shows the
 * fine-location permission dialog, using its class name as the fragment tag so that at most one is
 * added.
 */
package jp.co.weltalin.android.apps.navi

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import jp.co.weltalin.android.apps.navi.deviceCheck.dialog.FineLocationPermissionDialogFragment
import jp.co.weltalin.android.apps.navi.utility.DebugLog

// Top-level functions: Java callers reach them through LocationPermissionKt.
    /** Android 12 以降で ACCESS_COARSE_LOCATION のみ許可されているときに false */
    fun isFineLocationNotNeeded(mainActivity: MainActivity): Boolean {
        val hasCoarseOnly = mainActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
            mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
        // Example: on Android 12 with coarse granted and fine denied this returns false; with both
        // denied, or below Android 12, it returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !hasCoarseOnly
    }

    fun showFineLocationPermissionDialog(mainActivity: MainActivity) {
        val fm = mainActivity.supportFragmentManager
        // A fragment already under this tag means the dialog was added earlier, so no second one
        // is added.
        if (fm.findFragmentByTag(FineLocationPermissionDialogFragment::class.simpleName) != null) {
            return
        }
        try {
            FineLocationPermissionDialogFragment().apply {
                fm.beginTransaction()
                    .add(this, FineLocationPermissionDialogFragment::class.simpleName)
                    .commit()
            }
        } catch (e: IllegalStateException) {
            // commit throws IllegalStateException once the activity state is saved; the dialog is
            // then just not shown.
            DebugLog.logException(e)
        }
    }
