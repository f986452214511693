/*
 * Base for the debug use cases: invoke posts Loading, then runs execute on the IO dispatcher in
 * the caller's scope, and subclasses report their outcome by posting to the shared result
 * LiveData.
 */
package jp.co.weltalin.android.haas.debug.domain

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

abstract class DebugAppUseCase<P, R> {
    val result = MutableLiveData<DebugAppUseCaseResult<R>>()

    abstract suspend fun execute(parameter: P)

    open operator fun invoke(scope: CoroutineScope, params: P) {
        result.postValue(DebugAppUseCaseResult.Loading())
        val backgroundJob = scope.async(Dispatchers.IO) { execute(params) }
        scope.launch { backgroundJob.await() }
    }

    open fun observe(): MutableLiveData<DebugAppUseCaseResult<R>> = result
}
