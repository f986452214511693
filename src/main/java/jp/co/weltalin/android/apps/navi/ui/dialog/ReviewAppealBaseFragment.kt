/*
 * Base page for the pages shown inside ReviewAppealLaunchedDialogFragment. It inflates one shared
 * layout and binds it, and subclasses fill in the icon, texts and button actions once the view
 * exists. Pages close the surrounding dialog through dismissDialog. Turning the device to
 * landscape closes the dialog as well.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import databinding.LinearLayoutDataBinding
import jp.co.weltalin.android.apps.navi.R

open class ReviewAppealBaseFragment : Fragment() {
    /**
     * Null until onCreateView binds the inflated layout, so subclasses read it only after view
     * creation.
     */
    var binding: LinearLayoutDataBinding? = null

    /**
     * 自身が表示されているDialogFragmentを閉じる
     */
    protected fun dismissDialog(){
        (parentFragment as? DialogFragment)?.let {
            (parentFragment as ReviewAppealLaunchedDialogFragment?)?.dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only a landscape change closes the dialog; a change to portrait keeps it open.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            dismissDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.linear_layout_data, container, false)
        binding = DataBindingUtil.bind(v)

        return v
    }
}
