package jp.co.weltalin.approach;

import java.util.Map;

/**
 * {@link jp.co.weltalin.approach.Approach Approach}メインロジックの
 * 実行に必要なオプションを格納します。
 *
 */
public class ApproachParam {

    private String mDoneUrl = null;
    private String mTag = null;
    private String mAction = null;
    private Map<String, String> mOptParams = null;
    private String mCampaignCode = null;
    private Map<String, String> mCustomLog = null;
    private CacheControl mCacheControl = null;
    private int mCacheExpireSec = 0;

    public ApproachParam() {
    }

    /**
     * {@code Approach} に渡すオプションを作成します。
     * @param cacheControl CacheControl情報を指定
     */
    public ApproachParam(CacheControl cacheControl) {
        this(null, null,
                null, null,
                null, null, cacheControl, 0);
    }

    /**
     * {@code Approach} に渡すオプションを作成します。
     * @param doneUrl 遷移成功時または処理未定義時に起動するURL
     * @param tag URLを呼び分けるための処理識別子
     * @param action Approachサーバに渡す行動タイプ（一般的なアプリでは{@code null}で問題ありません）
     * @param optParams アプリの変数を引数として渡す名前付き配列（一般的なアプリでは{@code null}で問題ありません）
     */
    public ApproachParam(String doneUrl, String tag, String action,
                         Map<String, String> optParams) {
        this(doneUrl, tag, action, optParams,
                null, null, null, 0);
    }

    /**
     * {@code Approach} に渡すオプションを作成します。
     * 広告ネットワーク経由でのアプリダウンロードのとき、ダウンロード元のキャンペーンコードとログを渡します。
     * @param doneUrl 遷移成功時または処理未定義時に起動するURL
     * @param tag URLを呼び分けるための処理識別子
     * @param action Approachサーバに渡す行動タイプ（一般的なアプリでは{@code null}で問題ありません）
     * @param optParams アプリの変数を引数として渡す名前付き配列（一般的なアプリでは{@code null}で問題ありません）
     * @param campaignCode 広告ネットワーク経由でのアプリダウンロードのとき渡すキャンペーンコード
     * @param customLog 広告ネットワーク経由でのアプリダウンロードのとき渡すログ情報
     */
    public ApproachParam(String doneUrl, String tag, String action,
                         Map<String, String> optParams, String campaignCode, Map<String, String> customLog) {
        this(doneUrl, tag, action, optParams,
                campaignCode, customLog, null, 0);
    }

    /**
     * {@code Approach} に渡すオプションを作成します。
     * 広告ネットワーク経由でのアプリダウンロードのとき、ダウンロード元のキャンペーンコードとログと、
     * CacheControl情報・キャッシュの有効期限を渡します。
     * @param doneUrl 遷移成功時または処理未定義時に起動するURL
     * @param tag URLを呼び分けるための処理識別子
     * @param action Approachサーバに渡す行動タイプ（一般的なアプリでは{@code null}で問題ありません）
     * @param optParams アプリの変数を引数として渡す名前付き配列（一般的なアプリでは{@code null}で問題ありません）
     * @param campaignCode 広告ネットワーク経由でのアプリダウンロードのとき渡すキャンペーンコード
     * @param customLog 広告ネットワーク経由でのアプリダウンロードのとき渡すログ情報
     * @param cacheControl CacheControl情報を指定
     * @param cacheExpireSec キャッシュの有効期限を秒単位で指定
     */
    public ApproachParam(String doneUrl, String tag, String action,
                         Map<String, String> optParams, String campaignCode, Map<String, String> customLog,
                         CacheControl cacheControl, int cacheExpireSec) {
        this.mDoneUrl = doneUrl;
        this.mTag = tag;
        this.mAction = action;
        this.mOptParams = optParams;
        this.mCampaignCode = campaignCode;
        this.mCustomLog = customLog;
        this.mCacheControl = cacheControl;
        this.mCacheExpireSec = cacheExpireSec;
    }

    /**
     * @return 遷移成功時または処理未定義時に起動するURLを返します。
     */
    public String getDoneUrl() {
        return mDoneUrl;
    }

    /**
     * @return 処理識別子を返します。
     */
    public String getTag() {
        return mTag;
    }

    /**
     * @return Approachサーバに渡す行動タイプ（一般的なアプリでは{@code null}で問題ありません）を返します。
     */
    public String getAction() {
        return mAction;
    }

    /**
     * @return アプリの変数を格納した配列を返します。
     */
    public Map<String, String> getOptParams() {
        return mOptParams;
    }

    /**
     * @return 広告ネットワーク経由でのアプリダウンロードのとき渡すキャンペーンコードを返します。
     */
    public String getCampaignCode() {
        return mCampaignCode;
    }

    /**
     * @return 広告ネットワーク経由でのアプリダウンロードのとき渡すログ情報を返します。
     */
    public Map<String, String> getCustomLog() {
        return mCustomLog;
    }

    /**
     * @return CacheControl情報を返します。
     */
    public CacheControl getCacheControl() {
        return mCacheControl;
    }

    /**
     * @return キャッシュの有効期限を秒単位で返します。
     */
    public int getCacheExpireSec() {
        return mCacheExpireSec;
    }

    public enum CacheControl {

        // 常にキャッシュを利用します
        FORCE_CACHE,
        // 必要に応じてキャッシュを利用します
        USE_CACHE,
        // 必ずネットワークに接続します
        FORCE_NETWORK
    }
}
