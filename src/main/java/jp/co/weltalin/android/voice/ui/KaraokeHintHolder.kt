/*
 * Looks up the hint line layout and checkmark views in rootView at construction. The !! makes
 * construction throw if either id is missing.
 */
package jp.co.weltalin.android.voice.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import jp.co.weltalin.android.apps.navi.R

internal class KaraokeHintHolder(val rootView: View) {
    private val hintLineLayout: LinearLayout = rootView.findViewById(R.id.voice_ui_karaoke_hintline_linearlayout)!!
    private val checkmarkView: ImageView = rootView.findViewById(R.id.voice_ui_karaoke_checkmark)!!
}
