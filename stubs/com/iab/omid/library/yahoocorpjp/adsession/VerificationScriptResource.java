// Stand-in for the IAB Open Measurement SDK's VerificationScriptResource (com.iab.omid, not served
// here); see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

import android.text.TextUtils;

import java.net.URL;

public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(String vendorKey, URL resourceUrl, String verificationParameters) {
        if (TextUtils.isEmpty(vendorKey) || resourceUrl == null || TextUtils.isEmpty(verificationParameters)) {
            throw new IllegalArgumentException("VendorKey, ResourceURL and VerificationParameters are required");
        }
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        if (resourceUrl == null) {
            throw new IllegalArgumentException("ResourceURL is null");
        }
        return new VerificationScriptResource(null, resourceUrl, null);
    }
}
