/*
 * Connects Android location sources to a native map-matching engine through native methods, and
 * can replay a recorded log instead of live fixes. init chooses the platform LocationManager when
 * the device manufacturer string contains a fixed name, or the fused location client otherwise,
 * seeds the engine's position from the last known fix, and creates the PALocMotion helper. start
 * registers for updates, re-posting itself to the main thread when called from another thread, and
 * each accepted fix goes through onLocationChangedSub into setLocationInfo, which fills a
 * LOCATION_INFO, hands it to the engine and requests a match. In debug mode,
 * setEnableRunWithUsingGpsLogOn parses a comma-separated log, and the gpsDebugUpdate Runnable on
 * the main-thread Handler feeds GPS, sensor, acceleration and vehicle records at their recorded
 * time spacing. Debug flags, paths, replay speed and the GPS log writer are held in PALocDebug and
 * read or changed under the lock it supplies.
 */
package jp.co.garmeno.palocctrl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.garmeno.palocctrl.struct.ACCELERATION_LOG_DATA;
import jp.co.garmeno.palocctrl.struct.GPS_LOG_DATA;
import jp.co.garmeno.palocctrl.struct.LOCATION_INFO;
import jp.co.garmeno.palocctrl.struct.SENSOR_LOG_DATA;
import jp.co.garmeno.palocctrl.struct.TEST_DATA;
import jp.co.garmeno.palocctrl.struct.VEHICLE_LOG_DATA;

/**
 * Implements LocationListener so this object itself can be registered with LocationManager for
 * both the GPS and network providers on the manufacturer-matched branch.
 */
public class PALocLocation implements LocationListener{

    // --- ログタグ ---
    private static String LOG_TAG = "PALocLocation";
    // ---

    //--- native関連メソッド---
    private native void get_location_info(LOCATION_INFO buff);
    /**
     * get_location_info and set_location_info are used as a read-modify-write pair: callers fill a
     * fresh LOCATION_INFO from the engine, change a few fields and write it back, so fields they
     * don't touch keep the engine's values.
     */
    private native void set_location_info(LOCATION_INFO buff);
    private native void set_location_gps_invalid();
    /**
     * Returns an int that setLocationInfo compares with RET_OK; a match request follows only on
     * that result.
     */
    private native int  mapmatching_set_location(LOCATION_INFO location_info);
    private native void map_match_infmng_init();
    private native void init_estimation_speed();
    private native void set_drive_mode(int arg);
    private native void set_car_speed(double arg);
    private native double get_car_speed();
    private native void set_mm_route_passno(int arg);
    /**
     * Receives 1 or 0 from fused availability changes, GPS provider enable or disable, and a
     * failed last-location lookup.
     */
    private native void set_gps_enabled(int arg);
    private native void set_base_gravity_info();
    private native void mapmatching_request(int arg);
    private native void ctl_road_clear(int arg);
    private native int nativeGetStartingStatus();
    /**
     * Switched between 1 and 0 by the replay loop depending on whether consecutive records are GPS
     * records, and reset to 1 when replay is turned off.
     */
    private native void set_gyro_enable(int arg);
    //---

    //--- 定数 ---
    public static final boolean NO = false;
    public static final boolean YES = true;

    //--- 戻り値 ---
    public static final int RET_NG = -1;
    /**
     * RET_NO and RET_OK are both 0, so a zero result satisfies either; setLocationInfo compares
     * only against RET_OK.
     */
    public static final int RET_NO = 0;
    public static final int RET_OK = 0;
    public static final int RET_YES = 1;

    //ログ種別
    public static final int LOG_DATA_TYPE_GPS = 0;
    public static final int LOG_DATA_TYPE_SENSOR = 1;
    public static final int LOG_DATA_TYPE_ACC = 2;
    public static final int LOG_DATA_TYPE_VEHICLE = 3;

    /**
     * Provider name given to synthetic Location objects built for replay on the fused branch.
     */
    private static final String FUSED_PROVIDER = "fusion";		//Fused Type GPS

    /**
     * The value -1.0 serves two roles: the course sentinel that debugUpdateGps checks before
     * setting a bearing, and the speed passed to set_car_speed when replay starts over or is
     * switched off. setLocationInfo uses a literal -1.0 for a missing course too.
     */
    private static final double IRR_COURCE = -1.0;				//無効な進行方向

    //初回時のロケーション情報
    public static final int DEFAULT_CAR_ID = 0;
    public static final double FIRST_TIME_LOCATION_INFO_LA = 35.681382;
    public static final double FIRST_TIME_LOCATION_INFO_LO = 139.766084;

    public static final int MAP_MATCH_DEFAULT_MODE = 0;

    public static final int ON = 1;
    public static final int OFF = 0;
    //---

    public static final double LAT_MIN = 20.425277709960938;
    public static final double LAT_MAX = 45.557777404785156;
    public static final double LON_MIN = 122.93360900878906;
    public static final double LON_MAX = 153.98638916015625;


    public static final String LAST_LOCATION_INFO_LA_KEY      = "LAST_LOCATION_LATITUDE";
    public static final String LAST_LOCATION_INFO_LO_KEY      = "LAST_LOCATION_LONGITUDE";
    public static final String LAST_LOCATION_INFO_CO_KEY      = "LAST_LOCATION_COURSE";
    public static final String LAST_LOCATION_INFO_CORECV_KEY  = "LAST_LOCATION_COURSE_RECV";


    // --- member ---
    private LocationManager m_locationManager = null;							//ロケーションマネージャ
    private FusedLocationProviderClient m_fusedLocationClient = null;
    private LocationRequest m_locationRequest = null;
    private LocationCallback m_locationCallback = null;

    private boolean m_netEnabled = false;
    private boolean m_gpsEnabled = false;
    /**
     * Set when a GPS-provider fix arrives on the LocationManager branch; while it is set and the
     * GPS provider is enabled, network fixes are dropped. removeLocationListener clears it
     * together with the two enabled flags.
     */
    private boolean m_gpsReceived = false;

    private Context mContext_ = null;
    private PAMapMatching m_pamapmatching = null;

    private Handler mHandler = null;
    private PALocMotion motionAdapter_ = null;                          //モーション用クラス

    //CountDownLatch
    static boolean syncGpsCheckRes;
    /**
     * Static so the thread blocked in requestLocationUpdatesByNotLooperThread and the Runnable it
     * posts to the main thread share one latch and one result (syncGpsCheckRes).
     */
    static CountDownLatch endGate = null;

    //ロケーション処理の初期化済みフラグ
    private boolean startedPALocLocation;

    private String strMsg;
    private boolean useCalcDirTwoPoint = false;
    /**
     * Mirrors the last gyro state the replay loop sent. startGPSDebug sets it to 1 each time it
     * schedules a tick, so every tick starts its gyro check from 1.
     */
    private int m_isGyroEnable;

    // --- Debug関連 ---
    private Timer simulationTimer = null;
    private int test_data_loop_counter = 0;
    private TEST_DATA asdtest_data[] = null;
    private int TESTDATANUMMAX = 0;

    // --- Debug関連（GPSログ処理）---
    private PALocDebug.gps_log_manager gpsLogManager;					//GPSログ情報
    /**
     * When true, requestLocationUpdates registers nothing and start begins log replay instead of
     * live location.
     */
    private boolean debugGPSRunFlag_;									//デバッグフラグ
    private Date  debugGPSDate_;
    private Location debugGPSLocation_;
    /**
     * Static writer opened in setEnableGpsLoggingOn, handed to both PALocDebug and the motion
     * helper, and closed in dealloc.
     */
    static BufferedWriter gpsLogWrite;								//GPSログ出力用
    // --- debug：共通メンバクラス アクセサ郡 ---
    public boolean getDebugEnableGpsLogging(){
        // Each debug getter returns its default (false or null) when PALocDebug supplies no lock;
        // otherwise it reads the value while holding that lock.
        boolean res = false;
        Object lock = getPALocLocationLock();
        if(lock != null){
            synchronized (lock){
                res = PALocDebug.getDebugEnableGpsLoggingNoSync();
            }
        }
        return res;
    }
    public boolean getDebugEnableRunWithGps(){
        boolean res = false;
        Object lock = getPALocLocationLock();
        if(lock != null){
            synchronized (lock){
                res = PALocDebug.getDebugEnableRunWithGpsNoSync();
            }
        }
        return res;
    }
    public String getDebugPathLoadFile(){
        String res = null;
        Object lock = getPALocLocationLock();
        if(lock != null){
            synchronized (lock){
                res = PALocDebug.getDebugPathLoadFileNoSync();
            }
        }
        return res;
    }
    public String getDebugPathSaveDir(){
    String res = null;
    Object lock = getPALocLocationLock();
    if(lock != null){
        synchronized (lock){
            res = PALocDebug.getDebugPathSaveDirNoSync();
        }
    }
    return res;
}
    /**
     * Every debug getter and setter in this class synchronizes on this object, so it must be the
     * same instance each time for the locking to mean anything.
     */
    public Object getPALocLocationLock(){
        return PALocDebug.getPALocLocationLock();
    }

    private double timerDelta = 0.0;
    private double dirKeepTime = 0.0;

    //最終位置情報
    class CLLocationCoordinate2D
    {
        public double latitude;
        public double longitude;
        public CLLocationCoordinate2D(){}
    }

    /**
     * With a null argument the constructor returns before init, so no location source, Handler or
     * motion helper is created.
     */
    public PALocLocation(PAMapMatching mapmatching){

        // パラメータチェック
        if(mapmatching == null){
            return;
        }

        // 初期化処理
        m_pamapmatching = mapmatching;
        // init needs this context; when it is null, init returns at once and nothing is set up.
        mContext_ = m_pamapmatching.getContext();

        try {
            // The main-looper Handler is used both to run start on the main thread for callers on
            // other threads and to schedule replay ticks.
            mHandler = new Handler(Looper.getMainLooper());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        init();
    }

    /**
     * Builds the fused callback lazily: requestLocationUpdates calls this only when
     * m_locationCallback is null, and removeLocationListener nulls it, so each new registration
     * gets a fresh callback.
     */
    private void createLocationCallback(){

        try {
            m_locationCallback = new LocationCallback() {

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {

                    try {

                        super.onLocationAvailability(locationAvailability);
                        if(locationAvailability == null){
                            return;
                        }

                        // Unavailable maps to 0 and available to 1 in the engine's GPS flag; a
                        // null argument leaves the flag as it is.
                        if(locationAvailability.isLocationAvailable() == false){

                            set_gps_enabled(0);
                        }else{
                            set_gps_enabled(1);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {

                    try {
                        super.onLocationResult(locationResult);

                        // A batched result may carry several fixes; only the newest one is
                        // forwarded.
                        Location location = locationResult.getLastLocation();

                        if(location == null){
                            return;
                        }

                        //デバッグ中は通常位置情報無視
                        if (getDebugEnableRunWithGps() == true) {
                            return;
                        }

                        // Fused fixes take the same path as LocationManager fixes, so the
                        // started-flag check and time stamping in onLocationChangedSub apply to
                        // both.
                        onLocationChangedSub(location);

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //ロケーション取得手段の初期化と最終位置の設定
    private void init() {
        // The manufacturer-string test picks one of two exclusive setups. requestLocationUpdates,
        // removeLocationListener, onLocationChangedSub, setEnableRunWithUsingGpsLogOn and
        // debugUpdateGps repeat the same test, so they all act on the source created here.
        try {
            if (mContext_ == null) {
                return;
            }

            if (true == Build.MANUFACTURER.contains("SHARP")) {

                m_locationManager = (LocationManager) mContext_.getSystemService(Context.LOCATION_SERVICE);
                if (m_locationManager == null) {
                    return;
                }

                LOCATION_INFO info = new LOCATION_INFO();
                // The engine's current info is read first, so only latitude and longitude are
                // overwritten below.
                get_location_info(info);

                //GPSとネットワークの最終位置のうち新しい方を採用
                Location gpsLocation = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Location netLocation = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (gpsLocation != null && netLocation != null) {
                    // The newer fix wins; with equal times the GPS fix is used. For example, a GPS
                    // time of 1000 ms and a network time of 2000 ms select the network position.
                    if (gpsLocation.getTime() < netLocation.getTime()) {
                        info.latitude = netLocation.getLatitude();
                        info.longitude = netLocation.getLongitude();
                    } else {
                        info.latitude = gpsLocation.getLatitude();
                        info.longitude = gpsLocation.getLongitude();
                    }
                } else if (gpsLocation != null) {
                    info.latitude = gpsLocation.getLatitude();
                    info.longitude = gpsLocation.getLongitude();
                } else if (netLocation != null) {
                    info.latitude = netLocation.getLatitude();
                    info.longitude = netLocation.getLongitude();
                }
                // When neither provider has a last fix, the info is written back unchanged.
                set_location_info(info);

            } else {

                m_fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext_);
                if (m_fusedLocationClient == null) {
                    return;
                }

                LocationRequest request = LocationRequest.create();
                // The request is built once here and reused by every later registration, with
                // priority value 100 and a 1000 ms update interval.
                m_locationRequest = request;
                if (request == null) {
                    return;
                }
                request.setPriority(100);
                m_locationRequest.setInterval(1000L);

                // The lookup is asynchronous, so the engine may be seeded after init has returned,
                // and possibly after start has run.
                m_fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            LOCATION_INFO info = new LOCATION_INFO();
                            get_location_info(info);
                            info.latitude = location.getLatitude();
                            info.longitude = location.getLongitude();
                            set_location_info(info);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed last-location lookup marks GPS as disabled in the engine.
                        set_gps_enabled(0);
                    }
                });
            }

            // Stays false until start succeeds; until then onLocationChangedSub drops every fix.
            startedPALocLocation = false;

            //モーションクラスの生成
            motionAdapter_ = new PALocMotion(mContext_, this);
            // The motion helper is created on both branches, and the catch below also creates it
            // when init is cut short.
            motionAdapter_.setBaseMotion();

        } catch (SecurityException e) {
            //モーションクラスの生成
            if (motionAdapter_ == null) {
                // A SecurityException, for example from getLastKnownLocation without permission,
                // skips the rest of the try block, so the motion helper is built here if it does
                // not exist yet.
                try {
                    motionAdapter_ = new PALocMotion(mContext_, this);
                    motionAdapter_.setBaseMotion();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * stop runs first, while the source references are still set, so the listener or callback can
     * be unregistered before those fields are nulled.
     */
    public void dealloc() {
        try {

            //ロケーション処理の終了
            stop();

            m_locationManager = null;

            m_locationRequest = null;
            m_locationCallback = null;
            m_fusedLocationClient = null;

            if(motionAdapter_ == null){
                // When no motion helper exists, the method returns here and the log writer,
                // handler and context keep their values.
                return;
            }

            debugGPSLocation_ = null;

            //GPSログが開いていたらクローズ
            if (getDebugEnableGpsLogging() == YES)    //GPSログ出力フラグの状態取得
            {
                Object lock = getPALocLocationLock();
                if (lock != null) {
                    synchronized (lock) {

                        if (gpsLogWrite != null) {
                            // Closing the writer, clearing the logging flag and nulling the field
                            // all happen under the shared lock. The sensor log is then switched
                            // off because the motion helper was given this same writer.
                            gpsLogWrite.close();
                            PALocDebug.setEnableGpsLoggingOffNoSync();
                            gpsLogWrite = null;

                            //センサーログをクローズ
                            motionAdapter_.setEnableSaveSensorOff();
                        }
                    }
                }
            }

            mHandler = null;
            // Nulled only after stop has removed any pending replay tick from the Handler.
            gpsDebugUpdate = null;

            //モーションクラスの解放
            if (motionAdapter_ != null) {
                motionAdapter_.dealloc();
                motionAdapter_ = null;
            }

            //GPSManagerクリア
            if(gpsLogManager != null){
                gpsLogManager = null;
            }

            mContext_ = null;
            m_pamapmatching = null;


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The \A and \z anchors cover the whole string, so find succeeds only for an optional single
     * minus sign followed by digits: "12" and "-3" pass, while "1.5", " 1" and "" fail. Any
     * exception yields false.
     */
    private boolean isNumber(String num) {
        boolean res = false;
        try {
            Pattern pattern = Pattern.compile("\\A[-]?[0-9]+\\z");
            // 先頭にマイナスがある場合は許可
            Matcher m = pattern.matcher(num);
            res = m.find();
        }catch(Throwable t){
            t.printStackTrace();
        }
        return res;
    }

    //フェイルセーフ用ロケーションリクエスト別スレッド実行メソッド
    private synchronized boolean requestLocationUpdatesByNotLooperThread() {

        try {
            // A new latch with count 1 is created for each call, so a released latch is never
            // reused.
            endGate = new CountDownLatch(1);
            // The result is reset before posting, so a run that never sets it reads as false.
            syncGpsCheckRes = NO;
            //mHandlerから呼び出されるrunメソッドは、メインスレッドで実行される。
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        syncGpsCheckRes = start();
                        // start catches everything itself, so this countDown is
                        // reached and the waiting thread is released.
                        endGate.countDown();
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }

        //CountDownLatchのawaitメソッドは実行されると、CountDownLatchのカウントが0になるか対象スレッドが中断されるまで待機する。
        try {
            endGate.await();	//awaitは呼び出すと待機状態になる。
            // Nulled after release; the next call creates its own latch.
            endGate = null;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        // Returns the value start produced on the main thread.
        return syncGpsCheckRes;
    }

    //ロケーション情報取得
    public boolean requestLocationUpdates() {

        // Returns true only when a registration call was actually made.
        boolean result = false;

        try {

            // ログデバッグ用の場合、通常時の位置情報を使用しない
            if (true == debugGPSRunFlag_) {
                // In replay mode live updates are not registered; start accepts the false result
                // in that case.
                return result;
            }

            // From API 23 on, returns false when neither fine nor coarse location is granted; on
            // older versions permission is not checked here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
               && mContext_.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
               && mContext_.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return result;
            }

            if (true == Build.MANUFACTURER.contains("SHARP") == true) {


                if((m_locationManager == null)){
                    return result;
                }

                // A minimum time of 0 and a minimum distance of 0 deliver every fix from both
                // providers; onLocationChangedSub then decides which of them to keep.
                m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);

                result = true;

            }else{

                // Recreated here after removeLocationListener has nulled it.
                if(m_locationCallback == null) {
                    //LocationCallback生成と設定
                    createLocationCallback();
                }

                if(m_fusedLocationClient == null || m_locationRequest == null || m_locationCallback == null ){
                    return result;
                }

                // start makes sure this is reached on the main thread.
                m_fusedLocationClient.requestLocationUpdates(m_locationRequest, m_locationCallback, null);
                result = true;
            }


        } catch (Throwable t) {}

        // Any exception during registration yields false and is not logged.
        return result;
    }







    /**
     * Zeroes only the engine's gps_received field, keeping the other position fields, then has the
     * engine reset its speed estimation.
     */
    public void clearEstimationParam() {

        try {
            LOCATION_INFO locationInfo = new LOCATION_INFO();

            //GPS受信状態をクリア(全部0)
            get_location_info(locationInfo);
            locationInfo.gps_received = 0;
            set_location_info(locationInfo);

            //エンジン側の補正関連パラメータをクリア
            init_estimation_speed();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void removeLocationListener() {

        try {
            // One removeUpdates call unregisters this listener from both providers. Clearing the
            // flags makes the first fix after re-registration accepted whichever provider sends
            // it.
            if (true == Build.MANUFACTURER.contains("SHARP") == true){
                if((m_locationManager == null)){
                    return;
                }
                //Locationマネージャ終了
                m_locationManager.removeUpdates(this);

                m_gpsEnabled = false;
                m_netEnabled = false;
                m_gpsReceived = false;
            }else{
                if((m_fusedLocationClient == null) || (m_locationCallback == null)){
                    return;
                }
                //LocationCallbackリムーブ
                m_fusedLocationClient.removeLocationUpdates(m_locationCallback);

                // Nulled so requestLocationUpdates builds a new callback next time.
                m_locationCallback = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //ロケーション処理の開始
    public boolean start() {

        // Registration must happen on the main thread. Callers on other threads are redirected
        // through the blocking handoff, which calls start again on the main thread and returns its
        // result.
        try {

            //処理中のスレッドがメインでない場合、メインスレッドで実行
            if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                return requestLocationUpdatesByNotLooperThread();
            }

            // GPSの開始
            if (!requestLocationUpdates() && !debugGPSRunFlag_) {
                // A failed registration aborts start unless replay mode is active; in that mode
                // requestLocationUpdates returns false on purpose.
                return false;
            }

            // ログデバッグ時はログ処理と位置情報の更新処理を有効化
            if (true == debugGPSRunFlag_) {
                // GPSログ再生の開始
                startGPSDebug(5.0f);
                //GPSログの読み込み有効化
                setDebugEnableGps(PAMapMatching.MAP_MATCH_DEBUG_LOG.MAP_MATCH_DEBUG_LOAD);
            } else {

                // GPSログ出力フラグの状態取得
                if (true == PALocDebug.getDebugEnableGpsLogging()) {
                    // stop puts GPS logging into a pause state; when PALocDebug still reports
                    // logging enabled, its on-state is set again here.
                    PALocDebug.setEnableGpsLoggingOnNoSync();    //GPSログ出力フラグ状態を更新
                }
            }

            //モーション処理の開始
            if (motionAdapter_ != null) {

                motionAdapter_.start();
            }

            // The engine's base gravity is set only after the motion helper has been started.
            set_base_gravity_info();

            //ロケーション処理の初期化済みフラグ
            startedPALocLocation = true;

            // Set only on success, so fixes arriving before this point are dropped.
            return true;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    public void stop() {
        // Unregisters the location source, cancels any pending replay tick, pauses GPS logging and
        // stops motion. debugGPSRunFlag_ is left as it is, so a later start resumes replay.
        // Clearing the started flag makes late fixes be dropped.
        try{

            //Listerner削除
            removeLocationListener();

            //デバッグ更新の停止
            mHandler.removeCallbacks(gpsDebugUpdate);

            //GPSログをPause状態にする
            PALocDebug.setEnableGPSLoggingPauseNoSync();

            //モーション処理の終了
            if(motionAdapter_ != null){

                motionAdapter_.stop();
            }

            //ロケーション処理の初期化済みフラグ
            startedPALocLocation = false;

        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    // LocationListener overrides
    @Override
    public void onLocationChanged(Location location) {
        //デバッグ中は通常位置情報無視
        if (getDebugEnableRunWithGps() == true) {
            // While PALocDebug's run-with-GPS debug flag is set, live fixes are ignored so they
            // don't mix with replayed ones.
            return;
        }
        onLocationChangedSub(location);
    }

    /**
     * Public entry shared by the LocationManager listener and the fused callback; replayed fixes
     * skip it and go straight to setLocationInfo.
     */
    public void onLocationChangedSub(Location location) {

        try {

            if(location == null){
                return;
            }

            //位置情報リクエスト時のフェイルセーフ用 初期化済みの場合のみ処理を実行
            if(!startedPALocLocation){
                return;
            }

            // The fix's own time is replaced with the wall clock, so the engine's gps_timestamp is
            // the time of reception.
            location.setTime(System.currentTimeMillis());
            if (true == Build.MANUFACTURER.contains("SHARP") == true) {

                if((m_locationManager == null)){
                    return;
                }

                // Provider choice on the LocationManager branch: a GPS fix sets m_gpsReceived. A
                // later network fix is dropped while the GPS provider is enabled and that flag is
                // set. With the GPS provider disabled, network fixes are used and the flag is
                // cleared, so after GPS is switched back on, network fixes keep being used until
                // the first GPS fix arrives.
                if( true == location.getProvider().equals(LocationManager.GPS_PROVIDER) ) {
                    m_gpsReceived = true;
                } else if ( true == m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
                    //GPSが有効 ⇒ ネットワークロケーションは無視
                    if( true == m_gpsReceived ) {
                        return;
                    }
                } else {
                    //GPSが無効 ⇒ GPS OFF→ONのときの最初の位置情報はNETWORKで更新する
                    m_gpsReceived = false;
                }

            } else {

                // The fused branch needs only the client; there is no provider choice.
                if (m_fusedLocationClient == null) {
                    return;
                }

            }

            setLocationInfo(location);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * No-op; the engine's GPS flag is driven by onProviderEnabled and onProviderDisabled instead.
     */
    @Override
    @Deprecated
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
    @Override
    public void onProviderEnabled(String s) {

        if(s == null  ){
            return;
        }

        // Only the GPS provider changes the engine's GPS flag; network provider changes are
        // ignored.
        if( true == s.equals(LocationManager.GPS_PROVIDER) ) {
            set_gps_enabled(1);
        }
    }
    @Override
    public void onProviderDisabled(String s) {

        if(s == null ) {
            return;
        }

        if( true == s.equals(LocationManager.GPS_PROVIDER) ) {
            set_gps_enabled(0);
        }
    }

    //設定したロケーション情報をMapMatchingのロケーション設定メソッドに渡す
    public void setLocationInfo(Location location){

            // Fills the engine's LOCATION_INFO from a Location and asks the engine for a match.
            // Both live fixes and replayed fixes from debugUpdateGps end up here.
            try {

                if (location == null) {
                    return;
                }

                PALocDebug.saveGpsLocation(location); 	//GPSログ出力

                // The raw direction is logged as 0.0 for every fix.
                PALocDebug.saveGpsDir(0.0);		//GPSからMMへの生進行方向

                // Converts milliseconds to seconds: 12345678 ms becomes 12345.678 s.
                double now = location.getTime() / 1000.0;

                LOCATION_INFO info = new LOCATION_INFO();
                get_location_info(info);

                //座標
                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                //速度
                double speed = -1.0;
                if (true == location.hasSpeed()) {
                    speed = location.getSpeed() ;
                }

                //進行方向
                double course = -1.0;
                // A bearing is kept only at 1 m/s or faster. At 0.8 m/s, or with no speed (-1.0),
                // the course stays -1.0 even when a bearing is present.
                if (true == location.hasBearing() && speed >= 1) {
                    course = location.getBearing();
                }

                //位置精度
                double haccuracy = -1.0;
                if (true == location.hasAccuracy()) {
                    // Horizontal accuracy in metres, or -1.0 when the fix has none.
                    haccuracy = location.getAccuracy() ;
                }

                //高度
                double altitude = 999999;
                // Without an altitude, the value 999999 is passed to the engine.
                if (true == location.hasAltitude()) {
                    altitude = location.getAltitude();
                }

                //エンジン側へのロケーション情報設定
                info.latitude = latitude;
                info.longitude = longitude;
                info.haccuracy = haccuracy;
                // Vertical accuracy is not taken from the fix and is set to -1.
                info.vaccuracy = -1;
                info.speed = speed;
                info.course = course;
                info.altitude = altitude;

                // The gps_* fields receive the same values as the main fields, together with the
                // timestamp in seconds.
                info.gps_latitude = latitude;
                info.gps_longitude = longitude;
                info.gps_speed = speed;
                info.gps_course = course;
                info.gps_timestamp = now;

                // A match is requested only when the engine accepted the location.
                if (mapmatching_set_location(info) == RET_OK) {
                    mapmatching_request(0);
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
    }


    // --- 各ログ処理　---
    public void setDebugPathSaveDir(String saveDir) {

        // Each debug setter does nothing when PALocDebug supplies no lock.
        Object lock = getPALocLocationLock();
        if (lock != null) {
            synchronized (lock) {
                PALocDebug.setDebugPathSaveDirNoSync(saveDir);
            }
        }
    }
    public void setDebugPathLoadFile(String loadFile) {

        Object lock = getPALocLocationLock();
        if (lock != null) {
            synchronized (lock) {
                PALocDebug.setDebugPathLoadFileNoSync(loadFile);
            }
        }
    }
    public void setDebugEnableGps(PAMapMatching.MAP_MATCH_DEBUG_LOG mode) {
        Object lock = getPALocLocationLock();
        if (lock != null) {
            synchronized (lock) {
                PALocDebug.setDebugEnableGpsNoSync(mode);
            }
        }
    }
    /**
     * Stops any running logging and replay first, then opens a new GPS log file and hands its
     * writer to PALocDebug and the motion helper. Returns whether the file was opened.
     */
    public boolean setEnableGpsLoggingOn() {

        boolean res = true;

        //パス・ファイル読み込みならOFF
        setEnableGpsLoggingOff();

        //実行中指定データ(GPS、センサー）だったらOFF
        setEnableRunWithUsingGpsLogOff();


        // Read before taking the lock; the getter takes the same lock itself.
        String debugPathSaveDir = this.getDebugPathSaveDir();

        // GPSログ出力
        Object lock = getPALocLocationLock();
        if (lock != null) {
            synchronized (lock) {

                // When PALocDebug refuses to enable logging, its false result is returned and no
                // file is opened.
                res = PALocDebug.setEnableGpsLoggingOnNoSync();

                if(res == true) {

                    // From here on, res records whether a log file was opened.
                    res = false;

                    String outPath = null;
                    try {
                        // A null or empty save directory falls back to the directory name
                        // "default".
                        if (debugPathSaveDir == null || debugPathSaveDir.equals("")) {
                            debugPathSaveDir = "default";
                        }
                        // The path uses "sns" and "txt" with the directory; a null result means no
                        // file is opened and the sensor log is switched off.
                        outPath = PALocDebug.getDebugLogPathWithDir(mContext_, debugPathSaveDir, "sns", "txt", true);
                        if (outPath == null) {

                            //センサーログをクローズ
                            if (motionAdapter_ != null) {
                                motionAdapter_.setEnableSaveSensorOff();
                            }

                        } else {
                            res = true;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        //センサーログをクローズ
                        if (motionAdapter_ != null) {
                            motionAdapter_.setEnableSaveSensorOff();
                        }
                    }

                    if (res == true) {
                        try {
                            File file = new File(outPath);
                            // The second argument opens the file for appending, so an existing log
                            // keeps its content.
                            FileWriter filewriter = new FileWriter(file, true);
                            gpsLogWrite = new BufferedWriter(filewriter);
                            // On any failure below, both this field and PALocDebug's writer are
                            // set to null, so neither keeps a half-opened writer.
                            PALocDebug.setGpsWriterNoSync(gpsLogWrite);
                        } catch (Throwable t) {
                            t.printStackTrace();

                            gpsLogWrite = null;
                            PALocDebug.setGpsWriterNoSync(null);

                            //センサーログをクローズ
                            if (motionAdapter_ != null) {
                                motionAdapter_.setEnableSaveSensorOff();
                            }
                            res = false;
                        }
                    }

                    //センサーログ出力
                    if (res == true) {
                        if (motionAdapter_ != null) {
                            // The motion helper is given the same writer that PALocDebug received.
                            motionAdapter_.setEnableSaveSensorOn(gpsLogWrite);
                        }
                    }
                }
            }
        }
        return res;
    }
    /**
     * Returns true even when no lock was available and nothing changed. The writer itself is not
     * closed here.
     */
    public boolean setEnableGpsLoggingOff(){

        // GPSログ出力とセンサーログ停止
        Object lock = getPALocLocationLock();
        if (lock != null) {
            synchronized (lock) {

                PALocDebug.setEnableGpsLoggingOffNoSync();

                //センサーログをクローズ
                if (motionAdapter_ != null) {
                    motionAdapter_.setEnableSaveSensorOff();
                }

            }
        }
        return true;
    }
    /**
     * Loads a replay log and, when it has records, starts replay. With isNew true, the manager
     * stored earlier in PALocDebug is used and no file is read; with false, the file at the debug
     * load path is parsed and the result stored in PALocDebug.
     */
    public boolean setEnableRunWithUsingGpsLogOn(boolean isNew){

        boolean res = false;

        BufferedReader bufferedReader = null;

        try
        {
            //自走用データ出力OFF
            setEnableGpsLoggingOff();

            //自走用データ入力OFF
            setEnableRunWithUsingGpsLogOff();

            if(true == isNew){

                // The manager stored earlier in PALocDebug is used as-is; if it is null, the size
                // check below throws and the method returns false.
                gpsLogManager = PALocDebug.getGpsLogManager();

            }else{

                //GPSログ・センサーログ初期化
                gpsLogManager = new PALocDebug.gps_log_manager();
                gpsLogManager.type = new ArrayList<Integer>();
                gpsLogManager.gpsLogData = new ArrayList<Object>();
                // Playback starts from the first record.
                gpsLogManager.gpsLogPosition = 0;


                if (true == Build.MANUFACTURER.contains("SHARP") == true) {
                    // The provider name follows the same manufacturer test as init; debugUpdateGps
                    // builds a new Location for each replayed fix anyway.
                    debugGPSLocation_ = new Location("gps");
                }else{
                    debugGPSLocation_ = new Location(FUSED_PROVIDER);
                }


                String path = getDebugPathLoadFile();
                // With no path or no file, false is returned and nothing is stored, but logging
                // and replay were already switched off above.
                if (path == null || path.equals("")){
                    return res;
                }

                // ログファイルを開く
                File file = null;

                //ファイルがない場合falseを返す
                if (!new File(path).exists()){
                    return res;
                }

                file = new File(path);
                FileReader filereader = new FileReader(file);
                bufferedReader = new BufferedReader(filereader);

                String line;
                // 一行ずつ読み込む
                while ((line = bufferedReader.readLine()) != null) {

                    //カンマで分割して配列に保存
                    String sLine = line;
                    // Record layouts by first field: type 0 needs at least 8 fields, with an
                    // optional ninth gps_timestamp; type 1 needs 15; type 2 needs 5; type 3 needs
                    // 3. A shorter line or a non-numeric value throws, which ends parsing, skips
                    // storing the manager and returns false.
                    String[] buff = sLine.split(",");
                    int type = -1; //num check
                    // A non-integer type becomes -1. It is recorded in the type list with an
                    // empty data entry.
                    if (true == isNumber(buff[0])) {
                        type = Integer.parseInt(buff[0]);
                    }
                    // The type list and the data list grow together, so one index addresses both
                    // during replay.
                    gpsLogManager.type.add(type);

                    switch (type) {
                        case LOG_DATA_TYPE_GPS:
                            GPS_LOG_DATA gps_data = new GPS_LOG_DATA();
                            gps_data.longitude    = Double.valueOf(buff[1]);
                            gps_data.latitude     = Double.valueOf(buff[2]);
                            gps_data.course       = Double.valueOf(buff[3]);
                            gps_data.diff_course  = Double.valueOf(buff[4]);
                            gps_data.speed        = Double.valueOf(buff[5]);
                            gps_data.h_accuracy   = Double.valueOf(buff[6]);
                            gps_data.time_stamp   = Double.valueOf(buff[7]);

                            // For an 8-field GPS line, gps_timestamp equals time_stamp, which
                            // gives debugUpdateGps a time offset of 0.
                            if(buff.length >= 9){
                                gps_data.gps_timestamp   = Double.valueOf(buff[8]);
                            }else{
                                gps_data.gps_timestamp   = gps_data.time_stamp;
                            }

                            gpsLogManager.gpsLogData.add(gps_data);
                            break;
                        case LOG_DATA_TYPE_SENSOR:
                            SENSOR_LOG_DATA sensor_data = new SENSOR_LOG_DATA();
                            sensor_data.userAcceleration.x = Double.valueOf(buff[1]);
                            sensor_data.userAcceleration.y = Double.valueOf(buff[2]);
                            sensor_data.userAcceleration.z = Double.valueOf(buff[3]);
                            sensor_data.gravity.x          = Double.valueOf(buff[4]);
                            sensor_data.gravity.y          = Double.valueOf(buff[5]);
                            sensor_data.gravity.z          = Double.valueOf(buff[6]);
                            sensor_data.attitude.pitch     = Double.valueOf(buff[7]);
                            sensor_data.attitude.roll      = Double.valueOf(buff[8]);
                            sensor_data.attitude.yaw       = Double.valueOf(buff[9]);
                            sensor_data.rotationRate.x     = Double.valueOf(buff[10]);
                            sensor_data.rotationRate.y     = Double.valueOf(buff[11]);
                            sensor_data.rotationRate.z     = Double.valueOf(buff[12]);
                            sensor_data.diffDir            = Double.valueOf(buff[13]);
                            sensor_data.time_stamp         = Double.valueOf(buff[14]);
                            gpsLogManager.gpsLogData.add(sensor_data);
                            break;
                        case LOG_DATA_TYPE_ACC:
                            ACCELERATION_LOG_DATA acc_data = new ACCELERATION_LOG_DATA();
                            acc_data.x          = Double.valueOf(buff[1]);
                            acc_data.y          = Double.valueOf(buff[2]);
                            acc_data.z          = Double.valueOf(buff[3]);
                            acc_data.time_stamp = Double.valueOf(buff[4]);
                            gpsLogManager.gpsLogData.add(acc_data);
                            break;

                        case LOG_DATA_TYPE_VEHICLE:
                            VEHICLE_LOG_DATA vehicle_data = new VEHICLE_LOG_DATA();
                            vehicle_data.speed        = Double.valueOf(buff[1]);
                            vehicle_data.time_stamp   = Double.valueOf(buff[2]);
                            gpsLogManager.gpsLogData.add(vehicle_data);
                            break;

                        default:
                            // A null entry keeps the two lists aligned; replay skips it, and a
                            // following step with no time reuses the previous wait.
                            gpsLogManager.gpsLogData.add(null);
                            break;
                    }
                }

                //ログデータ読み込み成功
                PALocDebug.clearGpsLogManager();
                PALocDebug.setGpsLogManager(gpsLogManager);

            }

            // An empty log starts no replay, yet the method still returns true.
            if(gpsLogManager.gpsLogData != null && gpsLogManager.gpsLogData.size() > 0){

                //デバッグフラグ有効
                debugGPSRunFlag_ = true;

                //センサーログの読み込み開始
                if (motionAdapter_ != null) {
                    motionAdapter_.setEnableLoadSensorOn();
                }

                // The first replay tick runs 5 seconds after this call.
                startGPSDebug(5.0);
            }

            //ログデータが空の場合も成功扱い
            res = true;

        }
        catch (Throwable t){
            t.printStackTrace();
        }
        finally {
            // Runs on every path once the reader has been opened, including parse failures.
            if(bufferedReader != null){
                try {
                    //ファイルを閉じる
                    bufferedReader.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return res;
    }
    /**
     * Cancels any pending tick and clears the replay flag, then stops sensor replay, sets the
     * engine speed to -1.0 and re-enables the gyro. Returns true.
     */
    public boolean setEnableRunWithUsingGpsLogOff(){

        //デバッグ更新停止
        debugGPSLocation_ = null;

        mHandler.removeCallbacks(gpsDebugUpdate);

        //自走用データ入力OFF
        debugGPSRunFlag_ = false;

        //センサーログの読み込み終了
        if (motionAdapter_ != null) {
            motionAdapter_.setEnableLoadSensorOff();
        }

        set_car_speed(IRR_COURCE);			//速度中立

        set_gyro_enable(1);

        return true;
    }

    //デバッグ更新を指定秒後に実行
    private void startGPSDebug(double second) {

        // Once the replay flag is cleared, no new tick is scheduled and the chain of ticks ends.
        if(debugGPSRunFlag_ == false){
            return;
        }

        double countNum = second;
        // The delay is converted to milliseconds; 0.25 s becomes 250 ms.
        m_isGyroEnable = 1;

        // mHandler.postDelayedに対して秒をミリ秒（1000倍）に換算
        mHandler.postDelayed(gpsDebugUpdate, (long) (countNum * 1000));
    }

    /**
     * Each tick plays records from the current position until the gap to the next record is
     * positive, then reschedules itself after that gap divided by the replay speed. Example: GPS
     * at 10.0, sensor at 10.0, GPS at 10.5. The first GPS record has a gap of 0, so the loop goes
     * on; the sensor record has a gap of 0.5 and ends the tick, and the next tick follows 0.5 s
     * later at speed 1.
     */
    private Runnable gpsDebugUpdate = new Runnable(){
        @Override
        public void run() {
            try {

                if (debugGPSRunFlag_ == false) {
                    return;
                }

                if (gpsLogManager == null) {
                    return;
                }

                if (gpsLogManager.gpsLogData == null) {
                    return;
                }

                double seconds = 1.0;

                // When PALocDebug's run-with-GPS flag is off, no record is played, but the tick
                // still reschedules itself after 1 second while replay is on.
                if (true == getDebugEnableRunWithGps()) {
                    //GPSログリスト初期化

                    if (gpsLogManager.gpsLogPosition == 0) {
                        // At position 0, on the first tick and after each wrap, engine match
                        // state, drive mode, speed, route pass number and road state are reset, so
                        // each loop of the log starts fresh.
                        map_match_infmng_init();
                        set_drive_mode(0);
                        set_car_speed(IRR_COURCE); 		        //中立
                        set_mm_route_passno(0);
                        ctl_road_clear(0);
                    }

                    //読み込みとデバッグ表示
                    double lasttime = 0;
                    while (true) {

                        // The position always points at a valid index here, because it wraps to 0
                        // when it reaches the end.
                        int type = gpsLogManager.type.get(gpsLogManager.gpsLogPosition);
                        switch (type) {
                            case LOG_DATA_TYPE_GPS:
                                GPS_LOG_DATA gpsInfo = (GPS_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition);

                                //GPS取得情報を位置情報のセットに利用
                                debugUpdateGps(gpsInfo);

                                lasttime = gpsInfo.time_stamp;

                                break;
                            case LOG_DATA_TYPE_SENSOR:
                                SENSOR_LOG_DATA sensorInfo = (SENSOR_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition);

                                //測定情報をモーション情報のデバッグに利用
                                if (motionAdapter_ == null) {
                                    // Returning without rescheduling ends the replay chain.
                                    return;
                                }

                                motionAdapter_.debugUpdateSencor(sensorInfo);

                                lasttime = sensorInfo.time_stamp;

                                break;
                            case LOG_DATA_TYPE_ACC:
                                ACCELERATION_LOG_DATA accInfo = (ACCELERATION_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition);

                                //測定情報をモーション情報のデバッグに利用
                                if (motionAdapter_ == null) {
                                    return;
                                }

                                motionAdapter_.debugUpdateAcceleration(accInfo);

                                lasttime = accInfo.time_stamp;

                                break;

                            case LOG_DATA_TYPE_VEHICLE:
                                VEHICLE_LOG_DATA vehicleInfo = (VEHICLE_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition);
                                if (m_pamapmatching != null) {
                                    m_pamapmatching.debugSetVehicleInfo(vehicleInfo);
                                }

                                lasttime = vehicleInfo.time_stamp;

                                break;

                            default:
                                break;
                        }

                        //ログ位置を移動
                        gpsLogManager.gpsLogPosition++;

                        //終末到達の場合、先頭の処理に移動（繰り返し）し、1秒後に再開
                        if (gpsLogManager.gpsLogPosition >= gpsLogManager.gpsLogData.size()) {
                            // After the last record, playback wraps to the start with a 1-second
                            // pause, and the engine is reset on the next tick.
                            gpsLogManager.gpsLogPosition = 0;
                            seconds = 1.0;
                            break;
                        }

                        //GPS信号あり -> GPS信号なし
                        if(1 == m_isGyroEnable){

                            // Two GPS records in a row disable the gyro; while it is disabled, it
                            // is enabled again as soon as the current or the next record is not
                            // GPS. Example: types 0, 0, 1: the first 0 sees a 0 next and disables
                            // it, and the second 0 sees a 1 next and enables it.
                            if(type == 0){	//Current Position

                                //前方をサーチ
                                int nextType = gpsLogManager.type.get(gpsLogManager.gpsLogPosition);

                                if(nextType == 0){

                                    set_gyro_enable(0);
                                    m_isGyroEnable = 0;
                                }
                            }

                            //GPS信号なし -> GPS信号あり
                        }else if(m_isGyroEnable == 0){

                            //前方をサーチ
                            int nextType = gpsLogManager.type.get(gpsLogManager.gpsLogPosition);

                            if((type != 0) || (nextType != 0)){

                                set_gyro_enable(1);
                                m_isGyroEnable = 1;
                            }
                        }

                        //次要素の時刻を取得(取得できなかった場合は前回の秒数で判定)
                        boolean hasNextTime = true;
                        double nexttime = 0;
                        // An unknown type (-1) has no timestamp, so seconds keeps its previous
                        // value: 1.0 on the first step, otherwise the last computed gap.
                        switch (gpsLogManager.type.get(gpsLogManager.gpsLogPosition)) {
                            case LOG_DATA_TYPE_GPS:
                                nexttime = ((GPS_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition)).time_stamp;
                                break;
                            case LOG_DATA_TYPE_SENSOR:
                                nexttime = ((SENSOR_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition)).time_stamp;
                                break;
                            case LOG_DATA_TYPE_ACC:
                                nexttime = ((ACCELERATION_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition)).time_stamp;
                                break;

                            case LOG_DATA_TYPE_VEHICLE:
                                nexttime = ((VEHICLE_LOG_DATA) gpsLogManager.gpsLogData.get(gpsLogManager.gpsLogPosition)).time_stamp;
                                break;

                            default:
                                hasNextTime = false;
                                break;
                        }

                        //デバッグ更新秒数を算出
                        if (hasNextTime) {
                            // A gap of 0 or less, from equal or decreasing timestamps, makes the
                            // loop play the next record at once.
                            seconds = nexttime - lasttime;
                        }

                        //正の待ち時間が得られたら終了
                        if (seconds > 0) {
                            break;
                        }
                    }
                }

                //上記で取得した待ち時間を再生速度で割って次回の更新を設定する。
                if (true == debugGPSRunFlag_) {
                    //デバッグ再生速度
                    int replay_spd = PALocDebug.getDebugReplaySpeed();
                    // Speed 0 is treated as 1. The wait is divided by the speed, so at speed 2 a
                    // 0.5 s gap becomes 0.25 s.
                    if (replay_spd == 0) {
                        replay_spd = 1;
                    }
                    startGPSDebug(seconds / replay_spd);
                }

            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    };


    /**
     * Builds a synthetic Location from a logged GPS record and passes it straight to
     * setLocationInfo, without the started-flag check and time overwrite of onLocationChangedSub.
     */
    public void debugUpdateGps(GPS_LOG_DATA gpsInfo) {
        try {
            {
                debugGPSDate_ = new Date();

                // The offset keeps the logged gap between GPS time and record time. Example:
                // gps_timestamp 100.25 and time_stamp 100.0 give 0.25 s, and 250 ms is added to
                // the current time below.
                double offset = gpsInfo.gps_timestamp - gpsInfo.time_stamp;

                if (true == Build.MANUFACTURER.contains("SHARP") == true) {
                    debugGPSLocation_ = new Location(LocationManager.PASSIVE_PROVIDER);
                }else{
                    debugGPSLocation_ = new Location(FUSED_PROVIDER);
                }

                debugGPSLocation_.setLatitude(gpsInfo.latitude);
                debugGPSLocation_.setLongitude(gpsInfo.longitude);
                // An altitude is always set, so setLocationInfo passes -1.0 instead of its 999999
                // default.
                debugGPSLocation_.setAltitude(-1.0);
                debugGPSLocation_.setAccuracy((float) gpsInfo.h_accuracy);

                // A logged course of -1.0 leaves the bearing unset, so the engine gets course
                // -1.0; a logged speed below 1 m/s has the same result in setLocationInfo.
                if(IRR_COURCE != gpsInfo.course){
                    debugGPSLocation_.setBearing((float) gpsInfo.course); 	// degree
                }
                debugGPSLocation_.setSpeed((float) gpsInfo.speed);			// m/s
                long offsetSec = (long) (offset * 1000);
                debugGPSLocation_.setTime(System.currentTimeMillis() + offsetSec);

            }

            setLocationInfo(debugGPSLocation_);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public boolean setSpeedRunWithUsingGpsLog(int value){
        boolean res = false;

        // The replay speed is stored in PALocDebug and read on each tick, so a change applies from
        // the next scheduling onward.
        res = PALocDebug.setDebugReplaySpeed(value);

        return res;
    }
}
