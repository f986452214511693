package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * YNCheckVoiceValidationResult.
 */
public enum YNCheckVoiceValidationResult {

	/** 成功. */
	OK,
	
	/** ボイスファイルが存在しない. */
	ErrNofile,

	/** データバージョンエラー. */
	ErrShinVersion,

	/** その他のエラー. */
	ErrOther
}
