package jp.co.weltalin.android.apps.navi.ui.webView;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import jp.co.weltalin.android.apps.navi.MainActivity;
import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType;
import jp.co.weltalin.android.apps.navi.shortcut.ShortcutSuccessReceiver;
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment;

/**
 * The screen (UIFragmentType.COMMON_WEB_VIEW) that shows a web page inside the app: the page that
 * MainActivity was given last (setupWebView / openWebView / setWebViewContent / prepareWebView),
 * with its title. The road traffic page (WebViewType.ROADWAY) can be put on the home screen as a
 * shortcut, after ShortcutConfirmDialogFragment asks.
 */
public class CommonWebViewFragment extends AbstractUIFragment {

    /** Id of the home-screen shortcut to the road traffic page. */
    static final String ROADWAY_SHORTCUT_ID = "roadway_web";
    /** The app's URL that the road traffic shortcut opens (HighwayMapIntentHandler answers it). */
    static final String ROADWAY_SHORTCUT_URI = "yjcarnavi://highwaymap/";

    private WebView mWebView;
    private WebViewConfig mConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_web_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = getMainActivity();
        mConfig = activity != null ? activity.getWebViewInfo() : null;

        TextView title = view.findViewById(R.id.common_web_view_title);
        view.findViewById(R.id.common_web_view_back).setOnClickListener(v -> onBackPressed());
        View shortcut = view.findViewById(R.id.common_web_view_shortcut);
        boolean roadway = mConfig != null && mConfig.viewType == WebViewType.ROADWAY;
        shortcut.setVisibility(roadway ? View.VISIBLE : View.GONE);
        shortcut.setOnClickListener(v -> showShortcutConfirmDialog());

        mWebView = view.findViewById(R.id.common_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // A page without a title of its own shows the one it was opened with.
                if (mConfig == null || TextUtils.isEmpty(mConfig.title)) {
                    title.setText(webView.getTitle());
                }
            }
        });
        if (mConfig != null) {
            title.setText(mConfig.title);
            if (!TextUtils.isEmpty(mConfig.url)) {
                mWebView.loadUrl(mConfig.url);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * Goes back in the page's history first, then to the screen before this one.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        MainActivity activity = getMainActivity();
        if (activity != null) {
            activity.popFragment();
        }
    }

    private void showShortcutConfirmDialog() {
        if (!isAdded()) {
            return;
        }
        ShortcutConfirmDialogFragment dialog = new ShortcutConfirmDialogFragment();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), ShortcutConfirmDialogFragment.class.getSimpleName());
    }

    /**
     * Asks the launcher to pin a shortcut that opens the road traffic page in the app.
     * ShortcutSuccessReceiver shows a toast once it has been added.
     * @return false when the launcher can't pin shortcuts
     */
    public boolean createRoadwayWebShortcut() {
        Context context = getContext();
        if (context == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(ROADWAY_SHORTCUT_URI))
                .setClass(context, MainActivity.class);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, ROADWAY_SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.roadway_webview_shortcut_label))
                .setIcon(IconCompat.createWithResource(context, R.drawable.roadway_shortcut_icon))
                .setIntent(open)
                .build();
        Intent added = new Intent(context, ShortcutSuccessReceiver.class);
        PendingIntent callback = PendingIntent.getBroadcast(context, 0, added,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return ShortcutManagerCompat.requestPinShortcut(context, info, callback.getIntentSender());
    }
}
