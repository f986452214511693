/*
 * A RelativeLayout that finds a downward drag of more than 150 pixels among the touches it may
 * intercept, and calls the slide-down listener. slideTriggered allows one call per gesture and is
 * cleared on each ACTION_DOWN.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DetailTitleView extends RelativeLayout {
	private float touchStartY = 0.0f;
	private OnSlideDownListener slideDownListener = null;
	private boolean slideTriggered = false;

	public DetailTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if( ev.getAction() == MotionEvent.ACTION_DOWN){
			touchStartY = ev.getY();
			slideTriggered = false;
	    }
	    else if( ev.getAction() == MotionEvent.ACTION_MOVE ) {
	    	float move = touchStartY - ev.getY();
	    	// Example: a down at Y 100 and a move to Y 260 give move -160, which fires. A second
	    	// such drag in the same gesture does not fire.
	    	if( move < -150.0f ){
	    		if(slideDownListener != null && slideTriggered == false ){
	    			slideDownListener.onSlideDown(this);
	    			touchStartY = ev.getY();
	    			slideTriggered = true;
	    		}
			}
	    }
	    return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	public void setOnSlideDownListener( OnSlideDownListener listener ) {
		slideDownListener = listener;
	}


	public interface OnSlideDownListener{
		public void onSlideDown(View view);
	}
}
