/*
 * A NativeAdLoader subclass that adds no behaviour of its own. Each override hands its arguments
 * and result straight to the superclass, so loading, the ad queue, token handling and callbacks
 * all work exactly as NativeAdLoader defines them.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ads.nativeload.NativeAdLoader;

import ads.nativead.NativeAdData;

public class AdClient extends NativeAdLoader {

    public AdClient(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public void resetAccessToken() {
        super.resetAccessToken();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getAdUnitId() {
        return super.getAdUnitId();
    }

    @Override
    public boolean hasMoreAds() {
        return super.hasMoreAds();
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    public void requestAd(AdvertisingIdClient.Info info) {
        super.requestAd(info);
    }

    /**
     * The only override that adds anything: it holds this object's monitor while the superclass
     * picks the next ad, so two threads calling nextAd on one client run one at a time.
     */
    @Override
    public synchronized NativeAdData nextAd() {
        return super.nextAd();
    }

    @Override
    public void setAccessToken(String accessToken) {
        super.setAccessToken(accessToken);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        super.setDebugMode(debugMode);
    }

    @Override
    public void setAdListener(NativeAdCallback adCallback) {
        super.setAdListener(adCallback);
    }

}
