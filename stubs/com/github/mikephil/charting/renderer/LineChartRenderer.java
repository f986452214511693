/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the line data sets of a chart as connected segments, with the fill below when asked. */
public class LineChartRenderer {
    protected final LineDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Canvas mBitmapCanvas;
    protected final XBounds mXBounds = new XBounds();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The range of entry indices to draw: all entries, shortened by the animation's x phase. */
    public class XBounds {
        public int min;
        public int max;
        public int range;

        public void set(LineDataProvider chart, IDataSet<?> dataSet) {
            float phaseX = Math.max(0f, Math.min(1f, mAnimator.getPhaseX()));
            min = 0;
            max = Math.max(0, dataSet.getEntryCount() - 1);
            range = (int) ((max - min) * phaseX);
        }
    }

    public void drawData(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawLinear(c, set);
            }
        }
    }

    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mXBounds.set(mChart, dataSet);
        if (dataSet.isDrawFilledEnabled()) {
            drawLinearFill(c, dataSet, trans, mXBounds);
        }
        float phaseY = mAnimator.getPhaseY();
        mRenderPaint.setColor(dataSet.getColor());
        for (int x = mXBounds.min; x < mXBounds.min + mXBounds.range; x++) {
            Entry a = dataSet.getEntryForIndex(x);
            Entry b = dataSet.getEntryForIndex(x + 1);
            float[] pts = {a.getX(), a.getY() * phaseY, b.getX(), b.getY() * phaseY};
            trans.pointValuesToPixel(pts);
            c.drawLines(pts, mRenderPaint);
        }
    }

    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
        android.graphics.Path path = new android.graphics.Path();
        float phaseY = mAnimator.getPhaseY();
        float[] base = {0f, 0f};
        for (int x = bounds.min; x <= bounds.min + bounds.range; x++) {
            Entry e = dataSet.getEntryForIndex(x);
            float[] pt = {e.getX(), e.getY() * phaseY};
            trans.pointValuesToPixel(pt);
            if (x == bounds.min) {
                base[0] = pt[0];
                path.moveTo(pt[0], mViewPortHandler.getContentRect().bottom);
            }
            path.lineTo(pt[0], pt[1]);
            if (x == bounds.min + bounds.range) {
                path.lineTo(pt[0], mViewPortHandler.getContentRect().bottom);
            }
        }
        path.close();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(dataSet.getColor());
        fill.setAlpha(85);
        c.drawPath(path, fill);
    }
}
