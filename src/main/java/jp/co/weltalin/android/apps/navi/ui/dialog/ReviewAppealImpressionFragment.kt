/*
 * First page of the review appeal dialog. It shows the impression question. One button swaps this
 * page for the store page inside the same dialog; the other closes the dialog and tells
 * MainActivity.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.os.Bundle
import android.view.View

import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R

class ReviewAppealImpressionFragment:ReviewAppealBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            it.label.setText(R.string.rv_appeal_imp_label)
            it.label.setText(R.string.rv_appeal_imp_label)
            it.icon.setImageResource(R.drawable.img_emotion_smile)
            it.caption.setText(R.string.rv_appeal_imp_caption)
            it.secondaryButton.setText(R.string.rv_appeal_imp_left_button)
            it.primaryButton.setText(R.string.rv_appeal_imp_right_button)

            // parentFragmentManager here is the dialog's child manager, so the replace swaps pages
            // inside the dialog's container. The new fragment's tag is still null at this point,
            // so it is added without a tag.
            it.secondaryButton.setOnClickListener {
                val transaction = parentFragmentManager.beginTransaction()

                val storeFragment = ReviewAppealStoreFragment()
                transaction.replace(R.id.container, storeFragment, storeFragment.tag).commit()
            }

            it.primaryButton.setOnClickListener{
                dismissDialog()

                // Requires the host to be MainActivity, since the hard cast throws for any other
                // activity.
                val activity:MainActivity = activity as MainActivity
                activity.onReviewAppealDismissed()
            }
        }
    }


}
