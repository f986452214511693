package jp.co.weltalin.android.apps.navi.ui.driveRecord

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class DriveScoreLineRenderer(chart: LineDataProvider, animator: ChartAnimator, viewPortHandler: ViewPortHandler) : LineChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Reused across draws. It only grows, and only when a pass needs more floats than it holds.
     */
    private var linePoints = FloatArray(4)

    override fun drawLinear(canvas: Canvas, dataSet: ILineDataSet) {
        var drawCanvas: Canvas? = canvas
        val entryCount = dataSet.entryCount

        val isDrawSteppedEnabled = dataSet.mode == LineDataSet.Mode.STEPPED
        val pointsPerEntryPair = if (isDrawSteppedEnabled) 4 else 2

        val trans = mChart.getTransformer(dataSet.axisDependency)

        val phaseY = mAnimator.phaseY

        mRenderPaint.style = Paint.Style.STROKE

        // if the data-set is dashed, draw on bitmap-canvas
        if (dataSet.isDashedLineEnabled) {
            // The lines go to the bitmap canvas, but the fill below always uses the canvas that
            // was passed in.
            drawCanvas = mBitmapCanvas
        }
        mXBounds.set(mChart, dataSet)

        if (dataSet.isDrawFilledEnabled && entryCount > 0) {
            drawLinearFill(canvas, dataSet, trans, mXBounds)
        }

        val paintRenderer = mRenderPaint

        // Several colours means each segment is drawn on its own, coloured by the entry it starts
        // from.
        if (dataSet.colors.size > 1) {
            // one segment per entry, each drawn in its own color
            val numberOfFloats = pointsPerEntryPair * 2

            // A stepped segment writes indices 0–7. The starting buffer of 4 is therefore always
            // replaced: 4 <= 4 gives 8 floats, and 4 <= 8 gives 16.
            if (linePoints.size <= numberOfFloats) {
                linePoints = FloatArray(pointsPerEntryPair * 4)
            }

            var x = mXBounds.min
            val maxx = x + mXBounds.range

            while (x <= maxx) {
                val cur = dataSet.getEntryForIndex(x)

                if (cur != null) {
                    linePoints[0] = cur.x
                    linePoints[1] = cur.y * phaseY

                    if (x < mXBounds.max) {
                        // A missing next entry ends the loop, so no later segment is drawn either.
                        val next = dataSet.getEntryForIndex(x + 1) ?: break

                        if (isDrawSteppedEnabled) {
                            linePoints[2] = next.x
                            linePoints[3] = linePoints[1]
                            linePoints[4] = linePoints[2]
                            linePoints[5] = linePoints[3]
                            linePoints[6] = next.x
                            linePoints[7] = next.y * phaseY
                        } else {
                            linePoints[2] = next.x
                            linePoints[3] = next.y * phaseY
                        }
                    } else {
                        // The last visible entry becomes a zero-length segment at its own point.
                        linePoints[2] = linePoints[0]
                        linePoints[3] = linePoints[1]
                    }

                    trans.pointValuesToPixel(linePoints)

                    // Drawing stops at the first segment whose start lies right of the content
                    // area.
                    if (!mViewPortHandler.isInBoundsRight(linePoints[0])) {
                        break
                    }

                    // A segment is skipped only when its start is above the top edge and its end
                    // is below the bottom edge.
                    if (mViewPortHandler.isInBoundsLeft(linePoints[2]) && (mViewPortHandler.isInBoundsTop(linePoints[1]) || mViewPortHandler.isInBoundsBottom(linePoints[3]))) {
                        paintRenderer.color = dataSet.getColor(x)

                        drawCanvas!!.drawLines(linePoints, 0, numberOfFloats, paintRenderer)
                    }
                }

                x++
            }
        } else {
            // make sure the buffer holds the points of all entries
            val numberOfFloats = entryCount * pointsPerEntryPair
            // Example: 10 entries, not stepped, gives 20. The buffer must hold at least 40 floats,
            // so 80 are allocated.
            if (linePoints.size < Math.max(numberOfFloats, pointsPerEntryPair) * 2) {
                linePoints = FloatArray(Math.max(numberOfFloats, pointsPerEntryPair) * 4)
            }

            if (dataSet.getEntryForIndex(mXBounds.min) != null) {

                var j = 0
                var x = mXBounds.min

                val maxx = x + mXBounds.range
                while (x <= maxx) {
                    // At index 0, prev is the entry itself, which gives a zero-length first
                    // segment.
                    val prev = dataSet.getEntryForIndex(if (x == 0) 0 else x - 1)
                    val cur = dataSet.getEntryForIndex(x)

                    if (prev == null || cur == null)  {
                        x++
                        continue
                    }

                    // Draw the line graphs' points in canvas
                    // avoid negative values
                    if(prev.y < 0)  {
                        x++
                        continue
                    }

                    // Only the start point is checked for a negative value. A segment that ends at
                    // a negative value is still drawn.
                    linePoints!![j++] = prev.x
                    linePoints!![j++] = prev.y * phaseY

                    if (isDrawSteppedEnabled) {
                        linePoints!![j++] = cur.x
                        linePoints!![j++] = prev.y * phaseY
                        linePoints!![j++] = cur.x
                        linePoints!![j++] = prev.y * phaseY
                    }

                    linePoints!![j++] = cur.x
                    linePoints!![j++] = cur.y * phaseY

                    x++
                }

                if (j > 0) {
                    trans.pointValuesToPixel(linePoints)

                    // The count covers the whole visible range, even when segments were skipped.
                    // Example: range 9, not stepped, gives 40 floats, which is 10 segments of 4.
                    val size = Math.max((mXBounds.range + 1) * pointsPerEntryPair, pointsPerEntryPair) * 2

                    paintRenderer.color = dataSet.color

                    drawCanvas!!.drawLines(linePoints, 0, size, paintRenderer)
                }
            }
        }

        // Cleared so that the shared render paint carries no path effect into the next draw.
        paintRenderer.pathEffect = null
    }
}
