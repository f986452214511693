/*
 * Draws recordList as a chart of dots joined by lines, with one equal-width column per entry and
 * every -1 entry left out. Each onDraw first rereads the screen width and dimension resources,
 * then draws the joining segments, then the dots, so the dots cover the segment ends.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail.jamInfo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.apps.navi.R

/**
 * 各時間の記録（渋滞度）をドットと線で表わす[View]．
 * ユーザが渋滞度を記録していない時間は非表示．
 */
class Jam002GraphConnectorView : View {
    /** 画面サイズ */
    private var screenSize = Point()
    /** グラフ左右の余白 */
    private var sidePadding: Float = 0.toFloat()
    /** ユーザが入力した当日の各時間の記録（未記録：-1） */
    var recordList: List<Int> = ArrayList()
    /** 記録間を結ぶ線の描画用オブジェクト */
    private val linePaint = Paint()
    /** ドットの外側の円を描画するPaintオブジェクト */
    private val outerDotPaint = Paint()
    /** ドットの内側の円を描画するPaintオブジェクト */
    private val innerDotPaint = Paint()
    /** グラフの基準線のY座標 */
    private var baselineY: Float = 0.toFloat()
    /** 各時間のグラフの最大高さ */
    private var graphHeight: Float = 0.toFloat()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Width comes from the whole display, not from the view, so the columns span the screen width
     * minus sidePadding on each side. baselineY sits graphHeight below the top padding, so a value
     * of 100 reaches the top padding line.
     */
    private fun updateDimensions() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        screenSize = Point()
        display.getSize(screenSize)
        val scale = context.resources.displayMetrics.density
        sidePadding = context.resources.getDimension(R.dimen.jam_002_dot_center_x)
        val padding = context.resources.getDimension(R.dimen.jam_002_graph__top_padding)
        graphHeight = context.resources.getDimension(R.dimen.jam_002_graph_padding)
        baselineY = padding + graphHeight
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        updateDimensions()
        // An empty recordList divides by zero here, but both loops below then run zero times and
        // nothing is drawn. For example, width 1080, sidePadding 60 and 24 entries give 40 px per
        // column.
        val graphScale = (screenSize.x.toFloat() - sidePadding * 2) / recordList.size.toFloat() // 1記録あたりの横幅

        val baseNumberList = recordList

        // ユーザ入力データのある箇所をの間を線グラフで埋める
        linePaint.color = ContextCompat.getColor(context, R.color.jam_002_dot_surrounding)
        linePaint.strokeWidth = context.resources.getDimension(R.dimen.jam_002_dot_line)
        linePaint.isAntiAlias = true // アンチエイリアスの設定
        val lastIndex = recordList.size - 1
        for (i in 1.rangeTo(lastIndex)) { // 記録してない時間は線は描画しない．１から開始するのは前後の時間をみるので
            val previousIdx = i - 1
            // A segment needs both neighbours recorded, so any -1 splits the line into separate
            // runs.
            if (baseNumberList[previousIdx] != -1 && baseNumberList[i] != -1) {
                // The value is read as a percentage of graphHeight: 50 with graphHeight 200 puts
                // the point 100 px above baselineY.
                val currentGraphPoint = graphHeight * baseNumberList[i] / 100f // この時間の内容は不明以外．線の段差を出すので
                val previousGraphPoint = graphHeight * baseNumberList[previousIdx] / 100f // 前の時間の内容（すべての個所で１つ前の要素が存在する）
                // A column centre is (i + 0.5) * graphScale; with 40 px columns, i = 1 joins x =
                // 60 to x = 20 for index 0.
                canvas?.drawLine(((i + 1) * graphScale) - (graphScale / 2f), baselineY - currentGraphPoint, (i) * graphScale - (graphScale / 2f), baselineY - previousGraphPoint, linePaint)
            }
        }

        // ユーザ入力データのある箇所をドットで埋める
        outerDotPaint.color = ContextCompat.getColor(context, R.color.jam_002_dot_surrounding)
        outerDotPaint.isAntiAlias = true // アンチエイリアスの設定
        innerDotPaint.color = ContextCompat.getColor(context, R.color.jam_002_dot_inside)
        innerDotPaint.isAntiAlias = true // アンチエイリアスの設定
        for (i in baseNumberList.indices) {
            if (baseNumberList[i] != -1) {
                val currentGraphPoint = graphHeight * baseNumberList[i] / 100 // この時間の内容は不明以外．線の段差を出すので
                // The outer circle is drawn first so the smaller inner circle stays on top, giving
                // a ringed dot at the same centre as the line ends.
                canvas?.drawCircle(((i + 1) * graphScale) - (graphScale / 2f), baselineY - currentGraphPoint, context.resources.getDimension(R.dimen.jam_002_dot_normal_outer), outerDotPaint)
                canvas?.drawCircle(((i + 1) * graphScale) - (graphScale / 2f), baselineY - currentGraphPoint, context.resources.getDimension(R.dimen.jam_002_dot_normal_inner), innerDotPaint)
            }
        }
    }

    companion object
}
