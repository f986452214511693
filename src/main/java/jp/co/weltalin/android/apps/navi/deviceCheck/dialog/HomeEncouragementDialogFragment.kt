/*
 * Shows a transparent, untitled prompt dialog with a two-button bottom bar, and logs each show,
 * close and register event tagged with a user type derived from version codes. The host must be a
 * MainActivity: onAttach casts it and stores it, and onCreateDialog and the button handlers depend
 * on that stored reference. The right button switches the main activity to the DOMICILE_MENU
 * screen before dismissing. Every dismissal, by button or back, reports RESULT_OK to the target
 * fragment.
 */
package jp.co.weltalin.android.apps.navi.deviceCheck.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import app.domain.DomainRegistry
import app.log.VersionInfo
import beacon2.LogHelper
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar
import androidx.fragment.app.DialogFragment

class HomeEncouragementDialogFragment : DialogFragment() {
    lateinit var mParentActivity: MainActivity

    /**
     * Compares the running version code with the configured first app version code: equal gives
     * "new", anything else gives "update"; e.g. 120 vs 120 gives "new", 125 vs 120 gives "update".
     */
    private fun getUserType(context: Context): String {
        val versionCode = VersionInfo.getVersionCode(context)
        val firstVersionCode = DomainRegistry.getInstance().getConfigRepository().getAppVersionConfig().getFirstAppVersionCode().get()
        return if (versionCode == firstVersionCode) "new" else "update"
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if attached to any other activity; the show event is logged
        // here, once per attach.
        mParentActivity = activity as MainActivity

        LogHelper.logTopEventParams(mParentActivity.applicationContext, TAG,
                EVENT_LOG_KEY_EVENT, "show",
                EVENT_LOG_KEY_USER, getUserType(mParentActivity.applicationContext))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(mParentActivity)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setDimAmount(0.3f)
        dialog.setContentView(R.layout.home_encouragemnet_dialog_fragment)
        // Outside taps do nothing; the bar buttons or back close the dialog.
        dialog.setCanceledOnTouchOutside(false)
        val bottomBar = dialog.findViewById<ButtonBottomBar>(R.id.button_bottom_bar)

        bottomBar.setOnLeftClickListener {
            LogHelper.logTopEventParams(bottomBar.context, TAG,
                    EVENT_LOG_KEY_EVENT, "close",
                    EVENT_LOG_KEY_USER, getUserType(bottomBar.context))
            dialog.dismiss()
        }
        bottomBar.setOnRightClickListener {
            LogHelper.logTopEventParams(bottomBar.context, TAG,
                    EVENT_LOG_KEY_EVENT, "register",
                    EVENT_LOG_KEY_USER, getUserType(bottomBar.context))
            // Navigation is requested first; dismiss then triggers onDismiss, which notifies the
            // target fragment.
            mParentActivity.changeFragment(UIFragmentManager.UIFragmentType.DOMICILE_MENU)
            dialog.dismiss()
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        targetFragment?.let {
            it.onActivityResult(targetRequestCode, Activity.RESULT_OK, null);
        }

        super.onDismiss(dialog)
    }

    companion object {
        const val TAG = "home_encouragement_dialog_fragment"
        const val EVENT_LOG_KEY_EVENT = "event"
        const val EVENT_LOG_KEY_USER = "user"
    }
}
