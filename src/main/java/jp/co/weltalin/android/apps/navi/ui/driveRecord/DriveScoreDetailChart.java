package jp.co.weltalin.android.apps.navi.ui.driveRecord;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;

/**
 * 運転スコア詳細のグラフ
 */
final public class DriveScoreDetailChart extends RadarChart {

    /**
     * コンストラクタ
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public DriveScoreDetailChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * データ変更時に最小・最大値、凡例、オフセットを再計算する
     */
    @Override
    public void notifyDataSetChanged() {
        // With no data set, nothing is recomputed and the previous range and offsets remain.
        if (mData == null) {
            return;
        }

        calcMinMax();

        Legend v = this.mLegend;
        if (v != null) {
            // A custom legend keeps its entries; only a non-custom legend is rebuilt from the
            // data.
            if (!v.isLegendCustom()) {
                mLegendRenderer.computeLegend(mData);
            }
        }
        calculateOffsets();
    }
}
