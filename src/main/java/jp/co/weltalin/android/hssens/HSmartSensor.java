/*
 * Process-wide facade over HSSensCore: a lazily created singleton whose static engine is set on
 * the first start() call and shared by every method. Callers must call start() once with a
 * non-null Context before logging events or setting batch params. logEvent and setBatchParam check
 * isStarted() and return false until then. Several public methods catch exceptions and fall back
 * to false or an empty string, so engine failures reach the host app only as those values or as
 * log lines.
 */
package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HSmartSensor {
    protected static HSmartSensor instance;
    /**
     * volatile so that a value set by start() on one thread is seen by readers on other threads.
     */
    private static volatile HSSensCore engine;

    protected HSmartSensor() {
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HSmartSensor getInstance() {
        if (instance == null) {
            instance = new HSmartSensor();
        }
        return instance;
    }

    public boolean isPermitted() {
        try {
            return SdkUtils.hasAccessToken();
        } catch (Throwable th) {
            return false;
        }
    }

    public String getDeviceId() {
        try {
            if (engine != null) {
                return engine.getSpaceId();
            }
            // An empty string stands for an engine that start() has not yet created.
            return "";
        } catch (Throwable th) {
            return "";
        }
    }

    public boolean isStarted() {
        if (engine == null) {
            return false;
        }
        return engine.isStarted();
    }

    public static String getVersion() {
        return "1.2.0";
    }

    public static int getVersionCode() {
        return 10200;
    }

    private void logStartContextError() {
        Log.e("HSmartSensor", SdkUtils.ErrorCategory.USAGE + " " + SdkUtils.LogCategory.MSTPARAM + " " + "メソッド start() のパラメータ Context activity は指定必須です。");
        Log.e("HSmartSensor", "start() メソッドが完了しなかったため、全てのログが取得・送信されません。");
    }

    private void logMissingParam(String method, String param) {
        SdkUtils.logError(SdkUtils.ErrorCategory.USAGE, SdkUtils.LogCategory.MSTPARAM, "メソッド " + method + " のパラメータ " + param + " は指定必須です");
    }

    private void logNotStarted(String method) {
        Log.e("HSmartSensor", SdkUtils.ErrorCategory.USAGE + " " + SdkUtils.LogCategory.ORDER + " " + "HSmartSensor.start() を実行してからメソッド " + method + " を呼んで下さい。");
    }

    public boolean start(Context context, Properties properties) {
        try {
            // The engine is fetched even when the call is then refused, so a start with a null
            // Context still leaves engine set but not started.
            if (engine == null) {
                engine = HSSensCore.getInstance();
            }
            // A second start() is refused and logged instead of restarting the engine.
            if (engine.isStarted()) {
                SdkUtils.logError(SdkUtils.ErrorCategory.USAGE, SdkUtils.LogCategory.ORDER, "HSmartSensor.start() はアプリから1度だけ実行して下さい。");
                return false;
            } else if (context == null) {
                logStartContextError();
                return false;
            } else {
                engine.start(context, properties);
                return true;
            }
        } catch (Throwable th) {
            SdkUtils.logException("HSmartSensor.start", th);
            return false;
        }
    }

    public boolean logEventWithParams(String name, HashMap<String, String> params) {
        try {
            EventParams eventParams = new EventParams();
            eventParams.putParam("_E", name);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                eventParams.putParam(entry.getKey(), entry.getValue());
            }
            // There is no isStarted check here. If start() never ran, engine is null; that
            // NullPointerException, a non-numeric space id in Long.parseLong, or a null params map
            // all end in the catch and return false.
            return engine.sendImmediately(HsEvent.EventType.EVENT, Long.parseLong(engine.getSpaceId()), eventParams, null, null, true);
        } catch (Throwable th) {
            return false;
        }
    }

    boolean logEvent(String name, long eventId, EventParams eventParams) {
        if (!isStarted()) {
            logNotStarted("logEvent()");
            return false;
        } else if (name == null) {
            logMissingParam("logEvent()", "String name");
            return false;
        } else {
            // A null eventParams is replaced so the "_E" name entry always has a map to go into;
            // unlike logEventWithParams, this path does not catch exceptions.
            if (eventParams == null) {
                eventParams = new EventParams();
            }
            eventParams.putParam("_E", name);
            return engine.sendImmediately(HsEvent.EventType.EVENT, eventId, eventParams, null, null, false);
        }
    }

    public boolean setBatchParam(String key, String value) {
        try {
            SdkUtils.logDebug("HSmartSensorのメソッド setBatchParam() が呼ばれました");
            if (!isStarted()) {
                logNotStarted("setBatchParam()");
                return false;
            }
            // Only Exception is caught here, not Throwable, so Errors from the engine still
            // propagate.
            return engine.storeValue(key, value);
        } catch (Exception e) {
            SdkUtils.logException("HSmartSensor.setBatchParam", e);
            return false;
        }
    }
}
