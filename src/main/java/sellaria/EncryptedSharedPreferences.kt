package sellaria

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.codec.Cipher2
import encryption.Encrypter
import java.nio.charset.Charset

/**
 * SharedPreferences wrapper that encrypts all data using the provided [Encrypter]
 * and obfuscates keys using [obfuscator].
 *
 * @property context Android context used to access SharedPreferences.
 * @property name Name of the underlying SharedPreferences file.
 * @property obfuscator Key obfuscator applied to all preference keys.
 * @property encrypter Encrypter used for all stored values.
 */
class EncryptedSharedPreferences (
    context: Context,
    name: String,
    private val obfuscator : Cipher2,
    private val encrypter : Encrypter
): SharedPreferences {

    private val encryptedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * The dispatcher holds this wrapper so that it can pass the wrapper to listeners instead of
     * the raw store.
     */
    private var changeDispatcher = EncryptedChangeDispatcher(this, obfuscator)

    init {
        // The backing store does not hold listeners strongly, and keeping the dispatcher in a
        // field keeps it reachable while this wrapper lives.
        encryptedPreferences.registerOnSharedPreferenceChangeListener(changeDispatcher)
    }

    /**
     * Returns true if the given key exists in the underlying SharedPreferences.
     */
    override fun contains(key: String): Boolean {
        return encryptedPreferences.contains(key.obfuscateKey())
    }

    /**
     * Creates an encrypted editor backed by this preference store.
     */
    override fun edit(): SharedPreferences.Editor {
        // Each call returns a new editor with its own pending batch, so changes staged on one are
        // not seen by another.
        return SecuredPreferencesEditor(encryptedPreferences, obfuscator, encrypter)
    }

    /**
     * Returns all stored preferences, keyed by decoded keys, with decrypted raw values.
     */
    override fun getAll(): Map<String, ByteArray?> {
        return encryptedPreferences.all.map { entry ->
            entry.key.deobfuscateKey() to (entry.value as? String)?.let { encrypter.decrypt(decodeBase64(it)) }
        }.toMap()
    }

    /**
     * Returns a boolean preference value or [defValue] when missing/invalid.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        val obf = key.obfuscateKey()
        val value = encryptedPreferences.getString(obf, null) ?: return defValue
        // A value that fails to decrypt reads the same as a missing one.
        val decrypted = value.decrypt() ?: return defValue
        return when {
            // Matching ignores case, so "TRUE" also reads as true, and any other text gives
            // defValue.
            decrypted.equals("true", ignoreCase = true) -> true
            decrypted.equals("false", ignoreCase = true) -> false
            else -> defValue
        }
    }

    /**
     * Returns a float preference value or [defValue] when missing/invalid.
     */
    override fun getFloat(key: String, defValue: Float): Float {
        val obf = key.obfuscateKey()
        val value = encryptedPreferences.getString(obf, null) ?: return defValue
        // putFloat stores Float.toString output, e.g. "1.5", which toFloatOrNull parses back, and
        // text that does not parse gives defValue.
        return (value.decrypt() ?: return defValue).toFloatOrNull() ?: defValue
    }

    /**
     * Returns an integer preference value or [defValue] when missing/invalid.
     */
    override fun getInt(key: String, defValue: Int): Int {
        val obf = key.obfuscateKey()
        val value = encryptedPreferences.getString(obf, null) ?: return defValue
        // Text outside Int range, e.g. "3000000000" written by putLong, fails toIntOrNull and
        // yields defValue.
        return (value.decrypt() ?: return defValue).toIntOrNull() ?: defValue
    }

    /**
     * Returns a long preference value or [defValue] when missing/invalid.
     */
    override fun getLong(key: String, defValue: Long): Long {
        val obf = key.obfuscateKey()
        val value = encryptedPreferences.getString(obf, null) ?: return defValue
        return (value.decrypt() ?: return defValue).toLongOrNull() ?: defValue
    }

    /**
     * Returns a string preference value or [defValue] when missing.
     */
    override fun getString(key: String, defValue: String?): String? {
        val obf = key.obfuscateKey()
        // Empty or undecryptable stored text returns defValue instead of null.
        return encryptedPreferences.getString(obf, null)?.decrypt() ?: defValue
    }

    /**
     * Returns a string set preference value or [defValues] when missing.
     */
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? {
        val obf = key.obfuscateKey()
        val value = encryptedPreferences.getStringSet(obf, null) ?: return defValues
        return value
            .mapNotNull { it.decrypt() }
            .toMutableSet()
    }

    /**
     * Registers a change listener that receives de-obfuscated preference keys.
     */
    @Synchronized
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        changeDispatcher.addListener(listener)
    }

    /**
     * Unregisters a change listener previously registered with this store.
     */
    @Synchronized
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        changeDispatcher.removeListener(listener)
    }

    /**
     * Decrypts this Base64-encoded string into a UTF-8 string, or returns `null`
     * when it is null, empty or cannot be decrypted.
     */
    fun String?.decrypt(): String? {
        // An empty stored value reads as missing, so Base64 decoding is never run on it.
        if (this == null || this.isEmpty()) {
            return null
        }
        val encrypted = decodeBase64(this)
        val decrypted = encrypter.decrypt(encrypted)
        // UTF-8 matches the encoding the editor used before encrypting.
        return decrypted?.toString(Charset.forName("UTF-8"))
    }

    /**
     * Obfuscates a preference key using the configured [obfuscator].
     */
    private fun String?.obfuscateKey() : String {
        return obfuscator.encode(this)
    }

    /**
     * Restores a preference key previously obfuscated with [obfuscateKey].
     */
    private fun String?.deobfuscateKey() : String {
        return obfuscator.decode(this)
    }

    /**
     * Decodes Base64 data written without line breaks.
     */
    private fun decodeBase64(value: String): ByteArray {
        return Base64.decode(value, Base64.NO_WRAP)
    }
}
