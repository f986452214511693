/*
 * Shows the login promotion page. onCreate reports a ULT view, applies the light status bar
 * setting from the extras on API 23 and up, builds the page HTML from the same extras and loads it
 * into a WebView. The page signals taps through JavaScript alert() with the text login or skip.
 * The first tap sends a ULT click and either starts the promotion login with request code 1000 or
 * closes the screen, and a return from that request closes it too. The display time is saved to
 * AppLoginDataStore.
 */
package jp.co.weltalin.yconnect.sso;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.weltalin.yconnect.YJLoginManager;
import jp.co.weltalin.yconnect.core.ult.UltLinkData;
import jp.co.weltalin.yconnect.core.ult.YConnectUlt;
import jp.co.weltalin.yconnect.data.util.LoginDataUtil;
import jp.co.weltalin.yconnect.sdk.R;

import app.network2.HtmlTemplate;
import statusbar.StatusBarColorHelper;
import app.util.Logger;

/**
 * プロモーションページ表示Activity
 */
public class ShowPromotionViewActivity extends Activity {

    private static final String logTag = ShowPromotionViewActivity.class.getSimpleName();
    private YJLoginManager loginManager;
    private String promotionUrl;
    private WebView webView;
    /**
     * Set by the first login or skip tap and never reset, so later taps still confirm their alert
     * but do nothing else.
     */
    private boolean processingClickEvent = false;
    private String statusBarColor;

    /**
     * ViewのClick時にALT_CLICKを送信
     */
    private void setAltClickBySection(String service, String section) {

        // 通知先を取得出来なかった場合はAltTag送信できない．
        if(loginManager.getNotification() == null){
            return;
        }

        // Position is always "0". The section and link names match those declared in setAltView.
        loginManager.getNotification().sendUltClick(service, section, "0");
    }

    /**
     * ViewのVisible時にALT_VIEWを送信
     */
    private void setAltView() {
        // 通知先を取得出来なかった場合はAltTag送信できない．
        if (loginManager.getNotification() == null) {
            return;
        }

        // ピクセルENLを作る
        HashMap<String, String> pixelEnl = YConnectUlt.buildViewParams("promotion", YJLoginManager.hasValidToken(this));

        // HREF情報を作る
        List<UltLinkData> linkDataList = new ArrayList<UltLinkData>();

        // nav
        UltLinkData navLinkData = new UltLinkData("nav");
        // The view event declares two link groups, nav with skip and contents with login, each at
        // position 0, matching the two clicks the page can send.
        navLinkData.addLink("skip", "0");
        linkDataList.add(navLinkData);

        // contents
        UltLinkData contentsLinkData = new UltLinkData("contents");
        contentsLinkData.addLink("login", "0");
        linkDataList.add(contentsLinkData);

        // altTag送信
        loginManager.getNotification().sendUltLinks(pixelEnl, linkDataList);

    }

    /**
     * ログインを起動
     */
    private void launchLogin() {
        // ログインを起動
        YJLoginManager.getInstance().startPromotionLogin(this, 1000);
    }

    /**
     * WebViewを表示
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupWebView() {

        // 描画するWebViewClientを生成
        WebViewClient cl = new WebViewClient();


        // WebViewの初期化
        webView = (WebView) findViewById(R.id.t);
        // The layout must contain the WebView; without it the screen closes and nothing is loaded
        // or recorded.
        if(webView == null){
            Logger.error(logTag, "webView is null");
            finish();
            return;
        }
        LoginDataUtil.configureWebView(webView,true);

        // キャッシュを削除する
        webView.clearCache(true);
        // スクロールバーをコンテンツ内に重ねて表示する
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // WebViewにWebViewClientをセット
        webView.setWebViewClient(cl);
        // alert() is the page's channel back to native code, and the alert text names the button
        // that was tapped.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(
            WebView view, String url, String message, JsResult result) {

                Logger.debug(logTag,"onJsAlert:"+message);

                // Any text other than login or skip is logged and confirmed with no other effect.
                if(message.equals("login")){
                    // ログインボタンがタップされた
                    if( !processingClickEvent ) {
                        // 二重処理を防ぐ
                        processingClickEvent = true;
                        // ALT_CLICKを発行
                        setAltClickBySection("contents", "login");
                        // ログインを起動
                        launchLogin();
                    }

                } else if(message.equals("skip")){
                    // スキップボタンがタップされた
                    if( !processingClickEvent ) {
                        // 二重処理を防ぐ
                        processingClickEvent = true;
                        // ALT_CLICKを発行
                        setAltClickBySection("nav", "skip");
                        // プロモーションページを終了
                        finishPromotion();
                    }
                }

                // ここでTrueを返すと読み込み中にDialogが出ない．
                result.confirm();
                // Because the JsResult is confirmed and true is returned, no alert dialog is shown
                // and the page's alert() returns at once.
                return true;
            }
        });

        // WEBVIEWの一時停止は解除
        webView.resumeTimers();
        // JavaScriptを有効にする
        webView.getSettings().setJavaScriptEnabled(true);
        // ページの読み込み
        webView.loadDataWithBaseURL("file:///android_asset/",promotionUrl,"text/html","utf-8",null);

        // プロモーションダイアログの表示時刻をローカルに記録
        AppLoginDataStore dataStore = new AppLoginDataStore(getApplicationContext());
        // Recorded only after the page load has been requested, as epoch milliseconds in decimal
        // text.
        String currentTime = String.valueOf(System.currentTimeMillis());
        Logger.debug(logTag,"currentTime : "+ currentTime);
        dataStore.setPromotionDialogTime(currentTime);
    }

    /**
     * プロモーション画面を終了する
     */
    private void finishPromotion() {
        finish();
    }

    /**
     * onActivityResult
     * 1000:ログインからの戻りの場合はActivityを終了
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code from request 1000, success or cancel, closes the promotion; other
        // request codes are ignored.
        switch (requestCode) {
            case 1000:
                finish();
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト定義ファイルを読み込む
        setContentView(R.layout.k);

        // ステータスバーのカラーコード取得
        statusBarColor = getIntent().getStringExtra("StatusBarColor");

        // Needed before setAltView, which reads the notification target from it.
        loginManager  = YJLoginManager.getInstance();

        // 表示を通知
        setAltView();

        Logger.info(logTag, "Request promotion login.");

        // The extras feed both the view customisation and the HTML template.
        Bundle params = getIntent().getExtras();

        // The light status bar flag exists from API 23, so older devices skip the icon colour
        // setting.
        if(Build.VERSION.SDK_INT >= 23) {
            // viewのカスタマイズ情報を取得する
            CustomizeViewInfo viewInfo = (CustomizeViewInfo) params.getSerializable("customViewInfo");

            // カスタマイズがなければデフォルト値を使用する
            if (viewInfo == null) {
                viewInfo = new CustomizeViewInfo();
                Logger.info(logTag, "Uncustomized view.");
            }

            // ステータスバーアイコンの前景色をカスタマイズ
            int navigationBarSetting = getWindow().getDecorView().getSystemUiVisibility();
            // Only that one bit of the existing system UI flags is set or cleared; the other bits
            // are kept.
            if (viewInfo.isLightStatusBar()) {
                // 明るい色の場合はSYSTEM_UI_FLAG_LIGHT_STATUS_BARを設定(アイコンは濃い色に)
                navigationBarSetting |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                navigationBarSetting &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(navigationBarSetting);
        }

        // 表示するHTMLを生成し、promotionUrlに格納する
        try {
            // The returned HTML is loaded as data with the app's asset folder as base, so relative
            // references in it resolve to app assets. On IOException the screen closes and no
            // WebView is set up.
            promotionUrl = HtmlTemplate.buildLoginHtml(
                    getApplicationContext(),
                    params);
            // WebViewをセットアップ
            setupWebView();
        } catch (IOException e) {
            finish();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // ステータスバーの色を変更する
        if (statusBarColor != null && !(statusBarColor.isEmpty())) {
            StatusBarColorHelper helper = new StatusBarColorHelper(this, statusBarColor);
            helper.apply();
        }

        // WebViewのタイマーを再開する
        if(webView != null){
            // resumeTimers affects every WebView in the process, not only this one.
            webView.resumeTimers();
        }
    }

}
