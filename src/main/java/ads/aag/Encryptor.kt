package ads.aag

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import yjad.util.Logger

/**
 * Encrypts the advertising ID for the ad server with the server's RSA public key (X.509, Base64),
 * which the setting `aag.publicKey` gives. Without a key, or when encryption fails, the ID is not
 * sent (null).
 */
class Encryptor {
    fun encrypt(input: ByteArray): ByteArray? {
        val key = System.getProperty("aag.publicKey")
        if (key.isNullOrBlank()) return null
        return try {
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            cipher.doFinal(input)
        } catch (e: Exception) {
            Logger.warn("Failed to encrypt : $e")
            null
        }
    }
}
