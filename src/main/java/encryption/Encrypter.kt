package encryption

import android.util.Base64

/**
 * Encrypts and decrypts raw bytes. The secret store keeps ciphertext as Base64 text written
 * without line breaks, so the two text forms are built on the byte forms.
 */
interface Encrypter {
    /** The ciphertext of [data], or null when it cannot be encrypted. */
    fun encrypt(data: ByteArray): ByteArray?

    /** The plaintext of [data], or null when it cannot be decrypted. */
    fun decrypt(data: ByteArray): ByteArray?

    fun encryptToString(data: ByteArray): String =
        Base64.encodeToString(encrypt(data) ?: throw IllegalStateException("encryption failed"), Base64.NO_WRAP)

    fun decryptBase64(value: String): ByteArray? = decrypt(Base64.decode(value, Base64.NO_WRAP))
}
