package encryption

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.nio.ByteBuffer
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Creates the symmetric [Encrypter] used when no key pair can be read: AES-GCM with a key that
 * stays inside the Android key store. Each ciphertext carries its 12-byte IV in front.
 */
object EncrypterFactory {
    private const val PROVIDER = "AndroidKeyStore"
    private const val ALIAS = "SecuredPreferencesSymmetricKey"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    fun create(): Encrypter = AesEncrypter(loadOrCreateKey())

    private fun loadOrCreateKey(): SecretKey {
        val keyStore = KeyStore.getInstance(PROVIDER).apply { load(null) }
        (keyStore.getKey(ALIAS, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        generator.init(
            KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()
        )
        return generator.generateKey()
    }

    internal class AesEncrypter(private val key: SecretKey) : Encrypter {
        override fun encrypt(data: ByteArray): ByteArray? {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val body = cipher.doFinal(data)
            return ByteBuffer.allocate(cipher.iv.size + body.size).put(cipher.iv).put(body).array()
        }

        override fun decrypt(data: ByteArray): ByteArray? {
            if (data.size <= IV_SIZE) return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
            return cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE)
        }
    }
}
