/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.RadarData;

/** A radar (web) chart: the y range of its values and the radius they are drawn on. */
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
        mYChartMin = Math.min(0f, mData.getYMin());
        mYChartMax = mData.getYMax();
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

    public float getYChartMin() { return mYChartMin; }
    public float getYChartMax() { return mYChartMax; }
    public float getRadius() { return mRadius; }
}
