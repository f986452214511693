/*
 * Asks the API for the deep-link map of one or more domains. It builds a GET URL from the
 * configured API base, the comma-joined domains and the app ID, then runs the request on the
 * injected executor. The caller's listener gets the response or the exception on that executor
 * thread, not on the calling thread.
 */
package jp.co.weltalin.approach.accessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import jp.co.weltalin.approach.Approach;
import jp.co.weltalin.approach.ApproachConfiguration;
import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.request.HttpRequest;
import jp.co.weltalin.approach.request.HttpResponse;
import jp.co.weltalin.approach.util.URLUtil;

public class DeeplinkMapCacheDataAccessor {

    public interface MapCacheDataAccessorListener {
        void onSuccess(HttpResponse response);
        void onError(Exception error);
    }

    private static final String TAG = "MacCacheDataAccessor";

    private static final String PATH_MAPCACHE = "/v2/map/android";

    private static final String PARAM_KEY_DOMAIN = "domains";
    private static final String PARAM_KEY_APP_ID = "appid";

    private ExecutorService mExecutor;

    public DeeplinkMapCacheDataAccessor(ExecutorService executor) {
        mExecutor = executor;
    }

    private String getAPIUrl() {
        ApproachConfiguration config = Approach.getConfig();
        return config.getApiProtocol() + config.getApiDomain() + PATH_MAPCACHE;
    }

    /**
     * Example: ["a.com", "b.com"] builds "a.com,b.com," and the trim below turns it into
     * "a.com,b.com". The list must hold at least one domain, because with an empty list
     * substring(0, -1) throws before any request is submitted.
     */
    public void getMap(List<String> fqdnList, final MapCacheDataAccessorListener listener) {
        String domainLists = "";
        for(String domain : fqdnList) {
            domainLists += domain + ",";
        }
        domainLists = domainLists.substring(0,domainLists.length()-1);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_DOMAIN, domainLists);
        params.put(PARAM_KEY_APP_ID, Approach.getConfig().getAppID());
        final String url = getAPIUrl() + "?" + URLUtil.buildQuery(params);
        // The URL is built on the calling thread, but the request and both listener callbacks run
        // on the executor. Any exception from the request or from onSuccess itself is routed to
        // onError.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpRequest.request(url);
                    listener.onSuccess(response);
                } catch (Exception e) {
                    ApproachLogger.d(TAG, "Request canceled.");
                    ApproachLogger.e(TAG, e.getMessage());
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Wraps the single domain in a one-element list so that it follows the same query-building
     * path as the list overload.
     */
    public void getMap(final String domain, final MapCacheDataAccessorListener listener) {
        getMap(new ArrayList<String>(){{
            add(domain);
        }}, listener);
    }

}
