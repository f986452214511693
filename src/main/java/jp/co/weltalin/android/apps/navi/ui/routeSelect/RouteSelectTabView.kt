/*
 * Shows one candidate route as a tab with its distance, congestion notes, departure and arrival
 * times and an estimated fuel cost, and turns taps into route selection or fuel dialogs.
 * setRouteInfo is the entry point: it fills the bound views, then calls updateFuelView and
 * showFuelCost with the car and price data from MyCarManager. calcFuelCost stores fuelCost,
 * fuelConsumption and averageGasolineCost in fields, and updateFuelView records a FuelCostState.
 * showFuelDialog and trackFuelDialog later read that state and those fields, so they only reflect
 * the most recent setRouteInfo call.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_COMPACT
import androidx.databinding.DataBindingUtil
import beacon2.LogHelper
import app.navi.history.NaviController
import databinding.ChipRouteDataBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.OnNaviService
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.constant.enums.RouteTimeType
import jp.co.weltalin.android.apps.navi.map.LatLng
import jp.co.weltalin.android.apps.navi.ui.dialog.FuelCostDialogFragment
import jp.co.weltalin.android.apps.navi.ui.dialog.FuelErrorDialogFragment
import jp.co.weltalin.android.apps.navi.ui.dialog.RegisterMyCarDialogFragment
import jp.co.weltalin.android.apps.navi.utility.GeoUtils
import jp.co.weltalin.android.apps.navi.utility.UiUtils
import kotlin.math.ceil
import mycar.GasolinePriceResponse
import mycar.MyCarList
import mycar.MyCarManager

class RouteSelectTabView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Result of the last fuel calculation; each value picks the text shown in the fuel view and
     * the dialog opened when it is tapped.
     */
    enum class FuelCostState {
        NO_CAR, NO_GRADE, NO_RESULT, NORMAL, DISTANCE_ZERO_ERROR
    }

    /**
     * Departure time in epoch milliseconds, read by setRouteInfo into a Calendar; leaving it at 0
     * or below skips the departure and arrival rows.
     */
    var naviStartTime = 0L
    private var clickListener: OnClickListener? = null
    private var routeInfo: YNNaviWrapper.RouteData? = null
    private var fuelCostState: FuelCostState? = null
    private var fuelCost: Double? = null
    private var averageGasolineCost: Double? = null
    private var routeFuelCost: Int? = null
    private var fuelConsumption: Double? = null
    private var activity: MainActivity? = null
    private var binding: ChipRouteDataBinding? = null
    /**
     * Text colour captured on the first updateFuelView call, so later calls can undo the red used
     * for unregistered states.
     */
    private var defaultFuelTextColor: ColorStateList? = null

    init {
        // The cast throws ClassCastException for any context that is not a MainActivity. In edit
        // mode the layout is inflated without data binding, so binding stays null and every
        // binding?. call in this class does nothing.
        activity = context as MainActivity
        if (isInEditMode) {
            inflate(context, R.layout.route_select_tab_view, this)
        } else {
            val inflater = LayoutInflater.from(context)
            binding = DataBindingUtil.inflate(inflater, R.layout.route_select_tab_view, this, true)
        }
    }

    /**
     * Returns dist unchanged when c, e, firstFuelValue or fuelEfficiency is missing; otherwise it
     * returns dist * fuelEfficiency / firstFuelValue as an Int, multiplying before dividing, e.g.
     * 12000 * 2 / 3 = 8000.
     */
    private fun scaleDistance(c: MyCarList?, e: GasolinePriceResponse?, dist: Int): Int {
        var distance = dist

        if (c == null) return distance
        if (e == null) return distance

        val firstFuelValue = c.firstFuelValue
        val fuelEfficiency = c.fuelEfficiency
        if (firstFuelValue == null || fuelEfficiency == null) return distance

        distance = (dist * fuelEfficiency / firstFuelValue.toInt()).toInt()

        return distance
    }

    /**
     * 燃料費を求める
     * @param c 車の情報
     * @param e ガソリン価格の情報
     * @param distance もともとの距離
     * @return 燃料費
     */
    private fun calcFuelCost(c: MyCarList?, e: GasolinePriceResponse?, carbonDioxide: Int, distance: Int): Int? {
        // Besides the return value, this writes averageGasolineCost, fuelConsumption and fuelCost,
        // which showFuelDialog later passes to the cost dialog. If any input is missing it returns
        // null before touching those fields.
        if (c == null) return null
        if (e == null) return null

        val firstFuelValue = c.firstFuelValue
        val japaneseAveragePrice = e.japaneseAveragePrice
        val fuelEfficiency = c.fuelEfficiency
        if (japaneseAveragePrice == null || firstFuelValue == null || fuelEfficiency == null) return null

        // Rounds the price to one decimal, e.g. 158.37 becomes 1583.7, which rounds to 1584,
        // giving 158.4.
        averageGasolineCost = Math.round(japaneseAveragePrice * 10) / 10.0

        // Example: carbonDioxide 5000, fuelEfficiency 2, firstFuelValue 1 gives 10000 / 100 = 100,
        // rounded to 100, then divided by 10 to give 10.0.
        fuelConsumption = Math.round((carbonDioxide * fuelEfficiency / (100 * firstFuelValue.toInt())).toDouble()).toDouble() / 10
        // distance / 1000 is integer division, so 2500 gives 2 and then 2 / 10.0 = 0.2. Any
        // distance under 1000 gives 0.0, which updateFuelView treats as DISTANCE_ZERO_ERROR.
        fuelCost = if (fuelConsumption == 0.0) 0.0 else distance / 1000 / (fuelConsumption!!)
        // With the figures above, 10.0 * 158.4 = 1584, with the fraction dropped by toInt.
        return (fuelConsumption!! * averageGasolineCost!!).toInt()
    }

    /**
     * True as soon as any point of the route has limit 7; a null route or one without such points
     * gives false.
     */
    private fun hasSpecialSection(w: YNNaviWrapper.RouteData?): Boolean {

        if (w != null) {
            for (c in w.points) {
                if (c.limit == 7) return true
            }
        }
        return false
    }

    private fun isTollFlag(w: YNNaviWrapper.RouteData): Boolean {
        return w.isHighway
    }

    /**
     * Logs which fuel text is on screen. DISTANCE_ZERO_ERROR and a state not yet computed both log
     * a null type.
     */
    fun trackFuelDialog() {
        val type = when (fuelCostState) {
            FuelCostState.NO_CAR -> "myc_unregistered"
            FuelCostState.NO_GRADE -> "mycg_unregistered"
            FuelCostState.NO_RESULT -> "gas_nodata"
            FuelCostState.NORMAL -> "myc_registered"
            else -> null
        }
        activity?.let {
            LogHelper.logTopEventParams(it, "route_gas_mycar_text", "event", "show", "type", type)
        }
    }

    private fun showFuelCost(c: MyCarList?, e: GasolinePriceResponse?, mCarbonDioxide: Int) {
        if (binding == null || binding!!.title == null) return

        val title = binding!!.title
        // -1 leaves the title as it was.
        if (mCarbonDioxide == -1) return
        // スケーリング
        val carbonDioxide = scaleDistance(c, e, mCarbonDioxide)
        // 距離に応じて表示単位を切り替える
        when {
            (carbonDioxide >= 10000) -> {
                // Values of 10000 or more are shown in whole km rounded up: 12345 gives
                // ceil(12.345) = 13.
                title.text = context.getString(R.string.fuel_cost_distance_km, ceil(carbonDioxide.toDouble() / 1000).toInt())
            }
            (carbonDioxide >= 1000) -> {
                // Values of 1000 to 9999 are rounded up to one decimal: 2345 gives ceil(23.45) /
                // 10 = 2.4.
                title.text = context.getString(R.string.fuel_cost_distance_km_decimal, ceil(carbonDioxide.toDouble() / 100) / 10)
            }
            else -> {
                // Below 1000 the value is shown as-is in metres, e.g. 850.
                title.text = context.getString(R.string.fuel_cost_distance_m, carbonDioxide)
            }
        }
    }

    private fun updateFuelView(w: YNNaviWrapper.RouteData, c: MyCarList?, e: GasolinePriceResponse?) {
        val textView = binding?.address ?: return
        if (defaultFuelTextColor == null) defaultFuelTextColor = textView.textColors
        // Resets the colour on every call so a tab reused for another route does not keep red text
        // from an earlier unregistered state.
        textView.setTextColor(defaultFuelTextColor)
        // An endIndex of -1 skips the calculation and picks NO_RESULT or NO_GRADE from the car's
        // grade alone.
        if (w.endIndex != -1) {
            // もし車情報とガソリン情報があっている場合
            if (c != null && e != null && c.hasCars()) {
                // Cleared first so a value left by an earlier route cannot trigger the
                // zero-distance check below when calcFuelCost returns early.
                fuelCost = null
                // endIndex is passed in the carbonDioxide slot and jamDistance as the distance.
                routeFuelCost = calcFuelCost(c, e, w.endIndex, w.jamDistance)
                // Checked before routeFuelCost because calcFuelCost can return a cost even when
                // the distance rounds to zero.
                if (fuelCost != null && fuelCost!! < 0.1) {
                    fuelCostState = FuelCostState.DISTANCE_ZERO_ERROR
                    textView.text = "-"
                    textView.setTypeface(null, Typeface.NORMAL)
                    return
                }
                if (routeFuelCost != null) {
                    fuelCostState = FuelCostState.NORMAL
                    textView.text = context.getString(R.string.gas_priceformat_prefix, routeFuelCost)
                    textView.setTypeface(null, Typeface.NORMAL)
                } else {
                    // 結果が使えなかった。すなわち、車は登録されているが、ガソリンの種別が登録されていない
                    if (c.firstGradeId != null) {
                        // 車とガソリン種別はあっているが、なんらかの原因で値が取得できなかった場合
                        fuelCostState = FuelCostState.NO_RESULT
                        textView.text = "-"
                        textView.setTypeface(null, Typeface.NORMAL)
                    } else {
                        // 未登録
                        fuelCostState = FuelCostState.NO_GRADE
                        textView.setTextColor(resources.getColor(R.color.gas_mark_red))
                        textView.text = "未登録"
                        textView.setTypeface(null, Typeface.BOLD)
                    }
                }
            } else {
                // 車情報とガソリン情報が揃っていない場合
                fuelCostState = FuelCostState.NO_CAR
                // 未登録
                textView.setTextColor(resources.getColor(R.color.gas_mark_red))
                textView.text = "未登録"
                textView.setTypeface(null, Typeface.BOLD)
            }
        } else {
            // endIndex=-1の場合
            // 車情報が渡されていて、grade_idも渡されている場合
            if (c?.firstGradeId != null) {
                // 車とガソリン種別はあっているが、なんらかの原因で値が取得できなかった場合
                fuelCostState = FuelCostState.NO_RESULT
                textView.text = "-"
                textView.setTypeface(null, Typeface.NORMAL)
            } else {
                // 車情報かガソリン種別が渡されない場合
                fuelCostState = FuelCostState.NO_GRADE
                textView.setTextColor(resources.getColor(R.color.gas_mark_red))
                textView.text = "未登録"
                textView.setTypeface(null, Typeface.BOLD)
            }
        }
    }

    /**
     * Splits the one listener across the child views: the button goes through onSelectClick, both
     * rows get the listener directly, and the fuel text and icon open the fuel dialog. Nothing is
     * attached when binding is null.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
        binding?.let {
            it.button.setOnClickListener { v -> onSelectClick(v) }
            it.firstRow.setOnClickListener(clickListener)
            it.secondRow.setOnClickListener(clickListener)
            it.address.setOnClickListener { showFuelDialog() }
            it.icon.setOnClickListener { showFuelDialog() }
        }
    }

    private fun onSelectClick(v: View) {
        // Order matters: the activity selects routeInfo before the outer listener runs, and the
        // highway flag is set last, only when a route has been given.
        NaviController.instance.setEnableSuspendNavi(false)
        activity?.selectRoute(routeInfo)
        clickListener?.onClick(v)
        routeInfo?.let {
            OnNaviService.setRouteHighway(isTollFlag(it))
        }
    }

    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        binding?.button?.setOnLongClickListener(listener)
    }

    /**
     * A null route is ignored and keeps the previous contents.
     */
    fun setRouteInfo(d: YNNaviWrapper.RouteData?) {
        if (d == null) return

        routeInfo = d
        // Hidden first so a reused tab does not keep rows from an earlier route; the jam checks
        // below may show them again.
        binding?.subtitle?.visibility = View.GONE
        binding?.row?.visibility = View.GONE
        binding?.distance?.text = HtmlCompat.fromHtml(UiUtils.formatDistanceWithComma(d.jamDistance), FROM_HTML_MODE_COMPACT)
        d.jamList?.let { jams ->
            // 隠れ渋滞の計算
            var sum = 0
            var isModerated = 0 // 0はnot moderated (渋滞)
            // Adds up the straight-line distance between the first and last point of each jam;
            // each jam needs at least one point or the index lookups throw.
            for (jam in jams) {
                if (jam.level == 1) isModerated = 1
                sum += GeoUtils.roundedDistance(
                    LatLng(jam.points[0].latitude, jam.points[0].longitude),
                    LatLng(jam.points[jam.points.size - 1].latitude, jam.points[jam.points.size - 1].longitude)
                ).toInt()
            }

            // Example: jams of 600 m and 500 m total 1100, so the jam row is shown with that
            // total. A level-1 jam only shows the subtitle when the total stays under 1000.
            if (1000 <= sum) {
                // 隠れ渋滞を表示
                binding?.distance?.text = HtmlCompat.fromHtml(context.resources.getString(R.string.jam_distance_format, UiUtils.formatDistanceWithComma(d.jamDistance)), FROM_HTML_MODE_COMPACT)
                binding?.row?.visibility = View.VISIBLE
                binding?.duration?.text = UiUtils.formatDistanceWithComma(sum)
            } else if (isModerated == 1) {
                binding?.distance?.text = HtmlCompat.fromHtml(context.resources.getString(R.string.jam_distance_format2, UiUtils.formatDistanceWithComma(d.jamDistance)), FROM_HTML_MODE_COMPACT)
                binding?.subtitle?.visibility = View.VISIBLE
            }
        }

        binding?.chip?.visibility = View.GONE
        if (hasSpecialSection(d)) {
            binding?.chip?.visibility = View.VISIBLE
        }

        if (naviStartTime > 0) {
            val timeType = RouteTimeType.CURRENT
            if (activity?.searchCondition != null) {
                activity?.searchCondition
            }
            val cal = Calendar.getInstance()
            cal.timeInMillis = naviStartTime
            setFormattedTime(binding?.status, "M/d HH':'mm発", cal)
            // totalTime is taken as seconds and scaled to milliseconds: departing 10:00 with
            // totalTime 5400 gives an arrival of 11:30.
            cal.timeInMillis += d.totalTime * 1000
            setFormattedTime(binding?.note, "HH':'mm着", cal)
        }

        val myCarManager = MyCarManager.instance
        val c = myCarManager.myCarInfo
        val e = myCarManager.linkInfo
        // The fuel view must be updated before the fuel dialog can be opened, since that sets
        // fuelCostState and the values the dialog reads.
        updateFuelView(d, c, e)
        showFuelCost(c, e, d.carbonDioxide)

        binding?.footer?.visibility = View.VISIBLE
    }

    private fun setFormattedTime(view: TextView?, s: String, calendar: Calendar) {
        view ?: return
        // The quoted ':' is a literal colon. SimpleDateFormat uses the default locale, and the
        // result is parsed as HTML before it is shown.
        val formattedTime = SimpleDateFormat(s).format(calendar.time)
        view.text = HtmlCompat.fromHtml(formattedTime, FROM_HTML_MODE_COMPACT)
    }

    fun setETC(mEnableEtc: Boolean) {
    }

    /**
     * Null when the view was inflated in edit mode.
     */
    fun getRouteSettings(): LinearLayout? {
        return binding?.firstRow
    }

    /**
     * Opens a dialog chosen by fuelCostState and logs it. Nothing happens without an activity or
     * before any state has been computed.
     */
    private fun showFuelDialog() {
        activity ?: return
        val fragmentManager = activity!!.supportFragmentManager
        when (fuelCostState) {
            FuelCostState.NO_CAR -> {
                /** マイカー未登録 */
                LogHelper.logTopEventParams(activity!!, "routegasdialog", "event", "show", "type", "myc_unregistered")
                val registerMyCarDialogFragment = RegisterMyCarDialogFragment()
                val arguments = Bundle()
                arguments.putInt("KEY_RESISTER_STATE", 1)
                registerMyCarDialogFragment.arguments = arguments
                fragmentManager.beginTransaction().apply {
                    add(registerMyCarDialogFragment, "register_my_car_dialog_fragment")
                }.commit()
            }
            FuelCostState.NO_GRADE -> {
                /** 車はあるけどガソリンの種別がなし */
                val myCarManager = MyCarManager.instance
                // Returns without logging or a dialog when there is no car or it has no edit URL.
                val myCarInfo = myCarManager.myCarInfo ?: return
                val editUrl = myCarInfo.editUrl ?: return
                LogHelper.logTopEventParams(activity!!, "routegasdialog", "event", "show", "type", "mycg_unregistered")
                val registerMyCarDialogFragment = RegisterMyCarDialogFragment()
                val arguments = Bundle()
                arguments.putInt("KEY_RESISTER_STATE", 2)
                arguments.putString("KEY_EDIT_URL", editUrl)
                registerMyCarDialogFragment.arguments = arguments
                fragmentManager.beginTransaction().apply {
                    add(registerMyCarDialogFragment, "register_my_car_dialog_fragment")
                }.commit()
            }
            FuelCostState.NO_RESULT -> {
                /** 車とガソリンの種別はあるが値が取得できない */
                LogHelper.logTopEventParams(activity!!, "routegasdialog", "event", "show", "type", "gas_nodata")
                val fuelErrorDialogFragment = FuelErrorDialogFragment()
                val arguments = Bundle()
                arguments.putInt("ERROR_TYPE_KEY", 0)
                fuelErrorDialogFragment.arguments = arguments
                fragmentManager.beginTransaction().apply {
                    add(fuelErrorDialogFragment, "can_not_calc_fuel_dialog_fragment")
                }.commit()
            }
            // Adds the error dialog, then also logs and adds the cost dialog as NORMAL does, which
            // needs all four fuel fields to be non-null.
            FuelCostState.DISTANCE_ZERO_ERROR -> {
                /** 距離0km */
                val fuelErrorDialogFragment = FuelErrorDialogFragment()
                val arguments = Bundle()
                arguments.putInt("ERROR_TYPE_KEY", 1)
                fuelErrorDialogFragment.arguments = arguments
                fragmentManager.beginTransaction().apply {
                    add(fuelErrorDialogFragment, "can_not_calc_fuel_dialog_fragment")
                }.commit()
                /** fallthrough */
                LogHelper.logTopEventParams(activity!!, "routegasdialog", "event", "show", "type", "myc_registered")
                val fuelCostDialogFragment = FuelCostDialogFragment()
                val arg = Bundle()
                arg.putDouble("FUEL_COST_KEY", fuelCost!!)
                arg.putDouble("FUEL_CONSUMPTION_KEY", fuelConsumption!!)
                arg.putInt("AVERAGE_GASOLINE_COST_KEY", averageGasolineCost!!.toInt())
                arg.putInt("ROUTE_FUEL_COST_KEY", routeFuelCost!!)
                fuelCostDialogFragment.arguments = arg
                fragmentManager.beginTransaction().apply {
                    add(fuelCostDialogFragment, "fuel_cost_dialog_fragment")
                }.commit()
            }
            FuelCostState.NORMAL -> {
                /** 通常 */
                LogHelper.logTopEventParams(activity!!, "routegasdialog", "event", "show", "type", "myc_registered")
                // routeFuelCost is non-null only when calcFuelCost got past its null checks and
                // set the other three fields, so the !! reads below rely on that.
                val fuelCostDialogFragment = FuelCostDialogFragment()
                val arg = Bundle()
                arg.putDouble("FUEL_COST_KEY", fuelCost!!)
                arg.putDouble("FUEL_CONSUMPTION_KEY", fuelConsumption!!)
                arg.putInt("AVERAGE_GASOLINE_COST_KEY", averageGasolineCost!!.toInt())
                arg.putInt("ROUTE_FUEL_COST_KEY", routeFuelCost!!)
                fuelCostDialogFragment.arguments = arg
                fragmentManager.beginTransaction().apply {
                    add(fuelCostDialogFragment, "fuel_cost_dialog_fragment")
                }.commit()
            }
            else -> { }
        }
    }

    companion object
}
