/*
 * Tells apart the two WebView kinds a screen can open; neither constant carries extra data.
 */
package jp.co.weltalin.android.apps.navi.constant.enums;

public enum  WebViewType {

    /**
     * 道路交通情報を表示するためのWebView
     */
    ROADWAY,
    /**
     * 標準のWebView
     */
    STANDARD;
}
