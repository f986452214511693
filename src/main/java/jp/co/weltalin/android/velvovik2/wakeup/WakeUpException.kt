/*
 * Maps the wake-up engine's integer error codes to unchecked exceptions, one subclass per known
 * code plus InternalException for the rest. Being sealed, a when over its subclasses can be
 * exhaustive. AssetExtractor also throws FileNotFoundException for any extraction failure, not
 * only a failed open.
 */
package jp.co.weltalin.android.velvovik2.wakeup

sealed class WakeUpException(cause: Throwable? = null) : RuntimeException(cause) {

    companion object {
        /**
         * ファクトリー
         * @param errorCode エラーコード
         * @param cause 例外
         * @return WakeUpException
         */
        fun create(errorCode: Int, cause: Throwable? = null): WakeUpException {
            // Codes -1 through -8 each get their own class; any other value, including 0 or a
            // positive code, gives InternalException. For example, create(-7) returns
            // ThresholdOutOfBoundsException with the given cause, which may be null.
            return when (errorCode) {
                -1 -> FileNotFoundException(cause)
                -2 -> InvalidModelFormatException(cause)
                -3 -> ModelLoadException(cause)
                -4 -> ModelNotLoadedException(cause)
                -5 -> ResetException(cause)
                -6 -> InputException(cause)
                -7 -> ThresholdOutOfBoundsException(cause)
                -8 -> ThresholdSetException(cause)
                else -> InternalException(cause)
            }
        }
    }

    /**
     * -1 : ファイルオープン失敗
     */
    class FileNotFoundException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -2 : モデル不正
     */
    class InvalidModelFormatException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -3 : モデルロード失敗
     */
    class ModelLoadException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -4 : 未ロード時に、モデルデータIDを指定せずに実行(モデル指定なしの場合のエラー)
     */
    class ModelNotLoadedException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -5 : リセット結果異常
     */
    class ResetException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -6 : ウェイクアップ入力処理异常(入力無効)
     */
    class InputException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -7 : 閾値範囲外エラー
     */
    class ThresholdOutOfBoundsException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * -8 : 閾値設定異常
     */
    class ThresholdSetException(cause: Throwable? = null) : WakeUpException(cause)

    /**
     * 不明
     */
    class InternalException(cause: Throwable? = null) : WakeUpException(cause)
}
