package jp.co.weltalin.android.voice.ui;

/** What the user does on the voice screen, and when it shows, hides or restarts. */
interface ScreenListener {
    void onRestart();
    void onBackClick();
    void onCloseClick();
    void onMicClick();
    void onBackKeyPressed();
    void onRetryClick();
    void onKeyboardClick();
    void onClearClick();
    void onDismiss();
    void onShow();
}
