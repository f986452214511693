/*
 * Second page of the review appeal dialog. It asks the user to rate the app in the store. One
 * button opens the app's Play Store page, trying the store app first and then the web page, and
 * closes the dialog. The other button closes the dialog and notifies MainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R

class ReviewAppealStoreFragment : ReviewAppealBaseFragment() {
    /**
     * Filled in here rather than in onViewCreated. onCreateView has already run by this point, so
     * binding is set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding?.let {
            it.icon.setImageResource(R.drawable.img_review_appeal_bnr)
            it.label.setText(R.string.rv_appeal_sto_label)
            it.caption.setText(R.string.rv_appeal_sto_caption)
            it.secondaryButton.setText(R.string.rv_appeal_sto_left_button)
            it.primaryButton.setText(R.string.rv_appeal_sto_right_button)
            it.primaryButton.setTextColor(resources.getColor(R.color.darkGray))

            // Opens the store, then closes the dialog. Unlike the other button, it does not call
            // onReviewAppealDismissed.
            it.secondaryButton.setOnClickListener {
                // ストアを開く
                openGooglePlayStore(PACKAGE_NAME_NAVI)

                // ダイアログを閉じる。
                dismissDialog()
            }

            it.primaryButton.setOnClickListener{
                dismissDialog()

                val activity: MainActivity = activity as MainActivity
                activity.onReviewAppealDismissed()
            }
        }
    }
    /**
     * googlePlyaStoreを開く処理
     *
     * アプリのパッケージ名、もしくはアプリIDを使用
     */
    private fun openGooglePlayStore(package_id: String): Boolean {
        // Returns false without a context. The caller ignores the result.
        if (context == null) {
            return false
        }
        try {
            val intent = Intent("android.intent.action.VIEW", Uri.parse("${APP_PLAY_STORE_URL}$package_id"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            requireContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Runs only when no app handles the market scheme, and opens the same page over https.
            // A failure here is not caught.
            val intent = Intent("android.intent.action.VIEW", Uri.parse("${WEB_PLAY_STORE_URL}$package_id"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            requireContext().startActivity(intent)
        }

        return true
    }

    /**
     * The package name is fixed in code, so the store always opens the navi app's page.
     */
    companion object {
        private const val PACKAGE_NAME_NAVI = "jp.co.weltalin.android.apps.navi"
        private const val APP_PLAY_STORE_URL = "market://details?id="
        private const val WEB_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id="
    }
}
