package jp.co.weltalin.yconnect.sso;

import android.webkit.SslErrorHandler;

/**
 * WebViewのSSLエラー発生時のポリシー
 */
public class SslErrorPolicy {
    /**
     * SSLエラーの発生する証明書を無視するかどうかを判定する。
     * @param handler SSLのエラー判定
     * @return 無視する場合はtrue、以外はfalse
     */
    public static boolean isSslErrorIgnored(SslErrorHandler handler) {
        // Always false: no SSL error is ever ignored.
        return false;
    }
}
