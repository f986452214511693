/*
 * Routes an external state value to a config item. Each known state carries an OptionValue that
 * may set the item's value and decides whether the item is selected or deselected.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import java.util.Map;

public class StateDispatcher<S, T> {
    private final ValueConfigItem<T> target;
    private final Map<S, OptionValue<T>> stateMap;

    public StateDispatcher(ValueConfigItem<T> target, Map<S, OptionValue<T>> stateMap) {
        this.stateMap = stateMap;
        this.target = target;
    }

    public void dispatch(S state) {
        if (stateMap.containsKey(state)) {
            OptionValue<T> value = stateMap.get(state);
            // A null value leaves the item's current value as it is; a state missing from the map
            // does nothing at all.
            if (value.getValue() != null) {
                target.setValue(stateMap.get(state).getValue());
            }
            if (value.isSelected()) {
                target.onSelected();
            } else {
                target.onDeselected();
            }
        }
    }

}
