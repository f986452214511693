/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.animation;

/** The animation phases a renderer scales its values by; 1 when no animation runs. */
public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() { return mPhaseX; }
    public float getPhaseY() { return mPhaseY; }
    public void setPhaseY(float phase) { mPhaseY = Math.max(0f, Math.min(1f, phase)); }
}
