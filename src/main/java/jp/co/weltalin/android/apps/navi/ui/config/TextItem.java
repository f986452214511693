/*
 * Read-only setting row showing a title and a string value. execute does nothing and returns null,
 * and createView shows an empty string when the value is null.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class TextItem extends ValueConfigItem<String> {
    private final String title; // タイトル

    /**
     * コンストラクタ
     *
     * @param title     タイトル
     * @param initValue 初期値
     */
    public TextItem(String title, String initValue) {
        this.title = title;
        setValue(initValue);
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        // Tapping has no action; no FragmentSpec is returned.
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_text, parent, false);

        ((TextView) view.findViewById(R.id.text)).setText(title);

        TextView tvItemValue = (TextView) view.findViewById(R.id.item_text);
        // The value text is set only if the layout has an item_text view.
        if (tvItemValue != null) {
            String value = getValue();
            if (value != null) {
                tvItemValue.setText(value);
            } else {
                tvItemValue.setText("");
            }
        }

        return view;
    }
}
