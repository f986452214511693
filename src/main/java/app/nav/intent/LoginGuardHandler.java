package app.nav.intent;

import android.content.Intent;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;

/**
 * Handler of the scheme yjcarnavi://mycar: opens the my-car page, which asks for sign-in itself,
 * in the app's web view (as the deferred deep link of the same URL does).
 */
class LoginGuardHandler extends UrlSchemeHandler {
    LoginGuardHandler(Intent intent) {
        super(intent);
    }

    @Override
    public void handle(MainActivity activity) {
        activity.openWebView(WebViewType.STANDARD, 0, "マイカーページ", activity.getString(R.string.txt_url_scheme_path));
        activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW);
    }
}
