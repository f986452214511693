/*
 * Gson maps a response body under the "result" key onto ResultJson, which carries a token, its
 * expiry, an ext array kept as raw Gson JSON, and a list of DriveInfoJson entries, each holding a
 * product name with start and end times. Every class overrides equals and hashCode over all of its
 * fields, treating two nulls as equal, so two parsed responses compare by content and the
 * top-level object can be compared or hashed as one value. The long fields are folded into hash
 * codes the same way Long.hashCode does it.
 */
package jp.co.weltalin.android.apps.navi.domain.api.json;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level wrapper whose equals and hashCode delegate entirely to its single ResultJson field.
 */
public class JarticConditionJson {

    @SerializedName("result")
    private final ResultJson mResultJson;

    /**
     * JarticConditionJsonクラスのコンストラクタ
     * @param mResultJson ResultJson
     */
    public JarticConditionJson(ResultJson mResultJson) {
        this.mResultJson = mResultJson;
    }

    public ResultJson getResultJson() {
        return mResultJson;
    }

    /**
     * DriveInfoJsonのJsonクラス
     */
    public static class DriveInfoJson {

        /** プロダクト */
        @SerializedName("product")
        private final String mProduct;
        /** 開始時刻 */
        @SerializedName("start_time")
        private final long mStartTime;
        /** 終了時刻 */
        @SerializedName("end_time")
        private final long mEndTime;

        /**
         * DriveInfoJsonのJsonクラスコンストラクタ
         * @param mProduct   プロダクト
         * @param mStartTime 開始時刻
         * @param mEndTime   終了時刻
         */
        public DriveInfoJson(String mProduct, long mStartTime, long mEndTime) {
            this.mProduct = mProduct;
            this.mStartTime = mStartTime;
            this.mEndTime = mEndTime;
        }

        /** プロダクトを取得する */
        public String getProduct() {
            return mProduct;
        }

        /** 開始時刻を取得する */
        public long getStartTime() {
            return mStartTime;
        }

        /** 終了時刻を取得する */
        public long getEndTime() {
            return mEndTime;
        }

        /**
         * Compares the two long times first and the product last; a null product equals only
         * another null product.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DriveInfoJson that = (DriveInfoJson) o;

            if (mStartTime != that.mStartTime) return false;
            if (mEndTime != that.mEndTime) return false;
            // The negated ternary reads as: the products are equal, or both are null.
            return !(mProduct != null ? !mProduct.equals(that.mProduct) : that.mProduct != null);

        }

        /**
         * Folds each long into 32 bits by XOR-ing its high and low halves, then mixes with factor
         * 31. Example: a null product gives 0, start 5 gives 31*0+5=5, end 7 gives 31*5+7=162; a
         * start of 0x100000001 folds to 0 because both halves are 1.
         */
        @Override
        public int hashCode() {
            int result = mProduct != null ? mProduct.hashCode() : 0;
            result = 31 * result + (int) (mStartTime ^ (mStartTime >>> 32));
            result = 31 * result + (int) (mEndTime ^ (mEndTime >>> 32));
            return result;
        }
    }

    /**
     * ResultJsonのJsonクラス
     */
    public static class ResultJson {

        /** トークン */
        @SerializedName("token")
        private final String mToken;

        /** トークンの有効期限 */
        @SerializedName("expire")
        private final long mExpire;

        /** 拡張データ */
        @SerializedName("ext")
        private final JsonArray mExt;

        /** DriveInfoJsonのリスト */
        @SerializedName("driveinfo")
        private final List<DriveInfoJson> mDriveInfoJsonList;

        /**
         * ResultJsonのコンストラクタ
         * @param mToken              トークン
         * @param mExpire             トークン有効期限
         * @param mExt                拡張データ
         * @param mDriveInfoJsonList  DriveInfoJsonのリスト
         */
        public ResultJson(String mToken, long mExpire, JsonArray mExt, List<DriveInfoJson> mDriveInfoJsonList) {
            this.mToken = mToken;
            this.mExpire = mExpire;
            this.mExt = mExt;
            this.mDriveInfoJsonList = mDriveInfoJsonList;
        }

        /** トークンを取得する */
        public String getToken() {
            return mToken;
        }

        /** トークン有効期限を取得する */
        public long getExpire() {
            return mExpire;
        }

        /** 拡張データを取得する */
        public JsonArray getExt() {
            return mExt;
        }

        /** DriveInfoJsonのリストを取得する */
        public List<DriveInfoJson> getDriveInfoJsonList() {
            return mDriveInfoJsonList;
        }

        /**
         * Equality needs an equal expire, token, ext array and drive-info list; the list check is
         * List.equals, so order matters and each entry goes through DriveInfoJson.equals, while
         * ext uses JsonArray.equals, which compares elements.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultJson that = (ResultJson) o;

            if (mExpire != that.mExpire) return false;
            if (mToken != null ? !mToken.equals(that.mToken) : that.mToken != null) return false;
            if (mExt != null ? !mExt.equals(that.mExt) : that.mExt != null) return false;
            return !(mDriveInfoJsonList != null ? !mDriveInfoJsonList.equals(that.mDriveInfoJsonList) : that.mDriveInfoJsonList != null);

        }

        /**
         * Combines token, expire (folded as in DriveInfoJson), ext and the list in that order with
         * factor 31; null fields add 0, matching the null handling in equals.
         */
        @Override
        public int hashCode() {
            int result = mToken != null ? mToken.hashCode() : 0;
            result = 31 * result + (int) (mExpire ^ (mExpire >>> 32));
            result = 31 * result + (mExt != null ? mExt.hashCode() : 0);
            result = 31 * result + (mDriveInfoJsonList != null ? mDriveInfoJsonList.hashCode() : 0);
            return result;
        }
    }

    /**
     * Zero when ResultJson is null, otherwise exactly the nested hash, so it stays consistent with
     * equals below.
     */
    @Override
    public int hashCode() {
        return mResultJson != null ? mResultJson.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JarticConditionJson that = (JarticConditionJson) o;

        return mResultJson != null ? mResultJson.equals(that.mResultJson) : that.mResultJson == null;

    }
}
