/*
 * Gson maps a lot-grant error body, an Error object carrying Code and Message strings, onto this
 * wrapper and its nested ErrorJson. Callers reach the values through getError(), which is null
 * when the body has no Error key.
 */
package jp.co.weltalin.android.apps.navi.domain.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * ロット付与APIのエラーレスポンスボディ用JSONクラス
 */
public class GrantLotErrorJson {

    @SerializedName("Error")
    private final ErrorJson mError;

    /**
     * ロット付与APIのエラーレスポンスボディ取得用JSONコンストラクタ
     * @param mError Error
     */
    public GrantLotErrorJson(ErrorJson mError) {
        this.mError = mError;
    }

    public ErrorJson getError() {
        return mError;
    }

    /**
     * ErrorのJSONクラス
     */
    public static class ErrorJson {
        /**
         * Code is kept as a String, so checks against expected codes must use string equality.
         */
        @SerializedName("Code")
        private final String mCode;
        @SerializedName("Message")
        private final String mMessage;

        /**
         * ErrorのJSONコンストラクタ
         * @param mCode        エラーコード
         * @param mMessage     エラーメッセージ
         */
        public ErrorJson(String mCode, String mMessage) {
            this.mCode = mCode;
            this.mMessage = mMessage;
        }

        public String getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
