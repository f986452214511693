package jp.co.weltalin.android.velvovik2.recognizer.config

/**
 * 音声認識に使われるモデルを表す列挙型です。
 *
 * この列挙型で音声認識に使うモデルを切り替えられます。
 */
enum class RecognizeDomain {

    /**
     * ユーザの検索クエリを音声認識したモデルを利用します。
     */
    VoiceSearch,

    /**
     * ユーザとマシンの応答を音声認識したモデルを利用します。
     * 例：「３と１たす」「４つと１つを掛けて」「１に２足」
     */
    Dialogue,

    /**
     * カーナビの目的地検索の音声認識したモデルを利用します。
     * 例：「立川」「渋谷」
     */
    Carnavi
}
