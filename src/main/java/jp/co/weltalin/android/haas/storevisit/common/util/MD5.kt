/*
 * Hashes a string's UTF-8 bytes with one shared, lock-guarded MD5 digest and returns 32 lowercase
 * hex digits, zero-padded because BigInteger drops leading zeros.
 */
package jp.co.weltalin.android.haas.storevisit.common.util

import java.math.BigInteger
import java.security.MessageDigest

private val digest = MessageDigest.getInstance("MD5")

fun md5(value: String): String {
    val hash: ByteArray = synchronized(digest) { digest.digest(value.toByteArray()) }
    val bigInt = BigInteger(1, hash)
    return bigInt.toString(16).padStart(32, '0')
}
