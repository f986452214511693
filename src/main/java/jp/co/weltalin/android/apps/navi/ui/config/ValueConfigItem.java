package jp.co.weltalin.android.apps.navi.ui.config;

/**
 * The value is null until set; the selection hooks do nothing by default.
 */
public abstract class ValueConfigItem<T> implements ConfigItem {

    private T value;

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
