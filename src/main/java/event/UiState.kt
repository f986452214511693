/*
 * Models a screen state as one of three subclasses, built through the companion factories, which
 * all return the base UiState type.
 */
package event

/**
 * UI state: loading, success or error. [isLoading] is true only for [Loading].
 */
open class UiState<T>(isLoading: Boolean) {

    /**
     * All Loading instances compare equal and share one hash, whatever T is; Success and Error
     * keep identity equality.
     */
    class Loading<T> : UiState<T>(true) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            return true
        }

        override fun hashCode(): Int = javaClass.hashCode()
    }

    class Success<T>(var value: T) : UiState<T>(false)

    class Error<T>(val exception: Throwable) : UiState<T>(false)

    companion object {
        fun <T> success(value: T): UiState<T> = Success(value)
        fun <T> error(exception: Throwable): UiState<T> = Error(exception)
        fun <T> loading(): UiState<T> = Loading()

    }

}
