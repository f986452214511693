/*
 * A list row that inflates its own layout and delegates Checkable to the radio button inside it. A
 * single-choice ListView can therefore mark the row by checking that button.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import jp.co.weltalin.android.apps.navi.R;

public class ConfigurationCustomView extends LinearLayout implements Checkable {
    private RadioButton radioButton;

    public ConfigurationCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with a null parent drops the layout root's layout_ attributes, and the result
        // sits one level below this view.
        View root = LinearLayout.inflate(getContext(), R.layout.row_configuration_custom, null);
        addView(root);
        radioButton = (RadioButton) findViewById(R.id.radiobutton);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        radioButton.setChecked(checked);
    }

    /**
     * Does nothing; the checked state changes only through setChecked.
     */
    @Override
    public void toggle() {
    }

}
