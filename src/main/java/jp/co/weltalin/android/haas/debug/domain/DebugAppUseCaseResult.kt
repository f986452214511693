/*
 * Models a use case's state as loading, success with data, or error; the helpers return data only
 * for Success and give null or false otherwise, including for null input.
 */
package jp.co.weltalin.android.haas.debug.domain

sealed class DebugAppUseCaseResult<R> {
    companion object {
        fun <T> getData(result: DebugAppUseCaseResult<out T>?): T? = (result as? Success)?.data
        fun <T> isLoading(result: DebugAppUseCaseResult<out T>?): Boolean = result is Loading
    }

    class Loading<T> : DebugAppUseCaseResult<T>()
    data class Success<T>(val data: T) : DebugAppUseCaseResult<T>()
    data class Error(val exception: Exception) : DebugAppUseCaseResult<Nothing>()
}
