/*
 * A ViewPager that watches the touches it may intercept, to report upward swipes and to keep an
 * enclosing ScrollView from taking the gesture. ACTION_DOWN blocks interception by the ScrollView
 * and ACTION_UP releases it. A move more than 150 pixels above the start point calls the slide-up
 * listener.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

public class CouponPager extends ViewPager {
	private float touchStartY = 0.0f;
	private OnSlideUpListener slideUpListener = null;

	public CouponPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if( ev.getAction() == MotionEvent.ACTION_DOWN){
			touchStartY = ev.getY();

	        if(scrollView != null )
	            scrollView.requestDisallowInterceptTouchEvent(true);
	    }
	    else if( ev.getAction() == MotionEvent.ACTION_UP){
	        if(scrollView != null )
	            scrollView.requestDisallowInterceptTouchEvent(false);
	    } else if( ev.getAction() == MotionEvent.ACTION_MOVE ) {
	    	float move = touchStartY - ev.getY();
	    	// After a report, the start point resets to the current Y, so another 150 pixels of
	    	// upward travel fires again in the same gesture. With no listener, the start point is
	    	// kept.
	    	if( move > 150.0f ){
	    		if(slideUpListener != null){
	    			slideUpListener.onSlideUp(this);
	    			touchStartY = ev.getY();
	    		}
	    	}
	    }
	    return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setOnSlideUpListener( OnSlideUpListener listener ) {
		slideUpListener = listener;
	}

	private ScrollView scrollView = null;
	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}


	public interface OnSlideUpListener{
		public void onSlideUp(View view);
	}
}
