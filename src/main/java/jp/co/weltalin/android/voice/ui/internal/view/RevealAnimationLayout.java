/*
 * A FrameLayout that fades itself in or out over 200 ms. show sets it visible and hide leaves
 * visibility alone. Each then starts the fade at once if the view has a size, otherwise after the
 * next layout. The animator moves alpha linearly between 0 and 1. Its end listener runs once on
 * end or cancel, restores alpha to 1, calls the caller's callback and, after a hide, makes the
 * layout invisible. While the revealing flag is set, draw can clip children to a circle around
 * centerX and centerY, and the layout intercepts touches.
 */
package jp.co.weltalin.android.voice.ui.internal.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import ui.AnimationEndCallback;

public class RevealAnimationLayout extends FrameLayout {
    private final Path clipPath;
    private float centerX;
    private float centerY;
    private final float minRadius;
    private boolean revealing;
    private ValueAnimator revealAnimator;

    public RevealAnimationLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RevealAnimationLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.clipPath = new Path();
        // Ten density-independent pixels expressed in raw pixels, for example 30 on a screen with
        // density 3.0.
        this.minRadius = context.getResources().getDisplayMetrics().density * 10.0f;
    }

    // Runs the action right away if the view has a size, otherwise after the next layout pass.
    private void runWhenLaidOut(final Runnable runnable) {
        if (getWidth() == 0 || getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                public void onGlobalLayout() {
                    runnable.run();
                    // Removed inside the callback so the action runs once rather than on every
                    // later layout pass.
                    RevealAnimationLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            runnable.run();
        }
    }

    private void startRevealAnimation(final boolean showing, final AnimationEndCallback animationEndCallback) {
        ValueAnimator valueAnimator = this.revealAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // Cancelling runs the old listener's cleanup now, including the old callback, before
            // the new animation starts.
            this.revealAnimator.cancel();
            if (showing) {
                // 0 is View.VISIBLE. The cancelled hide has just made the layout invisible.
                setVisibility(0);
            }
        }
        this.revealAnimator = showing ? ValueAnimator.ofFloat(0.0f, 1.0f) : ValueAnimator.ofFloat(1.0f, 0.0f);
        this.revealAnimator.setDuration(200L);
        this.revealAnimator.setInterpolator(new LinearInterpolator());
        this.revealAnimator.addUpdateListener(animation -> applyAnimatedAlpha(animation));
        this.revealAnimator.addListener(new RevealEndListener() {
            @Override // jp.co.weltalin.android.voice.ui.internal.view.RevealAnimationLayout.RevealEndListener
            protected void onFinished() {
                // Alpha returns to 1 in both directions, so a hidden layout that is later made
                // visible is not left transparent.
                RevealAnimationLayout.this.setAlpha(1.0f);
                AnimationEndCallback callback = animationEndCallback;
                if (callback != null) {
                    callback.onAnimationEnd();
                }
                if (!showing) {
                    // 4 is View.INVISIBLE; it is set after the callback, so the callback runs
                    // while the layout is still visible.
                    RevealAnimationLayout.this.setVisibility(4);
                }
            }
        });
        this.revealAnimator.start();
    }

    private void applyAnimatedAlpha(ValueAnimator valueAnimator) {
        setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }

    private void animateHide(AnimationEndCallback animationEndCallback) {
        startRevealAnimation(false, animationEndCallback);
    }

    private void animateShow(AnimationEndCallback animationEndCallback) {
        startRevealAnimation(true, animationEndCallback);
    }

    public void draw(Canvas canvas) {
        ValueAnimator valueAnimator;
        // The save and restore pair keeps the circular clip from affecting anything drawn on this
        // canvas afterwards.
        canvas.save();
        if (this.revealing && (valueAnimator = this.revealAnimator) != null && valueAnimator.isRunning()) {
            float floatValue = ((Float) this.revealAnimator.getAnimatedValue()).floatValue();
            // Below the minimum radius this frame draws nothing, and the earlier save is restored
            // before returning.
            if (floatValue < this.minRadius) {
                canvas.restore();
                return;
            } else {
                this.clipPath.reset();
                this.clipPath.addCircle(this.centerX, this.centerY, floatValue, Path.Direction.CW);
                canvas.clipPath(this.clipPath);
            }
        }
        super.draw(canvas);
        canvas.restore();
    }

    public void hide(AnimationEndCallback animationEndCallback) {
        runWhenLaidOut(() -> animateHide(animationEndCallback));
    }

    public void show(AnimationEndCallback animationEndCallback) {
        // Made visible before waiting for a size, so a layout that was not shown can be laid out
        // and then fade in.
        setVisibility(0);
        runWhenLaidOut(() -> animateShow(animationEndCallback));
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While revealing is set, touches are taken by this layout and not passed on to its
        // children.
        return super.onInterceptTouchEvent(motionEvent) || this.revealing;
    }

    /**
     * Both cancel and end go to onFinished, which runs once, so cleanup runs however the animation stops.
     */
    abstract static class RevealEndListener extends AnimatorListenerAdapter {
        /**
         * Set on the first of cancel or end, since a cancelled ValueAnimator reports both.
         */
        private boolean finished;

        RevealEndListener() {
        }

        private void finishOnce() {
            if (!this.finished) {
                this.finished = true;
                onFinished();
            }
        }

        protected abstract void onFinished();

        @Override // android.animation.Animator.AnimatorListener
        public void onAnimationCancel(Animator animator) {
            finishOnce();
        }

        @Override // android.animation.Animator.AnimatorListener
        public void onAnimationEnd(Animator animator) {
            finishOnce();
        }
    }
}
