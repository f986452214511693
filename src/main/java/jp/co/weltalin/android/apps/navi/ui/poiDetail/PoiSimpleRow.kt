/*
 * Base for a single-tag detail row. createView inflates the subclass layout and hands it, with the
 * stored tag, to bindRow. Subclasses implement bindRow to fill and return the row.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData
import org.json.JSONObject

internal abstract class PoiSimpleRow(private val mTag: String) : ViewFactory {
    override fun createView(poiInfo: JSONObject, searchedData: SearchedData, view: View, parent: ViewGroup): View {
        val root: View = inflateLayout(view, parent)
        return bindRow(poiInfo, mTag, root)
    }

    /**
     * attachToRoot is false, so the caller must still add the returned view to parent.
     */
    open fun inflateLayout(view: View, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(getLayoutId(), parent, false)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    @UiThread
    abstract fun bindRow(poiInfo: JSONObject, tag: String, root: View): View
}
