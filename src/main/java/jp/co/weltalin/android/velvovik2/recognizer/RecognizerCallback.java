/*
 * Receives recognition events: a start notice, a RecognizerException on failure, and results.
 */
package jp.co.weltalin.android.velvovik2.recognizer;

/**
 * 音声認識のコールバックインターフェース
 *
 */
public interface RecognizerCallback {

    void onStart();
    void onError(RecognizerException e);
    void onResult(RecognizeResult result);

}
