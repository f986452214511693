/*
 * Package-private sink for the events VoiceRecognizerController raises. These cover start and
 * finish, error, completion, cancel, speech end, partial and final results, and volume levels.
 */
package jp.co.weltalin.android.voice.ui;

import jp.co.weltalin.android.velvovik2.recognizer.RecognizeResult;

interface RecognizerCallback {
	void onRecognizeStart();
	void onRecognizeFinish();
	void onRecognizeError();
	void onRecognizeComplete();
	void onRecognizeCancel();

	void onSpeechEnd();

	void onPartialResult(RecognizeResult result);
	void onResult(RecognizeResult result);

	void onVolumeChange(short volume);
}
