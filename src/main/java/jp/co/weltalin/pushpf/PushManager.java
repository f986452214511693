/*
 * Holds one shared instance that keeps the push configuration, the Android context, a
 * PushRegistrar and the SubscriptionClient taken from it. initialize must run first: it stores the
 * context and config, applies the log level, builds the registrar and takes the client from it.
 * Until config, context and the client are all set, every public method after getInstance stops
 * early through isInitialized and returns null, false or nothing. The topic and token methods do
 * their work in the doInBackground of BeaconDetector or NetworkUtils tasks started with execute.
 * Most of them refresh the consumer URI before touching topics, and each keeps a PushException in
 * the task's exception field instead of throwing it.
 */
package jp.co.weltalin.pushpf;

import common.BeaconCallback;
import common.Logger;
import common.AjaxParams;
import common.NaviEvent;
import common.BeaconDetector;
import common.NetworkUtils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import jp.co.weltalin.pushpf.util.PushException;

import push.PushRegistrar;

import subscription.SubscriptionClient;

/**
 * PushフレームワークのURIやFCMトークンなどのPush受信処理に必要な情報を管理するSingletonクラス.
 */
public final class PushManager {

    /** デバッグ用タグ **/
    private static final String TAG = "a";

    /** マネージャークラスの実態 **/
    private static final PushManager INSTANCE = new PushManager();

    /** SDK初期化用設定値 **/
    private PushConfig config = null;

    /** subscription管理クラス。clientが持っているtopic情報を操作 **/
    private SubscriptionClient topicManager = null;

    /** SDKのcontext **/
    private Context context = null;

    /** consumerManager管理クラス。FCMのtokenやconsumeruriの保持、操作 **/
    private PushRegistrar registerManager = null;
    
    /**
     * Singletonクラス用のコンストラクタ.
     */
    private PushManager() {
    }

    /**
     * インスタンスを取得する.
     *
     * @return PushManager
     */
    public static PushManager getInstance() {
        // The instance is created once in the static field, so every call returns the same object
        // without any locking.
        return INSTANCE;
    }

    /**
     * ログレベルの設定を行う.
     *
     * @param level loggerのlevel設定
     */
    private void setLogLevel(final PushConfig.DebugType level) {

        // All five DebugType constants have their own case, so none of the current values reaches
        // the default branch.
        switch (level) {
            case VERBOSE:
                Logger.setLogLevel(Logger.VERBOSE);
                break;
            case DEBUG:
                Logger.setLogLevel(Logger.DEBUG);
                break;
            case INFO:
                Logger.setLogLevel(Logger.INFO);
                break;
            case WARNING:
                Logger.setLogLevel(Logger.WARNING);
                break;
            case ERROR:
                Logger.setLogLevel(Logger.ERROR);
                break;
            default:
                // 未設定の場合はINFO
                Logger.setLogLevel(Logger.INFO);
                Logger.info(TAG, "Set default LogLevel INFO");
                break;
        }

        // 最後の設定で、ログ出力フラグを更新する
        Logger.setLogEnabled(AjaxParams.isLogEnabled(context));

        // Logged after the new level and the enable flag are applied, so those settings already
        // govern this message.
        Logger.debug(TAG, "setLogLevel start. level=" + level);
    }

    /**
     * SDKの初期化処理が完了しているかのチェック
     *
     * @return true:初期化完了, false:未初期化
     */
    public boolean isInitialized() {
        // registerManager is not checked here; initialize assigns it before topicManager, which is
        // taken from it.
        if(config == null || context == null || topicManager == null) {
            Logger.warn(TAG, "Need initialize before this execute.");
            return false;
        }
        return true;
    }

    /**
     * consumerUriを取得する.
     *
     * @return consumerUri
     */
    public String getToken() {
        // Returns null before initialize. FcmMessageService treats null or an empty string as
        // having no consumer URI.
        if (!isInitialized()) return null;

        return registerManager.getConsumerUri();
    }
    
    /**
     * 設定値を返却する.
     * SDKの未初期化時は、nullを返却する。
     *
     * @return Pushアプリケーションコンフィグレーション
     */
    public PushConfig getConfig() {
        if (!isInitialized()) return null;
        // A copy is returned so that callers who change its fields do not alter the stored config.
        // PushConfig holds only enums, strings and an int, so copying its fields is enough.
        return (PushConfig) this.config.clone();
    }

    /**
     * PushIdを取得する.
     * SDKの未初期化時は、nullを返却する。
     *
     * @return pushId
     */
    public String getPushId() {
        if (!isInitialized())
            return null;
        // The push ID comes from the subscription client's getUserIdType, not from the registrar.
        return topicManager.getUserIdType();
    }

    /**
     * 現在アプリが保持しているトピック一覧を取得する.
     *
     * @param getListener 結果を取得するリスナクラス
     */
    public void getTopics(final NaviEvent<Map<String, Boolean>> getListener) {
        // Before initialize the listener is never called, so the caller gets no result at all.
        if (!isInitialized()) return;

        // consumerを更新してからトピックを取得する
        new BeaconDetector<Void, Map<String, Boolean>>(getListener) {
            @Override
            protected Map<String, Boolean> doInBackground(Void... params) {
                // Stays null if either call throws. The task then returns null and the failure is
                // kept in exception.
                Map<String, Boolean> result = null;
                try {
                    // The consumer URI is refreshed first, and a failure there skips the topic
                    // fetch.
                    registerManager.refreshConsumerUri();
                    result = topicManager.getSubscriptions();
                } catch(PushException e) {
                    exception = e;
                }
                return result;
            }
        }.execute();
    }

    /**
     * トピックを削除する.
     *
     * @param topics 削除するトピック
     * @param deleteListener 結果を取得するリスナクラス
     */
    public void deleteTopics(final Set<String> topics, final BeaconCallback deleteListener) {
        if (!isInitialized()) return;

        // トピックスがnullなら全削除,空だったら失敗
        if(topics == null) Logger.info(TAG, "Topics is null, topics will all delete.");

        else if(topics.isEmpty()) {
            // An empty set returns here without starting a task or calling deleteListener. A null
            // set goes on to run the task.
            Logger.warn(TAG, "Topics must not be empty.");
            return;
        }

        // topicsを文字列化して削除実行
        final String topicsStr = (topics == null) ? null : TextUtils.join(",", topics);
        // topicsStr reaches doInBackground as params[0]. For topics {"a","b"} it is "a,b", in the
        // set's iteration order, and it is null when topics was null.
        new NetworkUtils<String, Void>(deleteListener) {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    // A refresh failure skips the topic call and is stored in exception.
                    registerManager.refreshConsumerUri();
                    topicManager.subscribe(params[0]);
                } catch(PushException e) {
                    exception = e;
                }
                return null;
            }
        }.execute(topicsStr);
    }

    /**
     * 現在アプリが保持しているFCMトークンの更新を行う.
     *
     * @param token 現在保持しているFCMトークン
     * @param updateListener 結果を取得するリスナクラス
     */
    public void updateToken(final String token, final BeaconCallback updateListener) {
        // Before initialize, updateListener is never called and no task starts.
        if (!isInitialized()) return;

        // execute gets no arguments; the token reaches doInBackground through the captured final
        // parameter.
        new NetworkUtils<String, Void>(updateListener) {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    // Unlike the topic methods, no refresh runs first; the token goes straight to
                    // updateConsumerUri.
                    registerManager.updateConsumerUri(token);
                } catch(PushException e) {
                    exception = e;
                }
                return null;
            }
        }.execute();
    }

    /**
     * トピックIDの更新を行う.
     *
     * @param active 有効化フラグ
     * @param topic トピック名
     * @param oldTopicId 現在設定されているtopicID
     * @param newTopicId 新しく設定するtopicID
     * @param updateListener 結果を取得するリスナクラス
     */
    public void updateTopicId(final Boolean active, final String topic, final String oldTopicId, final String newTopicId, final BeaconCallback updateListener) {
        if (!isInitialized()) return;

        // oldTopicIdがnullの場合は何も動作しない
        if(oldTopicId == null) {
            // Only null is rejected here, and an empty string passes. The early return starts no
            // task and never calls updateListener.
            Logger.info(TAG, "Old topicId must not be empty");
            return;
        }

        // newTopicがない場合は処理を中断
        if(newTopicId == null) {
            Logger.warn(TAG, "New topicId must not be empty");
            return;
        }

        // The four values travel as strings in the order active, topic, oldTopicId, newTopicId.
        // For that reason active goes through Boolean.toString and is read back from params[0]:
        // true becomes "true" and parses back to true.
        new NetworkUtils<String, Void>(updateListener) {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    registerManager.refreshConsumerUri();
                    topicManager.updateTopicFlag(Boolean.parseBoolean(params[0]), params[1], params[2], params[3]);
                } catch(PushException e) {
                    exception = e;
                }
                return null;
            }
        }.execute(Boolean.toString(active), topic, oldTopicId, newTopicId);
    }

    /**
     * PushManagerの初期化
     *
     * @param context Application/Activityのコンテキスト
     * @param config 初期化設定
     * @return true:初期化成功, false:初期化失敗
     */
    public boolean initialize(final Context context, final PushConfig config) {
        // SDKの設定値をセットする
        this.context = context;
        // context is stored before setLogLevel runs because setLogLevel reads it to decide whether
        // logging is enabled.
        this.config = config;

        // ログレベルの設定
        setLogLevel(this.config.debugType);

        //consumerManagerの初期化
        try {
            // The registrar receives the same config object the caller passed, not a clone.
            this.registerManager = new PushRegistrar(context, this.config);
        } catch(PushException e) {
            //初期化失敗
            this.context = null;
            // Clearing context and config makes isInitialized return false after a failed attempt.
            this.config = null;
            Logger.warn(TAG, "PushRegister fail to init.");
            return false;
        }
        //clientを取得
        this.topicManager = registerManager.getPushClient();
        Logger.info(TAG, "PushManager initialize complete.");
        // topicManager was assigned from the registrar just above, which sets the last of the
        // fields isInitialized checks.
        return true;
    }

    /**
     * 利用しなくなったFCMトークンかをチェック
     *
     * @param token チェックするFCMトークン
     * @return true:削除されている, false:まだ削除されていない
     */
    public boolean isTokenUnregistered(final String token) {
        // Returns false before initialize, so FcmMessageService.onNewToken then goes on to its
        // update step.
        if (!isInitialized()) return false;

        return registerManager.isFcmTokenCurrent(token);
    }
}
