/*
 * Shows a title-less dialog with a rounded white panel holding an image and two buttons, and
 * reports the user's choice to a listener as an Action. The caller sets the listener and the image
 * through the setters before the view is built, because onCreateView reads the image once.
 * onCreateDialog makes the window background transparent so that the panel's own rounded
 * background defines the visible shape. updateLayout sizes the panel after the activity is created
 * and again on each configuration change. Button clicks report USE or NOT_USE and then dismiss; a
 * cancel reports CANCEL.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.apps.navi.R

class AvoidanceRouteDialogFragment : DialogFragment(), View.OnClickListener {

    private var mLayoutView: View? = null

    private var mListener: AvoidanceRouteDialogListener? = null

    private var mImage: Bitmap? = null

    fun setAvoidanceRouteDialogListener(listener: AvoidanceRouteDialogListener?) {
        mListener = listener
    }

    /**
     * Takes effect only if called before onCreateView; a later call does not change the image
     * already shown.
     */
    fun setImage(image: Bitmap?) {
        mImage = image
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an activity, falls back to the default dialog so that requireActivity below
        // cannot throw.
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState)
        }
        return Dialog(requireActivity()).apply {
            // If the dialog has no window, it is returned without the title and background
            // styling.
            val window = window ?: return@apply
            // Window features must be requested before content is set, which is why this happens
            // here and not in onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // ダイアログを角丸にするため必要
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_avoidance_route_dialog, container, false)

        val layout = mLayoutView?.findViewById<RelativeLayout>(R.id.al_bg)
        val radius = resources.getDimensionPixelSize(R.dimen.alert_radius).toFloat()
        val color = resources.getColor(R.color.white)
        // The panel background is a white rectangle whose corner radius comes from alert_radius;
        // the transparent window lets those corners show.
        val gd = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(color)
        }
        layout?.background = gd

        mLayoutView?.findViewById<ImageView>(R.id.iv_image)?.setImageBitmap(mImage)
        mLayoutView?.findViewById<TextView>(R.id.btn_use)?.setOnClickListener(this)
        mLayoutView?.findViewById<TextView>(R.id.btn_not_use)?.setOnClickListener(this)

        return mLayoutView
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Button paths close through dismiss(), which does not trigger onCancel, so each close
        // reports a single action.
        mListener?.onAction(Action.CANCEL)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_use -> {
                // The listener is notified before the dialog is dismissed; with no listener set,
                // the click only closes the dialog.
                mListener?.onAction(Action.USE)
                dismiss()
            }
            R.id.btn_not_use -> {
                mListener?.onAction(Action.NOT_USE)
                dismiss()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * Applies the same fixed width and height in every orientation; reassigning layoutParams makes
     * the panel lay out again, and with no view yet the call does nothing.
     */
    private fun updateLayout() {
        val layout = mLayoutView?.findViewById<RelativeLayout>(R.id.al_bg)

        val layoutParams: ViewGroup.LayoutParams? = layout?.layoutParams

        layoutParams?.width = resources.getDimensionPixelSize(R.dimen.avoidance_route_dialog_width)
        layoutParams?.height = resources.getDimensionPixelSize(R.dimen.avoidance_route_dialog_heigth)

        layout?.layoutParams = layoutParams
    }

    interface AvoidanceRouteDialogListener {
        fun onAction(action: Action)
    }

    /**
     * 0:使う、1:使わない、2:確認ダイアログをキャンセル
     */
    enum class Action {
        USE,
        NOT_USE,
        CANCEL
    }

    companion object {

        const val TAG = "avoidance_route_dialog_fragment"
    }
}
