/*
 * Handles deferred deep links through two transports. One is the JSON API, used for registering
 * and fetching through tasks on the executor. The other is the redirector, which is opened in a
 * browser with the parameters in its query. The API tasks get listeners from the create methods
 * below; their onRequest hook adds the advertising ID just before sending. A fetch result is then
 * parsed by handleFetchAPIResponse, which may launch the linked activity. Base URLs are read from
 * Approach.getConfig() on each call, so config changes apply to later requests.
 */
package jp.co.weltalin.approach.accessor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import jp.co.weltalin.approach.Approach;
import jp.co.weltalin.approach.ApproachConfiguration;
import jp.co.weltalin.approach.ApproachDeferredListener;
import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.exception.ApproachException;
import jp.co.weltalin.approach.request.DeferredFetchAPIAsyncTask;
import jp.co.weltalin.approach.request.DeferredRegisterAPIAsyncTask;
import jp.co.weltalin.approach.request.HttpResponse;
import jp.co.weltalin.approach.util.IntentUtil;
import jp.co.weltalin.approach.util.URLUtil;

import org.json.JSONObject;

public class DeferredDataAccessor extends BaseDeferredDataAccessor {

    private final static String TAG = "DeferredDataAccesssor";

    private static final String PATH_REGISTER = "/v1/deferred";
    private static final String PATH_FETCH = "/v1/deferred";
    private static final String PATH_FETCH_AUTH = "/v1/deferredAuth";

    private static final String PATH_REG_REDIRECTOR = "/rd/reg_deferred";
    private static final String PATH_FETCH_REDIRECTOR = "/rd/get_deferred";

    private static final String OPTOUTED_ADID = "00000000-0000-0000-0000-000000000000";
    private static final String PARAM_KEY_APPID = "appid";
    private static final String PARAM_KEY_APP_IDENTIFIER = "app_identifier";
    private static final String PARAM_KEY_DEEPLINK = "deeplink";
    private static final String PARAM_KEY_STOREURL = "store_url";
    private static final String PARAM_KEY_EXPIRE = "expire";
    private static final String PARAM_KEY_IDFA = "idfa";
    private static final String PARAM_KEY_IDFA_OPTOUT = "idfa_optout";
    private static final String PARAM_KEY_FALLBACK = "fallback";

    /**
     * The request tasks call back into this listener. Both implementations here use onRequest to
     * add the advertising ID to the parameter map and return false when no ID could be read.
     */
    public interface DeferredAPIDataAccessorListener {
        boolean onRequest(Map<String, String> params);
        void onSuccess(HttpResponse response);
        void onError(Exception e);
    }

    private Context mContext = null;
    private ExecutorService mExecutor = null;

    public DeferredDataAccessor(Context context, ExecutorService executor) {
        mContext = context;
        mExecutor = executor;
    }

    /**
     * Joins the configured API protocol and domain with the path, e.g. protocol + domain +
     * "/v1/deferred".
     */
    public String getAPIUrl(String path) {
        ApproachConfiguration config = Approach.getConfig();
        return config.getApiProtocol() + config.getApiDomain() + path;
    }

    /**
     * Same as getAPIUrl but uses the redirector protocol and domain, which serve the browser-based
     * flows.
     */
    public String getRedirectorUrl(String path) {
        ApproachConfiguration config = Approach.getConfig();
        return config.getRedirectorProtocol() + config.getRedirectorDomain() + path;
    }

    @Override
    public void registerDeferredDeepLink(String deeplink, String appIdentifier) {
        ApproachConfiguration config = Approach.getConfig();
        String url = getAPIUrl(PATH_REGISTER) + "?appid=" + config.getAppID();

        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_DEEPLINK, deeplink);
        params.put(PARAM_KEY_APP_IDENTIFIER, appIdentifier);

        DeferredRegisterAPIAsyncTask task = createDeferredRegisterAPIAsyncTask(url, params);
        Log.d(TAG, url);
        mExecutor.submit(task);
    }

    @Override
    public void registerDeferredDeepLinkWithBrowser(String deeplink, String appIdentifier, String storeUrl) {
        String baseUrl = getRedirectorUrl(PATH_REG_REDIRECTOR);
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_STOREURL, storeUrl);
        params.put(PARAM_KEY_APP_IDENTIFIER, appIdentifier);
        params.put(PARAM_KEY_DEEPLINK, deeplink);
        String url = baseUrl + "?" + URLUtil.buildQuery(params);

        IntentUtil.openInBrowser(Uri.parse(url), mContext);
    }

    @Override
    public void fetchDeferredDeepLink(String appIdentifier, Integer expire, String sessionId, ApproachDeferredListener listener) {
        ApproachConfiguration config = Approach.getConfig();

        String url;
        final Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_APP_IDENTIFIER, appIdentifier);
        params.put(PARAM_KEY_EXPIRE, expire.toString());
        if (sessionId == null) {
            url = getAPIUrl(PATH_FETCH);
            params.put(PARAM_KEY_APPID, config.getAppID());
        } else {
            url = getAPIUrl(PATH_FETCH_AUTH);
        }

        DeferredFetchAPIAsyncTask task = createDeferredFetchAPIAsyncTask(url, params, sessionId, listener);
        mExecutor.submit(task);
    }

    @Override
    public void fetchDeferredDeepLinkWithBrowser(String fallback, String appIdentifier, Integer expire) {
        // Delegates with an empty browser package; IntentUtil decides what that means when
        // choosing the browser.
        this.fetchDeferredDeepLinkWithBrowser(fallback, appIdentifier, expire, "");
    }

    /**
     * Adapts the caller's ApproachDeferredListener to the task's listener interface. Success goes
     * through handleFetchAPIResponse, and errors are split into no-match or error.
     */
    protected DeferredFetchAPIAsyncTask createDeferredFetchAPIAsyncTask(String url, Map<String, String> params, String sessionId, final ApproachDeferredListener listener) {

        final DeferredAPIDataAccessorListener accessorListener = new DeferredAPIDataAccessorListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                handleFetchAPIResponse(response, listener);
            }

            @Override
            public void onError(Exception e) {
                ApproachLogger.e(TAG, "Deferred DeepLinking request failed!!", e);
                // A null exception or a FileNotFoundException is reported as "no deferred link"
                // rather than as a failure. Every other exception reaches listener.onError.
                if (e == null || e instanceof FileNotFoundException) {
                    listener.onNoMatch();
                } else {
                    listener.onError(e);
                }
            }

            @Override
            public boolean onRequest(Map<String, String> params) {
                // Called when the task is about to send; if no usable advertising ID exists, the
                // hook returns false after logging.
                String uuid = getAdvertisingIdentifier();
                if (uuid != null) {
                    params.put(PARAM_KEY_IDFA, uuid);
                } else {
                    ApproachLogger.e(TAG, "Getting IDFA failed!");
                    return false;
                }
                return true;
            }
        };

        DeferredFetchAPIAsyncTask task = new DeferredFetchAPIAsyncTask(
                url, params, sessionId, accessorListener);
        return task;
    }

    /**
     * The register callbacks ignore both success and error, so callers of registerDeferredDeepLink
     * never learn the outcome. Only the onRequest hook does work, adding the idfa parameter.
     */
    protected DeferredRegisterAPIAsyncTask createDeferredRegisterAPIAsyncTask(String url, Map<String, String> params) {

        DeferredRegisterAPIAsyncTask task = new DeferredRegisterAPIAsyncTask(
                url, params, new DeferredAPIDataAccessorListener() {
            @Override
            public void onSuccess(HttpResponse response) {  }

            @Override
            public void onError(Exception e) {  }

            @Override
            public boolean onRequest(Map<String, String> params) {
                String uuid = getAdvertisingIdentifier();
                if (uuid != null) {
                    params.put(PARAM_KEY_IDFA, uuid);
                } else {
                    ApproachLogger.e(TAG, "Get IDFA failed!");
                    return false;
                }
                return true;
            }
        });

        return task;
    }

    @Override
    public void fetchDeferredDeepLinkWithBrowser(String fallback, String appIdentifier, Integer expire, String browserPackage) {
        String baseUrl = getRedirectorUrl(PATH_FETCH_REDIRECTOR);
        Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_FALLBACK, fallback);
        params.put(PARAM_KEY_APP_IDENTIFIER, appIdentifier);
        params.put(PARAM_KEY_EXPIRE, expire.toString());
        String url = baseUrl + "?" + URLUtil.buildQuery(params);
        IntentUtil.openInBrowser(Uri.parse(url), mContext, browserPackage);
    }

    /**
     * Returns the Google Play advertising ID, or null when the info or ID is missing, when the ID
     * equals OPTOUTED_ADID, or when one of the four caught exceptions occurs. The log message on
     * IllegalStateException shows the lookup must run off the main thread. Exceptions of other
     * types are not caught here.
     */
    public String getAdvertisingIdentifier() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            if (adInfo != null) {
                String adId = adInfo.getId();
                if (adId != null && !adId.equals(OPTOUTED_ADID)) {
                    return adId;
                }
            }
        } catch (IOException e) {
            ApproachLogger.d(TAG, "failed to get IDFA.", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            ApproachLogger.d(TAG, "failed to get IDFA.", e);
        } catch (GooglePlayServicesRepairableException e) {
            ApproachLogger.d(TAG, "failed to get IDFA.", e);
        } catch (IllegalStateException e) {
            ApproachLogger.d(TAG, "This method cannot be called in main thread!.", e);
        }
        return null;
    }

    /**
     * Only status 200 counts as a match; any other status reports onNoMatch. Failures inside the
     * try, including JSON parsing, a missing "deeplink" key and an invalid URL, all end in
     * listener.onError.
     */
    private void handleFetchAPIResponse(HttpResponse response, ApproachDeferredListener listener) {
        try {
            Uri uri = null;
            if (response.getStatus() == 200) {
                String deeplink = response.getBodyString();
                deeplink = new JSONObject(deeplink).getString(PARAM_KEY_DEEPLINK);
                if (!URLUtil.isValidURLString(deeplink)) {
                    ApproachLogger.e(TAG, "Deferred DeepLink is broken!!");
                    // This throw is caught by the catch below, so an invalid link reaches the
                    // caller through onError rather than onNoMatch.
                    throw new ApproachException();
                }
                uri = Uri.parse(deeplink);
                // The listener's return value decides the next step: true launches the app
                // activity for the URI, and false only logs that the deep link was cancelled.
                if (listener.onSuccess(uri)) {
                    ApproachLogger.d(TAG, "Deferred DeepLinking -> " + uri.toString());
                    IntentUtil.startAppActivity(uri, mContext);
                } else {
                    ApproachLogger.d(TAG, "Deferred DeepLinking canceled!!");
                }
            } else {
                ApproachLogger.i(TAG, "Deferred DeepLink not found.");
                listener.onNoMatch();
            }
        } catch (Exception e) {
            ApproachLogger.e(TAG, "Deferred DeepLinking failed!!", e);
            listener.onError(e);
        }
    }
}
