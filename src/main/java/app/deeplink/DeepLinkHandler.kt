/*
 * Starts deferred deep linking through the Approach library for MainActivity and, when the
 * resolved URI points at the myCar scheme, opens the myCar page in a web view. The Boolean result
 * only reports whether an activity was given. The link itself is resolved later in the listener,
 * whose UI work is posted to the main thread.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.approach.Approach
import jp.co.weltalin.approach.ApproachDeferredListener

/**
 * Utility to handle deferred deep linking and launch the myCar page.
 */
object DeepLinkHandler {

    /**
     * Start deferred deep linking and show myCar page if applicable.
     *
     * @param activity host MainActivity
     * @param intent optional intent for Approach init
     * @return false if activity is null, true otherwise
     */
    @JvmStatic
    @JvmOverloads
    fun startDeferredDeepLink(activity: MainActivity?, intent: Intent? = null): Boolean {
        var hasIntent = false
        if (activity == null) {
            return hasIntent
        }

        val appProxyInstance = Approach.getInstance(activity)
        // An explicitly passed intent takes precedence. Without one, the activity's own launch
        // intent is used.
        appProxyInstance.setApproach(intent ?: activity.intent)
        val handler = Handler(Looper.getMainLooper())
        val myCarUrl = "yjcarnavi://mycar"
        appProxyInstance.execDeferredDeepLinking(
            activity!!.getDeferredDeepLinkParameter(),
            600,
            object : ApproachDeferredListener {
                override fun onSuccess(uri: Uri): Boolean {
                    if (uri.toString().contains(myCarUrl)) {
                        // Runs on the main looper after a 1000 ms delay. The web view is opened
                        // before its fragment is shown.
                        handler.postDelayed({
                            activity.openWebView(
                                WebViewType.STANDARD,
                                0,
                                "マイカーページ",
                                activity.getString(R.string.txt_url_scheme_path)
                            )
                            activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
                        }, 1000)
                    }

                    return true
                }

                override fun onNoMatch() {
                }

                override fun onError(exception: Exception) {
                }
            }
        )

        hasIntent = true
        return hasIntent
    }
}
