/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The y axis; only its side is used here. */
public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }
}
