/*
 * Immutable pairing of an option value with a flag saying whether it is selected; both are fixed
 * at construction.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

public class OptionValue<T> {
    private final T value;
    private final boolean selected;

    public OptionValue(T value, boolean selected) {
        this.value = value;
        this.selected = selected;
    }

    public T getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
