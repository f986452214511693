/*
 * A data source whose get() always throws EmgException.developOnlyError(). The context argument
 * goes unused.
 */
package app.emg.data

import android.content.Context
import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException

class UnavailableDataSource(context: Context) : ThrowingSupplier<String> {
    override fun get(): String = throw EmgException.developOnlyError()
}
