package sellaria

import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.util.Base64
import app.codec.Cipher2
import encryption.Encrypter
import java.nio.charset.Charset

/**
 * [SharedPreferences.Editor] implementation used by [EncryptedSharedPreferences].
 *
 * Values are stored by delegating to a regular [Editor] from the encrypted
 * backing [SharedPreferences]. Keys are obfuscated via [obfuscator] and values
 * are encrypted with [encrypter] before being persisted.
 */
class SecuredPreferencesEditor(
    rawPrefs: SharedPreferences,
    private val obfuscator : Cipher2,
    private val encrypter : Encrypter
) : SharedPreferences.Editor {

    /**
     * One editor is taken at construction, so every put and remove on this object joins the same
     * pending batch until apply or commit.
     */
    private val delegate = rawPrefs.edit()

    /**
     * Persists changes asynchronously.
     */
    override fun apply() {
        delegate.apply()
    }

    /**
     * Removes all values from the backing store when committed.
     */
    override fun clear(): Editor {
        delegate.clear()
        return this
    }

    /**
     * Persists changes synchronously and returns whether the write succeeded.
     */
    override fun commit(): Boolean {
        return delegate.commit()
    }

    /**
     * Encrypts and stores a boolean [value] under the obfuscated [key].
     */
    override fun putBoolean(key: String, value: Boolean): Editor {
        val realKey = obfuscator.encode(key)
        // Booleans and numbers are all stored as encrypted strings, e.g. true is stored as the
        // encryption of "true", so the getters read them with getString and parse the decrypted
        // text.
        delegate.putString(realKey, value.toString().encrypt())
        return this
    }

    /**
     * Encrypts and stores a float [value] under the obfuscated [key].
     */
    override fun putFloat(key: String, value: Float): Editor {
        val realKey = obfuscator.encode(key)
        delegate.putString(realKey, value.toString().encrypt())
        return this
    }

    /**
     * Encrypts and stores an int [value] under the obfuscated [key].
     */
    override fun putInt(key: String, value: Int): Editor {
        val realKey = obfuscator.encode(key)
        delegate.putString(realKey, value.toString().encrypt())
        return this
    }

    /**
     * Encrypts and stores a long [value] under the obfuscated [key].
     */
    override fun putLong(key: String, value: Long): Editor {
        val realKey = obfuscator.encode(key)
        delegate.putString(realKey, value.toString().encrypt())
        return this
    }

    /**
     * Encrypts and stores a string [value] under the obfuscated [key].
     * Passing `null` removes the existing value.
     */
    override fun putString(key: String, value: String?): Editor {
        val realKey = obfuscator.encode(key)
        // A null from encrypt() is passed on as well, and the backing editor treats a null string
        // as a removal of the key.
        delegate.putString(realKey, value?.encrypt())
        return this
    }

    /**
     * Encrypts each entry in [values] and stores them under the obfuscated [key].
     * Passing `null` removes the existing value.
     */
    override fun putStringSet(key: String, values: MutableSet<String>?): Editor {
        val realKey = obfuscator.encode(key)
        if (values == null) {
            delegate.putStringSet(realKey, null)
            return this
        }
        // Members are encrypted one by one, and the getter decrypts them one by one as well.
        delegate.putStringSet(realKey, values.map { it.encrypt() }.toMutableSet())
        return this
    }

    /**
     * Removes the value associated with the obfuscated [key].
     */
    override fun remove(key: String): Editor {
        // Removal encodes the key the same way the puts do, so it reaches the stored entry.
        delegate.remove(obfuscator.encode(key))
        return this
    }

    /**
     * Encrypts this string using [encrypter] and returns a Base64 ciphertext,
     * or `null` if encryption fails.
     */
    private fun String.encrypt(): String? {
        val bytes = this.toByteArray(Charset.forName("UTF-8"))
        // When the encrypter returns null, Base64 encoding is skipped and the caller gets null.
        val encrypted = encrypter.encrypt(bytes) ?: return null
        // NO_WRAP keeps the ciphertext on one line, matching the NO_WRAP decode on the read side.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }
}
