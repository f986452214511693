// Stand-in for the IAB Open Measurement SDK's AdSessionContext (com.iab.omid, not served here);
// see ../Omid.java.
package com.iab.omid.library.yahoocorpjp.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final WebView webView;
    final List<VerificationScriptResource> verificationScriptResources;

    private AdSessionContext(Partner partner, WebView webView, List<VerificationScriptResource> resources) {
        this.partner = partner;
        this.webView = webView;
        this.verificationScriptResources = resources;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String contentUrl, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, new ArrayList<VerificationScriptResource>());
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, OM SDK JS and VerificationScriptResources are required");
        }
        return new AdSessionContext(partner, null, new ArrayList<>(verificationScriptResources));
    }
}
