/*
 * Shows a dialog whose images, button text and destination vary by a dialog type passed in the
 * arguments. onCreateDialog only styles the window; onCreateView inflates the content, looks up
 * the type and fills images and buttons from the matching MyCarManager section, falling back to
 * bundled images, a default page and a default title. The main image is hidden in landscape,
 * checked at creation and again on each configuration change. Show, register and close events are
 * logged with the type's label, and every dismissal reports RESULT_OK to the target fragment. The
 * host must be a MainActivity.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import beacon2.LogHelper
import com.squareup.picasso.Picasso
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.WebViewType
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton
import mycar.MyCarManager
import androidx.fragment.app.DialogFragment

class MyCarEncouragementDialogFragment : DialogFragment() {
    /**
     * Kept as fields so orientation changes after creation can toggle the main image; null until
     * onCreateView runs.
     */
    private var mImage: ImageView? = null
    private var mTextImage: ImageView? = null
    lateinit var mParentActivity: MainActivity

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mParentActivity = activity as MainActivity
    }

    /**
     * Reads the fragment's current resources configuration rather than newConfig to decide the
     * layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横向きの時
            changeLandScapeLayout()
        } else {
            // 縦向きの時
            changePortraitLayout()
        }
    }

    /**
     * Only the main image is hidden; the text image stays visible in landscape.
     */
    private fun changeLandScapeLayout() {
        mImage?.visibility = View.GONE
    }

    private fun changePortraitLayout() {
        mImage?.visibility = View.VISIBLE
    }

    /**
     * Reports RESULT_OK however the dialog was closed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        targetFragment?.let {
            it.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
        }

        super.onDismiss(dialog)
    }

    /**
     * Only window styling happens here; the content comes from onCreateView, which DialogFragment
     * places into this dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(mParentActivity)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.3f)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Without arguments, no images, button text or listeners are set and no show event is logged.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.mycar_encouragemnet_dialog_fragment, container, false)
        arguments?.let {
            // A null or unknown type reaches setImage and setButton, which fall back to the
            // defaults.
            val dialogType = it.getString(DIALOG_TYPE)

            setImage(root, dialogType)
            setButton(root, dialogType)

            // onConfigurationChanged fires only on later changes, so the starting orientation is
            // applied here.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横向きの時
                changeLandScapeLayout()
            }

            // An unmatched type logs no show event.
            when (dialogType) {
                DialogType.LAUNCH_APP.type -> LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                        EVENT_LOG_KEY_EVENT, "show",
                        EVENT_LOG_KEY_TYPE, DialogType.LAUNCH_APP.label)
                DialogType.SECOND_LAUNCH.type -> LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                        EVENT_LOG_KEY_EVENT, "show",
                        EVENT_LOG_KEY_TYPE, DialogType.SECOND_LAUNCH.label)
                DialogType.ARRIVAL_HOME.type -> LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                        EVENT_LOG_KEY_EVENT, "show",
                        EVENT_LOG_KEY_TYPE, DialogType.ARRIVAL_HOME.label)
                DialogType.REGISTER_HOME.type -> LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                        EVENT_LOG_KEY_EVENT, "show",
                        EVENT_LOG_KEY_TYPE, DialogType.REGISTER_HOME.label)
            }
        }
        return root
    }

    /**
     * Each type reads its own MyCarManager section: LAUNCH_APP uses mainSection, SECOND_LAUNCH
     * subSection, ARRIVAL_HOME extraSection, REGISTER_HOME listSection. Remote images are used
     * only when both URLs of the section are non-empty; otherwise both bundled defaults load, so a
     * remote image is never paired with a default one.
     */
    private fun setImage(root: View, dialogType: String?) {
        mImage = root.findViewById(R.id.image)
        mTextImage = root.findViewById(R.id.text_image)

        if (dialogType == DialogType.LAUNCH_APP.type) {
            val task = MyCarManager
            val imageUrl = task.mainSection.imageUrl
            val textImageUrl = task.mainSection.textImageUrl
            // E.g. a non-empty image URL with an empty text-image URL goes to setDefaultImage for
            // both views.
            if (imageUrl.isNotEmpty() && textImageUrl.isNotEmpty()) {
                Picasso.get().load(task.mainSection.imageUrl).into(mImage)
                Picasso.get().load(task.mainSection.textImageUrl).into(mTextImage)
            } else {
                setDefaultImage()
            }
        } else if (dialogType == DialogType.SECOND_LAUNCH.type) {
            val task = MyCarManager
            val imageUrl = task.subSection.imageUrl
            val textImageUrl = task.subSection.textImageUrl
            if (imageUrl.isNotEmpty() && textImageUrl.isNotEmpty()) {
                Picasso.get().load(task.subSection.imageUrl).into(mImage)
                Picasso.get().load(task.subSection.textImageUrl).into(mTextImage)
            } else {
                setDefaultImage()
            }
        } else if (dialogType == DialogType.ARRIVAL_HOME.type) {
            val task = MyCarManager
            val imageUrl = task.extraSection.imageUrl
            val textImageUrl = task.extraSection.textImageUrl
            if (imageUrl.isNotEmpty() && textImageUrl.isNotEmpty()) {
                Picasso.get().load(task.extraSection.imageUrl).into(mImage)
                Picasso.get().load(task.extraSection.textImageUrl).into(mTextImage)
            } else {
                setDefaultImage()
            }
        } else if (dialogType == DialogType.REGISTER_HOME.type) {
            val task = MyCarManager
            val imageUrl = task.listSection.imageUrl
            val textImageUrl = task.listSection.textImageUrl
            if (imageUrl.isNotEmpty() && textImageUrl.isNotEmpty()) {
                Picasso.get().load(task.listSection.imageUrl).into(mImage)
                Picasso.get().load(task.listSection.textImageUrl).into(mTextImage)
            } else {
                setDefaultImage()
            }
        } else {
            setDefaultImage()
        }
    }

    /**
     * Bundled drawables go through Picasso as well, into the same two views the remote case fills.
     */
    private fun setDefaultImage() {
        val defaultImage = R.drawable.my_car_encouragement_car_main
        val defaultTextImage = R.drawable.my_car_encouragement_car_sub
        Picasso.get()
                .load(defaultImage)
                .into(mImage)
        Picasso.get()
                .load(defaultTextImage)
                .into(mTextImage)
    }

    /**
     * Each section field overrides its default independently: an empty button text keeps the
     * layout's text, an empty title keeps the common title string, and an empty URL keeps the
     * built-in page. E.g. a section with a title but an empty URL opens the default page under the
     * custom title. The label stays empty for an unknown type, so its register and close logs
     * carry an empty type.
     */
    private fun setButton(root: View, dialogType: String?) {
        val button = root.findViewById<SimpleButton>(R.id.button_submit)
        val cancelButton = root.findViewById<SimpleButton>(R.id.button_cancel)
        var registerUrl = MY_CAR_PAGE_URL
        var registerTitle = getString(R.string.common_my_car)
        var label = ""
        if (dialogType == DialogType.LAUNCH_APP.type) {
            val task = MyCarManager
            if (task.mainSection.buttonText.isNotEmpty()) {
                button.setText(task.mainSection.buttonText)
            }
            if (task.mainSection.title.isNotEmpty()) {
                registerTitle = task.mainSection.title
            }
            if (task.mainSection.url.isNotEmpty()) {
                registerUrl = task.mainSection.url
            }
            label = DialogType.LAUNCH_APP.label
        } else if (dialogType == MyCarEncouragementDialogFragment.DialogType.SECOND_LAUNCH.type) {
            val task = MyCarManager
            if (task.subSection.buttonText.isNotEmpty()) {
                button.setText(task.subSection.buttonText)
            }
            if (task.subSection.title.isNotEmpty()) {
                registerTitle = task.subSection.title
            }
            if (task.subSection.url.isNotEmpty()) {
                registerUrl = task.subSection.url
            }
            label = DialogType.SECOND_LAUNCH.label

        } else if (dialogType == MyCarEncouragementDialogFragment.DialogType.ARRIVAL_HOME.type) {
            val task = MyCarManager
            if (task.extraSection.buttonText.isNotEmpty()) {
                button.setText(task.extraSection.buttonText)
            }
            if (task.extraSection.title.isNotEmpty()) {
                registerTitle = task.extraSection.title
            }
            if (task.extraSection.url.isNotEmpty()) {
                registerUrl = task.extraSection.url
            }
            label = DialogType.ARRIVAL_HOME.label

        } else if (dialogType == MyCarEncouragementDialogFragment.DialogType.REGISTER_HOME.type) {
            val task = MyCarManager
            if (task.listSection.buttonText.isNotEmpty()) {
                button.setText(task.listSection.buttonText)
            }
            if (task.listSection.title.isNotEmpty()) {
                registerTitle = task.listSection.title
            }
            if (task.listSection.url.isNotEmpty()) {
                registerUrl = task.listSection.url
            }
            label = DialogType.REGISTER_HOME.label
        }

        button?.let {
            it.setOnClickListener {
                // Uses the current activity, so if the fragment has detached the web view and
                // screen change are skipped, while logging and dismiss still run through
                // mParentActivity.
                val mainActivity = activity as MainActivity?
                mainActivity?.let { activity ->
                    activity.openWebView(WebViewType.STANDARD, 0, registerTitle, registerUrl)
                }
                // The web view parameters are passed before switching to the COMMON_WEB_VIEW
                // screen.
                mainActivity?.changeFragment(UIFragmentManager.UIFragmentType.COMMON_WEB_VIEW)
                LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                        EVENT_LOG_KEY_EVENT, "register",
                        EVENT_LOG_KEY_TYPE, label)
                dismiss()
            }
            // Zero elevation on the button's inner root view removes its shadow inside the dialog.
            val simpleButton = button.findViewById<View>(R.id.root_layout_id)
            if (simpleButton != null) {
                simpleButton.elevation = 0f
            }
        }
        // Cancel logs a close event with the same label and dismisses, which reports RESULT_OK
        // like the register button.
        cancelButton?.let {
            it.setOnClickListener {
                LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                        EVENT_LOG_KEY_EVENT, "close",
                        EVENT_LOG_KEY_TYPE, label)
                dismiss()
            }
            val simpleButton = cancelButton.findViewById<View>(R.id.root_layout_id)
            if (simpleButton != null) {
                simpleButton.elevation = 0f
            }
        }
    }

    /**
     * type is the value matched against the DIALOG_TYPE argument; label is what the event logs
     * record. LAUNCH_APP and SECOND_LAUNCH share the "install" label, so their logs cannot be told
     * apart by type.
     */
    enum class DialogType(val type: String, val label: String) {
        LAUNCH_APP("launchApp", "install"),
        SECOND_LAUNCH("secondLaunch", "install"),
        ARRIVAL_HOME("arrivalHome", "naviend"),
        REGISTER_HOME("registerHome", "homergt")
    }

    companion object {
        private const val MY_CAR_PAGE_URL = "https://mycar.weltalin.co.jp/?from=navi&key=regist&navi_posi=topdialog"
        const val TAG = "mycar_encouragement_dialog_fragment"
        /**
         * Argument key under which callers must pass a DialogType.type string.
         */
        const val DIALOG_TYPE = "dialog_type"

        const val EVENT_LOG_KEY_EVENT = "event"
        const val EVENT_LOG_KEY_TYPE = "type"
    }
}
