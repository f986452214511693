package app.audio

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * Manages transient audio focus requests.
 *
 * [requestFocus] abandons focus still held, then requests focus only while music is playing;
 * returns `true` when no music is playing or focus was granted, `false` otherwise.
 *
 * [abandonFocus] releases requested focus when held,
 * other cases are ignored without error.
 */
class AudioFocusHelper(private val audioManager: AudioManager) {
    @Suppress("UNUSED")
    constructor(context: Context)
        : this(context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager)

    /**
     * One request object is reused so abandoning releases the same request that was granted.
     */
    private val focusRequest = buildFocusRequest()
    private var focusHeld = false

    private fun buildFocusRequest() =
        AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(NoOpFocusListener)
            .build()

    @Synchronized
    fun requestFocus(): Boolean {
        // If abandoning fails, focusHeld stays true until the result of a new request replaces it.
        if (focusHeld)
            abandonFocus()

        // No request is made when no music plays; the call still reports success.
        if (!audioManager.isMusicActive)
            return true

        focusHeld = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        return focusHeld
    }

    @Synchronized
    fun abandonFocus(): Boolean {
        if (focusHeld) {
            // focusHeld stays true when the abandon is not granted, so a later call tries again.
            focusHeld = AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest) !=
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            return !focusHeld
        }
        return true
    }

    // Focus changes are ignored.
    private object NoOpFocusListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) = Unit
    }
}
