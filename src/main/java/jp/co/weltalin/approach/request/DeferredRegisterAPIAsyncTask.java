/*
 * Sends the parameters as a form-encoded POST to the given URL and reports to a
 * DeferredDataAccessor listener. onRequest runs first and can cancel by returning false, which
 * reaches onError as an ApproachException. Otherwise the response goes to onSuccess, and any
 * IOException, including the error-status failures that requestPost rethrows, goes to onError.
 */
package jp.co.weltalin.approach.request;

import java.io.IOException;
import java.util.Map;

import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.accessor.DeferredDataAccessor;
import jp.co.weltalin.approach.exception.ApproachException;

public class DeferredRegisterAPIAsyncTask implements Runnable {

    private static final String TAG = "DeferredRegisterAPIAsyncTask";

    protected String mUrl = null;
    protected Map<String, String> mParams = null;
    protected DeferredDataAccessor.DeferredAPIDataAccessorListener mListener = null;

    public DeferredRegisterAPIAsyncTask(String url, Map<String, String> params,
                                        DeferredDataAccessor.DeferredAPIDataAccessorListener listener) {
        mUrl = url;
        mParams = params;
        mListener = listener;
    }

    public void run() {

        try {
            if (!mListener.onRequest(mParams)) {
                throw new ApproachException();
            }

            // Unlike the fetch task, no token is sent and the parameters travel in the request
            // body rather than the URL.
            HttpResponse response = HttpRequest.requestPost(mUrl, mParams);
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
