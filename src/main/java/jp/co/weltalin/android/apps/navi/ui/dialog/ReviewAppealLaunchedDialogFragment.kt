/*
 * DialogFragment that hosts the review appeal pages. After its layout is inflated, it adds the
 * impression page to the container through its child manager, and pages later replace one another
 * there. When the dialog is dismissed, other than for a configuration change, it posts an empty
 * result under requestKey to its parent manager.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import jp.co.weltalin.android.apps.navi.R

/**
 * レビュー掲載コールDialogFragment
 */
class ReviewAppealLaunchedDialogFragment : DialogFragment() {
    /**
     * onDismissイベントを結果をParentに通知するためのKey
     */
    val requestKey = "review_request"


    /**
     * Keeps the default dialog but removes the title bar. This has to happen before the content
     * view is attached.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_review_appeal_launched, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Always starts at the impression page; that page moves on to the store page itself.
        val fragment = ReviewAppealImpressionFragment()
        val childTransaction = childFragmentManager.beginTransaction()
        childTransaction.add(R.id.container, fragment).commit()
    }

    /**
     * Dialogが消失した時に親に通知する。
     */
    override fun onDismiss(dialog: DialogInterface) {
        // Listeners for requestKey on the parent manager get an empty Bundle on every dismissal,
        // except when the dialog is only being recreated for a configuration change.
        if (activity?.isChangingConfigurations != true) {
            parentFragmentManager.setFragmentResult(requestKey, Bundle())
        }
        super.onDismiss(dialog)
    }

    companion object{
        /**
         * Takes no arguments; the dialog needs none.
         */
        fun newInstance():ReviewAppealLaunchedDialogFragment{
            return ReviewAppealLaunchedDialogFragment()
        }

    }
}
