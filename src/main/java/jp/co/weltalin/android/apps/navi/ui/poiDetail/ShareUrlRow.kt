/*
 * Reveals the view with the given id when ShareUrlExtractor finds a non-empty share url. Otherwise
 * the view keeps whatever visibility the layout gave it.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.UiThread
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData
import org.json.JSONObject

class ShareUrlRow(@IdRes private val id: Int) : DetailSection {
    @UiThread
    override fun bindView(poiInfo: JSONObject, searchedData: SearchedData, view: View, mainActivity: MainActivity): View {
        if (ShareUrlExtractor.getShareUrl(poiInfo).isNotEmpty()) {
            view.findViewById<View>(id).visibility = View.VISIBLE
        }
        return view
    }

    override fun release() {
    }
}
