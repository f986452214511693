/*
 * Produces a new 256-bit AES secret key on each call, drawing randomness from a freshly created
 * SecureRandom.
 */
package app.crypto

import java.security.SecureRandom
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object CryptoKeys {
    @JvmStatic
    fun generateAesKey(): SecretKey {
        val secureRandom = SecureRandom()
        val keyGenerator: KeyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256, secureRandom)
        return keyGenerator.generateKey()
    }
}
