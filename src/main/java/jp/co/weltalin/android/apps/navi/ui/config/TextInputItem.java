/*
 * Text setting edited in an AlertDialog. execute shows an EditText preloaded with the current
 * value and capped at 50 characters; on OK, blank input opens a warning dialog and leaves the
 * value as it is, while other input is stored as typed and the adapter is refreshed. createView
 * shows the stored text, or an empty string when it is null.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class TextInputItem extends ValueConfigItem<String> {
    private final String title;
    private Context context = null;

    /**
     * コンストラクタ
     *
     * @param title     タイトル
     * @param initValue 初期値
     * @param context   コンテキスト
     */
    public TextInputItem(String title, String initValue, Context context) {
        this.title = title;
        setValue(initValue);
        this.context = context;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);

        final EditText input = new EditText(context);
        // Limits typing and pasting to 50 characters; setText below also passes through this
        // filter, so a longer initial value is cut to its first 50 in the box.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        input.setText(getValue());
        input.setMaxLines(1);
        alertDialog.setView(input);

        // OKボタンの設定
        alertDialog.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            // ボタンがクリックされた時の動作
            public void onClick(DialogInterface dialog, int which) {
                // Only the check trims: input of two spaces counts as blank and shows the warning,
                // but " A " is stored with its spaces.
                if (input.getText().toString().trim().equals("")) {
                    (new EmptyNameDialog(context)).show();
                } else {
                    setValue(input.getText().toString());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // キャンセルボタンの設定
        alertDialog.setNegativeButton("キャンセル", null);
        alertDialog.create().show();
        return null;
    }

    /**
     * 名前がない場合に表示するアラート
     */
    class EmptyNameDialog extends AlertDialog.Builder {
        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        public EmptyNameDialog(Context context) {
            // Builder subclass that only sets a title asking for a route name and an OK button
            // whose handler does nothing, so pressing it just closes the warning.
            super(context);
            this.setTitle("ルート名を入力してください");
            this.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_textinput, parent, false);

        ((TextView) view.findViewById(R.id.text)).setText(title);

        TextView tvItemValue = (TextView) view.findViewById(R.id.item_text);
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
