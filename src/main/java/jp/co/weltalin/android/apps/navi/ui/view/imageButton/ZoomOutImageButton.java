/*
 * Zoom-out button for the map, built the same way as the zoom-in button. A tap logs a "minus_btn"
 * event labelled "1" for the current screen and zooms out once. A long press logs the label "2"
 * and starts a ZoomOutRepeater thread that posts a zoom-out about every 490 ms until a touch-up,
 * cancel, outside event, a new long press or detach stops it. Each tap, long press and touch also
 * calls NaviFragments.setBottomSheetState(false), and the click and long-click listeners are set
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

public class ZoomOutImageButton extends FadingImageButton implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Only repeater the view can stop, or null when none is held. It is cleared by stopRepeat
     * right after the stop request.
     */
    private ZoomOutRepeater repeatThread = null;
    
    // ------------------------------------------------------------------------------------------ //
    // Object Life Cycle
    // ------------------------------------------------------------------------------------------ //
    public ZoomOutImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inherited press animation is switched off before any touch is handled.
        disableAnimation();
        if (!isInEditMode()) {
            // Set in the constructor and again on attach, since detach clears them.
            setOnClickListener(this);
            setOnLongClickListener(this);
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // Private
    // ------------------------------------------------------------------------------------------ //
    private void trackMinusTap(MainActivity context, ActionLogger logger) {
        if (context == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = context.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        // Screen mapping with label "1": normal drive and read-map go to "top", location search to
        // "poi_summary", route confirm to "route_info", and general, read-map and toll navigation
        // to "route_guide_maps". Any other type logs nothing.
        switch (type) {
            case NORMAL_DRIVE:
                AppLogger.writeDebug("devuser", "top:send " + logger);
                logger.sendClickWithLabel("", "top", "minus_btn", "1");
                break;
            case NORMAL_READ_MAP:
                AppLogger.writeDebug("devuser", "top:send " + logger);
                logger.sendClickWithLabel("", "top", "minus_btn", "1");
                break;
            // Only case that sends without writing a debug line first.
            case LOCATION_SEARCH:
                logger.sendClickWithLabel("", "poi_summary", "minus_btn", "1");
                break;
            case NAVI_CONFIRM_ROUTE:
                AppLogger.writeDebug("devuser", "navi_confirm_route > minus_tap " + logger);
                logger.sendClickWithLabel("", "route_info", "minus_btn", "1");
                break;
            case NAVI_GENERAL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "minus_btn", "1");
                break;
            case NAVI_READ_MAP:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "minus_btn", "1");
                break;
            case NAVI_TOLL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "minus_btn", "1");
                break;
            default:
                break;
        }
    }

    /**
     * Same screen mapping as trackMinusTap with label "2", which separates a long press from a
     * tap.
     */
    private void trackMinusLongTap(MainActivity context, ActionLogger logger) {
        if (context == null || logger == null) {
            return;
        }

        UIFragmentManager.UIFragmentType type = context.getCurrentFragmentType();
        if (type == null) {
            return;
        }

        switch (type) {
            case NORMAL_DRIVE:
                AppLogger.writeDebug("devuser", "top:send" + logger);
                logger.sendClickWithLabel("", "top", "minus_btn", "2");
                break;
            case NORMAL_READ_MAP:
                AppLogger.writeDebug("devuser", "top:send" + logger);
                logger.sendClickWithLabel("", "top", "minus_btn", "2");
                break;
            case LOCATION_SEARCH:
                logger.sendClickWithLabel("", "poi_summary", "minus_btn", "2");
                break;
            case NAVI_CONFIRM_ROUTE:
                AppLogger.writeDebug("devuser", "navi_confirm_route > minus_long_tap " + logger);
                logger.sendClickWithLabel("", "route_info", "minus_btn", "2");
                break;
            case NAVI_GENERAL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "minus_btn", "2");
                break;
            case NAVI_READ_MAP:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "minus_btn", "2");
                break;
            case NAVI_TOLL_ROAD:
                AppLogger.writeDebug("devuser", "navi_general_road:send " + logger);
                logger.sendClickWithLabel("", "route_guide_maps", "minus_btn", "2");
                break;
            default:
                break;
        }
    }

    private void stopRepeat() {
        // Stop is requested and the reference dropped together, so a second call does nothing. A
        // zoom already posted to the handler may still run once.
        if (repeatThread != null) {
            repeatThread.requestStop();
            repeatThread = null;
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // View Interfaces
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void onClick(View v) {
        // Without a MainActivity the tap neither logs nor zooms.
        if (getMainActivity() != null) {
            // トラッキング
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                trackMinusTap(getMainActivity(), logger);
            }

            // Single step through the no-argument zoomOut. The repeater calls the flagged variant.
            MapFacade.zoomOut();
            // Bottom sheet is collapsed on each tap, matching long press and touch handling.
            NaviFragments.setBottomSheetState(false);
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onAttachedToWindow() {
        // Listeners are set again here because detach cleared them.
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            setOnClickListener(this);
            setOnLongClickListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A repeater still running at detach is stopped here, since no up or cancel follows.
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
        // Logging needs an activity and a logger. The repeat below starts regardless.
        if (getMainActivity() != null) {
            // トラッキング
            ActionLogger logger = getMainActivity().getActionLogger();
            if (logger != null) {
                trackMinusLongTap(getMainActivity(), logger);
            }
        }
        
        // Earlier repeater is stopped first, so only one thread posts zoom-outs for this view.
        stopRepeat();
        repeatThread = new ZoomOutRepeater();
        repeatThread.start();
        NaviFragments.setBottomSheetState(false);
        // True marks the long press as handled, so releasing the finger does not also trigger
        // onClick and an extra zoom-out.
        return true;
    }
    
    // ------------------------------------------------------------------------------------------ //
    // OnTouchListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Up, cancel and outside all end the repeat, covering a finger slid off the button as well
        // as a normal release.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            stopRepeat();
        }
        NaviFragments.setBottomSheetState(false);
        // Result of the inherited onTouch decides whether the event is consumed.
        return super.onTouch(view, event);
    }

    // ------------------------------------------------------------------------------------------ //
    // Timer
    // ------------------------------------------------------------------------------------------ //
    private class ZoomOutRepeater extends Thread {
        /**
         * Set from the UI thread by requestStop, checked by the repeater loop before each post.
         */
        private boolean stopped = false;
        /**
         * Created while onLongClick runs `new ZoomOutRepeater()`, so it posts to that thread's
         * looper rather than the repeater thread, which has none.
         */
        private final Handler handler = new Handler();
        /**
         * Incremented inside each posted zoom, so only the first zoom of a hold calls
         * zoomOut(false) and every later one zoomOut(true).
         */
        private int count = 0;

        public void requestStop() {
            stopped = true;
            this.interrupt();
        }

        @Override
        public void run() {
            // Posting comes before sleeping, so the first zoom-out happens at once. A 1 s hold
            // posts at about 0, 490 and 980 ms, three zoom-outs.
            while (!stopped) {
                try {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MapFacade.zoomOut(count != 0);
                            count++;
                        }
                    });

                    Thread.sleep(490);
                } catch (InterruptedException e) {
                    // Interrupt sent by requestStop arrives here. The next loop check sees stopped
                    // and ends the thread.
                    AppLogger.logException(e);
                }
            }
        }
    }
}
