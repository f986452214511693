/*
 * Shows a list of row factories in the supplement list container of a detail view. The container
 * is made visible, and each factory's view is appended in list order.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData
import org.json.JSONObject

/**
 * 行の一覧をコンテナに追加して表示する
 */
internal class PoiRowList(list: List<ViewFactory>?) : DetailSection {

    /**
     * The list is copied, so later changes to the caller's list do not change the rows shown.
     */
    private var rowList = ArrayList<ViewFactory>(list)

    @UiThread
    override fun bindView(poiInfo: JSONObject, searchedData: SearchedData, view: View, mainActivity: MainActivity): View {
        val container = view.findViewById<View>(R.id.poi_detail_supplement_info_variant_list) as ViewGroup
        container.visibility = View.VISIBLE
        for (variant in rowList) {
            val newRoot = variant.createView(poiInfo, searchedData, view, container)
            container.addView(newRoot)
        }
        return view
    }

    override fun release() {
    }
}
