/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The y axis of one side. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
