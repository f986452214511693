package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.lang.reflect.Method
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 *  Tracking用のライブラリがあるかどうかを調べるためのクラス
 */
internal class ReflectionLoggerUserAgent(context: Context) {
    companion object {
        private const val LOGGER_CLASS = "jp.co.weltalin.android.customlog.CustomLogger"
        private const val GET_ID_METHOD = "getInstance"
        private const val GET_USER_AGENT_METHOD = "getUserAgent"

        private const val SENS_CLASS = "jp.co.weltalin.android.yssens.YSmartSensor"
        private const val SENS_ID_METHOD = "getInstance"
        private const val SENS_USER_AGENT_METHOD = "getUserAgent"

        private const val TAG = "ReflectionLoggerUserAgent"
    }

    private var loggerInstance: Any? = null
    private var methodGetUserAgent: Method? = null

    init {
        val classLoader: ClassLoader = context.classLoader

        // Try CustomLogger
        try {
            val loggerClass: Class<*> = classLoader.loadClass(LOGGER_CLASS)
            // getInstance is static, so invoke takes null. A null singleton leaves loggerInstance
            // null, which triggers the YSmartSensor fallback.
            loggerInstance = loggerClass.getMethod(GET_ID_METHOD).invoke(null)
            methodGetUserAgent = loggerClass.getMethod(GET_USER_AGENT_METHOD)
        } catch (ex: Exception) {
            SdkLog.debug(TAG, "error in ReflectionLoggerUserAgent init", ex)
        }

        // If can't found CustomLogger, try YSmartSensor instead
        if (loggerInstance == null || methodGetUserAgent == null) {
            try {
                val loggerClass: Class<*> = classLoader.loadClass(SENS_CLASS)
                loggerInstance = loggerClass.getMethod(SENS_ID_METHOD).invoke(null)
                methodGetUserAgent = loggerClass.getMethod(SENS_USER_AGENT_METHOD)
            } catch (ex: Exception) {
                SdkLog.debug(TAG, "error in ReflectionLoggerUserAgent init", ex)
            }
        }
    }

    /**
     * Get User Agent
     *
     * @return if Logger has User Agent, get User Agent. If can't found, return null.
     */
    fun getUserAgent(): String? {
        return try {
            // Unlike getTelvevel, a missing logger or a null or non-String result makes the cast
            // throw, and null is returned instead of an empty string.
            methodGetUserAgent!!.invoke(loggerInstance) as String
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
            null
        }
    }
}
