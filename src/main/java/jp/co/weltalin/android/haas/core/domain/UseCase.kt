/*
 * Runs execute on Dispatchers.IO as an async child of the given scope. A second coroutine awaits
 * that result and hands it to the optional callback.
 */
package jp.co.weltalin.android.haas.core.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class UseCase<P, R> {
    abstract suspend fun execute(parameter: P): R

    open operator fun invoke(
        scope: CoroutineScope,
        params: P,
        callback: (suspend (R) -> Unit)? = null
    ): Job {
        val backgroundJob = scope.async(Dispatchers.IO) {
            execute(params)
        }

        // The returned Job is the awaiting coroutine, not backgroundJob. Cancelling it stops only
        // the callback, while execute keeps running.
        return scope.launch {
            callback?.let {
                it(backgroundJob.await())
            }
        }
    }
}
