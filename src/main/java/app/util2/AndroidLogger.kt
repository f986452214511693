/*
 * Logger that prints throwables and debug messages. Debug messages are tagged with the calling
 * method, file and line, taken from the current stack trace. Because enabled is fixed at false, e
 * and d do nothing.
 */
package app.util2

import android.util.Log

object AndroidLogger : Logger {
  override val enabled: Boolean = false

  override fun e(e: Throwable) {
    if (enabled)
      e.printStackTrace()
  }

  override fun d(obj: Any) {
    if (enabled)
      Log.d(getCallerTag(), obj.toString())
  }

  fun getCallerTag(): String {
    val states = Thread.currentThread().stackTrace
    // The frame right after the last logger frame is the caller.
    val calledFromIndex = states
      .map { it.className }
      .mapIndexed { index, className -> if (className == AndroidLogger::class.java.name) index else null }
      .filterNotNull()
      .lastOrNull() ?: return ""
    // If the last logger frame is also the last frame, there is no caller, so the tag is empty.
    val stackElement = states.getOrNull(calledFromIndex + 1) ?: return ""
    return "${stackElement.methodName}(${stackElement.fileName}:${stackElement.lineNumber})"
  }
}
