package app.keystore2;

import jp.co.weltalin.yconnect.security.keystore.YConnectSecureException;

/**
 * Seals and opens small secrets (the sign-in SDK's secret key) with a key held by the device.
 */
public interface SecureCipher {

    byte[] encrypt(byte[] plain) throws YConnectSecureException;

    byte[] decrypt(byte[] sealed) throws YConnectSecureException;
}
