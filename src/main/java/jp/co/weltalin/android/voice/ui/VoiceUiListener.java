package jp.co.weltalin.android.voice.ui;

/**
 * Callback interface of the voice screen.
 *
 */
public interface VoiceUiListener {
	/**
	 * Called when a hint phrase is selected.
     * @param voiceScreen the screen that invokes this callback.
     * @param phrase the selected phrase.
	 */
	public boolean onHintSelect(VoiceScreen voiceScreen, String phrase);

	/**
	 * Called when the user taps the button that closes the screen.
	 * @param mVoiceScreen the screen that invokes this callback.
	 */
	public boolean onClose(VoiceScreen mVoiceScreen);

	/**
	 * Called when the user taps the button that requests text input.
	 * @param mVoiceScreen the screen that invokes this callback.
	 */
	public boolean onRequestTextInput(VoiceScreen mVoiceScreen);

	/**
	 * Called with the recognition result.
	 * @param mVoiceScreen the screen that invokes this callback.
	 * @param result the result of recognizer.
	 */
	public boolean onRecognize(VoiceScreen mVoiceScreen, String result);
}
