/*
 * Callback for native ad loading, with one method for success and one for failure carrying error
 * info.
 */
package ads;

import app.adsdk.AdSdkErrorInfo;

public interface NativeAdCallback {
    void onAdLoadFailed(AdSdkErrorInfo errorInfo);

    void onAdLoaded();
}
