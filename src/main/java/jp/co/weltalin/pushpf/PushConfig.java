package jp.co.weltalin.pushpf;

import common.Logger;

/**
 * SDK起動時に必要な値を渡すためのクラス.
 * <br/>
 * SDKの利用時に渡す値は以下のとおりです。<br/>
 * <ul>
 * <li>ユーザ認証方法 (auth_type)</li>
 * <li>ユーザ認証方法で利用する各値</li>
 *  <ul><li>アプリケーションKEY (app_key)</li>
 *  <li>アプリケーションシークレット (app_secret)</li>
 *  <li>セグメントモード (segment_mode)</li></ul>
 * </ul>
 */
public class PushConfig implements Cloneable {

    /** デバッグレベル **/
    public enum DebugType {
        VERBOSE
        ,DEBUG
        ,INFO
        ,WARNING
        ,ERROR
    }

    /** デバッグレベル **/
    public DebugType debugType = DebugType.INFO;

    /** consumerUri */
    public String consumerUri = "";

    /** 認証タイプ **/
    public enum AuthType {
        /** 認証あり **/
        AUTH            // 0
        /** 認証なし **/
        ,NO_AUTH        // 1
        /** その他 **/
        ,OTHER_AUTH     // 2
    }

    /** 認証タイプ **/
    public AuthType authType = AuthType.AUTH;

    /** アプリケーションKEY (app_key) **/
    public String appKey = "";

    /** アプリケーションシークレット (app_secret) **/
    public String appSecret = "";

    /** 接続先のColo **/
    public enum ColoType {
        FIRST
        ,TNG
        ,GYAO
    }

    /** 接続先のColo **/
    public ColoType coloType = ColoType.FIRST;

    /** セグメントモード (segment_mode) **/
    public enum SegmentType {
        PROD
        ,MINIY
    }

    /** セグメントモード (segment_mode) **/
    public SegmentType segmentType = SegmentType.PROD;

    public int maxRetry = 100;

    /** デバッグ用タグ **/
    private static final String TAG = PushConfig.class.getSimpleName();

    /**
     * Shallow copy. Every field is an enum, a String or an int, so the copy shares no mutable
     * state with the original. Returns null only if cloning is refused, after logging the error.
     * PushManager.getConfig hands out this copy.
     */
    @Override
    public Object clone() {
        Object copy = null;
        try {
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.error(TAG, e.toString());
        }
        return copy;
    }
}
