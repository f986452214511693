package yjad.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException

internal object TaskExecutor {
    private var executor: ExecutorService? = null

    @JvmStatic
    @Synchronized
    fun createExecutor(maxThreads: Int) {
        // Zero or negative means the default of four threads. Calling this again replaces the
        // stored executor.
        executor = if (maxThreads <= 0) {
            Executors.newFixedThreadPool(4)
        } else Executors.newFixedThreadPool(maxThreads)
    }

    /**
     * Submits a task for execution, creating the executor first if there is none.
     *
     * @return Future representing pending completion of the task,
     * or `null` if no executor is available
     * @throws RejectedExecutionException if the executor does not accept the task
     */
    @JvmStatic
    @Synchronized
    fun submit(runnable: Runnable): Future<*>? {
        // Only null is checked: a shut-down executor stays in place, and its rejection is
        // rethrown, until isRunning drops it.
        if (executor == null) ensureExecutor()
        return try {
            executor?.submit(runnable)
        } catch (e: RejectedExecutionException) {
            throw e
        }
    }

    @Synchronized
    fun ensureExecutor() {
        createExecutor(-1)
    }

    // This can be used to check if the last executor that was created for some previous session
    // is still running; a shut down or terminated executor is dropped.
    @get:Synchronized
    val isRunning: Boolean
        get() {
            if (executor == null) return false
            if (executor!!.isShutdown || executor!!.isTerminated) {
                // Clearing it lets the next submit create a fresh pool.
                executor = null
                return false
            }
            return true
        }
}
