package sellaria

import android.content.Context
import android.content.SharedPreferences
import app.codec.Cipher2
import encryption.Encrypter
import app.logging.LogDispatcher
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Manages persistence of an AES secret key.
 *
 * The secret key is encrypted with [encrypter] before storage and transparently decrypted
 * when loaded. If decryption fails, every key in the [PreferenceStateStore] is flagged.
 */
class SecretKeyStore(
    private val context: Context,
    private val encrypter: Encrypter,
    private val obfuscator : Cipher2,
    private val stateStore: PreferenceStateStore = PreferenceStateStore(context)
) {
    /**
     * This file holds only the encrypted secret key, and wipe clears the same file by the same
     * name.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("92f758baf7763fc017f305c763b590483a3d9dea19fd5702e668911d903447d4", Context.MODE_PRIVATE)

    /**
     * Retrieves the stored secret key, if present and decryptable.
     */
    fun loadSecretKey(): SecretKey? {
        // A missing entry is not an error, so null is returned without flagging any keys.
        val encoded = prefs.getString(secretKeyName(), null) ?: return null
        return try {
            val decoded = encrypter.decryptBase64(encoded)
            // A null result means the stored key cannot be read, so every state flag is set before
            // returning null.
            if (decoded == null) {
                resetStore()
                return null
            }
            // The decrypted bytes are used as raw AES key material, the same bytes saveSecretKey
            // stored from secret.encoded.
            SecretKeySpec(decoded, 0, decoded.size, "AES")
        } catch (ex: Exception) {
            // Any exception during decryption is logged and then handled like a null result.
            LogDispatcher.logError(
                "SecretPreferences",
                "failed to decrypt data. All data will be wiped",
                ex
            )
            resetStore()
            null
        }
    }

    /**
     * Encrypts [secret] before persisting it to SharedPreferences.
     */
    fun saveSecretKey(secret: SecretKey) {
        prefs.edit {
            it.putString(secretKeyName(), secret.encoded.encryptBytes())
        }
    }

    /**
     * Flags every key in the state store when the secret key is lost or invalid.
     */
    private fun resetStore() {
        stateStore.markAllKeys()
    }

    /**
     * Encrypts raw bytes and encodes them as a string.
     */
    fun ByteArray.encryptBytes(): String = encrypter.encryptToString(this)

    fun secretKeyName() : String {
        return obfuscator.encode("secret")
    }

    companion object {
        /**
         * Clears the backing preferences that store the secret key.
         */
        fun wipe(context: Context) {
            context.getSharedPreferences(
                "92f758baf7763fc017f305c763b590483a3d9dea19fd5702e668911d903447d4",
                Context.MODE_PRIVATE
            ).edit().clear().apply()
        }
    }
}
