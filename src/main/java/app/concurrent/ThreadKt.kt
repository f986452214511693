/*
 * Builds a Thread whose run executes block, applies only the options that were given, and starts
 * it unless start is false.
 */
package app.concurrent

fun Thread(
    start: Boolean = true,
    isDaemon: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    return object : Thread() {
        override fun run() {
            block()
        }
    }.apply {
        if (isDaemon) {
            this.isDaemon = true
        }
        // Priority is set only when positive, so the default -1 keeps the priority the thread
        // inherits.
        if (priority > 0) {
            this.priority = priority
        }
        if (name != null) {
            this.name = name
        }
        if (contextClassLoader != null) {
            this.contextClassLoader = contextClassLoader
        }
        if (start) {
            this.start()
        }
    }
}
