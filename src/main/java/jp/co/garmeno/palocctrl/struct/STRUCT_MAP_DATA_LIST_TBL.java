package jp.co.garmeno.palocctrl.struct;

/**
 * マップファイルのリスト構造体.<br>
 * 連結リストとして使う.<br>
 */
public class STRUCT_MAP_DATA_LIST_TBL {
	/** 次のノード */
	public STRUCT_MAP_DATA_LIST_TBL nextlist;
	/** ファイル名 */
	public String filename;
}
