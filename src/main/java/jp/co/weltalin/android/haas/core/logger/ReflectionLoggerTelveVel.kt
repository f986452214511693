/*
 * Looks up, by reflection, a page-view request object from one of two optional libraries and reads
 * a cookie string from it through a no-argument method. The constructor tries CustomLogPvRequest
 * first and falls back to YSSensPvRequest when either field is still null. getTelvevel then calls
 * the stored method on the stored instance. Every failure gives an empty string rather than an
 * exception.
 */
package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.lang.reflect.Method
import jp.co.weltalin.android.haas.core.util.SdkLog

/**
 *  Tracking用のライブラリがあるかどうかを調べるためのクラス
 */
internal class ReflectionLoggerTelveVel(context: Context) {
    companion object {
        private const val CUSTOM_LOG_PV_REQUEST_CLASS: String = "jp.co.weltalin.android.customlog.CustomLogPvRequest"
        private const val CUSTOM_LOG_PV_REQUEST_GET_EI_COOKIE_METHOD: String = "getEICookie"

        private const val YSSENS_PV_REQUEST_CLASS: String = "jp.co.weltalin.android.yssens.YSSensPvRequest"
        private const val YSSENS_PV_REQUEST_GET_EI_COOKIE_METHOD: String = "getTelvevel"

        private const val TAG = "ReflectionLoggerTelveVel"
    }

    private var pvRequestInstance: Any? = null
    private var pvRequestGetEICookieMethod: Method? = null

    init {
        val classLoader: ClassLoader = context.classLoader

        // Try CustomLog
        try {
            val pCstmLogPvRequest = classLoader.loadClass(CUSTOM_LOG_PV_REQUEST_CLASS)
            // The class must expose a public constructor that takes only a Context, or the lookup
            // throws and the fallback runs.
            val pCustomLogConstructor = pCstmLogPvRequest.getConstructor(Context::class.java)

            pvRequestInstance = pCustomLogConstructor.newInstance(context)
            pvRequestGetEICookieMethod = pCstmLogPvRequest.getMethod(CUSTOM_LOG_PV_REQUEST_GET_EI_COOKIE_METHOD)
        } catch (ex: Exception) {
            SdkLog.debug(TAG, "error in ReflectionLoggerTelveVel init", ex)
        }

        // If can't found CustomLog, try YSSensPvRequest instead
        if (pvRequestInstance == null || pvRequestGetEICookieMethod == null) {
            try {
                val pSensPvRequest = classLoader.loadClass(YSSENS_PV_REQUEST_CLASS)
                val pSensPvRequestConstructor = pSensPvRequest.getConstructor(Context::class.java)

                pvRequestInstance = pSensPvRequestConstructor.newInstance(context)
                pvRequestGetEICookieMethod = pSensPvRequest.getMethod(YSSENS_PV_REQUEST_GET_EI_COOKIE_METHOD)
            } catch (ex: Exception) {
                SdkLog.debug(TAG, "error in ReflectionLoggerTelveVel init", ex)
            }
        }
    }

    /**
     * Get b-cookie
     *
     * @return if ~.PvRequest has b-cookie, get b-cookie. If can't found, return empty string.
     */
    fun getTelvevel(): String {
        return try {
            // A null or non-String result becomes "". When no library was found, the !! throws,
            // the catch logs the error, and "" is returned.
            pvRequestGetEICookieMethod!!.invoke(pvRequestInstance) as? String ?: ""
        } catch (e: Exception) {
            SdkLog.error(TAG, "reflection error.", e)
            ""
        }
    }
}
