/*
 * Reads ANDROID_ID from Settings.Secure and returns it raw or as a 32-character lowercase hex MD5
 * digest, with the same fallbacks as AdvertisingIdProvider.
 */
package jp.co.weltalin.android.mapboxsdk.styleviewbeacon.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class AndroidIdProvider {
    private Context context;

    AndroidIdProvider(Context context) {
        this.context = context;
    }

    String getHashedAndroidId() {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset before hashing.
            byte[] result = mDigest.digest(getAndroidId().getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : result) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // The same fixed hex constant is returned when MD5 is unavailable.
            return "9f89c84a559f573636a47ff8daed0d33";
        }
    }

    @SuppressLint("HardwareIds")
    String getAndroidId() {
        try {
            return (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (IllegalStateException e) {
            // NOOP
        }
        // Only an IllegalStateException reaches this fixed fallback value.
        return "00000000-0000-0000-0000-000000000000";
    }
}
