package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * YNUnzipVoicefileResult.
 */
public enum YNUnzipVoicefileResult {

	/** 成功. */
    Ok,

    /** その他のエラー. */
    Error,

}
