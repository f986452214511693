package encryption

import java.security.KeyPair

/** Turns a generated [KeyPair] into the [KeyPairData] that encrypts with it. */
object KeyPairConverter {
    fun convert(pair: KeyPair): KeyPairData = KeyPairData(publicKey = pair.public, privateKey = pair.private)
}
