package jp.co.weltalin.android.haas

import android.Manifest
import android.content.Intent
import android.os.Looper
import app.storage.SecureStorage
import jp.co.lorrara.networkreachability.stub.LocalLorraraServer
import jp.co.lorrara.networkreachability.utils.PreferenceHelper
import jp.co.lorrara.networkreachability.utils.ServerSettings
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.OnNaviService
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.stub.HaasServerStub
import app.token.AccessToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Network logging as the app runs it: NaviApplication initializes it (foreground), a drive's start (the app
 * started, then the navigation service's start_navi as route select sends it) starts it
 * for a signed-in user who opted in, and its throughput test's session then runs against the servers; the drive's end
 * stops it.
 */
@RunWith(RobolectricTestRunner::class)
class HaasNetworkLoggingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val haas = HaasServerStub()
    private val lorrara = LocalLorraraServer()

    @After
    fun tearDown() {
        System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
        haas.close()
        lorrara.close()
    }

    @Test
    fun aDriveStartsTheThroughputTestAndItsEndStopsIt() {
        assertEquals("INITIALIZED", HaasNetworkLogging.getStateForDebug())
        System.setProperty(ApiBuilder.SERVER_URL_SETTING, haas.baseUrl())
        PreferenceHelper(app).putString(ServerSettings.KEY_SERVER_BASE_URL, lorrara.baseUrl())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        SecureStorage.getInstance().saveAccessToken(app, "taro", AccessToken("token", System.currentTimeMillis() / 1000 + 3600, "rt"))
        SecureStorage.getInstance().saveLoginYid(app, "taro")
        val service = Robolectric.buildService(OnNaviService::class.java).create()
        service.withIntent(Intent(app, OnNaviService::class.java).putExtra("send", "start_navi")).startCommand(0, 1)

        // The throughput test's session runs a minute after the start and begins at the servers.
        assertTrue(waitFor(120) { lorrara.requests().any { it.path.endsWith("/v1/authentication") } })
        assertEquals("STARTED", HaasNetworkLogging.getStateForDebug())

        service.withIntent(Intent(app, OnNaviService::class.java).putExtra("send", "stop_navi")).startCommand(0, 2)
        assertTrue(waitFor(30) { HaasNetworkLogging.getStateForDebug() == "STOPPED" })
    }

    /** Runs the main looper until [done] holds, for at most [seconds]. */
    private fun waitFor(seconds: Int, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }
}
