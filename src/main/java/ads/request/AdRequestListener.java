package ads.request;

import ads.aag.AdResponse;

/**
 * Follows one ad request (ads.aag.AdRequestManager). onRequestEnd is called when the request has
 * been built and goes out, onRequestStart when its response has come back (the latency slots of
 * AdMeasurementReporter: pre-processing ends at the first, the response time at the second);
 * then onResponse or onRequestError.
 */
public interface AdRequestListener {
    void onRequestStart();

    void onRequestEnd();

    void onRequestError(int code, int socCode, String errorDetail);

    void onResponse(AdResponse response);
}
