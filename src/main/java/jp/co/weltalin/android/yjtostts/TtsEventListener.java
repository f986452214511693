package jp.co.weltalin.android.yjtostts;

/**
 * 読み上げイベントを通知するリスナ。
 */
public interface TtsEventListener {

    /**
     * 初期化処理が終了したことを通知する。
     */
    void onInitializeFinish(Exception throwable);

    /**
     * 発声開始を通知する。
     */
    void onUtteranceStart(long timestamp, int id);

    /**
     * 発声終了を通知する。
     */
    void onUtteranceFinish(long timestamp);
}
