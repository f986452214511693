/*
 * Image button base that plays a press animation on itself when touched. On ACTION_DOWN it
 * inflates one animator and runs it on the view; on release, cancel or outside it inflates and
 * runs the reverse animator. The button registers itself as its own touch listener in both
 * constructors and again on attach, clears the listener on detach, and skips registration in the
 * layout editor. Each touch first calls MapStateHub.notifyChanged, even when the animation is off,
 * and onTouch returns false on every path, so click and long-click handling still run. Subclasses
 * can switch the animation off with disableAnimation and can reach the hosting activity through
 * getMainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.view.imageButton;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import app.ui.MapStateHub;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;

public abstract class AnimatedImageButton extends ImageButton implements View.OnTouchListener {
    /**
     * Starts true. Once disableAnimation clears it, nothing here sets it back, so onTouch exits
     * after its notify call for the rest of the view's life.
     */
    private boolean animationEnabled = true;

    public AnimatedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // In the layout editor the touch listener is left unset, so no animator or hub code runs
        // during preview.
        if (!isInEditMode()) {
            attachTouchListener();
        }
    }
    
    public AnimatedImageButton(Context context) {
        super(context);
        
        if (!isInEditMode()) {
            attachTouchListener();
        }
    }
    
    private void attachTouchListener() {
        setOnTouchListener(this);
    }
    
    public void disableAnimation() {
        animationEnabled = false;
    }
    
    // Getter
    protected MainActivity getMainActivity() {
        // Returns null whenever the view's context is not the MainActivity instance itself, for
        // example a wrapped context, so callers must check the result before use.
        Context context = getContext();
        
        if (context instanceof MainActivity) {
            return (MainActivity) getContext();
        }
        
        return null;
    }
    
    // ------------------------------------------------------------------------------------------ //
    // View
    // ------------------------------------------------------------------------------------------ //
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        if (!isInEditMode()) {
            attachTouchListener();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // The touch listener is registered again in onAttachedToWindow when the view is reattached.
        setOnTouchListener(null);
        super.onDetachedFromWindow();
    }
    
    // ------------------------------------------------------------------------------------------ //
    // OnTouchListener
    // ------------------------------------------------------------------------------------------ //
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        
        // Called before the guards, so a subclass that disabled the animation still reports every
        // touch to MapStateHub.
        MapStateHub.getInstance().notifyChanged();
        
        // A null event, a missing context or a disabled animation skips both animators. False is
        // still returned so the event is not consumed.
        if (event == null || getContext() == null || !animationEnabled) {
            return false;
        }
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new AnimatorSet is inflated on every press. The cast requires the animator
            // resource's root to be a set.
            AnimatorSet animation = (AnimatorSet) AnimatorInflater.loadAnimator(
                    getContext(), R.animator.image_button_animator);
            
            animation.setTarget(this);
            animation.start();
            
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            // Up, cancel and outside all play the reverse animator, so a finger dragged off the
            // button still brings it back.
            AnimatorSet animation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.image_button_animator_reverse);
            
            animation.setTarget(this);
            animation.start();
        }
        
        // Not consuming the event lets the framework go on to deliver click and long-click
        // callbacks to this view.
        return false;
    }
}
