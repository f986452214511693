/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(IRadarDataSet... dataSets) {
        super(dataSets);
    }

    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }
}
