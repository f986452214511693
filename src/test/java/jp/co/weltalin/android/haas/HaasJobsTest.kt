package jp.co.weltalin.android.haas

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.os.Looper
import android.os.PersistableBundle
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.service.UserBasicInfoJobService
import jp.co.weltalin.android.haas.stub.HaasServerStub
import org.junit.After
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

/** The SDK's jobs as the app starts them: the scheduler and a job service run. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HaasJobsTest {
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
    fun scheduleSetsUpTheUserBasicInfoJob() {
        val options = HaasJobScheduler.LaunchOptions(haasEnabled = 1, serviceKey = "navi")
        HaasJobScheduler.getInstance(context).schedule(options)

        val jobScheduler = context.getSystemService(JobScheduler::class.java)!!
        assertTrue(waitFor { jobScheduler.allPendingJobs.any { it.id == USER_BASIC_INFO_JOB } })
    }

    @Test
    fun userBasicInfoJobChecksTheConfigurationAndFinishes() {
        val service = Robolectric.buildService(UserBasicInfoJobService::class.java).create().get()

        assertTrue(service.onStartJob(jobParameters(USER_BASIC_INFO_JOB)))

        assertTrue(waitFor { shadowOf(service).isJobFinished })
        assertTrue(server.requests().any { it.path == "/force_stop/v1/force_stop_android.json" })
    }

    /** Runs the main looper until [done] holds, for at most thirty seconds. */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    companion object {
        const val USER_BASIC_INFO_JOB = 1734930006

        fun jobParameters(jobId: Int, extras: PersistableBundle = PersistableBundle()): JobParameters {
            val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
            constructor.isAccessible = true
            val args = constructor.parameterTypes.map {
                when (it) {
                    Int::class.javaPrimitiveType -> 0
                    Boolean::class.javaPrimitiveType -> false
                    Long::class.javaPrimitiveType -> 0L
                    else -> null
                }
            }.toTypedArray()
            val params = constructor.newInstance(*args) as JobParameters
            ReflectionHelpers.setField(params, "jobId", jobId)
            ReflectionHelpers.setField(params, "extras", extras)
            return params
        }
    }
}
