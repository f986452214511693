/*
 * Wraps a native wake-word detector behind a Long handle created at construction. A caller loads a
 * model, may tune the detection threshold, then feeds audio chunks with a Result object, calling
 * reset and release as needed. Each method passes the handle to its native counterpart and returns
 * its Int status unchanged. All public methods are @Synchronized, so calls on one instance run one
 * at a time.
 */
package jp.co.weltalin.android.velvovik.wakeupclient

import android.util.Log
import java.nio.ByteBuffer

/**
 * WakeUp Client.
 */
class WakeUpClient  {

    /**
     * Native detector pointer; release sets it back to zero.
     */
    private var handle: Long = 0

    init {
        handle = WakeUp_create()
    }

    /**
     * Invoked by the garbage collector before reclaiming the object, so the native detector is
     * destroyed even without an explicit release.
     */
    protected fun finalize() {
        release()
    }

    /**
     * input
     *
     * call #loadModel() before #processInput().
     *
     * @param data input voice data
     * @param result detect result
     */
    @Synchronized
    fun processInput(data: ByteBuffer, result: Result): Int {
        // Only the bytes between data's position and limit are handed over, and the position is
        // not advanced here. The result object goes to the native call as the holder for the
        // detection outcome.
        return WakeUp_input(handle, data, data.position(), data.limit(), result)
    }

    /**
     * Response from WakeUpClient#processInput.
     */
    class Result {
        /**
         * 起動ワードが検出されたか否か
         */
        var detected: Boolean = false
        /**
         * 検出結果のXML
         */
        var xml: String = ""
    }

    /**
     * load
     *
     * call #loadModel() before #processInput().
     *
     * @param modelPath WakeUp model data path
     */
    @Synchronized
    fun loadModel(modelPath: String): Int {
        return WakeUp_load(handle, modelPath)
    }


    /**
     * setKwdDetectThreshold
     *
     * @param threshold 閾値
     */
    @Synchronized
    fun setKeywordDetectThreshold(threshold: Float): Int {
        return WakeUp_setKwdDetectThreshold(handle, threshold)
    }

    /**
     * release
     */
    @Synchronized
    fun release() {
        WakeUp_destroy(handle)
        handle = 0
    }

    /**
     * reset
     */
    @Synchronized
    fun reset(): Int {
        return WakeUp_reset(handle)
    }

    private external fun WakeUp_create (): Long
    private external fun WakeUp_destroy(handle: Long): Int
    private external fun WakeUp_input(handle: Long, data: ByteBuffer, dataPosition: Int, dataLimit: Int, result: Result): Int
    private external fun WakeUp_load(handle: Long, modelPath: String): Int
    private external fun WakeUp_reset(handle: Long): Int
    private external fun WakeUp_setKwdDetectThreshold(handle: Long, threshold: Float): Int

    companion object {
        init {
            try {
                System.loadLibrary("velvovik-wakeupclient-1.1.2")
            } catch (e: UnsatisfiedLinkError) {
                Log.e("WakeUpClient", e.toString())
            }
        }
    }

}
