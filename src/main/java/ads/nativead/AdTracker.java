/*
 * Declares three tracking methods, each taking one URL; NativeAdData holds a list of these
 * objects.
 */
package ads.nativead;

public class AdTracker {

    public void trackClick(String clickUrl) {
    }

    public void trackImpression(String impUrl) {
    }

    public void trackView(String viewUrl) {
    }
}
