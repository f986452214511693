/*
 * Subscription client that calls the "/auth/" endpoints and authenticates each request with a
 * Bearer access token. It sends no app id: appId is cleared in the constructor, and setAppId only
 * logs a warning.
 */
package subscription;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import common.PushLog;

/**
 * Bearer トークンで認証するタイプのサブスクリプションクライアント
 */
public class AuthSubscriptionClient extends SubscriptionClient {

    public AuthSubscriptionClient(Context context) {
        super(context);
        // Runs resetUrls again after the superclass constructor, so the four endpoint URLs use the
        // auth paths.
        this.logTag = AuthSubscriptionClient.class.getSimpleName();
        this.resetUrls();
        this.appId = null;
    }

    /**
     * Unlike the base headers, the User-Agent here carries no prod_id or app id.
     */
    @Override
    protected Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "ExampleAndroidPushPFSDK/5.2.0");
        headers.put("Host", getHost());
        PushLog.debug("headers: ", headers.toString());
        // Added after the debug log, so the logged header map never contains the token.
        headers.put("Authorization", "Bearer " + accessToken);
        return headers;
    }

    /**
     * Urlをリセット.
     * {@inheritDoc}
     */
    @Override
    protected void resetUrls() {
        unsubscribeUrl = "https://" + getSubscriptionHost() + "/push/v1/unSub/auth/";
        updateTokenUrl = "https://" + getSubscriptionHost() + "/push/v1/subUpdateToken/auth/";
        userTopicIdsUrl = "https://" + getSubscriptionHost() + "/push/v1/usersTopicid/auth/";
        updateTopicsUrl = "https://" + getSubscriptionHost() + "/push/v1/subUpdateTopics/auth/";
    }

    /**
     * {@inheritDoc}
     * Authクライアントでは使用できない（Exceptionもなし）.
     */
    @Override
    public void setAppId(String appId) {
        PushLog.warn(logTag, "SetAppId is unable to use userId for a type of auth is Auth.");
    }
}
