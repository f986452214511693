/*
 * Text plus an optional text-appearance style for one LabelAdapter row; the one-argument
 * constructor stores DEFAULT_STYLE, which LabelAdapter reads as "leave the layout's appearance".
 */
package jp.co.weltalin.android.apps.navi.ui.components;

public class LabelItem {
    public static int DEFAULT_STYLE = -1;
    private String text;
    private int style;

    public LabelItem(String text) {
        this.text = text;
        this.style = DEFAULT_STYLE;
    }

    public LabelItem(String text, int style) {
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public int getStyle() {
        return style;
    }
}
