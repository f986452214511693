/*
 * Hosts the FeedbackPanel content as a full fragment instead of a dialog. onCreateView first
 * dismisses and clears any dialog that FbDialog registered on the panel. It then inflates the same
 * feedback layout, binds it with the fragment's mainActivity and applies the orientation layout.
 * Configuration changes reapply that layout and then refresh the panel. Destruction clears the
 * activity's feedback-showing flag, and the back key is ignored.
 */
package jp.co.weltalin.android.apps.navi.ui.routeFb

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import feedback.FeedbackPanel
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.AbstractUIFragment

/**
 * フィードバックを表示するフラグメント
 */
class RouteFbFragment : AbstractUIFragment() {

    /**
     * Returning without action means a back press has no effect while this fragment is shown.
     */
    override fun onBackPressed() {
        return
    }

    /**
     * Portrait shows sc_bar and the horizontal bar, keeps rc_bar's space as INVISIBLE, hides the
     * vertical bar and moves the end button to the parent's right. Landscape hides sc_bar, rc_bar
     * and the horizontal bar, shows the vertical bar and moves the end button left. The opposite
     * alignment rule is removed before adding the new one so the two never coexist.
     */
    private fun configurationChanged(newConfig: Configuration) = newConfig?.let {

        // 終了ボタンを取得
        val layoutView = FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_end)

        // 位置設定
        val rLayoutParams = layoutView.getLayoutParams() as RelativeLayout.LayoutParams

        if (it.orientation == Configuration.ORIENTATION_PORTRAIT) {

            val layout = FeedbackPanel.getView()!!.findViewById<RelativeLayout>(R.id.feedback_sc_bar)
            run { layout.visibility = View.VISIBLE }
            FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_rc_bar).visibility = View.INVISIBLE
            run {
                FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_horizontal_bar).visibility =
                    View.VISIBLE
                FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_vertical_bar).visibility =
                    View.GONE
                rLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }

        } else if (it.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            val layout = FeedbackPanel.getView()!!.findViewById<RelativeLayout>(R.id.feedback_sc_bar)
            run { layout.visibility = View.GONE }
            FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_rc_bar).visibility = View.GONE
            run {
                FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_horizontal_bar).visibility =
                    View.GONE
                FeedbackPanel.getView()!!.findViewById<View>(R.id.feedback_vertical_bar).visibility =
                    View.VISIBLE
                rLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
        }
        // Setting the params back on the end button makes the rule change take effect on the next
        // layout pass.
        layoutView.setLayoutParams(rLayoutParams)
        rLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        configurationChanged(newConfig)
        FeedbackPanel.refresh()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Any FbDialog still open is dismissed and cleared so only this fragment shows the panel.
        FeedbackPanel.dialog?.dismiss()
        FeedbackPanel.dialog = null
        val rootView = inflater.inflate(R.layout.route_fb_fragment, container, false)
        // View の構築
        val layoutView = FeedbackPanel.bind(rootView, mainActivity, false)

        // 画面回転の対応
        val newConfig = FeedbackPanel.mainActivity.resources.configuration
        // The current orientation is applied once at creation, because onConfigurationChanged
        // fires only on later changes.
        configurationChanged(newConfig);

        // The bound view, not rootView, is returned, and onCreateView allows it to be null.
        return layoutView
    }

    override fun onDestroy() {
        // The activity's feedback-showing flag is cleared before the base teardown runs.
        FeedbackPanel.mainActivity.setFeedbackShowing(false);
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
