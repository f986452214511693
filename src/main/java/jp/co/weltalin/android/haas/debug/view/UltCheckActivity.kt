/*
 * A debug screen that shows the logger type from the launching intent's "logger_type" extra, plus
 * the values returned by ReflectionLoggerUserAgent and ReflectionLoggerTelveVel. It also has a
 * button that sends a test event beacon through ReflectionLoggerEvent.
 */
package jp.co.weltalin.android.haas.debug.view

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import jp.co.weltalin.android.haas.R
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerTelveVel
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerEvent
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerUserAgent
import jp.co.weltalin.android.haas.debug.DebugApplication

class UltCheckActivity : Activity() {

    /**
     * All three labels are filled once here and are not refreshed later. Each !! throws if the
     * layout lacks that view id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ult_check)

        findViewById<TextView>(R.id.loggerType)!!.text = getString(
            R.string.logger_type,
            intent.getStringExtra("logger_type"),
        )

        findViewById<TextView>(R.id.userAgent)!!.text =
            getString(R.string.useragent, ReflectionLoggerUserAgent(this).getUserAgent())

        findViewById<TextView>(R.id.telvevel)!!.text =
            getString(R.string.telvevel, ReflectionLoggerTelveVel(this).getTelvevel())

        // Each click sends one beacon named "test1" with a fixed one-entry map. It is built on
        // DebugApplication.context rather than on this activity.
        findViewById<Button>(R.id.doEventBeacon)!!.setOnClickListener {
            ReflectionLoggerEvent(DebugApplication.context).doEventBeacon(
                "test1",
                hashMapOf("aaaaa" to "bbbbb"),
            )
        }
    }
}
