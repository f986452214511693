package jp.co.weltalin.android.apps.navi.ui.driveRecord;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DriveScoreDetailChartTest {

    private static RadarData scores() {
        return new RadarData(new RadarDataSet(Arrays.asList(new RadarEntry(80f), new RadarEntry(60f)), "score"));
    }

    @Test
    public void newDataRecomputesTheLegendUnlessItIsCustom() {
        DriveScoreDetailChart chart = new DriveScoreDetailChart(RuntimeEnvironment.getApplication(), null);
        chart.setData(scores());
        assertArrayEquals(new String[] {"score"}, chart.getLegend().getLabels());

        chart.getLegend().setCustom(new String[] {"mine"}, new int[] {0});
        chart.setData(scores());
        assertArrayEquals(new String[] {"mine"}, chart.getLegend().getLabels());
    }
}
