package app.codec

import android.util.Base64

import java.math.BigInteger
import java.nio.charset.Charset

/**
 * Provides the codec that obfuscates strings.
 *
 * Encoding takes the UTF-8 bytes as a BigInteger, inverts all of its bits and
 * writes the result as Base64 without line wrapping; decoding reverses this.
 */
object CodecProvider {
    val codec: Cipher2 = object : Cipher2 {
        override fun encode(v: String?): String {
            // Null and empty input both give "".
            if (v.isNullOrEmpty()) return ""
            val input = v.toByteArray(Charset.forName("UTF-8"))
            // not() gives -x-1, which flips every bit of the two's-complement value. For example,
            // "A" (0x41) becomes 0xBE, encoded as "vg==".
            val inverted = BigInteger(input).not().toByteArray()
            return Base64.encodeToString(inverted, Base64.NO_WRAP)
        }

        override fun decode(v: String?): String {
            if (v.isNullOrEmpty()) return ""
            val decoded = Base64.decode(v, Base64.NO_WRAP)
            val restored = BigInteger(decoded).not().toByteArray()
            return String(restored, Charset.forName("UTF-8"))
        }
    }
}
