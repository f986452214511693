/*
 * Front end for location tracking and map matching. The constructor stores the map-matching object
 * and builds a PALocLocation adapter around it only when that object is non-null. Start, stop,
 * estimation reset and the GPS-log debug settings are forwarded to the adapter; each forwarder
 * does nothing, or returns false, while the adapter is absent. start first resets the estimation
 * speed in native code. dealloc stops tracking, frees native route data and releases the adapter,
 * after which the forwarders become no-ops. Matching results are read from native code into a
 * fresh MATCHING_INFO.
 */
package jp.co.garmeno.palocctrl;

import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;

public class PALocMatchCtrl {

	private static String LOG_TAG = "PALocMatchCtrl";

	public static final boolean YES = true;
	public static final boolean NO  = false;
	public static final double LAT_MIN = 20.425277709960938; // 緯度の最小値
	public static final double LAT_MAX = 45.557777404785156; // 緯度の最大値
	public static final double LON_MIN = 122.93360900878906; // 経度の最小値
	public static final double LON_MAX = 153.98638916015625; // 経度の最大値
	public static final double FIRST_TIME_LOCATION_INFO_LA = 35.681382; // 初回取得時の座標値(緯度) 東京駅
	public static final double FIRST_TIME_LOCATION_INFO_LO = 139.766084; // 初回取得時の座標値(経度) 東京駅

	private static final double PA_COURSE_INVALID = -1.0;
	private PAMapMatching m_pamapmatching = null;

	private PALocLocation locationAdapter = null;			/*< 経緯度取得アダプタクラス */


//--------


	public PALocMatchCtrl(PAMapMatching pamatchernsrv) {
		m_pamapmatching = pamatchernsrv;

		init();
	}

	public void clearEstimationParam() {
		if (null != locationAdapter) {										// 経緯度取得アダプタクラス
			locationAdapter.clearEstimationParam();
		}
	}

	/**
	 * The order matters: updates stop before native route data is freed, and the adapter is nulled
	 * so that later calls skip it.
	 */
	public void dealloc() {
		try {
			stop();

			free_mm_routedata();

			if (null != locationAdapter) {										// 経緯度取得アダプタクラス
				locationAdapter.dealloc();
				locationAdapter = null;
			}


		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void disableLocationUpdates() {
		if (null != locationAdapter) {										// 経緯度取得アダプタクラス
			locationAdapter.stop();
		}
	}

	public void enableLocationUpdates() {
		if (null != locationAdapter) {										// 経緯度取得アダプタクラス
			locationAdapter.start();
		}
	}

	/**
	 * Returns a new object on each call, filled in by the native get_map_matching_info.
	 */
	public MATCHING_INFO mapMatchingInfo() {

		MATCHING_INFO info = new MATCHING_INFO();
		get_map_matching_info(info);
		return info;
	}



	/**
	 * GPS輻輳時の新デバッグ系関数群
	 */

	public void setDebugEnableGps(PAMapMatching.MAP_MATCH_DEBUG_LOG enable) {
		if (locationAdapter == null) {
			return;
		}
		locationAdapter.setDebugEnableGps(enable);
	}

	public void setDebugPathLoadFile(String path) {
		if (locationAdapter == null) {
			return;
		}
		locationAdapter.setDebugPathLoadFile(path);
	}

	public void setDebugPathSaveDir(String path) {
		if (locationAdapter == null) {
			return;
		}
		locationAdapter.setDebugPathSaveDir(path);
	}

	public boolean setEnableGpsLoggingOff() {
		if (locationAdapter == null) {
			return false;
		}
		return locationAdapter.setEnableGpsLoggingOff();
	}

	public boolean setEnableGpsLoggingOn() {
		if (locationAdapter == null) {
			return false;
		}
		return locationAdapter.setEnableGpsLoggingOn();
	}

	public boolean setEnableRunWithUsingGpsLogOff() {
		if (locationAdapter == null) {
			return false;
		}
		return locationAdapter.setEnableRunWithUsingGpsLogOff();
	}

	public boolean setEnableRunWithUsingGpsLogOn(boolean isDemo) {
		if (locationAdapter == null) {
			return false;
		}
		return locationAdapter.setEnableRunWithUsingGpsLogOn(isDemo);
	}

	public boolean setSpeedRunWithUsingGpsLog(int speed) { // mock機能 速度指定
		if (locationAdapter == null) {
			return false;
		}
		return locationAdapter.setSpeedRunWithUsingGpsLog(speed);
	}

	public boolean start() {
		try {
			init_estimation_speed();
			// With no adapter, start reports success; otherwise the result is whatever the
			// adapter's start returns. In both cases the native estimation speed is reset first.
			return ((null == locationAdapter) || locationAdapter.start());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public void stop() {
		try {
			if (null != locationAdapter) {									// 経緯度取得アダプタクラス
				locationAdapter.stop();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	private void init() {
		try {

			if (null == m_pamapmatching) {
				return;
			}

			// An exception from the adapter constructor is printed and leaves locationAdapter
			// null, so the object still works with every forwarder disabled.
			locationAdapter = new PALocLocation(m_pamapmatching);



		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bodies of these methods are implemented in native code through JNI.
	 */
	private native void free_mm_routedata();

	private native void init_estimation_speed();

	private native void get_map_matching_info(MATCHING_INFO matchingInfo);

	private native void set_map_matching_info(MATCHING_INFO matchingInfo);

}
