/*
 * Reads the device's advertising ID through Google Play services and returns it either raw or as a
 * lowercase hex MD5 digest. getHashedAdvertisingId hashes whatever getAdvertisingId returns, so a
 * failed lookup yields the digest of a fixed constant instead of an error.
 */
package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class AdvertisingIdProvider {
    private Context context;

    AdvertisingIdProvider(Context context) {
        this.context = context;
    }

    String getHashedAdvertisingId() {
        try {
            // MD5 produces a 16-byte digest, so the loop below builds a string of 32 hex
            // characters.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            byte[] result = mDigest.digest(getAdvertisingId().getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : result) {
                // "%02x" pads each byte to two digits, so byte 0x0a becomes "0a" and not "a".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // A fixed 32-character hex constant is returned if the digest algorithm is
            // unavailable.
            return "9f89c84a559f573636a47ff8daed0d33";
        }
    }

    String getAdvertisingId() {
        try {
            // The library throws IllegalStateException when called on the main thread, and the
            // catch below absorbs it.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // NOOP
        }
        // Every caught failure ends here with a fixed constant instead of null.
        return "00000000-0000-0000-0000-000000000000";
    }
}
