/*
 * Stacks the seismic, evacuation and news cards from the emg_views layout and passes each call on
 * to all three. bind hands each card its own part of the bundle, and the listener setters give
 * every card the same callback.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.callbacks.SpotCallback
import kotlin.jvm.functions.Function1
import jp.co.weltalin.android.appnativeemg.R
import app.emg.model.EmergencyBundle
import app.emg.model.EmergencyInfo

class EmgViews @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var emg1View: Emg1View
    private lateinit var emg2View: Emg2View
    private lateinit var emg3View: Emg3View

    /**
     * inflate with attachToRoot set to true returns this root, so the cast to LinearLayout holds.
     * The lateinit cards are assigned here, before any other method can use them.
     */
    init {
        (LayoutInflater.from(context).inflate(R.layout.emg_views, this, true) as LinearLayout).also { views ->
            emg1View = views.findViewById(R.id.emg1)
            emg2View = views.findViewById(R.id.emg2)
            emg3View = views.findViewById(R.id.emg3)
        }
    }

    /**
     * True when at least one card is showing, which after bind means at least one alert passed its
     * newer-than-history check.
     */
    fun hasVisibleEmg(): Boolean {
        return emg1View.visibility == View.VISIBLE || emg2View.visibility == View.VISIBLE ||
            emg3View.visibility == View.VISIBLE
    }

    fun bind(info: EmergencyBundle?) {
        info?.also {
            emg1View.bind(it.seismicAlert)
            emg2View.bind(it.evacuationAlert)
            emg3View.bind(it.newsAlert)
        } ?:run {
            // A null bundle hides all three cards directly, without calling their bind or touching
            // their history.
            emg1View.visibility = View.GONE
            emg2View.visibility = View.GONE
            emg3View.visibility = View.GONE
        }
    }

    fun setCloseListener(listener: Function1<in EmergencyInfo, Unit>?){
        emg1View.setOnCloseListener(listener)
        emg2View.setOnCloseListener(listener)
        emg3View.setOnCloseListener(listener)
    }

    fun setEmgsViewListener(listener: SpotCallback?) {
        emg1View.setListener(listener)
        emg2View.setListener(listener)
        emg3View.setListener(listener)
    }
}
