/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IDataSet<T extends Entry> {
    int getEntryCount();
    T getEntryForIndex(int index);
    String getLabel();
    List<Integer> getColors();
    int getColor();
    int getColor(int index);
    YAxis.AxisDependency getAxisDependency();
    float getYMin();
    float getYMax();
    float getXMin();
    float getXMax();
}
