/*
 * Opens the URL passed in the intent extra in a custom tab and closes itself when the user comes
 * back. createIntent stores the URL under the key that onCreate reads. onCreate calls the helper's
 * warmUp and launches the tab from either callback. launchCustomTab then sets the flag that
 * onResume checks before finishing.
 */
package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.customtabs.CustomTabsHelper
import app.customtabs.WarmUpListener

class ChromeCustomTabsActivity : AppCompatActivity() {

    private lateinit var url: Uri
    /**
     * Stays false through the onResume that directly follows onCreate, so the activity is not
     * finished before the tab has been launched.
     */
    private var launched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra must be present, as createIntent ensures; it is read only once, here.
        url = Uri.parse(intent.getStringExtra("EXTRA_URL"))

        val chromeCustomTabs = CustomTabsHelper.getInstance()
        chromeCustomTabs.warmUp(
            applicationContext,
            url,
            object : WarmUpListener {
                override fun onReady() {
                    launchCustomTab()
                }

                // A failed warm-up still launches the tab, so only the preparation is lost and
                // never the launch itself.
                override fun onFailure() {
                    launchCustomTab()
                }
            }
        )
    }

    private fun launchCustomTab() {
        // With no Chrome package found, the package stays unset and the system picks the browser.
        val packageName = CustomTabsHelper.findChromePackage(applicationContext)
        val chromeCustomTabs = CustomTabsHelper.getInstance()
        chromeCustomTabs.launchWithFlags(this, packageName, url, null)
        launched = true
    }

    override fun onResume() {
        super.onResume()
        // Coming back after the custom tab was opened closes this activity
        if (launched) {
            finish()
        }
    }

    companion object {
        fun createIntent(context: Context, url: String) =
            Intent(context, ChromeCustomTabsActivity::class.java).apply {
                putExtra("EXTRA_URL", url)
            }
    }
}
