/*
 * Holds one snapshot of route-guidance data for the next guidance point: arrival estimates, the
 * next point's names, position, images and lane data, toll values, and upcoming jam, regulation,
 * POI, tunnel, crossing, stop, speed and zone details. Most fields are public and written
 * directly. The constructor gives the travel and lane holders fresh objects, sets the optional
 * references to null, and sets several numbers to -1 so readers can tell unset values apart. ADF
 * links and static-regulation records are protected and read only through accessor pairs, which
 * return 0 or null when the data is absent. The static regulations stay as a packed byte array and
 * are decoded into a PAGID_STREG_INFO one record at a time on request.
 */
package jp.co.garmeno.pagidctrl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.garmeno.pagidctrl.enums.PAGID_GUIDANCE_DIRECTION_TYPE;
import jp.co.garmeno.pagidctrl.struct.PAGID_ADF_LINK;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_JAMINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_GUIDEINFO_REGINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_NOWEXTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_POINTINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_POI_INFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SECTIONINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_SPEEDINFO;
import jp.co.garmeno.pagidctrl.struct.PAGID_STREG_INFO;

public class PAGuidanceInfo
{
	/**
	 * 誘導選択中フラグ
	 */
	public boolean lastGuidanceFlag;
	/**
	 * 高速道路フラグ
	 */
	public boolean hwyFlag;
	/**
	 * 次の到着予測時間／距離
	 */
	public PAGID_TRAVEL_TIME travelTime;	// 到着予測時間
	public PAGID_TRAVEL_DISTANCE travelDistance;	// 到着予測距離

	public PAGID_GUIDANCE_DIRECTION_TYPE nextPointDirectionType;			// 方向タイプ
	public String nextPointCrossName;							// 分岐名
	public String nextPointCrossKana;							// 分岐名よみ
	public String nextPointRouteName;							// 誘導路名
	public String nextPointRouteKana;							// 誘導路名よみ
	public int nextPointDistance;								// 次地点までの距離[m]
	public int nextPointTime;									// 次地点までの所要時間[sec]
	public double nextPointLongitude;							// 次地点経度
	public double nextPointLatitude;							// 次地点緯度
	public Bitmap nextPointIllustrate;							// 次地点付近図
	public String nextPointDestinationName;						// 次地点方面名
	public String nextPointDestinationKana;						// 次地点方面名よみ
	public Bitmap nextPointDestinationSign;						// 次地点方面看板
	public int nextPointCrossType;								// 地点交差種別		
	public int nextPointIndex;									// 案内地点順
	public PAGID_GUIDEINFO_LANEINFO nextPointLaneInfo;			// レーン情報
	public int nextPointLimitedLaneInfo;						// 制限レーン情報（ビットON:通行可/OFF:通行不可）
	public String tollEntryName;
	public String tollExitName;
	public int tollEtc;
	public int tollFull;

	public PAGID_GUIDEINFO_JAMINFO nextJamInfo;
	public PAGID_GUIDEINFO_REGINFO nextRegInfo;
	public PAAccPointInfo nextAccPointInfo;
	public int nextPOIDistance;
	public PAGID_POI_INFO nextPOIInfo;
	/**
	 * Array behind getADFInfoNum and getADFInfoAtIndex; null means no links and is reported as a
	 * count of 0.
	 */
	protected PAGID_ADF_LINK[] adfLinks;
	protected PAGID_ADF_LINK adfLink;
	public String nextPointSapaDetail;							// SA/PA詳細
	public int nowMeshCode;	// 現在地のメッシュコード
	public int startNode;	// 始端ノード
	public int endNode;		// 終端ノード
	public double distanceFromStart;	// 始端ノードからの距離
	public PAGID_NOWEXTINFO nowPosExtInfo;	// 豪雪・大雨区間フラグ＆カーブ・カントのパラメータ
	public PAGID_SECTIONINFO nextTunnelInfo;					// 次トンネル情報
	public PAGID_SECTIONINFO nextRailwayInfo;					// 次踏切情報
	public PAGID_SECTIONINFO nextStopInfo;						// 次一時停止区間情報
	public PAGID_SPEEDINFO nextSpeedInfo;						// 次速度規制情報
	public PAGID_POINTINFO nextZone30Info;						// 次ゾーン30区間情報
	/**
	 * Packed records of 104 bytes each in little-endian order, decoded by getStaticRegInfoAtIndex;
	 * null means none, and bytes past the last whole record are not counted.
	 */
	protected byte[] nextStaticReg;						// 次固定式規制情報
	
	public int getADFInfoNum()
	{
		try
		{
			// A null array counts as zero links, so callers can loop from 0 to the result without
			// their own null check.
			if ( adfLinks ==  null )
				return 0;
			
			return adfLinks.length;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * A null array or any index outside 0..length-1 gives null instead of an exception; with 3
	 * links, both -1 and 3 return null.
	 */
	public PAGID_ADF_LINK getADFInfoAtIndex(int i)
	{
		try
		{
			if ( adfLinks == null )
				return null;
			else if ( i < 0 )
				return null;
			else if ( adfLinks.length <= i )
				return null;
			
			return adfLinks[i];
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * An empty string from the native call becomes null, so callers see one value for no version;
	 * a null from the native call makes equals throw, which is caught and also ends in null.
	 */
	public String getADFDataVersion()
	{
		try
		{
			String version = nativeGetADFDataVersion();
			if ( !version.equals("") )
				return version;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public PAGuidanceInfo()
	{
		try
		{
			travelTime = new PAGID_TRAVEL_TIME();
			travelDistance = new PAGID_TRAVEL_DISTANCE();
			// Created with laneDetail left null and the counts at zero, so the lane array must be
			// assigned before lanes are read.
			nextPointLaneInfo = new PAGID_GUIDEINFO_LANEINFO();
			nextJamInfo = null;
			nextRegInfo = null;
			nextAccPointInfo = null;
			// -1 here and in the position fields below stands for no value; check for it before
			// using the number as a distance, code or node.
			nextPOIDistance = -1;
			nextPOIInfo = null;
			adfLinks = null;
			adfLink = null;
			nowMeshCode = -1;
			startNode = -1;
			endNode = -1;
			distanceFromStart = -1;
			nowPosExtInfo = null;
			nextTunnelInfo = null;
			nextRailwayInfo = null;
			nextStopInfo = null;
			nextSpeedInfo = null;
			nextZone30Info = null;
			nextStaticReg = null;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Distances to passed intersections and to the destination; passNum sits beside a fixed
	 * 15-slot array.
	 */
	public static class PAGID_TRAVEL_DISTANCE
	{
		/**
		 * 通過交差点数
		 */
		public int passNum;
		/**
		 * 通過交差点までの距離
		 */
		public int[] passDistance;
		/**
		 * 目的地地点までの距離[m]
		 */
		public int destinationDistance;

		public PAGID_TRAVEL_DISTANCE()
		{
			try
			{
				// Fixed at 15 slots; if allocation fails the error is caught and passDistance
				// stays null.
				passDistance = new int[15];
			}
			catch (java.lang.Exception e)
			{
				e.printStackTrace();
			}
			catch (java.lang.OutOfMemoryError e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Time counterpart of PAGID_TRAVEL_DISTANCE, with the same fixed 15-slot array and the same
	 * null result if allocation fails.
	 */
	public static class PAGID_TRAVEL_TIME
	{
		/**
		 * 目的地地点までの時間[sec]
		 */
		public int destinationTime;
		/**
		 * 通過交差点数
		 */
		public int passNum;
		/**
		 * 通過交差点の到着予測時刻
		 */
		public int[] passTime;
		
		public PAGID_TRAVEL_TIME()
		{
			try
			{
				passTime = new int[15];				
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			catch ( OutOfMemoryError e )
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Lane count, lanes added on each side and one PAGID_LANEINFO per lane; laneDetail is not
	 * allocated here.
	 */
	public static class PAGID_GUIDEINFO_LANEINFO
	{
		public int laneNum;
		public int leftIncreaseNum;
		public int rightIncreaseNum;
		public PAGID_LANEINFO[] laneDetail;
	}

	public static class PAGID_LANEINFO
	{
		public int prLane;	// 優先レーン番号
		public int goDir;	// 車線進行方向
	}
	
	/**
	 * Implemented outside Java through JNI; getADFDataVersion wraps it and maps an empty result to
	 * null.
	 */
	public native String nativeGetADFDataVersion();
	
	/**
	 * Counts whole 104-byte records by integer division: 312 bytes give 3, while 250 bytes give 2
	 * and the trailing 42 bytes are ignored.
	 */
	public int getStaticRegInfoNum()
	{
		try
		{
			if ( null == nextStaticReg )
				return 0;
			return nextStaticReg.length / 104;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Rejects a null buffer and any index outside the whole-record count, so every read below
	 * stays inside the array.
	 */
	public PAGID_STREG_INFO getStaticRegInfoAtIndex(int i)
	{
		try
		{
			if ( null == nextStaticReg )
				return null;
			else if ( i < 0 )
				return null;
			else if ( getStaticRegInfoNum() <= i )
				return null;
			
			// Record i starts at byte 104*i, so index 2 starts at 208. Each field gets its own
			// little-endian view of exactly its width, and idx moves on by that width so the
			// fields are read back to back.
			int idx = (104 * i);
			ByteBuffer bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _index = bay4.getInt();
			idx += 4;
			
			ByteBuffer bay44 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay44.order(ByteOrder.LITTLE_ENDIAN);
			int _startDistance = bay44.getInt();
			idx += 4;
			
			// The layout is 4+4+8+8 bytes for the start block, 4+8+8 for the end block, then 15
			// four-byte ints: 24+20+60 = 104, the record size used above.
			ByteBuffer bay8 = ByteBuffer.wrap(nextStaticReg, idx, 8);
			bay8.order(ByteOrder.LITTLE_ENDIAN);
			double _startLongitude = bay8.getDouble();	//便宜上　始端地点のXY座標
			idx += 8;
			
			ByteBuffer bay8b = ByteBuffer.wrap(nextStaticReg, idx, 8);
			bay8b.order(ByteOrder.LITTLE_ENDIAN);
			double _startLatitude = bay8b.getDouble();
			idx += 8;
			
			// The view variables are reused, but ByteBuffer.wrap makes a new buffer each time, so
			// only idx carries over from the previous read.
			bay44 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay44.order(ByteOrder.LITTLE_ENDIAN);
			int _endDistance = bay44.getInt();
			idx += 4;
			
			bay8 = ByteBuffer.wrap(nextStaticReg, idx, 8);
			bay8.order(ByteOrder.LITTLE_ENDIAN);
			double _endLongitude = bay8.getDouble();	//便宜上　終端地点のXY座標
			idx += 8;
			
			bay8b = ByteBuffer.wrap(nextStaticReg, idx, 8);
			bay8b.order(ByteOrder.LITTLE_ENDIAN);
			double _endLatitude = bay8b.getDouble();
			idx += 8;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _regCode  = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _regDetail = bay4.getInt();
			idx += 4;

			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _carType = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _capacity = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _termRange = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _termWek = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _strYear = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _strMonth = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _strDay = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _strTime = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _endYear = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _endMonth = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _endDay = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			int _endTime  = bay4.getInt();
			idx += 4;
			
			bay4 = ByteBuffer.wrap(nextStaticReg, idx, 4);
			bay4.order(ByteOrder.LITTLE_ENDIAN);
			// Last int of the record, at offset 100 to 103, so idx is not advanced.
			int _dummy  = bay4.getInt();
			
			
			// Copies each decoded value into a new object, so the caller gets a separate result
			// and the byte buffer stays unchanged.
			PAGID_STREG_INFO streg_info = new PAGID_STREG_INFO();
			streg_info.index=_index;
			streg_info.startDistance=_startDistance;
			streg_info.startLongitude=_startLongitude;
			streg_info.startLatitude=_startLatitude;
			streg_info.endDistance=_endDistance;

			streg_info.endLongitude=_endLongitude;
			streg_info.endLatitude=_endLatitude;
			streg_info.regCode = _regCode;
			streg_info.regDetail = _regDetail;
			streg_info.carType = _carType;

			streg_info.capacity = _capacity;
			streg_info.termRange = _termRange;
			streg_info.termWek = _termWek;
			streg_info.strYear = _strYear;
			streg_info.strMonth = _strMonth;

			streg_info.strDay = _strDay;
			streg_info.strTime = _strTime;
			streg_info.endYear = _endYear;
			streg_info.endMonth = _endMonth;
			streg_info.endDay = _endDay;

			streg_info.endTime = _endTime;
			streg_info.dummy = _dummy;
			
			return streg_info;
		}
		catch ( Throwable e )
		{
			// Any decoding failure is printed and becomes a null return, the same result as a bad
			// index.
			e.printStackTrace();
		}
		
		return null;
	}

}
