package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * 音声出力実行中のモード.
 */
public enum YN_AUDIO_MODE {

	/** ミュート実行しない. */
	YN_AUDIOMODE_WITHOUT,
	
	/** ミュート実行. */
	YN_AUDIOMODE_WITH_MUTE,
	
	/** ボリュームを下げる. */
	YN_AUDIOMODE_WITH_VOLUMEDOWN
}
