package jp.co.weltalin.android.apps.navi.ui.goodDriveConnect

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.text.Html
import android.widget.TextView
import app.beacon.HexCodePair
import app.beacon4.GuidanceStatus
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.MainActivityHolder
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.insurance.BeaconSDKManagerService
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager.UIFragmentType
import jp.co.weltalin.android.apps.navi.ui.components.SimpleDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The good drive connect screen, opened through MainActivity's screen manager: with Bluetooth off it
 * asks to turn it on, and on resume it starts the beacon service for the contract's beacons.
 */
@RunWith(RobolectricTestRunner::class)
class GoodDriveConnectFragmentTest {

    @Test
    fun asksForBluetoothAndStartsTheBeaconService() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        ShadowLooper.idleMainLooper()
        MainActivityHolder.getPreferenceManager()!!.setInsuranceStatus(
            "{\"result\":{\"code\":20001,\"data\":{\"statusCheckDate\":\"2026-12-16\",\"contracts\":" +
                "[{\"sdkParameterId\":\"p1\",\"statusFlag\":0,\"beaconMm\":[\"0001000A\"]}]}}}")
        BluetoothAdapter.getDefaultAdapter().disable()

        activity.showFragment(UIFragmentType.GOOD_DRIVE_CONNECT)
        ShadowLooper.idleMainLooper()

        assertEquals(UIFragmentType.GOOD_DRIVE_CONNECT, activity.currentFragmentType)
        val headline = activity.findViewById<TextView>(R.id.headline)
        assertEquals(Html.fromHtml(activity.getString(R.string.gdc_title_turnon_bluetooth)).toString(),
            headline.text.toString())
        // on resume: the SDK service is initialised, then searches for the contract's beacon (major 1, minor 10)
        val beaconIntents = generateSequence { shadowOf(activity).nextStartedService }
            .filter { it.component?.className == BeaconSDKManagerService::class.java.name }.toList()
        assertEquals(listOf("initialize", "start"), beaconIntents.map { it.action })
        val beacons = beaconIntents[1].getSerializableExtra("start") as List<*>
        assertEquals("0001000a", (beacons[0] as HexCodePair).toHexString())
    }

    /** Two contract notices leave one emergency dialog, which pausing the screen closes. */
    @Test
    fun contractNoticesShowOneEmergencyDialogThatPauseCloses() {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, main).setup()
        MainActivityHolder.getPreferenceManager()!!.setInsuranceStatus(
            "{\"result\":{\"code\":20001,\"data\":{\"statusCheckDate\":\"2026-12-16\",\"contracts\":" +
                "[{\"sdkParameterId\":\"p1\",\"statusFlag\":0,\"beaconMm\":[\"0001000A\"]}]}}}")
        controller.get().showFragment(UIFragmentType.GOOD_DRIVE_CONNECT)
        ShadowLooper.idleMainLooper()
        val contract = JSONObject("{\"Android\":[{\"contractant\":false},{\"guidance\":true}]}")
        try {
            repeat(2) { GuidanceStatus.INSTANCE.updateFromJson(contract) }
            ShadowLooper.idleMainLooper()
            val dialogs = controller.get().supportFragmentManager.fragments.filterIsInstance<SimpleDialog>()
            assertEquals(1, dialogs.size)
            controller.pause()
            ShadowLooper.idleMainLooper()
            assertTrue(dialogs[0].dialog?.isShowing != true)
        } finally {
            GuidanceStatus.INSTANCE.updateFromJson(JSONObject("{\"Android\":[{\"contractant\":true},{\"guidance\":true}]}"))
        }
    }
}
