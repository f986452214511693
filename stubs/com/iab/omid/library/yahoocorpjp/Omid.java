// Stand-in for the IAB Open Measurement SDK (com.iab.omid, the partner build "yahoocorpjp"), which no
// registry here serves: only the members that the app's AdSessionManager calls, with the SDK's rules
// on activation, sessions and events. It measures nothing on screen and sends nothing.
package com.iab.omid.library.yahoocorpjp;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {
    }

    public static synchronized void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }

    public static synchronized boolean isActive() {
        return active;
    }
}
