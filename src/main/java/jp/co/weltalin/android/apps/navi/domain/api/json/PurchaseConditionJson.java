/*
 * Immutable Gson model of a purchase-condition API response. The top-level object keeps only
 * result, a ResultJson with a token, an expire time, an ext array and a list of DriveInfoJson
 * entries, each with a product, a start time and an end time. Gson maps JSON keys to fields
 * through SerializedName. Keys with no field, such as code and query_time in the sample, are
 * ignored. All three classes define value equality over every mapped field, with hashCode kept
 * consistent, so they behave correctly in sets and as map keys.
 */
package jp.co.weltalin.android.apps.navi.domain.api.json;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 購入条件API呼び出し レスポンス 格納用Json
 * {"code":200,"query_time":0.004,"result":
 * {"token":"xxxxxxxx",
 * "expire":1443136749,
 * "ext":["XXXXXX","CS","TG","ZZ"],
 * "driveinfo":[
 * {"product":"carinsurance",
 * "start_time":1443190432,
 * "end_time":1443190448}
 * ]}}
 */
public class PurchaseConditionJson {

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes instead of using instanceof means an instance of a subclass is never
        // equal to this class.
        if (o == null || PurchaseConditionJson.class != o.getClass()) {
            return false;
        }

        PurchaseConditionJson that = (PurchaseConditionJson) o;

        // Null-safe comparison: two objects whose result is null count as equal.
        if (mResultJson != null ? !mResultJson.equals(that.mResultJson) : that.mResultJson != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Returns the result's hash, or 0 when it is null, matching the null rule in equals.
        int result = mResultJson != null ? mResultJson.hashCode() : 0;
        return result;
    }

    /**
     * Holds the contents of the result object. The constructor sets the same four fields Gson
     * would fill.
     */
    public static class ResultJson {
        @SerializedName("token")
        private final String mToken;

        /**
         * Kept as the raw number from the JSON, with no conversion to a date.
         */
        @SerializedName("expire")
        private final long mExpire;

        /**
         * Left as a Gson JsonArray, so its elements stay untyped. Equality here relies on
         * JsonArray's own equals.
         */
        @SerializedName("ext")
        private final JsonArray mExt;

        @SerializedName("driveinfo")
        private final List<DriveInfoJson> mDriveInfoJsonList;

        public ResultJson(final String mToken, final long mExpire,
                          final JsonArray mExt, final List<DriveInfoJson> mDriveInfoJsonList) {
            this.mToken = mToken;
            this.mExpire = mExpire;
            this.mExt = mExt;
            this.mDriveInfoJsonList = mDriveInfoJsonList;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || ResultJson.class != o.getClass()) {
                return false;
            }

            ResultJson that = (ResultJson) o;

            // The primitive field is compared first, before the null-safe object comparisons.
            if (mExpire != that.mExpire) {
                return false;
            }
            if (mToken != null ? !mToken.equals(that.mToken) : that.mToken != null) {
                return false;
            }
            if (mExt != null ? !mExt.equals(that.mExt) : that.mExt != null) {
                return false;
            }
            // List equality is ordered and element by element through DriveInfoJson.equals, so the
            // same entries in a different order are unequal.
            if (mDriveInfoJsonList != null ? !mDriveInfoJsonList.equals(that.mDriveInfoJsonList)
                    : that.mDriveInfoJsonList != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = mToken != null ? mToken.hashCode() : 0;
            // Folds the 64-bit long into 32 bits by XOR-ing its high and low halves. For example,
            // 1443136749 has no high bits, so it is added as is, and int overflow simply wraps.
            result = 31 * result + (int) (mExpire ^ (mExpire >>> 32));
            result = 31 * result + (mExt != null ? mExt.hashCode() : 0);
            result = 31 * result + (mDriveInfoJsonList != null ? mDriveInfoJsonList.hashCode() : 0);
            return result;
        }

        public String getToken() {
            return mToken;
        }

        public long getExpire() {
            return mExpire;
        }

        public JsonArray getExt() {
            return mExt;
        }

        /**
         * Returns the held list itself, so a caller that changes it also changes this object's
         * equality and hash.
         */
        public List<DriveInfoJson> getDriveInfoJsonList() {
            return mDriveInfoJsonList;
        }
    }

    /**
     * One entry of the driveinfo array, with a product name and start and end times.
     */
    public static class DriveInfoJson {

        @SerializedName("product")
        private final String mProduct;

        /**
         * Both times are raw numbers from the JSON. Nothing here checks that the start time comes
         * before the end time.
         */
        @SerializedName("start_time")
        private final long mStartTime;

        @SerializedName("end_time")
        private final long mEndTime;

        public DriveInfoJson(final String mProduct, final long mStartTime, final long mEndTime) {
            this.mProduct = mProduct;
            this.mStartTime = mStartTime;
            this.mEndTime = mEndTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || DriveInfoJson.class != o.getClass()) {
                return false;
            }

            DriveInfoJson that = (DriveInfoJson) o;

            if (mStartTime != that.mStartTime) {
                return false;
            }
            if (mEndTime != that.mEndTime) {
                return false;
            }
            // The string is compared last, after the cheaper long comparisons.
            if (mProduct != null ? !mProduct.equals(that.mProduct) : that.mProduct != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = mProduct != null ? mProduct.hashCode() : 0;
            result = 31 * result + (int) (mStartTime ^ (mStartTime >>> 32));
            result = 31 * result + (int) (mEndTime ^ (mEndTime >>> 32));
            return result;
        }

        public String getProduct() {
            return mProduct;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getEndTime() {
            return mEndTime;
        }
    }

    /**
     * Maps the top-level result key. It stays null if the response has no result object.
     */
    @SerializedName("result")
    private final ResultJson mResultJson;

    public PurchaseConditionJson(final ResultJson mResultJson) {
        super();
        this.mResultJson = mResultJson;
    }

    public ResultJson getResultJson() {
        return mResultJson;
    }
}
