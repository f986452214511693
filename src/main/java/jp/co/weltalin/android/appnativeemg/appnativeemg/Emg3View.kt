/*
 * Shows one news alert as a card with a heading, a title and an optional article line that may end
 * in a coloured link label. bind shows the card only for a non-null alert newer than the stored
 * history, and the URL decides whether the card can be tapped at all. Taps go to the SpotCallback
 * when one is set, falling back to the close lambda or EmgWebViewActivity. Closing records the
 * timestamp.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.callbacks.SpotCallback
import kotlin.jvm.functions.Function1
import app.emg.data.TimestampStore
import jp.co.weltalin.android.appnativeemg.R
import app.log2.LoggerHolder
import app.emg.model.EmergencyInfo

class Emg3View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val history = TimestampStore(context)
    private val logger = LoggerHolder.instance.logger

    private var listener: SpotCallback? = null
    private var closeListener:Function1<in EmergencyInfo, Unit>? = null

    fun bind(info: EmergencyInfo.NewsAlert?) {
        if (info != null && info.isNewerThan(history)) {
            visibility = View.VISIBLE

            val emgNewsCategory = findViewById<TextView>(R.id.emg3_heading)
            val emgNewsTitle = findViewById<TextView>(R.id.emg3_title)
            val articleView = findViewById<TextView>(R.id.emg3_article)
            val closeButton = findViewById<ImageView>(R.id.emg3_close_button)

            emgNewsTitle.text = info.title
            emgNewsCategory.text = info.heading
            // The article line is hidden only when both article and url are empty. A URL alone
            // still shows the link label.
            articleView.visibility =
                if (info.article.isNotEmpty() || info.url.isNotEmpty()) View.VISIBLE else View.GONE
            // With no URL, the card is made unclickable and any click listener from an earlier
            // bind is cleared, so an old URL from a previous alert cannot be opened.
            if (info.url.isEmpty()) {
                articleView.text = info.article
                isClickable = false
                setOnClickListener(null)
                articleView.gravity = Gravity.START
            } else {
                val color = ContextCompat.getColor(context, R.color.emg3_link)
                if (info.article.isEmpty()) {
                    // In the link-only case, the whole label is coloured and centred.
                    articleView.text = SpannableString(context.getString(R.string.emg3_link_label)).also { initial->
                        initial.setSpan(ForegroundColorSpan(color), 0, initial.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    articleView.gravity = Gravity.CENTER_HORIZONTAL
                } else {
                    articleView.text = SpannableString(info.article + context.getString(R.string.emg3_link_label)).also { initial->
                        initial.setSpan(ForegroundColorSpan(color), info.article.length, initial.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    articleView.gravity = Gravity.START
                }
                isClickable = true
                // Opens url in EmgWebViewActivity when no listener handles the tap.
                setOnClickListener { _->
                    listener?.onCardTapped(info,info.url)?:run{
                        logger.debug("You should apply on emg listener and show web information from your application")
                        EmgWebViewActivity.launch(context, info.url)
                    }
                }
            }

            closeButton.setOnClickListener { _->
                visibility = View.GONE

                // closeListener is used only when listener is null or its call returns null.
                // Unlike the card click, the close button handler is set on every visible bind.
                listener?.onCloseTapped(info)?:closeListener?.invoke(info)
                history.saveTimestamp(info)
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
        LayoutInflater.from(context).inflate(R.layout.emg3_view, this)
        setBackgroundResource(R.drawable.emg3_background)
    }
}
