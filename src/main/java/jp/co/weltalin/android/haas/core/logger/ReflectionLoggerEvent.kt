/*
 * Looks for an optional logging library at runtime through the context's class loader and keeps
 * one sender object and its event method. The constructor tries the CustomLogger and
 * CustomLogSender pair first, then the YSmartSensor and YSSensBeaconer pair, and the second pair
 * runs only if either field is still null. After construction, doEventBeacon calls the stored
 * method by reflection. Lookup failures are logged at debug level, and a failed send is logged at
 * error level.
 */
package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.lang.reflect.Method
import java.util.HashMap
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 *  Tracking用のライブラリがあるかどうかを調べるためのクラス
 */
internal class ReflectionLoggerEvent(context: Context) {
    companion object {
        private const val CUSTOM_LOGGER_CLASS = "jp.co.weltalin.android.customlog.CustomLogger"
        private const val CUSTOM_LOGGER_GET_ID_METHOD = "getInstance"
        private const val CUSTOM_LOGGER_GET_APP_ID_METHOD = "getAppHierarchyId"

        private const val CUSTOM_LOG_SENDER_CLASS = "jp.co.weltalin.android.customlog.CustomLogSender"
        private const val CUSTOM_LOG_SENDER_LOG_EVENT_METHOD = "logEvent"

        private const val YSMARTSENSOR_CLASS = "jp.co.weltalin.android.yssens.YSmartSensor"
        private const val YSMARTSENSOR_GET_ID_METHOD = "getInstance"
        private const val YSMARTSENSOR_GET_APP_ID_METHOD = "getAppSpaceId"

        private const val YSSENS_BEACONER_CLASS = "jp.co.weltalin.android.yssens.YSSensBeaconer"
        private const val YSSENS_BEACONER_LOG_EVENT_METHOD = "doEventBeacon"

        private const val TAG = "ReflectionLoggerEvent"
    }

    /**
     * Set only in init; it is non-null together with methodLogEvent when one of the libraries was
     * found.
     */
    private var logSenderInstance: Any? = null
    private var methodLogEvent: Method? = null

    init {
        val classLoader: ClassLoader = context.classLoader

        // Try CustomLogSender
        try {
            val loggerClass: Class<*> = classLoader.loadClass(CUSTOM_LOGGER_CLASS)
            // Passing null as the receiver calls the static getInstance accessor.
            val customLogger: Any? = loggerClass.getMethod(CUSTOM_LOGGER_GET_ID_METHOD).invoke(null)
            val methodAppId = loggerClass.getMethod(CUSTOM_LOGGER_GET_APP_ID_METHOD)

            val sendClass = classLoader.loadClass(CUSTOM_LOG_SENDER_CLASS)
            val sendConstructor = sendClass.getConstructor(
                Context::class.java,
                String::class.java,
                String::class.java
            )

            // The sender is built with the context, an empty string and the app id read from the
            // logger singleton.
            logSenderInstance = sendConstructor.newInstance(context, "", methodAppId?.invoke(customLogger))
            // The match needs exact parameter types, String and java.util.HashMap, or the lookup
            // throws and the fallback is tried.
            methodLogEvent = sendClass.getMethod(CUSTOM_LOG_SENDER_LOG_EVENT_METHOD, String::class.java, HashMap::class.java)
        } catch (ex: Exception) {
            SdkLog.debug(TAG, "error in ReflectionLoggerEvent init", ex)
        }

        // If can't found CustomLog, try YSSensBeaconer instead
        if (logSenderInstance == null || methodLogEvent == null) {
            try {
                val smartSensorClass: Class<*> = classLoader.loadClass(YSMARTSENSOR_CLASS)
                val sensor: Any? = smartSensorClass.getMethod(YSMARTSENSOR_GET_ID_METHOD).invoke(null)
                val methodAppId = smartSensorClass.getMethod(YSMARTSENSOR_GET_APP_ID_METHOD)

                val beaconerClass = classLoader.loadClass(YSSENS_BEACONER_CLASS)
                val beaconerConstructor = beaconerClass.getConstructor(
                    Context::class.java,
                    String::class.java,
                    String::class.java
                )

                logSenderInstance = beaconerConstructor.newInstance(context, "", methodAppId?.invoke(sensor))
                methodLogEvent = beaconerClass.getMethod(YSSENS_BEACONER_LOG_EVENT_METHOD, String::class.java, HashMap::class.java)
            } catch (ex: Exception) {
                SdkLog.debug(TAG, "error in ReflectionLoggerEvent init", ex)
            }
        }
    }

    /**
     * if ~.Sender has event log interface, send log using it.
     *
     * @param eventName eventName or event Type String
     * @param params value String of parameter
     */
    fun doEventBeacon(eventName: String, params: HashMap<String, String>) {
        try {
            // If both lookups failed, the !! throws, and the catch logs the error, so nothing is
            // sent and no exception reaches the caller.
            methodLogEvent!!.invoke(logSenderInstance, eventName, params)
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
        }
    }
}
