package jp.co.weltalin.android.voice.ui.internal;

/** A VoiceUiEventListener that ignores every event. */
public class VoiceUiListenerAdapter implements VoiceUiEventListener {
    @Override
    public void onRecognizeStart() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onConfigured(VoiceUiPreferences config) {
    }
}
