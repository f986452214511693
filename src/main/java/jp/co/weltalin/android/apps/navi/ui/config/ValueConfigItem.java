package jp.co.weltalin.android.apps.navi.ui.config;

/**
 * The value is null until set; the selection hooks do nothing by default.
 */
public abstract class ValueConfigItem<T> implements ConfigItem {

    private T value;
    private boolean subItem = false;

    /** Marks the row as a sub item of the row above it; ConfigItemAdapter indents its view. */
    public void markAsSubItem() {
        subItem = true;
    }

    public boolean isSubItem() {
        return subItem;
    }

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

}
