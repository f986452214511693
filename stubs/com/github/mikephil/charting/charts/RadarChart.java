/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

/**
 * A radar (web) chart: the y range of its values and the radius they are drawn on. Each data set is
 * drawn as a polygon around the centre, its first value straight up and the others clockwise, each at
 * its value's share of the y range; filled in the set's fill colour where the set asks for a fill.
 */
public class RadarChart extends Chart<RadarData> {
    protected float mYChartMin;
    protected float mYChartMax;
    protected float mRadius;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void calcMinMax() {
        mData.calcMinMax();
        mYAxis.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        mYChartMin = mYAxis.getAxisMinimum();
        mYChartMax = mYAxis.getAxisMaximum();
    }

    @Override
    protected void calculateOffsets() {
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        mRadius = Math.min(r.width(), r.height()) / 2f;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        calcMinMax();
        if (mLegend != null && !mLegend.isLegendCustom()) {
            mLegendRenderer.computeLegend(mData);
        }
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mYChartMax <= mYChartMin) {
            return;
        }
        float cx = mViewPortHandler.getContentRect().centerX();
        float cy = mViewPortHandler.getContentRect().centerY();
        float factor = mRadius / (mYChartMax - mYChartMin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (IRadarDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path path = new Path();
            for (int j = 0; j < count; j++) {
                RadarEntry e = set.getEntryForIndex(j);
                double angle = Math.toRadians(270 + 360.0 * j / count);
                float r = (e.getY() - mYChartMin) * factor * mAnimator.getPhaseY();
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            if (!set.isDrawFilledEnabled() || set.getFillAlpha() < 255) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                canvas.drawPath(path, paint);
            }
        }
    }

    protected final com.github.mikephil.charting.components.YAxis mYAxis = new com.github.mikephil.charting.components.YAxis();
    protected boolean mDrawWeb = true;

    public void setDrawWeb(boolean enabled) { mDrawWeb = enabled; }
    public com.github.mikephil.charting.components.YAxis getYAxis() { return mYAxis; }

    public float getYChartMin() { return mYChartMin; }
    public float getYChartMax() { return mYChartMax; }
    public float getRadius() { return mRadius; }
}
