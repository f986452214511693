package jp.co.weltalin.android.apps.mic.navi.voice;

/**
 * YN_RV_AUDIOPLAY_ERROR.
 */
public enum YN_RV_AUDIOPLAY_ERROR {
	
	/** その他エラー. */
	OTHER,
	/** ファイルなし. */
	NOFILE,
	/** パラメータ. */
	PARA,
	/** ステータス. */
	STATUS,
	/** コード. */
	CODE,
	/** デコード. */
	DECODE,
	/** データなし. */
	NODATA

}
