package jp.co.weltalin.android.velvovik2.recognizer

import results.DetailResult
import results.NBestResult

/**
 * 音声認識APIのレスポンスを表した値クラス
 * @param result 最もスコアの高い認識結果
 * @param filteredResult フィルタリングされた最も信頼度の高い認識結果
 * @param nBestResults N-Best認識結果
 * @param isFinished 音声認識が終了したかどうか
 * @param isPhraseStarted 発話の開始を検出したかどうか
 * @param isPhraseEnded 発話の終了を検出したかどうか
 * @param detailResults 認識結果の単語ごとの詳細.
 */
data class RecognizeResult constructor(
    val result: String,
    val filteredResult: String?,
    val nBestResults: List<NBestResult>?,
    val isFinished: Boolean,
    val isPhraseStarted: Boolean,
    val isPhraseEnded: Boolean,
    val detailResults: List<DetailResult>?
)
