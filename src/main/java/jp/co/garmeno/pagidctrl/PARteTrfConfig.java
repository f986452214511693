package jp.co.garmeno.pagidctrl;

/**
 * 交通情報－受信情報設定クラスです。<br>
 * 
 * 
 */
public class PARteTrfConfig {

	/**
	 * 情報種別 (JAMINFO:全て)<br>
	 * 
	 */
	public static final int PAGID_TRFCONF_JAMINFO_ALL				= 0xF; 
	/**
	 * 情報種別 (JAMINFO:渋滞情報) 
	 * 
	 */
	public static final int PAGID_TRFCONF_JAMINFO_JAM				= 0xC; 
	/**
	 * 要求情報(REQINFO:TRIP)
	 * 
	 */
	public static final int PAGID_TRFCONF_REQINFO_TRIP			=	0x4; 
	/**
	 * 要求情報(REQINFO:規制)
	 * 
	 */
	public static final int PAGID_TRFCONF_REQINFO_REG			=	0x2; 
	/**
	 * 要求情報(REQINFO:渋滞)
	 * 
	 */
	public static final int PAGID_TRFCONF_REQINFO_JAM				= 1; 

	/**
	 * 申請ソース種別(VICS)<br>
	 * 
	 */
	public static final int PAGID_TRFCONF_SOURCE_VICS			=	1; 
	/**
	 * 申請ソース種別(PROBE)<br>
	 * 
	 */
	public static final int PAGID_TRFCONF_SOURCE_PROBE			=	2; 
	/**
	 * 申請ソース種別(JTIS)<br>
	 * 
	 */
	public static final int PAGID_TRFCONF_SOURCE_JTIS			=	4; 

	/**
	 * ルート全て
	 * 
	 */
	public static final int PAGID_TRFCONF_CRSNUM_ALL				= 0; 
	/**
	 * 第一ルート
	 * 
	 */
	public static final int PAGID_TRFCONF_CRSNUM_1				= 1; 
	/**
	 * 第二ルート
	 * 
	 */
	public static final int PAGID_TRFCONF_CRSNUM_2				= 2; 
	/**
	 * 第三ルート
	 * 
	 */
	public static final int PAGID_TRFCONF_CRSNUM_3				= 3; 
	
	/**
	 * リンク設定<br>
	 * 
	 */
	protected byte[] linkData;

	/**
	 * マップバージョン<br>
	 * 
	 */
	public String mapVer;

	/**
	 * 要求順番<br>
	 * 
	 */
	protected int courseNumber;

	/**
	 * 情報種別<br>
	 *   ORを使用して情報を組み立てる。<br>
	 *    - PAGID_TRFCONF_JAMINFO_JAM : (0xC) JAM<br>
	 *    - PAGID_TRFCONF_JAMINFO_ALL : (0xF) ALL<br>
	 * 
	 */
	public int infoJam;

	/**
	 * 配信間隔秒<br>
	 * 
	 */
	public int intervalSec;

	/**
	 * 停止秒<br>
	 * 
	 */
	public int holdSec;

	/**
	 * 受信設定<br>
	 *   ORを使用して情報を組み立てる。<br>
	 *    - PAGID_TRFCONF_SOURCE_VICS : (0x1) VICS<br>
	 *    - PAGID_TRFCONF_SOURCE_PROBE: (0x2) PROBE<br>
	 *    - PAGID_TRFCONF_SOURCE_JTIS : (0x4) JTIS<br>
	 * 
	 */
	public int requestSource;

	/**
	 * 申請・要求 設定<br>
	 *   ORを使用して情報を組み立てる。<br>
	 *    - PAGID_TRFCONF_REQINFO_JAM : (0x1) JAM<br>
	 *    - PAGID_TRFCONF_REQINFO_REG : (0x2) REG<br>
	 *    - PAGID_TRFCONF_REQINFO_TRIP: (0x4) TRIP<br>
	 * 
	 */
	public int reqInfo;

	/**
	 * コンストラクタ<br>
	 * 
	 */
	public PARteTrfConfig()
	{
		try {
			// linkData and mapVer start empty, not null.
			this.linkData = new byte[0]; // リンク設定
			this.mapVer = new String(""); // マップバージョン
			// 0 equals PAGID_TRFCONF_CRSNUM_ALL, so by default all routes are requested.
			this.courseNumber = 0; // 要求順番
			// Bit fields: 0 in infoJam and requestSource means no kind and no source is selected.
			// JAMINFO_ALL (0xF) contains every bit of JAMINFO_JAM (0xC).
			this.infoJam = 0; // 情報種別
			this.intervalSec = 0; // 配信間隔秒
			this.holdSec = 0; // 停止秒
			this.requestSource = 0; // 受信設定
			// 7 = REQINFO_JAM | REQINFO_REG | REQINFO_TRIP (1 | 2 | 4), so all three request kinds
			// are on by default.
			this.reqInfo = 7; // 申請・要求 設定
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
