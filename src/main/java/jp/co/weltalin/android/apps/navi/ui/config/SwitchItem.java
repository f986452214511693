/*
 * Boolean setting shown as a Switch. createView inflates the row, wires the switch to setValue,
 * and keeps references to the switch and an overlay row; setValue pushes each value to the switch
 * and to any StateDispatcher listeners. onDeselected and onSelected grey out or restore the switch
 * and show or hide the overlay, and the disabled flag carries that state across later createView
 * calls, which always rebind the fields to the newest view.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.weltalin.android.apps.navi.R;

public class SwitchItem extends ValueConfigItem<Boolean> {
    private String title = null;        // タイトル
    private String summary = null;      // サマリー
    private int iconResId = -1;         // アイコンリソースID
    private String description = null;  // 説明
    /**
     * Points at the switch of the view last built by createView; null until then, so setValue
     * skips it.
     */
    private Switch switchView = null;   // スイッチ
    private boolean disabled = false;
    /**
     * Overlay whose touch listener consumes every event; it is visible only while disabled, so
     * taps on the row are blocked.
     */
    private View row;
    private Spanned spannedSummary = null;   // サマリー
    private final StateDispatcher<Boolean, ?>[] listeners;

    /**
     * コンストラクタ
     *
     * @param title       タイトル
     * @param summary     サマリー
     * @param iconResId   アイコンリソースID
     * @param description 説明
     * @param initValue   初期値
     * @param listeners   値が変化したとき呼び出されるコールバック
     */
    public SwitchItem(String title, String summary, int iconResId,
                      String description, boolean initValue, StateDispatcher<Boolean, ?>... listeners) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.description = description;
        // setValue runs before listeners is stored, so the initial value is not dispatched here;
        // listeners first hear it when createView calls setValue.
        setValue(initValue);
        this.listeners = listeners;
    }

    public SwitchItem(String title, String summary, int iconResId,
                      String description, boolean initValue) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.description = description;
        setValue(initValue);
        this.listeners = null;
    }

    public SwitchItem(String title, Spanned spannedSummary, boolean initValue) {
        this.title = title;
        // Empty strings keep the summary area visible so the spanned text can be shown in it.
        this.summary = "";
        this.spannedSummary = spannedSummary;
        this.description = "";
        setValue(initValue);
        this.listeners = null;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_switch, parent, false);

        ((TextView) view.findViewById(R.id.text)).setText(title);

        View summaryContainer = view.findViewById(R.id.summary_container);
        if (summary != null || iconResId >= 0 || description != null) {
            // A spanned summary replaces the plain summary, icon and description.
            if (spannedSummary != null) {
                ((TextView) view.findViewById(R.id.list_item_summary)).setText(spannedSummary);
            } else {
                if (iconResId >= 0) {
                    ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResId);
                }
                if (summary != null) {
                    ((TextView) view.findViewById(R.id.list_item_summary)).setText(summary);
                }
                if (description != null) {
                    ((TextView) view.findViewById(R.id.description)).setText(description);
                }
            }
        } else {
            summaryContainer.setVisibility(View.GONE);
        }

        switchView = (Switch) view.findViewById(R.id.item_check);
        if (switchView != null) {
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switch changes that already equal the stored value, such as the setChecked
                    // call just below, are ignored so listeners are not dispatched twice.
                    if (isChecked != getValue()) {
                        setValue(isChecked);
                    }
                }
            });
            switchView.setChecked(getValue());
        }

        row = view.findViewById(R.id.row);
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Reapplies the remembered enabled state to the freshly inflated view.
        if (disabled) {
            onDeselected();
        } else {
            onSelected();
        }
        // Re-sending the current value syncs the switch and notifies listeners each time the row
        // is built.
        setValue(getValue());

        return view;
    }

    /**
     * 操作できない状態にする
     */
    @Override
    public void onDeselected() {
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        if (switchView != null) {
            // Half alpha plus the visible overlay makes the switch look and act disabled.
            switchView.setClickable(false);
            switchView.setAlpha(0.5f);
        }
        disabled = true;
    }

    /**
     * 操作できる状態にする
     */
    @Override
    public void onSelected() {
        if (row != null) {
            row.setVisibility(View.GONE);
        }
        if (switchView != null) {
            switchView.setClickable(true);
            switchView.setAlpha(1.0f);
        }
        disabled = false;
    }

    @Override
    public void setValue(Boolean value) {
        super.setValue(value);
        if (switchView != null) {
            switchView.setChecked(value);
        }
        if (this.listeners != null) {
            for (StateDispatcher<Boolean, ?> listener : this.listeners) {
                listener.dispatch(value);
            }
        }
    }
}
