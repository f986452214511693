/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's content rectangle in pixels, and the bounds checks against it. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public void setChartDimens(float width, float height) {
        mContentRect.set(0f, 0f, width, height);
    }

    public RectF getContentRect() { return mContentRect; }

    public boolean isInBoundsLeft(float x) { return mContentRect.left <= x + 1; }
    public boolean isInBoundsRight(float x) { return mContentRect.right >= (float) ((int) (x * 100f)) / 100f - 1; }
    public boolean isInBoundsTop(float y) { return mContentRect.top <= y; }
    public boolean isInBoundsBottom(float y) { return mContentRect.bottom >= (float) ((int) (y * 100f)) / 100f; }
}
