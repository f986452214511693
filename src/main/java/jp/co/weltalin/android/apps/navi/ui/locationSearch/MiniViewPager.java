/*
 * A ViewPager that also reports an upward drag. It remembers the y of each down event, and once a
 * move rises more than 150 pixels above that point it calls the slide-up listener and resets the
 * start point to the current y. Horizontal paging is unchanged, because the superclass's
 * interception result is always returned.
 */
package jp.co.weltalin.android.apps.navi.ui.locationSearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MiniViewPager extends ViewPager {

    private float touchStartY = 0;

    private OnSlideUpListener slideUpListener = null;

    public MiniViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: a down at y=600 and a move to y=440 give 160 > 150, so the listener fires
            // and 440 becomes the new baseline. Without a listener the baseline stays put.
            if (touchStartY - ev.getY() > 150) {
                if (slideUpListener != null) {
                    slideUpListener.onSlideUp(this);
                    touchStartY = ev.getY();
                }
            }
        }
        // Only events that pass through interception are checked; once the pager takes over a
        // drag, its later moves go to onTouchEvent, which does not look for slide-ups.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setOnSlideUpListener(OnSlideUpListener listener) {
        slideUpListener = listener;
    }

    public interface OnSlideUpListener {

        public void onSlideUp(View view);
    }
}
