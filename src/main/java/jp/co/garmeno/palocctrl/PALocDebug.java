/*
 * Keeps the latest sensor readings, headings, GPS fix and vehicle speed while debug save mode is
 * on, and writes them as comma-separated lines on a 500 ms timer. Acceleration and rotation
 * samples are summed with time weights, and each tick divides the sums by the elapsed time to log
 * averages. All shared state is guarded by the lock that the map-match debug object provides;
 * while that object is null, every locked path does nothing. Typical order:
 * setDebugEnableGpsNoSync with the SAVE flag, hand over writers with setEnableSaveSensorOn and
 * setGpsWriterNoSync, start with setEnableGpsLoggingOnNoSync, and end with
 * setEnableGpsLoggingOffNoSync, which closes the writers and clears the held values.
 */
package jp.co.garmeno.palocctrl;

import android.content.Context;
import android.location.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.garmeno.palocctrl.struct.EULER_ANGLE_INFO;
import jp.co.garmeno.palocctrl.struct.GRAVITY_INFO;

/**
 * 位置座標エンジン デバッグ用処理
 *
 */
public class PALocDebug
{
	/** GPSメッセージログデータ型 */
	public static final int LOG_DATA_TYPE_GPS = 0;
	/** センサログデータ型 */
	public static final int LOG_DATA_TYPE_SENSOR = 1;
	/**
	 * Type codes written as the first field of a line: 2 marks an acceleration-only line and 3 a
	 * vehicle-speed line, so lines sharing one writer can be told apart.
	 */
	public static final int LOG_DATA_TYPE_ACC = 2;
	public static final int LOG_DATA_TYPE_VEHICLE = 3;
	
	
	/** 再生速度最小数 */
	public static final int REPLAY_SPEED_MIN = 1;
	/** 再生速度最大数 */
	public static final int REPLAY_SPEED_MAX = 10;
	
	/** ログ出力間隔(mSec) */
	public static final int loggingIntervalmSec = 500;
	
	/** マップマッチ処理デバッグクラス */
	private static PALocMatchDebug mapMachDebug = null;
	
	/** 前回保存時刻と積算時間 */
	private static double rotationTime = 0;
	/**
	 * These time fields hold the time of the previous sample, as returned by
	 * PALocUtil.getTimeIntervalSince1970; 0 means no sample yet. The InterTime fields sum the
	 * elapsed intervals and are the divisors that turn the weighted sums into averages.
	 */
	private static double accelerrationTime = 0;
	private static double rotationInterTime = 0;
	private static double accelerationInterTime = 0;
	/**
	 * Created in writeDataStart; each tick runs writeSensorData on the timer's own thread.
	 */
	private static Timer mTimer = null;
	/**
	 * Set by setDebugEnableGpsNoSync; every save method returns at once unless this equals
	 * MAP_MATCH_DEBUG_SAVE.
	 */
	private static PAMapMatching.MAP_MATCH_DEBUG_LOG m_DebugLogflag = PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_OFF;
	public static final boolean _UNUSE_UPDATE_DELEGATE_ = false;
	
	/**
	 * Replay data handed in through setGpsLogManager; clearGpsLogManager empties it and drops the
	 * reference.
	 */
	private static gps_log_manager gpsLogManager = null;
	/**
	 * The caller supplies these writers. setEnableSaveSensorOn stores one writer in both fields,
	 * so sensor and acceleration lines end up interleaved in one stream.
	 */
	private static BufferedWriter sensorWrite = null;
	private static BufferedWriter accelerationWrite = null;
	private static BufferedWriter gpsLogWrite = null;
	
	/** 最新の姿勢角度 */
	private static EULER_ANGLE_INFO attitude_ = null;
	/** 最新の回転/加速度 */
	private static GRAVITY_INFO rotation_ = null;
	/**
	 * gravityInfo_ holds the latest gravity vector as given. accelerationInfo_, like rotation_, is
	 * a time-weighted sum and not a raw reading.
	 */
	private static GRAVITY_INFO gravityInfo_ = null;
	private static GRAVITY_INFO accelerationInfo_ = null;
	
	/**
	 * Latest sensor and GPS headings, copied into the log unchanged.
	 */
	private static double sensorDirDif = 0;   // 0~360
	private static double gpsDirDif = 0;
	/**
	 * Latest vehicle speed from saveVehicleInfo.
	 */
	private static double vehicleSpeed = 0.0;
	private static Location gpsLocation_ = null;
	/**
	 * Each flag is set by its save method and cleared by initSaveData after every tick. A line is
	 * therefore written only when its values arrived within the preceding interval.
	 */
	private static boolean isSetAttitude_ = false;
	private static boolean isSetRotation_ = false;
	private static boolean isSetGravityInfo_ = false;
	private static boolean isSetAccelerationInfo_ = false;
	private static boolean isSetGpsLocation_ = false;
	private static boolean isSetSensorDirDif_ = false;
	private static boolean isSetGpsDirDif_ = false;
	private static boolean isSetVehicleInfo = false;
	
	
	/**
	 * Changed only through setDebugReplaySpeed, which accepts 1 to 10 inclusive.
	 */
	private static int replaySpeed_ = REPLAY_SPEED_MIN;
	

	// PALocation処理用ログデータ
	public static class gps_log_manager
	{
		/** typeにより内容が決まるログデータ */
		public ArrayList<Object> gpsLogData ;
		/** データ種別
		 * 0：GPS情報、1：センサ情報 */
		public ArrayList<Integer> type ;
		/** 再生中データ位置 */
		public int gpsLogPosition;
	};

    /**
	 * 静的初期化
	 */
	static{
		// If construction fails, mapMachDebug stays null. The lock getter then returns null, and
		// the save, write and getter paths do nothing or return false/null.
		try{
			mapMachDebug = new PALocMatchDebug();
		} catch(Throwable tx){
			tx.printStackTrace();
		}
	}

	/**
     * GPSログマネージャーデータをクリアする（現在ファイルから再生されている位置座標情報ログをクリア)
     */
	public static void clearGpsLogManager(){
		try{
			// With no lock available, the manager is left untouched.
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				// PALocationエンジンより処理ログ作成
				synchronized(lock){
					if(null != gpsLogManager){
						if(null != gpsLogManager.gpsLogData) {gpsLogManager.gpsLogData.clear();}
						if(null != gpsLogManager.type) {gpsLogManager.type.clear();}
						// After this, getGpsLogManager returns null until setGpsLogManager is
						// called again.
						gpsLogManager = null;
					}
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}
	
	/**
	 * リソースの開放
	 */
	public static void dealloc()
	{
		// Writers are closed before the held values are cleared.
		try{
			// セーブログファイルについて
			PALocDebug.debugSaveSensorFinalize();
			PALocDebug.debugSaveGpsFinalize();
			
			attitude_ = null;
			rotation_ = null;
			gravityInfo_ = null;
			accelerationInfo_ = null;
			gpsLocation_ = null;
			
			clearGpsLogManager();
			
			// From here on getPALocLocationLock returns null, so every locked operation is skipped
			// until init creates a new debug object.
			mapMachDebug = null;
			
			// Cancelling stops any further ticks from being scheduled.
			if( mTimer != null ){
				mTimer.cancel();
			}
			mTimer = null;
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}
	/**
	 * Closes the GPS log writer. The finally block nulls the field even if close throws, so later
	 * ticks skip GPS lines instead of writing to a closed stream.
	 */
	private static void debugSaveGpsFinalize(){
		try{
			
			/***********************************************************/
			// ＜位置座標計測ログのファイルライターについて＞
			/***********************************************************/
			if( gpsLogWrite != null ){
				gpsLogWrite.close();
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		} finally{
			gpsLogWrite = null;
		}
		
	}
	/**
	 * Closes the sensor and acceleration writers, then nulls both fields in finally whatever close
	 * does. If the first close throws, the second writer is not closed but its reference is still
	 * dropped.
	 */
	private static void debugSaveSensorFinalize(){
		try{
			/***********************************************************/
			// ＜センサライターについて＞
			/***********************************************************/
			if( sensorWrite != null ){
				sensorWrite.close();
			}
			if( accelerationWrite != null ){
				accelerationWrite.close();
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		} finally{
			sensorWrite = null;
			accelerationWrite = null;
		}
	}
	
	/**
	 * デバッグ情報GPSログ出力可否取得
	 * @deprecated 内部用
	 * @return true = 可、false = 否
	 */
	public static boolean getDebugEnableGpsLogging()
	{
		boolean ret = false;
		// Returns false when there is no debug object.
		if(null == mapMachDebug) return ret;
		// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
		Object lock = PALocDebug.getPALocLocationLock();
		if( lock != null ){
			synchronized(lock){
				// The NoSync variant expects the caller to hold the lock already. Taking it here
				// is re-entrant when writeSensorData calls in while already holding it.
				ret = PALocDebug.getDebugEnableGpsLoggingNoSync();
			}
		}
		// Also false when no lock could be obtained.
		return ret;
	}
	
	/**
	 * デバッグ情報GPSログ出力可否取得
	 * @deprecated 内部用
	 * @return true = 可、false = 否
	 */
	public static boolean getDebugEnableGpsLoggingNoSync()
	{
		if(null == mapMachDebug) return false;
		return mapMachDebug.getDebugEnableGpsLogging();
	}
	
	/**
	 * デバッグ情報GPSログから再生可否取得
	 * @deprecated 内部用
	 * @return true = 可、false = 否
	 */
	public static boolean getDebugEnableRunWithGps()
	{
		boolean ret = false;
		try{
			// Returns false when there is no debug object or when the query throws.
			if(null == mapMachDebug) return false;
			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					ret = PALocDebug.getDebugEnableRunWithGpsNoSync();
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
			return false;
		}

		return ret;
	}
	
	/**
	 * デバッグ情報GPSログから再生可否取得
	 * @deprecated 内部用
	 * @return true = 可、false = 否
	 */
	public static boolean getDebugEnableRunWithGpsNoSync()
	{
		if(null == mapMachDebug) return false;
		return mapMachDebug.getDebugEnableRunWithGps() ;
	}


	/**
	 * デバッグ情報ログファイルのパス取得
	 * @param isWithTimeStamp TrueならTimeStampも含む、Falseならなし
	 * @param fileName ファイル名
	 * @param extension ファイルの種類
	 * @deprecated 内部用
	 * @return ログファイルのパス
	 */
	public static String getDebugLogPathWithDir(Context context, String dirName, String fileName, String extension,boolean isWithTimeStamp) {

		// A relative dirName is placed under the parent of the app's external files dir. Example:
		// dirName "logs", fileName "gps", extension "csv" with a timestamp gives
		// "<parent>/logs/gps_yyyy-MM-dd-HH-mm-ss.csv". Any failure returns null.
		try {

			String dirPath = dirName;
			// relative path
			if( !dirPath.startsWith("/")) {
				// getExternalFilesDir returns null when external storage is unavailable; getParent
				// then throws, and the catch below returns null.
				File exRoot = context.getExternalFilesDir(null);
				String res = exRoot.getParent();
				String subdir = String.format("%s", dirPath);
				// Fix up relative path
				File filePath = new File(res);
				// The result of mkdir is ignored; the checks further down decide whether the path
				// is usable.
				filePath.mkdir();
				dirPath = String.format("%s/%s",res,subdir);
			}

			File dataPath = new File(dirPath);
			// An existing path must be a writable directory. A read-only path or a plain file
			// yields null.
			if(dataPath.exists()) {
				// Check writable
				if(true == dataPath.canWrite()) {
					// Check Folder
					if(true == dataPath.isFile())
						return null;

				} else
					return null;
			} else {
				// mkdir creates only the last path element, so a missing intermediate directory
				// yields null.
				if( false == dataPath.mkdir() ) {
					return null;
				}
			}

			if(true == isWithTimeStamp) {
				// 現在時刻取得
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				Date date = new Date();
				String dateText =  sdf.format(date);

				return dirPath + "/" + fileName + "_" + dateText + "." + extension;
			}else {
				return dirPath + "/" + fileName + "." + extension;
			}
			
		} catch (Throwable tx) {
			tx.printStackTrace();
			return null;
		}
	}
	
	/**
	 * デバッグ情報ログファイルのパス取得
	 * @deprecated 内部用
	 * @return ログファイルのパス
	 */
    public static String getDebugPathLoadFileNoSync() 
    {
		String ret;
		// Returns null when there is no debug object.
		if(null == mapMachDebug) return null;
		ret = mapMachDebug.getDebugPathLoadFile() ;
		return ret ;
    }
	
	/**
	 * デバッグ情報ログフォルダのパス取得
	 * @deprecated 内部用
	 * @return フォルダパス
	 */
	public static String getDebugPathSaveDirNoSync()
	{
		String ret;
		if(null == mapMachDebug) return null;
		ret = mapMachDebug.getDebugPathSaveDir() ;
		return ret ;
	}
	
	/**
	 * デバッグ情報ログファイル再生速度取得
	 * @deprecated 内部用
	 * @return 再生速度
	 */
	public static int getDebugReplaySpeed()
	{
		// Read without the lock.
		return replaySpeed_ ;
	}

	/**
	 * GPSログ処理実体クラスの取得
	 * @deprecated 内部用
	 * @return GPSログクラス
	 */
	public static gps_log_manager getGpsLogManager()
	{
		// Returns the shared reference without taking the lock.
		return gpsLogManager;
	}

	
	/**
	 * ログ書き込みロック取得
	 * @deprecated 内部用
	 * @return ロック
	 */
	public static Object getPALocLocationLock()
	{
		// The lock object comes from the debug object, so replacing or nulling that object changes
		// or removes the lock.
		if(null == mapMachDebug) return null;
		return mapMachDebug.getPALocLocationLock() ;
	}
	
	/**
	 * 初期化
	 */
	public static void init()
	{
		// Resets all state and builds a new debug object. Allocating the holders here is what lets
		// initSaveData call init() on them without null checks.
		try{
			sensorWrite = null;
			accelerationWrite = null;
			gpsLogWrite = null;

			attitude_ = new EULER_ANGLE_INFO();
			rotation_ = new GRAVITY_INFO();
			gravityInfo_ = new GRAVITY_INFO();
			accelerationInfo_ = new GRAVITY_INFO() ;

			sensorDirDif = 0;   // 0~360
			gpsDirDif = 0;

			gpsLocation_ = null;

			mapMachDebug = new PALocMatchDebug();
			gpsLogManager = null;

			rotationTime = 0;
			accelerrationTime = 0;
			mTimer = null;
			rotationInterTime = 0;
			accelerationInterTime = 0;

			isSetAttitude_ = false;
			isSetRotation_ = false;
			isSetGravityInfo_ = false;
			isSetAccelerationInfo_ = false;
			isSetGpsLocation_ = false;
			isSetSensorDirDif_ = false;
			isSetGpsDirDif_ = false;
			replaySpeed_ = REPLAY_SPEED_MIN;
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}
	/**
	 * Clears held values after each tick and when logging is turned off. It requires all four
	 * holders to be non-null, which init guarantees. The previous-sample times are kept, so the
	 * next sample integrates from the last sample's time.
	 */
	private static void initSaveData(){
		accelerationInfo_.init();
		gravityInfo_.init();
		attitude_.init();
		rotation_.init();
		gpsLocation_ = null;

		sensorDirDif = 0;   // 0~360
		gpsDirDif = 0;

		isSetAttitude_ = false;
		isSetRotation_ = false;
		isSetGravityInfo_ = false;
		isSetAccelerationInfo_ = false;
		isSetGpsLocation_ = false;
		isSetSensorDirDif_ = false;
		isSetGpsDirDif_ = false;
		isSetVehicleInfo = false;
		
		
		// Zeroing the divisors makes the next averages cover only samples saved after this point.
		rotationInterTime = 0;
		accelerationInterTime = 0;
		vehicleSpeed = 0.0;
	}
	
	/**
	 * 加速度グラビティ値の保存
	 * @deprecated 内部用
	 * @param _accelerationInfo 加速度グラビティ値データ
	 */
	public static void saveAccel(GRAVITY_INFO _accelerationInfo)
	{
		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					// Example: first call at t=10.0 only records the time (zero interval); a call
					// at 10.2 with x=1.5 adds 0.3 to the x sum and 0.2 to the interval. A tick
					// then logs 0.3/0.2 = 1.5 minus gravity x.
					double timeInterval = PALocUtil.getTimeIntervalSince1970();

					if( accelerationInfo_ == null ){
						accelerationInfo_ = new GRAVITY_INFO();
					}
					// A zero time means no earlier sample, so this call contributes a zero-length
					// interval instead of one measured from 1970.
					if( accelerrationTime == 0.0f ) {
						accelerrationTime = timeInterval;
					}
					// Each new value is weighted by the time since the previous sample.
					accelerationInterTime += (timeInterval - accelerrationTime) ;
					accelerationInfo_.x += (_accelerationInfo.x * (timeInterval - accelerrationTime));
					accelerationInfo_.y += (_accelerationInfo.y * (timeInterval - accelerrationTime));
					accelerationInfo_.z += (_accelerationInfo.z * (timeInterval - accelerrationTime));

					// This sample becomes the start of the next interval.
					accelerrationTime = timeInterval;

					// 未設定によるエラーの防止
					isSetAccelerationInfo_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * 姿勢角度の保存
	 * @deprecated 内部用
	 * @param _attitude 姿勢角度データ
	 */
	public static void saveAttitude(EULER_ANGLE_INFO _attitude)
	{
		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					if( attitude_ == null ){
						attitude_ = new EULER_ANGLE_INFO();
					}
					// Fields are copied, so later changes to the caller's object do not affect the
					// log.
					attitude_.roll = _attitude.roll;
					attitude_.pitch = _attitude.pitch;
					attitude_.yaw = _attitude.yaw;

					// 未設定によるエラーの防止
					isSetAttitude_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * GPSでの方位を保存する
	 * @deprecated 内部用
	 * @param _gpsDir GPSの方位(0～360)
	 */
	public static void saveGpsDir(double _gpsDir)
	{
		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					// Stored unchanged and written on the GPS line.
					gpsDirDif = _gpsDir;

					// 未設定によるエラーの防止
					isSetGpsDirDif_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * GPSの位置情報を保存する
	 * @deprecated 内部用
	 * @param _gpsLocation GPSの位置情報
	 */
	public static void saveGpsLocation(Location _gpsLocation)
	{
		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					// Keeps the caller's Location reference itself; its values are read at tick
					// time.
					gpsLocation_ = _gpsLocation;

					// 未設定によるエラーの防止
					isSetGpsLocation_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * 重力方向の保存
	 * @deprecated 内部用
	 * @param _gravity 重力方向データ
	 */
	public static void saveGravity(GRAVITY_INFO _gravity)
	{

		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					if( gravityInfo_ == null ){
						gravityInfo_ = new GRAVITY_INFO();
					}
					// Copied field by field; unlike acceleration, gravity is not integrated.
					gravityInfo_.x = _gravity.x;
					gravityInfo_.y = _gravity.y;
					gravityInfo_.z = _gravity.z;

					// 未設定によるエラーの防止
					isSetGravityInfo_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * 回転/加速度データの保存
	 * @deprecated 内部用
	 * @param _rotation 回転/加速度データ
	 */
	public static void saveRotation(GRAVITY_INFO _rotation)
	{

		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}
			
			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					// Same integration scheme as saveAccel: rotation_ divided by rotationInterTime
					// gives the mean rate over the tick.
					double timeInterval = PALocUtil.getTimeIntervalSince1970();

					if( rotation_ == null ){
						rotation_ = new GRAVITY_INFO();
					}
					if( rotationTime == 0.0f ) {
						rotationTime = timeInterval;
					}
					rotationInterTime += (timeInterval - rotationTime);
					rotation_.x += (_rotation.x * (timeInterval - rotationTime));
					rotation_.y += (_rotation.y * (timeInterval - rotationTime));
					rotation_.z += (_rotation.z * (timeInterval - rotationTime));

					rotationTime = timeInterval;

					// 未設定によるエラーの防止
					isSetRotation_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * センサ値での方位を保存する
	 * @param _sensorDir センサ値での方位(0～360)
	 */
	public static void saveSensorDir(double _sensorDir)
	{
		try{
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					sensorDirDif = _sensorDir;

					// 未設定によるエラーの防止
					isSetSensorDirDif_ = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	/**
	 * Stores the latest vehicle speed behind the same SAVE-flag check and lock as the other save
	 * methods.
	 */
	public static void saveVehicleInfo( double _vehiSpeed )
	{
		try{  
			// マップマッチデバグログ書き出しは、デバグログ書き出し時のみ、値を保持する
			if( PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_SAVE != m_DebugLogflag){
				return;
			}
			
			

			// PALocationエンジンよりマップマッチDebug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					vehicleSpeed = _vehiSpeed;
					// 未設定によるエラーの防止
					isSetVehicleInfo = true;
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}
		
	
	/**
	 * デバグログ処理などの状態設定
	 * @deprecated 内部用
	 * @param in_flag デバグログ処理フラグ
	 */
	public static void setDebugEnableGpsNoSync(PAMapMatching.MAP_MATCH_DEBUG_LOG in_flag)
	{
		// Without a debug object the flag is left unchanged too, so the save methods stay gated by
		// the old value.
		if(null == mapMachDebug) return;
		mapMachDebug.setDebugEnableGps(in_flag);
		m_DebugLogflag = in_flag;
	}
	
	/**
	 * デバグログファイルのパス指定
	 * @deprecated 内部用
	 * @param in_filePath ログファイルパス
	 */
	public static void setDebugPathLoadFileNoSync( String in_filePath )
	{
		if(null == mapMachDebug) return;
		mapMachDebug.setDebugPathLoadFile(in_filePath);
	}
	
	/**
	 * デバグログ保存用フォルダのパス指定
	 * @deprecated 内部用
	 * @param in_filePath ログフォルダパス
	 */
	public static void setDebugPathSaveDirNoSync( String in_filePath )
	{
		if(null == mapMachDebug) return;
		mapMachDebug.setDebugPathSaveDir(in_filePath);
	}

	/**
	 * デバグログファイルの再生速度指定
	 * @deprecated 内部用
	 * @param in_speed 再生速度(REPLAY_SPEED_MIN～REPLAY_SPEED_MAX)
	 * @return 設定の成功/失敗
	 */
	public static boolean setDebugReplaySpeed( final int in_speed )
	{
		// Bounds are inclusive: 1 and 10 are accepted, 0 and 11 are rejected.
		if( (REPLAY_SPEED_MIN > in_speed) || (REPLAY_SPEED_MAX < in_speed) ){
			return false;
		}
		
		boolean blean = false;
		try {
			// PALocationエンジンより座標Debug情報は、ロックをかけて処理する
			Object lock = PALocDebug.getPALocLocationLock();
			if( lock != null ){
				synchronized(lock){
					replaySpeed_ = in_speed;
				}
			}

			blean = true;
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
		
		return blean;
	}
	
	/**
	 * 位置座標計測ログ出力中停止
	 * @deprecated 内部用
	 */
	public static void setEnableGPSLoggingPauseNoSync()
	{
		// Only cancels the timer. Writers and held values stay in place, so logging can be started
		// again with the same writers.
		writeDataStop();
	}
	
	/**
	 * 位置座標計測ログ出力停止
	 * @deprecated 内部用
	 * @return 処理の成功/失敗
	 */
	public static boolean setEnableGpsLoggingOffNoSync()
	{
		// Ticks are stopped before the writers are closed.
		writeDataStop();
		
		// セーブログファイルについて
		debugSaveSensorFinalize();
		debugSaveGpsFinalize();
		
		// Needs the holders created by init; otherwise init() on a null holder throws.
		initSaveData();
		
		sensorWrite = null;
		accelerationWrite = null;
		gpsLogWrite = null;
		
		sensorDirDif = 0;   // 0~360
		gpsDirDif = 0;
	
		// Clearing the previous-sample times makes the first sample of the next session add a zero
		// interval.
		rotationTime = 0;
		accelerrationTime = 0;
		mTimer = null;
		rotationInterTime = 0;
		accelerationInterTime = 0;

		isSetAttitude_ = false;
		isSetRotation_ = false;
		isSetGravityInfo_ = false;
		isSetAccelerationInfo_ = false;
		isSetGpsLocation_ = false;
		isSetSensorDirDif_ = false;
		isSetGpsDirDif_ = false;
		
		return true;
	}
	
	/**
	 * 位置座標計測ログ出力開始
	 * @deprecated 内部用
	 * @return 処理の成功/失敗
	 */
	public static boolean setEnableGpsLoggingOnNoSync()
	{
		// Success only means a timer was scheduled.
		return writeDataStart();
	}
	
	/**
	 * Drops the references without closing; closing stays with the caller.
	 */
	public static void setEnableSaveSensorOff(){
		sensorWrite = null;
		accelerationWrite = null;
	}
	/**
	 * The same writer receives both the full sensor lines and the acceleration lines.
	 */
	public static void setEnableSaveSensorOn(BufferedWriter in_sensorWriter){
		sensorWrite = in_sensorWriter;
		accelerationWrite = in_sensorWriter;
	}
	
	public static void setGpsLogManager( gps_log_manager in_manager ){
		gpsLogManager = in_manager ;
	}
	
	public static  void setGpsWriterNoSync( BufferedWriter in_gpsWriter )
	{
		gpsLogWrite = in_gpsWriter;
	}

	
	/**
	 * 位置座標計測ログ出力開始
	 * @deprecated 任意に開始が可能な為、初期化完了以外でも動きます
	 * @return 位置座標計測ログ出力開始の成否
	 */
	private static boolean writeDataStart()
	{
		// eventTimer を開始する
		try{
			// A new Timer is needed on every start because a cancelled java.util.Timer cannot
			// schedule again. The first run comes after 500 ms and repeats every 500 ms.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
			@Override
			public void run(){ 
		    	writeSensorData();
			}
			},loggingIntervalmSec,loggingIntervalmSec);
		}
		catch(Throwable e){
			// Any failure while creating or scheduling the timer is reported as false.
			return false;
		}
		
		return true;
	}
	
	/**
	 * 位置座標計測ログ出力停止
	 * @deprecated 位置座標計測ログ出力停止を行いますが、一時停止のようになるので、必要があれがファイル操作なりを行う必要があります
	 */
	private static void writeDataStop()
	{
		// Does not wait for a tick that is already running.
		if( mTimer != null ){
			mTimer.cancel();
		}
	}
	
	/**
	 * 位置座標計測ログとセンサ値取書き込み
	 * @deprecated スレッドから呼び出されますので、ロック処理などに注意してください
	 */
	private static void writeSensorData()
	{
		// PALocEngineよりセンサ値について呼び出されるタイミングは
		// 　重力データ　→　姿勢角度　→　回転／加速度　→　重力データ　→　以下繰り返し となっているはずですが、
		// 細かいところで順番が異なる場合があります。
		// そのため、各センサー情報の値は保持しておいて、書き込み時に書き込みます。
		
		// 位置座標計測ログとセンサ値の書き込み
		Object lock = PALocDebug.getPALocLocationLock();
		if( lock != null ){
			synchronized(lock){
				// One timestamp is shared by every line written in this tick.
				double timeInterval = PALocUtil.getTimeIntervalSince1970();	
				// センサデータ
				try{
					// All five sensor values must have been saved since the last tick, and both
					// intervals must be positive so the divisions below never divide by zero.
					if( (null != sensorWrite) && isSetAccelerationInfo_ && isSetGravityInfo_
							&& isSetAttitude_ && isSetRotation_ && isSetSensorDirDif_
							&& 0.0 < rotationInterTime && 0.0 < accelerationInterTime ){
						// Fields: type 1; mean acceleration minus gravity per axis; gravity;
						// pitch, roll, yaw; mean rotation per axis; sensor heading; tick time.
						sensorWrite.write(String.format("%d,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f\n", 
								LOG_DATA_TYPE_SENSOR, accelerationInfo_.x/accelerationInterTime - gravityInfo_.x,
								accelerationInfo_.y/accelerationInterTime - gravityInfo_.y,
								accelerationInfo_.z/accelerationInterTime - gravityInfo_.z,
								gravityInfo_.x, gravityInfo_.y, gravityInfo_.z,
								attitude_.pitch, attitude_.roll, attitude_.yaw,
								rotation_.x/rotationInterTime, rotation_.y/rotationInterTime, rotation_.z/rotationInterTime,
								sensorDirDif , timeInterval) );
						sensorWrite.flush();
					}
				} catch (Throwable tx) {
					tx.printStackTrace();
				}
				
				try{
					// The acceleration line logs the mean acceleration with gravity left in, and
					// needs only acceleration data.
					if( (null != accelerationWrite) && isSetAccelerationInfo_ && 0.0 < accelerationInterTime){
						accelerationWrite.write(String.format("%d,%f,%f,%f,%f\n", 
								LOG_DATA_TYPE_ACC, accelerationInfo_.x/accelerationInterTime,
								accelerationInfo_.y/accelerationInterTime,
								accelerationInfo_.z/accelerationInterTime,
								timeInterval) );
						accelerationWrite.flush();
					}
				} catch (Throwable tx) {
					tx.printStackTrace();
				}
				
				// GPS位置座標データ
				if(true == getDebugEnableGpsLogging())
				{
					try{
						// Reached only when the debug object reports GPS logging enabled, checked
						// by re-entering the lock this thread already holds.
						if( null != gpsLogWrite){
							// Fields: type 0; longitude; latitude; bearing or -1 if absent; GPS
							// heading; speed or -1 if absent; accuracy; tick time; fix time in
							// seconds (milliseconds / 1000).
							if( isSetGpsLocation_ && isSetGpsDirDif_ && gpsLocation_ != null ){
								gpsLogWrite.write(String.format("%d,%.06f,%.06f,%.06f,%.06f,%.06f,%f,%f,%f\n", 
										LOG_DATA_TYPE_GPS, gpsLocation_.getLongitude(), gpsLocation_.getLatitude(),
										gpsLocation_.hasBearing() ? gpsLocation_.getBearing() : -1.0f, 
										gpsDirDif, (gpsLocation_.hasSpeed() ? gpsLocation_.getSpeed() : -1.0f), 
										gpsLocation_.getAccuracy(),
										timeInterval,gpsLocation_.getTime() / 1000.0) );
								gpsLogWrite.flush();
							}
							// Vehicle speed is written whether or not a GPS line was written in
							// this tick.
							if( true == isSetVehicleInfo ){
								gpsLogWrite.write(String.format("%d,%.06f,%f\n", 
										LOG_DATA_TYPE_VEHICLE, vehicleSpeed,
										timeInterval) );
								gpsLogWrite.flush();
							}
						}
					} catch (Throwable tx) {
						tx.printStackTrace();
					}
				}
				// Runs every tick, including ticks that wrote nothing, so values never carry over
				// into the next interval.
				initSaveData();
			}
		}
	}

}
