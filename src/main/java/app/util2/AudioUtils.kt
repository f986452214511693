package app.util2

/**
 * Sizes of PCM audio in bytes and milliseconds, for a given sample rate (Hz) and sample width
 * (bits), mono.
 */
object AudioUtils {
    private fun bytesPerSecond(sampleRate: Int, sampleBit: Int): Int = sampleRate * (sampleBit / 8)

    /** Bytes that hold [millis] ms of audio. */
    @JvmStatic
    fun computeBufferSize(sampleRate: Int, sampleBit: Int, millis: Int): Int =
        (bytesPerSecond(sampleRate, sampleBit).toLong() * millis / 1000).toInt()

    /** Bytes that hold [millis] ms of audio (the size of one chunk or frame). */
    @JvmStatic
    fun calcBufferSize(sampleRate: Int, sampleBit: Int, millis: Int): Int =
        computeBufferSize(sampleRate, sampleBit, millis)

    /**
     * A size hint given for 8 kHz 8-bit audio, scaled to this rate and width: 3200 at 16 kHz
     * 16-bit gives 12800 bytes.
     */
    @JvmStatic
    fun computeMinBufferSize(sampleRate: Int, sampleBit: Int, sizeHint: Int): Int =
        sizeHint * (sampleRate / 8000) * (sampleBit / 8)

    /** The length in ms of [byteCount] bytes of audio. */
    @JvmStatic
    fun computeMaxBufferSize(sampleRate: Int, sampleBit: Int, byteCount: Int): Int =
        (byteCount.toLong() * 1000 / bytesPerSecond(sampleRate, sampleBit)).toInt()
}
