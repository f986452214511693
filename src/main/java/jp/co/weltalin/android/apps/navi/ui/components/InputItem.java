package jp.co.weltalin.android.apps.navi.ui.components;

/**
 * One row of InputboxAdapter: the input box's text and the row type that picks the row's minimum
 * height (1 or any other).
 */
public class InputItem {
    private final String text;
    private final int rowType;

    public InputItem(String text, int rowType) {
        this.text = text;
        this.rowType = rowType;
    }

    public String getText() {
        return text;
    }

    public int getRowType() {
        return rowType;
    }
}
