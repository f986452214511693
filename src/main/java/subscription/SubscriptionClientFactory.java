/*
 * Builds the right SubscriptionClient for a PushConfig. It checks the config fields in order and
 * returns null after logging at the first one missing. It then picks the subclass from authType
 * and copies the config into the client. The copy maps consumerUri to prodId, appSecret to target,
 * appKey to the app id and maxRetry to the result limit.
 */
package subscription;

import android.content.Context;

import common.PushLog;
import jp.co.weltalin.pushpf.PushConfig;

/**
 * サブスクリプション用クライアントインスタンスを生成するFactory.
 */
public final class SubscriptionClientFactory {

    private static String tag = "e";

    /**
     * クライアントインスタンスの生成.
     * Context と PushConfig は必須ですので必ず設定してください.
     * @param context Context
     * @param conf PushConfig
     * @return クライアントインスタンス
     */
    public static SubscriptionClient create(Context context, PushConfig conf) {

        if (context == null) {
            PushLog.error(tag, "Context must not be null.");
            return null;
        }

        if (conf == null) {
            PushLog.error(tag, "PushConfig must not be null.");
            return null;
        }

        // Each check here returns null rather than throwing, so callers must test the result for
        // null.
        if (conf.coloType == null) {
            PushLog.error(tag, "conf.apiCode must not be null.");
            return null;
        }

        if (conf.segmentType == null) {
            PushLog.error(tag, "conf.segmentType must not be null.");
            return null;
        }

        if (conf.consumerUri == null) {
            PushLog.error(tag, "ProdId of PushConfig must not be null.");
            return null;
        }

        if (conf.appSecret == null) {
            PushLog.error(tag, "AppTarget of PushConfig must not be null.");
            return null;
        }

        // Only zero is rejected; a negative value passes and becomes the result limit.
        if (conf.maxRetry == 0) {
            PushLog.error(tag, "resultNumber of PushConfig must not be 0.");
            return null;
        }

        SubscriptionClient client = null;
        // authType is switched on directly, so a null authType throws NullPointerException instead
        // of reaching the default branch.
        switch (conf.authType) {
            case AUTH:
                // No app id is set for the auth client, whose setAppId only logs a warning.
                client = new AuthSubscriptionClient(context);
                PushLog.info(tag, "PushAuthSubscriptionClient created.");
                break;
            case NO_AUTH:
                client = new NoAuthSubscriptionClient(context);
                client.setAppId(conf.appKey);
                PushLog.info(tag, "PushNoAuthSubscriptionClient created.");
                break;
            case OTHER_AUTH:
                client = new OtherAuthSubscriptionClient(context);
                client.setAppId(conf.appKey);
                PushLog.info(tag, "PushOtherAuthSubscriptionClient created.");
                break;
            default:
                PushLog.error(tag, "Please set auth type with PushConfig.AuthType.");
                return null;
        }
        client.setProdId(conf.consumerUri);
        client.setTarget(conf.appSecret);
        // setColoType and setSegmentType each call resetUrls, so the endpoint URLs match the
        // configured colo and segment once both have run.
        client.setColoType(conf.coloType);
        client.setSegmentType(conf.segmentType);
        client.setResultNumber(conf.maxRetry);

        PushLog.info(tag, "SubscriptionClient build complete.");

        return client;
    }
}
