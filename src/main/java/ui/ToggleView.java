/*
 * A frame with a back button and a switch bound to a stored voice-UI preference. The switch starts
 * from the stored log-store flag and writes every change back. Back-button clicks go to a
 * replaceable listener that does nothing by default, and touches that reach the frame itself are
 * consumed.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.voice.ui.VoiceConfig;
import jp.co.weltalin.android.voice.ui.internal.VoiceUiPreferences;

public class ToggleView extends FrameLayout {
    public interface BackButtonListener {
        void onBackButtonClick(ToggleView view);
    }

    /**
     * Default listener, so backButtonListener is never null and notifyBackButtonClick needs no
     * null check.
     */
    private static final BackButtonListener noopListener = toggleView -> doNothing(toggleView);

    private final Switch toggle;

    private BackButtonListener backButtonListener = noopListener;

    public ToggleView(Context context, VoiceConfig config) {
        super(context);

        // Attaches the inflated layout to this view, so the findViewById calls below find the back
        // button and switch inside it.
        LayoutInflater.from(context).inflate(R.layout.toggle_view, this, true);

        findViewById(R.id.back_button).setOnClickListener(v -> notifyBackButtonClick(v));

        toggle = findViewById(R.id.toggle_switch);
        // The listener is set before setChecked. Restoring the stored value therefore fires it
        // when that value differs from the switch's current state, writing the same value back.
        toggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                onToggleChanged(context, buttonView, isChecked));
        toggle.setChecked(new VoiceUiPreferences(context).isLogStoreEnabled());
    }

    private void notifyBackButtonClick(View v) {
        backButtonListener.onBackButtonClick(this);
    }

    private static void onToggleChanged(Context context, CompoundButton buttonView, boolean isChecked) {
        new VoiceUiPreferences(context).setLogStoreEnabled(isChecked);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each motion event, not just a finished tap, calls performClick and is consumed, so none
        // passes to views behind this one.
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setOnBackButtonClickListener(BackButtonListener listener) {
        // Passing null restores the no-op listener instead of storing null.
        backButtonListener = (listener != null) ? listener : noopListener;
    }

    private static void doNothing(ToggleView view) {}
}
