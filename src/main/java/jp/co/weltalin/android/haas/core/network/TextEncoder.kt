/*
 * Encrypts text with an RSA public key that is fetched from a key API, stored as an X.509
 * certificate, and returned with the key version it was encrypted under. encode holds a lock
 * shared by every instance and first makes sure a version is saved, fetching and storing a new key
 * when none is. It then loads the public key and encrypts with PKCS#1 padding. From Android M the
 * certificate lives in the Android key store under the alias; older devices keep the decoded
 * certificate bytes in a file named after the alias in the app's files directory. The version
 * saved in preferences marks that a key has been stored, and clearAll removes both the version and
 * the stored key.
 */
package jp.co.weltalin.android.haas.core.network

import android.content.Context
import android.os.Build
import android.util.Base64
import jp.co.weltalin.android.haas.core.data.KeyVersionPreferences
import jp.co.weltalin.android.haas.core.logger.ReflectionLoggerUserAgent
import jp.co.weltalin.android.haas.core.model.EncodedText
import jp.co.weltalin.android.haas.core.util.SdkLog
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

internal class TextEncoder(
    private val context: Context,
    private val keyStoreAlias: String,
    private val apiKeyName: String
) {
    private val fileName = keyStoreAlias
    private val preferences = KeyVersionPreferences(context, apiKeyName)

    /**
     * Returns null instead of throwing when the bytes do not parse as a certificate, so callers
     * treat bad data the same as a missing key.
     */
    private fun convertToCertificate(key: InputStream): X509Certificate? {
        return try {
            val certificateFactory = CertificateFactory.getInstance("X.509")
            certificateFactory.generateCertificate(key) as X509Certificate
        } catch (e: CertificateException) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        }
    }

    /**
     * The user agent is the logged agent, a space, then the SDK name, a slash and the version;
     * when the agent is null or empty, only the name and version are sent. Any failure while
     * awaiting the response, network errors included, is logged and gives null.
     */
    private suspend fun fetchNewKey(): KeyApiResponse? {
        val builder = StringBuilder()
        val userAgent = ReflectionLoggerUserAgent(context).getUserAgent()
        if (!userAgent.isNullOrEmpty()) {
            builder.append(userAgent).append(" ")
        }
        builder.append(SDK_NAME).append("/").append(SDK_VERSION)
        val deferred = KeyApi.getAsync(builder.toString(), apiKeyName)
        return try {
            deferred.await()
        } catch (e: Throwable) {
            SdkLog.warn(TAG, "encoder error.", e)
            null
        }
    }

    private fun getKey(context: Context): PublicKey? {
        // The key store is tried first; the local file is the fallback
        if (Build.VERSION.SDK_INT >= USING_KEYSTORE_VER) {
            val key = getKeyFromKeyStore()
            if (key != null) {
                return key
            }
        }
        return getKeyFromLocalFile(context)
    }

    /**
     * Gives null when the store cannot be loaded, the alias is absent, or a KeyStoreException is
     * thrown.
     */
    private fun getKeyFromKeyStore(): PublicKey? {
        try {
            loadKeyStore()?.run {
                if (containsAlias(keyStoreAlias)) {
                    return getCertificate(keyStoreAlias).publicKey
                }
            }
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
        return null
    }

    /**
     * Gives null when the file does not exist or cannot be read; use closes the stream in both
     * cases.
     */
    private fun getKeyFromLocalFile(context: Context): PublicKey? {
        try {
            val file = File(context.filesDir, fileName)
            if (!file.exists()) {
                return null
            }
            return file.inputStream().use { convertToCertificate(it)?.publicKey }
        } catch (e: IOException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
        return null
    }

    /**
     * load(null) initialises the Android key store, which takes no input stream or password; any
     * load failure gives null.
     */
    private fun loadKeyStore(): KeyStore? {
        val keyStore: KeyStore?
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE)
            keyStore.load(null)
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
            return null
        } catch (e: IOException) {
            SdkLog.warn(TAG, "encoder error.", e)
            return null
        } catch (e: NoSuchAlgorithmException) {
            SdkLog.warn(TAG, "encoder error.", e)
            return null
        } catch (e: CertificateException) {
            SdkLog.warn(TAG, "encoder error.", e)
            return null
        }
        return keyStore
    }

    /**
     * The Base64 text is parsed as a certificate first, so a malformed key is rejected before
     * anything is written; the local file receives the decoded bytes rather than the certificate
     * object.
     */
    private fun saveKey(key: String): Boolean {
        val byteArray = Base64.decode(key, Base64.DEFAULT)
        val certificate = convertToCertificate(ByteArrayInputStream(byteArray)) ?: return false
        return if (Build.VERSION.SDK_INT >= USING_KEYSTORE_VER) {
            saveKeyInKeyStore(certificate)
        } else {
            saveKeyInLocalFile(key)
        }
    }

    /**
     * Gives false when the key store is unavailable, because the null from loadKeyStore falls
     * through to the elvis.
     */
    private fun saveKeyInKeyStore(certificate: X509Certificate): Boolean = try {
        loadKeyStore()?.run {
            setCertificateEntry(keyStoreAlias, certificate)
            true
        } ?: false
    } catch (e: KeyStoreException) {
        SdkLog.warn(TAG, "encoder error.", e)
        false
    }

    private fun saveKeyInLocalFile(s: String): Boolean {
        val bytes = Base64.decode(s, Base64.DEFAULT)
        val file = File(context.filesDir, fileName)
        try {
            file.outputStream().use { it.write(bytes) }
            return true
        } catch (e: IOException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
        return false
    }

    /**
     * A saved version ends the call early, so the API is only called when no version is stored. A
     * response counts only if key is non-empty, version is non-null and saving succeeds; only then
     * is the version stored as a string, so version 3 is saved as "3".
     */
    private suspend fun updateKeyIfNecessary(): String? {
        preferences.keyVersion?.let {
            return it
        }

        val newKey = fetchNewKey()?.let { r ->
            val key = r.key
            val version = r.version
            if (!key.isNullOrEmpty() && version != null && saveKey(key)) version.toString() else null
        }?.also { preferences.keyVersion = it }

        return newKey
    }

    /**
     * The version is cleared first, so the next encode fetches a new key even when deleting the
     * stored key fails.
     */
    fun clearAll() {
        preferences.keyVersion = null
        try {
            loadKeyStore()?.run {
                if (containsAlias(keyStoreAlias)) deleteEntry(keyStoreAlias)
            }

            with(File(context.filesDir, fileName)) {
                if (exists()) delete()
            }
        } catch (e: KeyStoreException) {
            SdkLog.warn(TAG, "encoder error.", e)
        }
    }

    /**
     * Gives EncodedText("", "") when no version can be obtained, and an empty text paired with the
     * version when the key is missing or encryption fails. The lock runs fetch, save and read as
     * one step, so overlapping calls do not fetch the key twice.
     */
    suspend fun encode(plain: String): EncodedText {
        return MUTEX.withLock {
            // return@withLock leaves only the locked block, and its value becomes the result of
            // encode.
            val version = updateKeyIfNecessary() ?: return@withLock EncodedText("", "")

            getKey(context)?.let {
                try {
                    val cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING")
                    cipher.init(Cipher.ENCRYPT_MODE, it)
                    // A plaintext longer than one RSA block throws IllegalBlockSizeException,
                    // which is caught below. The output is URL-safe Base64 without line breaks.
                    EncodedText(
                        Base64.encodeToString(
                            cipher.doFinal(plain.toByteArray()),
                            Base64.NO_WRAP or Base64.URL_SAFE
                        ), version
                    )
                } catch (e: NoSuchPaddingException) {
                    SdkLog.warn(TAG, "encoder error.", e)
                    EncodedText("", version)
                } catch (e: NoSuchAlgorithmException) {
                    SdkLog.warn(TAG, "encoder error.", e)
                    EncodedText("", version)
                } catch (e: InvalidKeyException) {
                    SdkLog.warn(TAG, "encoder error.", e)
                    EncodedText("", version)
                } catch (e: IllegalBlockSizeException) {
                    SdkLog.warn(TAG, "encoder error.", e)
                    EncodedText("", version)
                } catch (e: BadPaddingException) {
                    SdkLog.warn(TAG, "encoder error.", e)
                    EncodedText("", version)
                }
            } ?: run {
                // Stored key is missing, so the saved version is dropped to force a new fetch
                preferences.keyVersion = null
                EncodedText("", version)
            }
        }
    }

    companion object {
        private val TAG = TextEncoder::class.java.simpleName
        private val MUTEX = Mutex()
        private const val KEYSTORE_TYPE = "AndroidKeyStore"
        /**
         * Devices below this API level skip the key store and use the local file.
         */
        private const val USING_KEYSTORE_VER = Build.VERSION_CODES.M
        private const val SDK_VERSION = "1.10.0"
        private const val SDK_NAME = "YSSensLocation"
    }
}
