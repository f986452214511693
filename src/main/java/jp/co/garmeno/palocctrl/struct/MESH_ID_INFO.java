/*
 * Holds a fixed nine-slot array of mesh IDs; each slot stays null until a caller fills it.
 */
package jp.co.garmeno.palocctrl.struct;

/**
 * マップのファイル名にするためのメッシュIDを保持する.<br>
 * 周囲全部を取得するので9個保持する.<br>
 */
public class MESH_ID_INFO {
	public STRUCT_MESH_ID[] meshID;

	/**
	 * メッシュIDは9個固定.<br>
	 */
	public MESH_ID_INFO(){
		try{
			meshID = new STRUCT_MESH_ID[9];
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
}
