/*
 * Inflates keyword_select_suggest_area without a parent and adds it as this LinearLayout's child.
 * The layout root's own layout parameters are ignored, and the context must be an Activity.
 */
package jp.co.weltalin.android.apps.navi.ui.keywordSelect;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;

public class KeywordSelectSuggestAreaView extends LinearLayout {

	public KeywordSelectSuggestAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // レイアウトを動的に読み込む
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        this.addView(inflater.inflate(R.layout.keyword_select_suggest_area, null));

	}
}
