package jp.co.weltalin.android.apps.navi.ui.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import ajax.AjaxConfig
import ajax.AjaxRequests
import ajax.BitmapCallback
import beacon2.LogHelper
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.view.PressAnimationButton
import mycar.MyCarManager

/**
 * Dialog asking the user to register a car or its grade. The int under KEY_RESISTER_STATE picks
 * the case (NO_CAR_VALUE or NO_GRADE_VALUE). Any other value shows empty button text and the
 * default images, and the register button does nothing.
 */
class RegisterMyCarDialogFragment : DialogFragment(), View.OnClickListener,
    PressAnimationButton.OnClickAnimationEndListener {
    private var mLayoutView: View? = null
    private var mMainImage: ImageView? = null
    private var mRegisterState: Int? = null

    /**
     * Landscape uses the fixed landscape height and hides the main image. changePortraitLayout
     * reverses both.
     */
    private fun changeLandScapeLayout() {
        val mainLayout = mLayoutView?.findViewById<RelativeLayout>(R.id.main_layout)
        val params = mainLayout?.layoutParams
        params?.height = resources.getDimensionPixelOffset(R.dimen.register_my_car_dialog_lndscape_height)
        mainLayout?.layoutParams = params
        mMainImage?.visibility = View.GONE
    }

    private fun changePortraitLayout() {
        val mainLayout = mLayoutView?.findViewById<RelativeLayout>(R.id.main_layout)
        val params = mainLayout?.layoutParams
        params?.height = resources.getDimensionPixelOffset(R.dimen.register_my_car_dialog_portrait_height)
        mainLayout?.layoutParams = params
        mMainImage?.visibility = View.VISIBLE
    }

    /**
     * The back button logs a close event tagged by state, and logs nothing for other states. It
     * always dismisses.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_button -> {
                if (mRegisterState == NO_CAR_VALUE) {
                    LogHelper.logTopEventParams(activity, "routegasdialog",
                        "event", "close","type", "myc_unregistered")
                } else if (mRegisterState == NO_GRADE_VALUE) {
                    LogHelper.logTopEventParams(activity, "routegasdialog",
                        "event", "close","type", "mycg_unregistered")
                }

                dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * This runs after the press animation ends, not on the raw click. If the host is not
     * MainActivity, nothing happens and the dialog stays open.
     */
    override fun onClickAnimationEnd(view: View?) {
        when (view?.id) {
            R.id.register_button -> {
                // The no-car state always opens the fixed my-car page in the common web view.
                if (mRegisterState == NO_CAR_VALUE) {
                    val activity = activity as? MainActivity
                    if (activity != null) {
                        LogHelper.logTopEventParams(activity,"routegasdialog", "event", "register", "type", "myc_unregistered")
                        activity.prepareWebView(WebViewType.STANDARD, 0, null, MY_CAR_PAGE_URL)
                        activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
                        dismiss()
                    }
                    return
                }

                // The grade state needs KEY_EDIT_URL. Without it the tap is ignored and the dialog
                // stays.
                if (mRegisterState != NO_GRADE_VALUE) {
                    return
                }

                val baseUrl = this.arguments?.getString(KEY_EDIT_URL)

                if (baseUrl != null) {
                    val activity = activity as? MainActivity
                    if (activity != null) {
                        LogHelper.logTopEventParams(activity, "routegasdialog",
                            "event", "register","type", "mycg_unregistered")
                        activity.prepareWebView(
                            WebViewType.STANDARD,
                            0,
                            null, "${baseUrl}#grade_edit_input_box_ttl")
                        activity.showFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
                        dismiss()
                    }
                    return
                }
            }
            else -> {
                return
            }
        }
    }

    /**
     * Reads the orientation from the fragment's current resources rather than newConfig.
     * onCreateView also calls this directly.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeLandScapeLayout()
        } else {
            changePortraitLayout()
        }
    }

    /**
     * Without an activity this falls back to the default dialog. The title feature has to be
     * dropped here, before the view from onCreateView is set as content. The transparent
     * background leaves only the layout's own drawing visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState)
        }

        val dialog = Dialog(requireActivity())

        if (dialog.window == null) {
            return dialog
        }
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.register_my_car_dialog_fragment, container, false)
        mMainImage = mLayoutView?.findViewById<ImageView>(R.id.main_image)

        // Missing arguments leave the state null, and a missing key gives 0 (DEFAULT_VALUE).
        // Neither matches a known state.
        mRegisterState = arguments?.getInt(KEY_RESISTER_STATE, 0)
        var mainImageUrl = ""
        var subImageUrl = ""
        var buttonMessage = ""

        // NO_CAR_VALUE reads the tab section and NO_GRADE_VALUE reads the footer section. An empty
        // configured button text falls back to a built-in label.
        if (mRegisterState == NO_CAR_VALUE){
            val myCarFeeManager = MyCarManager
            mainImageUrl = myCarFeeManager.tabSection.mainImageUrl
            subImageUrl = myCarFeeManager.tabSection.subImageUrl
            buttonMessage = myCarFeeManager.tabSection.buttonText
            if (buttonMessage.isEmpty()) buttonMessage = "マイカー登録する"
        } else if (mRegisterState == NO_GRADE_VALUE) {
            val myCarFeeManager = MyCarManager
            mainImageUrl = myCarFeeManager.footerSection.mainImageUrl
            subImageUrl = myCarFeeManager.footerSection.subImageUrl
            buttonMessage = myCarFeeManager.footerSection.buttonText
            if (buttonMessage.isEmpty()) buttonMessage = "マイカーのグレードを登録する"
        }

        // Fall back to the bundled default images when no URL is configured
        if (mainImageUrl.isEmpty()) {
            mainImageUrl = "https://images.example/images/carnavi/app/top/img_tutorial-fuelcost_android.png"
        }
        if (subImageUrl.isEmpty()) {
            subImageUrl = "https://images.example/images/carnavi/app/top/img_tutorial-fuelcost_message.png"
        }

        // Loads finish asynchronously. The isAdded check drops results that arrive after detach,
        // when resources would throw. A failed or cancelled load leaves the image empty.
        AjaxRequests.execBitmapUrl(activity, mainImageUrl, object : BitmapCallback {
            override fun onCallbackAjax(bitmap: Bitmap?, exception: Exception?, config: AjaxConfig?) {
                if (isAdded && bitmap != null) {
                    mMainImage?.setImageDrawable(BitmapDrawable(resources, bitmap))
                }
            }

            override fun onCancelledAjax(config: AjaxConfig?) {
            }

        })

        val subImage = mLayoutView?.findViewById<ImageView>(R.id.sub_image)
        AjaxRequests.execBitmapUrl(activity, subImageUrl, object : BitmapCallback {
            override fun onCallbackAjax(bitmap: Bitmap?, exception: Exception?, config: AjaxConfig?) {
                if (isAdded && bitmap != null) {
                    subImage?.setImageDrawable(BitmapDrawable(resources, bitmap))
                }
            }

            override fun onCancelledAjax(config: AjaxConfig?) {
            }

        })

        val registerBtn = mLayoutView?.findViewById<PressAnimationButton>(R.id.register_button)
        registerBtn?.text = buttonMessage
        registerBtn?.setOnClickAnimationEndListener(this)
        val backBtn = mLayoutView?.findViewById<TextView>(R.id.back_button)
        backBtn?.setOnClickListener(this)

        // Applies the orientation layout once at creation, because onConfigurationChanged only
        // fires on later changes.
        val orientation = resources.configuration
        onConfigurationChanged(orientation)
        return mLayoutView

    }

    companion object {
        const val TAG = "register_my_car_dialog_fragment"
        const val KEY_RESISTER_STATE = "KEY_RESISTER_STATE"
        const val DEFAULT_VALUE = 0
        const val NO_CAR_VALUE = 1
        const val NO_GRADE_VALUE = 2
        const val KEY_EDIT_URL = "KEY_EDIT_URL"
        private const val MY_CAR_PAGE_URL = "https://mycar.example?from=navi&key=regist&navi_posi=routegasfeedialog"
    }
}
