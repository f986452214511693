/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();
    boolean isDashedLineEnabled();
    boolean isDrawFilledEnabled();
}
