package keystore

/**
 * Represents the result of an action.
 */
sealed class Result2<T>(private val value: T?) {

	class Success<T>(private val value : T) : Result2<T>(value) {
		fun getValue() = value
	}

	class Empty<T> : Result2<T>(null)

	class Failure<T> : Result2<T>(null)
}
