/*
 * Holds one computed route as a mix of raw little-endian byte blocks and already-decoded arrays,
 * and exposes them through count and at-index accessors that return null, 0 or false instead of
 * throwing. Binary blocks (search request, pass points, car data, fuel settings, static avoidance
 * areas, 3D coordinates) are decoded again on every call with ByteBuffer at fixed record sizes.
 * Goal and pass coordinates and the fuel and CO2 figures come from the four JNI methods at the
 * end. Most methods catch Throwable, print the stack trace and return a neutral value, so a
 * failure looks the same as an empty result. The constructor and close() both go through init(),
 * and copy() duplicates byte arrays and strings but shares most struct elements.
 */
package jp.co.garmeno.pagidctrl;

import java.io.Closeable;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;

import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_CRD3D_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_LOCATION;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_CARINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_POINT;
import jp.co.garmeno.pagidctrl.struct.PAGID_RTECALC_REQUEST;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEED_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_STREG_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_TRF_RECVTIME;

/**
 * 高精度経路情報
 *
 * <p><b>高精度経路情報</b>を保持するクラスです.
 * <p> <b>高精度経路情報</b> を取得する為のインタフェースを提供します.
 *
 * @exclude
 */
public class PARouteInfo implements Closeable, Serializable{
	/**
	 * Fixed so that serialized instances keep deserializing after recompiles, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 5553124509640279778L;
	static final int MIN_SERIALIZE_BUF_SIZE = 512000;//512KB
	/**
	 * Exact number of 236-byte pass-point slots that getPassPoints requires in passInfo; with
	 * integer division, lengths from 3540 to 3775 bytes pass the check.
	 */
	private static final int PAGID_PASS_MAX_NUM		= 15;

	/**
	 * パラメータ情報
	 *
	 * <p>経路探索要求パラメータ
	 * @see PAGID_RTECALC_REQUEST
	 */
	public byte[] paramInfo;

	/**
	 * 経由地情報
	 */
	public byte[] passInfo;

	/**
	 * 車両情報
	 *
	 * @see PAGID_RTECALC_CARINFO
	 */
	public byte[] carInfo;


	/**
	 * 燃費変換設定情報
	 */
	public byte[] fuelCond;

	/**
	 * ルートデータ
	 */
	public byte[] routeData;

	/**
	 * ルートガイド情報
	 */
	public byte[] routeGuide;

	/**
	 * ルート有料道路情報
	 */
	public byte[] routeToll;

	/**
	 * ルート渋滞情報
	 */
	public byte[] routeJam;

	/**
	 * サービスエリア情報
	 */
	public byte[] sapaInfo;

	/**
	 * 残り時間等情報
	 */
	public byte[] accInfoView;

	/**
	 * ルートバージョン文字列
	 */
	public String routeVer;

	/**
	 * 受信時刻
	 */
	public Date recvDate;

	/**
	 * ルートトータル時間
	 */
	public int totalTime;

	/**
	 * ルートトータル距離
	 */
	public int totalDistance;

	/**
	 * ETC料金
	 */
	public int tollEtc;

	/**
	 * フル料金
	 */
	public int tollFull;

	/**
	 * 有料道路入口名称
	 *
	 * <p>null の場合あり
	 */
	public String tollEntryName;

	/**
	 * 有料道路出口名称
	 *
	 * <p>null の場合あり
	 */
	public String tollExitName;

	/**
	 * 要求タイプ
	 */
	public String requestType;

	/**
	 * ルート渋滞情報詳細情報
	 */
	public String routeJamInfoDetail;

	/**
	 * 規制情報
	 */
	public byte[] routeReg;

	/**
	 * 規制区間情報詳細情報
	 */
	public String routeRegInfoDetail;

	/**
	 * コースID
	 */
	public int rawCourceID;

	/**
	 * 経路情報
	 *
	 * @see PARoutePoint
	 */
	protected PARoutePoint[] detailPoints;

	/**
	 * カメラ情報
	 *
	 * <p><b>PAAccPointInfo</b> 配列を保持しています.
	 * @see PAAccPointInfo
	 */
	protected PAAccPointInfo[] accPoints;

	/**
	 * 渋滞情報
	 *
	 * <p><b>PAGID_GUIDEINFO_JAMINFO</b> 構造体配列を保持しています.
	 * @see PAGID_GUIDEINFO_JAMINFO
	 */
	protected PAGID_GUIDEINFO_JAMINFO[] jamPoints;

	/**
	 * 規制区間情報
	 *
	 * <p><b>PAGID_GUIDEINFO_REGINFO</b> 構造体配列を保持しています.
	 * @see PAGID_GUIDEINFO_REGINFO
	 */
	protected PAGID_GUIDEINFO_REGINFO[] regPoints;

	/**
	 * 交通情報受信時刻
	 *
	 * <p><b>PAGID_TRF_RECVTIME</b> 構造体を保持しています.
	 * @see PAGID_TRF_RECVTIME
	 */
	protected PAGID_TRF_RECVTIME recvTrfDate;

	/**
	 * ルートリンク情報
	 */
	protected byte[] linkData;

	/**
	 * ADFリンク情報
	 *
	 * <p><b>PAGID_ADF_LINK</b> 構造体配列を保持しています.
	 * @see PAGID_ADF_LINK
	 */
	protected PAGID_ADF_LINK[] adfLinks;

	/**
	 * 再計算時ルート情報
	 */
	protected byte[] recalcData;

	/**
	 * 停止区間情報
	 */
	protected PAGID_SECTIONINFO[] stopSections;

	/**
	 * 鉄道情報
	 */
	protected PAGID_SECTIONINFO[] railSections;

	/**
	 * トンネル区間情報
	 */
	protected PAGID_SECTIONINFO[] tunnelSections;

	/**
	 * 速度規制区間情報
	 */
	protected PAGID_SPEED_SECTIONINFO[] speedSections;

	/**
	 * ゾーン30区間情報
	 */
	protected PAGID_SECTIONINFO[] zone30Sections;
	/**
	 * 静的回避エリア情報
	 *
	 * <p><b>PAGID_STREG_INFO</b> 形式のバイナリで保持しています.
	 * @see PAGID_STREG_INFO
	 */
	protected byte[] staticReg;

	/**
	 * 3次元データ
	 *
	 * <p><b>PAGID_CRD3D_INFO</b> 形式のバイナリで保持しています.
	 * @see PAGID_CRD3D_INFO
	 */
	protected byte[] crd3dInfo;

	/**
	 * デフォルトコンストラクタ
	 */
	public PARouteInfo(){
		// init() leaves every reference null; accPoints then gets an empty array instead. A fresh
		// instance therefore differs from one that has been closed, where accPoints is null again,
		// though getAccPointNum returns 0 in both cases.
		try {
			init();
			accPoints = new PAAccPointInfo[0];
		} catch(Throwable t){
			t.printStackTrace();
		}
	}

	/*
	 * メンバオブジェクトの初期化
	 */
	private void init()
	{
		// Resets every reference field to null and the four totals to 0. rawCourceID is not among
		// the fields assigned here, so it keeps its value after close().
		try{
			paramInfo = null;
			passInfo = null;
			carInfo = null;
			fuelCond = null;
			routeData = null;
			routeGuide = null;
			routeToll = null;
			routeJam = null;
			sapaInfo = null;
			accInfoView = null;
			routeVer = null;
			recvDate = null;

			totalTime = 0;
			totalDistance = 0;
			tollEtc = 0;
			tollFull = 0;

			tollEntryName = null;
			tollExitName = null;
			requestType = null;

			routeJamInfoDetail = null;
			routeReg = null;
			routeRegInfoDetail = null;

			detailPoints = null;
			accPoints = null;
			jamPoints = null;
			regPoints = null;
			recvTrfDate = null;

			linkData = null;
			adfLinks = null;
			recalcData = null;

			stopSections = null;
			railSections = null;
			tunnelSections = null;
			speedSections = null;
			zone30Sections = null;

			staticReg = null;
			crd3dInfo = null;
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	// Route情報から文字列のnull変換を行う
	private void routePointBlankToNull(PARoutePoint route)
	{
		// Applied only to copies handed out by getPointAtIndex, so the points stored in
		// detailPoints keep their original strings. Nine string fields pass through
		// PAGidCtrlUtils.blankToNull; any failure is printed and leaves the remaining fields as
		// they were.
		try{
			route.crossName = PAGidCtrlUtils.blankToNull(route.crossName);
			route.crossKana = PAGidCtrlUtils.blankToNull(route.crossKana);
			route.routeName = PAGidCtrlUtils.blankToNull(route.routeName);
			route.routeKana = PAGidCtrlUtils.blankToNull(route.routeKana);
			route.destinationName = PAGidCtrlUtils.blankToNull(route.destinationName);
			route.destinationKana = PAGidCtrlUtils.blankToNull(route.destinationKana);
			route.sapaDetail = PAGidCtrlUtils.blankToNull(route.sapaDetail);
			route.illustrationName = PAGidCtrlUtils.blankToNull(route.illustrationName);
			route.crossVoiceFileName = PAGidCtrlUtils.blankToNull(route.crossVoiceFileName);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * クローズ
	 *
	 */
	@Override
	public void close()
	{
		// Releases references by nulling them through init(), so the same instance can be refilled
		// afterwards. Unlike after construction, accPoints ends up null.
		init();
	}

	/**
	 * コピー
	 */
	PARouteInfo copy()
	{
		try{
			// Each byte array and string is copied into new storage, but a null or zero-length
			// source becomes null in the copy rather than an empty value. Any exception, for
			// example from a null element in detailPoints, makes the whole method return null
			// instead of a partial copy.
			PARouteInfo dest = new PARouteInfo();

			//paramInfo;
			if(this.paramInfo != null && this.paramInfo.length != 0){
				byte[] srcParamInfo = this.paramInfo;
				byte[] destParamInfo = new byte[srcParamInfo.length];
				System.arraycopy(srcParamInfo, 0, destParamInfo, 0, srcParamInfo.length);
				dest.paramInfo =  destParamInfo;
			}else{
				dest.paramInfo =  null;
			}
			//passInfo;
			if(this.passInfo != null && this.passInfo.length != 0){
				byte[] srcPassInfo = this.passInfo;
				byte[] destPassInfo = new byte[srcPassInfo.length];
				System.arraycopy(srcPassInfo, 0, destPassInfo, 0, srcPassInfo.length);
				dest.passInfo = destPassInfo;
			}else{
				dest.passInfo =  null;
			}
			//carInfo;
			if(this.carInfo != null && this.carInfo.length != 0){
				byte[] srcCarInfo = this.carInfo;
				byte[] destCarInfo = new byte[srcCarInfo.length];
				System.arraycopy(srcCarInfo, 0, destCarInfo, 0, srcCarInfo.length);
				dest.carInfo = destCarInfo;
			}else{
				dest.carInfo =  null;
			}
			//fuelCond;
			if(this.fuelCond != null && this.fuelCond.length != 0){
				byte[] srcFuelCond = this.fuelCond;
				byte[] destFuelCond = new byte[srcFuelCond.length];
				System.arraycopy(srcFuelCond, 0, destFuelCond, 0, srcFuelCond.length);
				dest.fuelCond = destFuelCond;
			}else{
				dest.fuelCond =  null;
			}
			//routeData;
			if(this.routeData != null && this.routeData.length != 0){
				byte[] srcRouteData = this.routeData;
				byte[] destRouteData = new byte[srcRouteData.length];
				System.arraycopy(srcRouteData, 0, destRouteData, 0, srcRouteData.length);
				dest.routeData = destRouteData;
			}else{
				dest.routeData =  null;
			}
			//routeGuide;
			if(this.routeGuide != null && this.routeGuide.length != 0){
				byte[] srcRouteGuide = this.routeGuide;
				byte[] destRouteGuide = new byte[srcRouteGuide.length];
				System.arraycopy(srcRouteGuide, 0, destRouteGuide, 0, srcRouteGuide.length);
				dest.routeGuide = destRouteGuide;
			}else{
				dest.routeGuide =  null;
			}
			//routeToll;
			if(this.routeToll != null && this.routeToll.length != 0){
				byte[] srcRouteToll = this.routeToll;
				byte[] destRouteToll = new byte[srcRouteToll.length];
				System.arraycopy(srcRouteToll, 0, destRouteToll, 0, srcRouteToll.length);
				dest.routeToll = destRouteToll;
			}else{
				dest.routeToll =  null;
			}
			//routeJam;
			if(this.routeJam != null && this.routeJam.length != 0){
				byte[] srcRouteJam = this.routeJam;
				byte[] destRouteJam = new byte[srcRouteJam.length];
				System.arraycopy(srcRouteJam, 0, destRouteJam, 0, srcRouteJam.length);
				dest.routeJam = destRouteJam;
			}else{
				dest.routeJam =  null;
			}
			//sapaInfo;
			if(this.sapaInfo != null && this.sapaInfo.length != 0){
				byte[] srcSapaInfo = this.sapaInfo;
				byte[] destSapaInfo = new byte[srcSapaInfo.length];
				System.arraycopy(srcSapaInfo, 0, destSapaInfo, 0, srcSapaInfo.length);
				dest.sapaInfo = destSapaInfo;
			}else{
				dest.sapaInfo =  null;
			}

			//accInfoView;
			if(this.accInfoView != null && this.accInfoView.length != 0){
				byte[] srcAccInfoView = this.accInfoView;
				byte[] destAccInfoView = new byte[srcAccInfoView.length];
				System.arraycopy(srcAccInfoView, 0, destAccInfoView, 0, srcAccInfoView.length);
				dest.accInfoView = destAccInfoView;
			}else{
				dest.accInfoView =  null;
			}
			//routeVer;
			if(this.routeVer != null && this.routeVer.length() != 0){
				// copyValueOf builds a new String from the character array, so the copy does not
				// share the source instance.
				dest.routeVer = String.copyValueOf(this.routeVer.toCharArray());
			}else{
				dest.routeVer =  null;
			}
			//recvDate;
			if(this.recvDate != null){
				// Builds a separate Date at the same millisecond, so changing one instance's
				// recvDate does not affect the other.
				Date newDate = new Date();
				newDate.setTime(this.recvDate.getTime());
				dest.recvDate = newDate;
			}else{
				dest.recvDate = null;
			}
			//totalTime;
			dest.totalTime = this.totalTime;
			//totalDistance;
			dest.totalDistance = this.totalDistance;
			//tollEtc;
			dest.tollEtc = this.tollEtc;
			//tollFull;
			dest.tollFull = this.tollFull;

			//tollEntryName;
			if(this.tollEntryName != null && this.tollEntryName.length() != 0){
				dest.tollEntryName = String.copyValueOf(this.tollEntryName.toCharArray());
			}else{
				dest.tollEntryName =  null;
			}
			//tollExitName;
			if(this.tollExitName != null && this.tollExitName.length() != 0){
				dest.tollExitName = String.copyValueOf(this.tollExitName.toCharArray());
			}else{
				dest.tollExitName =  null;
			}
			//requestType;
			if(this.requestType != null && this.requestType.length() != 0){
				dest.requestType = String.copyValueOf(this.requestType.toCharArray());
			}else{
				dest.requestType =  null;
			}
			//rawCourceID;
			dest.rawCourceID = this.rawCourceID;
			//routeJamInfoDetail;
			if(this.routeJamInfoDetail != null && this.routeJamInfoDetail.length() != 0){
				dest.routeJamInfoDetail = String.copyValueOf(this.routeJamInfoDetail.toCharArray());
			}else{
				dest.routeJamInfoDetail =  null;
			}
			//routeReg;
			if(this.routeReg != null && this.routeReg.length != 0){
				byte[] srcRouteReg = this.routeReg;
				byte[] destRouteReg = new byte[srcRouteReg.length];
				System.arraycopy(srcRouteReg, 0, destRouteReg, 0, srcRouteReg.length);
				dest.routeReg = destRouteReg;
			}else{
				dest.routeReg =  null;
			}
			//routeRegInfoDetail;
			if(this.routeRegInfoDetail != null && this.routeRegInfoDetail.length() != 0){
				dest.routeRegInfoDetail = String.copyValueOf(this.routeRegInfoDetail.toCharArray());
			}else{
				dest.routeRegInfoDetail =  null;
			}
			//detailPoints;
			if(this.detailPoints != null && this.detailPoints.length != 0){
				// Only detailPoints is copied element by element via PARoutePoint.copy(). The
				// other struct arrays below get a new array holding the same element references.
				int numOfPoint = this.detailPoints.length;
				PARoutePoint[] destRoutePoint = new PARoutePoint[numOfPoint];
				for(int i=0; i<numOfPoint; i++){
					destRoutePoint[i] = this.detailPoints[i].copy();
				}
				dest.detailPoints = destRoutePoint;
			}else{
				dest.detailPoints =  null;
			}
			//accPoints;
			if(this.accPoints != null && this.accPoints.length != 0){
				PAAccPointInfo[] destPAAccInfo = new PAAccPointInfo[this.accPoints.length];
				// arraycopy on an object array copies references, so both instances share the same
				// PAAccPointInfo objects.
				System.arraycopy(this.accPoints, 0, destPAAccInfo, 0, this.accPoints.length);
				dest.accPoints = destPAAccInfo;
			}else{
				dest.accPoints =  null;
			}
			//jamPoints;
			if(this.jamPoints != null && this.jamPoints.length != 0){
				PAGID_GUIDEINFO_JAMINFO[] destPAJamInfo = new PAGID_GUIDEINFO_JAMINFO[this.jamPoints.length];
				System.arraycopy(this.jamPoints, 0, destPAJamInfo, 0, this.jamPoints.length);
				dest.jamPoints = destPAJamInfo;
			}else{
				dest.jamPoints =  null;
			}
			//regPoints;
			if(this.regPoints != null && this.regPoints.length != 0){
				PAGID_GUIDEINFO_REGINFO[] destPAregInfo = new PAGID_GUIDEINFO_REGINFO[this.regPoints.length];
				System.arraycopy(this.regPoints, 0, destPAregInfo, 0, this.regPoints.length);
				dest.regPoints = destPAregInfo;
			}else{
				dest.regPoints =  null;
			}
			//recvTrfDate;
			if(this.recvTrfDate != null){
				// Only hour and min are carried over into the new PAGID_TRF_RECVTIME.
				PAGID_TRF_RECVTIME destPagidTrfRecvTime = new PAGID_TRF_RECVTIME();
				destPagidTrfRecvTime.hour = this.recvTrfDate.hour;
				destPagidTrfRecvTime.min = this.recvTrfDate.min;
				dest.recvTrfDate = destPagidTrfRecvTime;
			}else{
				dest.recvTrfDate = null;
			}
			//linkData;
			if(this.linkData != null && this.linkData.length != 0){
				byte[] srcLinkData = this.linkData;
				byte[] destLinkData = new byte[srcLinkData.length];
				System.arraycopy(srcLinkData, 0, destLinkData, 0, srcLinkData.length);
				dest.linkData = destLinkData;
			}else{
				dest.linkData =  null;
			}
			//adfLinks;
			if(this.adfLinks != null && this.adfLinks.length != 0){
				PAGID_ADF_LINK[] destAdfLinks = new PAGID_ADF_LINK[this.adfLinks.length];
				System.arraycopy(this.adfLinks, 0, destAdfLinks, 0, this.adfLinks.length);
				dest.adfLinks = destAdfLinks;
			}else{
				dest.adfLinks =  null;
			}
			//recalcData;
			if(this.recalcData != null && this.recalcData.length != 0){
				byte[] srcReCalcData = this.recalcData;
				byte[] destReCalcData = new byte[srcReCalcData.length];
				System.arraycopy(srcReCalcData, 0, destReCalcData, 0, srcReCalcData.length);
				dest.recalcData = destReCalcData;
			}else{
				dest.recalcData =  null;
			}
			//stopSections;
			if(this.stopSections != null && this.stopSections.length != 0){
				PAGID_SECTIONINFO[] destSectionInfoArray = new PAGID_SECTIONINFO[this.stopSections.length];
				System.arraycopy(this.stopSections, 0, destSectionInfoArray, 0, this.stopSections.length);
				dest.stopSections = destSectionInfoArray;
			}else{
				dest.stopSections =  null;
			}
			//railSections;
			if(this.railSections != null && this.railSections.length != 0){
				PAGID_SECTIONINFO[] destRailInfoArray = new PAGID_SECTIONINFO[this.railSections.length];
				System.arraycopy(this.railSections, 0, destRailInfoArray, 0, this.railSections.length);
				dest.railSections = destRailInfoArray;
			}else{
				dest.railSections =  null;
			}
			//tunnelSections;
			if(this.tunnelSections != null && this.tunnelSections.length != 0){
				PAGID_SECTIONINFO[] destTunelInfoArray = new PAGID_SECTIONINFO[this.tunnelSections.length];
				System.arraycopy(this.tunnelSections, 0, destTunelInfoArray, 0, this.tunnelSections.length);
				dest.tunnelSections = destTunelInfoArray;
			}else{
				dest.tunnelSections =  null;
			}
			//speedSections;
			if(this.speedSections != null && this.speedSections.length != 0){
				PAGID_SPEED_SECTIONINFO[] destSpeedSectionInfoArray = new PAGID_SPEED_SECTIONINFO[this.speedSections.length];
				System.arraycopy(this.speedSections, 0, destSpeedSectionInfoArray, 0, this.speedSections.length);
				dest.speedSections = destSpeedSectionInfoArray;
			}else{
				dest.speedSections =  null;
			}
			//zone30Sections;
			if(this.zone30Sections != null && this.zone30Sections.length != 0){
				PAGID_SECTIONINFO[] destZone30SectionInfoArray = new PAGID_SECTIONINFO[this.zone30Sections.length];
				System.arraycopy(this.zone30Sections, 0, destZone30SectionInfoArray, 0, this.zone30Sections.length);
				dest.zone30Sections = destZone30SectionInfoArray;
			}else{
				dest.zone30Sections =  null;
			}
			//staticReg;
			if(this.staticReg != null && this.staticReg.length != 0){
				byte[] srcStaticReg = this.staticReg;
				byte[] destStaticReg = new byte[srcStaticReg.length];
				System.arraycopy(srcStaticReg, 0, destStaticReg, 0, srcStaticReg.length);
				dest.staticReg = destStaticReg;
			}else{
				dest.staticReg =  null;
			}
			//crd3dInfo;
			if(this.crd3dInfo != null && this.crd3dInfo.length != 0)
			{
				byte[] srcCrd3dInfo = this.crd3dInfo;
				byte[] destCrd3dInfo = new byte[srcCrd3dInfo.length];
				System.arraycopy(srcCrd3dInfo, 0, destCrd3dInfo, 0, srcCrd3dInfo.length);
				dest.crd3dInfo = destCrd3dInfo;
			}else{
				dest.crd3dInfo = null;
			}

			return dest;
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * ADFデータバージョン情報取得
	 *
	 * @return ADFデータバージョンStringを返す（空文字の場合はnull）
	 */
	public String getADFDataVersion()
	{
		String ret = null;
		try{
			// An empty string from the native side becomes null. A null return makes equals()
			// throw, which is caught, so the result is null as well.
			String version = nativeGetADFDataVersion();
			if(version.equals("")){
				return ret;
			}
			ret = version;
		}catch(Throwable t){
			t.printStackTrace();
		}
		return ret;
	}

	/**
	 * ADFリンク情報の取得
	 *
	 * @param index 要求順番号
	 * @return ADFリンク情報
	 */
	public PAGID_ADF_LINK getADFInfoAtIndex(int index)
	{
		// Same guard pattern as the other section getters: null storage, a negative index or an
		// index at or past the length all give null. The stored element itself is returned, not a
		// copy, so callers that modify it change this route.
		try{
			if(adfLinks == null){
				return null;
			}

			if(index < 0){
				return null;
			}

			if(adfLinks.length <= index){
				return null;
			}

			return adfLinks[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * ADFリンク情報数の取得
	 *
	 * @return ADFリンク情報数
	 */
	public int getADFInfoNum()
	{
		try{
			if(adfLinks == null){
				return 0;
			}

			return adfLinks.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 * 再計算時ルート情報の取得
	 *
	 * @return 再計算時ルート情報
	 */
	public byte[] getReCalcTime()
	{
		// Returns the internal array itself; writes by the caller change this object's state.
		return recalcData;
	}

	/**
	 * ルートリンクの取得
	 *
	 * @return ルートリンク
	 */
	public byte[] getRouteLink()
	{
		return linkData;
	}


	/**
	 * ルートポイント情報の取得
	 *
	 * @param index 要求順番号
	 * @return ルート情報をPARoutePointオブジェクトとして返す
	 */
	public PARoutePoint getPointAtIndex(int index)
	{
		try{
			if(detailPoints == null){
				return null;
			}

			if(index < 0){
				return null;
			}

			if(detailPoints.length <= index){
				return null;
			}

			// Works on a copy so that the blank-to-null conversion never alters the stored point.
			PARoutePoint ret = detailPoints[index].copy();

			routePointBlankToNull(ret);

			return ret;
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * ルートポイント数の取得
	 *
	 * @return ルートポイント数
	 */
	public int getPointNum()
	{
		try{
			if(detailPoints == null){
				return 0;
			}

		    return detailPoints.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @return 停止区間情報数を返す
	 */
	public int getStopInfoNum()
	{
		// A null section array counts as 0 entries; the same rule applies to the rail, tunnel,
		// speed and zone-30 counts below.
		try{
			if(stopSections == null){
			    return 0;
			}else{
			    return stopSections.length;
			}
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @param index
	 * @return Stop情報を返す<br>
	 */
	public PAGID_SECTIONINFO getStopInfoAtIndex(int index)
	{
		try{
			if(stopSections == null){
				return null;
			}

			if(index < 0){
				return null;
			}

			if(stopSections.length <= index){
				return null;
			}

			return stopSections[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @return 鉄道情報数を返す<br>
	 */
	public int getRailwayInfoNum()
	{
		try{
			if(railSections == null){
				return 0;
			}else{
				return railSections.length;
			}
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @param index
	 * @return 鉄道情報
	 */
	public PAGID_SECTIONINFO getRailwayInfoAtIndex(int index)
	{
		try{
			if(railSections == null)
			{
				return null;
			}

			if(index < 0){
				return null;
			}

			if(railSections.length <= index){
				return null;
			}

			return railSections[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @return トンネル情報数を返す<br>
	 */
	public int getTunnelInfoNum()
	{
		try{
			if(tunnelSections == null){
				return 0;
			}else{
				return tunnelSections.length;
			}
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @param index
	 * @return トンネル情報<br>
	 */
	public PAGID_SECTIONINFO getTunnelInfoAtIndex(int index)
	{
		try{
			if(tunnelSections == null)
			{
				return null;
			}

			if(index < 0){
				return null;
			}

			if(tunnelSections.length <= index){
				return null;
			}

			return tunnelSections[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @return 速度規制情報数を返す<br>
	 */
	public int getSpeedInfoNum()
	{
		try{
			if(speedSections == null){
				return 0;
			}

			return speedSections.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @param index
	 * @return 速度規制情報
	 */
	public PAGID_SPEED_SECTIONINFO getSpeedInfoAtIndex(int index)
	{
		try{
			if(speedSections == null)
			{
				return null;
			}

			if(index < 0){
				return null;
			}

			if(speedSections.length <= index){
				return null;
			}

			return speedSections[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 *
	 * @return ゾーン30情報数を返す<br>
	 */
	public int getZone30InfoNum()
	{
		try{
			if(zone30Sections == null){
				return 0;
			}

			return zone30Sections.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @param index
	 * @return ゾーン30情報
	 */
	public PAGID_SECTIONINFO getZone30InfoAtIndex(int index)
	{
		try{
			if(zone30Sections == null)
			{
				return null;
			}

			if(index < 0){
				return null;
			}

			if(zone30Sections.length <= index){
				return null;
			}

			return zone30Sections[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * ユーザー設定地点取得
	 *
	 * @param index 0:目的地、1以上:経由地番号
	 * @param point 取得した地点の格納先
	 * @return 取得できた場合true
	 */
	public boolean getUserSetPoint(int index, PAGID_LOCATION point)
	{
		// A null target gives false without touching anything.
		if(point == null){
			return false;
		}

		try{
			// Both coordinates are preset to 999999, the value this class treats as "not set". If
			// the lookup returns early, the caller's point keeps these values.
			point.longitude = 999999;
			point.latitude = 999999;

			// Index 0 selects the goal decoded from paramInfo. Index n ≥ 1 asks for pass slot n −
			// 1 in passInfo, so index 3 becomes native pointNo 2. Negative indexes give false.
			if(index != 0){
				if(index < 1){
					return false;
				}

				double[] tmpPoint = pagid_mng_get_passpoint(passInfo, (index - 1));

				if(tmpPoint == null){
					return false;
				}

				// The native result is read as [longitude, latitude]; an array shorter than two
				// elements throws, which ends in false.
				point.longitude = tmpPoint[0];
				point.latitude = tmpPoint[1];
			}else{
				double[] tmpPoint = pagid_mng_get_goalpoint(paramInfo);

				if(tmpPoint == null){
					return false;
				}

				point.longitude = tmpPoint[0];
				point.latitude = tmpPoint[1];
			}

			// A native result whose longitude equals the 999999 marker means the slot is empty, so
			// false is returned even though point was written.
			if(999999 == point.longitude){
				return false;
			}

			return true;
		}catch(Throwable t){
			t.printStackTrace();
			return false;
		}
	}

	/**
	 *
	 * @param index
	 * @return 渋滞情報<br>
	 */
	public PAGID_GUIDEINFO_JAMINFO getJamInfoAtIndex(int index){
		try{
			if(jamPoints == null){
				return null;
			}

			if(index < 0){
				return null;
			}

			if(jamPoints.length <= index){
				return null;
			}

			return jamPoints[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * 渋滞情報数
	 * @return int 渋滞情報数
	 */
	public int getJamInfoNum(){
		try{
			if(jamPoints == null){
				return 0;
			}
			return jamPoints.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 *
	 * @param index
	 * @return 道路規制情報<br>
	 */
	public PAGID_GUIDEINFO_REGINFO getRegInfoAtIndex(int index){
		try{
			if(regPoints == null){
				return null;
			}

			if(index < 0){
				return null;
			}

			if(regPoints.length <= index){
				return null;
			}

			return regPoints[index];
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}

	}

	/**
	 * 道路規制情報数
	 * @return int 道路規制情報数
	 */
	public int getRegInfoNum(){
		try{
			if(regPoints == null){
				return 0;
			}

		    return regPoints.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 * 使用燃料取得
	 * @return 燃料使用量
	 */
	public int getFuelConsumption(){
		try{
			if(routeGuide == null){
				return 0;
			}

			// Mode 0 asks the native side for fuel over the whole routeGuide block;
			// getCarbonDioxide uses mode 1 on the same data.
			int fuelCost = pagid_mng_get_fuel_carbon(0, routeGuide.length, routeGuide);

			// 変換データあり
			if(0 <= fuelCost){
				return fuelCost;
			}

			// 燃費変換条件が設定されている場合
			if(fuelCond != null && fuelCond[0] != 0){
				// A negative native result gives -1 only when fuel settings exist and their first
				// byte is non-zero; otherwise it gives 0. A zero-length fuelCond makes fuelCond[0]
				// throw, which is caught and also gives 0. Only Exception is caught here, so
				// Errors propagate.
				return -1;
			}

			// 燃費変換条件なし
			return 0;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 二酸化炭素排出量取得
	 * @return 二酸化炭素排出量
	 */
	public int getCarbonDioxide(){
		try{
			if(routeGuide == null){
				return 0;
			}

			// Same decision as getFuelConsumption: a native value ≥ 0 is returned, otherwise -1 or
			// 0 depending on the first byte of fuelCond.
			int carbonCost = pagid_mng_get_fuel_carbon(1, routeGuide.length, routeGuide);

			// 変換データあり
			if(0 <= carbonCost){
				return carbonCost;
			}

			// 燃費変換条件が設定されている場合
			if(fuelCond != null && fuelCond[0] != 0){
				return -1;
			}

			// 燃費変換条件なし
			return 0;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 燃費変換条件取得
	 * @return 燃費変換条件
	 */
	public String getFuelConsumptionConditions(){
		try{
			if(fuelCond == null){
				return null;
			}

			// Exactly 0x22 (34) bytes are accepted; any other length gives null.
			if(0x22 != fuelCond.length){
				return null;
			}

			ByteBuffer buf = ByteBuffer.wrap(fuelCond);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			byte[] tmp = new byte[0x22];

			buf.get(tmp);

			String ret = null;

			// A first byte of 0 means no text, so null is returned. Otherwise the bytes are
			// decoded with the platform default charset and cut at the first NUL, so "ABC\0\0…"
			// gives "ABC".
			if(tmp[0] != 0x00){
				ret = new String(tmp);
				String retArray[] = ret.split("\0");
				ret = retArray[0];
			}

			return ret;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 車両詳細情報取得
	 *
	 * @return 車両詳細情報
	 */
	public PAGID_RTECALC_CARINFO getCarDetail(){
		try{
			if(carInfo == null){
				return null;
			}

			// The block must be exactly 24 bytes. Five ints are read (20 bytes), and the last 4
			// bytes are not read.
			if(24 != carInfo.length){
				return null;
			}

			PAGID_RTECALC_CARINFO param = new PAGID_RTECALC_CARINFO();
			ByteBuffer buf = ByteBuffer.wrap(carInfo);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			// 有料道路区分
			param.tollKind = buf.getInt();
			// 車幅
			param.width = buf.getInt();
			// 車高
			param.height = buf.getInt();
			// 重量
			param.weight = buf.getInt();
			// 積載量
			param.capacity = buf.getInt();

			return param;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the stored traffic receive time into the caller's object and returns true. It returns
	 * false, leaving date unchanged, when either the argument or recvTrfDate is null.
	 */
	public boolean getTrfRecvTime(PAGID_TRF_RECVTIME date){
		try{
			if(date != null && this.recvTrfDate != null){
				date.hour = this.recvTrfDate.hour;
				date.min = this.recvTrfDate.min;
				return true;

			}
		}catch(Throwable t){
			t.printStackTrace();
		}
		return false;
	}

	/**
	 * カメラ情報数
	 * @return int カメラ情報数
	 */
	public int getAccPointNum(){
		try{
			if(accPoints == null){
				return 0;
			}

			return accPoints.length;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 * カメラ情報取得
	 * @param index 要求順番号
	 * @return PAAccPointInfo カメラ情報
	 */
	public PAAccPointInfo getAccPointAtIndex(int index){
		try{
			if(accPoints == null){
				return null;
			}
			if(index < 0){
				return null;
			}
			if(accPoints.length <= index){
				return null;
			}
			// The stored entry is copied before its detail string goes through blankToNull, so
			// accPoints itself is not modified.
			PAAccPointInfo ret = accPoints[index].copy();
			ret.detail = PAGidCtrlUtils.blankToNull(ret.detail);
			return ret;
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}

	}

	/**
	 * 経由地ポイント取得
	 *
	 * @return ArrayList<PAGID_RTECALC_POINT> ポイント配列
	 */
	public ArrayList<PAGID_RTECALC_POINT> getPassPoints(){
		try{
			// バイナリ変換
			if(passInfo == null){
				return null;
			}

			// Each slot is 236 bytes: three doubles (24), two ints (8) and six 34-byte strings
			// (204). Anything other than exactly 15 whole slots gives null.
			int passNumOfarray = passInfo.length/(236);
			if(passNumOfarray != PAGID_PASS_MAX_NUM) {
				return null;
			}

			ArrayList<PAGID_RTECALC_POINT> ret = new ArrayList<PAGID_RTECALC_POINT>();
			ByteBuffer buf = ByteBuffer.wrap(passInfo);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			int offset = 0;
			for(int i=0; i < passNumOfarray; i++){
				PAGID_RTECALC_POINT element = new PAGID_RTECALC_POINT();
				// 緯度（Degree単位）
				element.latitude = buf.getDouble();
				// A latitude of 999999 marks an unused slot. The position jumps to the start of
				// the next 236-byte slot, and nothing is added to the list. The returned list
				// therefore holds only set slots, and its indexes need not match slot numbers.
				if(999999 == element.latitude){
					// 未設定の経由地は次の要素へ読み飛ばす
					offset += 236;
					((Buffer) buf).position(offset);
				}else{
					// 経度（Degree単位）
					element.longitude = buf.getDouble();
					// 探索範囲
					element.range = buf.getDouble();
					// 方向
					element.attitude = buf.getInt();
					// 道路種別
					element.side = buf.getInt();

					// Six fixed 34-byte strings; each is null when its first byte is 0, else it is
					// cut at the first NUL. After them, exactly 236 bytes of the slot have been
					// consumed.
					for(int j=0; j<6; j++){
						byte [] tmp = new byte[0x22];

						buf.get(tmp);

						if(tmp[0] != 0x00){
							String rettmpStr = new String(tmp);
							String retArray[] = rettmpStr.split("\0");
							element.condition[j] = retArray[0];
						}else{
							element.condition[j] = null;
						}
					}
					// The buffer is already at this offset after a full read; offset is kept in
					// step so that a later skip lands on the next slot boundary.
					offset += 236;
					ret.add(element);
				}
			}

			return ret;
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * 経路探索パラメータ取得
	 *
	 * @param param 経路探索パラメータの格納先
	 */
	public void getRouteRequest(PAGID_RTECALC_REQUEST param){
		// param must be non-null. A null param makes the first access throw, which is only
		// printed. A null paramInfo leaves param untouched.
		try{
			if(paramInfo == null){
				return;
			}

			// Layout read in order: start point (236 bytes, same shape as a pass slot) at 0, goal
			// point at 236, useSmartIC at 472, direction at 476, eleven ints from 484, baseTime at
			// 528, ADFEnable at 536, eight reserved ints, useMultipleRoute at 572, condition at
			// 576, six strings at 580 and ext_reg at 784. The whole record is 886 bytes. A shorter
			// block throws part-way and leaves param partly filled.
			ByteBuffer buf = ByteBuffer.wrap(paramInfo);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			// 出発地
			if(param.startPoint == null){
				param.startPoint = new PAGID_RTECALC_POINT();
			}
			// 緯度（Degree単位）
			param.startPoint.latitude = buf.getDouble();
			// 経度（Degree単位）
			param.startPoint.longitude = buf.getDouble();
			// 探索範囲
			param.startPoint.range = buf.getDouble();
			// 方向
			param.startPoint.attitude = buf.getInt();
			// 道路種別
			param.startPoint.side = buf.getInt();
			// An existing condition array is reused and only created when null; a caller-supplied
			// array shorter than 6 throws at the loop below.
			if(param.startPoint.condition == null)
			{
				param.startPoint.condition = new String[6];
			}
			for(int i=0; i<6; i++){
				byte [] tmp = new byte[0x22];

				buf.get(tmp);

				if(tmp[0] != 0x00){
					String rettmpStr = new String(tmp);
					String retArray[] = rettmpStr.split("\0");
					param.startPoint.condition[i] = retArray[0];
				}else{
					param.startPoint.condition[i] = null;
				}
			}
			// 目的地
			if(param.goalPoint == null){
				param.goalPoint = new PAGID_RTECALC_POINT();
			}
			// 緯度（Degree単位）
			param.goalPoint.latitude = buf.getDouble();
			// 経度（Degree単位）
			param.goalPoint.longitude = buf.getDouble();
			// 探索範囲
			param.goalPoint.range = buf.getDouble();
			// 方向
			param.goalPoint.attitude = buf.getInt();
			// 道路種別
			param.goalPoint.side = buf.getInt();
			if(param.goalPoint.condition == null)
			{
				param.goalPoint.condition = new String[6];
			}
			for(int i=0; i<6; i++){
				byte [] tmp = new byte[0x22];

				buf.get(tmp);

				if(tmp[0] != 0x00){
					String rettmpStr = new String(tmp);
					String retArray[] = rettmpStr.split("\0");
					param.goalPoint.condition[i] = retArray[0];
				}else{
					param.goalPoint.condition[i] = null;
				}
			}
			// 使用スマートIC
			param.useSmartIC = buf.getInt();
			// 車両方向
			param.direction = buf.getDouble();

			// 渋滞情報使用指定
			param.jamEnable = buf.getInt();
			// 渋滞情報源
			param.routeJamSource = buf.getInt();
			// 規制情報使用指定
			param.regEnable = buf.getInt();
			// 規制情報源
			param.routeRegSource = buf.getInt();
			// リンク使用指定
			param.linkEnable = buf.getInt();
			// 渋滞情報
			param.infoJam = buf.getInt();
			// 交通情報源使用指定
			param.trfSource = buf.getInt();
			// 交通情報規制使用指定
			param.trfReg = buf.getInt();
			// 車種
			param.carType = buf.getInt();
			// 交通情報有効期限
			param.intervalSec = buf.getInt();

			// 交通情報時刻指定
			param.timeKind = buf.getInt();
			// 交通情報基準時刻
			param.baseTime = buf.getLong();

			// ADF使用指定
			param.ADFEnable = buf.getInt();
			// [リザーブフィールド]
			buf.getInt();
			// Together with the read before it, eight reserved ints (32 bytes) are skipped, moving
			// the position from 540 to 572.
			buf.getInt();
			buf.getInt();
			buf.getInt();
			buf.getInt();
			buf.getInt();
			buf.getInt();
			buf.getInt();
			// 複数経路使用指定
			param.useMultipleRoute = buf.getInt();
			// 条件フラグ
			param.condition = buf.getInt();
			if(param.conditionStr == null)
			{
				param.conditionStr = new String[6];
			}
			for(int i=0; i<6; i++){
				byte [] tmp = new byte[0x22];

				buf.get(tmp);

				if(tmp[0] != 0x00){
					String rettmpStr = new String(tmp);
					String retArray[] = rettmpStr.split("\0");
					param.conditionStr[i] = retArray[0];
				}else{
					param.conditionStr[i] = null;
				}
			}
			// [拡張経路検索用パラメータ]
			byte [] tmp = new byte[0x66];

			buf.get(tmp);

			if(tmp[0] != 0x00){
				String rettmpStr = new String(tmp);
				String retArray[] = rettmpStr.split("\0");
				param.ext_reg = retArray[0];
			}else{
				param.ext_reg = null;
			}
		}catch(Throwable t){
			t.printStackTrace();
			return;
		}
	}

	/**
	 * 静的回避エリア数
	 * @return int 静的回避エリア数
	 */
	public int getStaticRegInfoNum(){
		try{
			if(staticReg == null){
				return 0;
			}

			// 104 bytes per entry; trailing bytes short of a full entry are ignored, so 520 or 560
			// bytes both give 5.
			return staticReg.length / 104;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}

	/**
	 * 静的回避エリア取得
	 *
	 * @param index 要求順番号
	 * @return PAGID_STREG_INFO 静的回避エリア
	 */
	public PAGID_STREG_INFO getStaticRegInfoAtIndex(int index){
		try{
			if(staticReg == null){
				return null;
			}

			if(index < 0){
				return null;
			}

			if(getStaticRegInfoNum() <= index){
				return null;
			}

			PAGID_STREG_INFO param = new PAGID_STREG_INFO();
			ByteBuffer buf = ByteBuffer.wrap(staticReg);
			buf.order(ByteOrder.LITTLE_ENDIAN);

			// Entry index starts 4 bytes into its 104-byte block; those first 4 bytes are not
			// read. The fields that follow total 100 bytes, so index 2 reads from 212 up to 312,
			// which is exactly 3 × 104.
			int pos = 4 + index * 104;

			// 開始地点距離
			buf.position(pos);
			int startDistance = buf.getInt();
			pos += 4;

			// 開始地点経度
			buf.position(pos);
			double startLongitude = buf.getDouble();
			pos += 8;

			// 開始地点緯度
			buf.position(pos);
			double startLatitude = buf.getDouble();
			pos += 8;

			// 終了地点距離
			buf.position(pos);
			int endDistance = buf.getInt();
			pos += 4;

			// 終了地点経度
			buf.position(pos);
			double endLongitude = buf.getDouble();
			pos += 8;

			// 終了地点緯度
			buf.position(pos);
			double endLatitude = buf.getDouble();
			pos += 8;

			// 回避コード
			buf.position(pos);
			int regCode = buf.getInt();
			pos += 4;

			// 回避詳細コード
			buf.position(pos);
			int regDetail = buf.getInt();
			pos += 4;

			// 車種
			buf.position(pos);
			int carType = buf.getInt();
			pos += 4;

			// 車格
			buf.position(pos);
			int capacity = buf.getInt();
			pos += 4;

			// 有効期限
			buf.position(pos);
			int termRange = buf.getInt();
			pos += 4;

			// 有効期限(曜日)
			buf.position(pos);
			int termWek = buf.getInt();
			pos += 4;

			// 開始年
			buf.position(pos);
			int strYear = buf.getInt();
			pos += 4;

			// 開始月
			buf.position(pos);
			int strMonth = buf.getInt();
			pos += 4;

			// 開始日
			buf.position(pos);
			int strDay = buf.getInt();
			pos += 4;

			// 開始時
			buf.position(pos);
			int strTime = buf.getInt();
			pos += 4;

			// 終了年
			buf.position(pos);
			int endYear = buf.getInt();
			pos += 4;

			// 終了月
			buf.position(pos);
			int endMonth = buf.getInt();
			pos += 4;

			// 終了日
			buf.position(pos);
			int endDay = buf.getInt();
			pos += 4;

			// 終了時
			buf.position(pos);
			int endTime = buf.getInt();
			pos += 4;

			// [リザーブフィールド]
			buf.position(pos);
			// The reserved int is still read and copied into param.dummy.
			int dummy = buf.getInt();

			// 既存値のセット
			param.index = index;
			param.startDistance = startDistance;
			param.startLongitude = startLongitude;
			param.startLatitude = startLatitude;
			param.endDistance = endDistance;
			param.endLongitude = endLongitude;
			param.endLatitude = endLatitude;
			param.regCode = regCode;
			param.regDetail = regDetail;
			param.carType = carType;
			param.capacity = capacity;
			param.termRange = termRange;
			param.termWek = termWek;
			param.strYear = strYear;
			param.strMonth = strMonth;
			param.strDay = strDay;
			param.strTime = strTime;
			param.endYear = endYear;
			param.endMonth = endMonth;
			param.endDay = endDay;
			param.endTime = endTime;
			param.dummy = dummy;

			return param;
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * 三次元情報数
	 * @return int 三次元情報数
	 */
	public int getCrd3dInfoNum()
	{
		try{
			if(crd3dInfo == null){
				return 0;
			}

			// 36 bytes per entry; a trailing partial entry is not counted.
			return crd3dInfo.length / 36;
		}catch(Throwable t){
			t.printStackTrace();
			return 0;
		}
	}


	/**
	 * 3次元データ取得
	 *
	 * @param index 要求順番号
	 * @return 3次元データ
	 */
	public PAGID_CRD3D_INFO getCrd3dInfoAtIndex(int index){
		try{
			if(crd3dInfo == null)
			{
				return null;
			}

			if(index < 0){
				return null;
			}

			if(getCrd3dInfoNum() <= index){
				return null;
			}

			PAGID_CRD3D_INFO param = new PAGID_CRD3D_INFO();
			// wrap(array, offset, length) starts each view at offset, so the getters need no
			// position calls. For index 1, kind is read at 36, longitude at 40, latitude at 48 and
			// altitude at 56. Bytes 24 to 35 of each entry are not read.
			ByteBuffer converterInt = ByteBuffer.wrap(crd3dInfo, index * 36 + 0, 4);
			converterInt.order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer converterLong = ByteBuffer.wrap(crd3dInfo, index * 36 + 4, 8);
			converterLong.order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer converterDouble = ByteBuffer.wrap(crd3dInfo, index * 36 + 12, 8);
			converterDouble.order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer converterFloat = ByteBuffer.wrap(crd3dInfo, index * 36 + 20, 4);
			converterFloat.order(ByteOrder.LITTLE_ENDIAN);

			param.index = index;	//0開始で参照されるため、引数のインデックスをそのまま使用する
			param.kind = converterInt.getInt();
			// The view named converterLong is read with getDouble, so longitude is decoded as an
			// 8-byte IEEE double.
			param.longitude = converterLong.getDouble();
			param.latitude = converterDouble.getDouble();
			param.altitude = converterFloat.getFloat();

			return param;
		}catch(Throwable t){
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * These bodies are bound through JNI; calling one whose native code is not loaded throws
	 * UnsatisfiedLinkError. The getters above that catch Throwable turn that into their neutral
	 * result.
	 */
	public native String nativeGetADFDataVersion();
	private native double[] pagid_mng_get_goalpoint(byte[] param);
	/**
	 * pointNo is zero-based, as passed by getUserSetPoint, and the result is read there as
	 * [longitude, latitude].
	 */
	private native double[] pagid_mng_get_passpoint(byte[] param, int pointNo);
	/**
	 * The arrayLen passed by callers is always routeGuide.length, and mode is 0 for fuel and 1 for
	 * CO2 as used above.
	 */
	private native int pagid_mng_get_fuel_carbon(int mode, int arrayLen, byte[] array);
}
