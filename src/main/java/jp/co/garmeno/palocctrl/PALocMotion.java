/*
 * Turns Android accelerometer, gyroscope and rotation-vector events into gravity, device
 * acceleration, attitude and a rotation step, and passes them to native methods that hold the
 * estimation state. Gyroscope and rotation-vector events only store rates and attitude in shared
 * fields. Each accelerometer event filters gravity and subtracts it to get device acceleration. It
 * then passes gravity with the stored attitude and rates, the acceleration, a speed calculation
 * and a rotation step to the native side, in that order. The debug methods feed logged samples
 * through the same native calls when the location adapter allows it, and setEnableLoadSensorOn
 * makes live events ignored.
 */
package jp.co.garmeno.palocctrl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedWriter;
import java.util.ArrayList;

import jp.co.garmeno.palocctrl.struct.ACCELERATION_LOG_DATA;
import jp.co.garmeno.palocctrl.struct.EULER_ANGLE_INFO;
import jp.co.garmeno.palocctrl.struct.GRAVITY_INFO;
import jp.co.garmeno.palocctrl.struct.SENSOR_LOG_DATA;

public class PALocMotion implements SensorEventListener {

    private static String LOG_TAG = "PALocMotion";

    public static final boolean YES = true;
    public static final boolean NO  = false;

    public static final int RET_NO  = 0;
    public static final int RET_YES = 1;

    public static final int LOG_DATA_TYPE_GPS = 0;
    public static final int LOG_DATA_TYPE_SENSOR = 1;
    public static final int LOG_DATA_TYPE_ACC = 2;

    /**
     * Longest gap, in seconds, between accelerometer events that still counts for the rotation
     * step; larger or negative gaps count as zero.
     */
    private static final double CALC_DISTANCE_INVALID_TIME = 5.0;
    /**
     * Divisor that turns raw m/s² readings into multiples of g, so a device at rest reads about
     * 1.0 on its vertical axis.
     */
    private static final double G_ACCELERATION = 9.81;

    class CMAttitude {
        public float yaw;   // x heading
        public float pitch; // y
        public float roll;  // z
    }

    private SensorManager mSensorManager_ = null;
    private boolean mSensorRegistered_ = false;
    private EULER_ANGLE_INFO referenceAttitude_ = null;
    private EULER_ANGLE_INFO currentAttitude_ = null;
    private GRAVITY_INFO currentRotation_ = null;
    private GRAVITY_INFO currentGravityInfo_ = null;
    /**
     * Gravity estimate from the previous accelerometer event; an x of exactly 0.0, as after init,
     * makes the next sample be taken as is instead of filtered.
     */
    private GRAVITY_INFO backGravityInfo_ = null;
    private GRAVITY_INFO currentAccelerationInfo_ = null;
    private GRAVITY_INFO userAccelerationInfo_ = null;
    private long lastStateUpdateTimestamp = 0;
    /**
     * Scratch buffer for the quaternion written by convertRotationToOrientation, reused on every
     * call.
     */
    private float[] asdQuat = new float[4];
    private double sensorTimerDelta = 0.0;
    private double accelerationTimerDelta = 0.0;

    private Context mContext_ = null;
    private Handler mHandler_ = null;

    private BufferedWriter evalEstSpeedWrite;

    private BufferedWriter sensorWrite = null;
    private BufferedWriter accelerationWrite = null;

    private ArrayList<SENSOR_LOG_DATA> sensorLogManager = null;
    private int sensorLogPosition = 0;

    private ArrayList<ACCELERATION_LOG_DATA> accelerationLogManager;
    private int accelerationLogPosition = 0;

    /* Debug */
    private boolean debugSensorRunFlag = NO;
    private boolean debugAccelerationRunFlag = NO;

    /**
     * Time stamp of the previous logged sensor sample; -1.0 means none has been seen yet, which
     * makes debugUpdateSencor use its default step.
     */
    double lastInputTime = -1.0;

    private PALocLocation locationAdapter;

    /**
     * Stores the context and location adapter and then runs init; a null context leaves every
     * sensor field null, so onSensorChanged drops all events and getDiffDir returns 0.0.
     */
    public PALocMotion(Context context, PALocLocation location) {
        try {
            mContext_ = context;
            locationAdapter = location;
            mHandler_ = new Handler(Looper.getMainLooper());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        this.init();
    }

    //---------------------------------------------
    // 初期化処理
    //---------------------------------------------
    private void init() {
        try {
            if (null == mContext_) {
                return;
            }

            mSensorManager_ = (SensorManager)mContext_.getSystemService(Context.SENSOR_SERVICE);
            referenceAttitude_ = new EULER_ANGLE_INFO();
            currentAttitude_ = new EULER_ANGLE_INFO();
            currentGravityInfo_ = new GRAVITY_INFO();
            currentRotation_ = new GRAVITY_INFO();
            currentAccelerationInfo_ = new GRAVITY_INFO();
            backGravityInfo_ = new GRAVITY_INFO();
            userAccelerationInfo_ = new GRAVITY_INFO();
            // Acceleration and gravity start as a unit vector on z and rotation rates at zero, so
            // the native side gets a defined state before any event arrives.
            currentAccelerationInfo_.x = 0.0;
            currentAccelerationInfo_.y = 0.0;
            currentAccelerationInfo_.z = 1.0;
            userAccelerationInfo_.x = 0.0;
            userAccelerationInfo_.y = 0.0;
            userAccelerationInfo_.z = 1.0;
            currentGravityInfo_.x = 0.0;
            currentGravityInfo_.y = 0.0;
            currentGravityInfo_.z = 1.0;
            backGravityInfo_.x = 0.0;
            backGravityInfo_.y = 0.0;
            backGravityInfo_.z = 1.0;
            currentRotation_.x = 0.0;
            currentRotation_.y = 0.0;
            currentRotation_.z = 0.0;

            // Native state is seeded with the initial gravity, attitude and rotation and then
            // set_base_gravity_info runs; init is called only from the constructor, so this
            // happens once per instance.
            set_gravity_info(currentGravityInfo_, currentAttitude_, currentRotation_);       // Init
            set_base_gravity_info();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //---------------------------------------------
    // 姿勢（Yaw, Pitch, Roll）の変換処理
    //---------------------------------------------
    public void convertRotationToOrientation(float [] vector, EULER_ANGLE_INFO attitude) {

        // Turns the rotation vector into a unit quaternion in asdQuat, with w first, and then into
        // Euler angles in degrees with this code's sign conventions; onSensorChanged converts them
        // to radians afterwards.
        float w,x,y,z;

        SensorManager.getQuaternionFromVector(asdQuat, vector);

        w = asdQuat[0];
        x = asdQuat[1];
        y = asdQuat[2];
        z = asdQuat[3];

        // Yaw
        attitude.yaw = Math.atan2( 2 * x * y + 2 * w * z , w * w + x * x - y * y - z * z );

        // Roll
        attitude.roll = Math.asin( 2 * w * y - 2 * x * z );

        // Pitch
        attitude.pitch = Math.atan2( 2 * y * z + 2 * w * x , -w * w + x * x + y * y - z * z );

        // Yaw
        attitude.yaw = Math.toDegrees ( attitude.yaw );
        // atan2 gives yaw in -180..180; negative values are negated and the rest are subtracted
        // from 360, so -30 becomes 30, 30 becomes 330 and 0 becomes 360.
        if(attitude.yaw < 0) {
            attitude.yaw = -1 * attitude.yaw;
        }
        else {
            attitude.yaw = 360 - attitude.yaw;
        }

        // Roll
        attitude.roll = Math.toDegrees( attitude.roll ) * (-1);

        // Pitch
        attitude.pitch = Math.toDegrees( attitude.pitch );
        // Pitch moves by half a turn toward the other sign: -30 becomes 150 and 30 becomes -150.
        if(attitude.pitch < 0) {
            attitude.pitch = attitude.pitch + 180;
        }
        else {
            attitude.pitch = attitude.pitch - 180;
        }
    }

    //---------------------------------------------
    // 終了処理
    //---------------------------------------------
    public void dealloc() {
        // Unregisters this listener from every sensor it was registered for and drops the context;
        // if the sensor manager is null the registered flag stays set.
        try {
            stop();
            mContext_ = null;

            if (YES == mSensorRegistered_) {
                if (null == mSensorManager_) {
                    return;
                }
                mSensorManager_.unregisterListener(this);
                mSensorRegistered_ = NO;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Feeds one logged acceleration sample straight to the native side, with no gravity filtering,
     * then runs the speed calculation; it does nothing unless the location adapter reports
     * getDebugEnableRunWithGps as enabled.
     */
    public void  debugUpdateAcceleration(ACCELERATION_LOG_DATA motionData) {
        try {
            if (NO == locationAdapter.getDebugEnableRunWithGps()) {
                return ;
            }

            GRAVITY_INFO accelerationInfo = new GRAVITY_INFO();

            accelerationInfo.x = motionData.x;
            accelerationInfo.y = motionData.y;
            accelerationInfo.z = motionData.z;

            // 加速度を設定
            set_acceleration_info(accelerationInfo);

            // 推定速度の計算
            calc_estimation_speed();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays one logged sensor sample: its gravity, rates and attitude go to set_gravity_info,
     * and then the rotation step about gravity goes to add_rotation_radian, as in the live
     * accelerometer path.
     */
    public void  debugUpdateSencor(SENSOR_LOG_DATA sensorLogData) {
        try {
            if (NO == locationAdapter.getDebugEnableRunWithGps()) {
                return ;
            }

            GRAVITY_INFO gravity = new GRAVITY_INFO();
            GRAVITY_INFO rotationRate = new GRAVITY_INFO();
            EULER_ANGLE_INFO attitude = new EULER_ANGLE_INFO();
            // Default step of 0.5 s, used for the first sample and whenever the time stamp does
            // not increase; stamps 10.0 then 10.2 give a step of 0.2 instead.
            double timeShift = 0.50;

            if ((lastInputTime > 0.0) && (sensorLogData.time_stamp - lastInputTime > 0.0)) {
                timeShift = sensorLogData.time_stamp - lastInputTime;
            }
            lastInputTime = sensorLogData.time_stamp;

            gravity.x = sensorLogData.gravity.x;
            gravity.y = sensorLogData.gravity.y;
            gravity.z = sensorLogData.gravity.z;

            rotationRate.x = sensorLogData.rotationRate.x;
            rotationRate.y = sensorLogData.rotationRate.y;
            rotationRate.z = sensorLogData.rotationRate.z;

            attitude.roll = sensorLogData.attitude.roll;
            attitude.pitch = sensorLogData.attitude.pitch;
            attitude.yaw = sensorLogData.attitude.yaw;

            set_gravity_info(gravity, attitude, rotationRate);

            // 回転角度の計算
            add_rotation_radian(sensorLogData.rotationRate.x * timeShift * gravity.x
                    + sensorLogData.rotationRate.y * timeShift * gravity.y
                    + sensorLogData.rotationRate.z * timeShift * gravity.z );        // 回転角度を設定
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes referenceAttitude_ the same object as currentAttitude_, not a copy, so it keeps
     * following later rotation-vector updates.
     */
    public void setBaseMotion() {
        referenceAttitude_ = currentAttitude_;
    }

    public void start() {
        try {
            // Does nothing while logged input is active, when already registered or without a
            // sensor manager.
            if (YES == debugSensorRunFlag) {
                return;
            }
            if (YES == mSensorRegistered_) {
                return;
            }
            if (null == mSensorManager_) {
                return;
            }
            Sensor sensor;

            // Each available sensor is registered with a requested period of 1,000,000 µs; missing
            // sensors are skipped, and the flag is set as soon as one registration succeeds.
            sensor = mSensorManager_.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                mSensorManager_.registerListener(this, sensor, 1000000);
                mSensorRegistered_ = YES;
            }
            sensor = mSensorManager_.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null) {
                mSensorManager_.registerListener(this, sensor, 1000000);
                mSensorRegistered_ = YES;
            }
            sensor = mSensorManager_.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor != null) {
                mSensorManager_.registerListener(this, sensor, 1000000);
                mSensorRegistered_ = YES;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void stop() {

    }

    // 姿勢と重力方向から方向差分（度）を求める
    public double getDiffDir( ) {
        if (null == currentAttitude_) {
            return 0.0;
        }
        // Weights pitch, roll and yaw by the gravity components x, y and z, sums them and scales
        // the result by two fixed factors.
        double temDir = (
                currentAttitude_.pitch * currentGravityInfo_.x
                        + currentAttitude_.roll * currentGravityInfo_.y
                        + currentAttitude_.yaw * currentGravityInfo_.z);
        temDir = temDir * 1.023104775136917 * 57.29746936176985;
        return temDir;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 加速度・回転速度（ジャイロ）による、姿勢（方向）の計算
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Events are dropped while the native starting status is nonzero or while logged
            // sensor data is being loaded.
            if (0 != nativeGetStartingStatus()) {
                return;
            }
            if (YES == debugSensorRunFlag) {
                return ;
            }

            if ((null == event) || (null == currentAttitude_) || (null == currentGravityInfo_)
                    || (null == currentAccelerationInfo_) || (null == backGravityInfo_)
                    || (null == userAccelerationInfo_) || (null == currentRotation_)) {
                return;
            }

            switch (event.sensor.getType()) {

                case Sensor.TYPE_GYROSCOPE:                                                  // ジャイロセンサ
                    // Gyroscope rates are only stored here; they reach the native side on the next
                    // accelerometer event.
                    currentRotation_.x = event.values[0];                               //  x axis (pitch)
                    currentRotation_.y = event.values[1];                               //  y axis (roll)
                    currentRotation_.z = event.values[2];                               //  z axis (yaw)
                    PALocDebug.saveRotation(currentRotation_);                            // Debug log save
                    break;

                case Sensor.TYPE_ACCELEROMETER:                                               // 3軸加速度
                    // 加速度の向きをベクトル調整
                    currentAccelerationInfo_.x = event.values[0] / G_ACCELERATION * (-1);
                    currentAccelerationInfo_.y = event.values[1] / G_ACCELERATION * (-1);
                    currentAccelerationInfo_.z = event.values[2] / G_ACCELERATION * (-1);

                    // 予測した重力加速度の計算
                    if (0.0 == backGravityInfo_.x) {
                        currentGravityInfo_.x = currentAccelerationInfo_.x;
                        currentGravityInfo_.y = currentAccelerationInfo_.y;
                        currentGravityInfo_.z = currentAccelerationInfo_.z;
                    } else {
                        currentGravityInfo_.x = backGravityInfo_.x * 0.9 + currentAccelerationInfo_.x * 0.1;
                        currentGravityInfo_.y = backGravityInfo_.y * 0.9 + currentAccelerationInfo_.y * 0.1;
                        currentGravityInfo_.z = backGravityInfo_.z * 0.9 + currentAccelerationInfo_.z * 0.1;
                    }
                    // 端末加速度の計算
                    userAccelerationInfo_.x = currentAccelerationInfo_.x - currentGravityInfo_.x;
                    userAccelerationInfo_.y = currentAccelerationInfo_.y - currentGravityInfo_.y;
                    userAccelerationInfo_.z = currentAccelerationInfo_.z - currentGravityInfo_.z;

                    // Kept as the filter input for the next accelerometer event.
                    backGravityInfo_.x = currentGravityInfo_.x;
                    backGravityInfo_.y = currentGravityInfo_.y;
                    backGravityInfo_.z = currentGravityInfo_.z;

                    // On every accelerometer event the native calls run in this order: gravity
                    // with the latest attitude and gyro rates, then acceleration, then speed.
                    set_gravity_info(currentGravityInfo_, currentAttitude_, currentRotation_);       // 重力加速度と回転速度を設定
                    set_acceleration_info(userAccelerationInfo_);                                       // 加速度を設定
                    calc_estimation_speed();                                                            // 推定速度の計算

                    double sTimeDelta;

                    // Event time stamps are in nanoseconds, so 200,000,000 ns since the previous
                    // accelerometer event gives 0.2 s; the first event has no predecessor and uses
                    // 0.
                    if (lastStateUpdateTimestamp > 0) {
                        sTimeDelta = (event.timestamp - lastStateUpdateTimestamp) / 1000000000.0;
                    }
                    else {
                        sTimeDelta = 0.0;
                    }

                    // Gaps below zero or above CALC_DISTANCE_INVALID_TIME count as no time, so a
                    // long stall adds no rotation.
                    if (0.0 > sTimeDelta || CALC_DISTANCE_INVALID_TIME < sTimeDelta) {
                        sTimeDelta = 0.0;
                    }
                    // Gyro rates times the gap, weighted by the gravity components; rates (0, 0,
                    // 0.5) rad/s, a gap of 0.2 s and gravity (0, 0, -1) give -0.1.
                    double current_rotation = currentRotation_.x * sTimeDelta  * currentGravityInfo_.x
                            +   currentRotation_.y * sTimeDelta  * currentGravityInfo_.y
                            +   currentRotation_.z * sTimeDelta  * currentGravityInfo_.z;

                    // 回転角度の計算
                    add_rotation_radian(current_rotation);        // 回転角度を設定

                    // Updated only here, so the gap always spans two accelerometer events and
                    // ignores gyroscope and rotation-vector events.
                    lastStateUpdateTimestamp = event.timestamp;
                    PALocDebug.saveAccel(userAccelerationInfo_);      // Debug log save
                    PALocDebug.saveGravity(currentGravityInfo_);      // Debug log save
                    PALocDebug.saveSensorDir(0.0);     // Debug log save
                    break;

                case Sensor.TYPE_ROTATION_VECTOR:                                                 // 方位センサ
                    convertRotationToOrientation(event.values, currentAttitude_);           // Rotation Vector
                    // The degrees from the conversion become radians with their signs flipped; yaw
                    // is first shifted by 180, so 330 degrees ends up as about -2.618.
                    currentAttitude_.yaw = Math.toRadians(currentAttitude_.yaw - 180) * (-1);
                    currentAttitude_.pitch = Math.toRadians(currentAttitude_.pitch) * (-1);
                    currentAttitude_.roll = Math.toRadians(currentAttitude_.roll) * (-1);
                    PALocDebug.saveAttitude(currentAttitude_);                              // Debug log save
                    break;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to logged input: live events and start are ignored while this flag is set.
     */
    public void setEnableLoadSensorOn() {
        debugSensorRunFlag = YES;

        stop();

    }
    /**
     * Leaves logged-input mode and registers the sensors again through start.
     */
    public void setEnableLoadSensorOff() {
        debugSensorRunFlag = NO;

        start();
    }

    /**
     * Both save switches only forward to PALocDebug, which also receives the values that
     * onSensorChanged passes to it.
     */
    public void setEnableSaveSensorOn(BufferedWriter writer) {
        PALocDebug.setEnableSaveSensorOn(writer);
    }

    public void setEnableSaveSensorOff() {
        PALocDebug.setEnableSaveSensorOff();
    }

    /**
     * Implemented in native code; the Java side only passes values in and reads the starting
     * status back.
     */
    private native int nativeGetStartingStatus();

    private native void set_base_gravity_info();
    private native void set_gravity_info(GRAVITY_INFO gravity_info, EULER_ANGLE_INFO attitude_info, GRAVITY_INFO rotation_info);
    private native void set_acceleration_info(GRAVITY_INFO acceleration_info);
    private native void calc_estimation_speed();
    private native void add_rotation_radian(double radian);

}
