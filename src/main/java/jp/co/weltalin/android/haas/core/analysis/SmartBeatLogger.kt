/*
 * Reflectively finds the SmartBeat SDK and its methods once in init, caching them in a
 * SmartBeatWrapper for logHandledException to call; until that lookup succeeds, reporting does
 * nothing.
 */
package jp.co.weltalin.android.haas.core.analysis

import android.content.Context
import android.util.Log
import java.lang.reflect.Method

/**
 * SmartBeatでログ送信するためのラッパークラス
 */
object SmartBeatLogger {

    private val TAG = SmartBeatLogger::class.java.simpleName

    /**
     * Null before init, after a failed lookup, and after any failed invoke.
     */
    private var smartBeat: SmartBeatWrapper? = null

    fun init(context: Context) {
        val classLoader = context.classLoader
        try {
            val smartBeatClass = classLoader.loadClass("com.smrtbeat.SmartBeat")
            // Lookup needs these exact parameter types, else getMethod throws and the cache stays
            // null.
            val logHandledException: Method = smartBeatClass.getMethod(
                "logHandledException",
                Context::class.java,
                Throwable::class.java
            )
            val addExtraData =
                smartBeatClass.getMethod("addExtraData", String::class.java, String::class.java)
            smartBeat = SmartBeatWrapper(smartBeatClass, logHandledException, addExtraData)
        } catch (tr: Throwable) {
            smartBeat = null
            Log.e(TAG, "not found SmartBeat.", tr)
        }
    }

    internal fun logHandledException(ex: Exception) {
        try {
            // The ?. chain makes this do nothing while smartBeat is null.
            smartBeat?.logHandledException?.let { lhe ->
                lhe.invoke(smartBeat?.self, null, ex)
            }
        } catch (tr: Throwable) {
            // One failed invoke disables reporting until init runs again.
            smartBeat = null
            Log.e(TAG, "failed logHandledException.", tr)
        }
    }

    /**
     * SmartBeatをリフレクションで利用するためのクラス
     *
     * @property self SmartBeatのクラスオブジェクト
     * @property logHandledException SmartBeat#logHandledExceptionのメソッドオブジェクト
     * @property addExtraData SmartBeat#addExtraDataのメソッドオブジェクト
     */
    data class SmartBeatWrapper(
        val self: Any,
        val logHandledException: Method,
        val addExtraData: Method
    )
}
