/*
 * Listener for recognizer states: ready, recognition start and finish, stop.
 */
package jp.co.weltalin.android.velvovik2.recognizer;

public interface RecognizerStateListener {

    void onReady();
    void onRecognizeStart();
    void onRecognizeFinish();
    void onStop();
}
