/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The chart's description text (drawn in a corner when enabled). */
public class Description extends ComponentBase {
}
