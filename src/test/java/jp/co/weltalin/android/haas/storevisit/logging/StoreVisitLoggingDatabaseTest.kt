package jp.co.weltalin.android.haas.storevisit.logging

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.storevisit.common.data.sensor.ActRecognitionIntentService
import jp.co.weltalin.android.haas.storevisit.logging.data.database.BleTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.DBExecutor
import jp.co.weltalin.android.haas.storevisit.logging.data.database.GpsTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.HistoryTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.SdkDatabase
import jp.co.weltalin.android.haas.storevisit.logging.data.database.SensorTable
import jp.co.weltalin.android.haas.storevisit.logging.data.database.WifiTable
import jp.co.weltalin.android.haas.storevisit.common.util.SvSendStatusType
import jp.co.weltalin.android.haas.storevisit.logging.domain.SendPointUseCase
import jp.co.weltalin.android.haas.storevisit.logging.domain.SendPointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The store-visit logging database ("HaasSdkStorevisit") and the activity-recognition service that writes to it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreVisitLoggingDatabaseTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ReflectionHelpers.setField(DBExecutor, "sdkDatabase", null)
    }

    private fun <T> db(block: suspend (SdkDatabase) -> T): T = runBlocking(Dispatchers.IO) {
        (DBExecutor.execute(context, block) as Result.Success).data
    }

    @Test
    fun aCaptureIsReadBackWithItsSensorRowsUntilItIsSent() {
        val historyId = db { it.historyDao.insert(HistoryTable(uuid = "u1", createTime = 1_000)) }
        db {
            it.wifiDao.insert(WifiTable(historyId, "ssid", "00:11", -50, 2412, 1_000))
            it.bleDao.insert(BleTable(historyId, "tag", "AA:BB", -70, "02", 1_000))
            it.gpsDao.insert(GpsTable(historyId, 35.6, 139.7, timestamp = 1_000))
            it.sensorDao.insert(SensorTable(historyId, 1013f, timestamp = 1_000))
        }

        val unsent = db { it.historyDao.findUnsentPointData(0, 2_000) }
        assertEquals(1, unsent.size)
        assertEquals("u1", unsent[0].history?.uuid)
        assertEquals(listOf(1, 1, 1, 1), listOf(unsent[0].wifi.size, unsent[0].ble.size, unsent[0].gps.size, unsent[0].sensor.size))

        assertEquals(1, db { it.historyDao.updateSendTime(0, 1_000, 5_000) })
        assertTrue(db { it.historyDao.findUnsentPointData(0, 2_000) }.isEmpty())
        db { it.historyDao.deleteSentData() }
        assertTrue(db { it.historyDao.findAll() }.isEmpty())
        // BleTable's rows go with their capture (ON DELETE CASCADE).
        assertTrue(db { it.bleDao.findAll() }.isEmpty())
    }

    @Test
    fun theSendJobSendsAnUnsentCaptureAndMarksItSent() {
        val time = System.currentTimeMillis() - 60_000
        val historyId = db { it.historyDao.insert(HistoryTable(uuid = "u2", createTime = time)) }
        db { it.bleDao.insert(BleTable(historyId, "tag", "AA:BB", -70, "02", time)) }
        val state = HaasSdkState(ServiceType.SendPointJobService, null)

        runBlocking { SendPointUseCase(context, state).execute(SendPointUseCaseParameter(mapOf("sdk_version" to "1.10.0"))) }

        assertEquals(SvSendStatusType.EventFinished, state.svSendStatus)
        assertTrue(db { it.historyDao.findUnsentPointData(0, System.currentTimeMillis()) }.isEmpty())
    }

    @Test
    fun theActivityRecognitionServiceStoresEachTransition() {
        val event = ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos())
        val intent = Intent(context, ActRecognitionIntentService::class.java)
        SafeParcelableSerializer.serializeToIntentExtra(
            ActivityTransitionResult(listOf(event)), intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT"
        )
        assertTrue(ActivityTransitionResult.hasResult(intent))

        // IntentService hands the intent to its worker thread.
        Robolectric.buildService(ActRecognitionIntentService::class.java, intent).create().startCommand(0, 1)

        var rows = db { it.actRecognitionDao.findAll() }
        for (i in 0 until 600) {
            if (rows.isNotEmpty()) break
            Thread.sleep(50)
            rows = db { it.actRecognitionDao.findAll() }
        }
        assertEquals(1, rows.size)
        assertEquals(DetectedActivity.WALKING, rows[0].activityType)
        assertEquals(ActivityTransition.ACTIVITY_TRANSITION_ENTER, rows[0].transitionType)
    }
}
