/*
 * Abstract base for buttons that animate on press and release and report every touch to
 * MapStateHub. The view registers itself as its own touch listener at construction and again on
 * each attach, and drops that listener on detach. Subclasses can switch the animation off with
 * disableTouchAnimation and reach the hosting activity through getMainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.view.button;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import app.ui.MapStateHub;

import jp.co.weltalin.android.apps.navi.MainActivity;

/**
 * タッチのフィードバック機能をもったボタンの抽象親クラス
 */
public abstract class TouchFeedbackButton extends Button implements
        View.OnTouchListener {

    /**
     * Only ever cleared, through disableTouchAnimation; it gates the animations but not the
     * MapStateHub notification.
     */
    private boolean touchAnimationEnabled = true;

    public TouchFeedbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview.
        if ( !isInEditMode() ) {
            registerTouchListener();
        }
    }

    public TouchFeedbackButton(Context context) {
        super(context);

        if ( !isInEditMode() ) {
            registerTouchListener();
        }
    }

    private void registerTouchListener() {
        setOnTouchListener(this);
    }

    /**
     * Returns null when the view's context is not itself a MainActivity instance, so every caller
     * must check the result.
     */
    protected MainActivity getMainActivity() {

        Context cxt = getContext();
        if ( cxt instanceof MainActivity ) {
            return (MainActivity) cxt;
        } else {
            return null;
        }

    }

    public void disableTouchAnimation() {
        this.touchAnimationEnabled = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( !isInEditMode() ) {
            registerTouchListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is registered again in onAttachedToWindow when this view is re-attached.
        setOnTouchListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Runs before the guard, so the hub is notified even when animation is disabled or the
        // event is null.
        MapStateHub.getInstance().notifyChanged();

        if ( ev == null || getContext() == null || !touchAnimationEnabled ) {
            return false;
        }

        // Other actions, such as moves, start no animation.
        if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
            // 押下時のアニメーション
            AnimatorSet setAnim = (AnimatorSet) AnimatorInflater.loadAnimator(
                    getContext(), 2130837506);
            setAnim.setTarget(this);
            setAnim.start();
        } else if ( ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_OUTSIDE ) {
            // 離したときのアニメーション
            AnimatorSet setAnim = (AnimatorSet) AnimatorInflater.loadAnimator(
                    getContext(), 2130837505);
            setAnim.setTarget(this);
            setAnim.start();
        }

        // Always false, so the touch is not consumed and normal click handling still runs.
        return false;
    }

}
