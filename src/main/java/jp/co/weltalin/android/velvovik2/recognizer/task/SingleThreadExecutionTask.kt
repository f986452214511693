/*
 * Runs a listener's work on an executor, calling onProcess about once per interval until it
 * returns false, the task is canceled or something throws. The caller's thread changes a shared
 * StateHolder through pause, resume and cancel. The worker reads that state on each pass, with a
 * StateTracker turning Running/Paused changes into onPause and onResume and a Sleeper spacing the
 * passes.
 */
package jp.co.weltalin.android.velvovik2.recognizer.task

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import reporting.ErrorReporter

class SingleThreadExecutionTask(
    private val executor: ExecutorService
) {

    companion object {

        /**
         * Shared by every task made via create() with no argument, so those tasks run one at a
         * time.
         */
        private val defaultExecutor: ExecutorService = Executors.newSingleThreadExecutor()

        fun create(executor: ExecutorService = defaultExecutor): SingleThreadExecutionTask {
            return SingleThreadExecutionTask(executor)
        }
    }

    private class Sleeper {

        private var lastMark: Long = 0

        fun sleepRemaining(interval: Long) {
            val diff = System.currentTimeMillis() - lastMark
            // Sleeps what is left of the interval since mark(); with interval 100 and 30 ms spent
            // it sleeps 70, and with 150 ms spent it does not sleep.
            val sleepTime = interval - diff
            Thread.sleep(if (sleepTime < 0) 0 else sleepTime)
        }

        fun mark() {
            lastMark = System.currentTimeMillis()
        }
    }

    private class StateTracker(initial: State, private val listener: Listener?) {

        private var previous: State = initial
        var current: State = initial
            private set

        fun isPausing(): Boolean {
            return previous == State.Running && current == State.Paused
        }

        fun isResuming(): Boolean {
            return previous == State.Paused && current == State.Running
        }

        /**
         * previous shifts on each call, so onPause or onResume fires once per change, not on every
         * paused pass.
         */
        fun update(s: State) {
            previous = current
            current = s

            if (isPausing()) {
                listener?.onPause()
            }

            if (isResuming()) {
                listener?.onResume()
            }
        }
    }

    interface Listener {

        @Throws(Exception::class)
        fun onStart(stateHolder: StateHolder)
        @Throws(Exception::class)
        fun onProcess(stateHolder: StateHolder): Boolean
        fun onError(stateHolder: StateHolder, e: Throwable)
        @Throws(Exception::class)
        fun onFinish(stateHolder: StateHolder)
        fun onPause() {}
        fun onResume() {}
    }

    enum class State {
        New,
        Running,
        Canceled,
        Paused,
        Stopped,
        Finished
    }

    class StateHolder {
        /**
         * Volatile so the worker sees writes from other threads; pause and resume lock the holder
         * to check and write together.
         */
        @Volatile
        private var state: State = State.New

        fun getState(): State {
            return state
        }

        fun setState(s: State) {
            state = s
        }

        fun isRunning(): Boolean {
            return getState() == State.Running
        }

        fun isPaused(): Boolean {
            return getState() == State.Paused
        }
    }

    private val stateHolder = StateHolder()

    /**
     * Overwrites any state, so the loop ends after its current pass and onFinish still runs.
     */
    fun cancel() {
        synchronized(stateHolder) {
            stateHolder.setState(State.Canceled)
        }
    }

    fun isRunning(): Boolean {
        return stateHolder.isRunning()
    }

    private fun isPaused(): Boolean {
        return stateHolder.isPaused()
    }

    fun pause() {
        synchronized(stateHolder) {
            if (stateHolder.isRunning()) {
                stateHolder.setState(State.Paused)
            }
        }
    }

    fun resume() {
        synchronized(stateHolder) {
            if (stateHolder.isPaused()) {
                stateHolder.setState(State.Running)
            }
        }
    }

    fun execute(listener: Listener, interval: Long): SingleThreadExecutionTask {
        // A second call, or one after cancel, does nothing.
        if (stateHolder.getState() != State.New) {
            return this
        }

        stateHolder.setState(State.Running)

        executor.execute {
            try {
                listener.onStart(stateHolder)

                val sleeper = Sleeper()
                // Read after onStart, so a pause made during onStart fires no onPause.
                val tracker = StateTracker(stateHolder.getState(), listener)

                while (isRunning() || isPaused()) {

                    sleeper.mark()
                    tracker.update(stateHolder.getState())

                    if (tracker.current == State.Paused) {
                        // pause process
                        sleeper.sleepRemaining(interval)
                        continue
                    }

                    // new or resume process
                    val success = listener.onProcess(stateHolder)

                    if (!success) {
                        stateHolder.setState(State.Finished)
                        break
                    }

                    // Skipped after a pause or cancel made during onProcess, so the next check
                    // comes at once.
                    if (stateHolder.isRunning()) {
                        sleeper.sleepRemaining(interval)
                    }
                }

                listener.onFinish(stateHolder)

            } catch (e: Throwable) {
                // On a throw onFinish is skipped: the error is reported, onError is called, and
                // the state is set to Finished.
                ErrorReporter.getInstance().report(e)
                listener.onError(stateHolder, e)
                stateHolder.setState(State.Finished)
            }
        }

        return this
    }
}
