/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a 32-byte key
 * and a 16-byte IV stored by setSecurityKey. One lock guards the key, the IV and each cipher call,
 * so a key change cannot interleave with a running operation. Both operations return null when the
 * key or IV is missing or the cipher throws.
 */
package jp.co.garmeno.pagidctrl;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES256暗号クラス
 */
class PACrypt {
	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

	private static final int kCCBlockSizeAES128 = 16;
	private static final int kCCKeySizeAES256 = 32;

	private byte[] securityKey_ = null;

	private byte[] iv_ = null;

	private Object g_mutex = new Object();

	private boolean hasSecurityKeyPrivate() {
		if (null == securityKey_ || null == iv_) return false;
		return true;
	}

	public byte[] AES256DecryptWithKey(byte[] data) {
		try {
			synchronized (g_mutex) {
				if (!hasSecurityKeyPrivate()) return null;

				final Cipher deCipher = Cipher.getInstance(ALGORITHM);
				deCipher.init(Cipher.DECRYPT_MODE,
						new SecretKeySpec(securityKey_, "AES"),
						new IvParameterSpec(iv_));
				return deCipher.doFinal(data);
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
			return null;
		}
	}
	public byte[] AES256EncryptWithKey(byte[] data) {
		try {
			synchronized (g_mutex) {

				if (!hasSecurityKeyPrivate()) return null;
				final Cipher enCipher = Cipher.getInstance(ALGORITHM);
				enCipher.init(Cipher.ENCRYPT_MODE,
						new SecretKeySpec(securityKey_, "AES"),
						new IvParameterSpec(iv_));
				return enCipher.doFinal(data);
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
			return null;
		}
	}

	public boolean hasSecurityKey() {
		synchronized (g_mutex) {
			return hasSecurityKeyPrivate();
		}
	}

	/**
	 * Rejects a non-null key that is not 32 bytes, or an IV that is not 16 bytes, and leaves the
	 * stored state unchanged. A null argument clears that part, which makes hasSecurityKey false.
	 * Inputs are copied, so later changes by the caller do not reach the stored key.
	 */
	public boolean setSecurityKey(byte[] inputUsrKey, byte[] inputUsrIv) {
		try {
			if (null != inputUsrKey && kCCKeySizeAES256 != inputUsrKey.length) return false;
			if (null != inputUsrIv && kCCBlockSizeAES128 != inputUsrIv.length) return false;

			synchronized (g_mutex) {
				if (null != inputUsrKey) {
					securityKey_ = Arrays.copyOf(inputUsrKey,inputUsrKey.length);
				} else {
					securityKey_ = null;
				}
				if (null != inputUsrIv) {
					iv_  = Arrays.copyOf(inputUsrIv,inputUsrIv.length);
				} else {
					iv_ = null;
				}

			}
			return true;
		} catch (Throwable tr) {
			tr.printStackTrace();
			return false;
		}
	}
}
