package jp.co.weltalin.android.haas.storevisit.polygon

import android.app.Application
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.location.Location
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.storevisit.common.util.SvPolygonStatusType
import jp.co.weltalin.android.haas.storevisit.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.stub.HaasServerStub
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import java.util.Locale
import kotlin.math.cos
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The store-visit polygon prediction, against the polygon server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PredictPolygonUseCaseTest {
    private lateinit var server: HaasServerStub
    private val logs = mutableListOf<PolygonLog>()
    private val state = HaasSdkState(ServiceType.PredictPolygonJobService, null)
    private lateinit var useCase: PredictPolygonUseCase

    private val location = Location("fused").apply {
        latitude = 35.6812
        longitude = 139.7671
        accuracy = 20f
        time = 1_700_000_000_000
    }

    @Before
    fun setUp() {
        server = HaasServerStub()
        // Installed apps carry a signing certificate, as on a device; none is signed with the SDK's key.
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA).forEach {
            shadowOf(packageManager).getInternalMutablePackageInfo(it.packageName)?.signatures = arrayOf(Signature(byteArrayOf(1, 2, 3)))
        }
        System.setProperty(ApiBuilder.SERVER_URL_SETTING, server.baseUrl())
        val polygonState = HaasSdkSvPolygonState(object : HaasSdkSvPolygonState.HaasSdkSvPolygonListener {
            override fun onLog(log: PolygonLog) {
                logs += log
            }
        })
        useCase = PredictPolygonUseCase(RuntimeEnvironment.getApplication(), state, polygonState)
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
        server.close()
    }

    @Test
    fun predictsTheStoreWhosePolygonHoldsTheAccuracyCircle() = runBlocking {
        val mesh = PredictPolygonUseCase.meshOf(location)
        server.putPolygon(mesh.lat, mesh.lng, "store-1",
            "POLYGON((139.766 35.680, 139.769 35.680, 139.769 35.683, 139.766 35.683, 139.766 35.680))")
        server.putPolygon(mesh.lat, mesh.lng, "store-2",
            "POLYGON((139.770 35.690, 139.771 35.690, 139.771 35.691, 139.770 35.690))")

        useCase.predict(location, emptyList())

        val store = logs.single() as PolygonLog.Store
        assertEquals("store-1", store.gid)
        assertEquals(1.0, store.accuracy, 1e-6)
        assertEquals(listOf("/${mesh.lat}/${mesh.lng}/shape.gz"),
            server.requests().filter { it.path.endsWith("shape.gz") }.map { it.path })
    }

    @Test
    fun measuresTheAccuracyCircleInMetresOnBothAxes() = runBlocking {
        val mesh = PredictPolygonUseCase.meshOf(location)
        val fix = Location(location).apply { accuracy = 100f }
        // Of a 100 m circle, a store from 93 m north of the fix holds more than one from 96 m east.
        val east = fix.longitude + 0.096 / (111.32 * cos(Math.toRadians(fix.latitude)))
        val north = fix.latitude + 0.093 / 110.574
        server.putPolygon(mesh.lat, mesh.lng, "east", box(east, fix.latitude - 0.01, east + 0.01, fix.latitude + 0.01))
        server.putPolygon(mesh.lat, mesh.lng, "north", box(fix.longitude - 0.01, north, fix.longitude + 0.01, north + 0.01))

        useCase.predict(fix, emptyList())

        assertEquals("north", (logs.single() as PolygonLog.Store).gid)
    }

    private fun box(x0: Double, y0: Double, x1: Double, y1: Double) = String.format(
        Locale.US, "POLYGON((%f %f, %f %f, %f %f, %f %f, %f %f))", x0, y0, x1, y0, x1, y1, x0, y1, x0, y0)

    @Test
    fun skipsALocationThatRepeatsTheLastOne() = runBlocking {
        useCase.predict(location, emptyList())
        useCase.predict(location, emptyList())

        // The same fix again (no time between the two) counts as moving too fast to be in a store.
        assertEquals(SvPolygonStatusType.SkipFastMovement, state.svPolygonStatusType)
        assertEquals(1, server.requests().count { it.path.endsWith("shape.gz") })
    }

    @Test
    fun reportsNoPolygonWhenTheMeshHasNone() = runBlocking {
        useCase.predict(location, emptyList())

        assertEquals(SvPolygonStatusType.FailedGetPolygon, state.svPolygonStatusType)
        assertEquals(PolygonLog.TYPE_NOT_FOUND_POLYGON, logs.single().type)
    }
}
