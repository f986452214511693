/*
 * Zoom-in button for the map. A tap logs a "plus_btn" event labelled "1" for the current screen
 * and zooms in once. A long press logs the label "2" and starts a ZoomInRepeater thread that posts
 * a zoom-in about every 490 ms. The repeater is stopped when the touch ends (up, cancel or
 * outside), before a new long press starts another, and on detach. Taps, long presses and every
 * touch also call NaviFragments.setBottomSheetState(false). Click and long-click listeners are set
 * in the constructor and on attach and cleared on detach.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import beacon2.ActionLogger;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.NaviFragments;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;

public class ZoomInImageButton extends FadingImageButton implements View.OnClickListener,
        View.OnLongClickListener{

    /**
     * Repeater the view can still stop, or null when none is held. stopRepeat clears it after
     * requesting a stop, so a new long press never leaves an older repeater referenced.
     */
    private ZoomInRepeater repeatThread = null;

    // ------------------------------------------------------------------------------------------ //
    // Object Life Cycle
    // ------------------------------------------------------------------------------------------ //
    public ZoomInImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inherited press animation is switched off before any touch can arrive.
        disableAnimation();
        if (!isInEditMode()) {
            // These listeners are cleared in onDetachedFromWindow and set again in
            // onAttachedToWindow.
            setOnClickListener(this);
            setOnLongClickListener(this);
        }
    }
    
    // ------------------------------------------------------------------------------------------ //
    // Private
    // ------------------------------------------------------------------------------------------ //
    private void trackPlusTap(MainActivity context, ActionLogger logger) {
        if (context == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = context.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        // Screen mapping with label "1": normal drive and read-map go to "top", location search to
        // "poi_summary", route confirm to "route_info", and the three navigation screens to
        // "route_guide_maps". Any other type sends nothing.
        switch (type) {
            case NORMAL_DRIVE:
                AppLogger.writeDebug("devuser", "top:send " + logger);
                logger.sendClickWithLabel("", "top", "plus_btn", "1");
                break;
            case NORMAL_READ_MAP:
                AppLogger.writeDebug("devuser", "top:send " + logger);
                logger.sendClickWithLabel("", "top", "plus_btn", "1");
                break;
            // Only case here that sends without a debug log line.
            case LOCATION_SEARCH:
                logger.sendClickWithLabel("", "poi_summary", "plus_btn", "1");
                break;
            case NAVI_CONFIRM_ROUTE:
                AppLogger.writeDebug("devuser", "navi_confirm_route > plus_tap " + logger);
                logger.sendClickWithLabel("", "route_info", "plus_btn", "1");
                break;
            case NAVI_GENERAL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "plus_btn", "1");
                break;
            case NAVI_READ_MAP:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "plus_btn", "1");
                break;
            case NAVI_TOLL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "plus_btn", "1");
                break;
            default:
                break;
        }
    }

    /**
     * Same screen mapping as trackPlusTap but with label "2" to mark a long press.
     */
    private void trackPlusLongTap(MainActivity context, ActionLogger logger) {
        if (context == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = context.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        switch (type) {
            case NORMAL_DRIVE:
                AppLogger.writeDebug("devuser", "top:send " + logger);
                logger.sendClickWithLabel("", "top", "plus_btn", "2");
                break;
            case NORMAL_READ_MAP:
                AppLogger.writeDebug("devuser", "top:send " + logger);
                logger.sendClickWithLabel("", "top", "plus_btn", "2");
                break;
            case LOCATION_SEARCH:
                logger.sendClickWithLabel("", "poi_summary", "plus_btn", "2");
                break;
            case NAVI_CONFIRM_ROUTE:
                AppLogger.writeDebug("devuser", "navi_confirm_route > plus_long_tap " + logger);
                logger.sendClickWithLabel("", "route_info", "plus_btn", "2");
                break;
            case NAVI_GENERAL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "plus_btn", "2");
                break;
            case NAVI_READ_MAP:
                AppLogger.writeDebug("devuser", "navi_read_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "plus_btn", "2");
                break;
            case NAVI_TOLL_ROAD:
                AppLogger.writeDebug("devuser", "navi_toll_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "plus_btn", "2");
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // Operation
    // ------------------------------------------------------------------------------------------ //
    private void stopRepeat() {
        if (repeatThread != null) {
            // Sets the flag and interrupts the sleep, so the loop ends without waiting out the
            // rest of the 490 ms. A zoom already posted to the handler can still run once after
            // this.
            repeatThread.requestStop();
            repeatThread = null;
        }
    }
    
    // ------------------------------------------------------------------------------------------ //
    // View Interfaces
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void onClick(View v) {
        if (getMainActivity() != null) {
            // トラッキング
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                trackPlusTap(getMainActivity(), logger);
            }

            // Single step through the no-argument zoomIn, unlike the repeater, which passes a
            // flag.
            MapFacade.zoomIn();
            // Collapses the bottom sheet on every tap, just as long press and touch do.
            NaviFragments.setBottomSheetState(false);
        }
    }
    
    // ------------------------------------------------------------------------------------------ //
    // Timer
    // ------------------------------------------------------------------------------------------ //
    private class ZoomInRepeater extends Thread {
        /**
         * Written by the UI thread in requestStop and read by the repeater's loop.
         */
        private boolean stopped = false;
        /**
         * Field initializer runs on the thread that constructs the repeater, the one handling
         * onLongClick, so posts go to that thread's looper and not to the repeater thread.
         */
        private final Handler handler = new Handler();
        /**
         * Counts zooms already run. The first posted zoom calls zoomIn(false) and every later one
         * zoomIn(true), so a hold of three steps calls false, true, true.
         */
        private int count = 0;
        
        public void requestStop() {
            stopped = true;
            this.interrupt();
        }
        
        @Override
        public void run() {
            // First zoom is posted at once, then one every ~490 ms. A 2 s hold posts at about 0,
            // 490, 980, 1470 and 1960 ms, five zooms in all.
            while (!stopped) {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapFacade.zoomIn(count != 0);
                            count++;
                        }
                    });
                    
                    // Sleep happens after posting, so the interval is measured from post to post
                    // on this thread, not from when each zoom finishes.
                    Thread.sleep(490);
                } catch (InterruptedException e) {
                    // requestStop's interrupt lands here. The loop then reads stopped as true and
                    // exits.
                    AppLogger.logException(e);
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onAttachedToWindow() {
        // Detach cleared both listeners, so a reattached view needs them set again.
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            setOnClickListener(this);
            setOnLongClickListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A repeater running at detach is stopped here, since no release event will end it.
        stopRepeat();
        setOnClickListener(null);
        setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // OnLongClickListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public boolean onLongClick(View v) {
        // Logging is skipped without an activity, but the repeater still starts below.
        if (getMainActivity() != null) {
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                trackPlusLongTap(getMainActivity(), logger);
            }
        }

        // Any earlier repeater is stopped first so two threads never post zooms through this view
        // at once.
        stopRepeat();
        repeatThread = new ZoomInRepeater();
        repeatThread.start();
        NaviFragments.setBottomSheetState(false);
        // Returning true consumes the long press, so the click callback does not also fire on
        // release and add a second zoom.
        return true;
    }
    
    // ------------------------------------------------------------------------------------------ //
    // OnTouchListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Any end of the gesture stops repeating, including a finger dragged off the button.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            stopRepeat();
        }
        NaviFragments.setBottomSheetState(false);
        // The inherited handler decides whether the event is consumed, which leaves click and
        // long-click detection as that code sets it.
        return super.onTouch(view, event);
    }
}
