/*
 * Setting item whose value is picked from a fixed, ordered map of keys to labels. createView shows
 * the label of the current key; execute opens a single-choice AlertDialog whose rows follow the
 * map's insertion order, tracks the tapped row in an IntHolder, and on OK maps that row index back
 * to a key with setValue and refreshes the adapter. setValue also forwards a nonzero check of each
 * new value to the optional StateDispatcher listeners.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 選択肢型の値を取る設定項目クラス
 *
 * @param <T> 選択値の型
 */
public class ChoiceItem<T> extends ValueConfigItem<T> {
    private String title = null;                    // タイトル
    private String summary = null;                  // サマリー
    private int iconResId = -1;                     // アイコンリソースID
    private String description = null;              // 説明
    private Context context = null;                 // コンテキスト
    /**
     * LinkedHashMap keeps insertion order, so a dialog row index and a key position line up;
     * execute relies on this when turning the chosen row back into a key.
     */
    private final LinkedHashMap<T, String> options = new LinkedHashMap();      // 選択肢
    private boolean enabled = true;
    /**
     * Null unless the first constructor is used; setValue skips dispatching when it is null.
     */
    private final StateDispatcher<Boolean, ?>[] listeners;

    /**
     * コンストラクタ
     *
     * @param title       タイトル
     * @param summary     サマリー
     * @param iconResId   アイコンリソースID
     * @param description 説明
     * @param options     選択肢
     * @param initValue   初期値
     * @param context     コンテキスト
     * @param listeners   値が設定されるたびに、値が0以外かどうかを通知するコールバック
     */
    public ChoiceItem(String title, String summary, int iconResId,
                      String description, Map<T, String> options,
                      T initValue, Context context,
                      StateDispatcher<Boolean, ?>... listeners) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.description = description;
        this.options.putAll(options);
        // listeners is stored before setValue, so the initial value is already dispatched here;
        // the other constructors leave it null.
        this.listeners = listeners;
        setValue(initValue);
        this.context = context;
    }

    public ChoiceItem(String title, String summary, int iconResId,
                      String description, Map<T, String> options,
                      T initValue, Context context) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.description = description;
        this.options.putAll(options);
        setValue(initValue);
        this.context = context;
        this.listeners = null;
    }

    /**
     * コンストラクタ
     *
     * @param title       タイトル
     * @param summary     サマリー
     * @param iconResId   アイコンリソースID
     * @param description 説明
     * @param options     選択肢
     * @param initValue   初期値
     * @param context     コンテキスト
     */
    public ChoiceItem(String title, String summary, int iconResId,
                      boolean enabled,String description, Map<T, String> options,
                      T initValue, Context context) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.enabled = enabled;
        this.description = description;
        this.options.putAll(options);
        setValue(initValue);
        this.context = context;
        this.listeners = null;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        // A disabled item opens nothing; it is drawn with the disabled layout in createView.
        if (!enabled) {
            return null;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(title);

        // ダイアログリストアイテムの選択状態を初期化
        final IntHolder selection = new IntHolder(0);
        // Counts keys up to the current value to find its row: with keys 0, 1, 2 and value 2 the
        // index ends at 2. If no key matches, it ends at options.size(), one past the last row.
        for (T key : options.keySet()) {
            if (key == getValue() || key.equals(getValue())) {
                break;
            }
            selection.setValue(selection.getValue() + 1);
        }

        // ダイアログリストアイテムの設定
        alertDialog.setSingleChoiceItems(options.values().toArray(new String[options.size()]),
                selection.getValue(), new DialogInterface.OnClickListener() {
            // ダイアログリストアイテムがクリックされた時の動作
            public void onClick(DialogInterface dialog,
                                int which) {

                // ダイアログリストアイテムの選択状態を格納
                selection.setValue(which);
            }
        });

        // OKボタンの設定
        alertDialog.setPositiveButton("決定", new DialogInterface.OnClickListener() {
            // ボタンがクリックされた時の動作
            public void onClick(DialogInterface dialog,
                                int which) {
                // The bound check covers the no-match case: if OK is pressed without tapping a
                // row, selection is still options.size() and the value stays unchanged. Otherwise
                // the keys are listed in map order, so row 1 picks the second key.
                if (selection.getValue() < options.size()) {
                    setValue(new ArrayList<>(options.keySet()).get(selection.getValue()));
                }
                // Called even when nothing changed, so the list redraws with the current label.
                adapter.notifyDataSetChanged();
            }
        });

        // キャンセルボタンの設定
        alertDialog.setNegativeButton("キャンセル", null);
        alertDialog.create().show();

        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = enabled
                ? inflater.inflate(R.layout.config_item_textbutton, parent, false)
                : inflater.inflate(R.layout.config_item_textbutton_disabled, parent, false);

        ((TextView) view.findViewById(R.id.text)).setText(title);

        View summaryContainer = view.findViewById(R.id.summary_container);
        // The summary area is hidden only when summary, icon and description are all absent; a
        // negative iconResId means no icon.
        if (summary != null || iconResId >= 0 || description != null) {
            if (iconResId >= 0) {
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResId);
            }
            if (summary != null) {
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
            }
            if (description != null) {
                ((TextView) view.findViewById(R.id.description)).setText(description);
            }
        } else {
            summaryContainer.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.item_value)).setText(options.get(getValue()));

        return view;
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
        if (this.listeners != null) {
            for (StateDispatcher<Boolean, ?> listener : this.listeners) {
                // The cast requires T to be Integer whenever listeners are given; each listener
                // receives true for any nonzero value, e.g. 3 gives true and 0 gives false.
                listener.dispatch((Integer) value != 0);
            }
        }
    }

}
