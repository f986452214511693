/*
 * Button that dims to 80% opacity after a quiet period and returns to full opacity when map
 * activity resumes. On attach, and on each MapStateHub notification, scheduleFadeOut fades the
 * button in if it was dimmed, interrupts any pending timer and starts a new FadeTimer thread. That
 * thread sleeps 5 s and then posts fadeOut to the view's handler. The faded flag records the
 * target state, and onAnimationEnd pins the final alpha once each animation finishes.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.Observable;
import java.util.Observer;

import app.ui.MapStateHub;

import jp.co.weltalin.android.apps.navi.utility.AppLogger;

public class TranslucentImageButton extends AnimatedImageButton implements Animation.AnimationListener, Observer {
    /**
     * Flipped when a fade starts, not when it ends, so a second fadeIn or fadeOut call during an
     * animation does nothing.
     */
    private boolean faded = false;
    /**
     * Timer for the current quiet period. It is replaced on each reschedule and cleared when the
     * fade-out starts.
     */
    private FadeTimer hideTimer = null;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so the posted fadeOut
     * runs on that thread.
     */
    private final Handler fadeHandler = new Handler();

    public TranslucentImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentImageButton(Context context) {
        super(context);
    }

    // ------------------------------------------------------------------------------------------ //
    // Operation
    // ------------------------------------------------------------------------------------------ //
    private void fadeIn(int duration) {
        if (faded) {
            faded = false;
            // View alpha is reset to 1 first because an AlphaAnimation multiplies with the view's
            // own alpha. Left at 0.8, the animation would start at 0.8 × 0.8 = 0.64 instead of
            // 0.8.
            setAlpha(1f);
            AlphaAnimation animation = new AlphaAnimation(0.8f, 1.0f);
            animation.setDuration(duration);
            animation.setAnimationListener(this);
            startAnimation(animation);
        }
    }

    protected void scheduleFadeOut() {
        // Does nothing if the button is already at full opacity, so frequent map updates only
        // restart the timer.
        fadeIn(900);
        if (hideTimer != null) {
            // Interrupting the old timer wakes its sleep with InterruptedException, which is
            // logged, and that timer's fadeOut is never posted.
            hideTimer.interrupt();
        }

        // 5 × 1000 = 5000 ms of no further notifications before the button dims.
        hideTimer = new FadeTimer(5 * 1000);
        hideTimer.start();
    }

    private void fadeOut(int duration) {
        if (!faded) {
            faded = true;
            // Animation runs 1.0 → 0.8 over full view alpha, and onAnimationEnd then holds the
            // view at 0.8 once the animation is cleared.
            setAlpha(1f);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);
            animation.setDuration(duration);
            animation.setAnimationListener(this);
            startAnimation(animation);

            // Timer that triggered this fade has finished its sleep, so its reference is dropped.
            hideTimer = null;
        }
    }

    // ------------------------------------------------------------------------------------------ //
    // AnimationListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // End values match the animations: 0.8 after a fade-out, 1 after a fade-in. Clearing the
        // animation then leaves the view drawn by its plain alpha alone.
        if (faded) {
            setAlpha(0.8f);
        } else {
            setAlpha(1f);
        }

        setAnimation(null);
    }

    // ------------------------------------------------------------------------------------------ //
    // Timer
    // ------------------------------------------------------------------------------------------ //
    private class FadeTimer extends Thread {
        private int delayMs = 0;

        public FadeTimer(int delayMs) {
            super();
            this.delayMs = delayMs;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(delayMs);
                // Sleep runs on the timer thread, but the fade is posted back to fadeHandler
                // because view and animation calls belong on the view's thread.
                fadeHandler.post(new Runnable() {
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

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onAttachedToWindow() {
        MapStateHub.getInstance().addObserver(this);
        // Each attach starts at full opacity and dims after 5 s unless the map reports activity.
        scheduleFadeOut();
        super.onAttachedToWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onDetachedFromWindow() {
        MapStateHub.getInstance().deleteObserver(this);
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------------------------------ //
    // Observer
    // ------------------------------------------------------------------------------------------ //
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MapStateHub) {
            // Any MapStateHub notification counts as activity: it restores full opacity and
            // restarts the 5 s wait.
            scheduleFadeOut();
        }
    }
}
