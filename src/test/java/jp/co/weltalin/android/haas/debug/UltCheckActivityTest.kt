package jp.co.weltalin.android.haas.debug

import android.content.Intent
import android.widget.TextView
import jp.co.weltalin.android.apps.navi.Taps
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.debug.view.UltCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The debug program's logger check screen shows the logger type it was opened with and sends its event beacon. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DebugApplication::class)
class UltCheckActivityTest {
    @Test
    fun showsTheLoggerTypeItWasOpenedWith() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UltCheckActivity::class.java)
            .putExtra("logger_type", "customlog")
        val activity = Robolectric.buildActivity(UltCheckActivity::class.java, intent).setup().get()

        assertEquals("ロガー: customlog", activity.findViewById<TextView>(R.id.loggerType)!!.text.toString())
        Taps.tap(activity.findViewById(R.id.doEventBeacon))
    }
}
