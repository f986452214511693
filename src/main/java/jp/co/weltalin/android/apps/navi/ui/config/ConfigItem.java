/*
 * Setting-item contract: execute runs the item's action, returning a FragmentSpec; createView
 * builds its row view.
 */
package jp.co.weltalin.android.apps.navi.ui.config;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ConfigItem {
    FragmentSpec execute(ConfigItemAdapter adapter);

    View createView(LayoutInflater inflater, ViewGroup parent);
}
