package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * YN_RV_AUDIOPLAY_STATUS.
 */
public enum YN_RV_AUDIOPLAY_STATUS {

	/** 再生中. */
	PLAY,
	/** 停止中. */
	STOP
}
