package jp.co.weltalin.android.haas.debug

import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.haas.HaasJobsTest
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.core.util.ApiBuilder
import jp.co.weltalin.android.haas.service.UserBasicInfoJobService
import jp.co.weltalin.android.haas.stub.HaasServerStub
import jp.co.weltalin.android.haas.debug.util.HaasPolygonLogManager
import jp.co.weltalin.android.haas.debug.view.ConfirmHaasActivity
import jp.co.weltalin.android.haas.storevisit.polygon.model.PolygonLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * The SDK's debug program (its application is DebugApplication; the README's second start command): its
 * screen's counts, the logs that the scheduler's listeners recorded, and the polygon log of its menu.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DebugApplication::class)
class ConfirmHaasActivityTest {
    @Test
    fun listsTheStatesOfTheJobsThatRan() {
        HaasServerStub().use { server ->
            System.setProperty(ApiBuilder.SERVER_URL_SETTING, server.baseUrl())
            val job = Robolectric.buildService(UserBasicInfoJobService::class.java).create().get()
            job.onStartJob(HaasJobsTest.jobParameters(HaasJobsTest.USER_BASIC_INFO_JOB))
            for (i in 0 until 600) {
                shadowOf(Looper.getMainLooper()).idle()
                if (shadowOf(job).isJobFinished) break
                Thread.sleep(50)
            }
            System.clearProperty(ApiBuilder.SERVER_URL_SETTING)
        }

        val activity = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get()

        val list = activity.findViewById<ListView>(R.id.listView)!!
        assertTrue((0 until list.adapter.count).any { list.adapter.getItem(it).toString().contains("UserBasicInfoJobService") })
    }

    @Test
    fun showsTheCountsAndOpensThePolygonLog() {
        HaasPolygonLogManager.listener.onLog(PolygonLog.Moving(time = 1_000, accuracy = 12f))
        val activity = Robolectric.buildActivity(ConfirmHaasActivity::class.java).setup().get()
        assertEquals("取得回数：sv=0, haas=0", activity.findViewById<TextView>(R.id.recentSaveLogText)!!.text.toString())

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.confirmHaasFragment)!!
        assertTrue(fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_gps_polygon)))
        val dialog = fragment.childFragmentManager.run { executePendingTransactions(); findFragmentByTag("gps_polygon") as DialogFragment }
        val list = dialog.requireDialog().findViewById<ListView>(android.R.id.list)!!

        for (i in 0 until 600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.adapter.count > 0) break
            Thread.sleep(50)
        }
        assertEquals(1, list.adapter.count)
        assertTrue(list.adapter.getItem(0).toString().contains("移動中"))
    }
}
