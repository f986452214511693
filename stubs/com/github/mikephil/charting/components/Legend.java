/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The chart's legend: its entries, computed from the data unless set by hand. */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendForm mForm = LegendForm.SQUARE;
    private boolean mDrawInside = false;

    public void setVerticalAlignment(LegendVerticalAlignment value) { mVerticalAlignment = value; }
    public void setHorizontalAlignment(LegendHorizontalAlignment value) { mHorizontalAlignment = value; }
    public void setOrientation(LegendOrientation value) { mOrientation = value; }
    public void setForm(LegendForm value) { mForm = value; }
    public void setDrawInside(boolean value) { mDrawInside = value; }
    public LegendForm getForm() { return mForm; }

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
