/*
 * Forwards deep-link log maps to one of two analytics SDKs, found at runtime through reflection so
 * that neither is needed at compile time. The constructor first tries the CustomLogger classes and
 * returns as soon as every step succeeds; only when that attempt throws does it try the Smart
 * Sensor classes. sendEventBeacon drops a map that repeats the previous type and dlid, then takes
 * the CustomLogger path whenever its instance was obtained, and otherwise the Smart Sensor path.
 * On either path, when the SDK's getEICookie or getTelvevel call returns null, a page-view request
 * goes out first and the event is sent after a fixed delay.
 */
package jp.co.weltalin.approach;

import android.content.Context;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import jp.co.weltalin.approach.data.ApproachLogInfo;

/**
 * ApproachSmartSensorクラス
 *
 * Smart Sensor SDK または CustomLogger SDK にログ情報を送るためのクラスです。
 *
 */

public class ApproachSmartSensor {

    // デバッグタグ
    private static final String TAG = "ApproachSmartSensor";

    // ディープリンク計測用のスペースID
    private static final String ULT_DEEPLINK_SPACEID = "2080370568";

    // PVリクエスト後の待ち時間（ミリ秒）
    private static final long WAIT_PV_REQUEST_SEC = 3000;

    // SmartSensor SDKのクラス
    private Class<?> mYSmartSensorClass = null;
    private Class<?> mYSSensBeaconerClass = null;
    private Class<?> mYSSensPvRequestClass = null;
    // SmartSensor SDKのインスタンス(リフレクション用)
    private Object mYSmartSensorInstance = null;
    private Object mYSSensBeaconerInstance = null;
    private Object mYSSensPvRequestInstance = null;
    // SmartSensor SDKで利用するメソッド(リフレクション用)
    private Method mYSmartSensorMethodIsStarted = null;
    private Method mYSSensBeaconerMethodDoEventBeacon = null;
    private Method mYSSensPvRequestMethodPvRequest = null;
    /**
     * Its null result makes sendEventBeacon issue a page-view request and delay the beacon.
     */
    private Method mYSSensPvRequestMethodGetTelvevel = null;


    // CustomLogger SDK 用のクラス
    private Class<?> mCustomLoggerClass = null;
    private Class<?> mCustomLogSenderClass = null;
    private Class<?> mCustomLogPvRequestClass = null;
    // CustomLogger SDK のインスタンス(リフレクション用)
    private Object mCustomLoggerInstance = null;
    private Object mCustomLogSenderInstance = null;
    private Object mCustomLogPvRequestInstance = null;
    // CustomLogger SDK で利用するメソッド(リフレクション用)
    private Method mCustomLoggerMethodIsStarted = null;
    private Method mCustomLogSenderMethodLogEvent = null;
    private Method mCustomLogPvRequestMethodPvRequest = null;
    /**
     * Its null result makes sendEventBeacon issue a page-view request and delay the logEvent call.
     */
    private Method mCustomLogPvRequestMethodGetEICookie = null;

    private Context mContext = null;
    private ClassLoader mLoader = null;

    /**
     * Type and dlid of the last non-custom map that carried ap_dlid; sendEventBeacon skips the
     * next map only if it matches both.
     */
    private String mPrevDlid ="";
    private String mPrevType = "";

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public ApproachSmartSensor(Context context) {
        mContext = context;
        // SDK classes are looked up through the context's own class loader, so they resolve only
        // if packaged with the app.
        mLoader = context.getClassLoader();

        // Steps run in order and the first exception stops them; fields already set stay set, and
        // control falls through to the Smart Sensor attempt.
        try {
            // CustomLogger実行
            mCustomLoggerClass = mLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogger");
            if (mCustomLoggerClass != null) {
                // getInstance is static, so invoke is given a null target.
                mCustomLoggerInstance =
                        mCustomLoggerClass.getMethod("getInstance").invoke(null);
                mCustomLoggerMethodIsStarted =
                        mCustomLoggerClass.getMethod("isStarted");

                mCustomLogSenderClass = mLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogSender");
                if (mCustomLogSenderClass != null) {
                    // Built with the context, an empty string and the deep-link space ID, in that
                    // argument order.
                    mCustomLogSenderInstance =
                            mCustomLogSenderClass.getConstructor(Context.class, String.class, String.class).
                                    newInstance(mContext, "", ApproachSmartSensor.ULT_DEEPLINK_SPACEID);
                    mCustomLogSenderMethodLogEvent =
                            mCustomLogSenderClass.getMethod("logEvent", String.class, HashMap.class);
                    mCustomLogPvRequestClass = mLoader.loadClass("jp.co.weltalin.android.customlog.CustomLogPvRequest");
                    if (mCustomLogPvRequestClass != null) {
                        mCustomLogPvRequestInstance =
                                mCustomLogPvRequestClass.getConstructor(Context.class).
                                        newInstance(mContext);
                        mCustomLogPvRequestMethodPvRequest =
                                mCustomLogPvRequestClass.getMethod("pvRequest", String.class, String.class);
                        mCustomLogPvRequestMethodGetEICookie =
                                mCustomLogPvRequestClass.getMethod("getEICookie");
                    }
                }
            }
            // CustomLogger SDKが利用できる場合はSmartSensor SDKを読み込まない
            return;
        } catch (InvocationTargetException e) {
            // Each handler here only logs, and the constructor goes on to try Smart Sensor.
            ApproachLogger.d(ApproachSmartSensor.TAG, "Invocation error.(constructor)");
        } catch (IllegalAccessException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "Illegal access error.(constructor)");
        } catch (InstantiationException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "No such class: CustomLogSender");
        } catch (NoSuchMethodException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "Not such method: logEvent");
        } catch (ClassNotFoundException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "CustomLogger SDK class not exists.");
        }

        // Reached only when the CustomLogger attempt threw; it mirrors that setup, with the
        // beaconer in place of the sender and getTelvevel in place of getEICookie.
        try {
            // SmartSensor 実行
            mYSmartSensorClass = mLoader.loadClass("jp.co.weltalin.android.yssens.YSmartSensor");
            if (mYSmartSensorClass != null) {
                mYSmartSensorInstance =
                        mYSmartSensorClass.getMethod("getInstance").invoke(null);
                mYSmartSensorMethodIsStarted =
                        mYSmartSensorClass.getMethod("isStarted");

                mYSSensBeaconerClass = mLoader.loadClass("jp.co.weltalin.android.yssens.YSSensBeaconer");
                if (mYSSensBeaconerClass != null) {
                    mYSSensBeaconerInstance =
                            mYSSensBeaconerClass.getConstructor(Context.class, String.class, String.class).
                                    newInstance(mContext, "", ApproachSmartSensor.ULT_DEEPLINK_SPACEID);
                    mYSSensBeaconerMethodDoEventBeacon =
                            mYSSensBeaconerClass.getMethod("doEventBeacon", String.class, HashMap.class);
                    mYSSensPvRequestClass = mLoader.loadClass("jp.co.weltalin.android.yssens.YSSensPvRequest");
                    if (mYSSensPvRequestClass != null) {
                        mYSSensPvRequestInstance =
                                mYSSensPvRequestClass.getConstructor(Context.class).
                                        newInstance(mContext);
                        mYSSensPvRequestMethodPvRequest =
                                mYSSensPvRequestClass.getMethod("pvRequest", String.class, String.class);
                        mYSSensPvRequestMethodGetTelvevel =
                                mYSSensPvRequestClass.getMethod("getTelvevel");
                    }
                }
            }
        } catch (InvocationTargetException e) {
            // Failures only log, leaving some or all Smart Sensor fields null; sendEventBeacon
            // checks them before each call.
            ApproachLogger.d(ApproachSmartSensor.TAG, "Invocation error.(constructor)");
        } catch (IllegalAccessException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "Illegal access error.(constructor)");
        } catch (InstantiationException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "No such class: YSSensBeaconer");
        } catch (NoSuchMethodException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "Not such method: doEventBeacon");
        } catch (ClassNotFoundException e) {
            ApproachLogger.d(ApproachSmartSensor.TAG, "Smart Sensor SDK class not exists.");
        }
    }

    /**
     * Smart SensorのEventBeaconer用の値送信
     *
     * @param hashMapAll ApproachLogInfo#normalize()で返された値
     */
    public void sendEventBeacon(final HashMap<String, String> hashMapAll) {

        // Duplicate filter for non-custom maps that have ap_dlid. For example, the calls T/42,
        // T/42 send only the first. The calls T/42, T/43, T/42 send all three, because each check
        // compares only with the pair recorded just before.
        if ( hashMapAll != null) {
            String _apType = hashMapAll.get("ap_type");
            if (!_apType.equals(ApproachLogInfo.AP_TYPES.CUSTOM)) {
                String _apDlid = hashMapAll.get("ap_dlid");
                if (_apDlid != null) {
                    if ((mPrevType != null && mPrevDlid != null)&&
                            (_apType.equals(mPrevType) && _apDlid.equals(mPrevDlid))) {
                        return;
                    }
                    // The pair is recorded before any SDK check, so a map that is then not sent
                    // still blocks an identical next map.
                    mPrevType = _apType;
                    mPrevDlid = _apDlid;
                }
            }
        }

        // The constructor sets the page-view instance only after the logger instance. This branch
        // therefore runs whenever the CustomLogger instance exists, even if later setup failed,
        // and Smart Sensor is used only when that instance could not be obtained.
        if ( mCustomLoggerInstance != null ||  mCustomLogPvRequestInstance != null) {
            try {
                // A missing instance or isStarted method counts as started; only an explicit false
                // result skips sending.
                if (mCustomLoggerInstance == null || mCustomLoggerMethodIsStarted == null ||
                        (Boolean) (mCustomLoggerMethodIsStarted.invoke(mCustomLoggerInstance))) {
                    // If the page-view object or either of its methods is missing, nothing is
                    // sent, not even directly through the sender.
                    if (mCustomLogPvRequestInstance == null ||
                            mCustomLogPvRequestMethodPvRequest == null ||
                            mCustomLogPvRequestMethodGetEICookie == null) {
                        return;
                    }

                    // With no cookie, a page-view request goes out with the deep-link space ID and
                    // an empty string. The event is then deferred by WAIT_PV_REQUEST_SEC (3000
                    // ms).
                    if (mCustomLogPvRequestMethodGetEICookie.invoke(mCustomLogPvRequestInstance) == null) {
                        mCustomLogPvRequestMethodPvRequest.invoke(mCustomLogPvRequestInstance,
                                new String(ApproachSmartSensor.ULT_DEEPLINK_SPACEID),
                                new String(""));
                        // new Handler() binds to the calling thread's Looper. This method must
                        // therefore run on a thread that has one, and the runnable later runs on
                        // that same thread.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // 指定した時間待った後に実行される
                            public void run() {
                                // The outer try has finished by the time this runs, so reflection
                                // errors must be caught here.
                                try {
                                    if (mCustomLogSenderInstance != null &&
                                            mCustomLogSenderMethodLogEvent != null) {
                                        // The map is copied when the runnable runs, 3 s after the
                                        // call, so any change the caller makes to hashMapAll in
                                        // between is included.
                                        mCustomLogSenderMethodLogEvent.invoke(
                                                mCustomLogSenderInstance,
                                                new String("deeplink"),
                                                new HashMap<String, String>(hashMapAll));
                                    }
                                } catch (InvocationTargetException e) {
                                    ApproachLogger.d(ApproachSmartSensor.TAG, "Invocation error.(CustomLogger sendEvent)");
                                } catch (IllegalAccessException e) {
                                    ApproachLogger.d(ApproachSmartSensor.TAG, "Illegal access error.(CustomLogger sendEvent)");
                                }
                            }
                        }, ApproachSmartSensor.WAIT_PV_REQUEST_SEC);
                    } else {
                        // A cookie is already present, so the event is sent at once under the name
                        // deeplink.
                        if (mCustomLogSenderInstance != null &&
                                mCustomLogSenderMethodLogEvent != null) {
                            mCustomLogSenderMethodLogEvent.invoke(
                                    mCustomLogSenderInstance,
                                    new String("deeplink"),
                                    new HashMap<String, String>(hashMapAll));
                        }
                    }
                } else {
                    ApproachLogger.d(TAG, "CustomLogger has not yet started.");
                }
            } catch (InvocationTargetException e) {
                ApproachLogger.d(ApproachSmartSensor.TAG, "Invocation error.(CustomLogger sendEventBeacon)");
            } catch (IllegalAccessException e) {
                ApproachLogger.d(ApproachSmartSensor.TAG, "Illegal access error.(CustomLogger sendEventBeacon)");
            }
        } else {
            // Smart Sensor path with the same structure: a missing instance or isStarted method
            // counts as started, and doEventBeacon takes the place of logEvent.
            try {
                if (mYSmartSensorInstance == null || mYSmartSensorMethodIsStarted == null ||
                        (Boolean) (mYSmartSensorMethodIsStarted.invoke(mYSmartSensorInstance))) {
                    if (mYSSensPvRequestInstance == null ||
                            mYSSensPvRequestMethodPvRequest == null ||
                            mYSSensPvRequestMethodGetTelvevel == null) {
                        return;
                    }
                    // Same order as the CustomLogger branch: when getTelvevel returns null,
                    // pvRequest runs first and doEventBeacon runs after the delay.
                    if (mYSSensPvRequestMethodGetTelvevel.invoke(mYSSensPvRequestInstance) == null) {
                        mYSSensPvRequestMethodPvRequest.invoke(mYSSensPvRequestInstance,
                                new String(ApproachSmartSensor.ULT_DEEPLINK_SPACEID),
                                new String(""));
                        // Same Looper requirement as the CustomLogger branch; the beacon runs on
                        // the calling thread after 3000 ms.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            // 指定した時間待った後に実行される
                            public void run() {
                                try {
                                    if (mYSSensBeaconerInstance != null &&
                                            mYSSensBeaconerMethodDoEventBeacon != null) {
                                        // The copy is made at run time, after the delay, not at
                                        // the time of the call.
                                        mYSSensBeaconerMethodDoEventBeacon.invoke(
                                                mYSSensBeaconerInstance,
                                                new String("deeplink"),
                                                new HashMap<String, String>(hashMapAll));
                                    }
                                } catch (InvocationTargetException e) {
                                    ApproachLogger.d(ApproachSmartSensor.TAG, "Invocation error.(SmartSensor sendEventBeacon)");
                                } catch (IllegalAccessException e) {
                                    ApproachLogger.d(ApproachSmartSensor.TAG, "Illegal access error.(SmartSensor sendEventBeacon)");
                                }
                            }
                        }, ApproachSmartSensor.WAIT_PV_REQUEST_SEC);
                    } else {
                        // A level value is present, so the beacon is sent immediately.
                        if (mYSSensBeaconerInstance != null &&
                                mYSSensBeaconerMethodDoEventBeacon != null) {
                            mYSSensBeaconerMethodDoEventBeacon.invoke(
                                    mYSSensBeaconerInstance,
                                    new String("deeplink"),
                                    new HashMap<String, String>(hashMapAll));
                        }
                    }
                } else {
                    ApproachLogger.d(TAG, "Smart Sensor has not yet started.");
                }
            } catch (InvocationTargetException e) {
                // Errors are logged and swallowed, so the caller gets no signal that nothing was
                // sent.
                ApproachLogger.d(ApproachSmartSensor.TAG, "Invocation error.(SmartSensor sendEventBeacon)");
            } catch (IllegalAccessException e) {
                ApproachLogger.d(ApproachSmartSensor.TAG, "Illegal access error.(SmartSensor sendEventBeacon)");
            }
        }
    }
}
