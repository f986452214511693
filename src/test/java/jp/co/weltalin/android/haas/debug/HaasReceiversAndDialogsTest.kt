package jp.co.weltalin.android.haas.debug

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.debug.view.ConfirmHaasActivity
import jp.co.weltalin.android.haas.location.data.sensor.BatteryTemperatureModelImpl
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.WifiModelImpl
import jp.co.weltalin.android.haas.storevisit.logging.debug.util.DebugPreferences
import jp.co.weltalin.android.haas.stub.HaasServerStub
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import java.util.Calendar

/** The SDK's broadcast receivers, and the dialogs of its debug screen's menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DebugApplication::class)
class HaasReceiversAndDialogsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun batteryReceiverPassesTheTemperatureOn() = runBlocking {
        val model = BatteryTemperatureModelImpl(context)
        val channel = model.registerReceiver()
        val reading = async { channel.receive() }
        yield()

        context.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(315, reading.await().battery_temperature)
        model.unregisterReceiver()
    }

    @Test
    fun wifiReceiverKeepsOnlyStrongGlobalAccessPoints() = runBlocking {
        val wifiManager = context.getSystemService(WifiManager::class.java)
        shadowOf(wifiManager).setScanResults(listOf(scan("00:11:22:33:44:55", -50), scan("02:11:22:33:44:55", -50), scan("04:11:22:33:44:55", -90)))
        val model = WifiModelImpl(context)
        model.setScope(this)
        val channel = model.registerReceiver()

        context.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("00:11:22:33:44:55"), channel.receive().map { it.BSSID })
        model.unregisterReceiver()
    }

    @Test
    fun forceStopDialogListsEachFeaturesState() {
        HaasServerStub().use { server ->
            System.setProperty(ApiBuilder.SERVER_URL_SETTING, server.baseUrl())
            try {
                assertTrue(openFromMenu(R.id.force_stop, "force_stop").contains("[ Is Stopped ]"))
            } finally {
                System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
            }
        }
    }

    @Test
    fun pendingJobsDialogListsTheJobs() {
        assertTrue(openFromMenu(R.id.action_pending_jobs, "pending_jobs").contains("SET_SCHEDULE : false"))
    }

    @Test
    fun myspotDialogShowsTheStoredSpots() {
        val activity = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.confirmHaasFragment)!!
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_myspot))
        val dialog = fragment.childFragmentManager.run { executePendingTransactions(); findFragmentByTag("myspot") as DialogFragment }

        val toggle = dialog.requireDialog().findViewById<TextView>(R.id.myspotButton)!!
        assertEquals(context.getString(R.string.disable_myspot), toggle.text.toString())
    }

    @Test
    fun myspotDialogShowsMyspotsDisabledInAnEarlierRunAsDisabled() {
        // The disable that an earlier run of the program stored: 2099/02/01 at the start of the day.
        DebugPreferences(context).myspotTime = Calendar.getInstance().run { clear(); set(2099, 1, 1); timeInMillis }
        val activity = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.confirmHaasFragment)!!
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_myspot))
        val dialog = fragment.childFragmentManager.run { executePendingTransactions(); findFragmentByTag("myspot") as DialogFragment }

        assertEquals("--------", dialog.requireDialog().findViewById<TextView>(R.id.lastUpdated)!!.text.toString())
        assertEquals(context.getString(R.string.enable_myspot), dialog.requireDialog().findViewById<TextView>(R.id.myspotButton)!!.text.toString())
    }

    private fun openFromMenu(itemId: Int, tag: String): String {
        val activity = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.confirmHaasFragment)!!
        fragment.onOptionsItemSelected(RoboMenuItem(itemId))
        val dialog = fragment.childFragmentManager.run { executePendingTransactions(); findFragmentByTag(tag) as DialogFragment }
        return (dialog.requireDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    private fun scan(bssid: String, level: Int) = ScanResult().apply {
        BSSID = bssid
        this.level = level
        timestamp = SystemClock.elapsedRealtime() * 1000
    }
}
