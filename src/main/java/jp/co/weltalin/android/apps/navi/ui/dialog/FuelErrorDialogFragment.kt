/*
 * Shows a fuel-calculation error message in a title-less dialog with one OK button. onCreateView
 * reads an Int error type from the arguments and picks one of two string resources for the
 * description. On OK, the dialog logs a close event only for the no-result type and when an
 * activity is present, then dismisses in every case. The error-type constants in the companion are
 * the values the caller puts under ERROR_TYPE_KEY.
 */
package jp.co.weltalin.android.apps.navi.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import beacon2.LogHelper
import jp.co.weltalin.android.apps.navi.R

/**
 * 燃費計算エラーのDialogFragment
 */
class FuelErrorDialogFragment : DialogFragment(), View.OnClickListener {
    /** Viewインスタンス */
    private var mLayoutView: View? = null

    /**
     * ダイアログ生成時処理
     * @param savedInstanceState インスタンス情報
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState)
        }
        // With no window, the dialog is returned without the title and background styling.
        return Dialog(requireActivity()).apply {
            if (window == null) {
                return@apply
            }
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(
                // 角丸にするため透明とする
                ColorDrawable(Color.TRANSPARENT)
            )
        }
    }

    /**
     * Viewの生成及びデータ設定
     * ＠param inflater インフレータ
     * @param container コンテナ
     * @param savedInstanceState インスタンス情報
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_fuel_error_dialog, container, false)
        // Declared outside the let block so that it stays null when the arguments are null,
        // leaving the layout's default text.
        var descriptionText: TextView? = null

        // エラーの種類に応じてメッセージを設定
        arguments?.let {
            // A missing key reads as 0, which equals ERROR_TYPE_VALUE_NO_RESULT, so arguments
            // without the key show the no-result message.
            val errorType = it.getInt(ERROR_TYPE_KEY)
            descriptionText = mLayoutView?.findViewById(R.id.description_text)
            // Any value other than 0 or 1 matches no branch, and the description keeps its layout
            // text.
            when (errorType) {
                // 結果が得られなかった場合
                ERROR_TYPE_VALUE_NO_RESULT -> {
                    descriptionText?.text = resources.getString(R.string.fuel_no_result)
                }
                // 走行距離が計算に使用できなかった場合
                ERROR_TYPE_VALUE_DISTANCE_ZERO_ERROR ->
                    descriptionText?.text = resources.getString(R.string.fuel_distance_unplugged)
            }
        }

        // ボタン処理の設定
        mLayoutView?.findViewById<TextView?>(R.id.btn_ok)?.setOnClickListener(this)

        return mLayoutView
    }

    /**
     * ボタンに対する処理
     * @param view View
     */
    override fun onClick(view: View) {
        when (view.id) {
            // OKボタン
            R.id.btn_ok -> {
                // With no activity, both the argument check and the logging are skipped, but the
                // dialog is still dismissed below.
                activity?.let {
                    val args = arguments
                    // 結果が得られなかった場合のみログ出力を行う
                    if (args != null && args.getInt(FuelErrorDialogFragment.ERROR_TYPE_KEY) == ERROR_TYPE_VALUE_NO_RESULT) {
                        LogHelper.logTopEventParams(
                            it,
                            "routegasdialog",
                            "event", "close",
                            "type", "myc_registered"
                        )
                    }
                }
                dismiss()
            }
        }
    }

    companion object {
        const val TAG = "can_not_calc_fuel_dialog_fragment"

        /** ARGUMENTS用Key */
        const val ERROR_TYPE_KEY = "ERROR_TYPE_KEY"
        /**
         * 0 is also Bundle.getInt's default, so this type is chosen whenever the key is absent.
         */
        const val ERROR_TYPE_VALUE_NO_RESULT = 0
        const val ERROR_TYPE_VALUE_DISTANCE_ZERO_ERROR = 1
    }
}
