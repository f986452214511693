/*
 * Do-nothing VoiceUiListener: every callback ignores its arguments and returns false. A subclass
 * may override just the events it handles.
 */
package jp.co.weltalin.android.voice.ui;

public class DefaultVoiceUiListener implements VoiceUiListener {

	@Override
	public boolean onHintSelect(VoiceScreen voiceScreen,
			String phrase) {
		return false;
	}

	@Override
	public boolean onRequestTextInput(VoiceScreen voiceScreen) {
		return false;
	}

	@Override
	public boolean onRecognize(VoiceScreen voiceScrene,
			String result) {
		return false;
	}

	@Override
	public boolean onClose(VoiceScreen voiceScreen) {
		return false;
	}
}
