package brand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import jp.co.weltalin.android.apps.navi.ui.brandIconConfig.BrandIcon;

/**
 * The brand icons of one group (written from its caller, BrandIconConfigSecondLayerFragment): a
 * row with a check for each icon; a tap turns the icon on or off and tells the listener.
 */
public class BrandIconAdapter extends ArrayAdapter<BrandIcon> {
    private final SwitchListener listener;

    public BrandIconAdapter(Context context, int resource, List<BrandIcon> objects, SwitchListener listener) {
        super(context, resource, objects);
        this.listener = listener;
    }

    /** Marks every icon of the list as shown (the parking group's icons are all shown together). */
    public void setChecked(boolean checked) {
        if (checked) {
            for (int i = 0; i < getCount(); i++) {
                getItem(i).setChecked(true);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final BrandIcon icon = getItem(position);
        row.setText(icon.getName());
        row.setChecked(icon.isChecked());
        final CheckedTextView checkRow = row;
        row.setOnClickListener(v -> {
            icon.setChecked(!icon.isChecked());
            icon.onCheckChanged(icon.isChecked());
            checkRow.setChecked(icon.isChecked());
            if (listener != null) {
                listener.onSwitch();
            }
        });
        return row;
    }
}
