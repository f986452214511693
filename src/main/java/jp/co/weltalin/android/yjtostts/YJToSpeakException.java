package jp.co.weltalin.android.yjtostts;

/**
 *YJToSpeak関連クラスがスローする例外。
 */
public class YJToSpeakException extends Exception {

    /**
     * Error code. The throws shown in this package all pass 0, the failed handle value.
     */
    private int m_errCode = 0;

    /**
     * コンストラクタ。<br>
     * @param errCode エラーを表すエラーコード
     */
    YJToSpeakException(int errCode) {
        m_errCode = errCode;
    }

    /**
     * エラーコードを取得します。
     * @return エラーコード
     */
    public final int getErrorCode() {
        return m_errCode;
    }
}
