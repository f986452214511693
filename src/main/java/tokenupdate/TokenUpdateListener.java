package tokenupdate;

/**
 * V2トークン移行完了時のコールバックを受け取るリスナーです。
 */
public interface TokenUpdateListener {
    /**
     * トークン更新処理の終了時に呼ばれます。
     *
     * @param isUpdated 更新処理の結果
     */
    void onTokenUpdated(Boolean isUpdated);
}
