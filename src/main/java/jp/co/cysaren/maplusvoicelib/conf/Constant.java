/*
 * Holds a global flag that gates debug logging and an enum of four item-data status values.
 */
package jp.co.cysaren.maplusvoicelib.conf;

public class Constant {
	//デバッグログ出力
	public static boolean debugEnabled;
	
	/**
	 * 車内データ有効フラグ
	 */
	public static enum ITEM_STATUS {
		ITEM_STATUS_VALID         ,  // 有効
		ITEM_STATUS_INVALID       ,  // 無効
		ITEM_STATUS_NO_DATA_FILE  ,  // ファイルなし
		ITEM_STATUS_SKINVERSION_LOWER // スキンバージョンがアップデートを望むバージョンより低い
	}
}
