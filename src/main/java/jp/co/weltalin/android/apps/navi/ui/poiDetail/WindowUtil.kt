/*
 * A POI detail row that sets its view to GONE when PoiSupplementReader finds no supplement for the
 * POI at the given distance, and otherwise returns the view unchanged.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.View
import jp.co.weltalin.android.apps.navi.R
import org.json.JSONObject

internal class WindowUtil(tag: String?) : PoiSimpleRow(tag!!) {

    override fun getLayoutId(): Int {
        return R.layout.route_car_logdetail_rease_layout
    }

    override fun bindRow(poiObj: JSONObject, distance: String, baseView: View): View {
        if (!PoiSupplementReader.hasSupplement(poiObj!!, distance)) {
            baseView!!.visibility = View.GONE
            return baseView
        }

        return baseView!!
    }

}
