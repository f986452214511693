package app.util2

/** A switchable logger. */
interface Logger {
    val enabled: Boolean
    fun e(e: Throwable)
    fun d(obj: Any)
}
