package jp.co.weltalin.android.haas.core.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.delay

fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            // Null values are passed on but keep the wrapper registered; only the first non-null
            // value detaches it.
            if (value != null) {
                removeObserver(this)
            }
        }
    })
}

// Tries the block up to `times` times, swallowing failures and waiting between tries,
// then makes one last attempt whose failure propagates.
suspend fun <T> retry(times: Int = 3, delayMillis: Long = 1000, block: suspend () -> T): T {
    repeat(times) {
        try {
            return block()
        } catch (e: Throwable) {
        }

        // Also waits after the last swallowed failure: times = 3 gives four calls and three 1000
        // ms waits.
        delay(delayMillis)
    }
    return block()
}

// Tries the block up to `times` times until it returns a non-null value,
// waiting between tries, then makes one last attempt.
suspend fun <T> retryWhenNull(times: Int = 3, delayMillis: Long = 1000, block: suspend () -> T?): T? {
    repeat(times) {
        block()?.let { result ->
            return result
        }

        delay(delayMillis)
    }
    return block()
}
