/*
 * Supplies the AES secret for encrypted storage, guarding it with a key pair kept under a fixed
 * Android Keystore alias. provideKey reads that pair and loads the stored secret through it, or
 * creates and stores a new secret if none loads. A missing alias or an empty keystore result
 * rebuilds everything through createSecret, while a keystore failure hands over to
 * SymmetricSecretLoader. createSecret wipes SecretKeyStore and calls markAllKeys on
 * PreferenceStateStore before making a new key.
 */
package crypto

import android.content.Context
import app.crypto.CryptoKeys
import app.logging.LogDispatcher
import encryption.KeyPairConverter
import encryption.KeyPairData
import javax.crypto.SecretKey
import keystore.KeyStoreProxy
import keystore.Result2
import kotlin.concurrent.thread
import sellaria.PreferenceStateStore
import sellaria.SecretKeyStore

internal class AsymmetricSecretLoader(
    private val keyStore: KeyStoreProxy  = KeyStoreProxy("AndroidKeyStore"),
    private val plainSecretLoader: SymmetricSecretLoader = SymmetricSecretLoader(),
    private val factory: EncryptedSecretStore = EncryptedSecretStore()
) : KeyProvider {
    override fun provideKey(context: Context): SecretKey {
        return if (keyStore.hasAlias(KEY_PAIR_ALIAS)) {
            when (val result = keyStore.getKeyPair(KEY_PAIR_ALIAS)) {
                is Result2.Success -> {
                    val key = KeyPairData(
                        publicKey = result.getValue().public,
                        privateKey = result.getValue().private
                    )
                    // A null load means no secret could be read under this pair, so a new one is
                    // generated and saved with the same pair.
                    factory.load(context, key) ?: factory.createAndStore(context, key)
                }

                is Result2.Empty -> {
                    LogDispatcher.logMessage(TAG, "Reset: failed to load keypair.")
                    // Removes the unusable alias before createSecret generates a pair under that
                    // name again.
                    keyStore.deleteAlias(KEY_PAIR_ALIAS)
                    createSecret(context)
                }

                is Result2.Failure -> {
                    LogDispatcher.logMessage(TAG, "Failed: failed to load keypair.")
                    // On failure the alias is left in place and the secret comes from the
                    // symmetric loader.
                    plainSecretLoader.provideKey(context)
                }
            }
        } else {
            createSecret(context)
        }
    }

    // Returns a fresh secret at once; the key pair is generated and the secret stored in the background.
    fun createSecret(context: Context): SecretKey {
        SecretKeyStore.wipe(context)
        PreferenceStateStore(context).markAllKeys()
        val secret = CryptoKeys.generateAesKey()
        // The key is returned before it is saved; if generating or storing throws, the error is
        // only logged and this call leaves the secret unsaved.
        thread {
            try {
                val pair = keyStore.generateKeyPair(context, KEY_PAIR_ALIAS)
                factory.store(context, KeyPairConverter.convert(pair), secret)
            } catch (e: Exception) {
                LogDispatcher.logError(TAG, "failed to generate keypair", e)
            }
        }
        return secret
    }

    companion object {
        private const val TAG = "AsymmetricSecretLoader"
        private const val KEY_PAIR_ALIAS = "YahooJAPANSecuredPreferences"
    }
}
