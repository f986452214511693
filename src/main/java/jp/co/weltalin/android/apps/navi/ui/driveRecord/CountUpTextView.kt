package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A number that counts up from 0 to [mMax] when it is set (written from
 * DriveRecordFragment's total distance).
 */
class CountUpTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var mMax: Int = 0
        set(value) {
            field = value
            ValueAnimator.ofInt(0, value).apply {
                duration = 1000L
                addUpdateListener { text = (it.animatedValue as Int).toString() }
            }.start()
        }
}
