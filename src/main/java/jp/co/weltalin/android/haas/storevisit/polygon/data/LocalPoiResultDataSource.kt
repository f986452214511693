/*
 * Encrypts text with an RSA public key that is stored as a certificate entry in the Android
 * Keystore. It also replaces that certificate and records its version and save time in
 * SdkPreferences. encrypt returns null until saveCertificate has stored an entry.
 * needUpdateCertificate reports whether the saved certificate is older than one day, so callers
 * can decide when to save a new one.
 */
package jp.co.weltalin.android.haas.storevisit.polygon.data

import android.util.Base64
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.polygon.model.EncryptedData
import jp.co.weltalin.android.haas.storevisit.polygon.model.PublicKeyData
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher

internal class LocalPoiResultDataSource(private val prefs: SdkPreferences) {
    companion object {
        private const val TAG = "PoiResultRepository"
        private const val ALGORITHM = "RSA/ECB/PKCS1PADDING"
        private const val ALIAS = "haas-sdk-polygon-rsa"

        private val UPDATE_KEY_INTERVAL = TimeUnit.DAYS.toMillis(1)
    }

    /**
     * The keystore is opened lazily on first use; the AndroidKeyStore provider must be loaded with
     * null before entries can be read.
     */
    private val keyStore: KeyStore by lazy { KeyStore.getInstance("AndroidKeyStore").apply { load(null) } }

    fun encrypt(plainText: String): EncryptedData? {
        return try {
            val certificate = keyStore.getCertificate(ALIAS)
            val publicKey = certificate.publicKey
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            // With PKCS#1 padding, the plaintext may be at most the key length in bytes minus 11;
            // longer input throws, and the method returns null.
            val cipherData = cipher.doFinal(plainText.toByteArray())
            val value = Base64.encodeToString(cipherData, Base64.URL_SAFE or Base64.NO_WRAP)

            // The URL-safe, unwrapped Base64 ciphertext is paired with the version of the
            // certificate saved last.
            EncryptedData(value, prefs.rsaKeyVersion.toString())
        } catch (t: Throwable) {
            // keyStoreから公開鍵を取得できない場合
            SdkLog.debug(TAG, "error in encrypt()", t)
            null
        }
    }

    fun needUpdateCertificate(): Boolean {
        // For example, a certificate saved 25 hours ago gives 90,000,000 ms, which is more than
        // 86,400,000, so the result is true; at exactly 24 hours the result is false.
        return System.currentTimeMillis() - prefs.rsaKeySavedTime > UPDATE_KEY_INTERVAL
    }

    fun saveCertificate(pubkeyData: PublicKeyData) {
        try {
            val bytes = Base64.decode(pubkeyData.value, Base64.DEFAULT)
            val certificate = ByteArrayInputStream(bytes).use {
                CertificateFactory.getInstance("X.509").generateCertificate(it)
            }

            // Version and save time are written only after the new entry is set, so a decode or
            // keystore failure leaves them unchanged.
            keyStore.deleteEntry(ALIAS)
            keyStore.setCertificateEntry(ALIAS, certificate)
            prefs.rsaKeyVersion = pubkeyData.version
            prefs.rsaKeySavedTime = System.currentTimeMillis()
        } catch (t: Throwable) {
            SdkLog.debug(TAG, "error in saveCertificate()", t)
        }
    }
}
