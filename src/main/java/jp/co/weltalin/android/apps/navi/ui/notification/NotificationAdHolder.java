/*
 * Process-wide enum singleton that keeps one fetched native ad across notification screen
 * instances. set, even with null, marks the fetch as done; unset clears the ad and asks for a new
 * fetch.
 */
package jp.co.weltalin.android.apps.navi.ui.notification;

import ads.nativead.NativeAdData;

/**
 * 通知センター画面で利用する広告データホルダ
 */
public enum NotificationAdHolder {

    /**
     * インスタンス
     */
    Singleton;

    private NativeAdData mAd;

    private boolean mIsNeedFetch = true;


    public boolean isNeedFetch() {
        return mIsNeedFetch;
    }

    public NativeAdData get() {
        return mAd;
    }

    public void set(final NativeAdData ad) {
        mAd = ad;
        mIsNeedFetch = false;
    }

    public void unset() {
        mAd = null;
        mIsNeedFetch = true;
    }
}
