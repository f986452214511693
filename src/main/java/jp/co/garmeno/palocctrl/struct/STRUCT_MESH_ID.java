package jp.co.garmeno.palocctrl.struct;

/**
 * メッシュのファイル名を作成するためのメッシュID.<br>
 */
public class STRUCT_MESH_ID {
	/** ファイル名のX方向に該当する値の文字列 */
	public String xID;
	/** ファイル名のY方向に該当する値の文字列 */
	public String yID;
}
