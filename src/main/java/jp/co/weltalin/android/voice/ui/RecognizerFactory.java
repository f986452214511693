/*
 * Builds a RecognizerController from a context, app credentials and a RecognizerConfig.
 */
package jp.co.weltalin.android.voice.ui;

import android.content.Context;

import jp.co.weltalin.android.velvovik2.recognizer.RecognizerController;

public interface RecognizerFactory {
  RecognizerController createRecognizer(Context context, AppCredentials appCredentials, RecognizerConfig config);
}
