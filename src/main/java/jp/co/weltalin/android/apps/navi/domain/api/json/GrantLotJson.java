/*
 * Gson maps a successful lot-grant response body onto three nested immutable classes: the wrapper
 * holds ResultSet, which carries a status Code beside a Result with the campaign ID, lot ID and
 * lot count. Callers chain getResultSet().getResult(), and each level is null when its key is
 * absent from the body.
 */
package jp.co.weltalin.android.apps.navi.domain.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * ロット付与APIのレスポンスボディ用JSONクラス
 */
public class GrantLotJson {

    @SerializedName("ResultSet")
    private final ResultSetJson mResultSet;

    /**
     * ロット付与APIのレスポンスボディ取得用JSONコンストラクタ
     * @param mResultSet ResultSet
     */
    public GrantLotJson(ResultSetJson mResultSet) {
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
        @SerializedName("LotId")
        private final String mLotId;
        /**
         * LotCount is a primitive int, so an absent key reads as 0 rather than null, and a value
         * Gson cannot read as an integer makes parsing fail.
         */
        @SerializedName("LotCount")
        private final int mLotCount;

        /**
         * ResultのJSONコンストラクタ
         * @param mCampaignId          キャンペーンID
         * @param mLotId               ロットのID
         * @param mLotCount            ロットの数
         */
        public ResultJson(String mCampaignId, String mLotId, int mLotCount) {
            this.mCampaignId = mCampaignId;
            this.mLotId = mLotId;
            this.mLotCount = mLotCount;
        }

        public String getCampaignId() {
            return mCampaignId;
        }

        public int getLotCount() {
            return mLotCount;
        }

        public String getLotId() {
            return mLotId;
        }
    }

    /**
     * ResultSetのJSONクラス
     */
    public static class ResultSetJson {
        /**
         * Code sits on ResultSet, not inside Result, so it can still be read when Result is null.
         */
        @SerializedName("Code")
        private final String mCode;
        @SerializedName("Result")
        private final ResultJson mResult;

        /**
         *
         * @param mCode         コード
         * @param mResult       ロットの情報
         */
        public ResultSetJson(String mCode, ResultJson mResult) {
            this.mCode = mCode;
            this.mResult = mResult;
        }

        public String getCode() {
        	return mCode;
        }

        public ResultJson getResult() {
            return mResult;
        }
    }
}
