/*
 * Single-method listener that is handed a RecognizeResult through onResult.
 */
package jp.co.weltalin.android.velvovik2.recognizer;

public interface RecognizerResultListener {
    void onResult(RecognizeResult result);
}
