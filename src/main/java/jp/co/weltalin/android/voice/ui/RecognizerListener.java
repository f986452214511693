package jp.co.weltalin.android.voice.ui;

/**
 * Interface for receiving recognition events.
 */
public interface RecognizerListener {

  /**
   * Called when recognition starts.
   */
  void onRecognizeStart();

  /**
   * Called when a recognition error occurs.
   */
  void onRecognizeError();

  /**
   * Called when recognition finishes.
   */
  void onRecognizeFinish();

  /**
   * Called when recognition is cancelled.
   */
  void onRecognizeCancel();

  /**
   * Called when speech could not be recognized.
   */
  void onNotRecognized();
}
