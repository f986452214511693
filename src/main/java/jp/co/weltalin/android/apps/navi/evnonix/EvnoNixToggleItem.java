/*
 * Builds a title row whose allow_toggle view is shown or removed according to the flag given at
 * construction; execute returns no FragmentSpec.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItemAdapter;
import jp.co.weltalin.android.apps.navi.ui.config.FragmentSpec;
import jp.co.weltalin.android.apps.navi.ui.config.ValueConfigItem;

public class EvnoNixToggleItem extends ValueConfigItem {
    private boolean hidden;

    public EvnoNixToggleItem(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_evnonix_allow_toggle_title, parent, false);

        // GONE removes the toggle from layout so it takes no space; both branches set visibility
        // explicitly, so the result never depends on the layout's default.
        if (hidden) {
            view.findViewById(R.id.allow_toggle).setVisibility(LinearLayout.GONE);
        } else {
            view.findViewById(R.id.allow_toggle).setVisibility(LinearLayout.VISIBLE);
        }

        return view;
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter configItemAdapter) {
        return null;
    }
}
