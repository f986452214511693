package jp.co.weltalin.android.velvovik2.recognizer

/**
 * AudioRecognizerを利用するアプリケーションの情報です.
 * @param name アプリケーション名
 * @param version アプリケーションバージョン
 */
data class ApplicationData(val name: String, val version: String)
