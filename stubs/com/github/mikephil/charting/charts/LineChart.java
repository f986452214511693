/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/** A line chart: its data sets drawn by its renderer over the axes' ranges. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    protected LineChartRenderer mRenderer;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public LineData getLineData() { return mData; }

    @Override
    protected void calcMinMax() {
        mData.calcMinMax();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
        }
        mXAxis.calculate(xMin, xMax);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null && mRenderer != null) {
            mRenderer.drawData(canvas);
        }
    }
}
