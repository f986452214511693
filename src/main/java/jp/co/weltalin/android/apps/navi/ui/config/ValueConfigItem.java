package jp.co.weltalin.android.apps.navi.ui.config;

import android.view.View;

/**
 * The value is null until set; the selection hooks do nothing by default.
 */
public abstract class ValueConfigItem<T> implements ConfigItem {

    private T value;

    private boolean subItem = false;

    public void onSelected() {

    }

    public void onDeselected() {

    }

    public T getValue() {
        return value;
    }

    public void setValue(final T value) {
        this.value = value;
    }

    /**
     * The row belongs to the row above it (the my-route screen's start time and repeat days under
     * its auto-display switch): it is drawn indented.
     */
    public void markAsSubItem() {
        this.subItem = true;
    }

    /** Indents a sub item's row by 16dp at its start; other rows are returned as they are. */
    protected View indentIfSubItem(View row) {
        if (subItem) {
            int indent = Math.round(16 * row.getResources().getDisplayMetrics().density);
            row.setPaddingRelative(row.getPaddingStart() + indent, row.getPaddingTop(),
                    row.getPaddingEnd(), row.getPaddingBottom());
        }
        return row;
    }
}
