/*
 * Runs a GET to the given URL, with the parameters appended as a query string and an optional
 * bearer token, and reports the outcome to a DeferredDataAccessor listener. The listener's
 * onRequest is asked first and can cancel the request by returning false; onError then receives an
 * ApproachException. A completed response goes to onSuccess and an IOException goes to onError.
 */
package jp.co.weltalin.approach.request;

import java.io.IOException;
import java.util.Map;

import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.accessor.DeferredDataAccessor;
import jp.co.weltalin.approach.exception.ApproachException;
import jp.co.weltalin.approach.util.URLUtil;

public class DeferredFetchAPIAsyncTask implements Runnable {

    private static final String TAG = "DeferredFetchAPIAsyncTask";
    private String mUrl = null;
    private Map<String, String> mParams = null;
    private String mAccessToken = null;
    private DeferredDataAccessor.DeferredAPIDataAccessorListener mListener = null;

    public DeferredFetchAPIAsyncTask(String url, Map<String, String> params, String token,
                                     DeferredDataAccessor.DeferredAPIDataAccessorListener listener) {
        mUrl = url;
        mParams = params;
        mAccessToken = token;
        mListener = listener;
    }

    public void run() {

        try {
            if (!mListener.onRequest(mParams)) {
                throw new ApproachException();
            }

            String queryString = URLUtil.buildQuery(mParams);
            // HttpRequest.request returns normally for a 404 status, so onSuccess may receive a
            // response whose getStatus is 404.
            HttpResponse response = HttpRequest.request(mUrl + "?" + queryString, mAccessToken);
            mListener.onSuccess(response);
        } catch (ApproachException ae) {
            mListener.onError(ae);
            ApproachLogger.d(TAG, "Request canceled.");
        } catch (IOException e) {
            ApproachLogger.e(TAG, "API request failed!");
            mListener.onError(e);
            ApproachLogger.d(TAG, "Request canceled.");
        }
    }
}
