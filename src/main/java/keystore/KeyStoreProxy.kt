/*
 * Wraps a KeyStore loaded from the given provider. It checks and deletes aliases, creates an RSA
 * encrypt/decrypt key pair under an alias, and reads that pair back as a Result2. Reads report a
 * missing entry as Empty and any other error as Failure, instead of throwing.
 */
package keystore

import android.content.Context
import android.security.keystore.KeyGenParameterSpec.Builder
import android.security.keystore.KeyProperties
import android.security.keystore.KeyProperties.PURPOSE_DECRYPT
import android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
import app.logging.LogDispatcher
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.UnrecoverableEntryException
import javax.security.auth.x500.X500Principal

/**
 * A proxy class of [KeyStore] to manage KeyStore easily.
 */
class KeyStoreProxy(private val provider: String) {

	/**
	 * A KeyStore must be loaded before any other call on it; passing null loads it without an
	 * input stream.
	 */
	private val keyStore = KeyStore.getInstance(provider).apply {
		load(null)
	}

	fun hasAlias(alias: String): Boolean {
		return keyStore.containsAlias(alias)
	}

	fun deleteAlias(alias: String) {
		keyStore.deleteEntry(alias)
	}

	fun generateKeyPair(context: Context, alias: String): KeyPair {
		// The RSA pair is generated inside the given provider and restricted to encryption and
		// decryption. It uses PKCS1 padding and ECB mode and needs no user authentication, and the
		// certificate subject is taken from the package name.
		val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, provider)
		keyPairGenerator.initialize(Builder(
			alias,
			PURPOSE_ENCRYPT or PURPOSE_DECRYPT)
			.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
			.setCertificateSubject(X500Principal("CN=" + context.packageName))
			.setBlockModes(KeyProperties.BLOCK_MODE_ECB)
			.setUserAuthenticationRequired(false)
			.build())
		return keyPairGenerator.generateKeyPair()
	}

	fun getKeyPair(alias: String): Result2<KeyPair> {
		return try {
			// If the certificate or the key is missing, or the key is not a private key, the early
			// return yields Empty rather than an exception.
			val publicKey: PublicKey = (keyStore.getCertificate(alias)?.publicKey ?: return Result2.Empty())
			val privateKey: PrivateKey = (keyStore.getKey(alias, null) as? PrivateKey ?: return Result2.Empty())
			Result2.Success(KeyPair(publicKey, privateKey))
		} catch (e: Exception) {
			LogDispatcher.logError(TAG, "failed to get public key or private key.", e)
			// An unrecoverable entry is reported as Empty, like a missing one; any other exception
			// becomes Failure.
			when (e) {
				is UnrecoverableEntryException -> Result2.Empty()
				else -> Result2.Failure()
			}
		}
	}

	private companion object {

		const val TAG = "KeyStoreProxy"
	}
}
