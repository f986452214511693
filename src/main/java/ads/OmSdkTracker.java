/*
 * Static helpers around AdSessionManager that start, resume and finish OM SDK measurement for a
 * NativeAdData. The session created at registration is stored on the ad with setAdSession. Later
 * calls check getAdSession to choose between resuming and finishing. A null session after a failed
 * registration sends the next start call down the registration path again. Every public method is
 * synchronized on the class, so only one runs at a time. Logs show the ad unit id in full on
 * success and masked through TextMasker on failure.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import ads.nativead.NativeAdData;

import app.ad.verify.AdSessionManager;
import app.ad.verify.FriendlyObstruction;

import app.util3.AdLogger;
import app.util3.TextMasker;

public final class OmSdkTracker {
    /**
     * Returns AdSessionManager's result unchanged and only logs which way it went.
     */
    public static synchronized boolean activate(Context context) {
        boolean activate = AdSessionManager.activate(context);
        if (activate) {
            AdLogger.debug("OM SDK activation success.");
        } else {
            AdLogger.error("OM SDK activation failed.");
        }
        return activate;
    }

    /**
     * Returns false for a null ad, a missing script, a missing session or a failed finish. Only a
     * successful AdSessionManager.finishSession returns true.
     */
    public static synchronized boolean finishMeasurement(NativeAdData nativeAdData) {
        if (nativeAdData == null) {
            AdLogger.error("Fail to finishMeasurement due to null nativeAdData." );
            return false;
        }
        // The view and obstructions are cleared before any check, so they are reset even when the
        // method later returns false.
        nativeAdData.onViewAttached(null);
        nativeAdData.noteObstructions(null);
        if (!checkScript(nativeAdData, "finishing a measurement")) {
            return false;
        }
        if (!checkSession(nativeAdData, "finishing a measurement")) {
            return false;
        }
        // getAdSession holds the session that registerView created. A successful finish logs the
        // unit id unmasked; a failed one masks it.
        boolean finishSession = AdSessionManager.finishSession(nativeAdData.getAdSession());
        if (finishSession) {
            AdLogger.debug("FinishMeasurement success," +
                    "Ad UnitId:" + nativeAdData.getAdUnitId() + "," +
                    "Ad Title:" + nativeAdData.getTitle() + ".");
            return true;
        }
        AdLogger.error("FinishMeasurement failed," +
                "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                "Ad Title:" + nativeAdData.getTitle() + ".");
        return false;
    }

    /**
     * The value from getOmSdkJs is the measurement script and is later passed to
     * registerView. A missing value is logged at info level only.
     */
    private static synchronized boolean checkScript(NativeAdData nativeAdData, String action) {
        if (!TextUtils.isEmpty(nativeAdData.getOmSdkJs())) {
            return true;
        }
        AdLogger.info("Fail to execute " + action + " due to the null or empty OM SDK JS," +
                "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                "Ad Title:" + nativeAdData.getTitle() + ".");
        return false;
    }

    /**
     * A null getAdSession means no session was registered for this ad.
     */
    private static synchronized boolean checkSession(NativeAdData nativeAdData, String action) {
        if (nativeAdData.getAdSession() != null) {
            return true;
        }
        AdLogger.error("Fail to execute " + action + " due to the null OM SDK Session," +
                "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                "Ad Title:" + nativeAdData.getTitle() + ".");
        return false;
    }

    /**
     * The literal null here is passed as the obstruction array itself, not as an array holding one
     * null element.
     */
    public static synchronized boolean startMeasurement(NativeAdData nativeAdData, View view) {
        return startMeasurementWithObstructions(nativeAdData, view, null);
    }

    /**
     * An ad with an existing session resumes measurement on the given view. Otherwise a new
     * session is registered and an impression is sent 500 ms later. Returns false on null input, a
     * missing script or verification scripts, or a failure.
     */
    public static synchronized boolean startMeasurementWithTag(final NativeAdData nativeAdData, View view, final String customReferenceData, FriendlyObstruction... friendlyObstructionArr) {
        // A null ad or view is rejected before any state on the ad is touched.
        if (nativeAdData == null || view == null) {
            AdLogger.error("Fail to startMeasurement due to null YJNativeAdData or null target view.");
            return false;
        }
        // A non-empty VAST XML marks the ad as video. That flag picks the log message, decides
        // whether the view and obstructions are recorded on the ad, and is passed to registerView
        // and sendImpression.
        final boolean isVideo = !TextUtils.isEmpty(nativeAdData.getVastXml());
        if (isVideo) {
            AdLogger.debug("StartMeasurement with video content," +
                    "Ad UnitId:" + nativeAdData.getAdUnitId() + "," +
                    "Ad Title:" + nativeAdData.getTitle() + ".");
        } else {
            AdLogger.debug("StartMeasurement with static ad content," +
                    "Ad UnitId:" + nativeAdData.getAdUnitId() + "," +
                    "Ad Title:" + nativeAdData.getTitle() + ".");
        }
        // A resumed session skips the script and verification script checks and sends no new impression.
        if (nativeAdData.getAdSession() != null) {
            // Only video ads keep the view and obstructions on the ad object; static ads pass them
            // to the SDK call alone.
            if (isVideo) {
                nativeAdData.onViewAttached(view);
                nativeAdData.noteObstructions(friendlyObstructionArr);
            }
            boolean resumeMeasurement = AdSessionManager.resumeMeasurement(nativeAdData.getAdSession(), view, friendlyObstructionArr);
            if (resumeMeasurement) {
                AdLogger.debug("ResumeMeasurement success," +
                        "Ad UnitId:" + nativeAdData.getAdUnitId() + "," +
                        "Ad Title:" + nativeAdData.getTitle() + ".");
                return true;
            }
            AdLogger.error("ResumeMeasurement failed," +
                    "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                    "Ad Title:" + nativeAdData.getTitle() + ".");
            // A failed resume keeps the existing session, so the next call tries to resume again
            // instead of registering.
            return false;
        } else if (!checkScript(nativeAdData, "starting a measurement")) {
            return false;
        } else {
            // The verification scripts go to registerView and must be non-empty.
            if (nativeAdData.getVerificationScripts() == null || nativeAdData.getVerificationScripts().isEmpty()) {
                AdLogger.error("Fail to startMeasurement due to null or empty VerificationScript," +
                        "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                        "Ad Title:" + nativeAdData.getTitle() + ".");
                return false;
            }
            if (isVideo) {
                nativeAdData.onViewAttached(view);
                nativeAdData.noteObstructions(friendlyObstructionArr);
            }
            // The result is stored even when it is null. A failed registration therefore leaves no
            // session, and a later call goes through the script and verification checks again.
            nativeAdData.setAdSession(AdSessionManager.registerView(view, false, isVideo, "8.16.1", nativeAdData.getVerificationScripts(), customReferenceData, null, nativeAdData.getOmSdkJs(), friendlyObstructionArr));
            if (nativeAdData.getAdSession() == null) {
                AdLogger.error("OM SDK registerView failed," +
                        "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                        "Ad Title:" + nativeAdData.getTitle() + ".");
                return false;
            } else {
                // the impression is reported shortly after the view has been registered
                new Handler().postDelayed(new Runnable() {
                    // The Handler is created on the calling thread, so that thread needs a Looper
                    // and the impression is sent on it 500 ms later. The true returned below only
                    // reports the registration; the impression result is logged and nothing more.
                    @Override
                    public void run() {
                        // The session is read when this runs, not when it was posted, so it uses
                        // whatever session the ad holds 500 ms later.
                        if (AdSessionManager.sendImpression(nativeAdData.getAdSession(), isVideo)) {
                            AdLogger.debug("OM SDK Impression success," +
                                    "Ad UnitId:" + nativeAdData.getAdUnitId() + "," +
                                    "Ad Title:" + nativeAdData.getTitle() + ".");
                        } else {
                            AdLogger.error("OM SDK Impression failed," +
                                    "Ad UnitId:" + TextMasker.mask(nativeAdData.getAdUnitId()) + "," +
                                    "Ad Title:" + nativeAdData.getTitle() + ".");
                        }
                    }
                }, 500);
                return true;
            }
        }
    }

    /**
     * Same as startMeasurementWithTag with no custom reference data.
     */
    public static synchronized boolean startMeasurementWithObstructions(NativeAdData nativeAdData, View view, FriendlyObstruction... friendlyObstructionArr) {
        return startMeasurementWithTag(nativeAdData, view, null, friendlyObstructionArr);
    }
}
