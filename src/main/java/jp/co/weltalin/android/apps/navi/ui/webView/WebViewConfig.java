/*
 * Holds the view type, URL and title of a web view screen in public final fields that the
 * constructor sets once.
 */
package jp.co.weltalin.android.apps.navi.ui.webView;

import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;

public class WebViewConfig {

    public final WebViewType viewType;
    public final String url;
    public final String title;

    public WebViewConfig(WebViewType type, int titleResId, String url, String title) {
        this.viewType = type;
        this.url = url;
        this.title = title;
    }
}
