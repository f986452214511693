package jp.co.weltalin.android.apps.navi.ui.driveRecord;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

/**
 * 運転スコア履歴のグラフ (written from DriveRecordFragment's
 * calls): a line chart whose lines are drawn by {@link DriveScoreLineRenderer}, which nothing else
 * creates.
 */
public class DriveScoreGraphLineChart extends LineChart {

    public DriveScoreGraphLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new DriveScoreLineRenderer(this, mAnimator, mViewPortHandler);
    }
}
