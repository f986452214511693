/*
 * Callers branch on the two subclasses to get either the data or the exception.
 */
package jp.co.weltalin.android.haas.core.model

/**
 * 処理結果を表すクラス
 */
sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    /**
     * Typing Error as Result<Nothing> lets one Error value stand for a failure of any Result type.
     */
    data class Error(val exception: Exception) : Result<Nothing>()
}
