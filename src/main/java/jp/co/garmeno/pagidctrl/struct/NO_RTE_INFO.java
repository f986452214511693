/*
 * Holds guidance data for the next connecting point: names kept as raw Shift_JIS bytes, position,
 * raw lane and sign data, link list and several look-ahead section records. The getters turn the
 * raw parts into caller-facing forms: names become Strings, while lane and sign data are passed to
 * NO_RTE_LANEINFO and NO_RTE_SIGN_INFO for conversion. The constructor leaves every reference
 * field null, so each getter checks for null first and returns null when the part was never filled
 * in.
 */
package jp.co.garmeno.pagidctrl.struct;

import jp.co.garmeno.pagidctrl.PAGuidanceInfo;

public class NO_RTE_INFO
{
	public  byte[]   crossName;			//交差点名称
	public  byte[]   crossKana;			//交差点読み
	public  byte[]   routeName;			//国道名称 //個別リンク用
	public  byte[]   routeKana;			//国道読み
	public  int      distance;			//接続リンクまでの距離
	public  int nextPointIntersectionType;	//接続点更新フラグ
											//0:通常の交差点以外 1:並行する交差点無し交差点
											//2:併走する交差点有り交差点
											//10: JCT(分岐)
											//20: JCT(合流)
											//30: EX(出口)
	public double latitude;				//緯度
	public double longitude;			//経度
	public  NO_RTE_LANEINFO   laneInfo;			// 車線情報
	public  NO_RTE_SIGN_INFO  signInfo;			//標識情報
	public  PAGID_POI_INFO  nextPOIInfo;			//案内ポイント情報
	public  int nextPOIDistance;		//案内ポイントまでの距離(m)
	public  PAGID_ADF_LINK[] adfLinks;		//順すめリンクデータ
	public  int adfLinksLen;			//順すめリンクデータ数
	public  int meshNo;				//メッシュＮｏ２
	public  int startNode;			//スタートノード番号
	public  int endNode;				//エンドノード番号
	public  double   distanceFromStart;	//交差点先頭からの距離
	public  int isCrossData;			//案内交差点に接続リンクが変わった⇒true
	public  int isNowLoationUpdate;		//左右判定・
	public  PAGID_SECTIONINFO nextTunnelInfo;		//トンネル案内情報
	public  PAGID_NOWEXTINFO nowPosExtInfo;			//拡張情報
	public  PAGID_SECTIONINFO nextRailwayInfo;		//踏み切り
	public  PAGID_SECTIONINFO nextStopInfo;			//右折待ち
	public  PAGID_SPEEDINFO nextSpeedInfo;			//スピード
	public  PAGID_POINTINFO nextZone30Info;			//ゾーン30
	public  byte[] nextStaticReg;		//重要道路
	
	public  NO_RTE_INFO( )
	{
		try
		{
			distance = 0;
			nextPointIntersectionType = 0;
			// Coordinates start at 999999 rather than zero, so a fresh instance cannot be mistaken
			// for one placed at latitude 0, longitude 0.
			latitude = 999999;
			longitude = 999999;
			crossName = null;
			crossKana = null;
			routeName = null;
			routeKana = null;
			
			laneInfo = null;
			signInfo = null;
			nextPOIInfo = null;
			nextPOIDistance = 0;
			
			adfLinks = null;
			adfLinksLen = 0;
			meshNo = 0;
			startNode = 0;
			endNode = 0;
			
			distanceFromStart = 0;
			
			
			isCrossData = 0;
			
			isNowLoationUpdate = 0;
			nextTunnelInfo = null;			//トンネル案内情報
			nowPosExtInfo = null;			//拡張情報
			nextRailwayInfo = null;			//踏切情報
			nextStopInfo = null;			//右折待ち情報
			nextSpeedInfo = null;			//スピード情報
			nextZone30Info = null;			//ゾーン30情報
			nextStaticReg = null;			//重要道路
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Decodes crossKana as Shift_JIS. Null or empty bytes, a decoding exception and
	 * OutOfMemoryError all return null, so a caller cannot tell an absent reading from a failed
	 * one.
	 */
	public  String getCrossKana(){
		if(this.crossKana == null || this.crossKana.length == 0){
			return null;
		}
		try {
			return new String(this.crossKana , "Shift_JIS");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same decoding and null rules as getCrossKana, applied to crossName.
	 */
	public  String getCrossName(){
		if(this.crossName == null || this.crossName.length == 0){
			return null;
		}
		try {
			return new String(this.crossName , "Shift_JIS");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null when no lane data was set; otherwise NO_RTE_LANEINFO builds a new converted
	 * object, which can itself be null for a lane count of zero or less.
	 */
	public  PAGuidanceInfo.PAGID_GUIDEINFO_LANEINFO getLaneInfo(){
		if(this.laneInfo == null){
			return null;
		}
		return this.laneInfo.getLaneInfo();
	}
	
	/**
	 * Same decoding and null rules as getCrossKana, applied to routeKana.
	 */
	public  String getRouteKana(){
		if(this.routeKana == null || this.routeKana.length == 0){
			return null;
		}
		try {
			return new String(this.routeKana , "Shift_JIS");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same decoding and null rules as getCrossKana, applied to routeName.
	 */
	public  String getRouteName(){
		if(this.routeName == null || this.routeName.length == 0){
			return null;
		}
		try {
			return new String(this.routeName , "Shift_JIS");
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null when no sign data was set; otherwise builds a fresh PAGID_GUIDANCE_SIGN_INFO
	 * each call.
	 */
	public  PAGID_GUIDANCE_SIGN_INFO getSignInfo(){
		if(this.signInfo == null){
			return null;
		}
		return this.signInfo.getSignInfo();
	}
	
}
