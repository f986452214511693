/*
 * Fades an image button between full and 80% opacity. While the map azimuth mode is not FREE,
 * construction and each MapStateHub notification brighten it and restart a five-second timer,
 * after which it dims. The timer is a HideDelayThread that sleeps and then posts fadeOut through
 * the Handler, so the view is changed on the looper thread that created it. The dimmed flag holds
 * the state shared by both fades, and onAnimationEnd fixes the final alpha.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Observable;
import java.util.Observer;

import jp.co.weltalin.android.apps.navi.MapFacade;
import jp.co.weltalin.android.apps.navi.domain.model.MapAzimuthMode;
import jp.co.weltalin.android.apps.navi.utility.AppLogger;
import app.ui.MapStateHub;

public class FadingImageButton extends AnimatedImageButton implements Animation.AnimationListener, Observer {
    /**
     * True once fadeOut has run. fadeIn and fadeOut each act only when this flag is in the
     * opposite state, so repeated calls do nothing.
     */
    private boolean dimmed = false;

    private HideDelayThread hideThread = null;

    private final Handler handler = new Handler();

    public FadingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registered here and again in onAttachedToWindow, removed in onDetachedFromWindow.
        if (!isInEditMode()) {
            MapStateHub.getInstance().addObserver(this);
            restartHideTimer();
        }
    }

    private void fadeIn(int duration) {
        if (dimmed) {
            dimmed = false;

            // An AlphaAnimation's alpha is multiplied by the view's own alpha, so resetting to 1
            // first makes the animation really run from 0.8 to 1.0.
            setAlpha(1f);

            AlphaAnimation anim = new AlphaAnimation(0.8f, 1.0f);
            anim.setDuration(duration);
            anim.setAnimationListener(this);
            startAnimation(anim);
        }
    }

    private void restartHideTimer() {
        if (MapFacade.getMapAzimuthMode() != MapAzimuthMode.FREE) {
            fadeIn(900);

            if (hideThread != null) {
                // Cancels the pending fade-out: an interrupt during the sleep throws, and that
                // thread logs it and exits without posting, so the newest thread decides when to
                // dim.
                hideThread.interrupt();
            }

            hideThread = new HideDelayThread(5000);
            hideThread.start();
        }
    }

    private void fadeOut(int duration) {
        if (!dimmed) {
            dimmed = true;
            setAlpha(1f);

            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.8f);
            anim.setDuration(duration);
            anim.setAnimationListener(this);
            startAnimation(anim);

            hideThread = null;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation's effect does not persist after it ends, so the alpha matching the dimmed
        // flag is set here and the finished animation is cleared.
        if (dimmed) {
            setAlpha(0.8f);
        } else {
            setAlpha(1.f);
        }
        setAnimation(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private class HideDelayThread extends Thread {
        private int delayMillis = 0;

        public HideDelayThread(int delayMillis) {
            super();
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            try {
                sleep(delayMillis);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fadeOut(900);
                    }
                });
            } catch (InterruptedException e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            MapStateHub.getInstance().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        MapStateHub.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable instanceof MapStateHub) {
            restartHideTimer();
        }
    }
}
