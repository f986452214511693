package jp.co.weltalin.android.apps.navi.ui.insurance

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.beacon4.InsuranceServerManager
import app.beacon4.stub.InsuranceServerStub
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.Taps
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import jp.co.weltalin.android.apps.navi.ui.menu.SideMenuTest
import jp.co.weltalin.yconnect.core.http.YConnectServer
import jp.co.weltalin.yconnect.stub.SignInServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The insurance consent screen, opened through MainActivity's screen manager: declining hands
 * "notPermitted" back to the insurance app; agreeing without background location asks for it first;
 * opened by the insurance app's link, agreeing signs the user in, and a user whom the insurer lists no
 * contract for gets the ID-not-match dialog, whose exit goes back to the main screen and whose change-ID
 * row hands "failed" back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    @After
    fun forget() {
        YConnectServer.setBaseUrl(null)
    }

    @Test
    fun agreeingSignedInWithAnIdTheInsurerHoldsNoContractForShowsIdNotMatch() {
        SignInServerStub().use { signIn ->
            val insurer = InsuranceServerStub().start() // it lists no contract under this link
            InsuranceServerManager.baseUrl = insurer.baseUrl()
            YConnectServer.setBaseUrl(signIn.baseUrl())
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            // the insurance app opens the consent screen by its link
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("yjcarnavi://insurance"))
            val controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()
            val activity = controller.get()
            ShadowLooper.idleMainLooper()
            assertEquals(UIFragmentType.INSURANCE_CONSENT, activity.currentFragmentType)
            val agree = { click(activity.findViewById<View>(R.id.insurance_consent_fragment_button_bottom_bar).findViewById(R.id.uikit_id_0158)) }
            val idNotMatch = {
                var dialog: SimpleDialog? = null
                for (i in 0 until 1500) {
                    dialog = activity.supportFragmentManager.fragments.filterIsInstance<SimpleDialog>().firstOrNull()
                    if (dialog != null) break
                    Thread.sleep(20)
                    ShadowLooper.idleMainLooper()
                }
                ShadowLooper.idleMainLooper()
                dialog!!.dialog!!.findViewById<View>(R.id.layout1)
            }

            // the user agrees, signs in on the sign-in page, and the link is made; the dialog's exit
            // goes back to the main screen
            agree()
            SideMenuTest.signInOnThePage(activity, signIn)
            val exit = Taps.assertOnScreen(idNotMatch().findViewById<View>(R.id.left_button))
            val height = exit.height // its full height
            exit.measure(View.MeasureSpec.makeMeasureSpec(exit.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            assertEquals(exit.measuredHeight, height)
            Taps.tap(exit)
            assertEquals(UIFragmentType.NORMAL_DRIVE, activity.currentFragmentType)

            // the link again, agreed to signed in: the dialog, its title above its body, the change-ID
            // row in the body with a width
            controller.newIntent(link)
            ShadowLooper.idleMainLooper()
            agree()
            val card = idNotMatch()
            Taps.screenshot(card, "insurance_id_not_match")
            val title = Taps.assertOnScreen(card.findViewById<View>(R.id.title))
            assertFalse(card.findViewById<View>(R.id.text_scroll).isShown) // the title once
            val body = card.findViewById<ViewGroup>(R.id.multiply_body)
            assertTrue(title.bottom <= body.top)
            val rows = (0 until body.childCount).map { body.getChildAt(it) }.filterIsInstance<ListView>()[1]
            assertTrue(rows.width > 0)
            val changeId = rows.getChildAt(0)
            Taps.tap(changeId.findViewById<View>(R.id.button))
            ShadowLooper.idleMainLooper()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals("jp.co.sonysonpo.sync.Activity.YConnectActivity", started.component!!.className)
            assertEquals("failed", started.getStringExtra("status"))
            insurer.stop()
        }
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
