/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The chart's legend: its entries, computed from the data unless set by hand. */
public class Legend {
    private boolean mIsLegendCustom = false;
    private String[] mLabels = new String[0];
    private int[] mColors = new int[0];

    public boolean isLegendCustom() { return mIsLegendCustom; }

    public void setCustom(String[] labels, int[] colors) {
        mLabels = labels;
        mColors = colors;
        mIsLegendCustom = true;
    }

    public void setComputedEntries(String[] labels, int[] colors) {
        mLabels = labels;
        mColors = colors;
    }

    public String[] getLabels() { return mLabels; }
    public int[] getColors() { return mColors; }
}
