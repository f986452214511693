package app.audio

import android.media.AudioRecord
import app.voice2.AudioConfig

/**
 * Creates an AudioRecord using the provided [AudioConfig] parameters.
 * AudioRecord initialization requires valid [AudioConfig] parameters.
 */
object DefaultAudioRecordFactory : AudioRecordFactory {
    /**
     * Builds a new AudioRecord on every call; the caller owns and releases it. Invalid parameters
     * make the constructor throw IllegalArgumentException.
     */
    override fun createAudioRecord(audioConfig: AudioConfig): AudioRecord =
        AudioRecord(
            audioConfig.audioSource,
            audioConfig.sampleRate.value,
            audioConfig.channelConfig,
            audioConfig.bytesPerSample,
            audioConfig.bufferSize
        )
}
