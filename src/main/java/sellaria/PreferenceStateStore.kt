package sellaria

import android.content.Context
import app.codec.Cipher2
import app.codec.CodecProvider

/**
 * Stores per-key boolean flags in a dedicated SharedPreferences file.
 *
 * Keys are obfuscated before being persisted.
 */
class PreferenceStateStore(
    context: Context,
    private val obfuscator : Cipher2 = CodecProvider.codec
) {
    /**
     * The file name is fixed, so every instance shares the same flags.
     */
    private val prefs = context.getSharedPreferences("SecuredPreferencesStateStore", Context.MODE_PRIVATE)

    /**
     * Returns the flag stored for [key], or `false` when none is stored.
     */
    fun getFlag(key: String): Boolean {
        // An absent flag reads as false, so hasKey is needed to tell "never set" apart from "set
        // to false".
        return prefs.getBoolean(key.obfuscateKey(), false)
    }

    /**
     * Sets the flag for [key].
     */
    fun setFlag(key: String, value: Boolean) {
        prefs.edit().putBoolean(key.obfuscateKey(), value).apply()
    }

    /**
     * Returns true if a flag exists for [key].
     */
    fun hasKey(key: String): Boolean {
        return prefs.contains(key.obfuscateKey())
    }

    /**
     * Sets the flag of every stored key to `true`.
     */
    fun markAllKeys() {
        val keys = prefs.all
        prefs.edit {
            // Only keys already present are flagged, so a key that was never set stays absent and
            // getFlag still returns false for it.
            keys.keys.forEach { key ->
                it.putBoolean(key, true)
            }
        }
    }

    /**
     * Applies the configured [obfuscator] to [key].
     */
    private fun String.obfuscateKey() : String {
        return obfuscator.encode(this)
    }
}
