/*
 * Gson maps a lot-check response body shaped as ResultSet, then Result, then CampaignId and LotCnt
 * onto these three nested immutable classes. Callers read values by chaining
 * getResultSet().getResult() and must handle null at each level, because a key missing from the
 * body leaves its field null.
 */
package jp.co.weltalin.android.apps.navi.domain.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * ロット確認APIのレスポンスボディ用JSONクラス
 */
public class CheckLotJson {

    @SerializedName("ResultSet")
    private final ResultSetJson mResultSet;

    /**
     * ロット確認APIのレスポンスボディ取得用JSONコンストラクタ
     * @param mResultSet ResultSet
     */
    public CheckLotJson(ResultSetJson mResultSet) {
        this.mResultSet = mResultSet;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

    /**
     * ResultのJSONクラス
     */
    public static class ResultJson {

        @SerializedName("CampaignId")
        private final String mCampaignId;
        /**
         * LotCnt is held as a String, unlike the int LotCount in GrantLotJson, so any numeric use
         * needs parsing by the caller.
         */
        @SerializedName("LotCnt")
        private final String mLotCnt;

        /**
         * ResultのJSONコンストラクタ
         * @param mCampaignId          キャンペーンID
         * @param mLotCnt              ロット数
         */
        public ResultJson(String mCampaignId, String mLotCnt) {
            this.mCampaignId = mCampaignId;
            this.mLotCnt = mLotCnt;
        }

        public String getCampaignId() {
            return mCampaignId;
        }

        public String getLotCnt() {
            return mLotCnt;
        }
    }

    /**
     * ResultSetのJSONクラス
     */
    public static class ResultSetJson {
        @SerializedName("Result")
        private final ResultJson mResult;

        /**
         *
         * @param mResult ロットの情報
         */
        public ResultSetJson(ResultJson mResult) {
            this.mResult = mResult;
        }

        public ResultJson getResult() {
            return mResult;
        }
    }
}
