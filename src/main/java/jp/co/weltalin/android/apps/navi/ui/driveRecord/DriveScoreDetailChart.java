package jp.co.weltalin.android.apps.navi.ui.driveRecord;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.h_2;
import com.github.mikephil.charting.components.Legend;

/**
 * 運転スコア詳細のグラフ
 */
final public class DriveScoreDetailChart extends h_2 {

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
    public void t() {
        if (b_4 == null) {
            return;
        }

        x();

        Legend v = this.v;
        if (v != null) {
            if (!v.D()) {
                A.a(b_4);
            }
        }
        f();
    }
}
