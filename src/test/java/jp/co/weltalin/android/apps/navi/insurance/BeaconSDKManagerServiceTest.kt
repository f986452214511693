package jp.co.weltalin.android.apps.navi.insurance

import android.content.Intent
import app.beacon.HexCodePair
import app.beacon4.BeaconCallbackDispatcher
import app.beacon4.BeaconListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The beacon service runs the SDK call that its intent's action names and hands the SDK's error to the dispatcher's listener. */
@RunWith(RobolectricTestRunner::class)
class BeaconSDKManagerServiceTest {

    @After
    fun clearListener() {
        BeaconCallbackDispatcher.setListener(null)
    }

    @Test
    fun scanReportsNotInitializedThenMissingLocationPermission() {
        val codes = ArrayList<String>()
        BeaconCallbackDispatcher.setListener(object : BeaconListener {
            override fun onDeviceFound(infoModel: HexCodePair) {}
            override fun onDeviceDisconnected(infoModel: HexCodePair) {}
            override fun onNotInitialized() { codes.add("not initialized") }
            override fun onLocationPermissionDenied() { codes.add("location permission") }
        })
        val service = Robolectric.buildService(BeaconSDKManagerService::class.java).create()

        service.withIntent(Intent("scanBeacon")).startCommand(0, 1)
        service.withIntent(Intent("initialize")).startCommand(0, 2)
        service.withIntent(Intent("scanBeacon")).startCommand(0, 3)

        assertEquals(listOf("not initialized", "location permission"), codes)
    }
}
