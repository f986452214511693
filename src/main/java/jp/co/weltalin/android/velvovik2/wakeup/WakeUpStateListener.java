/*
 * Listener notified when wake-up detection starts, pauses, resumes or stops.
 */
package jp.co.weltalin.android.velvovik2.wakeup;

public interface WakeUpStateListener {

    void onWakeUpStop();

    void onWakeUpPause();

    void onWakeUpResume();

    void onWakeUpStart();
}
