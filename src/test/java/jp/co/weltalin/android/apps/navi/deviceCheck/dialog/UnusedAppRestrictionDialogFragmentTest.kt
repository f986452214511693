package jp.co.weltalin.android.apps.navi.deviceCheck.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.apps.navi.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import jp.co.weltalin.android.apps.navi.Taps

/**
 * The unused-app restriction dialogs, shown over MainActivity for a target screen: the settings
 * button opens the app's settings page, and each dialog reports its result to the target.
 */
@RunWith(RobolectricTestRunner::class)
class UnusedAppRestrictionDialogFragmentTest {

    class Target : Fragment() {
        val results = mutableListOf<Int>()

        @Deprecated("the dialogs report through it")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            results += resultCode
        }
    }

    private fun show(dialog: DialogFragment): Pair<MainActivity, Target> {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        ShadowLooper.idleMainLooper()
        val target = Target()
        activity.supportFragmentManager.beginTransaction().add(target, "target").commitNow()
        @Suppress("DEPRECATION")
        dialog.setTargetFragment(target, 7)
        dialog.show(activity.supportFragmentManager, "unused_app_restriction")
        ShadowLooper.idleMainLooper()
        // what the start of the app opened is not this dialog's
        while (shadowOf(activity).nextStartedActivity != null) { }
        while (shadowOf(activity).nextStartedActivityForResult != null) { }
        return activity to target
    }

    private fun click(dialog: DialogFragment, which: Int) {
        Taps.tap((dialog.dialog as AlertDialog).getButton(which))
    }

    @Test
    fun settingsButtonOpensTheAppSettingsAndReportsOk() {
        val dialog = UnusedAppRestrictionDialogFragment()
        val (activity, target) = show(dialog)

        click(dialog, DialogInterface.BUTTON_POSITIVE)

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
        assertEquals(Activity.RESULT_OK, target.results.last())
    }

    @Test
    fun contractorDialogReportsCanceledWhileTheSettingsAreOpen() {
        val dialog = UnusedAppRestrictionContractorDialogFragment()
        val (activity, target) = show(dialog)

        click(dialog, DialogInterface.BUTTON_POSITIVE)

        assertEquals(312, shadowOf(activity).nextStartedActivityForResult.requestCode)
        assertEquals(listOf(Activity.RESULT_CANCELED), target.results)
    }

    @Test
    fun contractorDialogReportsOkWhenNotProtected() {
        val dialog = UnusedAppRestrictionContractorDialogFragment()
        val (_, target) = show(dialog)

        click(dialog, DialogInterface.BUTTON_NEGATIVE)

        assertEquals(listOf(Activity.RESULT_OK), target.results)
    }
}
