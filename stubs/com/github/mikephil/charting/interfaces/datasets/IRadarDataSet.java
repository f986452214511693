/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

/** A data set of a radar chart. */
public interface IRadarDataSet extends IDataSet<RadarEntry> {
    int getFillColor();
    int getFillAlpha();
    boolean isDrawFilledEnabled();
}
