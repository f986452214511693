package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.content.Context
import android.view.Gravity
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One badge of the drive record screen's badge grid (written from
 * DriveRecordFragment and DriveRecordBadgeManager.bind): the icon of the badge's rank over its
 * name, the name marked while the badge is new. In the grid it takes at most its column's share of
 * the width the grid is offered, its name wrapped within it.
 */
class DriveRecordBadgeView(context: Context) : LinearLayout(context) {

    private val icon = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(icon)
        addView(title)
        title.gravity = Gravity.CENTER_HORIZONTAL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val grid = parent as? GridLayout
        val lp = layoutParams as? MarginLayoutParams
        if (grid == null || lp == null || grid.columnCount <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // The grid offers each child its own width less the child's margins; a column's share is a part of the whole.
        val margins = lp.leftMargin + lp.rightMargin
        val share = (MeasureSpec.getSize(widthMeasureSpec) + margins) / grid.columnCount - margins
        val width = MeasureSpec.makeMeasureSpec(Math.max(0, Math.min(share, MeasureSpec.getSize(widthMeasureSpec))), MeasureSpec.getMode(widthMeasureSpec))
        super.onMeasure(width, heightMeasureSpec)
    }

    fun show(iconRes: Int, titleRes: Int, isNew: Boolean) {
        if (iconRes != 0) icon.setImageResource(iconRes) else icon.setImageDrawable(null)
        title.setText(titleRes)
        title.isSelected = isNew
    }
}
