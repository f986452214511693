/*
 * A POI detail row that shows a membership button only when PoiSupplementReader finds supplement
 * data for the POI at the given distance, and otherwise hides itself. Tapping the button opens a
 * fixed web page through an ACTION_VIEW intent. It plugs into PoiSimpleRow by supplying the layout
 * id and the binding step.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton
import jp.co.weltalin.android.apps.navi.utility.AppLogger
import org.json.JSONObject

/**
 * 会員規約ビュー
 */
internal class ContractController(tag: String?) : PoiSimpleRow(tag!!) {
    override fun getLayoutId(): Int {
        return R.layout.route_car_logdetail_buybuttonlayout_jaf
    }

    override fun bindRow(poiObj: JSONObject, distance: String, view: View): View {
        // With no supplement the row is set to GONE so it takes no space, and the same view is
        // still returned to the caller.
        if (!PoiSupplementReader.hasSupplement(poiObj!!, distance)) {
            view!!.visibility = View.GONE
            return view
        }

        val contractJAFButton: SimpleButton = view!!.findViewById(R.id.jaf_members_button)
        // The listener captures the bound view so openUrl can take its Context when the click
        // happens.
        contractJAFButton.setOnClickListener {
            openUrl("https://membership.example/individual/lp/ad/merit/?utm_source=navi_app&" +
                "utm_medium=link&utm_campaign=camp_join", view)
        }

        return view
    }

    private fun openUrl(url: String?, view: View?) {
        val context: Context? = view!!.context
        // A null or empty url does nothing.
        if (url != null && url.isNotEmpty()) {
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context!!.startActivity(intent)
            } catch(e: ActivityNotFoundException) {
                context?.let {
                    Toast.makeText(it.applicationContext, "ブラウザが見つかりません", Toast.LENGTH_SHORT).show()
                }
                AppLogger.logException(e)
            }
        }
    }
}
