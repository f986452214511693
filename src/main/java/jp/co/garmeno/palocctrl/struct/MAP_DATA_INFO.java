/*
 * Wraps the head node of a singly linked list of map file names; the constructor creates that head
 * node.
 */
package jp.co.garmeno.palocctrl.struct;

/**
 * マップデータのファイル名リストを保持する.<br>
 * 1つの場合もリストにして考えます.<br>
 */
public class MAP_DATA_INFO {
    public STRUCT_MAP_DATA_LIST_TBL filelist;

    /**
     * マップデータ情報構造体作成.
     */
    public MAP_DATA_INFO() {
        try {
            filelist = new STRUCT_MAP_DATA_LIST_TBL();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
