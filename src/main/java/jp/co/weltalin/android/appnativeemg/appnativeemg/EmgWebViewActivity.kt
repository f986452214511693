/*
 * Shows a single URL, passed by launch in an intent extra, in a JavaScript-enabled WebView that
 * keeps navigation inside itself.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.appnativeemg.R

class EmgWebViewActivity : FragmentActivity() {

    private lateinit var webView: WebView

    /**
     * Back steps through the WebView's history first and leaves the activity only when there is
     * none left.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emg_web_view)

        // A missing extra becomes an empty string instead of null.
        val url = intent.getStringExtra(BUNDLE_URL).orEmpty()

        webView = findViewById(R.id.emg_web_view)
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.resumeTimers()
        webView.loadUrl(url)
    }

    companion object {
        private const val BUNDLE_URL = "BUNDLE_URL"

        fun launch(context: Context, url: String) {
            Intent(context, EmgWebViewActivity::class.java).also {
                it.putExtra(BUNDLE_URL, url)
                // NEW_TASK lets the cards start this activity from whatever context they hold,
                // including one that is not an activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }
    }
}
