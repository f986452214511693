/*
 * Two sound engine modes: no voice output, or internal speech synthesis.
 */
package jp.co.weltalin.android.apps.mic.navi.naviwrapper;

public enum YN_SOUND_ENGINE_TYPE {
	/**
	 * 音声出力なし.
	 */
	YN_SOUND_ENGINE_NONE,
	/**
	 * 内部音声合成あり.
	 */
	YN_SOUND_ENGINE_SYNTHESIS
}
