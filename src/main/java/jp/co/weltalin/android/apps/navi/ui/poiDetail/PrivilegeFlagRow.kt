/*
 * Reveals the view with the given id when the POI's jaf privilegeFlag is true. It only ever sets
 * the view visible and never hides it, so otherwise the layout's own visibility stays.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData
import org.json.JSONObject

/**
 * 特典の有無
 */
class PrivilegeFlagRow(@IdRes private val id: Int) : DetailSection {
    @UiThread
    override fun bindView(poiInfo: JSONObject, searchedData: SearchedData, view: View, mainActivity: MainActivity): View {
        if (PoiSupplementReader.hasSupplement(poiInfo, "privilegeFlag")) {
            view.findViewById<View>(id).visibility = View.VISIBLE
        }
        return view
    }

    override fun release() {
    }
}
