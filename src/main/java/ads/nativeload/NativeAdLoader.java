/*
 * Loads native in-feed ads for one ad unit. requestAd checks the INTERNET permission and the unit
 * ID, then enqueues a request through AdRequestManager; when the keyguard is showing, it defers
 * the request 50 ms on a worker thread. The response listener may fetch OM SDK script first, then
 * works on the main thread: it checks the ad type, parses the ads, checks the shared image bundle
 * and survey ads, stores mediation values in static fields, and exposes the list through
 * adIterator for hasMoreAds and nextAd. Failure and success reach adListener on the main thread,
 * and eventLogger times numbered phases across the whole flow.
 */
package ads.nativeload;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ads.NativeAdCallback;
import ads.aag.AdRequestData;
import ads.request.AdRequestListener;
import ads.aag.AdRequestManager;
import ads.aag.AdResponse;
import ads.metrics.AdMeasurementReporter;
import ads.nativead.ImageBundle;
import ads.nativead.ImageSet;
import ads.nativead.NativeAdData;
import app.ad.json.NativeAdParser;
import app.ad.verify.OmSdkJsLoader;
import app.adsdk.AdSdkErrorInfo;
import app.util3.AdLogger;
import app.util3.PermissionUtil;
import app.util3.StringConstants;
import app.util3.ThreadUtil;
import beacon.BeaconRequestData;
import beacon.BeaconSender;
import beacon.CookieHeaders;
import video.prefs.VideoAdPrefs;
import video.prefs.VideoHistoryStore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Declares no abstract methods; the empty onAdTypeParsed is the hook a subclass can override to
 * react to a validated response.
 */
public abstract class NativeAdLoader {

    /**
     * isSupportedAdType accepts only this value, so a response with any other ad type fails with
     * error 103.
     */
    public static final String[] SUPPORTED_AD_TYPES = {"native_infeed"};

    public Context context;
    public String adUnitId;
    /**
     * Null until setAccessToken runs; it is passed with each request, and resetAccessToken clears
     * it again.
     */
    public String accessToken = null;
    public String userAgent = null;
    public boolean debugMode = false;
    public String requestTag = null;
    public NativeAdCallback adListener = null;
    public KeyguardManager keyguardManager;
    public Map<String, String> extraParams = null;
    public AdMeasurementReporter eventLogger;
    /**
     * Replaced by each parsed response; release empties and drops it.
     */
    public List<NativeAdData> adList = null;
    /**
     * Built from adList only after every check in the response handler passes, so a response that
     * fails a later check leaves whatever iterator was there before.
     */
    public Iterator<NativeAdData> adIterator = null;
    /**
     * Written during onResponse before the main-thread post and not reset, so it keeps the
     * previous script when a response has no script URL or the load fails.
     */
    public String omSdkJs = null;
    /**
     * These four statics are shared by every loader; each successful response overwrites them, and
     * every beacon sent by nextAd or sendTrackingUrls reads them.
     */
    public static String sMediationName;
    public static String sMediationVersion;
    public static String sFraudToken;
    public static String sSessionId;

    //set default request timeout to -1
    public int socTimeout = -1;

    public NativeAdLoader(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        // getSystemService may return null here; isScreenLocked treats a null manager as unlocked.
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        this.eventLogger = new AdMeasurementReporter(context, adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void resetAccessToken() {
        setAccessToken(null);
    }

    /**
     * Drops the iterator, then empties and drops the list, so hasMoreAds returns false and nextAd
     * returns null until the next successful load.
     */
    public synchronized void release() {
        if (adIterator != null) {
            adIterator = null;
        }

        if (adList != null) {
            adList.clear();
            adList = null;
        }
    }

    public boolean hasMoreAds() {
        return (adIterator != null) && adIterator.hasNext();
    }

    /**
     * Advances the iterator before anything else, so call hasMoreAds first: by the Iterator
     * contract, next throws once the list is used up.
     */
    public NativeAdData nextAd() {
        if (adIterator == null) {
            return null;
        }

        NativeAdData ad = adIterator.next();

        // Send impression
        String imgUrl = ad.getImpsUrl();
        // Impression beacons fire before the filter at the end of this method, so an ad that is
        // then withheld has already counted its impression.
        if (!TextUtils.isEmpty(imgUrl)) {
            CookieHeaders cookieHeaders = new CookieHeaders(imgUrl, "YJAd-ANDROID", "8.16.1");
            cookieHeaders.update(sMediationName, sMediationVersion, sFraudToken, sSessionId);

            BeaconRequestData requestData = new BeaconRequestData(imgUrl,
                    cookieHeaders.getHeaders(), null, false);
            BeaconSender.send(requestData);
        } else if (imgUrl == null) {
            AdLogger.debug("imps_url does not exist");
        } else {
            AdLogger.debug("imps_url is an empty string");
        }
        // Send additional beacon urls
        List<String> exImpsUrls = ad.getExImpsUrls();
        // Each extra URL gets its own headers built from the static mediation values; blank
        // entries are skipped and do not stop the loop.
        if (exImpsUrls != null && !exImpsUrls.isEmpty()) {
            for (String url : exImpsUrls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                CookieHeaders cookieHeaders = new CookieHeaders(url, "YJAd-ANDROID", "8.16.1");
                cookieHeaders.update(sMediationName, sMediationVersion, sFraudToken, sSessionId);
                BeaconRequestData requestData = new BeaconRequestData(url,
                        cookieHeaders.getHeaders(), null, false);
                BeaconSender.send(requestData);
            }
        }

        // An ad is withheld only when it has a position label, no landing page URL and a category
        // other than randf_carousel. For example, label "x", empty landing URL and category
        // "banner" returns null, but the iterator has still moved on. An ad with an empty label is
        // always returned.
        if (!TextUtils.isEmpty(ad.getPositionLabel()) && TextUtils.isEmpty(ad.getLpUrl()) && !"randf_carousel".equals(ad.getAdCategory())) {
            return null;
        }
        return ad;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        AdLogger.debug("Set AccessToken");
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        AdLogger.debug("Set Debug : " + debugMode);
    }

    public void setAdListener(NativeAdCallback adListener) {
        this.adListener = adListener;
    }

    /**
     * Null or empty returns false; otherwise it needs an exact, case-sensitive match against
     * SUPPORTED_AD_TYPES.
     */
    public static boolean isSupportedAdType(String adType) {
        if (TextUtils.isEmpty(adType)) {
            return false;
        }

        for (String supportedAdType : SUPPORTED_AD_TYPES) {
            if (adType.equals(supportedAdType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears every stored video preference, not only those for this unit, then removes the history
     * kept for the given unit ID.
     */
    public void initAdStorage(Context context, String adUnitId) {
        VideoAdPrefs.clearAll(context);
        VideoHistoryStore.removeHistoryFor(context, adUnitId);
    }

    /**
     * Returns early with no listener. The runnable checks again because setAdListener(null) may
     * run before the posted task does.
     */
    public void notifyFailure(final AdSdkErrorInfo adSdkErrorInfo) {
        if (adListener == null) {
            return;
        }

        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoadFailed(adSdkErrorInfo);
                }
            }
        });
    }

    /**
     * Returns true only when every group has a non-empty key and at least one entry, and every
     * entry has both text and fallback text. For example, one group keyed "q1" with a single entry
     * whose fallback text is empty gives false. A missing image set or an empty group list also
     * gives false.
     */
    public boolean isValidSurveyAd(NativeAdData adData) {
        ImageSet imageSet = adData.getImageSet();
        if (imageSet == null) {
            return false;
        }
        List<ImageSet.TextGroup> groups = imageSet.getGroups();
        if (groups.size() == 0) {
            return false;
        }
        for (ImageSet.TextGroup group : groups) {
            if (TextUtils.isEmpty(group.getKey())) {
                return false;
            }
            List<ImageSet.TextEntry> tmpEntries = group.getEntries();
            if (tmpEntries.size() == 0) {
                return false;
            }
            for (ImageSet.TextEntry entry : tmpEntries) {
                if (TextUtils.isEmpty(entry.getText())) {
                    return false;
                }
                if (TextUtils.isEmpty(entry.getFallbackText())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null returns false; empty returns true; otherwise it fires a beacon for each non-blank URL
     * and returns true whatever happens to the sends. requestAd ignores the result.
     */
    public boolean sendTrackingUrls(List<String> urls) {
        if (urls == null) {
            return false;
        } else if (urls.isEmpty()) {
            return true;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            CookieHeaders cookieHeaders = new CookieHeaders(url, "YJAd-ANDROID", "8.16.1");
            cookieHeaders.update(sMediationName, sMediationVersion, sFraudToken, sSessionId);
            BeaconRequestData requestData = new BeaconRequestData(url,
                    cookieHeaders.getHeaders(), null, false);
            BeaconSender.send(requestData);
        }
        return true;
    }

    /**
     * Runs on the main thread after the type, image and survey checks pass, but before the
     * mediation statics and adIterator are updated.
     */
    public void onAdTypeParsed(String adType) {
    }

    /**
     * Passes no advertising info, so both the advertising ID and the limit-tracking flag go out as
     * null.
     */
    public void loadAd() {
        requestAd(null);
    }

    /**
     * Set Mediation name
     */
    public synchronized static void setMediationName(String mediationName) {
        sMediationName = mediationName;
    }

    /**
     * Set Mediation Adapter Version
     */
    public synchronized static void setMediationVersion(String mediationVersion) {
        sMediationVersion = mediationVersion;
    }

    /**
     * Set AdRequest SessionId
     */
    public synchronized static void setSessionId(String sessionId) {
        sSessionId = sessionId;
    }

    /**
     * Set Fraud Token
     */
    public synchronized static void setFraudToken(String fraudToken) {
        sFraudToken = fraudToken;
    }

    /**
     * The lock covers only the checks and the enqueue; the listener's callbacks run later, outside
     * it.
     */
    public synchronized void requestAd(AdvertisingIdClient.Info advertisingInfo) {
        AdLogger.debug("[ START AD REQUEST ]");

        // Measurement phases are identified by index.
        eventLogger.startTiming(3);
        eventLogger.startTiming(0);

        // check permissions
        if (!PermissionUtil.hasInternetPermission(context)) {
            String errorDetail = "Missing permission: INTERNET";
            AdLogger.warn(errorDetail);
            AdSdkErrorInfo info = new AdSdkErrorInfo(101, errorDetail);
            notifyFailure(info);
            return;
        }

        // Reads through the getter so a subclass override supplies the ID; final so the anonymous
        // classes below can capture it.
        final String adUnitId = getAdUnitId();

        if (adUnitId == null) { // adUnitId is a mandatory parameter.
            String errorDetail = "Ad unit ID is null";
            AdLogger.warn(errorDetail);
            AdSdkErrorInfo info = new AdSdkErrorInfo(102, errorDetail);
            notifyFailure(info);
            return;
        }

        final AdRequestListener requestListener = new AdRequestListener() {
            @Override
            public void onRequestStart() {
                // Closes phase 1, which onRequestEnd opens, and opens phase 2, which ends only
                // after the ads are delivered.
                eventLogger.endTiming(1);
                eventLogger.startTiming(2);
            }

            @Override
            public void onRequestEnd() {
                eventLogger.endTiming(0);
                eventLogger.startTiming(1);
            }

            @Override
            public void onRequestError(int code,int socCode, String errorDetail) {
                int errorCode;
                // Maps the request status onto SDK error codes. 200 gives 110, 401 gives 108 with
                // an authentication suffix, and 500 gives 111 with a server suffix. Anything else,
                // such as 404 with detail "X", gives 112 and leaves "X" unchanged.
                switch (code) {
                    case 200:
                        errorCode = 110;
                        break;
                    case 401:
                        errorCode = 108;
                        errorDetail += " because of AccessToken authentication error.";
                        break;
                    case 500:
                        errorCode = 111;
                        errorDetail += " because of ad server system error.";
                        break;
                    default:
                        errorCode = 112;
                        break;
                }

                AdSdkErrorInfo info = new AdSdkErrorInfo(errorCode, errorDetail);
                notifyFailure(info);
            }

            @Override
            public void onResponse(final AdResponse response) {
                // Load OM SDK JS.
                if (!TextUtils.isEmpty(response.getOmSdkJsUrl())) {
                    // Runs on the thread that delivered onResponse, before the main-thread post,
                    // so omSdkJs is already set when the loop below attaches it to each ad.
                    OmSdkJsLoader loader = new OmSdkJsLoader(context);
                    if (loader.loadJs(response.getOmSdkJsUrl())) {
                        omSdkJs = loader.getJsContent();
                        AdLogger.debug("Request for OM SDK JS completed.");
                    } else {
                        AdLogger.error("Request for OM SDK JS failed.");
                    }
                }
                ThreadUtil.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String newAdType = response.getAdType();
                        if (!isSupportedAdType(newAdType)) {
                            String errorDetail = "YJNativeAdClient does not support this AdType : " + (newAdType == null ? "null" : newAdType);
                            AdLogger.warn(errorDetail);
                            AdSdkErrorInfo info = new AdSdkErrorInfo(103, errorDetail);
                            notifyFailure(info);
                            return;
                        }

                        // Parse ads
                        adList = NativeAdParser.parseAds(response);
                        if (adList == null) {
                            String errorDetail = "Failed to parse AD JSON";
                            AdLogger.warn(errorDetail);
                            AdSdkErrorInfo info = new AdSdkErrorInfo(104, errorDetail);
                            notifyFailure(info);
                            return;
                        }

                        // Prepare bitmaps.
                        ImageBundle imageBundle = new ImageBundle();
                        boolean needIconImage = false;
                        boolean needPrImages = false;
                        for (NativeAdData ad : adList) {
                            if(TextUtils.isEmpty(ad.getPositionLabel())){
                                needIconImage = true;
                            }else{
                                needPrImages = true;
                            }
                            ad.setBitmaps(imageBundle);
                            ad.setOmSdkJs(omSdkJs);
                        }

                        // Check bitmaps.
                        if (needIconImage && (imageBundle.getImarkImage() == null)) {
                            String errorDetail = "Failed to create iIcon";
                            AdLogger.warn(errorDetail);
                            AdSdkErrorInfo info = new AdSdkErrorInfo(105, errorDetail);
                            notifyFailure(info);
                            return;
                        }
                        if(needPrImages && (imageBundle.getLeftPrImage() == null || imageBundle.getRightPrImage() == null)){
                            String errorDetail = "Failed to create PRImage";
                            AdLogger.warn(errorDetail);
                            AdSdkErrorInfo info = new AdSdkErrorInfo(105, errorDetail);
                            notifyFailure(info);
                            return;
                        }

                        // Check the integrity of survey ads.
                        for (NativeAdData ad : adList) {
                            // Only this design code is checked. A null image set passes the bitmap
                            // test and then fails isValidSurveyAd with 107.
                            if ("randf_survey_001".equals(ad.getDesignCode())) {
                                ImageSet imageSet = ad.getImageSet();
                                if (imageSet != null && ((imageSet.getPrimaryBitmap() == null)
                                        || (imageSet.getSecondaryBitmap() == null))) {
                                    String errorDetail = "Failed to create CheckImage or rightArrowImage";
                                    AdLogger.warn(errorDetail);
                                    AdSdkErrorInfo info = new AdSdkErrorInfo(105, errorDetail);
                                    notifyFailure(info);
                                    return;
                                }
                                if (!isValidSurveyAd(ad)) {
                                    AdSdkErrorInfo info = new AdSdkErrorInfo(107, "InBannerSurveyData is null");
                                    notifyFailure(info);
                                    return;
                                }
                            }
                        }

                        onAdTypeParsed(response.getAdType());

                        // Set mediation name and version.
                        setMediationName(response.getMediationName());
                        setMediationVersion(response.getMediationVersion());
                        setFraudToken(response.getFraudToken());
                        setSessionId(response.getSessionId());

                        // Created only now, so hasMoreAds stays tied to the old state until every
                        // check above has passed.
                        adIterator = adList.iterator();

                        // If AD units for VAST exist.
                        String vastAdUnitId = StringConstants.defaultString;
                        boolean needToHandleVast = false;
                        // The first ad with non-empty VAST XML decides which unit's storage is
                        // reset; any later VAST ads are not looked at.
                        for (NativeAdData adData : adList) {
                            if (!TextUtils.isEmpty(adData.getVastXml())) {
                                vastAdUnitId = adData.getAdUnitId();
                                needToHandleVast = true;
                                break;
                            }
                        }
                        if (needToHandleVast) {
                            // This failure comes after adIterator and the statics are already set,
                            // so the ads can still be iterated even though the listener is told
                            // the load failed.
                            if (TextUtils.isEmpty(vastAdUnitId)) {
                                String errorDetail = "Ad unit ID returned by ad server is null";
                                AdLogger.warn(errorDetail);
                                AdSdkErrorInfo info = new AdSdkErrorInfo(106, errorDetail);
                                notifyFailure(info);
                                return;
                            }
                            // Init VAST ad storage.
                            initAdStorage(context, vastAdUnitId);
                        }
                        // Send tracking urls.
                        sendTrackingUrls(response.getTrackingUrls());

                        // Notify a listener.
                        notifyAdLoaded();

                        //update measurement data
                        eventLogger.applyAdResponse(response);
                        List<NativeAdData> adDataList = adList;
                        if (adDataList != null) {
                            eventLogger.updateAdInfo(adDataList);
                        }

                        // Ends phase 2 and then the whole-load phase 3 just before the measurement
                        // is sent.
                        eventLogger.endTiming(2);
                        eventLogger.endTiming(3);

                        // Send measurement data
                        eventLogger.sendMeasurement();
                    }
                });
            }
        };

        // When the screen is not locked, the request is enqueued at once from the calling thread.
        if (!isScreenLocked()) {
            AdRequestManager adRequestManager = new AdRequestManager();
            String advertisingId = advertisingInfo == null ? null : advertisingInfo.getId();
            Boolean limitAdTrackingEnabled = advertisingInfo == null ? null : advertisingInfo.isLimitAdTrackingEnabled();
            // 広告リクエスト
            adRequestManager.enqueue(new AdRequestData(context, adUnitId, accessToken,
                    "8.16.1", userAgent, extraParams, socTimeout, advertisingId,
                    limitAdTrackingEnabled, requestTag, debugMode, requestListener));
        } else {
            final Handler handler;
            // Each locked-screen request starts its own HandlerThread; quit runs first in the
            // task, so the thread ends after this single run.
            final HandlerThread thread = new HandlerThread("adsdk_ThreadUtil_delayedExecOnWorker");
            thread.start();
            handler = new Handler(thread.getLooper());
            // The lock is checked only once more, after 50 ms. If it is still locked, the load
            // fails with 113 and is not retried.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thread.quit();
                    if (isScreenLocked()) {
                        String errorDetail = "Screen is locking.";
                        AdLogger.warn(errorDetail);
                        AdSdkErrorInfo info = new AdSdkErrorInfo(113, errorDetail);
                        notifyFailure(info);
                    } else {
                        String advertisingId = advertisingInfo == null ? null : advertisingInfo.getId();
                        Boolean limitAdTrackingEnabled = advertisingInfo == null ? null : advertisingInfo.isLimitAdTrackingEnabled();
                        AdRequestManager adRequestManager = new AdRequestManager();
                        // 広告リクエスト
                        adRequestManager.enqueue(new AdRequestData(context, adUnitId, accessToken,
                                "8.16.1", userAgent, extraParams, socTimeout, advertisingId,
                                limitAdTrackingEnabled, requestTag, debugMode, requestListener));
                    }
                }
            }, 50);
        }
    }

    public boolean isScreenLocked() {
        // A null keyguard manager counts as unlocked, so the request goes ahead at once.
        return keyguardManager != null
                && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Success is delivered on the main thread by calling onAdLoaded on the listener, with the same
     * recheck as notifyFailure.
     */
    public void notifyAdLoaded() {
        if (adListener == null) {
            return;
        }

        ThreadUtil.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
