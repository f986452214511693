package http;

/**
 * HttpRequestExecutor calls these stages in declaration order, from logStart through
 * closeConnection, then toResponse; a null from openConnection stops the run there.
 */
public interface RequestStages {

    /**
     * Added to 8 when masking the Authorization header, giving an offset of 15.
     */
    int KEY_OFFSET = 7;

    /**
     * 開始ログを出力します
     */
    void logStart();

    /**
     * コネクションを開きます
     *
     * @return URL
     */
    String openConnection();

    /**
     * リクエスト ヘッダーをセットします
     */
    void setRequestHeaders();

    /**
     * コネクションを設定します
     */
    void configure();

    /**
     * リクエストボディをセットします
     */
    void writeBody();

    /**
     * リクエストを送ります
     */
    void request();

    /**
     * ステータスコードを取得します
     *
     * @return ステータスコード
     */
    int getResponseCode();

    /**
     * ステータスメッセージを取得します
     *
     * @return ステータスメッセージ
     */
    String getResponseMessage();

    /**
     * レスポンスヘッダーを読み込みます
     */
    void readHeaders();

    /**
     * レスポンスボディを読み込みます
     *
     * @return レスポンスボディ
     */
    String readBody();

    /**
     * コネクションを切断します
     */
    void closeConnection();

    /**
     * レスポンスを生成します
     *
     * @return レスポンス
     */
    HttpResponse2 toResponse();
}
