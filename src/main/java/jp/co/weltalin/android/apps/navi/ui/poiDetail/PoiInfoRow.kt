/*
 * Base for a detail row that shows up to three labelled values from the jaf supplement object of a
 * POI. createView inflates the subclass layout and then fills the three text views. Each empty
 * value hides its own text view, and the whole row is hidden when all three are empty. Values come
 * through PoiSupplementReader.getJafValue, so all of them read as empty unless the privilege flag
 * is set.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData
import org.json.JSONObject

/**
 * Each name is the label paired with the value read under the matching tag. An empty tag means
 * that line is never shown.
 */
internal abstract class PoiInfoRow(
    private val mName: String,
    private val mTag: String,
    private val mSubName: String,
    private val mSubTag: String,
    private val mThirdName: String,
    private val mThirdTag: String
) : ViewFactory {
    override fun createView(poiInfo: JSONObject, searchedData: SearchedData, view: View, parent: ViewGroup): View {
        val root: View = inflateLayout(view, parent)
        return bindTexts(poiInfo, mName, mTag, mSubName, mSubTag, mThirdName, mThirdTag, root)
    }

    private fun bindTexts(
        poiInfo: JSONObject,
        name: String,
        tag: String,
        subName: String,
        subTag: String,
        thirdName: String,
        thirdTag: String,
        root: View
    ): View {
        // 1行目
        var hasText = false
        val textView = root.findViewById<TextView>(R.id.text)
        // The label and the value are passed to the poi_detail_field string resource as its two
        // arguments.
        val text = getValueOrEmpty(poiInfo, tag)
        if (text.isNotEmpty()) {
            val value = root.resources.getString(jp.co.weltalin.android.apps.navi.R.string.poi_detail_field, name, text)
            textView.text = value
            hasText = true
        } else {
            textView.visibility = View.GONE // 内容がない場合は非表示
        }

        // 2行目
        val subTextView = root.findViewById<TextView>(jp.co.weltalin.android.apps.navi.R.id.sub_text)
        val subText = getValueOrEmpty(poiInfo, subTag)
        if (subText.isNotEmpty()) {
            val value = root.resources.getString(jp.co.weltalin.android.apps.navi.R.string.poi_detail_field, subName, subText)
            subTextView.text = value
            hasText = true
        } else {
            subTextView.visibility = View.GONE // 内容がない場合は非表示
        }

        // 3行目
        val thirdTextView = root.findViewById<TextView>(jp.co.weltalin.android.apps.navi.R.id.third_text)
        val thirdText = getValueOrEmpty(poiInfo, thirdTag)
        if (thirdText.isNotEmpty()) {
            val value = root.resources.getString(jp.co.weltalin.android.apps.navi.R.string.poi_detail_field, thirdName, thirdText)
            thirdTextView.text = value
        } else {
            thirdTextView.visibility = View.GONE // 内容がない場合は非表示
            // The root is hidden only when the third value is empty and neither earlier line set
            // hasText. This is why hiding the whole row waits until all three lines are checked.
            if (!hasText) {
                // どの行にも値が無い場合は行全体を非表示にする
                root.visibility = View.GONE
            }
        }
        return root
    }

    fun getValueOrEmpty(poiInfo: JSONObject, tag: String): String {
        if (tag.isEmpty()) {
            return ""
        }
        return PoiSupplementReader.getJafValue(poiInfo, tag)
    }

    /**
     * Inflates with attachToRoot false, so the caller must add the returned view to parent itself,
     * as PoiRowList does.
     */
    open fun inflateLayout(view: View, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(getLayoutId(), parent, false)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
}
