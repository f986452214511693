/*
 * Subscription client for the "/noauth/" endpoints. Setting userId and userIdType to null makes
 * the base request builders leave out the userid and userid_type parameters. The inherited
 * User-Agent header carries the prod id and app id.
 */
package subscription;

import android.content.Context;

/**
 * 認証なしのサブスクリプションクライアント
 */
public class NoAuthSubscriptionClient extends SubscriptionClient {

    public NoAuthSubscriptionClient(Context context) {
        super(context);
        this.logTag = NoAuthSubscriptionClient.class.getSimpleName();
        this.resetUrls();
        this.userId = null;
        this.userIdType = null;
        this.accessToken = null;
    }

    @Override
    protected void resetUrls() {
        unsubscribeUrl = "https://" + getSubscriptionHost() + "/push/v1/unSub/noauth/";
        updateTokenUrl = "https://" + getSubscriptionHost() + "/push/v1/subUpdateToken/noauth/";
        userTopicIdsUrl = "https://" + getSubscriptionHost() + "/push/v1/usersTopicid/noauth/";
        updateTopicsUrl = "https://" + getSubscriptionHost() + "/push/v1/subUpdateTopics/noauth/";
    }
}
