/*
 * Obtains a deep-link token from the YConnect API. It POSTs the ID token, refresh token, audience,
 * app ID and a fresh snonce, then returns the parsed token together with that snonce to the
 * listener. The request and all callbacks run on the injected executor.
 */
package jp.co.weltalin.approach.accessor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import jp.co.weltalin.approach.Approach;
import jp.co.weltalin.approach.ApproachConfiguration;
import jp.co.weltalin.approach.ApproachLogger;
import jp.co.weltalin.approach.ApproachYconnectListener;
import jp.co.weltalin.approach.request.HttpRequest;
import jp.co.weltalin.approach.request.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DlTokenDataAccessor {

    public interface DlTokenDataAccessorListener {
        void onSuccess(HttpResponse response);
        void onError(Exception error);
    }

    private static final String TAG = "DlTokenDataAccesssor";

    private static final String PATH_DLTOKEN = "/deeplink/v1/token";
    private static final String RESPONSE_KEY_TOKEN = "token";
    private static final String RESPONSE_KEY_ERROR = "error";
    private static final String RESPONSE_KEY_ERROR_CODE = "code";

    private static final String PARAM_KEY_APP_ID = "appid";
    private static final String PARAM_KEY_ID_TOKEN = "id_token";
    private static final String PARAM_KEY_SNONCE = "snonce";
    private static final String PARAM_KEY_REFRESH_TOKEN = "refresh_token";
    private static final String PARAM_KEY_AUD = "aud";
    private static final String PARAM_KEY_INPUT_TYPE = "input_type";

    private static final String PARAM_VAL_INPUT_TYPE = "id_token";

    private ExecutorService mExecutor = null;

    public DlTokenDataAccessor(ExecutorService executor) {
        mExecutor = executor;
    }

    private String getAPIUrl(String path) {
        ApproachConfiguration config = Approach.getConfig();
        return config.getYConnectApiProtocol() + config.getYconnectApiDomain() + path;
    }

    /**
     * Each call gets a new random UUID string, so every token request carries its own snonce.
     */
    private String generateSnonce() {
        return UUID.randomUUID().toString();
    }

    /**
     * The parameter map is built on the calling thread, while the POST and the callbacks run later
     * on the executor.
     */
    public void getDlToken(String idToken, String refreshToken, String aud, final ApproachYconnectListener listener) {
        final String snonce = generateSnonce();
        ApproachConfiguration config = Approach.getConfig();
        final String appId = config.getAppID();
        // These final locals, together with params and snonce, are what the anonymous Runnable
        // captures.
        final String token = idToken;
        final String refresh = refreshToken;
        final String audience = aud;

        final Map<String, String> params = new HashMap<String, String>();
        params.put(PARAM_KEY_APP_ID, appId);
        params.put(PARAM_KEY_ID_TOKEN, token);
        params.put(PARAM_KEY_SNONCE, snonce);
        params.put(PARAM_KEY_REFRESH_TOKEN, refresh);
        params.put(PARAM_KEY_AUD, audience);
        params.put(PARAM_KEY_INPUT_TYPE, PARAM_VAL_INPUT_TYPE);

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The URL is built when the task runs, so it uses the YConnect protocol and
                    // domain configured at that moment.
                    HttpResponse response = HttpRequest.requestPost(getAPIUrl(PATH_DLTOKEN), params);
                    String json = response.getBodyString();
                    JSONObject jobj = new JSONObject(json);
                    // getString throws JSONException when the body has no "token" key, for example
                    // on an error response, so that case reaches onError through the first catch.
                    String dltoken = jobj.getString(RESPONSE_KEY_TOKEN);
                    ApproachLogger.d(TAG, "dltoken received");
                    listener.onSuccess(dltoken, snonce);
                } catch (JSONException e) {
                    ApproachLogger.e(TAG, "JSON Parse Failed");
                    listener.onError(e);
                } catch (Exception e) {
                    ApproachLogger.e(TAG, "YConnect DlToken API Request Failed");
                    ApproachLogger.d(TAG, "Request canceled.");
                    listener.onError(e);
                }
            }
        });
    }
}
