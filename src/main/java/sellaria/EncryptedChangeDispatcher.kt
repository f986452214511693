package sellaria

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import app.codec.Cipher2

/**
 * Listener dispatcher that forwards changes from the encrypted backing store to
 * listeners registered on [EncryptedSharedPreferences], translating keys back
 * to their plaintext form.
 */
class EncryptedChangeDispatcher(
    private val prefs: EncryptedSharedPreferences,
    private val obfuscator: Cipher2,
    private val listeners : MutableSet<OnSharedPreferenceChangeListener> = mutableSetOf()
) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Registers a [listener] to receive change callbacks.
     */
    @Synchronized
    fun addListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Add, remove and dispatch share this object's lock, so the set does not change while a
        // change is being forwarded.
        listeners += listener
    }

    /**
     * Unregisters a previously added [listener].
     */
    @Synchronized
    fun removeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners -= listener
    }

    /**
     * Called when an obfuscated key changes. The original key is recovered via
     * the [obfuscator] before being forwarded to listeners.
     */
    @Synchronized
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        val realKey = obfuscator.decode(key)
        listeners.toList().forEach {
            // The wrapper is passed instead of the raw store, so listeners that read values back
            // get decrypted values.
            it.onSharedPreferenceChanged(prefs, realKey)
        }
    }
}
