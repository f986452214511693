package ads.aag

import java.math.BigInteger
import java.security.MessageDigest

/** Hashes a device ID into the seed that the ad server keys its cookie on: SHA-1 of the ID with the salt, 40 hex digits. */
class CookieSeedEncoder {
    fun encode(seed: String?): String? {
        if (seed.isNullOrEmpty()) return null
        val digest = MessageDigest.getInstance("SHA-1").digest((seed + SALT).toByteArray())
        return String.format("%040x", BigInteger(1, digest))
    }

    companion object {
        private const val SALT = "SALT_PLACEHOLDER"
    }
}
