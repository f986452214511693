package jp.co.weltalin.android.voice.ui.internal;

/** Events of the voice screen: recognition start, cancel, end of the screen, configured. */
public interface VoiceUiEventListener {
    void onRecognizeStart();

    void onCancel();

    void onEnd();

    void onConfigured(VoiceUiPreferences config);
}
