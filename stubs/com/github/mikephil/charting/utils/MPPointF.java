/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.utils;

/** A mutable point of floats. */
public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
