/*
 * Reports whether a URL string's host is portal.example or a subdomain of it; unparsable URLs and
 * URLs without a host return false.
 */
package app.util3;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlChecker {
    public static boolean isOwnDomainUrl(String urlStr) {
        boolean isOwnDomain = false;
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            return false;
        }
        String domain = url.getHost();
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // The leading dot in the suffix keeps hosts such as myportal.example from matching.
        if (domain.endsWith(".portal.example") || domain.equals("portal.example")) {
            isOwnDomain = true;
        }
        return isOwnDomain;
    }
}
