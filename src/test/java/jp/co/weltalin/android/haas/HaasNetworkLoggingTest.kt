package jp.co.weltalin.android.haas

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Network logging as the app runs it: NaviApplication initializes it, the drive's end stops it. */
@RunWith(RobolectricTestRunner::class)
class HaasNetworkLoggingTest {
    @Test
    fun theAppsStartInitializesItAndStopStopsIt() {
        assertEquals("INITIALIZED", HaasNetworkLogging.getStateForDebug())

        // The use case reports on the main thread.
        val stop = HaasNetworkLogging.stop()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (stop.isCompleted) break
            Thread.sleep(50)
        }

        assertEquals("STOPPED", HaasNetworkLogging.getStateForDebug())
    }
}
