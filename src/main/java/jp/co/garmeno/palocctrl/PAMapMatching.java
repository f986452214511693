/*
 * Wraps two native libraries, loaded when the class is first used, for map matching and map data,
 * behind a Java API where public methods mostly catch Throwable and return false, null or nothing
 * instead of throwing. The constructor builds a main-thread Handler and HTTP clients, then init()
 * sets up native matching, a PALocMatchCtrl, the map server, the data path and the version-check
 * file. start() starts location through PALocMatchCtrl, picks a debug-log mode, passes the
 * interval to native code in seconds and starts matching. stop() undoes this, and term() tears
 * everything down. The isStarted flag is the shared state that gates start, stop, result reads and
 * version broadcasts.
 */
package jp.co.garmeno.palocctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.garmeno.palocHttpsClient.PAHttpConnectionClient;
import jp.co.garmeno.palocctrl.struct.MATCHING_INFO;
import jp.co.garmeno.palocctrl.struct.VEHICLE_LOG_DATA;

public final class PAMapMatching  {

	private Context					mContext_				= null;
	private Handler					mHandler				= null;
	/**
	 * Created in init(); it stays null if the context was null or setup threw, and many methods
	 * then return false.
	 */
	private PALocMatchCtrl			mapMatchingCtrl			= null;
	/**
	 * Interval in milliseconds; init() sets 500 and setMapMatchingTimerInterval may change it, but
	 * native code only receives it on the next start().
	 */
	private int						mapMatchingInterval		= 0;
	/**
	 * Set true in start() before native matching begins, cleared at the end of stop().
	 */
	private boolean					isStarted 				= false;
	/**
	 * Result of mapMatchingCtrl.start(); onResume() retries it while this is false and matching is
	 * started.
	 */
	private boolean					isLocStart				= false;
	private PAMapMatchingListener	listener_				= null;
	private Timer					speedTimer				= null;
	private PAHttpConnectionClient	mapVerChkClient 		= null;
	/**
	 * One client per native download thread, indexed by the id given to connectionMapDl; nulled by
	 * dealloc().
	 */
	private PAHttpConnectionClient[] mapDlClient 			= null;

	/**
	 * Values for nativeSetStartingStatus: STARTING while start() sets up, STARTED once done or
	 * after a failure.
	 */
	private static final int MATCH_STARTED					= 0;
	private static final int MATCH_STARTING					= 1;
	/**
	 * Combined URL and query limit; the check is >=, so 511 characters in total pass and 512 fail.
	 */
	private static final int MAX_URL_WITH_QUERY_LENGTH		= 512;

	private static final boolean _DeNA_NAVI_				= false;
	private static final boolean _YAHOO_NAVI_				= true;

	/**
	 * pamapctrlのバージョン情報を保持する。
	 */
	private static String LOG_TAG = "PAMapMatching";
	private static float  PALOCCTRL_VERSION = 6.9f;
	private static String PREF_NAME			= "map_pref";

	static {
		// A load failure is swallowed here; any later native call then throws
		// UnsatisfiedLinkError, which each method's catch absorbs.
		try {
			System.loadLibrary("palocctrl");
			System.loadLibrary("pamapsrvr");
		} catch (Throwable e) {
		}
	}

	/**
	 * Integer flags passed to the native gyro, bicycle-mode and toll-kind setters.
	 */
	public static final int OFF				=0;
	public static final int ON				=1;

	// ロケーションログ用定数
	public static final boolean	YES				= true;
	public static final boolean	NO				= false;
	/**
	 * The value -1, used as the invalid marker for course, speed and accuracy in
	 * getMapMatchingInfo, and passed as altitude and speed by setCarLocation.
	 */
	public static final int IRR_COURCE			= -1;

	// マップマッチング結果用定数
	public static final int UPPERLIMIT_CARSPEED	= 200;
	
	/**
	 * Inclusive bounds checked by getMapMatchingInfo; values outside them are replaced with a
	 * marker.
	 */
	public static final int MM_MIN_LATITUDE		= -90;
	public static final int MM_MAX_LATITUDE		= 90;
	public static final int MM_MIN_LONGITUDE	= -180;
	public static final int MM_MAX_LONGITUDE	= 180;
	public static final int MM_MIN_COURSE		= 0;
	public static final int MM_MAX_COURSE		= 360;
	public static final int MM_MAX_COURSE_DIVIDE= 256;
	public static final int MM_MIN_ALTITUDE		= -10000;
	public static final int MM_MAX_ALTITUDE		= 10000; 

	// 戻り値
	public static final int RET_OK				= 0;
	public static final int	RET_NO				= 0;
	public static final int	RET_YES				= 1;
	public static final int PA_MATCHING_OK		= RET_OK;

	/**
	 * Default interval of 500 ms, sent to native code as 0.5 s.
	 */
	private static final int MAP_MATCH_INTERVAL		= 500;

	//アクセスID
	public static final int STR_ID_LEN_MAX			= 12;
	public static final int STR_PASS_LEN_MAX		= 16;

	public enum MAP_MATCH_DEBUG_LOG {
		MAP_MATCH_DEBUG_OFF,
		MAP_MATCH_DEBUG_SAVE,
		MAP_MATCH_DEBUG_LOAD,
		MAP_MATCH_DEBUG_UNKNOWN
	}

	/**
	 * Returns null after term(), since dealloc() clears the context.
	 */
	Context getContext() {
		return mContext_;
	}

	/**
	 * Sets only the native speed; unlike setVehicleSpeed it does not record it with PALocDebug.
	 */
	protected void debugSetVehicleInfo(VEHICLE_LOG_DATA data) {
		this.set_car_speed(data.speed);
	}

	public interface PAMapMatchingListener {
		public void updateMapMatchingInfo(MATCHING_INFO mathcingInfo);
	}

	/**
	 * The Handler uses the main looper, so listener callbacks run on the UI thread.
	 * nativeGetDownloadThreadNum needs the native library; if it throws, init() never runs and
	 * mapMatchingCtrl stays null.
	 */
	public PAMapMatching(Context mContext) {
		this.mContext_ = mContext;
		try {
			mHandler = new Handler(Looper.getMainLooper());
			mapVerChkClient = new PAHttpConnectionClient();
			int num = nativeGetDownloadThreadNum();
			mapDlClient = new PAHttpConnectionClient[num];
			for(int i = 0; i< num; i++) {
				mapDlClient[i] = new PAHttpConnectionClient();
			}
			init();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ジャイロの使用を開始するメソッド
	 */
	public void enableGyroUpdates() {
		// Gyro on/off is a single native flag; disableGyroUpdates sends OFF through the same call.
		try {
			set_gyro_enable(ON);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ジャイロの使用を終了するメソッド
	 */
	public void disableGyroUpdates() {
		try {
			set_gyro_enable(OFF);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private native void set_gyro_enable(int status);
	/**
	 * G-sensorによる自車速算出を開始するメソッド
	 */
	private native void enable_g_sensor_speed();

	/**
	 * G-sensorの使用を終了するメソッド
	 */
	private native void disable_g_sensor_speed();
	
	/**
	 * The matching info is read when the runnable runs, not when it is posted; nothing is
	 * delivered while stopped or with no listener. After term() mHandler is null, and the
	 * resulting exception is caught.
	 */
	public void notifyMapMatchingUpdate() {
		try {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MATCHING_INFO info = PAMapMatching.this.getMapMatchingInfo();
					if(null != info && null != PAMapMatching.this.listener_) {
						PAMapMatching.this.listener_.updateMapMatchingInfo(info);
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void notifyLocMapVerUpdate() {
		// Broadcasts the bare action "LocMapVerUpdate" on the context only while matching is
		// started.
		if(true == isStarted) {
			try {
				Intent intent = new Intent();
				intent.setAction("LocMapVerUpdate");
				mContext_.sendBroadcast(intent);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		try {
			// With no context, init stops here and mapMatchingCtrl stays null.
			if(null == this.mContext_) {
				return;
			}
			// PALocUtil must be initialized before it can supply the map data path and version
			// file path.
			PALocUtil.init(this.mContext_);
			String mPath = PALocUtil.getMapDataPath();
			// Native matching is initialized before PALocMatchCtrl is built around this instance.
			this.nativeMapmatchingInit();
			this.mapMatchingCtrl = new PALocMatchCtrl(this);
			this.nativePAMapSrvrInitialize(mPath);
			this.mapMatchingInterval = PAMapMatching.MAP_MATCH_INTERVAL;
			this.nativePASetMapDataPath(mPath);
			this.nativeMapchkInit(PALocUtil.getMapVerFilePath());
			//デバッグ用情報の初期化
			PALocDebug.init();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		
	}

	/**
	 * If matching is started but location failed to start, only location is retried; if matching
	 * is stopped, a full start() runs, and that keeps any listener set earlier.
	 */
	public void onResume() {
		try {
			if (null != this.mapMatchingCtrl && true == this.isStarted && true != this.isLocStart) {
				this.isLocStart = this.mapMatchingCtrl.start();
			} else if(true != this.isStarted) {
				start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * stop() runs first so native matching halts before the HTTP clients are cancelled. Native
	 * parts are then shut down in roughly the reverse of init(). An exception partway skips the
	 * remaining steps.
	 */
	private void dealloc() {
		try {
			stop();
			if(null != this.mapVerChkClient) {
				this.mapVerChkClient.cancel();
				this.mapVerChkClient = null;
			}
			if(null != this.mapDlClient) {
				PAHttpConnectionClient[] client = this.mapDlClient;
				// The field is cleared before the clients are cancelled, so a later
				// connectionMapDl sees null and returns -1.
				this.mapDlClient = null;
				for(int i = 0; i<client.length; i++) {
					client[i].cancel();
					client[i] = null;
				}
			}
			nativeMapchkDestroy();
			nativePAMapSrvrTerminate();
			this.nativeMapmatchingExit();
			this.clearJNICallbacks();
			PALocDebug.dealloc();
			this.mContext_ = null;
			this.mapMatchingCtrl.dealloc();
			this.mapMatchingCtrl = null;
			this.listener_ = null;
			this.mHandler = null;
			this.speedTimer = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Public teardown entry; the instance cannot be restarted afterwards because the context and
	 * controller are cleared.
	 */
	public void term() {
		try {
			this.dealloc();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * <i>ライブラリのバージョンを返します</i><br>
	 * @return バージョン(float型).
	 */
	public float getLibVersion() {
		try {
			return PAMapMatching.PALOCCTRL_VERSION;
		} catch (Throwable e) {
			e.printStackTrace();
			return 0.0f;
		}
	}

	/**
	 * Each value must be non-null, contain only ASCII letters, digits, '_' or '-', and fit its
	 * length limit; empty strings pass. For example, "abc_123" is accepted as an id, while a
	 * 13-character id or one with '.' returns false before native code is called.
	 */
	public boolean setAccessID(String pa_id, String pa_key, String pa_pass) {
		int ret = -1;
		try {
			if (null == pa_id)
				return false;
			if (null == pa_key)
				return false;
			if (null == pa_pass)
				return false;
			if (!pa_id.matches("[0-9A-Za-z_-]{0,}")) {
				return false;
			}
			if (!pa_key.matches("[0-9A-Za-z_-]{0,}")) {
				return false;
			}
			if (!pa_pass.matches("[0-9A-Za-z_-]{0,}")) {
				return false;
			}
			if (STR_ID_LEN_MAX < pa_id.length()) {
				return false;
			}
			if (STR_ID_LEN_MAX < pa_key.length()) {
				return false;
			}
			if (STR_PASS_LEN_MAX < pa_pass.length()) {
				return false;
			}
			ret = nativeSetAccessID(pa_id, pa_key, pa_pass);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		// Only a native result of 0 counts as success.
		if (0 == ret) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ＜地図＞
	 * 地図データのキャッシュを全て削除する。
	 */
	public void deleteMapData() {
		// Clears every cached map data entry held by the native map server.
		try {
			this.nativePAMapServerDeleteAllCache();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ログ保存
	 * @param debug
	 */
	public boolean setLocationDebugLogging(MAP_MATCH_DEBUG_LOG debug) {
		// The public overload always passes useGpsLog as false.
		try {
			return setLocationDebugLogging(debug, false);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean start(PAMapMatchingListener listener) {


		try {

			// A second start while running is refused rather than restarting.
			if (true == isStarted) {
				return false;
			}

			// A null listener keeps the one already set, so start() from onResume does not drop
			// it.
			if (null != listener) {
				this.listener_ = listener;
			}


			isLocStart = mapMatchingCtrl.start();

			// isStarted is set before the native start so that, if a later step throws, stop() in
			// the catch sees it set and calls the native and controller stops.
			isStarted = true;
			this.nativeSetStartingStatus(MATCH_STARTING);

			// GPS-log saving takes priority over log replay; when neither is enabled, debug
			// logging is turned off. The result of this call is ignored.
			if (true == PALocDebug.getDebugEnableGpsLogging()) {
				setLocationDebugLogging(MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE);
			} else if(true == PALocDebug.getDebugEnableRunWithGps()) {
				setLocationDebugLogging(
							MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_LOAD,
							true
							);
			} else {
				setLocationDebugLogging(MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF);
			}

			// マップマッチング開始
			double timeInterval = (double)this.mapMatchingInterval / 1000.0;
			this.nativeMapmatchingSetInterval(timeInterval);
			this.nativeMapmatchingStart();
			// マップマッチング開始完了
			this.nativeSetStartingStatus(MATCH_STARTED);
		} catch (Throwable e) {
			this.stop();
			// The status is marked STARTED even on failure, so native code is not left in the
			// starting state.
			this.nativeSetStartingStatus(MATCH_STARTED);
			return false;
		}

		return true;
	}

	public boolean start() {
		try {
			return start(null);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * マップマッチング中に実際に車の緯度経度を設定する。 引数：緯度(double)、経度(double)、進行方向(double)
	 * 戻り値:なし
	 */
	public void setCarLocation(double latitude, double longitude, double course) {
		// Sends flag 1 with altitude and speed set to -1, so only position and course are given.
		try {
			this.adjust_now_location(1,
										latitude,
										longitude,
										PAMapMatching.IRR_COURCE,
										PAMapMatching.IRR_COURCE,
										course);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * マップマッチングの実行間隔(秒)を設定する
	 * 戻り値：true:成功、false：失敗
	 */
	public boolean setMapMatchingTimerInterval(double secInterval) {
		try {
			if (null == this.mapMatchingCtrl)
				return false;
			// A zero interval is refused; the value is stored in milliseconds, so 0.25 s becomes
			// 250.
			if (0.0 == secInterval)
				return false;
			this.mapMatchingInterval = (int)(secInterval * 1000.0);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 経路情報を用いて経路上マッチングを行う
	 * 【入力】経路情報(byte[]) nullの場合は経路情報を解放する
	 * 【出力】boolean値  true=設定成功    false=設定エラー
	 */
	public boolean setRouteData(byte[] routeData) {
		int len;

		try {
			// Null releases the current route data and counts as success.
			if(null == routeData) {
				this.free_mm_routedata();
				return true;
			}
			len = routeData.length;
			if(len == 0) {
				return false;
			}
			// Data is accepted only when its first two bytes are both 1; otherwise false is
			// returned and nothing is set.
			if(1 == routeData[0] && 1 == routeData[1]) {
				set_mm_routedata(routeData, len);
			} else {
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * マップマッチング中に実際の車の位置を設定する。
	 * 引数：フラグ(int)、緯度(double)、経度(double)、高度(double)、速度(double)、進行方向(double)
	 * 戻り値:なし
	 */
	public void setCurrentLocation(int lock_flg, double lat,
			double lon, double altitude, double speed, double direction) {
		try {
			this.adjust_now_location(lock_flg, lat, lon, altitude, speed, direction);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自車速を設定するためのメソッド
	 */
	public void setVehicleSpeed(double speed) {
		try {
			// The speed is passed to native code and also recorded for debugging.
			set_car_speed(speed);
			PALocDebug.saveVehicleInfo(speed);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void receiveVspNeInfomationByNotification(double speed) {
		try {
			// Speeds below 0 or above 200 are replaced with 0.0; 200 itself is kept and 250
			// becomes 0.0.
			if((0.0 > speed) || (UPPERLIMIT_CARSPEED < speed)) {
				this.setVehicleSpeed(0.0);
			} else {
				this.setVehicleSpeed(speed);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void startSpeedTimer() {
		try {
			if(null == this.speedTimer) {
				this.speedTimer = new Timer();
			} else {
				this.speedTimer.cancel();
				this.speedTimer = new Timer();
			}
			// After 800 ms, and every 800 ms after that, a fixed speed of 30.0 is fed through the
			// clamp above.
			this.speedTimer.scheduleAtFixedRate(
				new TimerTask() {
					@Override
					public void run() {
						PAMapMatching.this.receiveVspNeInfomationByNotification(30.0);
					}

				}, 800, 800);
		} catch (Throwable e) {

		}
	}

	private void stopSpeedTimer() {
		try {
			// If the timer was never created this throws, and the exception is caught; the
			// reference is kept, so the next start cancels it again.
			this.speedTimer.cancel();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * バイシクルモードを設定する
	 */
	private native void set_bicycle_mode(int mode);

	public void setBicycleMode(boolean enable) {
		try {
			if(true == enable) {
				this.set_bicycle_mode(ON);
			} else {
				this.set_bicycle_mode(OFF);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * バイシクルモードがONか否かを判定する
	 */
	private native int get_bicycle_mode();

	public boolean getBicycleMode() {
		int mode;
		try {
			mode = this.get_bicycle_mode();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		// Any native value other than ON is reported as false.
		if(ON == mode) {
			return true;
		}
		return false;
	}

	/**
	 * ジャイロの方位を設定する
	 * 戻り値:なし
	 */
	private native void add_ExpGyroDir(double dir);
	public void setGyroDir(double dir) {
		try {
			// Passes the gyro direction straight to native code.
			add_ExpGyroDir(dir);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private native void adjust_now_location(int flg, double lat,
			double lon, double altitude, double speed, double direction);

	private native void free_mm_routedata();
	private native void set_mm_routedata(byte[] routeData, int len);

	private native int nativeMapmatchingInit();
	private native void nativeMapmatchingExit();
	private native void nativeMapmatchingSetInterval(double interval);
	private native void nativeMapmatchingStart();
	private native void nativeMapmatchingStop();

	private native void nativePASetMapDataPath(String pszMapDataPath);

	private native boolean nativePAMapSrvrInitialize(String pszMapDataPath);
	private native void nativePAMapSrvrTerminate();

	private native void nativePAMapServerDeleteAllCache();

	private native void nativeSetStartingStatus(int status);
	private native int nativeGetDownloadThreadNum();

	private native int  nativeSetAccessID(String paId, String paKey, String paPass);

	private native void nativeMapchkInit(String pszMapFileName);
	private native void nativeMapchkDestroy();
	private native void nativeMapchkRequest();

	private native int  nativeSetDataRequestUrl(String url);
	private native int  nativeSetDataVersionRequestUrl(String url, String query);
	private native int  nativeSetDataRequestStringQuery(String pquery);
	private native void nativeGetDataRequestUrl(StringBuffer pUrl);
	private native void nativeGetDataVersionRequestUrl(StringBuffer pUrl);
	private native void nativeGetDataRequestStringQuery(StringBuffer pquery);
	private native void nativeGetDataVersionRequestQueryString(StringBuffer pquery);

	private native void nativeSetTollKind(int tollkind);
	private native void set_car_speed(double speed);
	private native double get_car_speed();
	private native void clearJNICallbacks();

	public void enableLocationUpdates() {
		try {
			// Delegates to the controller; does nothing before init() has created it or after
			// term().
			if (null != this.mapMatchingCtrl) {
				this.mapMatchingCtrl.enableLocationUpdates();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void disableLocationUpdates() {
		try {
			if (null != this.mapMatchingCtrl) {
				this.mapMatchingCtrl.disableLocationUpdates();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getDataRequestQueryString() {
		try {
			// Native code fills the buffer; null is returned if the native call fails.
			StringBuffer sb = new StringBuffer();
			this.nativeGetDataRequestStringQuery(sb);
			return new String(sb);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDataRequestUrl() {
		try {
			StringBuffer sb = new StringBuffer();
			this.nativeGetDataRequestUrl(sb);
			return new String(sb);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDataVersionRequestQueryString() {
		try {
			StringBuffer sb = new StringBuffer();
			this.nativeGetDataVersionRequestQueryString(sb);
			return new String(sb);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDataVersionRequestUrl() {
		try {
			StringBuffer sb = new StringBuffer();
			this.nativeGetDataVersionRequestUrl(sb);
			return new String(sb);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public void requestMapVersionCheck() {
		try {
			// Asks native code for a map version check; its HTTP traffic uses mapVerChkClient
			// through connectionMapVerChk.
			nativeMapchkRequest();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * <i>データ配信サーバーのURLとクエリ文字列を設定</i><br>
	 * URLとクエリの合計長が上限以上の場合は設定しない.<br>
	 * @param url (String).
	 * @param queryStr(String).
	 * @return SetResult(bool).
	 */
	public boolean setDataRequestUrl(String url, String queryStr) {
		try {
			// A null URL or query counts as length 0; for example, a 500-character URL with a
			// 12-character query totals 512 and is refused.
			int l1 = (null != url) ? url.length() : 0;
			int l2 = (null != queryStr) ? queryStr.length() : 0;
			int l = l1 + l2;
			if (MAX_URL_WITH_QUERY_LENGTH <= l) {
				return false;
			}
			// The old URL is read first so it can be put back if setting the query fails. The
			// result of that restore is not checked.
			String oldUrl = this.getDataRequestUrl();
			int ret = this.nativeSetDataRequestUrl(url);
			if (0 != ret) {
				return false;
			}
			ret = this.nativeSetDataRequestStringQuery(queryStr);
			if (0 != ret) {
				this.nativeSetDataRequestUrl(oldUrl);
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean setDataVersionRequestUrl(String url, String queryStr) {
		int ret;
		try {
			// Unlike setDataRequestUrl, no length check is done here; native code decides and only
			// 0 means success.
			ret = this.nativeSetDataVersionRequestUrl(url, queryStr);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		if(0 != ret) {
			return false;
		}
		return true;
	}

	// 地図バージョン更新時の通知
	private void onMapChange() {
		// Map version changes are passed on as the LocMapVerUpdate broadcast, which is sent only
		// while started.
		try {
			notifyLocMapVerUpdate();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	private int connectionMapVerChk(byte[] aszServer, byte[] aszPath, int nPort, byte[] aszMethod, byte[] pContent, int nContentLen, byte[][] GetHeader, byte[][] GetRecvData) {
		try {
			// Uses the single version-check client and returns -1 if the request throws.
			return PALocHttpUtil.connectionGet(aszServer, aszPath, nPort, aszMethod, pContent, nContentLen, GetHeader, GetRecvData, this.mapVerChkClient);
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	private int connectionMapDl(int id, byte[] aszServer, byte[] aszPath, int nPort, byte[] aszMethod, byte[] pContent, int nContentLen, byte[][] GetHeader, byte[][] GetRecvData) {
		try {
			// Reads the array into a local once, so a dealloc() that nulls the field mid-call
			// cannot cause a null dereference. An out-of-range id throws and gives -1.
			PAHttpConnectionClient[] client = this.mapDlClient;
			if(null == client) {
				return -1;
			}
			return PALocHttpUtil.connectionGet(aszServer, aszPath, nPort, aszMethod, pContent, nContentLen, GetHeader, GetRecvData, client[id]);
		} catch (Throwable e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void setTollKind(boolean is_highway) {
		try {
			// Highway is sent as ON, anything else as OFF.
			if (true == is_highway) {
				this.nativeSetTollKind(ON);
			} else {
				this.nativeSetTollKind(OFF);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public MATCHING_INFO getMapMatchingInfo() {
		try {
			// Returns null while stopped, so listeners get nothing before start().
			if(false == isStarted) {
				return null;
			}

			MATCHING_INFO mInfo = this.mapMatchingCtrl.mapMatchingInfo();
			if(null == mInfo) {
				return null;
			}

			//Status
			if(0 == mInfo.match_sts) {
				mInfo.match_sts = 0;
			} else {
				mInfo.match_sts = 2;
			}

			//Latitude
			if((MM_MIN_LATITUDE > mInfo.latitude) || (MM_MAX_LATITUDE < mInfo.latitude)) {
				mInfo.latitude = 999999;
			}
			//Longitude
			if((MM_MIN_LONGITUDE > mInfo.longitude) || (MM_MAX_LONGITUDE < mInfo.longitude)) {
				mInfo.longitude = 999999;
			}
			//Course
			if((MM_MIN_COURSE > mInfo.course) || (MM_MAX_COURSE < mInfo.course)) {
				mInfo.course = IRR_COURCE;
			}
			//Altitude
			if((MM_MIN_ALTITUDE > mInfo.altitude) || (MM_MAX_ALTITUDE < mInfo.altitude)) {
				mInfo.altitude = 999999;
			}
			//Speed
			if(0 > mInfo.speed) {
				mInfo.speed = IRR_COURCE;
			}
			//Horizontal Accuracy
			if(0 > mInfo.haccuracy) {
				mInfo.haccuracy = IRR_COURCE;
			}
			//Vertical Accuracy
			if(0 > mInfo.vaccuracy) {
				mInfo.vaccuracy = IRR_COURCE;
			}
			//Raw Latitude
			if((MM_MIN_LATITUDE > mInfo.gps_latitude) || (MM_MAX_LATITUDE < mInfo.gps_latitude)) {
				mInfo.gps_latitude = 999999;
			}
			//Raw Longitude
			if((MM_MIN_LONGITUDE > mInfo.gps_longitude) || (MM_MAX_LONGITUDE < mInfo.gps_longitude)) {
				mInfo.gps_longitude = 999999;
			}
			//Raw Course
			if((MM_MIN_COURSE > mInfo.gps_course) || (MM_MAX_COURSE < mInfo.gps_course)) {
				mInfo.gps_course = IRR_COURCE;
			}
			//Raw Speed
			if(0 > mInfo.gps_speed) {
				mInfo.gps_speed = IRR_COURCE;
			}

			return mInfo;
		} catch (Throwable e) {
			// Exceptions here are swallowed without a stack trace, and null is returned.
			return null;
		}
	}

	public void stop() {
		try {
			// Does nothing unless started, so calling stop twice is harmless.
			if (true != this.isStarted) {
				return;
			}

			// Native matching is stopped before the controller's location updates.
			this.nativeMapmatchingStop();

			if (null != this.mapMatchingCtrl) {
				this.mapMatchingCtrl.stop();
			}

			isStarted = false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * デバッグログの保存モードを指定
	 *
	 * 【入力】
	 * MAP_MATCH_DEBUG_LOG debug
	 * MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE   → ログ保存ON
	 * MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_LOAD   → ログ再生ON
	 * MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF    → ログ保存不要、再生不要のためデバッグ機能OFF
	 * boolean useGpsLog		 				   → ログ再生ON時の設定値
	 *
	 * 【出力】 boolean OK(true) / NG(false)
	 */
	private boolean setLocationDebugLogging(MAP_MATCH_DEBUG_LOG debug, boolean useGpsLog) {

		// Each mode runs its controller calls and, only on success, records the mode with
		// setDebugEnableGps. Failed SAVE or LOAD modes reset the mode to OFF.
		try {
			if (null == this.mapMatchingCtrl) {
				return false;
			}
			boolean ret = false;
			switch(debug) {
			case MAP_MATCH_DEBUG_OFF:
				// Both OFF calls always run before either result is checked.
				ret = mapMatchingCtrl.setEnableGpsLoggingOff();
				boolean rub = mapMatchingCtrl.setEnableRunWithUsingGpsLogOff();
				if(false == ret || false == rub) {
					return false;
				}
				break;
			case MAP_MATCH_DEBUG_SAVE:
				//GPSログ保存ON
				ret = mapMatchingCtrl.setEnableGpsLoggingOn();
				if(true != ret) {
					mapMatchingCtrl.setDebugEnableGps(MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF);
					return false;
				}
				break;
			case MAP_MATCH_DEBUG_LOAD:
				//GPSログ読み込み
				ret = mapMatchingCtrl.setEnableRunWithUsingGpsLogOn(useGpsLog);
				if(true != ret) {
					mapMatchingCtrl.setDebugEnableGps(MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF);
					return false;
				}
				break;
			default:
				return false;
			}
			mapMatchingCtrl.setDebugEnableGps(debug);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * ＜ＧＰＳ＞
	 * ＧＰＳデバッグログの保存先フォルダをセット
	 * 引数：ロケーションログを保存予定のフォルダ名
	 * 戻り値：true:成功、false：失敗
	 */
	public boolean setSaveDirGpsLogging(String dir_name) {

		// A null or empty folder is accepted and passed on as it is. Any other name is accepted
		// only if PALocDebug can resolve a "sns"/"txt" log path in it.
		try {
			if (null == this.mapMatchingCtrl) {
				return false;
			}

			boolean ret = false;

			if(null == dir_name || true == dir_name.equals("")) {
				ret = true;
			} else {
				if(null != PALocDebug.getDebugLogPathWithDir(mContext_, dir_name, "sns", "txt", false)) {
					ret = true;
				}
			}

			if(true == ret) {
				//GPSログ保存先を設定
				mapMatchingCtrl.setDebugPathSaveDir(dir_name);
			}

			return ret;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * ＜ＧＰＳ＞
	 * ＧＰＳログを用いた走行の再生速度を設定する
	 * 引数：再生速度(runMode)
	 * 戻り値：true:成功、false：失敗
	 */
	public boolean setSpeedRunWithUsingGpsLog(int runMode) {
		// Passes the replay speed mode to the controller and returns its result.
		try {
			if (null == this.mapMatchingCtrl) {
				return false;
			}

			return this.mapMatchingCtrl.setSpeedRunWithUsingGpsLog(runMode);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * ＜ＧＰＳ＞
	 * ＧＰＳデバッグログを用いた走行のためのログの読み込みパスをセット
	 * 引数：既存のGPSロケーションログのファイルパス
	 * 戻り値：true:成功、false：失敗
	 */
	public boolean setLoadFileGpsLogging(String load_filepath) {
		try {
			if (null == this.mapMatchingCtrl) {
				return false;
			}

			// An empty or null path is refused; any other path is stored without checking that the
			// file exists.
			if (null == load_filepath || true == load_filepath.equals("")) {
				return false;
			}

			this.mapMatchingCtrl.setDebugPathLoadFile(load_filepath);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
