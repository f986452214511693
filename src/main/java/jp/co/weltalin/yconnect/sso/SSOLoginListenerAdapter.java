/*
 * No-op implementation of SSOLoginListener, so a subclass overrides only the events it needs.
 * Every method here does nothing and shouldOverrideUrl returns false. onLoginTypeStart keeps the
 * interface's empty default.
 */
package jp.co.weltalin.yconnect.sso;

import java.util.List;
import java.util.Map;

import jp.co.weltalin.yconnect.core.ult.UltLinkData;

public class SSOLoginListenerAdapter implements SSOLoginListener {

    @Override
    public void onLoginSuccess(String yid, String accessToken, String idToken) {
        // 処理なし
    }

    @Override
    public void onLoginStarted() {
        // 処理なし
    }

    @Override
    public void onLogoutComplete() {
        // 処理なし
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // 処理なし
    }

    @Override
    public void onUltDataReady(Map<String, String> pixelEnl, List<UltLinkData> linkDataList) {
        // 処理なし
    }

    @Override
    public void onLoginTypeSelected(SSOLoginTypeDetail type) {
        // 処理なし
    }

    @Override
    public void onSwitchAccountStart() {
        // 処理なし
    }

    @Override
    public void onCancel() {
        // 処理なし
    }

    @Override
    public void onFinish() {
        // 処理なし
    }

    @Override
    public boolean shouldOverrideUrl(String url, boolean jumpUrl) {
        // 処理なし
        return false;
    }

    @Override
    public void onZeroTapStart() {
        // 処理なし
    }

    @Override
    public void onRetry() {
        // 処理なし
    }

    @Override
    public void onEventTracked(String eventName, Map<String, String> attributes) {
        // 処理なし
    }

    @Override
    public void onUltClick(String sec, String slk, String pos) {
        // 処理なし
    }

    @Override
    public void onSwitchAccountError(SwitchAccountError error) {
        // 処理なし
    }

    @Override
    public void onDialogShown() {
        // 処理なし
    }

    @Override
    public void onLoginTypeResult(SSOLoginTypeDetail type, String result) {
        // 処理なし
    }

    @Override
    public void onIssueCookieError(IssueCookieError error) {

    }
}
