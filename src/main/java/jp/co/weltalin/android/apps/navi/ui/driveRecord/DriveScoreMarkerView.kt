/*
 * Chart marker that shows a grade icon for the highlighted point. The charting library passes the
 * selected entry to refreshContent, which picks an icon from the DriveScoreConfig grades based on
 * its score. The library then asks for a drawing offset that centres the marker on the point. The
 * offset is worked out again from the current view size on every call and copied into one reused
 * buffer.
 */
package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.content.Context
import android.widget.ImageView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import jp.co.weltalin.android.apps.navi.R

/**
 * チャート用マーカー
 *
 */
class DriveScoreMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {

    private val markerImage: ImageView = findViewById(R.id.drive_score_graph_marker_view)
    /**
     * This buffer is reused for every offset request, so each call returns the same instance and
     * overwrites the values from the previous call.
     */
    private val offsetBuffer = MPPointF()

    /**
     * 表示するコンテンツの内容を更新して描画
     */
    override fun refreshContent(e: Entry, highlight: Highlight) {
        var drawable: Int
        // Flooring before the compare keeps fractional scores in the lower band: 89.9 becomes 89
        // and takes the 80 grade.
        val score = Math.floor(e.y.toDouble()).toInt()
        //　x が 9 の点は大きいアイコンを使う
        var bigImageFlag = false
        // Only the exact x value 9 selects the big icon; every other x uses the small one.
        if (e.x == 9f) {
            bigImageFlag = true
        }
        // アイコンの領域チェック
        drawable = when {
            // The branches must stay ordered from highest minScore to lowest, because the first
            // true check wins; a negative score falls through to the unknown grade.
            score >= DriveScoreConfig.grade90.minScore -> {
                if (bigImageFlag) DriveScoreConfig.grade90.bigIconRes
                else DriveScoreConfig.grade90.smallIconRes
            }
            score >= DriveScoreConfig.grade80.minScore -> {
                if (bigImageFlag) DriveScoreConfig.grade80.bigIconRes
                else DriveScoreConfig.grade80.smallIconRes
            }
            score >= DriveScoreConfig.grade70.minScore -> {
                if (bigImageFlag) DriveScoreConfig.grade70.bigIconRes
                else DriveScoreConfig.grade70.smallIconRes
            }
            score >= DriveScoreConfig.grade60.minScore -> {
                if (bigImageFlag) DriveScoreConfig.grade60.bigIconRes
                else DriveScoreConfig.grade60.smallIconRes

            }
            score >= DriveScoreConfig.grade0.minScore -> {
                if (bigImageFlag) DriveScoreConfig.grade0.bigIconRes
                else DriveScoreConfig.grade0.smallIconRes
            }
            else -> {
                if (bigImageFlag) DriveScoreConfig.gradeUnknown.bigIconRes
                else DriveScoreConfig.gradeUnknown.smallIconRes
            }
        }
        markerImage.setImageResource(drawable)
    }

    /**
     * getOffset() の値をバッファに写して返す
     */
    override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        // The values come from getOffset, so the centring rule lives in one place.
        val offset = getOffset()
        offsetBuffer.x = offset.x
        offsetBuffer.y = offset.y
        return offsetBuffer
    }

    /**
     * マーカーの中心が描画点に来るようにオフセットを設定
     */
    override fun getOffset(): MPPointF {
        // Integer halving rounds differently on the two axes: a 41 by 31 view gives (-20, -16),
        // because the y term is the height minus half the height.
        return MPPointF((-(width / 2)).toFloat(), (-(height - height / 2)).toFloat())
    }


}
