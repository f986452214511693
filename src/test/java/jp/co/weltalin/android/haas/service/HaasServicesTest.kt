package jp.co.weltalin.android.haas.service

import android.app.Application
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.PersistableBundle
import app.storage.SecureStorage
import app.token.AccessToken
import jp.co.weltalin.android.haas.HaasJobsTest
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.LorraraReceiver
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.location.data.repository.LocationRepository
import jp.co.weltalin.android.haas.location.util.HaasSecureSendStatusType
import jp.co.weltalin.android.haas.location.util.HaasSendStatusType
import jp.co.weltalin.android.haas.storevisit.checkin.domain.CheckInUseCase
import jp.co.weltalin.android.haas.stub.HaasServerStub
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

/** The SDK's job services, background services, messenger and receiver, each run as Android runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HaasServicesTest {
    private lateinit var server: HaasServerStub
    private val context: Context get() = RuntimeEnvironment.getApplication()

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
    fun checkInJobReportsAScanWithoutData() {
        val failures = mutableListOf<Int>()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                failures.add(intent.getIntExtra(CheckInUseCase.EXTRA_ERROR_CODE, 0))
            }
        }, IntentFilter(CheckInUseCase.ACTION_CHECKIN_FAILED))
        val service = Robolectric.buildService(CheckInJobService::class.java).create().get()

        // It collects ten scans, one each 15 s; the first one (its sensors wait ten seconds) finds no data here.
        assertTrue(service.onStartJob(HaasJobsTest.jobParameters(1941690001, PersistableBundle().apply { putString(CheckInJobService.EXTRA_GID, "g1") })))

        assertTrue(waitFor(600) { failures.isNotEmpty() })
        assertEquals(CheckInUseCase.ERROR_CODE_SCAN, failures[0])
        service.onStopJob(null)
    }

    @Test
    fun saveLocationJobFinishes() = runsAndFinishes(SaveLocationJobService::class.java, 1734930002)

    @Test
    fun savePointJobFinishes() = runsAndFinishes(SavePointJobService::class.java, 1734930001)

    @Test
    fun sendPointJobFinishes() = runsAndFinishes(SendPointJobService::class.java, 1734930003)

    @Test
    fun sendLocationJobFinishes() {
        SdkPreferences(context).saveLaunchOptions(HaasJobScheduler.LaunchOptions(haasEnabled = 1, serviceKey = "navi"), 0, 0, 0)
        runsAndFinishes(SendLocationJobService::class.java, 1734930004)
    }

    @Test
    fun sendLocationJobKeepsTheLocationsSavedWhileItSends() {
        SdkPreferences(context).saveLaunchOptions(HaasJobScheduler.LaunchOptions(haasEnabled = 1, serviceKey = "navi"), 0, 0, 0)
        SecureStorage.getInstance().saveAccessToken(context, "taro", AccessToken("token", System.currentTimeMillis() / 1000 + 3600, "rt"))
        SecureStorage.getInstance().saveLoginYid(context, "taro")
        val repository = LocationRepository(context, HaasSdkState(ServiceType.Unknown, null))
        runBlocking { repository.addData(listOf(location(1_000))) }
        // The save job stores a location while the legacy post and while the secure post runs.
        HaasJobScheduler.stateListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(HaasSdkState.HaasSdkStateListener::class.java)) { _, _, args ->
            when (args?.getOrNull(2)) {
                HaasSendStatusType.EventSent -> runBlocking { repository.addData(listOf(location(2_000))) }
                HaasSecureSendStatusType.EventSent -> runBlocking { repository.addData(listOf(location(3_000))) }
            }
            null
        } as HaasSdkState.HaasSdkStateListener
        try {
            runsAndFinishes(SendLocationJobService::class.java, 1734930004)
        } finally {
            HaasJobScheduler.stateListener = null
        }

        assertEquals(listOf(2_000L, 3_000L), runBlocking { repository.getLocalData() }.map { it.time })
        assertEquals(listOf(3_000L), runBlocking { repository.getLocalSecuredData() }.map { it.time })
    }

    @Test
    fun saveSensorEventJobFinishes() = runsAndFinishes(SaveSensorEventJobService::class.java, 1734930005)

    @Test
    fun sendLastLocationJobFinishes() = runsAndFinishes(SendLastLocationJobService::class.java, 1734930007)

    @Test
    fun setScheduleJobFinishes() = runsAndFinishes(SetScheduleJobService::class.java, 1734931000)

    @Test
    fun predictPolygonJobFinishes() = runsAndFinishes(PredictPolygonJobService::class.java, 1734930008)

    @Test
    fun aJobUnderAnotherIdIsCancelled() {
        val service = Robolectric.buildService(SaveLocationJobService::class.java).create().get()
        assertTrue(!service.onStartJob(HaasJobsTest.jobParameters(1734930004, PersistableBundle())))
    }

    @Test
    fun lorraraReceiverHandsTheMeasurementToItsJob() {
        LorraraReceiver().onReceive(context, Intent("measured").putExtra("rtt", 12))

        val jobScheduler = context.getSystemService(JobScheduler::class.java)!!
        assertTrue(jobScheduler.allPendingJobs.any { it.id == 1734932000 })
    }

    @Test
    fun lorraraSendWorkChecksTheConfiguration() {
        val service = Robolectric.buildService(LorraraSendJobIntentService::class.java).create().get()
        // JobIntentService hands each work item to a worker thread.
        val worker = Thread {
            ReflectionHelpers.callInstanceMethod<Any>(service, "onHandleWork",
                ReflectionHelpers.ClassParameter.from(Intent::class.java, Intent("measured").putExtra("rtt", 12)))
        }.apply { start() }

        assertTrue(waitFor { !worker.isAlive })
        assertTrue(server.requests().any { it.path == FORCE_STOP })
    }

    @Test
    fun saveLocationBackgroundServiceChecksTheConfiguration() =
        backgroundServiceRuns(SaveLocationBackgroundService::class.java)

    @Test
    fun saveLocationBackgroundServiceSavesNothingWithoutOptIn() {
        val service = Robolectric.buildService(SaveLocationBackgroundService::class.java, Intent()).create()
        val state = ReflectionHelpers.getField<HaasSdkState>(service.get(), "state")
        service.startCommand(0, 1)

        // No one is signed in, so the opt-in check refuses and the service stops there.
        assertTrue(waitFor(800) { state.checkLocationOptInStatus != null })
        Thread.sleep(1000)
        assertNull(state.haasSaveStatus)
    }

    @Test
    fun savePointBackgroundServiceChecksTheConfiguration() =
        backgroundServiceRuns(SavePointBackgroundService::class.java)

    @Test
    fun predictPolygonBackgroundServiceChecksTheConfiguration() =
        backgroundServiceRuns(PredictPolygonBackgroundService::class.java)

    @Test
    fun messengerRefusesACallerNotSignedWithTheSdkKey() {
        // The caller here is this app, signed with another key.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures =
            arrayOf(Signature(byteArrayOf(1, 2, 3)))
        val binder = Robolectric.buildService(MessengerService::class.java).create().get().onBind(Intent())
        val replies = mutableListOf<Int>()
        val request = Message.obtain(null, MessengerService.MSG_GET_SETTING).apply {
            replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(it.what); true })
        }

        Messenger(binder).send(request)

        assertTrue(waitFor { replies.isNotEmpty() })
        assertEquals(MessengerService.MSG_SIGNATURE_ERROR, replies[0])
    }

    private fun <T : JobService> runsAndFinishes(
        type: Class<T>, jobId: Int, extras: PersistableBundle = PersistableBundle(),
    ) {
        val service = Robolectric.buildService(type).create().get()

        assertTrue(service.onStartJob(HaasJobsTest.jobParameters(jobId, extras)))

        // The sensor job waits up to ten seconds for each of its two readings.
        assertTrue(waitFor(1200) { shadowOf(service).isJobFinished })
        assertTrue(server.requests().any { it.path == FORCE_STOP })
    }

    private fun backgroundServiceRuns(type: Class<out android.app.Service>) {
        Robolectric.buildService(type, Intent()).create().startCommand(0, 1)
        // Each waits ten seconds before it checks.
        assertTrue(waitFor(800) { server.requests().any { it.path == FORCE_STOP } })
    }

    private fun location(time: Long) = Location("fused").apply { latitude = 35.681; longitude = 139.767; accuracy = 10f; this.time = time }

    private fun waitFor(times: Int = 600, done: () -> Boolean): Boolean {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    companion object {
        private const val FORCE_STOP = "/force_stop/v1/force_stop_android.json"
    }
}
