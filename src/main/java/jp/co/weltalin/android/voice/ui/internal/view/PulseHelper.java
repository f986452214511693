/*
 * Draws a growing filled circle behind a pulse icon inside a host view. start fades the icon in
 * from transparent over 500 ms with the accent tint. When that fade ends, it switches the icon to
 * the button tint. If the view is still attached and the field still holds an animator, it then
 * runs a 500 ms decelerating animator from 0.3 to 1.0. Each frame invalidates the host view, and
 * drawPulse paints the circle from the current fraction while that animator runs. stop cancels
 * both animations and restores the icon's opacity and tint.
 */
package jp.co.weltalin.android.voice.ui.internal.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.voice.ui.VoiceConfig;

import display.DrawableTint;

class PulseHelper {
    private ValueAnimator animator;
    private final ImageView icon;
    /**
     * Reused on every frame; start sets its anti-aliasing, fill style and accent color before any
     * circle is drawn.
     */
    private final Paint paint = new Paint();
    private final float radius;
    private VoiceConfig theme;
    private final View view;

    PulseHelper(View view, VoiceConfig voiceConfig) {
        this.view = view;
        this.theme = voiceConfig;
        this.icon = view.findViewById(R.id.pulse_icon);
        this.radius = view.getContext().getResources().getDimension(R.dimen.pulse_radius);
    }

    private void invalidateOnUpdate(ValueAnimator valueAnimator) {
        this.view.invalidate();
    }

    void stop() {
        if (this.animator != null) {
            this.icon.animate().cancel();
            this.icon.setAlpha(1.0f);
            DrawableTint.tint(this.icon.getDrawable(), this.theme.getButtonColor());
            this.animator.cancel();
            this.animator = null;
        }
    }

    void drawPulse(Canvas canvas) {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // Fraction times radius: a fraction of 0.3 with a 40 px radius gives a 12 px circle
            // centred on the canvas.
            float floatValue = ((Float) this.animator.getAnimatedValue()).floatValue() * this.radius;
            canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, floatValue, this.paint);
        }
    }

    /**
     * True from start until stop, or until the circle animator ends and its listener clears the
     * field.
     */
    boolean isRunning() {
        return this.animator != null;
    }

    void setTheme(VoiceConfig voiceConfig) {
        this.theme = voiceConfig;
    }

    void start() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            // Any end callback the old animator fires clears the field before the new animator is
            // assigned below, so the new one is kept.
            valueAnimator.cancel();
        }
        this.animator = ValueAnimator.ofFloat(0.3f, 1.0f);
        this.animator.setDuration(500L);
        this.animator.setInterpolator(new DecelerateInterpolator(2.0f));
        this.animator.addUpdateListener(animation -> invalidateOnUpdate(animation));
        this.animator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                PulseHelper.this.animator = null;
            }
        });
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.theme.getAccentColor());
        DrawableTint.tint(this.icon.getDrawable(), this.theme.getAccentColor());
        this.icon.setAlpha(0.0f);
        this.icon.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override // android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                DrawableTint.tint(PulseHelper.this.icon.getDrawable(), PulseHelper.this.theme.getButtonColor());
                // A null window token means the view is detached, so no circle animation is
                // started then.
                if (PulseHelper.this.view.getWindowToken() != null) {
                    // stop, or an earlier end of the pulse, may already have cleared the field
                    // during the fade.
                    if (PulseHelper.this.animator != null) {
                        PulseHelper.this.animator.start();
                    }
                }
            }
        }).start();
    }
}
