/*
 * Implements every RecognizerListener callback as an empty method, so a subclass overrides only
 * the events it needs.
 */
package jp.co.weltalin.android.voice.ui;

public class RecognizerListenerAdapter implements RecognizerListener {

  public RecognizerListenerAdapter() {
    super();
  }

  @Override
  public void onRecognizeStart() {}

  @Override
  public void onRecognizeError() {}

  @Override
  public void onRecognizeFinish() {}

  @Override
  public void onRecognizeCancel() {}

  @Override
  public void onNotRecognized() {}
}
