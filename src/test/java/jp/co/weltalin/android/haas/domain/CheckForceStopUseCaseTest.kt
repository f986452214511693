package jp.co.weltalin.android.haas.domain

import android.app.Application
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.stub.HaasServerStub
import jp.co.weltalin.android.haas.util.ForceStopStatusType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The remote switch that stops the SDK's jobs (force-stop configuration from the server stand-in). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheckForceStopUseCaseTest {
    private lateinit var server: HaasServerStub
    private val state = HaasSdkState(ServiceType.SetSchedule, null)

    @Before
    fun setUp() {
        server = HaasServerStub()
        System.setProperty(ApiBuilder.SERVER_URL_SETTING, server.baseUrl())
    }

    @After
    fun tearDown() {
        System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
        server.close()
    }

    @Test
    fun stopsWhenTheSdkIsOlderThanTheEnabledMinimum() = runBlocking {
        server.setForceStopJson("{\"enableMinVersion\":\"2.0.0\",\"disable\":[]}")

        assertTrue(CheckForceStopUseCase(RuntimeEnvironment.getApplication(), state).execute(FeatureType.HAAS))
        assertEquals(ForceStopStatusType.ForceStopped, state.forceStopStatus)
    }

    @Test
    fun stopsOnlyTheFeatureThatTheConfigurationDisablesForThisApp() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        server.setForceStopJson("{\"enableMinVersion\":\"1.0.0\",\"disable\":[{\"targetVersion\":\"1.10.0\"," +
            "\"disableFeature\":[\"${FeatureType.SV.value}\"],\"disableApp\":[\"${app.packageName}\"]}]}")
        val useCase = CheckForceStopUseCase(app, state)

        assertTrue(useCase.execute(FeatureType.SV))
        assertFalse(useCase.execute(FeatureType.HAAS))
    }
}
