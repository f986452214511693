// Stand-in for the IAB Open Measurement SDK's Partner (com.iab.omid, not served here); see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

import android.text.TextUtils;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("Name and version are required");
        }
        return new Partner(name, version);
    }
}
