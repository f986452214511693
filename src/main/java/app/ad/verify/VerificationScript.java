package app.ad.verify;

/**
 * One viewability verification script of an ad, as the ad server sends it ("verification_scripts":
 * js, vendor_key, params).
 */
public final class VerificationScript {
    private final String url;
    private final String vendorKey;
    private final String parameters;

    public VerificationScript(String url, String vendorKey, String parameters) {
        this.url = url;
        this.vendorKey = vendorKey;
        this.parameters = parameters;
    }

    public String getUrl() {
        return url;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getParameters() {
        return parameters;
    }
}
