/* Stands in for MPAndroidChart (com.github.mikephil.charting, not served here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** The base of the charts: its data, legend, animator and view port. */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected Legend mLegend = new Legend();
    protected LegendRenderer mLegendRenderer = new LegendRenderer(mLegend);
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        if (data != null) {
            notifyDataSetChanged();
        }
        invalidate();
    }

    protected Description mDescription = new Description();
    protected XAxis mXAxis = new XAxis();
    protected boolean mTouchEnabled = true;
    protected boolean mHighLightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected String mNoDataText = "No chart data available.";
    protected MarkerView mMarker;
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;

    public Description getDescription() { return mDescription; }
    public XAxis getXAxis() { return mXAxis; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighLightPerTapEnabled = enabled; }
    /** 0 stops at once, values towards 1 glide longer; clamped to [0, 0.999]. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }
    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public MarkerView getMarker() { return mMarker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    /** Highlights these values (null or empty clears the highlight); the marker is drawn at each. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }
    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    public T getData() { return mData; }
    public Legend getLegend() { return mLegend; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public abstract void notifyDataSetChanged();
    protected abstract void calcMinMax();
    protected abstract void calculateOffsets();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
        if (mData != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
