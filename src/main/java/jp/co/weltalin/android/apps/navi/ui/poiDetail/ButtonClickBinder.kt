/*
 * Attaches one shared click listener to up to three controls of a detail layout, found by id. A
 * control missing from the view is skipped, and the same view is returned.
 */
package jp.co.weltalin.android.apps.navi.ui.poiDetail

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.weltalin.android.apps.navi.MainActivity
import jp.co.weltalin.android.apps.navi.R
import jp.co.weltalin.android.apps.navi.ui.components.SimpleButton

/**
 * レイアウトのボタンにクリックリスナーを設定する
 */
internal object ButtonClickBinder {
    fun setupClickListeners(
        mainActivity: MainActivity,
        view: View,
        listener: View.OnClickListener?
    ): View {
        // Passing a null listener removes any listener these controls had before.
        view.findViewById<RelativeLayout>(R.id.poi_detail_bottom_common_button_bar)?.let {
            it.isClickable = true
            it.setOnClickListener(listener)
        }
        view.findViewById<TextView>(R.id.poi_detail_bottom_com_going_button)?.let {
            it.isClickable = true
            it.setOnClickListener(listener)
        }
        view.findViewById<SimpleButton>(R.id.poi_detail_bottom_com_set_home_buton)?.let {
            it.isClickable = true
            it.setOnClickListener(listener)
        }
        return view
    }
}
