/*
 * Gathers constants shared by the navigation code: three feature flags (all false), unit factors
 * of 100 and 60, a path buffer size of 1024, a datum and ferry code, request endpoints, file names
 * for route results, and result codes from 0 down to -3. Every field is a static final primitive
 * or String literal, so the Java compiler inlines their values into the classes that use them.
 * After a change here, those classes must be recompiled to see the new value.
 */
package jp.co.garmeno.pagidctrl;

/**
 * 設定クラスです<br>
 * 
 */
public class Settings {
	/*
	 * 特定企業用コードの整理
	 */
	public static final boolean _NISSAN_NAVI_					= false;
	/**
	 * Like the flag above it, this is a compile-time false, so any branch it guards is fixed at
	 * build time.
	 */
	public static final boolean _CARMATE_NAVI_					= false;
	public static final boolean _VW_NAVI_						= false;

	/// 単位変換 ///////////////////////////////////////////////////////////////////
	/**	パラメータの種類 */
	public static final int		PAGID_PARAM_TYPE						= 1;
	/**	単位変換定数 */
	public static final float	PAGID_CST_100F	= 100.0f;
	/**	単位変換定数 */
	public static final float	PAGID_CST_60F	= 60.0f;

	/**	パスのサイズ */
	public static final int		PAGID_PATH_SIZE							= 1024;

	/** 測地系 (ITRF) */
	public static final int		PAGID_DATUM_ITRF						= 1;
	/** フェリー種別 */
	public static final int		PAGID_FERRY_LOW 						= 2;

	/** イルスト取得URL */
	public static final String	ILLUST_REQUEST_URL						= "http://www1.navi-server.example/navi/cgi-bin/getGuideImage.cgi";

	/** 経路算出サーバURL */
	public static final String	PAGID_RTECALC_SERVER_URL				= "http://www1.navi-server.example/navi/cgi-bin/routeCalc.cgi";
	/** 経路情報一時ファイル */
	public static final String	PAGID_ZIP_TMP_FILE						= "rteTmp.zip";

	/** マップバージョンファイル名*/
	public static final String	PAGID_RTECALC_MAP_VERSION_FILE_NAME		= "MAPVER.INF";
	/** 経路情報案内ファイル名 */
	public static final String	PAGID_RTECALC_GUIDE_FILE_NAME			= "rteGuide.txt";
	/** 経路情報有料道路ファイル名 */
	public static final String	PAGID_RTECALC_TOLL_FILE_NAME			= "rteToll.txt";
	/** 経路情報渋滞ファイル名 */
	public static final String	PAGID_RTECALC_JAM_FILE_NAME				= "rteJam.bin";
	/** 経路情報ポリラインファイル名 */
	public static final String	PAGID_RTECALC_POLYLINE_FILE_NAME		= "rte.bin";

	/* 経路算出結果*/
	/** 0:成功 */
	public static final int		PAGID_RTECALC_RESULT_OK					= 0;   
	/** -1:経路算出サーバ接続失敗 */
	public static final int		PAGID_RTECALC_RESULT_ERR_CONNECTION		= -1;
	/** -2:経路算出サーバデータ受信不正 */
	public static final int		PAGID_RTECALC_RESULT_ERR_RESPONSE		= -2;
	/** -3:経路算出サーバ回答ファイル作成不可 */
	public static final int		PAGID_RTECALC_RESULT_ERR_FILE_IO		= -3;
}
