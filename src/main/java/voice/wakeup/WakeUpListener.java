/*
 * Receives start, stop, pause, resume, error and keyword result events forwarded by
 * WakeUpController.
 */
package voice.wakeup;

/**
 * ウェイクアップの認識結果等を通知します。
 */
public interface WakeUpListener {
    void onWakeUpStop();

    void onWakeUpPause();

    void onWakeUpResult(WakeUpResult result);

    void onWakeUpError();

    void onWakeUpResume();

    void onWakeUpStart();
}
