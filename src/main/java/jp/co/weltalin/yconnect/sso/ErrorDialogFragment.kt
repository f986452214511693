/*
 * Shows an alert dialog described by a parcelable config and reports button presses and
 * cancellation to the hosting context. show puts the config into the fragment arguments and adds
 * the fragment. onCreate reads the config back, onAttach captures the host as the listener, and
 * onCreateDialog builds the dialog from the config. Each button notifies the listener first and
 * then dismisses with state loss allowed.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

class ErrorDialogFragment : DialogFragment() {

    internal lateinit var errorDialogConfig: ErrorDialogConfig
    /**
     * Weakly held, so get() may return null; every use calls through ?. and an event with no live
     * listener is dropped.
     */
    private lateinit var listener: WeakReference<ErrorDialogListener?>

    /**
     * A null negativeButtonText means the dialog has no negative button; a null title leaves it
     * untitled.
     */
    data class ErrorDialogConfig(
        val requestCode: Int,
        val message: String,
        val title: String? = null,
        val positiveButtonText: String = "OK",
        val negativeButtonText: String? = null
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        // Fields are written in the same order createFromParcel reads them: int, message, title,
        // positive text, negative text; changing one order without the other scrambles the fields.
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(requestCode)
            out.writeString(message)
            out.writeString(title)
            out.writeString(positiveButtonText)
            out.writeString(negativeButtonText)
        }

        companion object CREATOR : Parcelable.Creator<ErrorDialogConfig> {
            override fun createFromParcel(parcel: Parcel): ErrorDialogConfig {
                val requestCode = parcel.readInt()
                // message and positive text are non-null properties and are written non-null, so
                // they are asserted; title and negative text stay nullable.
                val message = parcel.readString()!!
                val title = parcel.readString()
                val positiveButton = parcel.readString()!!
                val negativeButton = parcel.readString()
                return ErrorDialogConfig(
                    requestCode,
                    message,
                    title,
                    positiveButton,
                    negativeButton
                )
            }

            override fun newArray(size: Int): Array<ErrorDialogConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface ErrorDialogListener {
        fun onPositiveClick(errorDialogFragment: ErrorDialogFragment) {}
        fun onNegativeClick(errorDialogFragment: ErrorDialogFragment) {}
        fun onCancelled(errorDialogFragment: ErrorDialogFragment) {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts that do not implement ErrorDialogListener get a listener that ignores all events
        listener = try {
            // The cast accepts null but throws ClassCastException for a host that is not a
            // listener, and that exception lands in the catch below.
            WeakReference(context as ErrorDialogListener?)
        } catch (e: Throwable) {
            WeakReference<ErrorDialogListener?>(object : ErrorDialogListener {})
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener.get()?.onCancelled(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The config must be in the arguments, as show places it, because the framework restores
        // arguments when it recreates the fragment.
        errorDialogConfig = arguments?.getParcelable(ERROR_DIALOG_CONFIG_KEY)
            ?: throw IllegalStateException("ErrorDialogConfig can not be null")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity can be null")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(errorDialogConfig.title)
        builder.setMessage(errorDialogConfig.message)
        builder.setPositiveButton(errorDialogConfig.positiveButtonText) { _, id ->
            listener.get()?.onPositiveClick(this)
            dismissAllowingStateLoss()
        }
        // With no negative text no negative button exists, so onNegativeClick can never fire.
        errorDialogConfig.negativeButtonText?.let {
            builder.setNegativeButton(it) { _, id ->
                listener.get()?.onNegativeClick(this)
                dismissAllowingStateLoss()
            }
        }
        return builder.create()
    }

    companion object {

        private const val ERROR_DIALOG_CONFIG_KEY = "ERROR_DIALOG_CONFIG_KEY"

        fun show(
            fragmentManager: FragmentManager,
            tag: String,
            errorDialogConfig: ErrorDialogConfig
        ) {
            val fragment = ErrorDialogFragment().apply {
                val args = Bundle()
                args.putParcelable(ERROR_DIALOG_CONFIG_KEY, errorDialogConfig)
                arguments = args
            }
            fragmentManager.beginTransaction().apply {
                add(fragment, tag)
                // Allowing state loss lets show run after the host saved its state without
                // throwing, though the dialog may then not be restored.
                commitAllowingStateLoss()
            }
        }
    }
}
