/*
 * Wraps SecretKeyStore so callers can read or write the AES secret under a given Encrypter, always
 * using the shared CodecProvider codec. Each call builds a new SecretKeyStore, and createAndStore
 * generates a key, saves it through store and returns it.
 */
package crypto

import android.content.Context
import app.codec.CodecProvider
import app.crypto.CryptoKeys
import encryption.Encrypter
import javax.crypto.SecretKey
import sellaria.SecretKeyStore

internal class EncryptedSecretStore {
    fun createAndStore(context: Context, encrypter: Encrypter): SecretKey {
        val secret = CryptoKeys.generateAesKey()
        store(context, encrypter, secret)
        return secret
    }

    /**
     * Null means SecretKeyStore had no secret it could load.
     */
    fun load(context: Context, encrypter: Encrypter): SecretKey? {
        return SecretKeyStore(
            context = context,
            encrypter = encrypter,
            obfuscator = CodecProvider.codec
        ).loadSecretKey()
    }

    fun store(context: Context, encrypter: Encrypter, secret: SecretKey) {
        SecretKeyStore(
            context = context,
            encrypter = encrypter,
            obfuscator = CodecProvider.codec
        ).saveSecretKey(secret)
    }
}
