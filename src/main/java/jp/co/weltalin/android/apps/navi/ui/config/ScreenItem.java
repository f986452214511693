/*
 * Setting row that opens a lower-level screen: it holds no value (Void), only a title and the
 * screen type to show. execute returns a FragmentSpec built from that type, and createView draws a
 * text row with the arrow layout.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import jp.co.weltalin.android.apps.navi.ui.UIFragmentManager;

/**
 * 下位画面項目クラス
 *
 */
class ScreenItem extends ValueConfigItem<Void> {
    private final UIFragmentManager.UIFragmentType type;
    private String title = null;    // タイトル

    /**
     * 下位画面項目のコンストラクタ
     *
     * @param title 項目タイトル
     * @param type  表示する画面の種類
     */
    ScreenItem(String title, UIFragmentManager.UIFragmentType type) {
        this.title = title;
        this.type = type;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        // A new FragmentSpec is made on each call.
        return new FragmentSpec(this.type);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_textarrow, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(title);
        return view;
    }

}
