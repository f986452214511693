/*
 * Subscription client for the "/otherauth/" endpoints. Only the access token is cleared. userId
 * and userIdType keep their default empty strings, so requests still send empty userid and
 * userid_type parameters, and headers come from the base buildHeaders.
 */
package subscription;

import android.content.Context;

/**
 * otherauth エンドポイントを使うサブスクリプションクライアント
 */
public class OtherAuthSubscriptionClient extends SubscriptionClient {

    public OtherAuthSubscriptionClient(Context context) {
        super(context);
        this.logTag = OtherAuthSubscriptionClient.class.getSimpleName();
        this.resetUrls();
        this.accessToken = null;
    }

    @Override
    protected void resetUrls() {
        unsubscribeUrl = "https://" + getSubscriptionHost() + "/push/v1/unSub/otherauth/";
        updateTokenUrl = "https://" + getSubscriptionHost() + "/push/v1/subUpdateToken/otherauth/";
        userTopicIdsUrl = "https://" + getSubscriptionHost() + "/push/v1/usersTopicid/otherauth/";
        updateTopicsUrl = "https://" + getSubscriptionHost() + "/push/v1/subUpdateTopics/otherauth/";
    }
}
