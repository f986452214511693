package jp.co.weltalin.android.haas.debug

import android.app.Application
import android.content.Intent
import android.widget.TextView
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.debug.view.UltCheckActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The logger check screen shows the logger type it was opened with. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UltCheckActivityTest {
    @Test
    fun showsTheLoggerTypeItWasOpenedWith() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UltCheckActivity::class.java)
            .putExtra("logger_type", "customlog")
        val activity = Robolectric.buildActivity(UltCheckActivity::class.java, intent).setup().get()

        assertEquals("ロガー: customlog", activity.findViewById<TextView>(R.id.loggerType)!!.text.toString())
    }
}
