/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Fills the legend with one entry (label, colour) per data set. */
public class LegendRenderer {
    protected final Legend mLegend;

    public LegendRenderer(Legend legend) {
        mLegend = legend;
    }

    public void computeLegend(ChartData<?> data) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (Object o : data.getDataSets()) {
            IDataSet<?> set = (IDataSet<?>) o;
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
        int[] c = new int[colors.size()];
        for (int i = 0; i < c.length; i++) c[i] = colors.get(i);
        mLegend.setComputedEntries(labels.toArray(new String[0]), c);
    }
}
