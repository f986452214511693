package encryption

import java.security.PrivateKey
import java.security.PublicKey
import javax.crypto.Cipher

/**
 * An RSA key pair used as an [Encrypter]: the public key encrypts, the private key decrypts, with
 * the PKCS#1 padding and ECB mode that KeyStoreProxy generates its pairs for.
 */
data class KeyPairData(
    val publicKey: PublicKey,
    val privateKey: PrivateKey
) : Encrypter {
    override fun encrypt(data: ByteArray): ByteArray? {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher.doFinal(data)
    }

    override fun decrypt(data: ByteArray): ByteArray? {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, privateKey)
        return cipher.doFinal(data)
    }

    private companion object {
        const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    }
}
