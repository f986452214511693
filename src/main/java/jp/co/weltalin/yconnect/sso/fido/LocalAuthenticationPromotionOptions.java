package jp.co.weltalin.yconnect.sso.fido;

/**
 * Whether the FIDO (local authentication) promotion is shown, and how long (ms) to wait between two
 * promotions.
 */
public class LocalAuthenticationPromotionOptions {

    private final boolean enabled;
    private final long promotionInterval;

    public LocalAuthenticationPromotionOptions(boolean enabled, long promotionInterval) {
        this.enabled = enabled;
        this.promotionInterval = promotionInterval;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getPromotionInterval() {
        return promotionInterval;
    }
}
