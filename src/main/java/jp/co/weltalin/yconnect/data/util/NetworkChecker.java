package jp.co.weltalin.yconnect.data.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Whether the device is locked with a PIN, pattern, password or biometric (the SDK asks for this
 * before it keeps a user signed in).
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    public static boolean isSecure(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceSecure();
    }
}
