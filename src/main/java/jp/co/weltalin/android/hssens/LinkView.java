package jp.co.weltalin.android.hssens;

/**
 * イベント発行時のレイアウト情報
 */
@SuppressWarnings("serial")
class LinkView extends ParamMap {
	// empty
}
