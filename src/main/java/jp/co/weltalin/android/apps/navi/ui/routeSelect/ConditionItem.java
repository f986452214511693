/*
 * Holds a fixed icon resource id and label pair that ConditionAdapter shows as one list row.
 */
package jp.co.weltalin.android.apps.navi.ui.routeSelect;

public class ConditionItem {
    // アイコン
    private final int iconResId;
    // ラベル
    private final String label;

    public ConditionItem(int iconResId, String label) {
        this.iconResId = iconResId;
        this.label = label;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public String getLabel() {
        return this.label;
    }
}
