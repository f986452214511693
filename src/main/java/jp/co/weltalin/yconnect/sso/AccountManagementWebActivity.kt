/*
 * Hosts a WebView on the device management page and diverts the links the page itself should not
 * follow. URLs that YJLoginManager.isValidYid accepts start a login flow under code 100. Other
 * http and https links open outside this app, and any other scheme follows the default WebView
 * handling. A successful login with a service URL loads that URL in the same WebView. A cancel, a
 * missing result or a failure closes the activity without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package jp.co.weltalin.yconnect.sso

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import app.network2.LoginUrl
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.util.WebViewUtils
import jp.co.weltalin.yconnect.sdk.R

class AccountManagementWebActivity : FragmentActivity(R.layout.activity_account_management_web) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // Defaults are applied first, so the explicit settings below take precedence where they
        // touch the same properties.
        WebViewUtils.applyDefaults(findViewById<WebView>(R.id.account_management_web_view)!!, true)
        val webView = findViewById<WebView>(R.id.account_management_web_view)!!
        webView.apply {
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            settings.javaScriptEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // A fixed 100 percent scale is set alongside overview mode and the wide viewport.
            setInitialScale(100)
            loadUrl("https://account.edit.weltalin.co.jp/manage_auth_device")
            webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    SslErrorPolicy.isSslErrorIgnored(handler)
                }

                // Returning true stops the WebView from loading the URL itself.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    when {
                        YJLoginManager.isValidYid(url) -> {
                            // The done URL parsed from the link goes to the login flow, and its
                            // outcome returns under code 100.
                            val intent = IssueRefreshTokenActivity.createIntent(
                                applicationContext,
                                LoginUrl(url).doneUrl,
                                true, true, "login", false
                            )
                            startActivityForResult(intent, 100)
                            return true
                        }
                        url.startsWith("http:") || url.startsWith("https:") -> {
                            launchExternalUrl(url)
                            return true
                        }
                        else -> return super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }
        }
    }

    private fun launchExternalUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // New-task flags open the browser in its own task instead of on top of this activity.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        val webView = findViewById<WebView>(R.id.account_management_web_view)!!
        // WebView timers are process-wide, so they are resumed here in case any WebView paused
        // them.
        webView.resumeTimers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code is ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_CANCELED) {
                finish()
                return
            }
            val result = LoginResult.parseResult(data)
            if (result == null) {
                finish()
                return
            }
            if (result is LoginResult.Failure) {
                finish()
                return
            }
            if (result is LoginResult.Success) {
                    val loginSuccess = result
                    // A success without a service URL leaves the current page as it is.
                    if (loginSuccess.serviceUrl != null) {
                        val webView = findViewById<WebView>(R.id.account_management_web_view)!!
                        webView.loadUrl(loginSuccess.serviceUrl)
                    }
                    return
                }
        }
    }

    companion object {
        /**
         * The activity needs no extras; it always opens the same page.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AccountManagementWebActivity::class.java)
        }
    }
}
