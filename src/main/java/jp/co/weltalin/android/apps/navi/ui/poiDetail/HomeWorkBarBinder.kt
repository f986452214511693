/*
 * Fills a POI detail view with a registered home or workplace entry and returns the same view. It
 * sets the name, the optional address and the label click listener, and wires a bottom bar. The
 * left button opens the home or workplace settings menu, and the right button starts a route
 * search to the stored home or workplace. Each choice between home and workplace is made with
 * searchedData.isHomeText(name). Click events go through an ActionLogger that exists only when the
 * activity has log params.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import beacon2.ActionLogger
import beacon2.LogHelper
import app.navi.history.NaviController
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ad.NaviStartFromParamManager
import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager
import jp.co.weltalin.android.apps.navi.ui.components.ButtonBottomBar
import jp.co.weltalin.android.apps.navi.ui.locationSearch.SearchedData

/**
 * 案内地点詳細画面に自宅会社をセットする
 */
internal object HomeWorkBarBinder {

    internal fun bindView(
        mainActivity: MainActivity,
        view: View,
        searchedData: SearchedData,
        listener: View.OnClickListener?
    ): View {
        val homeWorkLabelLayout: RelativeLayout?
        val homeWorkTextView: TextView?
        val homeWorkAddressView: TextView?
        val name: String?
        var address: String?
        var mBeaconer: ActionLogger? = null

        // Without log params mBeaconer stays null, so every ?.sendClickDetail call in the click
        // handlers is skipped and the navigation still runs.
        val logParams = mainActivity.getLogParams()
        if (null != logParams) {
            mBeaconer = LogHelper.newLogger(
                mainActivity, "",
                logParams
            )
            mainActivity.setActionLogger(mBeaconer)
        }

        homeWorkTextView = view.findViewById(R.id.home_place_address)
        homeWorkAddressView = view.findViewById(R.id.simple_place_address)

        homeWorkLabelLayout = view.findViewById(R.id.home_work_label_place_layout)
        name = searchedData.name
        address = searchedData.address

        // The label and text views are optional in the layout and are null-checked.
        if (null != homeWorkLabelLayout) {
            homeWorkLabelLayout.isClickable = true
            homeWorkLabelLayout.setOnClickListener(listener)
        }

        if (null != homeWorkTextView) {
            homeWorkTextView.text = name
        }

        // The bottom bar has no null check, so the layout must contain it.
        val currentBottomBar: ButtonBottomBar = view.findViewById(R.id.registered_place_title_button_bottom_bar)
        currentBottomBar.isClickable = true
        // The bar and the label share the caller's listener, which may be null.
        currentBottomBar.setOnClickListener(listener)
        // name is captured at bind time. A home entry logs home_reset_btn and opens DOMICILE_MENU,
        // and any other entry logs office_reset_btn and opens WORKPLACE_MENU.
        currentBottomBar.setOnLeftClickListener { v ->
            if (searchedData.isHomeText(name)) {
                mBeaconer?.sendClickDetail("", "poi_summary", "home_reset_btn","0",null)
                mainActivity.changeFragment(
                    UIFragmentManager.UIFragmentType.DOMICILE_MENU
                )
            } else {
                mBeaconer?.sendClickDetail(
                    "", "poi_summary", "office_reset_btn",
                    "0",null
                )
                mainActivity.changeFragment(
                    UIFragmentManager.UIFragmentType.WORKPLACE_MENU
                )
            }
        }
        // The route runs only when NaviController holds the matching stored place. It sets the
        // destination, raises the route search flag, switches to ROUTE_SELECT and records HOME or
        // WORKPLACE as the start source. If the place is null, only the click log is sent.
        currentBottomBar.setOnRightClickListener { v ->
            if (searchedData.isHomeText(name)) {
                mBeaconer?.sendClickDetail("", "poi_summary", "home_route_btn", "0", null)
                if(NaviController.instance.domicile != null) {
                    mainActivity.setDestination(
                        NaviController.instance.domicile,
                        false
                    )
                    mainActivity.setRouteSearchFlag(true)
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT)
                    NaviStartFromParamManager.setCurrentFrom(NaviStartFromParamManager.NaviStartFromParam.HOME)
                }
            } else {
                mBeaconer?.sendClickDetail(
                    "", "poi_summary", "office_route_btn", "0",
                    null
                )
                if(NaviController.instance.workplace != null) {
                    mainActivity.setDestination(
                        NaviController.instance.workplace,
                        false
                    )
                    mainActivity.setRouteSearchFlag(true)
                    mainActivity.changeFragment(UIFragmentManager.UIFragmentType.ROUTE_SELECT)
                    NaviStartFromParamManager.setCurrentFrom(
                        NaviStartFromParamManager.NaviStartFromParam.WORKPLACE
                    )
                }
            }
        }

        // The left label follows the same home/workplace test as the click handlers, so the text
        // matches the menu it opens.
        if (searchedData.isHomeText(name)) {
            currentBottomBar.setLeftLabel(
                -1, mainActivity.resources
                    .getString(R.string.home_place)
            )
        } else {
            currentBottomBar.setLeftLabel(
                -1, mainActivity.resources
                    .getString(R.string.work_place)
            )
        }

        // The address is shown only when it is non-null, non-empty and differs from the name. For
        // example, name "A" with address "A" leaves the address view untouched.
        if (null != homeWorkAddressView && null != address
            && "" != address && address != name
        ) {
            homeWorkAddressView.visibility = View.VISIBLE
            homeWorkAddressView.text = address
        }

        return view
    }
}
