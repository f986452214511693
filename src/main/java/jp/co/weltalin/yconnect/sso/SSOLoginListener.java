package jp.co.weltalin.yconnect.sso;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.ult.UltLinkData;

/**
 * SSOログインイベントリスナ
 */
public interface SSOLoginListener extends EventListener {

    /**
     * ログイン成功時に呼ばれる
     */
    void onLoginSuccess(String yid, String refreshToken, String idToken);

    void onLoginStarted();

    /**
     * ログアウト成功時に呼ばれる
     */
    void onLogoutComplete();

    /**
     * ローディング表示・非表示が切り替わった場合に呼ばれる
     * @param isLoading ローディング表示をする場合にはtrue、非表示にする場合にはfalse
     */
    void onLoadingChanged(boolean isLoading);

    /**
     * 計測情報にデータが格納された時に呼ばれる
     * @param pixelEnl Pixel要素
     * @param linkDataList Link要素
     */
    void onUltDataReady(Map<String, String> pixelEnl, List<UltLinkData> linkDataList);

    /**
     * ログイン種類を通知する
     * @param type ログイン種類
     */
    void onLoginTypeSelected(SSOLoginTypeDetail type);

    /**
     * The only method with a default body, so implementers may leave it out.
     * SSOLoginListenerAdapter keeps this default.
     */
    default void onLoginTypeStart(SSOLoginTypeDetail type) {
    }

    void onLoginTypeResult(SSOLoginTypeDetail type, String result);

    void onSwitchAccountStart();

    void onSwitchAccountError(SwitchAccountError error);

    /**
     * ログイン画面をキャンセルした場合に呼ばれる
     */
    void onCancel();

    /**
     * 通知イベントを計測する
     * @param eventName 計測イベント名
     * @param attributes 計測パラメータ
     */
    void onEventTracked(String eventName, Map<String, String> attributes);

    /**
     * Called when a tracked link is clicked, with its section, link name and position.
     */
    void onUltClick(String sec, String slk, String pos);

    /**
     * Activityを終了する
     */
    void onFinish();

    boolean shouldOverrideUrl(String url, boolean isSSOUrl);

    void onIssueCookieError(IssueCookieError error);

    void onZeroTapStart();

    void onRetry();

    void onDialogShown();
}
