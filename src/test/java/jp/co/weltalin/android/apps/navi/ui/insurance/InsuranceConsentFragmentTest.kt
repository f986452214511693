package jp.co.weltalin.android.apps.navi.ui.insurance

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.Taps
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The insurance consent screen, opened through MainActivity's screen manager: declining hands
 * "notPermitted" back to the insurance app; agreeing without background location asks for it first.
 */
@RunWith(RobolectricTestRunner::class)
class InsuranceConsentFragmentTest {

    private fun open(): MainActivity {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        ShadowLooper.idleMainLooper()
        activity.showFragment(UIFragmentType.INSURANCE_CONSENT)
        ShadowLooper.idleMainLooper()
        assertEquals(UIFragmentType.INSURANCE_CONSENT, activity.currentFragmentType)
        // what the start of the app opened is not this screen's
        while (shadowOf(activity).nextStartedActivity != null) { }
        return activity
    }

    // SimpleButton takes its clicks on its inner layout
    private fun click(button: ViewGroup) {
        Taps.tap(button.getChildAt(0).findViewById<View>(R.id.button))
    }

    @Test
    fun decliningTellsTheInsuranceAppNotPermitted() {
        val activity = open()
        val bar = activity.findViewById<View>(R.id.insurance_consent_fragment_button_bottom_bar)

        click(bar.findViewById(R.id.btnLeft))
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("jp.co.sonysonpo.sync.Activity.YConnectActivity", started.component!!.className)
        assertEquals("notPermitted", started.getStringExtra("status"))
    }

    @Test
    fun agreeingWithoutBackgroundLocationAsksForItFirst() {
        val activity = open()
        val bar = activity.findViewById<View>(R.id.insurance_consent_fragment_button_bottom_bar)

        click(bar.findViewById(R.id.uikit_id_0158))
        ShadowLooper.idleMainLooper()

        assertNotNull(activity.supportFragmentManager
            .findFragmentByTag("background_location_permission_dialog_fragment_device_check"))
    }
}
