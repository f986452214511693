/*
 * Boolean setting shown as a ToggleButton, built like the switch item. createView wires the button
 * to setValue and keeps the button and an overlay row; setValue keeps the button's checked state
 * in line with the value. onDeselected and onSelected grey out or restore the button and show or
 * hide the touch-blocking overlay, and the disabled flag carries that state into later createView
 * calls. The only constructor leaves listeners null, so no value is dispatched.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.weltalin.android.apps.navi.R;

public class ToggleItem extends ValueConfigItem<Boolean> {
    private String title = null;        // タイトル
    private String summary = null;      // サマリー
    private int iconResId = -1;         // アイコンリソースID
    private String description = null;  // 説明
    /**
     * Button of the view last built by createView; null before the first build, in which case
     * setValue only stores the value.
     */
    private ToggleButton toggleView = null;   // スイッチ
    private boolean disabled = false;
    private View row;
    /**
     * Always null here, since the only constructor sets it so; setValue then skips dispatching.
     */
    private final StateDispatcher<Boolean, ?>[] listeners;

    /**
     * コンストラクタ
     *
     * @param title       タイトル
     * @param summary     サマリー
     * @param iconResId   アイコンリソースID
     * @param description 説明
     * @param initValue   初期値
     */
    public ToggleItem(String title, String summary, int iconResId,
                      String description, boolean initValue) {
        this.title = title;
        this.summary = summary;
        this.iconResId = iconResId;
        this.description = description;
        setValue(initValue);
        this.listeners = null;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter adapter) {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.config_item_toggle, parent, false);

        ((TextView) view.findViewById(R.id.text)).setText(title);

        View summaryContainer = view.findViewById(R.id.summary_container);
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

        toggleView = (ToggleButton) view.findViewById(R.id.item_check);
        if (toggleView != null) {
            toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A checked change equal to the stored value, like the one from setChecked
                    // below, is ignored, so only real changes reach setValue.
                    if (isChecked != getValue()) {
                        setValue(isChecked);
                    }
                }
            });
            toggleView.setChecked(getValue());
        }

        row = view.findViewById(R.id.row);
        // The listener returns true for every event, so while the row is visible it swallows every
        // touch it receives.
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Reapplies the remembered enabled state to the newly inflated view.
        if (disabled) {
            onDeselected();
        } else {
            onSelected();
        }
        // Resyncs the button with the stored value once the view is built.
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
        if (toggleView != null) {
            toggleView.setClickable(false);
            // Half alpha makes the button look disabled, and setClickable(false) stops taps on it.
            toggleView.setAlpha(0.5f);
        }
        disabled = true;
    }

    /**
     * 操作できる状態にする
     */
    @Override
    public void onSelected() {
        if (row != null) {
            // Hiding the overlay lets touches reach the button again.
            row.setVisibility(View.GONE);
        }
        if (toggleView != null) {
            toggleView.setClickable(true);
            toggleView.setAlpha(1.0f);
        }
        disabled = false;
    }

    @Override
    public void setValue(Boolean value) {
        super.setValue(value);
        if (toggleView != null) {
            toggleView.setChecked(value);
        }
        if (this.listeners != null) {
            for (StateDispatcher<Boolean, ?> listener : this.listeners) {
                listener.dispatch(value);
            }
        }
    }
}
