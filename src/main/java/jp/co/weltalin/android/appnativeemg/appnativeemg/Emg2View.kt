/*
 * Shows one evacuation alert as a card, styled by level. Level 3 gets its own background, stripe,
 * label, text colour and close icon, and every other level gets the default set. bind shows the
 * card only for a non-null alert newer than the stored history and hides it otherwise. Close and
 * card taps go to the SpotCallback when one is set, with the close lambda and EmgWebViewActivity
 * as fallbacks, and closing records the timestamp.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.callbacks.SpotCallback
import com.squareup.picasso.Picasso
import kotlin.jvm.functions.Function1
import app.emg.data.TimestampStore
import jp.co.weltalin.android.appnativeemg.R
import app.log2.LoggerHolder
import app.emg.model.EmergencyInfo

class Emg2View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val history = TimestampStore(context)
    private val logger = LoggerHolder.instance.logger

    private var listener: SpotCallback? = null
    private var closeListener: Function1<in EmergencyInfo, Unit>? = null

    fun bind(info: EmergencyInfo.EvacuationAlert?) {
        if (info != null && info.isNewerThan(history)) {
            visibility = View.VISIBLE

            // Despite its name, levelImage is the close button. It gets the level-specific icon
            // and the close handler.
            val levelImage = findViewById<ImageView>(R.id.emg2_close_button)
            val colorView = findViewById<View>(R.id.emg2_color)
            val levelLabel = findViewById<TextView>(R.id.emg2_level_label)
            val contentView = findViewById<TextView>(R.id.emg2_content)
            val imageView = findViewById<ImageView>(R.id.emg2_image)
            // Both branches set every styled view, so a card rebound from level 3 to another level
            // does not keep the level 3 look. For the same reason the else branch repeats the
            // background set in init.
            if (info.level == 3) {
                setBackgroundResource(R.drawable.emg2_level3_background)
                colorView.setBackgroundResource(R.drawable.emg2_level3_color)
                levelLabel.setText(R.string.emg2_level3_label)
                contentView.text = info.text
                contentView.setTextColor(ContextCompat.getColor(context, R.color.emg2_level3_text))
                levelImage.setBackgroundResource(R.drawable.emg2_close_level3)
            } else {
                setBackgroundResource(R.drawable.emg2_background)
                colorView.setBackgroundResource(R.drawable.emg2_color)
                levelLabel.setText(R.string.emg2_level_label)
                contentView.text = info.text
                contentView.setTextColor(ContextCompat.getColor(context, R.color.emg2_text))
                levelImage.setBackgroundResource(R.drawable.emg2_close)
            }

            // A missing image hides the view, so no picture from a previous bind remains.
            info.image?.also { imgInfo->
                imageView.visibility = View.VISIBLE
                Picasso.get()
                    .load(imgInfo.url)
                    .into(imageView)
            }?:run {
                imageView.visibility = View.GONE
            }

            levelImage.setOnClickListener { _->
                visibility = View.GONE

                // closeListener runs only when listener is null or its call yields null. The
                // timestamp is saved either way.
                listener?.onCloseTapped(info)?:closeListener?.invoke(info)
                history.saveTimestamp(info)
            }

            // Opens urlSmartphone in EmgWebViewActivity when no listener handles the tap.
            setOnClickListener { _ ->
                listener?.onCardTapped(info,info.urlSmartphone)?:run{
                    logger.debug("You should apply on click listener and show web information from your application")
                    EmgWebViewActivity.launch(context, info.urlSmartphone)
                }
            }
        } else {
            // Covers both a null alert and one that history reports as not newer.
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
        LayoutInflater.from(context).inflate(R.layout.emg2_view, this)
        setBackgroundResource(R.drawable.emg2_background)
    }
}
