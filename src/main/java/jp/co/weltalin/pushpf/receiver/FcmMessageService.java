/*
 * Handles incoming FCM messages and token changes for the app. A message is dropped unless
 * PushManager reports a non-empty consumer URI. Otherwise its data pairs are copied into a Bundle
 * and broadcast with the RECEIVE action, limited to the app's own package. A new token is passed
 * to PushManager.updateToken unless isTokenUnregistered returns true. onNewTokenInPushSDK, a hook
 * that subclasses may override, is called only if a consumer URI already existed before that
 * update started.
 */
package jp.co.weltalin.pushpf.receiver;

import common.BeaconCallback;
import common.Logger;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.pushpf.PushManager;
import jp.co.weltalin.pushpf.util.PushException;

/**
 * FCMメッセージ受信処理基礎クラス.
 */
public class FcmMessageService extends FirebaseMessagingService {

    /** デバッグ用タグ **/
    private static final String TAG = FcmMessageService.class.getSimpleName();

    /** 受信プッシュ送信用インテント名 **/
    private static final String BROADCAST_ACTION = "jp.co.weltalin.pushpf.RECEIVE";

    /**
     * PushFramework用のIntentに送信されたPushメッセージをセットする.
     *
     * @param remoteMessage FCMから送信されるメッセージ
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.info(TAG, "onMessageReceived start");

        // consumerUriが未設定の場合は受信メッセージを無視する
        String consumerUri = PushManager.getInstance().getToken();
        // getToken also returns null before PushManager.initialize, so messages that arrive before
        // initialization are dropped too.
        if(consumerUri == null || consumerUri.isEmpty()) {
            Logger.error(TAG, "consumeruri is not set. received message is ignored.");
            return;
        }

        // Data部分をBundleに詰める
        Map<String, String> dataMap = remoteMessage.getData();
        Bundle bundle = new Bundle();
        // Iterates over a HashMap copy of the data map and stores each value as a string extra
        // under its own key.
        HashMap<String, String> data = new HashMap<>(dataMap);
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }

        // setPackageの指定により、アプリ内のreceiverのみに送る
        Intent intent = new Intent();
        // Restricting the intent to this package keeps receivers in other apps from getting the
        // message data.
        intent.setPackage(getPackageName());
        intent.setAction(BROADCAST_ACTION);
        intent.putExtras(bundle);

        //Broadcast送信。Receiverで受け取る
        sendBroadcast(intent, null);

        Logger.info(TAG, "onMessageReceived end");
    }

    /**
     * FCMトークン更新時の処理.
     *
     * @param token 更新したトークン値
     */
    @Override
    public void onNewToken(final String token) {

        Logger.info(TAG, "onNewToken start. token=" + token);

        PushManager pushManager = PushManager.getInstance();
        // When this returns true, the token is neither sent to updateToken nor passed to
        // onNewTokenInPushSDK.
        if (pushManager.isTokenUnregistered(token)) {
            Logger.info(TAG, "updateToken and onNewTokenInPushSDK have been skipped (because the token has been unregistered in updateToken)");
            return;
        }
        // ConsumerUriを保持しているかどうか、updateTokenの前に確認しておく
        boolean existConsumerUriInPushSDK = false;
        // Read before updateToken is called, so the check reflects the state from before this
        // token was handled.
        String consumeruri = pushManager.getToken();
        if (consumeruri != null && !consumeruri.isEmpty()){
            existConsumerUriInPushSDK = true;
        }
        // トークンの更新を依頼
        pushManager.updateToken(token, new BeaconCallback() {
            @Override
            public void onComplete(PushException error) {
                // Failures are only logged; the token is not retried here.
                if(error != null) {
                    Logger.warn(TAG, "failed to update consumeruri on PushPF: " + error.getMessage());
                }
            }
        });
        // ConsumerUriを既に保持している場合にのみInPushSDKはコール
        if(existConsumerUriInPushSDK) {
            // SDKを使用するアプリ側に、新しいトークンが付与されたことの通知
            onNewTokenInPushSDK(token);
        } else {
            Logger.info(TAG, "onNewTokenInPushSDK has been skipped (because the token has been unregistered in updateToken)");
        }
    }

    /**
     * If own app has ConsumerUri in PushSDK, and "onNewToken" is called, execute this method.
     *
     * @param refreshedToken new token value to set ConsumerUri
     */
    public void onNewTokenInPushSDK(final String refreshedToken) {
        //もし既に持っている場合のみ発動。
        //アプリ側でconsumeruri更新処理の必要な場合にオーバーライド
        Logger.info(TAG, "onNewTokenInPushSDK called");
    }

}
