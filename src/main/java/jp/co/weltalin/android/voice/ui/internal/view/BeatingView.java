package jp.co.weltalin.android.voice.ui.internal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jp.co.weltalin.android.voice.ui.VoiceConfig;
import ui.AnimationEndCallback;

/**
 * The microphone button of the voice screen: its pulse (PulseHelper) shows that the screen is
 * listening, and a circle behind the icon grows with the voice level.
 */
public class BeatingView extends FrameLayout {
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PulseHelper pulse;
    private float level;
    private boolean rendering;

    public BeatingView(Context context) {
        this(context, null);
    }

    public BeatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setConfig(VoiceConfig config) {
        if (pulse == null) {
            pulse = new PulseHelper(this, config);
        } else {
            pulse.setTheme(config);
        }
        levelPaint.setColor(config.getAccentColor());
        levelPaint.setAlpha(0x60);
    }

    /** Stops any pulse and drops the voice level back to silence. */
    public void resetToIdle() {
        stopPulsing();
        level = 0f;
        setScaleX(1f);
        setScaleY(1f);
        invalidate();
    }

    /** Shows a voice level between 0 and 1. */
    public void boostPulse(float level) {
        this.level = level;
        invalidate();
    }

    public void startPulsing() {
        if (pulse != null && !pulse.isRunning()) {
            pulse.start();
        }
    }

    public void stopPulsing() {
        if (pulse != null) {
            pulse.stop();
        }
    }

    public void startRendering() {
        rendering = true;
        invalidate();
    }

    /** Shrinks the button away and calls back when done, then restores its size. */
    public void startAnimation(AnimationEndCallback callback) {
        animate().scaleX(0f).scaleY(0f).setDuration(200L).withEndAction(() -> {
            setScaleX(1f);
            setScaleY(1f);
            if (callback != null) {
                callback.onAnimationEnd();
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!rendering) {
            return;
        }
        if (pulse != null) {
            pulse.drawPulse(canvas);
        }
        if (level > 0f) {
            float radius = Math.min(getWidth(), getHeight()) / 2f * level;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, levelPaint);
        }
    }
}
