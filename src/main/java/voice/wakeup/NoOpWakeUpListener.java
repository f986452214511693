/*
 * Implements all six WakeUpListener callbacks as empty methods; WakeUpController uses it as its
 * default so callbacks never reach null.
 */
package voice.wakeup;

public class NoOpWakeUpListener implements WakeUpListener {
    @Override
    public void onWakeUpStop() {
    }

    @Override
    public void onWakeUpPause() {
    }

    @Override
    public void onWakeUpResult(WakeUpResult result) {
    }

    @Override
    public void onWakeUpError() {
    }

    @Override
    public void onWakeUpResume() {
    }

    @Override
    public void onWakeUpStart() {
    }
}
