/*
 * Holds the outcome of one route calculation as three ints. rteCalcStatus takes a
 * PAGID_RTECALC_STATE_* code (0 to 7, or 98), and rteErrorInfomation takes a
 * PAGID_RTECALC_ERRINFO_* code (0, 1, 2 or 153). rteErrorSection carries a section number as a
 * plain int. The fields are public, so any code can overwrite them after construction.
 */
package jp.co.garmeno.pagidctrl;

/**
 * 経路探索－経路算出情報<br>
 * 
 * 
 */
public class PARouteRecvInfo {
	/**
	 * 経路算出状態：結果正常(PAGID_RTECALC_STATE_OK)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_OK				= 0; 
	/**
	 * 経路算出状態：結果無し(PAGID_RTECALC_STATE_NODATA)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_NODATA			= 1; 
	/**
	 * 経路算出状態：パラメータ不足などの理由でサーバが経路算出不可(PAGID_RTECALC_STATE_SERVER_ERR)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_SERVER_ERR		= 2; 
	/**
	 * 経路算出状態：パラメータが正常ではないため経路算出不可(PAGID_RTECALC_STATE_PARAM_ERR)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_PARAM_ERR		= 3; 
	/**
	 * 経路算出状態：経路算出サーバビジー(PAGID_RTECALC_STATE_SERVER_BUSY)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_SERVER_BUSY		= 4; 
	/**
	 * 経路算出状態：ネットワークタイムアウト(PAGID_RTECALC_STATE_NETWORK_TIMEOUT)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_NETWORK_TIMEOUT = 5; 
	/**
	 * 経路算出状態：ネットワークエラー(PAGID_RTECALC_STATE_NETWORK_ERR)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_NETWORK_ERR		= 6; 
	/**
	 * 経路算出状態：燃料パラメータ不足(PAGID_RTECALC_STATE_FUEL_PARAM_ERR)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_FUEL_PARAM_ERR	= 7; 
	/**
	 * 経路算出状態：その他サーバエラー(PAGID_RTECALC_STATE_OTHER_ERR)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_STATE_OTHER_ERR		= 98; 
	
	/**
	 * 経路算出エラー詳細：未定義(PAGID_RTECALC_ERRINFO_UNKNOWN)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_ERRINFO_UNKNOWN		= 0; 
	/**
	 * 経路算出エラー詳細：開始リンク無し(PAGID_RTECALC_ERRINFO_NO_START_LINK)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_ERRINFO_NO_START_LINK	= 1; 
	/**
	 * 経路算出エラー詳細：終了リンク無し(PAGID_RTECALC_ERRINFO_NO_END_LINK)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_ERRINFO_NO_END_LINK	= 2; 
	/**
	 * 経路算出エラー詳細：その他エラー(PAGID_RTECALC_ERRINFO_OTHER_ERR)<br>
	 * 
	 */
	public static final int PAGID_RTECALC_ERRINFO_OTHER_ERR		= 153; 

	/**
	 * 経路算出状態<br>
	 * 
	 */
	public int rteCalcStatus;

	/**
	 * 経路算出エラー区間<br>
	 * 
	 */
	public int rteErrorSection;

	/**
	 * 経路算出エラー詳細情報<br>
	 * 
	 */
	public int rteErrorInfomation;

	/**
	 * コンストラクタ<br>
	 * 
	 */
	public PARouteRecvInfo() {
		try {
			// The defaults describe a successful result, with error section 0 and detail 0, which
			// equals PAGID_RTECALC_ERRINFO_UNKNOWN. A reader must check rteCalcStatus before
			// trusting the other two.
			rteCalcStatus = PAGID_RTECALC_STATE_OK;		// 経路算出状態
			rteErrorSection = 0;							// 経路算出エラー区間
			rteErrorInfomation = 0;						// 経路算出エラー詳細情報
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
