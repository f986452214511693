/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet extends DataSet<RadarEntry> implements IRadarDataSet {
    private int mFillColor = 0xFF8CEAFF;
    private int mFillAlpha = 85;
    private boolean mDrawFilled = false;

    public RadarDataSet(List<RadarEntry> values, String label) {
        super(values, label);
    }

    public void setFillColor(int color) { mFillColor = color; }
    @Override public int getFillColor() { return mFillColor; }
    /** 0 (clear) to 255 (opaque). */
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    @Override public int getFillAlpha() { return mFillAlpha; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    @Override public boolean isDrawFilledEnabled() { return mDrawFilled; }
}
