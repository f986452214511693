package acookie

/** Starts the A-cookie library with the app's context and debug settings. */
interface InitUseCase {
    fun initailize(input: InitInput)
}
