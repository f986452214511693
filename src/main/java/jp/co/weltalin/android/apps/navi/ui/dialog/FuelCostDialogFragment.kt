/*
 * Shows fuel-cost results passed in the fragment arguments in a title-less dialog with one OK
 * button. onCreateView reads two Double values and two Int values from the arguments and formats
 * each into a string resource on its own TextView. If the arguments are null, every text keeps its
 * layout default. The OK button dismisses the dialog and then logs a close event when an activity
 * is still available. The companion keys are the contract with whoever fills the arguments.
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
 * 燃費計算結果のDialogFragment
 */
class FuelCostDialogFragment : DialogFragment(), View.OnClickListener {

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
        return Dialog(requireActivity()).apply {
            // With no window, the dialog is returned without the title and background styling.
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
        mLayoutView = inflater.inflate(R.layout.fragment_fuel_cost_dialog, container, false)

        // Viewの取得
        val minFuelCostText =  mLayoutView?.findViewById<TextView>(R.id.mf_text)
        // Each lookup returns null if the id is missing from the layout, and the safe calls below
        // then skip that field.
        val actualFuelCostText = mLayoutView?.findViewById<TextView>(R.id.af_text)
        val averageGasolineCostText = mLayoutView?.findViewById<TextView>(R.id.agc_text)
        val ryftCostText = mLayoutView?.findViewById<TextView>(R.id.gas_text)
        val okButton = mLayoutView?.findViewById<TextView>(R.id.btn_ok)

        // 各情報の設定
        arguments?.let {
            // 最小燃料量
            val minFuelCost = it.getDouble(FUEL_COST_KEY)
            // A missing key reads as 0.0 from Bundle.getDouble, so the text still shows a
            // formatted zero.
            minFuelCostText?.text = getString(R.string.fuel_cost, minFuelCost)

            // 燃費
            val fuelConsumption = it.getDouble(FUEL_CONSUMPTION_KEY)
            // Formatted the same way; this value must be stored as a Double under
            // FUEL_CONSUMPTION_KEY.
            actualFuelCostText?.text = getString(R.string.fuel_consumption, fuelConsumption)

            // 平均ガソリン価格
            val averageGasolineCost = it.getInt(AVERAGE_GASOLINE_COST_KEY)
            // Bundle.getInt returns 0 for a missing key, and also for a key stored under another
            // type.
            averageGasolineCostText?.text = getString(R.string.average_gasoline_cost, averageGasolineCost)

            // 給油代
            val ryftCost = it.getInt(ROUTE_FUEL_COST_KEY)
            // Read as an Int, so a value stored as a Double under this key would show as 0.
            ryftCostText?.text = getString(R.string.ryft_cost, ryftCost)
        }

        // ボタン処理の設定
        okButton?.setOnClickListener(this)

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
                // Logging runs after dismiss and only when activity is non-null; with no activity
                // the dialog still closes but nothing is logged.
                dismiss()
                // ログ出力
                activity?.let { context ->
                    LogHelper.logTopEventParams(
                        context,
                        "routegasdialog",
                        "event", "close",
                        "type", "myc_registered")
                }
            }
        }
    }

    /**
     * FUEL_COST_KEY and FUEL_CONSUMPTION_KEY must carry Double values and the other two keys Int
     * values, to match the getters in onCreateView.
     */
    companion object {
        const val TAG = "fuel_cost_dialog_fragment"

        /** ARGUMENTS用キー */
        const val FUEL_COST_KEY = "FUEL_COST_KEY"
        const val FUEL_CONSUMPTION_KEY = "FUEL_CONSUMPTION_KEY"
        const val AVERAGE_GASOLINE_COST_KEY = "AVERAGE_GASOLINE_COST_KEY"
        const val ROUTE_FUEL_COST_KEY = "ROUTE_FUEL_COST_KEY"
    }
}
