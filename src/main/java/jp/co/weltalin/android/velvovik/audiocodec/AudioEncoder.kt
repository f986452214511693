/*
 * Wraps a native speech encoder behind a Long handle. The constructor validates codec settings and
 * creates the encoder, encode writes compressed bytes into a caller's buffer, and release frees
 * the encoder. Both encode and release are @Synchronized, so they never overlap on one instance.
 * The native library is loaded in the companion's init before any instance is built, and finalize
 * calls release when the object is collected.
 */
package jp.co.weltalin.android.velvovik.audiocodec

import android.util.Log
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Audio Encoder
 */
class AudioEncoder
/**
 * constructor
 *
 * @param codecName codec name. "speex" or "flac" supports.
 * @param sampleRate sample rate.
 * @param channels channel count.
 */
constructor(codecName: String = "speex", sampleRate: Int = 16000, channels: Int = 1) {

    // Native encoder pointer; zero means not created or already released.
    private var handle: Long = 0

    init {
        if (codecName == "flac") {
            // FLAC accepts 8 or 16 kHz and one to eight channels, while Speex below allows only
            // mono at the same two rates.
            if (sampleRate != 8000 && sampleRate != 16000) {
                throw IllegalArgumentException("sampleRate: $sampleRate")
            }
            if (channels < 1 || 8 < channels) {
                throw IllegalArgumentException("channels: $channels")
            }
        } else {
            if (codecName != "speex") {
                throw IllegalArgumentException("codecName: $codecName")
            }
            if (sampleRate != 8000 && sampleRate != 16000) {
                throw IllegalArgumentException("sampleRate: $sampleRate")
            }
            if (channels != 1) {
                throw IllegalArgumentException("channels: $channels")
            }
        }
        // 16 bit samples, remaining settings left at -1
        handle = AudioEncoder_create(codecName, sampleRate, channels, 16, -1, -1)
        // A zero handle means native creation failed; throwing here means no constructed instance
        // holds a zero handle.
        if (handle == 0L) {
            throw RuntimeException("AudioEncoder_create()")
        }
    }

    /**
     * encode
     *
     * @param dstData destination encoded voice data
     * @param srcData source voice data
     */
    @Synchronized
    fun encode(dstData: ByteBuffer, srcData: ByteBuffer) {
        // Positions and limits are passed explicitly, so the native side reads srcData between its
        // position and limit and writes into dstData from its position up to its limit. ret is the
        // count of encoded bytes written.
        val ret = AudioEncoder_encode(handle, dstData, dstData.position(), dstData.limit(), srcData, srcData.position(), srcData.limit())
        // A non-positive count is an error. Otherwise dstData's limit is set just past the output:
        // for example, position 0 and ret 38 give limit 38, while both buffers' positions stay
        // unchanged.
        if (ret <= 0) {
            throw RuntimeException("AudioEncoder_encode(): return: $ret")
        }
        (dstData as Buffer).limit(dstData.position() + ret)
    }

    /**
     * release
     */
    @Synchronized
    fun release() {
        AudioEncoder_destroy(handle)
        handle = 0
    }

    protected fun finalize() {
        release()
    }

    private external fun AudioEncoder_create (codecName: String, sampleRate: Int, channels: Int, sampleBit: Int, setting1: Int, setting2: Int): Long

    private external fun AudioEncoder_destroy(handle: Long): Int

    private external fun AudioEncoder_encode(handle: Long, dstData: ByteBuffer, dstPosition: Int, dstLimit: Int, srcData: ByteBuffer, srcPosition: Int, srcLimit: Int): Int

    companion object {
        init {
            try {
                System.loadLibrary("velvovik-audiocodec-1.0.2")
            } catch (e: UnsatisfiedLinkError) {
                Log.e("AudioEncoder", e.toString())
            }

        }
    }
}
