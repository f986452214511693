package jp.co.garmeno.patrfsrvr;

/**
 * Callbacks for finished downloads and for deletion of data or point data.
 */
public interface PATrafficConnectionListener {

	// ダウンロード終了時のコールバック
	public void onDownloadFinish(int result);
	// ダウンロード終了時のコールバック
	public void onDownloadPointFinish();
	// 削除の コールバック
	public void onDeleteData();
	// ポイントデータ削除の コールバック
	public void onDeletePointData();

}
