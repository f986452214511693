package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One badge of the drive record screen's badge grid (no file of the first commit held it; written
 * from DriveRecordFragment and DriveRecordBadgeManager.bind): the icon of the badge's rank over its
 * name, the name marked while the badge is new.
 */
class DriveRecordBadgeView(context: Context) : LinearLayout(context) {

    private val icon = ImageView(context)
    private val title = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(icon)
        addView(title)
    }

    fun show(iconRes: Int, titleRes: Int, isNew: Boolean) {
        if (iconRes != 0) icon.setImageResource(iconRes) else icon.setImageDrawable(null)
        title.setText(titleRes)
        title.isSelected = isNew
    }
}
