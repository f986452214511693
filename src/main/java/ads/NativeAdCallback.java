package ads;

import app.adsdk.AdSdkErrorInfo;

/**
 * Listener type accepted by AdClient.setAdListener.
 */
public interface NativeAdCallback {
    void bindAd(AdSdkErrorInfo errorInfo);

    void release();
}
