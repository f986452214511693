package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The POI detail's row of images (written from ImagesSection, its caller): tells its listener the
 * horizontal scroll offset each time it scrolls, so that the images coming into view get loaded.
 */
public class ImagesScrollView extends HorizontalScrollView {
    private PositionListener listener;

    public ImagesScrollView(Context context) {
        super(context);
    }

    public ImagesScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesScrollViewListener(PositionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onPositionSelected(l);
        }
    }
}
