/*
 * Runs fetch-then-parse: raw data from the supplier goes to the parser, and both steps are logged.
 * Any failure is logged. An EmgException is rethrown as is, and other exceptions are wrapped as
 * unknown errors.
 */
package app.emg.data

import app.log2.LoggerHolder
import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException

class ResponseLoader<S, R>(
    private val dataSource: ThrowingSupplier<S>,
    private val parser: ThrowingFunction<S, R>
) {
    fun load(): R {
        var logger = LoggerHolder.instance.logger
        try {
            var source = dataSource.get()
            logger.info("データの取得に成功:$source")
            var result = parser.apply(source)
            logger.info("オブジェクトへの変換に成功:$result")
            return result
        } catch (e: Exception) {
            logger.error(this::class.java.simpleName, e)
            if (e is EmgException) {
                throw e
            }
            throw EmgException.unknownError(e)
        }
    }
}
