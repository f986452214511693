package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * YN_RV_INFOLIST_ALLOWABLE_KIND.
 */
public enum YN_RV_INFOLIST_ALLOWABLE_KIND {
	
	/** すべてデフォルト. */
	DEFAULT,
	/** リスト指定のみ再生する. */
	ALLOWLIST,
	/** リスト指定のみ再生しない. */
	DENYLIST
}
