/*
 * Exposes emergency data as LiveData whose loads run on an executor, which by default is
 * single-threaded, so loads run one at a time. Results are delivered with postValue, so observers
 * receive them on the main thread.
 */
package app.emg.repository

import androidx.lifecycle.LiveData
import app.emg.data.ResponseLoader
import app.emg.model.EmergencyBundle
import app.log2.Logger
import app.log2.LoggerHolder
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class EmgRepository(
    private val fetcher: ResponseLoader<String, EmergencyBundle>,
    private val executor: Executor = Executors.newSingleThreadExecutor(),
    private val logger: Logger = LoggerHolder.instance.logger
) {
    private val liveData: LiveData<EmergencyBundle> = object : LiveData<EmergencyBundle>() {
        // Every onActive call queues a fresh load. A failed load is logged and nothing is posted.
        override fun onActive() {
            executor.execute {
                try {
                    // postValue keeps only the latest value, so if two loads finish before the
                    // main thread runs, observers see only the last.
                    postValue(fetcher.load())
                } catch (e: Exception) {
                    logger.error("exception in " + this::class.java.simpleName, e)
                }
            }
        }
    }

    fun getLiveData(): LiveData<EmergencyBundle> = liveData
}
