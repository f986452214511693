/*
 * Shows the shared FeedbackPanel content inside a full-screen, transparent, untitled dialog.
 * onCreateDialog inflates the feedback layout, registers the dialog on FeedbackPanel and binds the
 * panel with the MainActivity. It then hides the end button, applies the orientation layout and
 * wires the back control to dismiss. On later configuration changes the orientation layout is
 * reapplied before FeedbackPanel.refresh() and the super call. configurationChanged reads
 * FeedbackPanel.getView(), so the panel must already be bound.
 */
package jp.co.weltalin.android.apps.navi.ui.routeFb

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import feedback.FeedbackPanel
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R

/**
 * フィードバック表示ダイアログ
 */
class FbDialog : DialogFragment() {

    /**
     * Portrait shows feedback_sc_bar and landscape sets it to GONE. Any other orientation value
     * leaves it as it is.
     */
    private fun configurationChanged(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            val layout = FeedbackPanel.getView()!!.findViewById<RelativeLayout>(R.id.feedback_sc_bar)
            run { layout.visibility = View.VISIBLE }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            val layout = FeedbackPanel.getView()!!.findViewById<RelativeLayout>(R.id.feedback_sc_bar)
            run {
                layout.visibility = View.GONE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        configurationChanged(newConfig)
        FeedbackPanel.refresh()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity the default dialog is returned and no feedback setup
        // happens.
        if (activity == null) return super.onCreateDialog(savedInstanceState)

        val content = (requireActivity().
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.route_fb_fragment, null)

        // 背景色の設定
        content.setBackgroundColor(requireActivity().getResources().
                getColor(R.color.colorTransparent))

        // ダイアログの生成
        val dialog = Dialog(requireActivity())
        // Android requires requestFeature before setContentView, so this must stay ahead of the
        // content step below.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Registering the dialog lets RouteFbFragment dismiss and clear it later.
        FeedbackPanel.dialog = dialog
        // If bind yields null, the bare dialog is returned with no content.
        val layoutView =
            FeedbackPanel.bind(content, activity as MainActivity, true) ?: return dialog

        // 終了ボタンを非表示にする
        layoutView.findViewById<View>(R.id.feedback_end).visibility =
            View.GONE

        // 画面回転の対応
        val newConfig = FeedbackPanel.mainActivity.resources.configuration
        // onConfigurationChanged fires only on later changes, so the current orientation is
        // applied once here.
        configurationChanged(newConfig)

        // 生成
        dialog.setContentView(layoutView)
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 「戻る」アイコンにリスナを登録
        val backView = content.findViewById<RelativeLayout>(R.id.tabsearch)
        // The back control is looked up in the inflated root, content, rather than in the bound
        // layoutView.
        backView.setOnClickListener {
            // ダイアログの終了
            dialog.dismiss()
        }

        return dialog
    }
}
