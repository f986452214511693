/*
 * Shows a parking-charge image on a rounded white panel inside a title-less dialog with one close
 * button. The caller assigns image before the view is created, because onCreateView reads it once.
 * onCreateDialog makes the window transparent so the panel's rounded background defines the
 * visible shape. updateLayout runs after the activity is created and on each configuration change.
 * In landscape it sizes the panel from the screen height; in portrait it uses fixed dimensions. No
 * listener exists, so closing is not reported anywhere.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.apps.navi.R

class ParkingChargeDialogFragment : DialogFragment(), View.OnClickListener {

    private var layoutView: View? = null

    /**
     * Public and read only in onCreateView; assigning it after the view exists does not update the
     * image shown.
     */
    var image: Bitmap? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState)
        }
        return Dialog(requireActivity()).apply {
            // With no window, the dialog is returned without the title and background styling.
            val window = window ?: return@apply
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // ダイアログを角丸にするため必要
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutView = inflater.inflate(R.layout.fragment_parking_charge_dialog, container, false)

        val layout = layoutView?.findViewById<RelativeLayout>(R.id.al_bg)
        val radius = resources.getDimensionPixelSize(R.dimen.alert_radius).toFloat()
        val color = resources.getColor(R.color.white)
        // The panel background is a white rectangle with the alert_radius corners; the transparent
        // window lets those corners show.
        val gd = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(color)
        }
        layout?.background = gd

        layoutView?.findViewById<ImageView>(R.id.iv_parking_charge)?.setImageBitmap(image)
        layoutView?.findViewById<TextView>(R.id.btn_close)?.setOnClickListener(this)

        return layoutView
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The close button only dismisses; no result is passed back.
            R.id.btn_close -> dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateLayout()
    }

    /**
     * Adds nothing beyond the base behavior, so a back press or an outside touch just closes the
     * dialog.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    /**
     * Width is the same dimension in both orientations; only height depends on orientation.
     */
    private fun updateLayout() {
        val layout = layoutView?.findViewById<RelativeLayout>(R.id.al_bg)

        val layoutParams: ViewGroup.LayoutParams? = layout?.layoutParams

        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams?.width = resources.getDimensionPixelSize(R.dimen.avoidance_route_dialog_width)
            val display = (getActivity()?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val size = DisplayMetrics()
            display.getMetrics(size)
            // For example, a 1080-pixel display height with a 200-pixel padding dimension gives a
            // panel height of 880 pixels.
            val lHeight = size.heightPixels -
                    resources.getDimensionPixelSize(R.dimen.parking_charge_dialog_landscape_padding_height)
            layoutParams?.height = lHeight
        } else {
            layoutParams?.width = resources.getDimensionPixelSize(R.dimen.avoidance_route_dialog_width)
            // Portrait uses a fixed height from the parking-charge dimension instead of the
            // display size.
            layoutParams?.height = resources.getDimensionPixelSize(R.dimen.parking_charge_dialog_heigth)
        }

        // Reassigning the params makes the panel lay out again; if the view is not created yet,
        // layout is null and nothing changes.
        layout?.layoutParams = layoutParams
    }

    companion object {

        const val TAG = "parking_charge_dialog_fragment"
    }
}
