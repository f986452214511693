package jp.co.weltalin.android.haas.debug.domain

sealed class DebugAppUseCaseResult<R> {
    companion object {
        /**
         * Returns null for both Loading and Error.
         */
        fun <T> DebugAppUseCaseResult<out T>.getData(): T? = (this as? Success)?.data
        fun <T> DebugAppUseCaseResult<out T>.isLoading(): Boolean = this is Loading
    }

    class Loading<T> : DebugAppUseCaseResult<T>()
    data class Success<T>(val data: T) : DebugAppUseCaseResult<T>()
    /**
     * Typed with Nothing so it carries no data.
     */
    data class Error(val exception: Exception) : DebugAppUseCaseResult<Nothing>()
}
