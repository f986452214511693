package jp.co.weltalin.android.voice.ui;

/** A ScreenListener that ignores every event. */
class DefaultScreenListener implements ScreenListener {
    @Override public void onRestart() { }
    @Override public void onBackClick() { }
    @Override public void onCloseClick() { }
    @Override public void onMicClick() { }
    @Override public void onBackKeyPressed() { }
    @Override public void onRetryClick() { }
    @Override public void onKeyboardClick() { }
    @Override public void onClearClick() { }
    @Override public void onDismiss() { }
    @Override public void onShow() { }
}
