/*
 * Shows one seismic alert as a card. bind fills the inflated emg1_view layout when the alert is
 * non-null and newer than the stored history, and hides the card otherwise. Taps go to the
 * SpotCallback when one is set. Without it, closing falls back to the close lambda and a card tap
 * opens EmgWebViewActivity. Closing saves the alert's timestamp so history can filter it on later
 * binds.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateFormat
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.SpotCallback
import com.squareup.picasso.Picasso
import kotlin.jvm.functions.Function1
import app.emg.data.TimestampStore
import jp.co.weltalin.android.appnativeemg.R
import app.log2.LoggerHolder
import app.emg.model.EmergencyInfo

class Emg1View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each card builds its own TimestampStore from its context. bind reads it and the close
     * handler writes to it.
     */
    private val history = TimestampStore(context)
    private val logger = LoggerHolder.instance.logger

    private var listener: SpotCallback? = null
    private var closeListener:Function1<in EmergencyInfo, Unit>?=null

    fun bind(info: EmergencyInfo.SeismicAlert?) {
        // The null check and isNewerThan together decide visibility, and everything below relies
        // on info being non-null.
        if (info != null && info.isNewerThan(history)) {
            visibility = View.VISIBLE
            findViewById<TextView>(R.id.emg1_seismic_intensity).text = info.maxSeismicIntensity
            findViewById<TextView>(R.id.emg1_content).text = info.text
            findViewById<TextView>(R.id.emg1_epicenter).text = SpannableStringBuilder().apply {
                append(info.epicenterAreaName)
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold from spreading to the suffix appended
                // next. With a five-character area name the span covers 0 to 5, and a suffix
                // starting at 5 stays plain.
                setSpan(StyleSpan(Typeface.BOLD), 0, info.epicenterAreaName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (info.category == 1) {
                    append(context.getString(R.string.emg1_detail_suffix))
                }
            }
            var epicenterString = context.getString(R.string.emg1_title_heading)
            findViewById<TextView>(R.id.emg1_date_label).text = SpannableString(epicenterString + context.getString(
                R.string.emg1_date, DateFormat.format("M月dd日H時mm分", info.date).toString())).apply {
                // Only the heading prefix is bold. The formatted month-day-hour-minute date after
                // it stays regular.
                setSpan(StyleSpan(Typeface.BOLD), 0, epicenterString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Category 1 uses the region label, which matches the suffix added to the epicenter
            // text above. Every other category uses the epicenter label.
            findViewById<TextView>(R.id.emg1_epicenter_label).text =
                if (info.category == 1) "地域" else "震源地"

            val epicenterImage = findViewById<ImageView>(R.id.emg1_image)
            // With no image the view is set to GONE, so a picture from an earlier bind does not
            // stay on screen.
            info.image?.also { image ->
                epicenterImage.visibility = View.VISIBLE
                Picasso.get().load(image.url)
                    .into(epicenterImage)
            } ?: run { epicenterImage.visibility = View.GONE }

            findViewById<ImageView>(R.id.emg1_close_button).setOnClickListener {
                visibility = View.GONE

                // Because of the elvis operator, the lambda runs only when listener is null or its
                // call returns null. The timestamp is saved in either case.
                listener?.onCloseTapped(info)?:closeListener?.invoke(info)
                history.saveTimestamp(info)
            }

            setOnClickListener {
                // Without a listener, the card opens the smartphone URL in EmgWebViewActivity
                // itself.
                listener?.onCardTapped(info,info.urlSmartphone)?:run{
                    logger.debug("You should apply on click listener and show web information from your application")
                    EmgWebViewActivity.launch(context, info.urlSmartphone)
                }
            }
        } else {
            visibility = View.GONE
        }
    }

    fun setListener(listener: SpotCallback?) {
        this.listener = listener
    }

    fun setOnCloseListener(listener: Function1<in EmergencyInfo, Unit>?) {
        closeListener = listener
    }

    init {
        // Runs after the field initializers above because they come first in the class body. The
        // layout is attached to this card.
        LayoutInflater.from(context).inflate(R.layout.emg1_view, this)
        setBackgroundResource(R.drawable.emg1_background)
    }
}
