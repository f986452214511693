package jp.co.weltalin.android.appnativeemg.appnativeemg.exception

/**
 * The constructor is private, so every instance comes from one of the factory functions below. The
 * code tells callers which kind of failure it is.
 */
class EmgException private constructor(val code: Code, message: String?, cause: Throwable?) : Exception(message, cause) {
    companion object {
        /**
         * 通信エラーの場合の EmgException を生成して返却します
         *
         * @param statusCode ステータスコード
         * @param cause      原因
         * @return statusCode が異常な場合に発生する EmgException
         */
        fun networkError(statusCode: Int, cause: Throwable?): EmgException {
            return EmgException(
                Code.NETWORK,
                "通信に失敗しました HTTP status: " + statusCode,
                cause
            )
        }

        /**
         * JSON フォーマットエラーの場合の EmgException を生成して返却します
         *
         * @param json JSON 文字列
         * @param e    原因
         * @return JSON フォーマットが異常な場合に発生する EmgException
         */
        fun formatError(json: String, e: Throwable): EmgException {
            // The message embeds the whole input text, so the message grows with the size of the
            // JSON.
            return EmgException(
                Code.FORMAT,
                "JSONの形式が不正です: $json",
                e
            )
        }

        /**
         * 原因が分からない場合に発生する EmgException を生成して返却します
         *
         * @param e 原因
         * @return 原因不明な場合の EmgException
         */
        fun unknownError(e: Throwable): EmgException {
            return EmgException(
                Code.UNKNOWN,
                "原因不明のエラーが発生しました",
                e
            )
        }

        /**
         * 開発版でしか利用しない機能の場合に発生する EmgException を生成して返却します
         *
         * @return リリース版で利用された場合の EmgException
         */
        fun developOnlyError(): EmgException {
            // No cause is attached, so getCause() is null for this code.
            return EmgException(
                Code.DEVELOP,
                "リリース版では利用できない機能です",
                null
            )
        }
    }

    enum class Code {
        NETWORK,
        FORMAT,
        DEVELOP,
        UNKNOWN
    }
}
