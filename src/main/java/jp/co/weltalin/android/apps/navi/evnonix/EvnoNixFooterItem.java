/*
 * Supplies a fixed footer row for a config list: createView inflates the footer layout without
 * attaching it to the parent, and execute returns no FragmentSpec.
 */
package jp.co.weltalin.android.apps.navi.evnonix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.weltalin.android.apps.navi.R;
import jp.co.weltalin.android.apps.navi.ui.config.ConfigItemAdapter;
import jp.co.weltalin.android.apps.navi.ui.config.FragmentSpec;
import jp.co.weltalin.android.apps.navi.ui.config.ValueConfigItem;

public class EvnoNixFooterItem<T> extends ValueConfigItem<T> {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the caller receives a detached view to attach itself.
        return inflater.inflate(R.layout.item_evnonix_footer, parent, false);
    }

    @Override
    public FragmentSpec execute(ConfigItemAdapter configItemAdapter) {
        return null;
    }
}
