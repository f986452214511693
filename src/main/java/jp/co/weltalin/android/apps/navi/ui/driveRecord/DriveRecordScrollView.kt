package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/**
 * The drive record screen's scroll view (written from
 * DriveRecordFragment's calls): tells its listener each scroll, and scrolls smoothly to a y.
 */
class DriveRecordScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    interface ScrollListener {
        fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    private var listener: ScrollListener? = null

    fun setListener(listener: ScrollListener?) {
        this.listener = listener
    }

    fun scrollToY(y: Int) {
        smoothScrollTo(0, y)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(l, t, oldl, oldt)
    }
}
