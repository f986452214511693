/*
 * Shows one calculated route as a selectable tab: a label chip, the travel time split into hours
 * and minutes, and a price. The init block inflates the layout, looks up the child views into the
 * lateinit fields and starts the tab dimmed as unchecked. A caller then passes each route to
 * bindRouteInfo, which sets mCondition, the label, the time and the price in turn. setChecked
 * later switches the dimming between full and half opacity.
 */
package jp.co.weltalin.android.apps.navi.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.apps.mic.navi.naviwrapper.YNNaviWrapper.RouteData
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.routeSelect.ConditionTab

class RouteConditionTabView(context: Context) : FrameLayout(context) {
    private var checked = false
    private lateinit var routeLabel: SimpleChip
    private lateinit var timeLayout: LinearLayout
    private lateinit var hourText: TextView
    private lateinit var hourUnitText: TextView
    private lateinit var minuteText: TextView
    private lateinit var minuteUnitText: TextView
    private lateinit var priceText: TextView
    /**
     * Stays RECOMMEND until bindRouteInfo runs, and also whenever the route name is not one of the
     * recognised strings.
     */
    var mCondition = ConditionTab.RECOMMEND
    var mView: View

    /**
     * Reads a dimension resource as a raw float through TypedValue, resolving references (the true
     * flag), so setTime can apply the value itself as a DIP text size.
     */
    private fun getFloatResource(resId: Int): Float {
        val value = TypedValue()
        resources.getValue(resId, value, true)
        return value.float
    }

    /**
     * Maps the route name string to a tab condition, for example "FREEROAD" to LOCAL and
     * "TOLLROAD" to HIGHWAY; any other name, including an unexpected one, falls back to RECOMMEND.
     */
    private fun setCondition(routeInfo: RouteData) {
        mCondition = when (routeInfo.routeName) {
            "RECOMMEND" -> ConditionTab.RECOMMEND
            "FREEROAD" -> ConditionTab.LOCAL
            "TOLLROAD" -> ConditionTab.HIGHWAY
            "HWYNOUSE" -> ConditionTab.HWYNOUSE
            "CITYHWYNOUSE" -> ConditionTab.CITYHWYNOUSE
            "DISTANCE" -> ConditionTab.DISTANCE
            else -> ConditionTab.RECOMMEND
        }
    }

    /**
     * Picks the display by sign: a negative price shows the hyphen string and leaves the text
     * color as the previous bind set it, zero uses the theme's primary text color, and a positive
     * price uses the route_price color.
     */
    private fun setPrice(price: Int) {
        when {
            price < 0 -> {
                priceText.text = resources.getString(R.string.route_calculate_hyphen)
            }
            price == 0 -> {
                priceText.text = resources.getString(R.string.route_select_page_price, price)
                priceText.setTextColor(ThemeUtils.resolveThemeAttr(R.attr.textColorPrimary, context))
            }
            else -> {
                priceText.text = resources.getString(R.string.route_select_page_price, price)
                priceText.setTextColor(resources.getColor(R.color.route_price))
            }
        }
    }

    /**
     * Splits seconds by integer division, for example 5400 gives 1 hour and 30 minutes, and
     * leftover seconds are dropped. Below one hour the hour views are hidden and larger
     * minute-only sizes apply, so 3599 shows 59.
     */
    private fun setTime(seconds: Int) {
        if (3600 <= seconds) {
            hourText.visibility = VISIBLE
            hourUnitText.visibility = VISIBLE
            val hours = seconds / 3600
            val minutes = (seconds % 3600) / 60

            val hourTextSize = getFloatResource(R.dimen.route_select_page_item_time_numbers)
            val hourUnitTextSize = getFloatResource(R.dimen.route_select_page_item_time_units)
            hourText.text = hours.toString()
            hourText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, hourTextSize)
            hourUnitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, hourUnitTextSize)
            minuteText.text = minutes.toString()
            // In the hour case the minute number and unit reuse the hour sizes so both parts
            // match.
            minuteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, hourTextSize)
            minuteUnitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, hourUnitTextSize)
        } else {
            hourText.visibility = GONE
            hourUnitText.visibility = GONE
            val minuteTextSize = getFloatResource(R.dimen.route_select_page_item_time_only_minute_numbers)
            val minuteUnitTextSize = getFloatResource(R.dimen.route_select_page_item_time_only_minute_units)
            minuteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, minuteTextSize)
            minuteUnitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, minuteUnitTextSize)
            minuteText.text = (seconds / 60).toString()
        }
    }

    /**
     * Runs the four setters in order. The price is the ETC toll only for a highway route when
     * isEtcUtil is true, routeInfo.distance for any other highway route, and 0 for a non-highway
     * route.
     */
    fun bindRouteInfo(routeInfo: RouteData, isEtcUtil: Boolean, routeNum: Int) {
        setCondition(routeInfo)
        updateRouteLabel(routeNum, routeInfo.isHighway)
        setTime(routeInfo.totalTime)
        setPrice(
            when {
                routeInfo.isHighway && isEtcUtil -> routeInfo.etcToll
                routeInfo.isHighway -> routeInfo.distance
                else -> 0
            }
        )
    }

    /**
     * A highway route gets the route symbol text and a chip color. Any other route gets the
     * alternate symbol text, and its color is left as it was.
     */
    fun updateRouteLabel(routeNum: Int, routeIsHighway: Boolean) {
        if (routeIsHighway) {
            routeLabel.setText(resources.getString(R.string.route_select_page_route_symbol, routeNum))
            routeLabel.setColor(17)
        } else {
            routeLabel.setText(resources.getString(R.string.route_select_page_alternate_route_symbol, routeNum))
        }
    }

    /**
     * Forwards the background to the inflated child rather than this frame, so the drawable covers
     * the tab's own layout.
     */
    override fun setBackground(background: Drawable?) {
        mView.background = background
    }

    /**
     * Only changes opacity, 1.0 when checked and 0.5 otherwise, on the time block, price and
     * label; the hour and minute views inherit it through timeLayout.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        val transparency = if (checked) 1.0f else 0.5f
        timeLayout.alpha = transparency
        priceText.alpha = transparency
        routeLabel.alpha = transparency
    }

    init {
        // Inflated with a null parent and then added, so the frame supplies default layout params.
        // Every lateinit field below must be set here before any bind call reaches it.
        mView = LayoutInflater.from(context).inflate(R.layout.item_route_condition_tab, null)
        addView(mView)
        routeLabel = mView.findViewById(R.id.route_select_tab_route_label)
        timeLayout = mView.findViewById(R.id.route_select_tab_time_layout)
        hourText = mView.findViewById(R.id.route_select_tab_time_hour)
        hourUnitText = mView.findViewById(R.id.route_select_tab_time_hour_unit)
        minuteText = mView.findViewById(R.id.route_select_tab_time_minute)
        minuteUnitText = mView.findViewById(R.id.route_select_tab_time_minute_unit)
        priceText = mView.findViewById(R.id.route_select_tab_price)
        checked = false
        setChecked(checked)
    }
}
