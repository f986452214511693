/*
 * Provides the secret with an Encrypter from EncrypterFactory instead of a keystore key pair,
 * creating and storing one when none loads.
 */
package crypto

import android.content.Context
import encryption.EncrypterFactory
import javax.crypto.SecretKey

internal class SymmetricSecretLoader(
    private val factory: EncryptedSecretStore = EncryptedSecretStore()
    ) : KeyProvider {
    override fun provideKey(context: Context): SecretKey {
        return factory.load(context, EncrypterFactory.create()) ?: factory.createAndStore(context, EncrypterFactory.create())
    }
}
